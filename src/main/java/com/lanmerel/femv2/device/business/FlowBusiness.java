/*
 * Runs one business session with a connected device. It parses fixed-layout command frames with
 * ByteBuffer, replies through sendToDevice, and mirrors progress and results to the JavaScript
 * layer and to Android dialogs. Files move in chunks: from device to app through DeviceFileReader,
 * and from app to device through DeviceFileWriter. mDeviceState, mFilesTransMode, step and count
 * carry the transfer phase between separate command handlers, so frames must arrive in protocol
 * order. Hex data leaves through mFillHexBuffer in 8 KiB chunks and arrives in mScrHexBuffer,
 * driven by the device's replies to readHexData, writeHexData and eraseHexData.
 */
package com.lanmerel.femv2.device.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import buffer.IoBuffer;

import com.loopj.android.http.Base64;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.adapter.LoadingFileAdapter;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginSaveFileInfo;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.BinaryResponse;
import com.lanmerel.femv2.net.http.FileDownloader;
import com.lanmerel.femv2.net.http.FileUploader;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.IFileResponseStub;
import com.lanmerel.femv2.net.http.IResponseStub;
import com.lanmerel.femv2.net.http.SaveUserFileMap;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.DialogUtil;
import com.lanmerel.femv2.utils.Check;
import com.lanmerel.femv2.utils.FileManageUtil;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.HexParse;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mStub, mContext, mHandler, mHexPresenter, sendToDevice and the sendApp*ToJavascript helpers are
 * not declared here, so they come from Flow; every handler below reports through them.
 */
public class FlowBusiness extends Flow{
    /**
     * 文件传输类型：0（默认无效文件类型），1(TRANS_LOG的日志)，2(TRANS_LOG的文件数据)，3(另一标准的文件类型)
     */
    private int mFilesTransMode = Business.FilesTransMode.None;
    /**
     * Phase of the current file transfer. processDownload_2108 sets TRANS_FILE_INFO; an accepted
     * upload or processDownload_2203 sets TRANS_FILE_DATA; processMD5_2202 or a failed prepare
     * sets TRANS_FILE_DONE. Chunk handlers refuse work unless the phase is INFO or DATA, and a new
     * upload or download is refused while it is DATA.
     */
    private Business.DeviceState mDeviceState = Business.DeviceState.NONE;
    /**
     * Compared against FILE_TYPE_CAN_LOG in processFileUpload_2107 to switch the receive mode to
     * CANLogDataTrans.
     */
    private int mFileType = 0;
    /**
     * Set when a server download starts in processDownload_2108 and cleared by
     * downloadFromSrvFinish; while it is true, further 2108 requests get failure code 35.
     */
    private boolean mDownloading = false;
    /**
     * Receive buffer for hex data from the device. showFunction9Dialog or showFunctionbLoadDialog
     * sizes it when given a positive total; type 11 cmd 5 chunks append to it, and the full array
     * goes to HexParse.parseFile.
     */
    private IoBuffer mScrHexBuffer;
    /**
     * Outgoing hex data set by writeHexData; its position is the offset of the next chunk
     * sendHexData2Dev sends, and its capacity is the total size.
     */
    private IoBuffer mFillHexBuffer;
    private LoadingFileAdapter mLoadingFileAdapter;
    private FileDownloader mFileDownloader;

    private final int maxCount = 5;

    /**
     * Records which direction finished last: 6107 after a device-to-app file was fully written and
     * its MD5 frame sent, 6108 after an app-to-device file was fully sent, -1 when idle;
     * commandHandler_6202 branches on it.
     */
    private int step = -1;

    /**
     * Counts resends of the 58-byte file description after a device rejection; resends happen only
     * while it is below 3, and a 6202 success resets it to 0.
     */
    private int count = 0;

    private String TAG = "FlowBusiness";
    /**
     * Receives device-to-app files; created lazily by the handlers that announce an incoming file
     * and reused across transfers.
     */
    private DeviceFileReader mDeviceFileReader;
    /**
     * Supplies app-to-device files, either from a prepared path (chunks read by offset) or from
     * the whole file loaded into bFileData (chunks taken from its position).
     */
    private DeviceFileWriter mDeviceFileWriter;
    private int mConnectTime = 0;
    /**
     * Holds the one pending delayed connect; startConnect replaces it and stop cancels it.
     */
    private Timer mConnectTimer;
    private CustomProgressDialog mFunctionbDialog;
    private Dialog mFunction9Dialog;
    private Dialog mFunction3Dialog;
    private Dialog mFunction4Dialog;
    private Dialog mProcessTipDialog;
    private Dialog mVersionDialog;
    private Dialog mTipDialog;
    private ProgressBar progressBar;
    private Dialog mLoadFileDialog;
    private Dialog tipDialog;
    /**
     * Business id of the last 7109 frame parsed, reused by acknowledgements, chunk senders and
     * deviceReqData.
     */
    byte businessId;
    /**
     * Process id echoed in replies and hex requests; commandHandler_7109_Hex stores the received
     * value, while commandHandler_7109 stores the received value plus one.
     */
    byte processId = 0;
    /**
     * SerIndex, mChipIndex and cacheSize are written unchanged into every 15-byte hex request
     * (read, write, erase, PIN check).
     */
    private short SerIndex = 2;
    private short mChipIndex = 11;
    private int cacheSize = 8 * 1024;
    TextView hexProcessTv;
    /**
     * Makes startBusiness wait only on its first call.
     */
    private boolean isStart = false;

    /**
     * When true, confirming the tip dialog uploads the received file to the user-log URL before
     * acknowledging; that upload's success callback clears it.
     */
    private AtomicBoolean isUploadfor7109 = new AtomicBoolean(false);
    /**
     * Set when the device asks the app for a file (type 2 or type 6). While set, each type 0
     * acknowledgement sends the next chunk through send7109Data2Dev, which clears it after the
     * last chunk.
     */
    private AtomicBoolean isDevApplyData = new AtomicBoolean(false);
    /**
     * Set when a hex write starts (cmd 3). While set, each cmd 0 reply sends the next chunk of
     * mFillHexBuffer; sendHexData2Dev clears it once the buffer is drained.
     */
    private AtomicBoolean isDevApplayHexData = new AtomicBoolean(false);
    /**
     * Set by eraseHexData so the next cmd 0 reply triggers one readHexData; it is cleared before
     * that read, so each erase is followed by at most one read back.
     */
    private AtomicBoolean isEraseHexData = new AtomicBoolean(false);

    public FlowBusiness(Context context, IFlowStub stub) {
        super(context, stub);
    }

    /**
     * Stores the presenter whose tip-mode map turns 4-byte ids from hex frames into display names.
     * The presenter also receives the read/write tag and is asked to check after a hex write
     * finishes.
     */
    public FlowBusiness(Context context, IFlowStub stub,HexPresenter mHexPresenter) {
        super(context, stub);
        this.mHexPresenter = mHexPresenter;
    }

    @Override
    public void start() {
        switchIntoBusiness();
    }

    @Override
    public void stop() {
        // Cancels the pending delayed connect before base teardown, so it cannot fire after the
        // flow stops.
        if(mConnectTimer != null) {
            mConnectTimer.cancel();
            mConnectTimer = null;
        }
        super.finalize();
    }

    @Override
    public void deviceLost() {
    }

    @Override
    public void deviceRestart() {
    }

    @Override
    public void goon(String command) {
    }

    private void switchIntoBusiness() {
        // Base initialization runs before startBusiness sends or reports anything.
        super.initialization();
        startBusiness();
    }


    private void processQuit_5101(byte[] data) {
    }

    public void startConnect() {
        // Keeps only one connect pending: an earlier timer is cancelled before a new one is
        // scheduled. connect runs 2000 ms later on the Timer's own background thread, not on the
        // UI thread.
        if(mConnectTimer != null) {
            mConnectTimer.cancel();
            mConnectTimer = null;
        }
        mConnectTimer = new Timer();
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                connect();
            }
        },2000);
    }
    private void connect() {

    }

    /**
     * 开启业务流程
     */
    private void startBusiness() {
        final int type = mStub.getType();
        // Only the first start blocks the calling thread for 2000 ms; isStart is then set, so
        // later restarts skip the wait.
        if (isStart == false) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isStart = true;
        // Type 1 opens with the C09B command to the device; any other type only tells the
        // JavaScript side that the server is ready.
        if (1 == type) {
            sendHexC09B();
        } else {
            sendAppDataToJavascript(C.UI.setServerReady, "ServerReady",
                    null);
        }
    }

    private void quitBusiness() {
        // Changes the flow step first, then saves the same step in Controller's task list.
        changeFlow(FlowStep.FINISH_BUSINESS);
        Controller.getInstance().saveTaskList(
                FlowStep.FINISH_BUSINESS);
    }

    /**
     * 退出程序
     *
     * @param data
     */
    private void processQuitOBD_1201(byte[] data) {
        // The result code is the third byte, so frames shorter than 3 bytes are rejected by
        // completed_package with failure code 19 and nothing else happens.
        if (!completed_package(data, 3)) {
            return;
        }
        int result = data[2] & 0xFF;
        // Codes 0, 1 and 2 are accepted without action; any other value is reported as an invalid
        // command, but the business is quit in every case.
        switch (result) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                device_exception(Business.CommunicationCode.E_INVALID_COMMAND);
                break;
        }
        quitBusiness();
    }

    /**
     * 设备发送数据到客户端
     * 文件上传由设备发起
     *
     * @param data
     */
    private void processFileUpload_2107(byte[] data) {
        // Layout after the 2-byte command header: 32-byte ASCII name, 4-byte size, 16-byte MD5,
        // 2-byte encrypt type and 2-byte file type. That is 2 + 32 + 4 + 16 + 2 + 2 = 58 bytes,
        // the minimum checked here.
        if (!completed_package(data, 58)) {
            return;
        }
        // The mode is switched before the busy check, so even a rejected request leaves
        // mFilesTransMode at ReceivingFiles.
        mFilesTransMode = Business.FilesTransMode.ReceivingFiles;
        synchronized (mDeviceState) {
            // A transfer that is already streaming data blocks a new one; the device only gets an
            // exception report, with no failure frame.
            if (mDeviceState == Business.DeviceState.TRANS_FILE_DATA) {
                device_exception(Business.CommunicationCode.E_FILE_TRANSLATING);
                return;
            }
        }
        if (mDeviceFileReader == null) {
            mDeviceFileReader = new DeviceFileReader();
        }
        ByteBuffer wrapData = ByteBuffer.wrap(data);
        wrapData.position(2);
        byte[] nameBuffer = new byte[32];
        wrapData.get(nameBuffer);
        // trim() drops every character up to U+0020 from both ends, so NUL or space padding in the
        // fixed 32-byte field is removed.
        String name = new String(nameBuffer, Charset.forName("US-ASCII"))
                .trim();
        SimpleDateFormat format = new SimpleDateFormat("");
        // The stored name puts the formatter's output and an underscore in front of the device's
        // name.
        String uploadName = format.format(new Date()) + "_" + name;
        String uploadPath = AppFolderDef.getPath("upload");
        // The combined path is resolved canonically, so a device name such as ../x that would
        // leave the upload folder is refused with code 112 before any field is stored.
        if (!isInsideFolder(uploadPath, new File(uploadPath, uploadName))) {
            this.failureResponse2(data, (byte) 112);
            return;
        }
        mDeviceFileReader.mFileName = uploadName;
        mDeviceFileReader.mFilePath = uploadPath;
        // ByteBuffer reads big-endian by default, so the size, encrypt type and file type are
        // taken most significant byte first, in frame order.
        mDeviceFileReader.mFileSize = wrapData.getInt();
        mDeviceFileReader.md5 = new byte[16];
        wrapData.get(mDeviceFileReader.md5);
        mDeviceFileReader.mEncryptType = wrapData.getShort();
        mDeviceFileReader.mFileType = wrapData.getShort();
        if (Business.FileType.FILE_TYPE_CAN_LOG == mFileType) {
            mFilesTransMode = Business.FilesTransMode.CANLogDataTrans;
        }
        // prepare decides whether the receive can start. On success the phase becomes
        // TRANS_FILE_DATA, so processUpload_2201 will accept chunks.
        boolean prepared = mDeviceFileReader.prepare();
        if (prepared) {
            synchronized (mDeviceState) {
                mDeviceState = Business.DeviceState.TRANS_FILE_DATA;
            }
            // Acknowledges by echoing the first two bytes with 64 added to the first, so command
            // byte 0x21 comes back as 0x61, then shows the initial backup progress.
            successResponse(data, 2);
            sendAppResultToJavascript(this.text(R.string.kessydataBackuping,1,1,0));
        } else {
            // A failed prepare answers code 112 and marks the phase done, so later data chunks are
            // refused.
            this.failureResponse2(data, (byte) 112);
            synchronized (mDeviceState) {
                mDeviceState = Business.DeviceState.TRANS_FILE_DONE;
            }
        }
    }

    /**
     * 设备请求下载文件
     *
     * @param data
     */
    private void processDownload_2108(byte[] data) {
        // Same 58-byte layout as processFileUpload_2107, but here the device asks the app to
        // supply the named file.
        if (!completed_package(data, 58)) {
            return;
        }
        // Allows only one server download at a time: while one is in flight, the device gets
        // failure code 35 plus an exception report.
        if (mDownloading) {
            failureResponse(data, (byte) 35);
            device_exception(Business.CommunicationCode.E_FILE_DOWNLOADING);
            return;
        }
        synchronized (mDeviceState) {
            // A transfer that is already streaming data is left alone. Otherwise the phase becomes
            // TRANS_FILE_INFO, which lets processDownload_2203 start reading.
            if (mDeviceState == Business.DeviceState.TRANS_FILE_DATA) {
                device_exception(Business.CommunicationCode.E_FILE_TRANSLATING);
                return;
            }
            mDeviceState = Business.DeviceState.TRANS_FILE_INFO;
        }
        mFilesTransMode = Business.FilesTransMode.DownloadFiles;
        ByteBuffer wrapData = ByteBuffer.wrap(data);
        wrapData.position(2);
        byte[] nameBuffer = new byte[32];
        wrapData.get(nameBuffer);
        String fileName = new String(nameBuffer, Charset.forName("US-ASCII"))
                .trim();
        int fileSize = wrapData.getInt();
        byte[] md5 = new byte[16];
        wrapData.get(md5);

        int encryptType = wrapData.getShort();
        int fileType = wrapData.getShort();
        boolean isSuccess;
        try {
            // First choice is a file the user saved under this name. It is used only if prepare
            // succeeds, its size equals the requested size and its MD5 equals the 16 bytes from
            // the frame; any mismatch falls through to the download folder.
            BeanPluginSaveFileInfo.SaveFileInfo fileInfo = SaveUserFileMap.wrap().get(fileName);
            if (!Check.isNull(fileInfo)) {
                fileName = FilenameUtils.getName(fileInfo.filePath);
                mDeviceFileWriter = new DeviceFileWriter();
                mDeviceFileWriter.mFilePath = fileInfo.filePath;
                isSuccess = mDeviceFileWriter.prepare();
                if (isSuccess) {
                    if (fileSize == mDeviceFileWriter.mFileSize) {
                        isSuccess = ToolsMD5.compare(md5,
                                mDeviceFileWriter.fileMD5());
                    } else {
                        isSuccess = false;
                    }
                } else {
                    // A writer whose prepare failed is finished before the fallback path replaces
                    // mDeviceFileWriter.
                    mDeviceFileWriter.finish();
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
            // A match accepts the request at once, without contacting the server.
            if (isSuccess) {
                downloadFromSrvFinish(fileName, data);
                return;
            }
            // A zero size or a blank name is refused with code 112 before any path is built.
            if (fileSize == 0 || TextUtils.isEmpty(fileName)) {
                failureResponse(data, (byte) 112);
                return;
            }
            // The request name is joined onto the download folder and checked for containment, so
            // names whose .. parts resolve outside it are refused.
            String filePath = FileUtils.combinePath(new String[]{
                    AppFolderDef.getPath("download"), fileName });
            if (!isInsideFolder(AppFolderDef.getPath("download"), new File(filePath))) {
                failureResponse(data, (byte) 112);
                return;
            }
            mDeviceFileWriter = new DeviceFileWriter();
            mDeviceFileWriter.mFilePath = filePath;

            // If prepare succeeds for the download-folder path, the request is accepted at once;
            // only a failed prepare leads to a server download.
            isSuccess = mDeviceFileWriter.prepare();
            if (isSuccess) {
                downloadFromSrvFinish(fileName, data);
                return;
            }
            // From here mDownloading stays true until downloadFromSrvFinish runs, so further 2108
            // requests get code 35. Failure code 120 is sent with no command bytes.
            mDownloading = true;
            sendAppResultToJavascript(text(R.string.downfileBegin,fileName));
            failureResponse(new byte[]{}, (byte) 120);
            mFileDownloader = new FileDownloader(new FileDownloader.IDownloadCallback() {
                @Override
                public void error(String err) {
                    device_exception(Business.CommunicationCode.make(err));
                }

                @Override
                public void success(ArrayList<File> list) {

                }
            });
            // The download query is name|size|encryptType|fileType; for example, a.bin|1024|0|3
            // for a 1024-byte file with encrypt type 0 and file type 3.
            StringBuilder sb = new StringBuilder()
                    .append(fileName).append("|")
                    .append(String.valueOf(fileSize)).append("|")
                    .append(String.valueOf(encryptType)).append("|")
                    .append(String.valueOf(fileType));
            // The same server address is used by getTipDataFromServer.
            final String URL_DOWNLOAD = ServerConf
                    .getCCDP2server();
            mFileDownloader.download(URL_DOWNLOAD, sb.toString());
        } catch (Exception e) {
            sendAppResultToJavascript(text(R.string.downfileFailed));
            failureResponse(data, (byte) 112);
        }
    }

    /**
     * @param fileName
     * @param data
     */
    private void downloadFromSrvFinish(String fileName, byte[] data) {
        // Clears the download flag and acknowledges the 2108 frame with its 2-byte echoed header,
        // then reports the start of loading at 1 percent. The data itself flows later through
        // processDownload_2203.
        int percent = 1;
        mDownloading = false;
        successResponse(data, 2);
        sendAppResultToJavascript(text(R.string.loadfileBegin,fileName));
        sendAppStatusToJavascript(text(R.string.loadfileLoading, percent,
                percent, 0));

    }

    /**
     * Network test: answered with the 2-byte success echo and nothing else.
     */
    private void processNetTest_1301(byte[] data) {
        successResponse(data, 2);
    }

    /**
     * 接收设备上传的文件数据
     *
     * @param data
     */
    private void processUpload_2201(byte[] data) {
        // Layout: 2-byte header, 4-byte offset, 4-byte length, then the file bytes starting at
        // index 10; 10 bytes is the minimum for the header part.
        if (!completed_package(data, 10)) {
            return;
        }
        synchronized (mDeviceState) {
            // Chunks are accepted only once a transfer has reached INFO or DATA; otherwise the
            // device gets an exception report and the UI sees the current phase's ordinal.
            if ((mDeviceState != Business.DeviceState.TRANS_FILE_DATA)
                    && (mDeviceState != Business.DeviceState.TRANS_FILE_INFO)) {
                device_exception(Business.CommunicationCode.E_NO_FILE_TRANSLATING);
                sendAppResultToJavascript(text(R.string.fileTransstateError,mDeviceState.ordinal()));
                return;
            }
        }
        ByteBuffer wrapBuffer = ByteBuffer.wrap(data);
        wrapBuffer.position(2);
        int offset = wrapBuffer.getInt();
        int length = wrapBuffer.getInt();
        // write receives the offset and length straight from the frame, with the source starting
        // at index 10 of the frame array.
        boolean isSuccess = mDeviceFileReader.write(offset, data,
                10, length);
        // A failed write sends the plain failure frame and ends the whole business instead of
        // waiting for a resend.
        if (!isSuccess) {
            failureResponse(data);
            sendAppResultToJavascript(text(R.string.fileWriteFailed));
            changeFlow(FlowStep.FINISH_BUSINESS);
            return;
        }
        successResponse(data, 2);
        // Progress is shown only when the reader's showPercent is set. The message depends on
        // whether this is a CAN log or a plain received file; other modes show nothing.
        if (mDeviceFileReader.showPercent) {
            switch (mFilesTransMode) {
                case Business.FilesTransMode.CANLogDataTrans:
                    sendAppStatusToJavascript(text(R.string.canlogBackuping,1,1,mDeviceFileReader.percent));

                    break;
                case Business.FilesTransMode.ReceivingFiles:
                    sendAppStatusToJavascript(text(R.string.kessydataBackuping,1,1,mDeviceFileReader.percent));
                    break;
            }
        }
    }

    /**
     * @param data
     * @describe: 校验文件MD5
     */
    private void processMD5_2202(byte[] data) {
        // The device's MD5 sits at bytes 38 to 53, after the 2-byte header, 32-byte name and
        // 4-byte size, so the frame needs at least 38 + 16 = 54 bytes.
        if (!completed_package(data, 54)) {
            return;
        }
        // The phase moves to TRANS_FILE_DONE before the hash is compared, so a repeated 2202 is
        // refused whichever way the comparison went.
        synchronized (mDeviceState) {
            if (mDeviceState != Business.DeviceState.TRANS_FILE_DATA) {
                sendAppResultToJavascript(text(R.string.fileTransstateError,mDeviceState.ordinal()));
                return;
            }
            mDeviceState = Business.DeviceState.TRANS_FILE_DONE;
        }
        byte[] md5Byte = new byte[16];
        System.arraycopy(data, 38, md5Byte,
                0, 16);
        byte[] md5 = null;
        // The local hash comes from the file the active mode used: the reader's path concatenated
        // with its name for received files, or the writer's path for downloads. Any other mode
        // leaves md5 null.
        switch (mFilesTransMode) {
            case Business.FilesTransMode.CANLogDataTrans:
            case Business.FilesTransMode.ReceivingFiles:
                md5 = ToolsMD5.md5(mDeviceFileReader.mFilePath
                        + mDeviceFileReader.mFileName);
                break;
            case Business.FilesTransMode.DownloadFiles:
                md5 = ToolsMD5.md5(mDeviceFileWriter.mFilePath);
        }
        boolean equal = ToolsMD5.compare(md5, md5Byte);
        if (equal) {
            switch (mFilesTransMode) {
                case Business.FilesTransMode.CANLogDataTrans:
                case Business.FilesTransMode.ReceivingFiles:
                    // For received files, code 120 is sent with no command bytes, and the 2202
                    // acknowledgement is held back until the server upload succeeds.
                    failureResponse(new byte[]{}, (byte) 120);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The upload is started through mHandler. On error, the server message
                            // (if any) is shown and an empty C0 frame goes to the device instead
                            // of an acknowledgement.
                            FileUploader.upload(mContext,mDeviceFileReader.getFilePath(), mDeviceFileReader.mEncryptType, mDeviceFileReader.mFileType, new IFileResponseStub() {
                                @Override
                                public void success(String s) {
                                    successResponse(data, 2);
                                }

                                @Override
                                public void error(String s) {
                                    if(!TextUtils.isEmpty(s)) {
                                        sendAppResultToJavascript(s);
                                    }
                                    sendToDevice(DeviceTcpHelper.C0, new byte[]{});
                                }

                                @Override
                                public void progress(long current, long total) {
                                    // Percent is current*100/total, so 512 of 2048 bytes gives 25;
                                    // a total of 0 shows -1 instead of dividing.
                                    String process = String.format(mContext.getString(R.string.uploadProcess),total>0?(current*100/total):-1);
                                    sendAppStatusToJavascript(process);
                                }

                                @Override
                                public void file(File file) {

                                }
                            });
                        }
                    });
                    sendAppResultToJavascript(text(R.string.kessydataBackupSucced,mDeviceFileReader.mFilePath));
                    break;
                case Business.FilesTransMode.DownloadFiles:
                    sendAppResultToJavascript(text(R.string.loadfileSucced,mDeviceFileWriter.mFilePath));
                    // After a verified download, the server download's files are deleted before
                    // the acknowledgement.
                    if(mFileDownloader != null) {
                        mFileDownloader.deleteFiles();
                    }
                    successResponse(data, 2);
                    break;
                default:
                    break;
            }
        } else {
            // On a mismatch, CAN-log transfers only report the error, while ReceivingFiles and
            // DownloadFiles also send code -111 with no command bytes.
            switch (mFilesTransMode) {
                case Business.FilesTransMode.CANLogDataTrans:
                    sendAppResultToJavascript(text(R.string.fileMd5CheckError,mDeviceFileReader.mFilePath));
                    break;
                case Business.FilesTransMode.ReceivingFiles:
                    failureResponse(new byte[]{}, (byte) -111);
                    sendAppResultToJavascript(text(R.string.fileMd5CheckError,mDeviceFileReader.mFilePath));
                    break;
                case Business.FilesTransMode.DownloadFiles:
                    failureResponse(new byte[]{}, (byte) -111);
                    sendAppResultToJavascript(text(R.string.fileMd5CheckError,mDeviceFileWriter.mFilePath));
                    break;
                default:
                    break;
            }
        }
        // Whatever the hash result, the reader or writer of the active mode is finished, which
        // ends that transfer.
        switch (mFilesTransMode) {
            case Business.FilesTransMode.CANLogDataTrans:
            case Business.FilesTransMode.ReceivingFiles:
                mDeviceFileReader.finish();
                break;
            case Business.FilesTransMode.DownloadFiles:
                mDeviceFileWriter.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 下载文件到设备
     *
     * @param data
     */
    private void processDownload_2203(byte[] data) {
        // Asks for file bytes to be sent to the device; a 4-byte offset and a 4-byte length follow
        // the 2-byte header.
        if (!completed_package(data, 8)) {
            return;
        }
        // Valid only after processDownload_2108 accepted the file (INFO) or during an ongoing send
        // (DATA); the first chunk moves INFO to DATA.
        synchronized (mDeviceState) {
            if ((mDeviceState != Business.DeviceState.TRANS_FILE_DATA)
                    && (mDeviceState != Business.DeviceState.TRANS_FILE_INFO)) {
                sendAppResultToJavascript(text(R.string.fileTransstateError,mDeviceState));
                return;
            }
            mDeviceState = Business.DeviceState.TRANS_FILE_DATA;
        }
        mFilesTransMode = Business.FilesTransMode.DownloadFiles;
        ByteBuffer wrapData = ByteBuffer.wrap(data);
        wrapData.position(2);
        int offset = wrapData.getInt();
        int length = wrapData.getInt();
        byte[] fileData = new byte[length];
        // Reads length bytes at offset from the prepared file; a count of 0 or less ends the
        // business instead of sending an empty chunk.
        int readCount = mDeviceFileWriter.read(offset, fileData, length);
        if (readCount <= 0) {
            sendAppResultToJavascript(text(R.string.loadfileStateerror));
            changeFlow(FlowStep.FINISH_BUSINESS);
            return;
        }

        // The reply carries offset and length ahead of the data in a buffer sized length + 10, so
        // a 1024-byte request at offset 4096 allocates 1034 bytes.
        ByteBuffer contentBuffer = ByteBuffer.allocate(length + 10);
        contentBuffer.put(new byte[]{});
        contentBuffer.putInt(offset);
        contentBuffer.putInt(length);
        contentBuffer.put(fileData);
        sendToDevice(DeviceTcpHelper.C0, contentBuffer.array());

        if (mDeviceFileWriter.showPercent) {
            sendAppStatusToJavascript(text(R.string.loadfileLoading,1,1,mDeviceFileWriter.percent));
        }
    }

    /**
     * Handles the 7106 exchange. After skipping a 2-byte header it requires business id 0x23, and
     * returns -1 for any other id, for a name that leaves the upload folder, or for any exception
     * while reading. It returns 0 otherwise, including for process ids it only logs.
     */
    public int commandHandler_7106(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte businessId = wrapBuffer.get();
        if (businessId != 0x23) {
            return -1;
        }
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                try {
                    // Process 1 announces a file the device will send. The raw 32-byte name is
                    // kept in bFileName for echoing back, and a prefixed copy becomes the stored
                    // name.
                    if (mDeviceFileReader == null) {
                        mDeviceFileReader = new DeviceFileReader();
                    }
                    mDeviceFileReader.bFileName = new byte[32];
                    wrapBuffer.get(mDeviceFileReader.bFileName);
                    String name = new String(mDeviceFileReader.bFileName, Charset.forName("US-ASCII"))
                            .trim();
                    SimpleDateFormat format = new SimpleDateFormat("");
                    String uploadName = format.format(new Date()) + "_" + name;
                    String uploadPath = AppFolderDef.getPath("upload");
                    if (!isInsideFolder(uploadPath, new File(uploadPath, uploadName))) {
                        return -1;
                    }
                    mDeviceFileReader.mFileName = uploadName;
                    mDeviceFileReader.mFilePath = uploadPath;
                    // prepare runs before the size, MD5 and types are read from the frame.
                    mDeviceFileReader.prepare();
                    mDeviceFileReader.mFileSize = wrapBuffer.getInt();
                    mDeviceFileReader.md5 = new byte[16];
                    wrapBuffer.get(mDeviceFileReader.md5);
                    mDeviceFileReader.mEncryptType = wrapBuffer.getShort();
                    mDeviceFileReader.mFileType = wrapBuffer.getShort();

                    // The 58-byte reply echoes the raw name, size, MD5, encrypt type and file type
                    // that the device sent.
                    ByteBuffer buffer = ByteBuffer.allocate(58);
                    buffer.put(new byte[]{}).put(mDeviceFileReader.bFileName).putInt(mDeviceFileReader.mFileSize).put(mDeviceFileReader.md5).putShort(mDeviceFileReader.mEncryptType).putShort(mDeviceFileReader.mFileType);
                    sendToDevice(DeviceTcpHelper.C0, buffer.array());
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                break;
            case 2:
                Log.d(TAG, "");
                break;
            case 3:
                Log.d(TAG, "");
                break;
        }
        return 0;
    }

    /**
     * Process 1 answers with a 10-byte frame that carries the reader's file size only when that
     * size is below 1024 bytes; process 2 only logs. Every path returns 0.
     */
    private int commandHandler_6107(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                ByteBuffer buffer = ByteBuffer.allocate(10);
                if (mDeviceFileReader.mFileSize < 1024) {
                    buffer.put(new byte[]{}).putInt(mDeviceFileReader.mFileSize).array();
                } else {
                    buffer.put(new byte[]{});
                }
                sendToDevice(DeviceTcpHelper.C0, buffer.array());
                break;
            case 2:
                Log.d(TAG, "6107 宝马个性设置请求上传(PC)响应数据失败");
                break;
        }
        return 0;
    }

    /**
     * Process 1 starts an app-to-device send: the first chunk is min(size, 1024) bytes from the
     * writer's buffer at offset 0, so 1024 for a 3000-byte file or 600 for a 600-byte file.
     * Reading advances bFileData, so commandHandler_6203 continues from that position.
     */
    private int commandHandler_6108(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                int fileSize;
                if (mDeviceFileWriter.mFileSize > 1024) {
                    fileSize = 1024;
                } else {
                    fileSize = (int) mDeviceFileWriter.mFileSize;
                }
                byte[] fileData = new byte[fileSize];
                mDeviceFileWriter.bFileData.get(fileData);
                ByteBuffer buffer = ByteBuffer.allocate(fileData.length + 10);
                buffer.put(new byte[]{});
                buffer.putInt(0);
                buffer.putInt(fileData.length).put(fileData);
                sendToDevice(DeviceTcpHelper.C0, buffer.array());
                break;
            case 2:
                Log.d(TAG, "6108 宝马个性设置请求下载(PC)响应处理失败");
                // Process 2 resends the 58-byte file description with zero encrypt and file types.
                // count limits this to three resends (at counts 0, 1 and 2) until a 6202 success
                // resets it.
                if (count < 3) {
                    try {
                        byte[] name = mDeviceFileWriter.bFileName;
                        ByteBuffer buffer1 = ByteBuffer.allocate(58);
                        buffer1.put(new byte[]{}).put(name).putInt((int) mDeviceFileWriter.mFileSize).put(mDeviceFileWriter.md5).putShort((short) 0).putShort((short) 0);
                        sendToDevice(DeviceTcpHelper.C0, buffer1.array());
                        count++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Process 1 receives a device-to-app chunk (offset, length, bytes), writes it, then either
     * asks for the next piece or finishes with an MD5 frame.
     */
    private int commandHandler_6201(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                int offset = wrapBuffer.getInt();
                int length = wrapBuffer.getInt();
                int total = offset + length;
                byte[] data = new byte[length];
                wrapBuffer.get(data);
                mDeviceFileReader.write(offset, data, 0, length);
                // The next request starts at offset + length and asks for at most 1024 bytes. A
                // 2500-byte file goes 0 to 1024, then 1024 to 2048, then 452 bytes at 2048; after
                // that total equals the size and the MD5 frame is sent.
                if (total < mDeviceFileReader.mFileSize) {
                    ByteBuffer buffer = ByteBuffer.allocate(10);
                    byte[] head = new byte[]{0x22, 0x01};
                    long v = mDeviceFileReader.mFileSize - total;
                    if (v > 1024) {
                        buffer.put(head).putInt(total).putInt(1024);
                    } else {
                        buffer.put(head).putInt(total).putInt((int) v);
                    }
                    sendToDevice(DeviceTcpHelper.C0, buffer.array());
                } else {
                    try {
                        // The completion frame carries the raw name, the size and the MD5 of the
                        // written file, and step becomes 6107 so the device's 6202 reply triggers
                        // the server upload. An exception returns -1 and leaves step unchanged.
                        byte[] md5 = ToolsMD5.md5(mDeviceFileReader.mFilePath + mDeviceFileReader.mFileName);
                        ByteBuffer buffer1 = ByteBuffer.allocate(54);
                        buffer1.put(new byte[]{}).put(mDeviceFileReader.bFileName).putInt(mDeviceFileReader.mFileSize).put(md5);
                        sendToDevice(DeviceTcpHelper.C0, buffer1.array());
                        step = 6107;
                    } catch (Exception e) {
                        return -1;
                    }
                }
                break;
            case 2:
                Log.d(TAG, "");
                break;
        }
        return 0;
    }

    /**
     * Reply to a completion frame: process 1 is acceptance, process 2 is rejection. step tells
     * whether the transfer that just finished was a receive (6107) or a send (6108).
     */
    private int commandHandler_6202(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                // Acceptance resets the resend counter for the next transfer.
                count = 0;
                // After a finished receive, the file is posted to the user-log URL with its types
                // converted by IntToHexString4. Success tells JavaScript code 6202 with the file
                // name; failure is ignored. step stays 6107 on this path, while any other step is
                // reset to -1.
                if (step == 6107) {
                    try {
                        File file = new File(mDeviceFileReader.mFilePath + mDeviceFileReader.mFileName);
                        RequestParams params = new RequestParams();
                        params.put("DataType", ToolsHexString.IntToHexString4(mDeviceFileReader.mFileType));
                        params.put("DataPack", file);
                        params.put("EncryptType", ToolsHexString.IntToHexString4(mDeviceFileReader.mEncryptType));
                        params.setHttpEntityIsRepeatable(true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HTTPClient.post(ServerConf.getUserLogUploadURL(), params, new FileAsyncHttpResponseHandler(mContext) {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, File response) {
                                        File file = new File(mDeviceFileReader.getFilePath());
                                        sendAppDataToJavascript(6202, file.getName(), null);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                                    }
                                });
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    step = -1;
                }
                break;
            case 2:
                // On rejection, the 58-byte description for the direction that just finished is
                // resent, at most three times per transfer.
                if (step == 6107) {
                    if (count < 3) {
                        ByteBuffer buffer = ByteBuffer.allocate(58);
                        buffer.put(new byte[]{}).
                                put(mDeviceFileReader.bFileName).
                                putInt(mDeviceFileReader.mFileSize).
                                put(mDeviceFileReader.md5).
                                putShort(mDeviceFileReader.mEncryptType).
                                putShort(mDeviceFileReader.mFileType);
                        sendToDevice(DeviceTcpHelper.C0, buffer.array());
                        count++;
                    }
                } else if (step == 6108) {
                    if (count < 3) {
                        ByteBuffer buffer = ByteBuffer.allocate(58);
                        buffer.put(new byte[]{}).
                                put(mDeviceFileWriter.bFileName).
                                putInt((int) mDeviceFileWriter.mFileSize).
                                put(mDeviceFileWriter.md5).
                                putShort((short) 0).
                                putShort((short) 0);
                        sendToDevice(DeviceTcpHelper.C0, buffer.array());
                        count++;
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Process 1 continues an app-to-device send from the writer buffer's position, which records
     * how many bytes were already taken.
     */
    private int commandHandler_6203(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        byte processId = wrapBuffer.get();
        switch (processId) {
            case 1:
                int offset = mDeviceFileWriter.bFileData.position();
                // Chunks are at most 1024 bytes. For a 3000-byte file after the first 1024: offset
                // 1024 sends 1024, offset 2048 sends 952, and offset 3000 sends the completion
                // frame.
                if (offset < mDeviceFileWriter.mFileSize) {
                    int count = (int) (mDeviceFileWriter.mFileSize - offset);
                    byte[] data;
                    if (count > 1024) {
                        data = new byte[1024];
                    } else {
                        data = new byte[count];
                    }
                    mDeviceFileWriter.bFileData.get(data);
                    ByteBuffer buffer = ByteBuffer.allocate(data.length + 10);
                    buffer.put(new byte[]{});
                    buffer.putInt(offset);
                    buffer.putInt(data.length).put(data);
                    sendToDevice(DeviceTcpHelper.C0, buffer.array());
                } else {
                    // Once all bytes are sent, step becomes 6108 and the raw name, size and MD5 go
                    // to the device; its 6202 reply then decides whether to resend.
                    step = 6108;
                    ByteBuffer buffer = ByteBuffer.allocate(54);
                    buffer.put(new byte[]{}).put(mDeviceFileWriter.bFileName).putInt((int) mDeviceFileWriter.mFileSize).put(mDeviceFileWriter.md5);
                    sendToDevice(DeviceTcpHelper.C0, buffer.array());
                }
                break;
            case 2:
                Log.d(TAG, "");
                break;
        }
        return 0;
    }

    /**
     * Dispatches hex-editor frames by business id: 1 starts a PIN check, 2 forwards the whole body
     * to JavaScript as hex, and 96 carries a process id, a type and a 2-byte length before a
     * type-specific payload. The length counts the bytes after the length field, which is what the
     * remaining-length sums below subtract from.
     */
    private void commandHandler_7109_Hex(byte[] body) {
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        businessId = wrapBuffer.get();
        switch (businessId) {
            case 1:
                // Skips four bytes, requests the PIN check, then sets the presenter's read/write
                // tag to 1 when a presenter exists.
                wrapBuffer.get(new byte[4]);
                checkPin();
                if (mHexPresenter != null) {
                    mHexPresenter.setReadWriteTag(1);
                }
                break;
            case 2:
                sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(body));
                break;
            case 96:
                // processId is kept in the field, so later replies such as rspFor7109 and the hex
                // requests reuse it.
                processId = wrapBuffer.get();
                byte type = wrapBuffer.get();
                short length = wrapBuffer.getShort();
                switch (type) {
                    case 0:
                        closeProcessTipDialog();
                        sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(body));
                        break;
                    case 1:
                    // Tip with buttons: a 4-byte content id and a count of 4-byte button ids, each
                    // turned into a hex string that keys the presenter's tip-mode map. The count
                    // is a signed byte, so 0 or any value of 128 and above gives no dialog.
                    case 2: {
                        closeProcessTipDialog();
                        byte[] bytes = new byte[4];
                        wrapBuffer.get(bytes);
                        byte dataCount = wrapBuffer.get();
                        if (dataCount > 0) {
                            final String contentSupid = HexUtils.encodeHexStr(bytes, false);
                            final String[] btnContentSupid = new String[dataCount];
                            for (int i = 0; i < dataCount; i++) {
                                byte[] btnTitleBuffer = new byte[4];
                                wrapBuffer.get(btnTitleBuffer);
                                btnContentSupid[i] = HexUtils.encodeHexStr(btnTitleBuffer,false);
                                Log.d("Supid", btnContentSupid[i]);
                            }
                            // The dialog is built through mHandler and gets this flow as its
                            // callback target.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil dialogUtil = new DialogUtil(mContext, R.layout.dialog_hex_tip);
                                    Map<String, TipMode> map = mHexPresenter.getTipModeMap();
                                    dialogUtil.showHexTipDialog(map, contentSupid, btnContentSupid, FlowBusiness.this);
                                }
                            });
                        }
                        break;
                    }
                    // Result type 1 looks up names for a list of ids, type 2 reads a success id
                    // and a failure id, and type 3 reads one result id; each branch consumes its
                    // bytes before showFunction3Dialog runs.
                    case 3: {
                        closeProcessTipDialog();
                        byte bType = wrapBuffer.get();
                        byte dataLength = wrapBuffer.get();
                        if (bType == 0x01) {
                            if (dataLength > 0) {
                                String[] supInfoArray = new String[dataLength];
                                for (int i = 0; i < dataLength; i++) {
                                    byte[] supid = new byte[4];
                                    wrapBuffer.get(supid);
                                    String supIdHex = HexUtils.encodeHexStr(supid,false);
                                    TipMode tipMode = mHexPresenter.getTipModeMap().get(supIdHex);
                                    if(tipMode != null) {
                                        supInfoArray[i] = tipMode.getName();
                                    }
                                }
                            }
                        } else if (bType == 0x02) {
                            byte[] wSuccessResult = new byte[4];
                            byte[] wFailureResult = new byte[4];
                            wrapBuffer.get(wSuccessResult);
                            wrapBuffer.get(wFailureResult);
                        } else if (bType == 0x03) {
                            byte[] wResult = new byte[4];
                            wrapBuffer.get(wResult);
                        }
                        showFunction3Dialog();
                        break;
                    }
                    // For result type 1, the bytes after the ids are text; length 14 with 2 ids
                    // leaves 14 - 2 - 2*4 = 4 bytes. They are hex-encoded, split at every 00 pair,
                    // and each piece is converted back with HexParse.
                    case 4: {
                        byte bResultType = wrapBuffer.get();
                        byte dataCount1 = wrapBuffer.get();
                        String[] resultArray = null;
                        if (bResultType == 1) {
                            String[] cmnSupInfoArray;
                            if (dataCount1 > 0) {
                                cmnSupInfoArray = new String[dataCount1];
                                for (int i = 0; i < dataCount1; i++) {
                                    byte[] supid = new byte[4];
                                    wrapBuffer.get(supid);
                                    String supIdHex = HexUtils.encodeHexStr(supid, false);
                                    TipMode tipMode = mHexPresenter.getTipModeMap().get(supIdHex);
                                    if (tipMode != null) {
                                        cmnSupInfoArray[i] = tipMode.getName();
                                    }
                                }
                                int remainingLength = length - 2 - dataCount1 * 4;
                                if (remainingLength > 0) {
                                    byte[] contentBytes = new byte[remainingLength];
                                    wrapBuffer.get(contentBytes);
                                    String contentHex = HexUtils.encodeHexStr(contentBytes,false);
                                    resultArray = contentHex.split("00");
                                    for (int i = 0; i < resultArray.length; i++) {
                                        resultArray[i] = HexParse.convertHexToString(resultArray[i]);
                                    }
                                }
                            } else {
                                cmnSupInfoArray = null;
                            }
                            showFunction4Dialog(cmnSupInfoArray, resultArray);
                        } else if (bResultType == 2) {
                            byte[] wMgrID = new byte[4];
                            byte[] wMgrInfoID = new byte[4];
                            wrapBuffer.get(wMgrID);
                            wrapBuffer.get(wMgrInfoID);
                            int remainingLength = length - 10;
                            if (remainingLength > 0) {
                                byte[] content = new byte[remainingLength];
                                wrapBuffer.get(content);
                            }
                        } else if (bResultType == 3) {
                            byte[] wResultID = new byte[4];
                            wrapBuffer.get(wResultID);
                            int remainingLength = length - 6;
                            if (remainingLength > 0) {
                                byte[] content = new byte[remainingLength];
                                wrapBuffer.get(content);
                            }
                        }
                        break;
                    }
                    // Status 0 is the device's acknowledgement; it sends the next outgoing chunk
                    // only while isDevApplyData is set.
                    case 5: {
                        closeProcessTipDialog();
                        byte status = wrapBuffer.get();
                        switch (status) {
                            case 0:
                                if (isDevApplyData.get()) {
                                    send7109Data2Dev(businessId, processId);
                                }
                                break;
                            case 1: {
                                // Incoming chunk: total size, offset and chunk size come before
                                // the bytes. Progress is received*100/total as a float, so 6144 of
                                // 8192 gives 75.0; while received is below total, each chunk is
                                // acknowledged so the device sends the next one.
                                int totalSize = wrapBuffer.getInt();
                                int offset = wrapBuffer.getInt();
                                int fileSize = wrapBuffer.getInt();
                                byte[] fileData = new byte[fileSize];
                                wrapBuffer.get(fileData);
                                int received = offset + fileSize;
                                mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.workRecvData, (float) (received * 100) / totalSize), null);
                                mDeviceFileReader.write(offset, fileData, 0, fileSize);
                                if (received < totalSize) {
                                    rspFor7109(businessId, processId);
                                } else {
                                    mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileUploadOver), null);
                                    // The completion text switches to the log variant when the
                                    // file's parent folder is named 0001. The text before the last
                                    // slash is cut at its own last slash, so .../upload/0001/a.bin
                                    // yields 0001.
                                    String msg = mContext.getString(R.string.fileBackupsSuccess) + mDeviceFileReader.getFilePath();
                                    int start = msg.lastIndexOf("/");
                                    if (start != -1 && start < msg.length()) {
                                        String lastMsg = msg.substring(0, start);
                                        start = lastMsg.lastIndexOf("/");
                                        if (start != -1 && start < lastMsg.length() - 1) {
                                            lastMsg = lastMsg.substring(start + 1);
                                            if ("0001".equals(lastMsg)) {
                                                msg = mContext.getString(R.string.fileBackupsSuccess_forlog) + mDeviceFileReader.getFilePath();
                                            }
                                        }
                                    }
                                    // The last chunk is not acknowledged here; showTipDialog sends
                                    // that acknowledgement once the user confirms.
                                    showTipDialog(msg, businessId);
                                }
                                break;
                            }
                            case 2:
                                // The device asks the app for a file: the flag is set first so the
                                // following status 0 replies send chunks, then the file chooser
                                // opens.
                                isDevApplyData.set(true);
                                loadFile();
                                break;
                            case 4:
                            case 5:
                                // Announced incoming file: the 32-byte name is used without a
                                // prefix and must stay inside the upload folder; otherwise only
                                // the UI is told and the device gets no reply.
                                if (mDeviceFileReader == null) {
                                    mDeviceFileReader = new DeviceFileReader();
                                }
                                byte[] htpFileName = new byte[32];
                                wrapBuffer.get(htpFileName);
                                String htpName = new String(htpFileName, Charset.forName("US-ASCII")).trim();
                                String htpPath = AppFolderDef.getPath("upload");
                                if (!isInsideFolder(htpPath, new File(htpPath, htpName))) {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.createFileFail), null);
                                    break;
                                }
                                mDeviceFileReader.mFileName = htpName;
                                mDeviceFileReader.mFilePath = htpPath;
                                mDeviceFileReader.mFileSize = wrapBuffer.getInt();
                                mDeviceFileReader.md5 = new byte[16];
                                wrapBuffer.get(mDeviceFileReader.md5);
                                mDeviceFileReader.mEncryptType = wrapBuffer.getShort();
                                mDeviceFileReader.mFileType = wrapBuffer.getShort();
                                // The device is acknowledged right after prepare, so it starts
                                // sending status 1 chunks.
                                mDeviceFileReader.prepare();
                                rspFor7109(businessId, processId);
                                break;
                            case 6:
                                // The app sends a named upload-folder file. The whole file is
                                // loaded into the writer's buffer and its position reset to 0, so
                                // send7109Data2Dev starts at offset 0. A 63-byte description goes
                                // first: business and process ids, length 58, type 2, name, size,
                                // MD5 and four zero bytes.
                                isDevApplyData.set(true);
                                // file name length, not used
                                wrapBuffer.get();
                                byte[] movefileName = new byte[32];
                                wrapBuffer.get(movefileName);
                                String hpFileName = new String(movefileName, Charset.forName("US-ASCII")).trim();
                                String fileName = FileUtils.combinePath(new String[]{
                                        AppFolderDef.getPath("upload"), hpFileName });
                                File file = new File(fileName);
                                if (file.exists() && isInsideFolder(AppFolderDef.getPath("upload"), file)) {
                                    byte[] md5 = ToolsMD5.md5(file.getAbsolutePath());
                                    if (mDeviceFileWriter == null) {
                                        getDeviceFileWriter();
                                    }
                                    mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
                                    byte[] fileData = FileUtils.getFileByte(file);
                                    mDeviceFileWriter.md5 = md5;
                                    mDeviceFileWriter.bFileData.put(fileData);
                                    mDeviceFileWriter.bFileData.position(0);
                                    mDeviceFileWriter.mFileSize = fileData.length;
                                    mDeviceFileWriter.bFileName = movefileName;
                                    ByteBuffer buffer = ByteBuffer.allocate(63);
                                    buffer.put(new byte[]{}).put(businessId).put(processId).putShort((short) 58).put((byte) 2).put(movefileName).putInt(fileData.length).put(md5).put(new byte[]{0x00,0x00}).put(new byte[]{0x00,0x00});
                                    sendToDevice(DeviceTcpHelper.C0,buffer.array());
                                } else {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.notFoundFile), "");
                                }
                                break;
                        }
                        break;
                    }
                    // Version data is parsed only to move past it: preset parameter ids, then a
                    // data type with an info count. For type 1 with 2 preset and 3 info ids, the
                    // sum removes 1 + 8 + 2 + 12 = 23 bytes from length.
                    case 6: {
                        closeProcessTipDialog();
                        byte pVersionDataCount = wrapBuffer.get();
                        if (pVersionDataCount > 0) {
                            IoBuffer bPreParmsID = IoBuffer.allocate(pVersionDataCount * 4);
                            for (int i = 0; i < pVersionDataCount; i++) {
                                bPreParmsID.putInt(wrapBuffer.getInt());
                            }
                        }
                        byte pVersionDataType = wrapBuffer.get();
                        byte pInfoCount = wrapBuffer.get();
                        if (pVersionDataType == 0x01) {
                            if (pInfoCount > 0) {
                                IoBuffer bInfoID = IoBuffer.allocate(pInfoCount * 4);
                                for (int i = 0; i < pInfoCount; i++) {
                                    bInfoID.putInt(wrapBuffer.getInt());
                                }
                            }
                            int remainingLength = length - 1 - pVersionDataCount * 4 - 2 - pInfoCount * 4;
                            if (remainingLength > 0) {
                                byte[] additionalData = new byte[remainingLength];
                                wrapBuffer.get(additionalData);
                            }
                        } else if (pVersionDataType == 0x02) {
                            byte[] pInfoName = new byte[4];
                            byte[] pInfoValue = new byte[4];
                            wrapBuffer.get(pInfoName);
                            wrapBuffer.get(pInfoValue);
                            int remainingLength = length - 1 - pVersionDataCount * 4 - 10;
                            if (remainingLength > 0) {
                                byte[] additionalData = new byte[remainingLength];
                                wrapBuffer.get(additionalData);
                            }
                        } else if (pVersionDataType == 0x03) {
                            byte[] accessId = new byte[4];
                            wrapBuffer.get(accessId);
                            int remainingLength = length - 1 - pVersionDataCount * 4 - 6;
                            if (remainingLength > 0) {
                                byte[] additionalData = new byte[remainingLength];
                                wrapBuffer.get(additionalData);
                            }
                        }
                        break;
                    }
                    // Module results are read, and only the id names are printed. For cmd2 1, each
                    // module takes 5 bytes (a 4-byte count and a 1-byte state), so 2 ids and 3
                    // modules leave length - 5 - 8 - 3 - 15 trailing bytes.
                    case 7: {
                        closeProcessTipDialog();
                        byte[] supIdBuffer = new byte[4];
                        wrapBuffer.get(supIdBuffer);
                        byte supIdCount = wrapBuffer.get();
                        if (supIdCount > 0) {
                            HexUtils.encodeHexStr(supIdBuffer, false);
                            String[] supIdArray = new String[supIdCount];
                            for (int i = 0; i < supIdCount; i++) {
                                byte[] supid = new byte[4];
                                wrapBuffer.get(supid);
                                supIdArray[i] = HexUtils.encodeHexStr(supid, false);
                                TipMode tipMode = mHexPresenter.getTipModeMap().get(supIdArray[i]);
                                String name = tipMode != null ? tipMode.getName() : supIdArray[i];
                                System.out.println(name);
                            }
                        }
                        byte cmd2 = wrapBuffer.get();
                        byte moduleCount = wrapBuffer.get();
                        byte moduleResult = wrapBuffer.get();
                        if (cmd2 == 0x01) {
                            if (moduleCount > 0) {
                                IoBuffer modulesCountBuffer = IoBuffer.allocate(moduleCount * 4);
                                IoBuffer modulesState = IoBuffer.allocate(moduleCount);
                                for (int i = 0; i < moduleCount; i++) {
                                    modulesCountBuffer.putInt(wrapBuffer.getInt());
                                    modulesState.put(wrapBuffer.get());
                                }
                            }
                            int remainingLength = length - 5 - supIdCount * 4 - 3 - moduleCount * 5;
                            if (remainingLength > 0) {
                                byte[] resBuffer = new byte[remainingLength];
                                wrapBuffer.get(resBuffer);
                            }
                        } else if (cmd2 == 0x02) {
                            int remainingLength = length - 5 - supIdCount * 4 - 11;
                            if (remainingLength > 0) {
                                byte[] resBuffer = new byte[remainingLength];
                                wrapBuffer.get(resBuffer);
                            }
                        } else if (cmd2 == 0x03) {
                            byte[] modulo = new byte[4];
                            wrapBuffer.get(modulo);
                            int remainingLength = length - 5 - supIdCount * 4 - 7;
                            if (remainingLength > 0) {
                                byte[] resBuffer = new byte[remainingLength];
                                wrapBuffer.get(resBuffer);
                            }
                        } else if (cmd2 == 0x04) {
                            if (moduleCount > 0) {
                                IoBuffer modulesGroupCountBuffer = IoBuffer.allocate(moduleCount * 4);
                                IoBuffer modulesGroupFlagBuffer = IoBuffer.allocate(moduleCount);
                                for (int i = 0; i < moduleCount; i++) {
                                    modulesGroupCountBuffer.putInt(wrapBuffer.getInt());
                                    modulesGroupFlagBuffer.put(wrapBuffer.get());
                                }
                            }
                            if (moduleResult > 0) {
                                IoBuffer modulesResCountBuffer = IoBuffer.allocate(moduleResult * 4);
                                for (int i = 0; i < moduleResult; i++) {
                                    modulesResCountBuffer.putInt(wrapBuffer.getInt());
                                }
                            }
                            int remainingLength = length - 5 - supIdCount * 4 - 3 - moduleCount * 5 - moduleResult * 4;
                            if (remainingLength > 0) {
                                byte[] resBuffer = new byte[remainingLength];
                                wrapBuffer.get(resBuffer);
                            }
                        }
                        break;
                    }
                    // Type 8 carries one byte, which is consumed and ignored.
                    case 8:
                        closeProcessTipDialog();
                        wrapBuffer.get();
                        break;
                    case 9: {
                        closeProcessTipDialog();
                        // Masking with 0xFF gives 0 to 255, so a 0xFF byte reaches the close
                        // branch; unmasked it would read as -1.
                        int bFunc = wrapBuffer.get() & 0xFF;
                        // Function 0 opens the progress dialog, titled with the tip name for the
                        // id or the default text when the map has no entry.
                        if(bFunc == 0x00) {
                            byte[] bRspSupID = new byte[4];
                            wrapBuffer.get(bRspSupID);
                            String supidHex = HexUtils.encodeHexStr(bRspSupID,false);
                            String defaultTip = mContext.getString(R.string.processTip);
                            TipMode tipMode = mHexPresenter.getTipModeMap().get(supidHex);
                            if (tipMode != null) {
                                showFunction9Dialog(tipMode.getName());
                            } else {
                                showFunction9Dialog(defaultTip);
                            }
                        } else if(bFunc == 0x01) {
                            byte[] rfu = new byte[4];
                            wrapBuffer.get(rfu);
                            byte bProState = wrapBuffer.get();
                            //设置进度框进度
                            setFunction9DialogProcess(bProState);
                        } else if(bFunc == 0xff) {
                            //关闭进度框
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeFunction9Dialog();
                                }
                            });
                        }
                        break;
                    }
                    case 10: {
                        // Shows or updates the process tip with the id's name, falling back to the
                        // hex id; the dialog is handled through mHandler.
                        byte[] supId = new byte[4];
                        wrapBuffer.get(supId);
                        String supidHex = HexUtils.encodeHexStr(supId,false);
                        TipMode tipMode = mHexPresenter.getTipModeMap().get(supidHex);
                        final String content = tipMode != null ? tipMode.getName() : supidHex;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProcessTipDialog(content);
                            }
                        });
                        break;
                    }
                    case 11: {
                        closeProcessTipDialog();
                        // cmd 0 is the device's acknowledgement: it sends the next hex chunk while
                        // a write is pending, and triggers one read back after an erase.
                        byte cmd = wrapBuffer.get();
                        switch (cmd) {
                            case 0:
                                if (isDevApplayHexData.get()) {
                                    sendHexData2Dev(businessId);
                                }
                                if (isEraseHexData.get()) {
                                    isEraseHexData.set(false);
                                    readHexData();
                                }
                                break;
                            // Write accepted: the progress dialog opens with total 0, so no
                            // receive buffer is allocated, and sending restarts from offset 0 of
                            // mFillHexBuffer.
                            case 3:
                                showFunction9Dialog(mContext.getString(R.string.sendingDataToDevice), 0);
                                if(mFillHexBuffer != null) {
                                    isDevApplayHexData.set(true);
                                    mFillHexBuffer.position(0);
                                    sendHexData2Dev(businessId);
                                }
                                break;
                            // The int read here is passed as total, so showFunction9Dialog
                            // allocates mScrHexBuffer of that many bytes and acknowledges, which
                            // invites cmd 5 chunks.
                            case 4:
                                int timeSecond = wrapBuffer.getInt();
                                showFunction9Dialog(mContext.getString(R.string.deviceUpaloadData), timeSecond);
                                break;
                            // Incoming hex chunk: percent is integer received*100/total, so offset
                            // 8192 plus 8192 bytes of a 16384 total gives 100. Chunks are appended
                            // to mScrHexBuffer in arrival order; the offset field only feeds the
                            // percentage.
                            case 5: {
                                final int totalSize = wrapBuffer.getInt();
                                int offset = wrapBuffer.getInt();
                                int dataLength = wrapBuffer.getInt();
                                int received = offset + dataLength;
                                final int percent = received * 100 / totalSize;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFunction9DialogProcess((byte) percent);
                                    }
                                });
                                byte[] hexData = new byte[dataLength];
                                wrapBuffer.get(hexData);
                                mScrHexBuffer.put(hexData);
                                if (received < totalSize) {
                                    rspFor7109(businessId, processId);
                                } else {
                                    // After the last chunk, the dialog closes 200 ms later and the
                                    // collected bytes go to HexParse.parseFile.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeFunction9Dialog();
                                        }
                                    },200);
                                    HexParse.parseFile(mScrHexBuffer.array());
                                }
                                break;
                            }
                            case 6:
                                // Eight state bytes map to indices 1 to 8, and only entries equal
                                // to 0x01 are kept. The map reaches JavaScript only when the
                                // context is a HexEditorActivity.
                                Map<Integer, Byte> stateMap = new HashMap<Integer, Byte>();
                                for (int i = 1; i < 9; i++) {
                                    byte state = wrapBuffer.get();
                                    if (state == 0x01) {
                                        stateMap.put(i, state);
                                    }
                                }
                                if (mContext instanceof HexEditorActivity) {
                                    mStub.sendAppDataToJavascript(-268435453, null, stateMap);
                                }
                                break;
                        }
                        break;
                    }
                    // Version dialog: a title id and button ids, then, for data type 1, entries
                    // made of a 4-byte id, a 1-byte value length and that many value bytes, read
                    // until the body ends. Each list line is the id's name followed by the decoded
                    // value.
                    case 12: {
                        closeProcessTipDialog();
                        final byte[] supid = new byte[4];
                        wrapBuffer.get(supid);
                        String supidStr = HexUtils.encodeHexStr(supid, false);
                        Map<String, TipMode> tipModeMap = mHexPresenter.getTipModeMap();
                        TipMode tipMode = tipModeMap.get(supidStr);
                        final String name = tipMode != null ? tipMode.getName() : supidStr;
                        byte dataCount3 = wrapBuffer.get();
                        String[] btnNames;
                        if (dataCount3 > 0) {
                            String[] btnSupids = new String[dataCount3];
                            btnNames = new String[dataCount3];
                            for (int i = 0; i < dataCount3; i++) {
                                byte[] btnsBuffer = new byte[4];
                                wrapBuffer.get(btnsBuffer);
                                btnSupids[i] = HexUtils.encodeHexStr(btnsBuffer, false);
                                TipMode btnTipMode = tipModeMap.get(btnSupids[i]);
                                btnNames[i] = btnTipMode != null ? btnTipMode.getName() : btnSupids[i];
                                Log.d("Supid", btnNames[i]);
                            }
                        } else {
                            btnNames = new String[0];
                        }
                        byte dataType = wrapBuffer.get();
                        byte itemCount = wrapBuffer.get();
                        String[] names;
                        if (dataType == 0x01 && length - 5 - dataCount3 * 4 - 2 > 0) {
                            names = new String[itemCount];
                            int i = 0;
                            while (wrapBuffer.position() < wrapBuffer.capacity()) {
                                byte[] smalSupid = new byte[4];
                                wrapBuffer.get(smalSupid);
                                String smalSupidHex = HexUtils.encodeHexStr(smalSupid, false);
                                TipMode smalTipMode = tipModeMap.get(smalSupidHex);
                                String nameS = smalTipMode != null ? smalTipMode.getName() : smalSupidHex;
                                byte[] smalValue = new byte[wrapBuffer.get()];
                                wrapBuffer.get(smalValue);
                                String smallValueStr = HexParse.convertHexToString(HexUtils.encodeHexStr(smalValue, false));
                                Log.d("", smallValueStr);
                                names[i] = nameS + smallValueStr;
                                i++;
                            }
                        } else {
                            names = new String[0];
                        }
                        showVersionDialog(name, names, btnNames);
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Handles file frames for business ids 0x50 to 0x53 and 0x60; others are ignored. Only frames
     * whose byte after the process id is 5 go further, and the type byte after a 2-byte length
     * picks the action.
     */
    private void commandHandler_7109(byte[] body) {
        String bodyHex = HexUtils.encodeHexStr(body);
        System.out.println("commandHandler_7109:" + bodyHex);
        ByteBuffer wrapBuffer = ByteBuffer.wrap(body, 0, body.length);
        wrapBuffer.getShort();
        businessId = wrapBuffer.get();
        switch (businessId) {
            case 0x50:
            case 0x51:
            case 0x52:
            case 0x53:
            case 0x60:
                if (wrapBuffer.remaining() > 0) {
                    // The reply's process id is the device's plus one; byte arithmetic wraps it,
                    // so 0x7F becomes 0x80 and 0xFF becomes 0x00.
                    processId = wrapBuffer.get();
                    //processId加1
                    if (processId + 1 > 0xFF) {
                        processId = 0x00;
                    } else {
                        processId += 1;
                    }
                    if (wrapBuffer.remaining() > 0 && wrapBuffer.get() == 5) {
                        wrapBuffer.getShort();
                        byte type = wrapBuffer.get();
                        switch (type) {
                            case 0:
                                // Device acknowledgement: UDP is stopped before the next chunk
                                // goes out, and send7109Data2Dev starts it again after the last
                                // one.
                                if (isDevApplyData.get()) {
                                    DeviceManager.UDP().stop();
                                    send7109Data2Dev(businessId, processId);
                                }
                                break;
                            case 2:
                                isDevApplyData.set(true);
                                break;
                            case 1:
                                // Same chunk handling as the hex handler's status 1: the first int
                                // serves as the total size, so the transfer completes when offset
                                // plus chunk size reaches it.
                                int totalTime = wrapBuffer.getInt();
                                int offset = wrapBuffer.getInt();
                                int fileSize = wrapBuffer.getInt();
                                byte[] fileData = new byte[fileSize];
                                wrapBuffer.get(fileData);
                                int received = offset + fileSize;
                                mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.workRecvData, (float) (received * 100) / totalTime), null);
                                mDeviceFileReader.write(offset, fileData, 0, fileSize);
                                if (received >= totalTime) {
                                    mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileUploadOver), null);
                                    String msg = mContext.getString(R.string.fileBackupsSuccess) + mDeviceFileReader.getFilePath();
                                    int start = msg.lastIndexOf("/");
                                    if (start != -1 && start < msg.length()) {
                                        String lastMsg = msg.substring(0, start);
                                        start = lastMsg.lastIndexOf("/");
                                        if (start != -1 && start < lastMsg.length() - 1) {
                                            lastMsg = lastMsg.substring(start + 1);
                                            if ("0001".equals(lastMsg)) {
                                                msg = mContext.getString(R.string.fileBackupsSuccess_forlog) + mDeviceFileReader.getFilePath();
                                            }
                                        }
                                    }
                                    showTipDialog(msg, businessId);
                                } else {
                                    rspFor7109(businessId, processId);
                                }
                                break;
                            // Announced file stored straight in the upload folder; a name that
                            // resolves outside it only informs the UI, and the device gets no
                            // reply.
                            case 4:
                            case 5:
                                if (mDeviceFileReader == null) {
                                    mDeviceFileReader = new DeviceFileReader();
                                }
                                byte[] fileNameBuffer = new byte[32];
                                wrapBuffer.get(fileNameBuffer);
                                String fileName = new String(fileNameBuffer, Charset.forName("US-ASCII")).trim();
                                if (!isInsideFolder(AppFolderDef.getPath("upload"), new File(AppFolderDef.getPath("upload"), fileName))) {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.createFileFail), null);
                                    break;
                                }
                                mDeviceFileReader.mFileName = fileName;
                                mDeviceFileReader.mFilePath = AppFolderDef.getPath("upload");
                                mDeviceFileReader.mFileSize = wrapBuffer.getInt();
                                mDeviceFileReader.md5 = new byte[16];
                                wrapBuffer.get(mDeviceFileReader.md5);
                                mDeviceFileReader.mEncryptType = wrapBuffer.getShort();
                                mDeviceFileReader.mFileType = wrapBuffer.getShort();
                                mDeviceFileReader.prepare();
                                rspFor7109(businessId, processId);
                                break;
                            case 7:
                                // The name-length byte covers the directory name plus the 56 fixed
                                // bytes after it (32 name, 4 size, 16 MD5, 2 encrypt, 2 type), so
                                // a value of 60 means a 4-byte directory name. A value below 56
                                // makes the array size negative, and the allocation throws
                                // NegativeArraySizeException.
                                int nameLen = wrapBuffer.get() & 0xFF;
                                byte[] dirBuffer = new byte[nameLen - 56];
                                wrapBuffer.get(dirBuffer);
                                String dirName = (new String(dirBuffer));
                                if (mDeviceFileReader == null) {
                                    mDeviceFileReader = new DeviceFileReader();
                                }
                                byte[] fileNameBuffer1 = new byte[32];
                                wrapBuffer.get(fileNameBuffer1);
                                String fileName1 = new String(fileNameBuffer1, Charset.forName("US-ASCII")).trim();
                                String dirPath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getPath("upload"), dirName});
                                // Both the directory and the file inside it must resolve within
                                // the upload folder, and only a successful prepare is
                                // acknowledged.
                                if (!isInsideFolder(AppFolderDef.getPath("upload"), new File(dirPath))
                                        || !isInsideFolder(AppFolderDef.getPath("upload"), new File(dirPath, fileName1))) {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.createFileFail), null);
                                    break;
                                }
                                mDeviceFileReader.mFileName = fileName1;
                                mDeviceFileReader.mFilePath = dirPath;
                                mDeviceFileReader.mFileSize = wrapBuffer.getInt();
                                mDeviceFileReader.md5 = new byte[16];
                                wrapBuffer.get(mDeviceFileReader.md5);
                                mDeviceFileReader.mEncryptType = wrapBuffer.getShort();
                                mDeviceFileReader.mFileType = wrapBuffer.getShort();
                                boolean isSuc = mDeviceFileReader.prepare();
                                if (isSuc) {
                                    rspFor7109(businessId, processId);
                                } else {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.createFileFail), null);
                                }
                                break;
                            case 6:
                                // Same as the hex handler's status 6: load the whole file, reset
                                // the buffer position, and send the 63-byte description before
                                // chunks are requested.
                                isDevApplyData.set(true);
                                // file name length, not used
                                wrapBuffer.get();
                                byte[] wsFileNameBuffer = new byte[32];
                                wrapBuffer.get(wsFileNameBuffer);
                                String wsFileName = new String(wsFileNameBuffer, Charset.forName("US-ASCII")).trim();
                                String wsFilePath = FileUtils.combinePath(new String[]{
                                        AppFolderDef.getPath("upload"), wsFileName });
                                File checkFile = new File(wsFilePath);
                                if (checkFile.exists() && isInsideFolder(AppFolderDef.getPath("upload"), checkFile)) {
                                    byte[] md5 = ToolsMD5.md5(checkFile.getAbsolutePath());
                                    if (mDeviceFileWriter == null) {
                                        getDeviceFileWriter();
                                    }
                                    mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) checkFile.length());
                                    byte[] checkFileData = FileUtils.getFileByte(checkFile);
                                    mDeviceFileWriter.md5 = md5;
                                    mDeviceFileWriter.bFileData.put(checkFileData);
                                    mDeviceFileWriter.bFileData.position(0);
                                    mDeviceFileWriter.mFileSize = checkFileData.length;
                                    mDeviceFileWriter.bFileName = wsFileNameBuffer;
                                    ByteBuffer buffer = ByteBuffer.allocate(63);
                                    buffer.put(new byte[]{}).put(businessId).put(processId).putShort((short) 58).put((byte) 2).put(wsFileNameBuffer).putInt(checkFileData.length).put(md5).put(new byte[]{0x00,0x00}).put(new byte[]{0x00,0x00});
                                    sendToDevice(DeviceTcpHelper.C0,buffer.array());
                                } else {
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.notFoundFile), "");
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
                break;
        }
    }

    private void askStart() {
        IoBuffer ioBuffer = IoBuffer.allocate(5);
        ioBuffer.put(new byte[]{});
        sendToDevice(DeviceTcpHelper.C0,ioBuffer.array());
    }

    /**
     * Tells the device which dialog button was pressed; the version dialog passes 1, 2 or 3.
     */
    public void clickTipBtn(int index) {
        IoBuffer ioBuffer = IoBuffer.allocate(7);
        ioBuffer.put(new byte[]{});
        ioBuffer.put((byte) index);
        sendToDevice(DeviceTcpHelper.C0,ioBuffer.array());
    }

    /**
     * Generic acknowledgement in a 7-byte buffer: after the header it carries the business id, the
     * process id, a 2-byte length of 1 and a single 0 status byte.
     */
    private void rspFor7109(byte businessId, byte processId) {
        IoBuffer ioBuffer = IoBuffer.allocate(7);
        ioBuffer.put(new byte[]{});
        ioBuffer.put(businessId);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) 1);
        ioBuffer.put((byte) 0x00);
        sendToDevice(DeviceTcpHelper.C0,ioBuffer.array());
    }

    /**
     * Sends the next piece of mFillHexBuffer, at most 8 KiB, starting at its position. 20000 bytes
     * go out as 8192, 8192 and 3616, with progress 0, 40 and 81 percent, because the percentage
     * uses the offset before the chunk.
     */
    private void sendHexData2Dev(byte businessId) {
        if (mFillHexBuffer != null) {
            int offset = mFillHexBuffer.position();
            int totalSize = mFillHexBuffer.capacity();
            if (offset < totalSize) {
                int fileSize = mFillHexBuffer.remaining();
                byte[] fileData;
                if (fileSize > 8 * 1024) {
                    fileData = new byte[8 * 1024];
                } else {
                    fileData = new byte[fileSize];
                }
                mFillHexBuffer.get(fileData);
                final int percent = offset * 100 / totalSize;
                // Progress is posted through mHandler so the dialog is touched from the handler's
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFunction9DialogProcess((byte) percent);
                    }
                });
                int length = fileData.length;
                IoBuffer buffer = IoBuffer.allocate(length + 19);
                buffer.put(new byte[]{});
                buffer.put(businessId);
                buffer.put(processId);
                // The length field works out to length + 13: op type 1, total 4, offset 4 and
                // chunk size 4, plus the data.
                buffer.putShort((short) (length + 19 - 6));//从流水号一直到最后文件数据的长度
                buffer.put((byte) 4);
                buffer.putInt(totalSize);
                buffer.putInt(offset);
                buffer.putInt(fileData.length);
                buffer.put(fileData);
                sendToDevice(DeviceTcpHelper.C0, buffer.array());
            } else {
                System.out.println("mFillHexBuffer 文件下发完成");
                closeFunction9Dialog();
                mStub.sendAppDataToJavascript(1002, "文件下发完成", null);
                isDevApplayHexData.set(false);
                if(mHexPresenter != null) {
                    mHexPresenter.check();
                }
            }
        } else {
            System.out.println("mFillHexBuffer is null");
        }

    }

    /**
     * Sends the next piece of the writer's buffer, at most 8 KiB, using its position as the
     * offset; progress is that offset over the full size as a float percentage.
     */
    private void send7109Data2Dev(byte businessId, byte processId) {
        int offset = mDeviceFileWriter.bFileData.position();
        int totalSize = (int) mDeviceFileWriter.mFileSize;
        if (offset < mDeviceFileWriter.mFileSize) {
            int fileSize = (int) (mDeviceFileWriter.mFileSize - offset);
            byte[] fileData;
            if (fileSize > 8 * 1024) {
                fileData = new byte[8 * 1024];
            } else {
                fileData = new byte[fileSize];
            }
            mDeviceFileWriter.bFileData.get(fileData);
            mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.workSendData, (float) (offset * 100) / totalSize), null);
            int length = fileData.length;
            IoBuffer buffer = IoBuffer.allocate(length + 19);
            buffer.put(new byte[]{});
            buffer.put(businessId);
            buffer.put(processId);
            buffer.putShort((short) (length + 19 - 6));//从流水号一直到最后文件数据的长度
            // This path sends op type 1, where sendHexData2Dev sends 4; total is the writer's full
            // size.
            buffer.put((byte) 1);
            buffer.putInt((int) mDeviceFileWriter.mFileSize);
            buffer.putInt(offset);
            buffer.putInt(fileData.length);
            buffer.put(fileData);
            sendToDevice(DeviceTcpHelper.C0, buffer.array());
        } else {
            mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileSendOver), null);
            isDevApplyData.set(false);
            rspFor7109(businessId, processId);
            DeviceManager.UDP().start();
        }
    }

    /**
     * 数据包完整性校验
     *
     * @param cmd  命令
     */
    private boolean completed_package(byte[] cmd, int length) {
        // Too short: the UI gets an error message and the device gets failure code 19 built from
        // the first two bytes; callers return without touching state.
        if (cmd.length < length) {
            sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
            failureResponse2(cmd, (byte) 19);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Failure frame without a code: 0x7F, the two command bytes, 0x7F, 0x1E, and a sixth byte left
     * at 0. array() returns the whole 6-byte backing array, so flip does not shorten what is sent.
     */
    private void failureResponse(byte[] cmd) {
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put((byte) 0x7F);
        buffer.put(cmd, 0, 2);
        buffer.put((byte) 0x7F);
        buffer.put((byte) 0x1E);
        buffer.flip();
        byte[] response = buffer.array();
        sendToDevice(DeviceTcpHelper.C0, response);
    }

    private void failureResponse(byte[] cmd, byte failureCode) {
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put((byte) 0x7F);
        // Math.min lets callers pass an empty array, as processDownload_2108 and processMD5_2202
        // do; then only the marker bytes and the code are written, and the remaining bytes stay 0.
        buffer.put(cmd, 0, Math.min(cmd.length, 2));
        buffer.put((byte) 0x7F);
        buffer.put((byte) 0x1E);
        buffer.put(failureCode);
        buffer.flip();
        byte[] response = buffer.array();
        sendToDevice(DeviceTcpHelper.C0, response);
    }

    private void failureResponse2(byte[] cmd, byte failureCode) {
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put((byte) 0x7F);
        // Unlike the coded failureResponse, this copies exactly two command bytes, so cmd must
        // hold at least two.
        buffer.put(cmd, 0, 2);
        buffer.put((byte) 0x7F);
        buffer.put((byte) 0x1E);
        buffer.put(failureCode);
        buffer.flip();
        byte[] response = buffer.array();
        sendToDevice(DeviceTcpHelper.C0, response);
    }

    /**
     * Positive reply: the first len bytes of the command with 64 added to the first, so 0x22 0x02
     * becomes 0x62 0x02. A first byte of 0x40 or more wraps through the byte cast.
     */
    private void successResponse(byte[] cmd, int len) {
        byte[] buff = new byte[len];
        buff[0] = (byte) (cmd[0] + 64);
        System.arraycopy(cmd, 1, buff, 1, len - 1);
        sendToDevice(DeviceTcpHelper.C0, buff);
    }

    private void successResponse2(byte[] cmd) {
        byte[] buffer = new byte[]{(byte)(cmd[0] + 64),cmd[1]};
        sendToDevice(DeviceTcpHelper.C0, buffer);
    }

    private void successResponse2(byte[] cmd,byte[] data) {
        byte[] buffer = new byte[]{(byte)(cmd[0] + 64),cmd[1]};
        sendToDevice(DeviceTcpHelper.C0, buffer, data);
    }

    /**
     * Creates the writer on first use and returns that same instance afterwards; the send paths
     * call it before filling bFileData.
     */
    public DeviceFileWriter getDeviceFileWriter() {
        if (mDeviceFileWriter == null) {
            mDeviceFileWriter = new DeviceFileWriter();
        }
        return mDeviceFileWriter;
    }

    /**
     * Containment test on canonical paths, which resolve .. and symbolic links. The target must
     * equal the base or start with the base plus a separator, so /x/upload2 is not inside
     * /x/upload; any IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces any open tip dialog with one that cannot be cancelled and shows only the OK button;
     * pressing it sends the acknowledgement that the chunk handlers held back.
     */
    private void showTipDialog(final String msg, final byte businessId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                    mTipDialog = null;
                }
                mTipDialog = new Dialog(mContext, R.style.CustomDialog);
                View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
                tipTv.setText(msg);
                Button okBtn = (Button) view.findViewById(R.id.continueBtn);
                final View cancleView = view.findViewById(R.id.cancelBtn);
                cancleView.setVisibility(View.GONE);
                okBtn.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        // When flagged, the received file is uploaded first and the
                        // acknowledgement waits for server success, which also clears the flag and
                        // reports code 28937. A failed upload only shows a message, and the device
                        // is not acknowledged.
                        if (isUploadfor7109.get()) {
                            try {
                                File file = new File(mDeviceFileReader.mFilePath + File.separator + mDeviceFileReader.mFileName);
                                RequestParams params = new RequestParams();
                                params.put("DataType", ToolsHexString.IntToHexString4(mDeviceFileReader.mFileType));
                                params.put("DataPack", file);
                                params.put("EncryptType", ToolsHexString.IntToHexString4(mDeviceFileReader.mEncryptType));
                                params.setHttpEntityIsRepeatable(true);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HTTPClient.post(ServerConf.getUserLogUploadURL(), params, new FileAsyncHttpResponseHandler(mContext) {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, File response) {
                                                isUploadfor7109.set(false);
                                                rspFor7109(businessId, processId);
                                                File file = new File(mDeviceFileReader.getFilePath());
                                                sendAppDataToJavascript(28937, file.getName(), null);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                                sendAppDataToJavascript(1007, "上传Coding数据到服务器失败", "");
                                            }
                                        });
                                    }
                                });
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        rspFor7109(businessId, processId);
                    }
                });
                mTipDialog.setContentView(view);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });
    }

    /**
     * Hex read request: a 15-byte frame with business id 0x60, the current process id, a length of
     * 9 (15 - 6), op 1, the serial index, the chip index and the 8 KiB cache size. writeHexData,
     * eraseHexData and checkPin build the same frame with ops 2, 3 and 6.
     */
    public void readHexData() {
        IoBuffer ioBuffer = IoBuffer.allocate(15);
        ioBuffer.put(new byte[]{});
        ioBuffer.put((byte) 0x60);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) (15 - 6));
        ioBuffer.put((byte) 1);
        ioBuffer.putShort(SerIndex);
        ioBuffer.putShort(mChipIndex);
        ioBuffer.putInt(cacheSize);
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    public void  writeHexData(final byte[] data) {
        // The new data replaces any earlier buffer and is rewound to 0, so the device's later cmd
        // 3 reply starts sending from the first byte.
        if (mFillHexBuffer != null) {
            mFillHexBuffer.clear();
            mFillHexBuffer = null;
        }
        mFillHexBuffer = IoBuffer.allocate(data.length);
        mFillHexBuffer.put(data);
        mFillHexBuffer.position(0);
        IoBuffer ioBuffer = IoBuffer.allocate(15);
        ioBuffer.put(new byte[]{});
        ioBuffer.put((byte) 0x60);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) (15 - 6));
        ioBuffer.put((byte) 2);
        ioBuffer.putShort(SerIndex);
        ioBuffer.putShort(mChipIndex);
        ioBuffer.putInt(cacheSize);
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    public void eraseHexData() {
        // The flag is set before the request, so the device's cmd 0 reply to this erase triggers a
        // read back.
        isEraseHexData.set(true);
        IoBuffer ioBuffer = IoBuffer.allocate(15);
        ioBuffer.put(new byte[]{});
        ioBuffer.put((byte) 0x60);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) (15 - 6));
        ioBuffer.put((byte) 3);
        ioBuffer.putShort(SerIndex);
        ioBuffer.putShort(mChipIndex);
        ioBuffer.putInt(cacheSize);
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    public void checkPin() {
        IoBuffer ioBuffer = IoBuffer.allocate(15);
        ioBuffer.put(new byte[]{});
        ioBuffer.put((byte) 0x60);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) (15 - 6));
        ioBuffer.put((byte) 6);
        ioBuffer.putShort(SerIndex);
        ioBuffer.putShort(mChipIndex);
        ioBuffer.putInt(cacheSize);
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    private void getTipData() {
    }

    /**
     * Requests tip names from the server: ServerType, a JSON DataType and a Base64-encoded JSON
     * DataPack are posted as form fields through mHandler. Each returned item is stored in the
     * presenter's tip-mode map under its supid, replacing any earlier entry with that key.
     */
    private void getTipDataFromServer() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ServerType", "1011");
            JSONObject object = new JSONObject();
            object.put("key", "ANTISTEEL_TIP");
            object.put("cartype", "");
            params.put("DataType", object.toString());
            JSONObject object1 = new JSONObject();
            object1.put("filename", "tips.txt");
            String encode = Base64.encodeToString(object1.toString().getBytes("UTF-8"), Base64.DEFAULT);
            params.put("DataPack", encode);
            final RequestParams requestParams = new RequestParams(params);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    HTTPClient.post(ServerConf.getCCDP2server(), requestParams, new BinaryResponse(new IResponseStub() {
                        @Override
                        public void success(String s) {
                            byte[] bt1 = Base64.decode(s, Base64.DEFAULT);
                            //返回的，本来就是Base64编码过的，所以要Base64解码
                            byte[] decodeMsg = Base64.decode(bt1, Base64.DEFAULT);
                            String str = new String(decodeMsg);
                            Log.d("tipDataFromServer", str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TipMode tipMode = new TipMode();
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj.has("index")) {
                                            tipMode.setIndex(obj.getString("index"));
                                        }
                                        if (obj.has("supid")) {
                                            tipMode.setSupid(obj.getString("supid"));
                                        }
                                        if (obj.has("pid")) {
                                            tipMode.setPid(obj.getString("pid"));
                                        }
                                        if (obj.has("name")) {
                                            tipMode.setName(obj.getString("name"));
                                        }
                                        Map<String, TipMode> map = mHexPresenter.getTipModeMap();
                                        if (map != null) {
                                            map.put(tipMode.getSupid(), tipMode);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String s) {
                            Log.d("tipDataFromServer", s);
                        }
                    }));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the dialog and starts its frame animation only once; later calls only change the
     * text, until closeProcessTipDialog clears the field.
     */
    private void showProcessTipDialog(String content) {
        if (mProcessTipDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_hex_process, null);
            ImageView runningImg = (ImageView) view
                    .findViewById(R.id.hex_process_img);
            hexProcessTv = (TextView) view.findViewById(R.id.hex_process_tv);
            mProcessTipDialog = new Dialog(mContext, R.style.CustomDialog);
            hexProcessTv.setText(content);
            mProcessTipDialog.setContentView(view);
            WindowManager.LayoutParams layoutParams = mProcessTipDialog.getWindow().getAttributes();
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.x750);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.y550);
            mProcessTipDialog.getWindow().setAttributes(layoutParams);
            mProcessTipDialog.show();
            AnimationDrawable runningAnim = (AnimationDrawable) runningImg
                    .getBackground();
            runningAnim.start();
        }
        hexProcessTv.setText(content);
    }


    private void closeProcessTipDialog() {
        // Dismissal is posted, so handlers running on the receiving thread can call it. The field
        // is cleared so the next showProcessTipDialog builds a fresh dialog.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProcessTipDialog != null) {
                    mProcessTipDialog.dismiss();
                    mProcessTipDialog = null;
                }
            }
        });
    }

    /**
     * Built through mHandler after closing the process tip and any previous version dialog; each
     * button sends its index with clickTipBtn and closes the dialog.
     */
    private void showVersionDialog(final String name, final String[] names, final String[] btnNames) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeProcessTipDialog();
                closeVersionDialog();
                mVersionDialog = new Dialog(mContext, R.style.CustomDialog);
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_version, null);
                TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                ListView listView = (ListView) view.findViewById(R.id.list);
                final Button btn1 = (Button) view.findViewById(R.id.btn1);
                final Button btn2 = (Button) view.findViewById(R.id.btn2);
                final Button btn3 = (Button) view.findViewById(R.id.btn3);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickTipBtn(1);
                        closeVersionDialog();
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickTipBtn(2);
                        closeVersionDialog();
                    }
                });
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickTipBtn(3);
                        closeVersionDialog();
                    }
                });
                titleTv.setText(name);
                Button[] btnArray = new Button[]{btn1,btn2,btn3};
                // Only as many buttons as there are names are made visible, in the order btn1,
                // btn2, btn3.
                for(int i = 0;i <btnNames.length;i++) {
                    btnArray[i].setText(btnNames[i]);
                    btnArray[i].setVisibility(View.VISIBLE);
                }

                ArrayAdapter ad = new ArrayAdapter(mContext, R.layout.item_textview, R.id.server_name, names);
                listView.setAdapter(ad);
                mVersionDialog.setContentView(view);
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT for the height.
                mVersionDialog.getWindow().getAttributes().height = -1;
                mVersionDialog.show();
            }
        });
    }

    private void closeVersionDialog() {
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }
    }

    private void showFunction3Dialog() {
        closeFunction3Dialog();
        mFunction3Dialog = new Dialog(mContext, R.style.CustomDialog);
    }

    private void closeFunction3Dialog() {
        if (mFunction3Dialog != null) {
            mFunction3Dialog.dismiss();
            mFunction3Dialog = null;
        }
    }

    private void showFunction4Dialog(String[] mSupIdNames, String[] preParmsId) {
        closeFunction3Dialog();
        mFunction4Dialog = new Dialog(mContext, R.style.CustomDialog);
    }

    private void closeFunction4Dialog() {
        if (mFunction4Dialog != null) {
            mFunction4Dialog.dismiss();
            mFunction4Dialog = null;
        }
    }

    /**
     * Same as showFunction9Dialog with a total, but uses CustomProgressDialog: a positive total
     * allocates mScrHexBuffer and then acknowledges.
     */
    private void showFunctionbLoadDialog(final String title, final int total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeFunctionbLoadDialog();
                mFunctionbDialog = CustomProgressDialog.createDialog(mContext);
                mFunctionbDialog.dismissAndShowImg(true);
                mFunctionbDialog.setCancelable(false);
                mFunctionbDialog.setMessage(title).show();
                if (total > 0) {
                    mScrHexBuffer = IoBuffer.allocate(total);
                    rspFor7109(businessId, processId);
                }
            }
        });
    }

    private void closeFunctionbLoadDialog() {
        if (mFunctionbDialog != null) {
            mFunctionbDialog.dismiss();
            mFunctionbDialog = null;
        }
    }


    private void showFunction9Dialog(final String title, final int total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeFunction9Dialog();
                mFunction9Dialog = new Dialog(mContext, R.style.CustomDialog);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_hex_function9, null);
                TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                titleTv.setText(title);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                mFunction9Dialog.setContentView(view);
                mFunction9Dialog.setCancelable(false);
                mFunction9Dialog.show();
                // A positive total sizes the receive buffer before the device is acknowledged, so
                // incoming chunks have a place to go; a total of 0 only shows the dialog.
                if (total > 0) {
                    mScrHexBuffer = IoBuffer.allocate(total);
                    rspFor7109(businessId, processId);
                }
            }
        });
    }

    private void showFunction9Dialog(final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeFunction9Dialog();
                mFunction9Dialog = new Dialog(mContext, R.style.CustomDialog);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_hex_function9, null);
                TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                titleTv.setText(title);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                mFunction9Dialog.setContentView(view);
                mFunction9Dialog.setCancelable(false);
                mFunction9Dialog.show();
            }
        });
    }

    /**
     * Progress is applied only while the dialog is showing.
     */
    private void setFunction9DialogProcess(byte percent) {
        if (mFunction9Dialog != null && mFunction9Dialog.isShowing()) {
            progressBar.setProgress(percent);
        }
    }

    private void closeFunction9Dialog() {
        if (mFunction9Dialog != null) {
            mFunction9Dialog.cancel();
            mFunction9Dialog = null;
        }
    }

    private void sendHex110401() {
        IoBuffer ioBuffer = IoBuffer.allocate(3);
        ioBuffer.put(new byte[]{});
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    private void sendHexC09B() {
        IoBuffer ioBuffer = IoBuffer.allocate(2);
        ioBuffer.put(new byte[]{});
        sendToDevice(DeviceTcpHelper.C0, ioBuffer.array());
    }

    /**
     * File chooser for sending a .bin file to the device. It starts in the upload folder with only
     * .bin files listed, while Back and folder taps list subfolders as well.
     */
    private void loadFile() {
        if (mLoadFileDialog != null) {
            mLoadFileDialog.cancel();
            mLoadFileDialog = null;
        }
        mLoadFileDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.file_manage_, null);
        Button back = (Button) view.findViewById(R.id.back_tv);
        final TextView cfilepath = (TextView) view
                .findViewById(R.id.cfilepath_tv);
        ListView filelist = (ListView) view.findViewById(R.id.filelist);
        Button closeBtn = (Button) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadFileDialog.cancel();
                mLoadFileDialog = null;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = cfilepath.getText().toString();
                // Back stops at the app root, which is compared without the root string's last
                // character.
                if (path.equals(AppFolderDef.getRootDir().substring(
                        0,
                        AppFolderDef.getRootDir().length() - 1))) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.topLevelMenu));
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    return;
                }
                cfilepath.setText(parentFile.getAbsolutePath());
                List<File> list = new ArrayList<File>();
                List<File> listedDir = FileManageUtil.lists(parentFile
                        .getAbsolutePath());
                for (int i = 0; i < listedDir.size(); i++) {
                    File file1 = listedDir.get(i);
                    System.out.println("FileName:" + file1.getAbsolutePath());
                    if (file1.getName().endsWith(".bin") || file1.isDirectory()) {
                        list.add(file1);
                    }

                }
                if (mLoadingFileAdapter == null) {
                    mLoadingFileAdapter = new LoadingFileAdapter(mContext);
                }
                mLoadingFileAdapter.setData(list);
                mLoadingFileAdapter.notifyDataSetChanged();
            }

        });
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are resolved against the path shown, not the adapter's File path; folders
                // open in place, and files go to the confirmation dialog.
                File file = (File) parent.getAdapter().getItem(position);
                String filePath = cfilepath.getText().toString();
                String fileName = file.getName();
                File fi = new File(filePath + File.separator + fileName);
                if (fi.exists()) {
                    if (fi.isDirectory()) {
                        cfilepath.setText(fi.getAbsolutePath());
                        List<File> list = new ArrayList<File>();
                        List<File> listedDir = FileManageUtil.lists(fi
                                .getAbsolutePath());
                        for (int i = 0; i < listedDir.size(); i++) {
                            File file1 = listedDir.get(i);
                            System.out.println("FileName:"
                                    + file1.getAbsolutePath());
                            if (file1.getName().endsWith(".bin")
                                    || file1.isDirectory()) {
                                list.add(file1);
                            }

                        }
                        if (mLoadingFileAdapter == null) {
                            mLoadingFileAdapter = new LoadingFileAdapter(mContext);
                        }
                        mLoadingFileAdapter.setData(list);
                        mLoadingFileAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        showSureDialog(mContext.getString(R.string.currentSelectFile) + fileName,fi);
                    }
                }
            }
        });
        cfilepath.setText(AppFolderDef.getPath("upload"));
        List<File> listedDir = FileManageUtil
                .lists(AppFolderDef.getPath("upload"));
        List<File> list = new ArrayList<File>();
        for (File file1 : listedDir) {
            if (file1.getName().endsWith(".bin")) {
                list.add(file1);
            }
        }
        if (mLoadingFileAdapter == null) {
            mLoadingFileAdapter = new LoadingFileAdapter(mContext);
        }
        mLoadingFileAdapter.setData(list);
        filelist.setAdapter(mLoadingFileAdapter);
        mLoadFileDialog.setContentView(view);

        WindowManager.LayoutParams params = mLoadFileDialog.getWindow()
                .getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mLoadFileDialog.getWindow().setAttributes(params);
        mLoadFileDialog.show();
    }


    /**
     * 二次确认弹出框
     */
    private void showSureDialog(final String tips, final File file) {
        // Does nothing while a confirmation is already showing. Confirm opens the progress dialog
        // with total 0 and loads the file for sending; Cancel only closes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tipDialog == null) {
                    tipDialog = new Dialog(mContext, R.style.CustomProgressDialog);
                }
                if (tipDialog.isShowing() == false) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                    TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
                    tipTv.setText(tips);
                    Button continueBtn = (Button) view.findViewById(R.id.continueBtn);
                    continueBtn.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                    Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
                    cancelBtn.setText(mContext.getResources().getString(R.string.mainBoxButtonCancle));
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                            tipDialog = null;
                            showFunction9Dialog(mContext.getString(R.string.sendingDataToDevice), 0);
                            deviceReqData(file);
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                            tipDialog = null;
                        }
                    });
                    tipDialog.setContentView(view);
                    WindowManager.LayoutParams params = tipDialog.getWindow()
                            .getAttributes();
                    params.width = (int) mContext.getResources().getDimension(R.dimen.x750);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tipDialog.getWindow().setAttributes(params);
                    tipDialog.setCancelable(false);
                    tipDialog.show();
                }
            }
        });
    }

    /**
     * Prepares an app-to-device send of the chosen file: the whole file goes into the writer's
     * buffer at position 0, and a 63-byte description is sent directly through DeviceTcpHelper.
     * The name is a random UUID without dashes, 36 - 4 = 32 hex characters, which fill the 32-byte
     * name field in UTF-8.
     */
    private void deviceReqData(File f) {
        String guid = UUID.randomUUID().toString().replaceAll("-", "");
        byte[] md5;
        md5 = ToolsMD5.md5(f.getAbsolutePath());
        DeviceFileWriter dfw = getDeviceFileWriter();
        dfw.md5 = md5;
        dfw.bFileData = ByteBuffer.allocate((int) f.length());
        byte[] fileData = FileUtils.getFileByte(f);
        dfw.bFileData.put(fileData);
        dfw.bFileData.position(0);
        dfw.mFileSize = fileData.length;
        byte[] fileName = new byte[0];
        try {
            fileName = guid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dfw.bFileName = fileName;
        ByteBuffer buffer = ByteBuffer.allocate(63);
        buffer.put(new byte[]{}).put(businessId).put(processId).putShort((short) 58).put((byte) 2).put(fileName).putInt(fileData.length).put(md5).put(new byte[]{0x00,0x00}).put(new byte[]{0x00,0x00});
        DeviceTcpHelper.getInstance().send(DeviceTcpHelper.C0,buffer.array());
    }
}
