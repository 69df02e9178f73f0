/*
 * Runs the device side of a diagnostic business session: it parses packets arriving over TCP,
 * handles file-transfer commands and forwards everything else to the JavaScript page as hex. A
 * 0x7109 packet with business id 0x60 and sub-command 0x05 carries a transfer type that picks one
 * of several flows. Small files move in 0xC0 packets. Large files use a separate E001 to E005
 * exchange with 7168-byte packets. Flows that need a user choice post a dialog to the main looper
 * and block on a shared lock until a dialog or path callback stores the choice in the shared file
 * info and notifies. The reader and writer objects keep the file data and digest between packets,
 * and the stored business and process ids are echoed in every reply.
 */
package com.lanmerel.femv2.device.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import buffer.IoBuffer;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.activity.FlowControl;
import com.lanmerel.femv2.adapter.LoadingFileAdapter;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.FileInfoStruct;
import com.lanmerel.femv2.device.pkg.DevicePackage;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.FileResponse;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.IFileResponseStub;
import com.lanmerel.femv2.oss.OSSUploadMonitor;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.FileSaveDlg;
import com.lanmerel.femv2.ui.dlg.FileSelectDlg;
import com.lanmerel.femv2.utils.AppBuildUtils;
import com.lanmerel.femv2.utils.FileManageUtil;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.StringConverter;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the TCP callback for device packets and as the listener for both the file-select and
 * file-save dialogs. That lets one object both start a transfer and receive the user's choice that
 * resumes it.
 */
public class FlowFemBusiness extends Flow implements FileSelectDlg.FSDListener, FileSaveDlg.FSDListener, DeviceTcpHelper.TcpCallback {
    protected static String TAG = "FlowFemBusiness";

    /**
     * Business id read from the first byte of the latest 0x7109 payload. The reply builders echo
     * it back, so it must stay as the device sent it until the transfer's last reply has gone out.
     */
    protected byte businessId;
    /**
     * Process id from the latest 0x7109 payload, raised by one before any reply is built. Every
     * reply built after that, including those sent later from dialog clicks, uses the raised
     * value.
     */
    protected byte processId;

    /**
     * Sub-command byte that marks a 0x7109 payload as a file transfer. Only payloads with this
     * byte go on to the length, type and file-info fields.
     */
    protected final byte FILETRANSLATE = 0x05;
    //设备发起的当前是否在下发数据
    protected AtomicBoolean isDevApplyData = new AtomicBoolean(false);

    /**
     * Handler on the main looper. All dialogs and the HTTP download are posted through it, because
     * the packet handlers may run on another thread.
     */
    protected Handler mHandler;
    /**
     * 设备上传文件
     */
    protected DeviceFileReader mDeviceFileReader;

    /***
     * 手机下载文件到设备
     */
    protected DeviceFileWriter mDeviceFileWriter;

    /**
     * 业务锁
     */
    private final Object lockObject = new Object();

    /**
     * Shared slot for the OK-style tip, verification, completion and error dialogs. Each show
     * method dismisses whatever dialog is in the slot before filling it, so only one of these is
     * visible at a time.
     */
    protected Dialog mTipDialog;

    /**
     * Kept apart from the shared tip slot, so a retry prompt and a transfer tip dialog do not
     * close each other.
     */
    protected Dialog mTipDialogforReSendcountnull;

    protected Dialog mFileSaveDialog;

    protected Dialog mCreateDirDialog;

    /**
     * Only cancelled and cleared in stop here.
     */
    protected Timer mConnectTimer;

    /**
     * Directory-listing adapter shared by the save dialog and the create-directory dialog, which
     * refreshes the listing the save dialog is showing.
     */
    protected LoadingFileAdapter fileAdapter;

    /**
     * File info of the transfer in progress, rebuilt from each 0x7109 packet whose type is above
     * 1. The dialog and path callbacks change its relative path and name, and later steps read
     * those changes back, so the callbacks and the waiting handler share this one object.
     */
    private FileInfoStruct fis = null;

    /**
     * Progress dialog created lazily on first use and reused for every later status message.
     */
    private BusinessStateDlg stateDlg;

    /**
     * "small" or "large", set by each transfer case. usrSavePath, usrSelectedPath and the download
     * callback read it to choose between the 0xC0 reply path and the E00x large-file protocol.
     */
    private String fileTransferType;
    /**
     * Set by types 5 and 13. When a small upload from the device completes, the saved file is also
     * handed to the OSS monitor, whose callback clears the flag again.
     */
    private boolean isUploadUserFile = false;

    /**
     * Optional handler from the three-argument constructor that receives device data from 0x009B
     * packets. It stays null with the two-argument constructor.
     */
    private Handler mDevversionHandler;

    /**
     * Builds a session without a version handler, so 0x009B data only reaches JavaScript.
     */
    public FlowFemBusiness(Context context, IFlowStub stub) {
        super(context, stub);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mDeviceFileReader = new DeviceFileReader();
        this.mDeviceFileWriter = new DeviceFileWriter();
    }

    /**
     * Same setup as the other constructor, but also keeps the handler that 0x009B device data is
     * posted to.
     */
    public FlowFemBusiness(Context context, IFlowStub stub, Handler handler) {
        super(context, stub);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mDeviceFileReader = new DeviceFileReader();
        this.mDeviceFileWriter = new DeviceFileWriter();
        this.mDevversionHandler = handler;
        FLog.log(TAG, "FlowFemBusiness()");
    }


    @Override
    public void start() {
        // Flow's initialization must run before the Controller flag is raised and the UDP side is
        // started.
        super.initialization();
        Controller.getInstance().mIsStartBusiness = true;
        FLog.testLog(TAG, "start()");
        FLog.log(TAG, "");
        if (AppBuildUtils.isHardWareDbg()) {
            startBusiness();
        } else {
            startBusiness();
        }
    }

    @Override
    public void stop() {
        // Cleared first, so Controller stops treating the business as running before the teardown
        // below.
        Controller.getInstance().mIsStartBusiness = false;
        FLog.testLog(TAG, "stop()");
        FLog.log(TAG, "stop()");
        if(mConnectTimer != null){
            mConnectTimer.cancel();
            mConnectTimer = null;
        }
        // Flow's own teardown runs before the save, create-directory and tip dialogs are closed.
        // The retry dialog is not in this list.
        super.finalize(); 
        closeDialog(mFileSaveDialog);
        closeDialog(mCreateDirDialog);
        closeDialog(mTipDialog);
    }

    /**
     * 文件交互路径选择后回调
     * @param relativePath
     */
    @Override
    public void goon(String relativePath) {
        // Called with the relative path chosen for the current transfer. A missing trailing
        // separator is added, so "logs" becomes "logs/" before it is joined with folder and file
        // names. A null path is stored in the file info as null.
        FLog.testLog(TAG,""+relativePath);
        if(relativePath != null){
            if (!relativePath.endsWith(File.separator)) {
                relativePath += File.separator;
            }
        }
        fis.setRelativePath(relativePath);
        Log.i(TAG, "goon:"+Thread.currentThread());
        // notifyAll wakes every thread waiting on the business lock, which is normally the packet
        // handler blocked after asking JavaScript for a relative path.
        synchronized (lockObject){
            Log.e(TAG, "goon()--》路径下发通知");
            lockObject.notifyAll();
        }
    }

    /***
     * 开始业务
     */
    private void startBusiness() {
        FLog.testLog(TAG, "startBusiness()");
        FLog.log(TAG, "startBusiness()");
        // The two-second sleep blocks whichever thread called start before the UDP side is tagged
        // and started.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks UDP traffic as belonging to a running business before any UDP start.
        DeviceManager.UDP().setBusinessTag(true);
        // Connect mode 1 is the only mode that starts UDP here. Other modes rely on TCP alone.
        if(Controller.getInstance().getCurrentConnectMode() == 1){
            Log.e(TAG, "startBusiness()1");
            DeviceManager.UDP().start();
        }
        // Tells the page that the business side is ready for its requests.
        sendAppDataToJavascript(C.UI.setServerReady, "ServerReady", null);

    }

    /**
     * 退出诊断
     */
    protected void quitBusiness() {
        // Quitting is a flow change to FINISH_BUSINESS. The flow base class does the actual
        // teardown.
        changeFlow(FlowStep.FINISH_BUSINESS);
    }

    /**
     * True only when the context is a FlowControl that reports itself finished. Dialog runnables
     * check it so they do not open windows on an activity that has gone away.
     */
    private boolean isFinishOfFlowControl(){
        if(mContext != null && mContext instanceof FlowControl){
            return ((FlowControl) mContext).isFinish();
        }
        return false;
    }

    /***
     * 完整性检查
     * @param data
     * @param requrementLen
     * @return
     */
    private boolean completed_package(byte[] data, int requrementLen) {
        // Returns false and reports error 1007 to JavaScript when the packet is shorter than
        // required, for example 2 bytes when a quit packet needs 3.
        boolean result = true;
        if (data.length < requrementLen) {
            result = false;
            sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
        }
        return result;
    }

    /**
     * 1201 退出诊断进程
     *
     * @param data
     */
    protected void processQuitOBD_1201(byte[] data) {
        // At least 3 bytes are needed: two command bytes and one state byte.
        if (!completed_package(data, 3)) {
            return;
        }
        // The state byte sits right after the two-byte 0x1201 command and is read as unsigned 0 to
        // 255.
        final int state = data[2] & 0xFF;
        // A state outside 0, 1 and 2 raises an invalid-command device exception, but the session
        // still quits below.
        if (0x00 != state && 0x01 != state && 0x02 != state) {
            device_exception(Business.CommunicationCode.E_INVALID_COMMAND);
        }
        quitBusiness();
    }

    /**
     * 处理0x7109文件传输指令
     * @param byteBuffer
     * @return true表示已处理，不再转发给JS
     */

    private boolean commandHandler_7109(ByteBuffer byteBuffer) {
        if ("".equals(HexUtils.encodeHexStr(byteBuffer.array()))) {
            FLog.log(TAG, "执行完一次业务");
            FLog.testLog(TAG, "执行完一次业务");
            Controller.getInstance().cleanAlreadySendArray();
        }
        // True only when this method fully handled the packet. tcpReceive then stops forwarding it
        // to JavaScript in connect modes other than 1.
        boolean b_executed = false;
        if (null != byteBuffer) {
            // The first byte after the command is the business id. Only 0x60 leads into the
            // file-transfer branches, and any other value returns false so the packet is
            // forwarded.
            businessId = byteBuffer.get();
            if (0x60 == businessId) {
                // The device's process id, raised by one before any reply is built.
                processId = byteBuffer.get();
                if ((processId + 1) > 255) {
                    processId = 0;
                } else {
                    processId++;
                }
                // A packet that ends after the business and process ids carries no sub-command and
                // is left for JavaScript.
                if (byteBuffer.remaining() > 0) {
                    byte b = byteBuffer.get();
                    if (FILETRANSLATE == b) {
                        // The two-byte content length is read only to move past it. The type byte
                        // that follows drives the switch.
                        short contentLength = byteBuffer.getShort();
                        byte type = byteBuffer.get();
                        // Types 0 and 1 are chunk exchanges of a transfer already set up, so they
                        // keep the previous file info. Higher types describe a new file and
                        // replace it.
                        if (type > 1) {
                            try {
                                // Types 12 and 13 build the file info with the activity's database
                                // file path. Every other type builds it from the packet alone.
                                if (type == 12  ||  type == 13) {
                                    fis = new FileInfoStruct(byteBuffer, ((FlowControl) mContext).getDbFileNamePath());
                                }else{
                                    fis = new FileInfoStruct(byteBuffer);
                                }
                            } catch (IllegalArgumentException e) {
                                sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                return false;
                            }
                        }
                            // The type byte is signed, so a raw 0xFF arrives as -1.
                            switch (type) {
                                // Type -1 (0xFF) is reported to JavaScript as a command error.
                                case -1:
                                    FLog.testLog(TAG, "");
                                    sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                    b_executed = false;
                                    break;
                                case 0:
                                    // Type 0 is the device asking for the next chunk of a file
                                    // being sent to it. It is answered only while a send is in
                                    // progress.
                                    if (isDevApplyData.get()) {
                                        sendData2Dev(businessId, processId); 
                                    }
                                    b_executed = false;
                                    break;
                                case 1:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    // A type 1 chunk carries the total size, this chunk's offset
                                    // and its length as big-endian ints, then exactly length
                                    // content bytes.
                                    int totalLen = byteBuffer.getInt();
                                    int offset = byteBuffer.getInt();
                                    int length = byteBuffer.getInt();
                                    byte[] content = new byte[length];
                                    byteBuffer.get(content);
                                    // Progress is the end of this chunk over the total, as a
                                    // percentage. With offset 2048, length 1024 and total 8192 it
                                    // gives 3072 × 100 / 8192 = 37.5.
                                    float result = (offset + length) * 100;
                                    result = result / totalLen;
                                    mStub.sendAppDataToJavascript(1002,
                                            mContext.getString(R.string.workRecvData,
                                                    mDeviceFileReader.getIndex(),
                                                    mDeviceFileReader.getCount(), result), null);
                                    // Stores the chunk at its offset in the file being received. A
                                    // false result means the write failed, and the else branch
                                    // below reports a device exception.
                                    b_executed = mDeviceFileReader.write(offset, content, 0, length);
                                    if(b_executed){
                                        // While the received bytes stop short of the total, an OK
                                        // ack asks the device for the next chunk. When they reach
                                        // the total, the file is finished and checked.
                                        if ((offset + length) < totalLen) {
                                            b_executed = false;
                                            rspFor7109(businessId, processId);
                                        } else {
                                            // Closes the received file before its digest is
                                            // computed from disk below.
                                            mDeviceFileReader.finish();
                                            mStub.sendAppDataToJavascript(1002,
                                                    mContext.getString(R.string.fileUploadOver), null);
                                            String tipMessage = mContext.getString(R.string.fileBackupsSuccess) + mDeviceFileReader.getFilePath();
                                            // User-file uploads, types 5 and 13, are also sent to
                                            // the server after a successful receive.
                                            if(isUploadUserFile){
                                                FLog.testLog(TAG, ""+mDeviceFileReader.getFilePath());
                                                OSSUploadMonitor.getInstance().uploadUserFileToServer(mDeviceFileReader.getFilePath(), new OSSUploadMonitor.CallBack() {
                                                    @Override
                                                    public void onResult() {
                                                        FLog.testLog(TAG, "");
                                                        isUploadUserFile = false;
                                                    }
                                                });
                                            }

                                            // Looks at the folder holding the saved file. For a
                                            // path ending in ".../0001/x.bin" the parent folder is
                                            // "0001", and the log-backup message replaces the
                                            // general one.
                                            int lastPathIndex = tipMessage.lastIndexOf("/");
                                            if(lastPathIndex != -1 && lastPathIndex < tipMessage.length()){
                                                String parentPath = tipMessage.substring(0,lastPathIndex);
                                                int lastPi = parentPath.lastIndexOf("/");
                                                if(lastPi != -1 &&  lastPi < parentPath.length() -1){
                                                    String parentFolder = parentPath.substring(lastPi+1);
                                                    if("0001".equals(parentFolder)){
                                                        tipMessage = mContext.getString(R.string.fileBackupsSuccess_forlog) + mDeviceFileReader.getFilePath();
                                                    }
                                                }
                                            }

                                            // The digest is computed from the file as written and
                                            // compared with the digest the device announced. When
                                            // the reader holds no digest, neither dialog appears
                                            // and no reply is sent from here.
                                            byte[] fileMD5 = ToolsMD5.md5(mDeviceFileReader.getFilePath());
                                            if (null != mDeviceFileReader.md5 && mDeviceFileReader.md5.length > 0) {
                                                if (ToolsMD5.compare(fileMD5, mDeviceFileReader.md5)) {
                                                    showTipDialog(tipMessage);
                                                } else {
                                                    FLog.log(TAG, "");
                                                    // On a mismatch the user must confirm. The confirm
                                                    // click then sends the 0xFF status so the device
                                                    // treats the transfer as failed.
                                                    showTipDialogForverificationFailed(mContext.getResources().getString(R.string.string_upload_file_verification_error), new onClickButton() {
                                                        @Override
                                                        public void onClick() {
                                                            rspFor7109FF(businessId,processId);
                                                        }
                                                    });
                                                    // The file is still kept after a failed check, as
                                                    // saveFile handles it.
                                                    mDeviceFileReader.saveFile();
                                                }
                                            }
                                        }
                                    }else {
                                        // A failed write aborts the transfer and asks the page to
                                        // show the device-exception message.
                                        FLog.log(TAG, "");
                                        FLog.testLog(TAG, "");
                                        mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.string_dev_exception_restart), "");
                                        return false;
                                    }
                                    // Resetting to false keeps type 1 packets forwarded to
                                    // JavaScript whatever the write result was.
                                    b_executed = false;
                                    break;
                                case 2:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    b_executed = false;
                                    // An empty relative path, or one that is only a separator,
                                    // makes the code ask JavaScript for a path and block on the
                                    // lock until a callback such as goon stores it and notifies.
                                    // The same check appears in every transfer case below.
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The select dialog opens in root / relative path / the type
                                    // as two hex digits, and makeDirs creates that folder so the
                                    // dialog has a directory to show.
                                    final String filepath = FileUtils.combinePath(new String[]{AppFolderDef.getRootDir(),
                                            fis.getRelativePath(), fis.toHexString(fis.getType(), 2)});
                                    FileUtils.makeDirs(filepath);
                                    // The dialog has to be built on the main looper. The lock wait
                                    // below keeps this thread parked until the user's choice
                                    // arrives.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!isFinishOfFlowControl()){
                                                FileSelectDlg fileSelectDlg = new FileSelectDlg(mContext, R.style.CustomDialogEx);
                                                fileSelectDlg.setCurrentDir(filepath);
                                                fileSelectDlg.setListener(FlowFemBusiness.this);
                                                fileSelectDlg.setFileName(fis.getName());
                                                fileSelectDlg.setCanceledOnTouchOutside(false);
                                                fileSelectDlg.setCancelable(false);
                                                fileSelectDlg.show();
                                            }
                                        }
                                    });
                                    // Woken by usrSelectedPath. A chosen file sets the file info
                                    // to that file's parent and name, and a cancel sends 0xFE to
                                    // the device first.
                                    try {
                                        synchronized (lockObject) {
                                            lockObject.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // After a selection the relative path is the file's parent
                                    // directory, and it only needs a trailing separator before it
                                    // is joined with the name.
                                    String path = fis.getRelativePath();
                                    isDevApplyData.set(true);
                                    if (!path.endsWith(File.separator)) {
                                        path += File.separator;
                                    }
                                    fis.setRelativePath(path);
                                    // The path is built from the file info alone, without the
                                    // root, because usrSelectedPath stored an absolute parent
                                    // directory.
                                    File file = new File(fis.getRelativePath() + fis.getName());
                                    // The writer buffer is sized from the file length before the
                                    // bytes are read. A missing or empty file returns false
                                    // without telling the device.
                                    mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
                                    byte[] bytes = FileUtils.getFileByte(file); 
                                    if (bytes == null ||  bytes.length < 1) {
                                        b_executed = false;
                                        return false;
                                    } else {
                                        mDeviceFileWriter.md5 = ToolsMD5.md5(file.getAbsolutePath());
                                        mDeviceFileWriter.bFileData.put(bytes);
                                        mDeviceFileWriter.bFileData.position(0);
                                        mDeviceFileWriter.mFileSize = bytes.length;
                                        mDeviceFileWriter.setCount(fis.getCount());
                                        mDeviceFileWriter.setIndex(fis.getIndex());
                                        mDeviceFileWriter.bFileName = fis.getNameBytes();
                                        // Small-file announcement: ids, a fixed length field of
                                        // 57, type 0x02, the name bytes, the file size, the digest
                                        // and four zero bytes. Because the length field never
                                        // changes, the name bytes and the digest must always keep
                                        // the same widths.
                                        ByteBuffer rsp = ByteBuffer.allocate(32 + 31);
                                        byte[] bArrayofPackage = {};
                                        try {
                                            rsp.put(bArrayofPackage)
                                                    .put(businessId)
                                                    .put(processId)
                                                    .putShort((short) (27 + 2 + 28))
                                                    .put((byte) 0x02)
                                                    .put(mDeviceFileWriter.bFileName)
                                                    .putInt(bytes.length)
                                                    .put(mDeviceFileWriter.md5)
                                                    .put((byte) 0x00).put((byte) 0x00).put((byte) 00).put((byte) 00);
                                            // After this 0xC0 packet the device pulls the data
                                            // with type 0 requests, which isDevApplyData, already
                                            // set above, lets sendData2Dev answer.
                                            sendToDevice((byte) 0xC0, rsp.array());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        b_executed = false;
                                    }
                                    break;
                                case 3:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    // Type 3 sends a file kept under root / relative path / type
                                    // folder, downloading it from the server first when it is not
                                    // there yet.
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    isDevApplyData.set(true);
                                    // The writer's folder joins the root, the relative path and
                                    // the two-digit hex type, ending in a separator. A relative
                                    // path without a trailing separator runs straight into the
                                    // type folder name.
                                    mDeviceFileWriter.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                            + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileWriter.bFileName = fis.getNameBytes();
                                    mDeviceFileWriter.setCount(fis.getCount());
                                    mDeviceFileWriter.setIndex(fis.getIndex());
                                    File file2 = new File(mDeviceFileWriter.mFilePath + fis.getName());
                                    // The target path must resolve inside the app's root folder.
                                    // Otherwise the request is reported as a command error and
                                    // nothing is read or downloaded.
                                    if (!isInsideRootDir(file2.getPath())) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    // A local copy is announced at once. Otherwise the download
                                    // callback announces the file once it is saved at this same
                                    // path.
                                    if (file2.exists()) {
                                        sendFile2device(file2);
                                        b_executed = false;
                                    } else {
                                        downloadFemBin(fis.getRelativePathDownloadBin(), fis.getName(), fis.getNameBytes(), file2);
                                        b_executed = false;
                                    }
                                    break;
                                case 4:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    // When a relative path is already present it only gets a
                                    // trailing separator. A path that came from the JavaScript
                                    // request is used exactly as the callback stored it.
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (!fis.getRelativePath().endsWith(File.separator)) {
                                            fis.setRelativePath(fis.getRelativePath() + File.separator);
                                        }
                                    }
                                    // The type folder is appended to the relative path itself, so
                                    // later code and usrSavePath see, for example, "logs/0A/"
                                    // rather than "logs/".
                                    fis.setRelativePath(fis.getRelativePath() + fis.toHexString(fis.getType(), 2) + File.separator);
                                    FileUtils.makeDirs(AppFolderDef.getRootDir() + fis.getRelativePath());
                                    // Type 4 asks the user where to save the incoming file.
                                    // usrSavePath then creates the file, configures the reader and
                                    // sends the ack that starts the chunks.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!isFinishOfFlowControl()){
                                                FileSaveDlg fsd = new FileSaveDlg(mContext);
                                                fsd.setCurrentDir(AppFolderDef.getRootDir() + fis.getRelativePath());
                                                fsd.setFileName(FlowFemBusiness.this.fis.getName());
                                                fsd.setListener(FlowFemBusiness.this);
                                                fsd.setCanceledOnTouchOutside(false);
                                                fsd.setCancelable(false);
                                                fsd.show();
                                            }
                                        }
                                    });
                                    // Blocks until usrSavePath notifies, which it does even when
                                    // creating the file failed.
                                    try {
                                        synchronized (lockObject) {
                                            lockObject.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    b_executed = false;
                                    break;
                                case 5:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    // Marks this upload for the server copy once it is received in
                                    // full.
                                    isUploadUserFile = true;
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // flip moves the position back to zero, with the limit at what
                                    // was read. Nothing further is read from the buffer here, and
                                    // tcpReceive forwards its whole backing array anyway.
                                    byteBuffer.flip();
                                    if (null == mDeviceFileReader) {
                                        mDeviceFileReader = new DeviceFileReader();
                                    }
                                    if (!fis.getRelativePath().endsWith(File.separator)) {
                                        fis.setRelativePath(fis.getRelativePath() + File.separator);
                                    }
                                    // Types 5, 7 and 13 fill the reader entirely from the file
                                    // info: the folder is root / relative path / hex type, and
                                    // size, digest, encryption and type come from the packet.
                                    mDeviceFileReader.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                            + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileReader.mFileName = fis.getName();
                                    mDeviceFileReader.mFileSize = fis.getSize();
                                    mDeviceFileReader.md5 = fis.getMd5();
                                    mDeviceFileReader.mEncryptType = fis.getEncType();
                                    mDeviceFileReader.mFileType = fis.getType();
                                    mDeviceFileReader.setCount(fis.getCount());
                                    mDeviceFileReader.setIndex(fis.getIndex());
                                    // The reader's full target path must resolve inside the root
                                    // folder, or the upload is refused with a command error.
                                    if (!isInsideRootDir(mDeviceFileReader.mFilePath + mDeviceFileReader.mFileName)) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    // prepare readies the reader for type 1 chunks, and the OK ack
                                    // lets the device start sending them.
                                    mDeviceFileReader.prepare();
                                    rspFor7109(businessId, processId);
                                    b_executed = false;
                                    break;
                                case 6:
                                    FLog.testLog(TAG, "");
                                    fileTransferType = "small";
                                    // Type 6 works like type 3, but before downloading it also
                                    // looks for the file directly in root / relative path, without
                                    // the type folder.
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    isDevApplyData.set(true);
                                    mDeviceFileWriter.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                                + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileWriter.bFileName = fis.getNameBytes();
                                    mDeviceFileWriter.setCount(fis.getCount());
                                    mDeviceFileWriter.setIndex(fis.getIndex());
                                    File file3 = new File(mDeviceFileWriter.mFilePath + fis.getName());
                                    // Second candidate location: the same name in the relative
                                    // folder, without the hex type folder.
                                    File fileInRelativeDir = new File(FileUtils.combinePath(new String[]{AppFolderDef.getRootDir(),
                                            fis.getRelativePath(), fis.getName()}));
                                    // Both candidate paths must stay inside the root folder, even
                                    // though only one of them may be used.
                                    if (!isInsideRootDir(file3.getPath()) || !isInsideRootDir(fileInRelativeDir.getPath())) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    // The type folder copy wins when both exist. The download,
                                    // when needed, is saved into the type folder.
                                    if (file3.exists()) {
                                            sendFile2device(file3);
                                            b_executed = false;
                                    } else {
                                        if (fileInRelativeDir.exists()) {
                                            sendFile2device(fileInRelativeDir);
                                            b_executed = false;
                                        } else {
                                            downloadFemBin(fis.getRelativePathDownloadBin(), fis.getName(), fis.getNameBytes(), file3);
                                            b_executed = false; 
                                        }
                                    }
                                    break;
                                case 7:
                                    // Type 7 receives a file from the device into the activity's
                                    // database path folder.
                                    FLog.testLog(TAG, ""+((FlowControl) mContext).getDbFileNamePath());
                                    FLog.testLog(TAG, ""+fis.getRelativePath());
                                    fileTransferType = "small";
                                    FLog.log(TAG, "-commandHandler_7109()>>>(businessId == 0x60)>>0x07");
                                    // Only a completely empty relative path falls back to the
                                    // database path. A lone separator is kept as it is.
                                    if (TextUtils.isEmpty(fis.getRelativePath())) {
                                        fis.setRelativePath(((FlowControl) mContext).getDbFileNamePath());
                                    }
                                    if (null == mDeviceFileReader) {
                                        mDeviceFileReader = new DeviceFileReader();
                                    }
                                    if (!fis.getRelativePath().endsWith(File.separator)) {
                                        fis.setRelativePath(fis.getRelativePath() + File.separator);
                                    }
                                    mDeviceFileReader.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                            + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileReader.mFileName = fis.getName();
                                    mDeviceFileReader.mFileSize = fis.getSize();
                                    mDeviceFileReader.md5 = fis.getMd5();
                                    mDeviceFileReader.mEncryptType = fis.getEncType();
                                    mDeviceFileReader.mFileType = fis.getType();
                                    mDeviceFileReader.setCount(fis.getCount());
                                    mDeviceFileReader.setIndex(fis.getIndex());
                                    if (!isInsideRootDir(mDeviceFileReader.mFilePath + mDeviceFileReader.mFileName)) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    mDeviceFileReader.prepare();
                                    rspFor7109(businessId, processId);
                                    b_executed = false;
                                    break;
                                case 8:
                                    FLog.testLog(TAG, "");
                                    // Type 8 is the large version of type 4. The save dialog is
                                    // the same, but usrSavePath answers with the E004 packet
                                    // instead of the small ack.
                                    fileTransferType = "large";
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");

                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (!fis.getRelativePath().endsWith(File.separator)) {
                                            fis.setRelativePath(fis.getRelativePath() + File.separator);
                                        }
                                    }
                                    fis.setRelativePath(fis.getRelativePath() + fis.toHexString(fis.getType(), 2) + File.separator);
                                    FileUtils.makeDirs(AppFolderDef.getRootDir() + fis.getRelativePath());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!isFinishOfFlowControl()){
                                                FileSaveDlg fsd = new FileSaveDlg(mContext);
                                                fsd.setCurrentDir(AppFolderDef.getRootDir() + fis.getRelativePath());
                                                fsd.setFileName(FlowFemBusiness.this.fis.getName());
                                                fsd.setListener(FlowFemBusiness.this);
                                                fsd.setCanceledOnTouchOutside(false);
                                                fsd.setCancelable(false);
                                                fsd.show();
                                            }
                                        }
                                    });

                                    try {
                                        synchronized (lockObject) {
                                            lockObject.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Returning true keeps this packet from being forwarded to
                                    // JavaScript outside connect mode 1, since the large-file
                                    // exchange handles it.
                                    b_executed = true;
                                    break;
                                case 9:
                                    FLog.testLog(TAG, "");
                                    // Type 9 receives a large file without asking the user. Any
                                    // existing file at the target path is replaced by an empty new
                                    // one.
                                    fileTransferType = "large";
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");

                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (!fis.getRelativePath().endsWith(File.separator)) {
                                            fis.setRelativePath(fis.getRelativePath() + File.separator);
                                        }
                                    }
                                    fis.setRelativePath(fis.getRelativePath() + fis.toHexString(fis.getType(), 2) + File.separator);
                                    // Target is root / relative path / hex type / name, and it
                                    // must resolve inside the root before anything is deleted or
                                    // created.
                                    String newFilePath = AppFolderDef.getRootDir() + fis.getRelativePath() + fis.getName();
                                    if (!isInsideRootDir(newFilePath)) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    FileUtils.makeDirs(AppFolderDef.getRootDir() + fis.getRelativePath());
                                    File newFile = new File(newFilePath);
                                    try {
                                        // A failed delete is only logged. createNewFile then
                                        // returns false for the file still there, and no reply is
                                        // sent.
                                        if (newFile.exists()) {
                                            if(!newFile.delete()){
                                                FLog.log(TAG, "--删除文件失败：" + newFilePath);
                                            }
                                        }
                                        // The reply goes out only when a new empty file was really
                                        // created here.
                                        boolean isCreated = newFile.createNewFile();
                                        if (!isCreated) {
                                            FLog.log(TAG, "--创建文件失败：" + newFilePath);
                                        }

                                        if (isCreated) {
                                            // After creation the file info holds the absolute
                                            // parent and the plain name. The reader takes its
                                            // size, digest and types from the packet's file info.
                                            fis.setRelativePath(newFile.getParent());
                                            fis.setName(newFile.getName());
                                            mDeviceFileReader.mFileSize = fis.getSize();
                                            mDeviceFileReader.md5 = fis.getMd5();
                                            mDeviceFileReader.mEncryptType = fis.getEncType();
                                            mDeviceFileReader.mFileType = fis.getType();
                                            mDeviceFileReader.mFileName = fis.getName();
                                            mDeviceFileReader.mFilePath = fis.getRelativePath();
                                            if (!mDeviceFileReader.mFilePath.endsWith(File.separator)) {
                                                mDeviceFileReader.mFilePath += File.separator;
                                            }
                                            mDeviceFileReader.setCount(fis.getCount());
                                            mDeviceFileReader.setIndex(fis.getIndex());
                                            // Connect mode 1 acknowledges with a small 0x7109 ack.
                                            // Modes 21 and 22 start the E004 large-file exchange,
                                            // and any other mode sends nothing.
                                            if (Controller.getInstance().getCurrentConnectMode() == 1) {
                                                rspFor7109(businessId, processId);
                                            } else if ((Controller.getInstance().getCurrentConnectMode() == 21)
                                                    || (Controller.getInstance().getCurrentConnectMode() == 22)) {
                                                rspFor710908E004();
                                            }
                                        } else {
                                            FLog.log(TAG, "--创建文件失败：" + newFilePath);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs whether or not creation succeeded, so the file info
                                    // always points at the target file afterwards.
                                    fis.setRelativePath(newFile.getParent());
                                    fis.setName(newFile.getName());
                                    b_executed = true;
                                    break;
                                case 10:
                                    FLog.testLog(TAG, "");
                                    // Type 10 sends a user-chosen large file. usrSelectedPath
                                    // loads it and sends E001 from the callback.
                                    fileTransferType = "large";
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                        // The select dialog opens in root / relative path / hex
                                        // type, created first so the dialog has a folder to list.
                                        final String filepath2 = FileUtils.combinePath(new String[]{AppFolderDef.getRootDir(),
                                                fis.getRelativePath(), fis.toHexString(fis.getType(), 2)});
                                        FileUtils.makeDirs(filepath2);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!isFinishOfFlowControl()){
                                                    FileSelectDlg fileSelectDlg = new FileSelectDlg(mContext, R.style.CustomDialogEx);
                                                    fileSelectDlg.setCurrentDir(filepath2);
                                                    fileSelectDlg.setListener(FlowFemBusiness.this);
                                                    fileSelectDlg.setFileName(fis.getName());
                                                    fileSelectDlg.setCanceledOnTouchOutside(false);
                                                    fileSelectDlg.setCancelable(false);
                                                    fileSelectDlg.show();
                                                }
                                            }
                                        });

                                        try {
                                            synchronized (lockObject) {
                                                lockObject.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    // Returns false although the exchange is started from the
                                    // callback, so in every connect mode the packet also reaches
                                    // JavaScript.
                                    b_executed = false;
                                    break;
                                case 11:
                                    FLog.testLog(TAG, "");
                                    // Type 11 sends a large file found locally, or downloaded from
                                    // the server, through the E001 to E003 exchange.
                                    fileTransferType = "large";
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");

                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Like the flip in type 5, this only resets the buffer's
                                    // position, and nothing more is read from it in this case.
                                    byteBuffer.flip();
                                    isDevApplyData.set(true);
                                    if (!fis.getRelativePath().endsWith(File.separator)) {
                                        fis.setRelativePath(fis.getRelativePath() + File.separator);
                                    }
                                    mDeviceFileWriter.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                            + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileWriter.bFileName = fis.getNameBytes();
                                    mDeviceFileWriter.setCount(fis.getCount());
                                    mDeviceFileWriter.setIndex(fis.getIndex());
                                    // Same two candidate locations as type 6: inside the type
                                    // folder first, then directly in the relative folder.
                                    String filepaths = mDeviceFileWriter.mFilePath + fis.getName();
                                    File files = new File(filepaths);
                                    // Both candidates must stay inside the root folder before
                                    // either is read.
                                    File dir1 = new File(FileUtils.combinePath(new String[]{AppFolderDef.getRootDir(),
                                            fis.getRelativePath(), fis.getName()}));
                                    if (!isInsideRootDir(filepaths) || !isInsideRootDir(dir1.getPath())) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    // A local copy is loaded into the writer and announced with
                                    // E001 at once.
                                    if (files.exists()) {
                                            handlerDeviceFileWriter_7109_0B(files);
                                            rspFor7109_0A_E001();
                                    } else
                                    if (dir1.exists()) {
                                        handlerDeviceFileWriter_7109_0B(dir1);
                                        rspFor7109_0A_E001();
                                    }else{
                                        // When neither copy exists, the download callback loads
                                        // the saved file and sends E001 itself, because the
                                        // transfer type is "large".
                                        downloadFemBin(fis.getRelativePathDownloadBin(), fis.getName(), fis.getNameBytes(), files);
                                    }
                                    // Returning true suppresses JavaScript forwarding outside
                                    // connect mode 1.
                                    b_executed = true;
                                    break;
                                case 12:
                                    FLog.testLog(TAG, "");
                                    // Type 12 is a small save-to-device flow like type 4, but its
                                    // file info was built with the database file path.
                                    fileTransferType = "small";
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (!fis.getRelativePath().endsWith(File.separator)) {
                                            fis.setRelativePath(fis.getRelativePath() + File.separator);
                                        }
                                    }
                                    fis.setRelativePath(fis.getRelativePath() + fis.toHexString(fis.getType(), 2) + File.separator);
                                    FileUtils.makeDirs(AppFolderDef.getRootDir() + fis.getRelativePath());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!isFinishOfFlowControl()){
                                                FileSaveDlg fsd = new FileSaveDlg(mContext);
                                                fsd.setCurrentDir(AppFolderDef.getRootDir() + fis.getRelativePath());
                                                fsd.setFileName(FlowFemBusiness.this.fis.getName());
                                                fsd.setListener(FlowFemBusiness.this);
                                                fsd.setCanceledOnTouchOutside(false);
                                                fsd.setCancelable(false);
                                                fsd.show();
                                            }
                                        }
                                    });
                                    try {
                                        synchronized (lockObject) {
                                            lockObject.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    b_executed = false;
                                    break;
                                case 13:
                                    // Type 13 repeats type 5 with database-path file info,
                                    // including the server upload of the received file.
                                    fileTransferType = "small";
                                    isUploadUserFile = true;
                                    if (StringUtil.isNullOrEmpty(fis.getRelativePath()) || ((fis.getRelativePath().length() == 1) && fis.getRelativePath().startsWith(File.separator))) {
                                        if (mContext instanceof FlowControl) {
                                            ((FlowControl) mContext).getPresenter().rspAppDataToJS(C.UI.JS_REQ_RELATIVE_PATH, "", "");
                                            try {
                                                synchronized (lockObject) {
                                                    lockObject.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    byteBuffer.flip();
                                    if (null == mDeviceFileReader) {
                                        mDeviceFileReader = new DeviceFileReader();
                                    }
                                    if (!fis.getRelativePath().endsWith(File.separator)) {
                                        fis.setRelativePath(fis.getRelativePath() + File.separator);
                                    }
                                    mDeviceFileReader.mFilePath = AppFolderDef.getRootDir()  + fis.getRelativePath()
                                            + fis.toHexString(fis.getType(), 2) + File.separator;
                                    mDeviceFileReader.mFileName = fis.getName();
                                    mDeviceFileReader.mFileSize = fis.getSize();
                                    mDeviceFileReader.md5 = fis.getMd5();
                                    mDeviceFileReader.mEncryptType = fis.getEncType();
                                    mDeviceFileReader.mFileType = fis.getType();
                                    mDeviceFileReader.setCount(fis.getCount());
                                    mDeviceFileReader.setIndex(fis.getIndex());
                                    if (!isInsideRootDir(mDeviceFileReader.mFilePath + mDeviceFileReader.mFileName)) {
                                        sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                                        return false;
                                    }
                                    mDeviceFileReader.prepare();
                                    rspFor7109(businessId, processId);
                                    b_executed = false;
                                    break;
                                // Unknown types do nothing here and leave the packet for
                                // JavaScript.
                                default:
                                    b_executed = false;
                                    break;
                            }
                        }
                    }
                }
            }
        // In the shown cases, only types 8, 9 and 11 reach this with true.
        return b_executed;
    }

    /**
     * Checks a path against the app's root folder after both are turned into canonical paths, so
     * "..", "." and symbolic links are resolved before comparing. Any IOException while resolving
     * counts as outside.
     */
    private boolean isInsideRootDir(String path) {
        try {
            String root = new File(AppFolderDef.getRootDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The root plus a separator is required as a prefix, so with root /data/app a target
            // /data/app/x passes, while /data/appx/x fails even though the plain string starts
            // with /data/app.
            return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the whole file into the writer buffer, rewound to zero, along with its digest and
     * size. Name, count and index must already be set by the caller, as type 11 does.
     */
    public void handlerDeviceFileWriter_7109_0B(File file){
        mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
        byte[] bytes = FileUtils.getFileByte(file);
        mDeviceFileWriter.md5 = ToolsMD5.md5(file.getAbsolutePath());
        mDeviceFileWriter.bFileData.put(bytes);
        mDeviceFileWriter.bFileData.position(0);
        mDeviceFileWriter.mFileSize = bytes.length;
    }

    //大文件传输
    int  mACDP2_allDataLen = 0;
    /**
     * Packet count of a large transfer. E004 sets it for receiving, and the E001 builder computes
     * it for sending. E005 progress divides by it.
     */
    int  mACDP2_allDatacount = 0;
    /**
     * Page length announced by the device in its E004 reply.
     */
    int  mACDP2_allDataPageLen = 0;
    /**
     * Large-file packet size: 3584 × 2 = 7168 bytes. It fits in a short, so it can go into the
     * two-byte fields of the E001 and E004 packets.
     */
    short  mACDP2_PerPackageLen = 3584 * 2;
    /**
     * Digest announced by the device in its E004 reply. It is overwritten by each E004.
     */
    byte[]  mACDP2_allDataPageMd5 = new byte[32];
    /**
     * The device's E004 reply gives the total length, the packet count, the page length and a
     * 32-byte digest in that order. After storing them, packet 0 is requested with E005.
     */
    private boolean commandHandler_E004(ByteBuffer byteBuffer){
        if (null != byteBuffer) {
            mACDP2_allDataLen = byteBuffer.getInt();
            mACDP2_allDatacount = byteBuffer.getShort();
            mACDP2_allDataPageLen = byteBuffer.getShort();
            byteBuffer.get(mACDP2_allDataPageMd5);
            rspFor710908E005((short)0);
        }
        return false;
    }

    /**
     * The device's E001 reply carries a two-byte result code. Only 0 starts sending, with packet
     * 0. Any other code sends nothing.
     */
    private boolean commandHandler_E001(ByteBuffer byteBuffer){
        if (null != byteBuffer) {
            short retCode = byteBuffer.getShort();
            if (retCode == 0) {
                rspFor71090A_E002((short) 0);
            }
        }
        return false;
    }

    /**
     * Each E002 from the device asks for another packet, and the code it sends is echoed as the
     * sequence number. A negative sequence is ignored.
     */
    private boolean commandHandler_E002(ByteBuffer byteBuffer){
        if (null != byteBuffer) {
            short seq = byteBuffer.getShort();
            if (seq >= 0 ) {
                rspFor71090A_E002(seq);
            }
        }
        return false;
    }

    /**
     * E003 carries the device's one-byte verdict on the received file. 0 sends the 0x03 completion
     * packet, and anything else shows the verification failure, whose confirm sends the 0xFF
     * status.
     */
    private boolean commandHandler_E003(ByteBuffer byteBuffer){
        if (null != byteBuffer) {
            byte retcode = byteBuffer.get();
            if (retcode == 0) {
                rspFor0A_E003Finished(businessId, processId);
                return false;
            } else {
                showTipDialogForverificationFailed(mContext.getResources().getString(R.string.string_upload_file_verification_error), new onClickButton() {
                    @Override
                    public void onClick() {
                        rspForE005FF(businessId,processId);
                    }
                });
            }
        }
        return false;
    }

    /**
     * Handles one received large-file packet: a two-byte sequence followed by bufferlen content
     * bytes. The caller passes the package length minus four, the bytes for the command and the
     * sequence.
     */
    private boolean commandHandler_E005(ByteBuffer byteBuffer, int bufferlen){
        if (null != byteBuffer) {

            short seq = byteBuffer.getShort(); 
            byte[] content = new byte[bufferlen];
            byteBuffer.get(content);
            // Progress is the sequence over the packet count, so packet 3 of 10 shows 30. Packet 0
            // shows 0, although it already holds data.
            float result = seq * 100;
            result = result / mACDP2_allDatacount;

            mStub.sendAppDataToJavascript(1002,
                    mContext.getString(R.string.workRecvData,
                            mDeviceFileReader.getIndex(),
                            mDeviceFileReader.getCount(), result), null);
            // Packets land at sequence × 7168, so packet 2 is written at byte 14336. The offset
            // comes from the sequence, not from a running count.
            boolean b_executed = mDeviceFileReader.write(seq *  mACDP2_PerPackageLen, content, 0, bufferlen);
                             if(b_executed){
                                 // While the end of this packet stays below the announced total,
                                 // the next sequence is requested. A 20000-byte file ends with
                                 // packet 2, since 14336 + 5664 reaches 20000.
                                 if ((seq * mACDP2_PerPackageLen + bufferlen) < mACDP2_allDataLen) {
                                     rspFor710908E005((short)(seq + 1));
                                     return false;
                                 } else {
                                     // Completion follows the same digest and "0001" folder checks
                                     // as the small type 1 path, but the success dialog replies
                                     // according to the connect mode.
                                     mDeviceFileReader.finish();
                                     String tipMessage = mContext.getString(R.string.fileBackupsSuccess) + mDeviceFileReader.getFilePath();
                                     int lastPathIndex = tipMessage.lastIndexOf("/");
                                     if(lastPathIndex != -1 && lastPathIndex < tipMessage.length()){
                                         String parentPath = tipMessage.substring(0,lastPathIndex);
                                         int lastPi = parentPath.lastIndexOf("/");
                                         if(lastPi != -1 &&  lastPi < parentPath.length() -1){
                                             String parentFolder = parentPath.substring(lastPi+1);
                                             if("0001".equals(parentFolder)){
                                                 tipMessage = mContext.getString(R.string.fileBackupsSuccess_forlog) + mDeviceFileReader.getFilePath();
                                             }
                                         }
                                     }

                                     byte[] fileMD5 = ToolsMD5.md5(mDeviceFileReader.getFilePath());
                                     if (null != mDeviceFileReader.md5 && mDeviceFileReader.md5.length > 0) {
                                         if (ToolsMD5.compare(fileMD5, mDeviceFileReader.md5)) {
                                             showTipDialog_ACDP26002(tipMessage);
                                         } else {
                                             showTipDialogForverificationFailed(mContext.getResources().getString(R.string.string_upload_file_verification_error), new onClickButton() {
                                                 @Override
                                                 public void onClick() {
                                                     rspForE005FF(businessId,processId);
                                                 }
                                             });
                                             mDeviceFileReader.saveFile();
                                         }
                                     }
                                 }
                             }else {
                                 FLog.testLog(TAG, "");
                                 FLog.log(TAG, "");
                                 mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.string_dev_exception_restart), "");
                                 return false;
                             }
        }
        return false;
    }

    /**
     * Loads a whole file into the writer, rewound to zero, and announces it to the device with a
     * type 0x02 packet built like the type 2 announcement. The device then pulls the chunks with
     * type 0 requests. The name comes from the current file info, not from the file passed in.
     */
    private void sendFile2device(File file){
        byte[] md5 = ToolsMD5.md5(file.getAbsolutePath());
        mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
        byte[] bytes = FileUtils.getFileByte(file);
        mDeviceFileWriter.md5 = md5;
        mDeviceFileWriter.bFileData.put(bytes);
        mDeviceFileWriter.bFileData.position(0);
        mDeviceFileWriter.mFileSize = bytes.length;
        ByteBuffer rsp = ByteBuffer.allocate(32 + 31);
        rsp.put(new byte[] {})
                .put(businessId)
                .put(processId)
                .putShort((short) (27 + 2 + 28))
                .put((byte) 0x02)
                .put(fis.getNameBytes())
                .putInt(bytes.length)
                .put(md5)
                .put((byte) 0x00)
                .put((byte) 0x00).put((byte) 00).put((byte) 00);
        sendToDevice((byte) 0xC0, rsp.array());
    }

    /**
     * Both overloads pass straight to the TCP helper singleton. The three-argument form also
     * forwards an extra configuration array.
     */
    @Override
    public void sendToDevice(byte type, byte[] data){
        DeviceTcpHelper.getInstance().send(type, data);
    }

    @Override
    public void sendToDevice(byte type, byte[] data, byte[] fremcoconfig){
        DeviceTcpHelper.getInstance().send(type, data, fremcoconfig);
    }

    /**
     * OK ack in the shape ids, length 1, status 0x00. The length field counts the single status
     * byte that follows it.
     */
    protected void rspFor7109(byte businessId, byte processId) {
        IoBuffer ioBuffer = IoBuffer.allocate(7);
        byte[] bArrayofPackage = {};
        ioBuffer.put(bArrayofPackage);
        ioBuffer.put(businessId);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) 0x01);

        ioBuffer.put((byte) 0x00);
        byte[] bRet = ioBuffer.array();
        DeviceTcpHelper.getInstance().send((byte) 0xC0, bRet);
    }

    /**
     * Same layout as the OK ack, with status 0xFF reporting failure.
     */
    protected void rspFor7109FF(byte businessId, byte processId) {
        IoBuffer ioBuffer = IoBuffer.allocate(7);
        byte[] bArrayofPackage = {};
        ioBuffer.put(bArrayofPackage);
        ioBuffer.put(businessId);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) 0x01);
        ioBuffer.put((byte)0xFF);
        byte[] bRet = ioBuffer.array();
        DeviceTcpHelper.getInstance().send((byte) 0xC0, bRet);
    }

    /**
     * Opens a large send with E0 01, the four-byte file size, the packet count and the packet
     * size: 2 + 4 + 2 + 2 = 10 bytes.
     */
    protected void rspFor7109_0A_E001(){
        IoBuffer ioBuffer = IoBuffer.allocate(10);
        ioBuffer.put(new byte[]{(byte) 0xE0,0x01});
        ioBuffer.putInt((int) mDeviceFileWriter.mFileSize);
        // The count rounds up. A 20000-byte file gives 20000 / 7168 = 2 with 5664 left over, so 3
        // packets.
        mACDP2_allDatacount = (int)(mDeviceFileWriter.mFileSize/mACDP2_PerPackageLen);
        if(0!=mDeviceFileWriter.mFileSize%mACDP2_PerPackageLen){
            mACDP2_allDatacount +=1 ;
        }
        ioBuffer.putShort((short)mACDP2_allDatacount);
        ioBuffer.putShort(mACDP2_PerPackageLen);//每包传输包的长度
        DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xE0,ioBuffer.array());
    }

    /**
     * Starts a large receive by telling the device the 7168-byte packet size, in 2 + 2 = 4 bytes.
     */
    protected void rspFor710908E004(){
        IoBuffer ioBuffer = IoBuffer.allocate(4);
        ioBuffer.put(new byte[]{(byte) 0xE0,0x04});
        ioBuffer.putShort(mACDP2_PerPackageLen);//每包传输包的长度
        DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xE0,ioBuffer.array());
    }

    /**
     * Sent after the device accepts a large upload. It re-reads the sent file from disk, reports
     * it in a 0x03 packet over 0xC0 and releases the writer.
     */
    protected void rspFor0A_E003Finished(byte businessId, byte processId) {
        if (!fis.getRelativePath().endsWith(File.separator)) {
            fis.setRelativePath(fis.getRelativePath() + File.separator);
        }
        File file = new File(mDeviceFileWriter.mFilePath + fis.getName());
        // The reader is finished here as well, closing anything left from a receive.
        mDeviceFileReader.finish();
        mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
        byte[] bytes = FileUtils.getFileByte(file);
        // 文件不存在的情况
        if (bytes == null || bytes.length < 1) {
            FLog.testLog(TAG, "");
            mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.string_dev_exception_restart), "");
            return;
        } else {
            mDeviceFileWriter.md5 = ToolsMD5.md5(file.getAbsolutePath());
            mDeviceFileWriter.bFileData.put(bytes);
            mDeviceFileWriter.bFileData.position(0);
            mDeviceFileWriter.mFileSize = bytes.length;
            mDeviceFileWriter.setCount(fis.getCount());
            mDeviceFileWriter.setIndex(fis.getIndex());
            mDeviceFileWriter.bFileName = fis.getNameBytes();
            ByteBuffer rsp = ByteBuffer.allocate(32 + 31);
            byte[] bArrayofPackage = {};
            try {
                // Same layout as the 0x02 announcement, but type 0x03 reports a completed transfer
                // with the file's size and digest.
                rsp.put(bArrayofPackage)
                        .put(businessId)
                        .put(processId)
                        .putShort((short) (27 + 2 + 28))
                        .put((byte) 0x03)
                        .put(mDeviceFileWriter.bFileName)
                        .putInt(bytes.length)
                        .put(mDeviceFileWriter.md5)
                        .put((byte) 0x00)
                        .put((byte) 0x00).put((byte) 00).put((byte) 00);
                sendToDevice((byte) 0xC0, rsp.array());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if building or sending the packet failed. The writer is finished and
                // its buffer dropped, so a new transfer has to load the file again.
                mDeviceFileWriter.finish();
                mDeviceFileWriter.bFileData.clear();
                mDeviceFileWriter.bFileData = null;
            }
        }
    }

    /**
     * Sends the next chunk from the writer buffer's current position. The requested sequence is
     * only echoed in the header, so repeating a sequence still takes the following bytes.
     */
    protected void rspFor71090A_E002(short seq){
        int pos = mDeviceFileWriter.bFileData.position();
        int size = (int) mDeviceFileWriter.mFileSize;
        int receive = pos;
        if (receive < mDeviceFileWriter.mFileSize) {
            int remain = (int) (mDeviceFileWriter.mFileSize - receive);
            // Each packet takes at most 7168 bytes. With 5664 bytes left, the last packet carries
            // 5664.
            int bytes = remain > mACDP2_PerPackageLen ? mACDP2_PerPackageLen : remain;

            byte[] content = new byte[bytes];
            mDeviceFileWriter.bFileData.get(content);

            // Progress counts only what was sent before this packet, so the first packet shows 0.
            float result = receive * 100;
            result = result / size;
            mStub.sendAppDataToJavascript(1002,
                    mContext.getString(R.string.workSendData,
                            mDeviceFileWriter.getCount(),
                            mDeviceFileWriter.getIndex(), result),
                    null);
            IoBuffer ioBuffer = IoBuffer.allocate((short) (content.length + 4));
            ioBuffer.put(new byte[]{(byte) 0xE0, 0x02});
            ioBuffer.putShort(seq);
            ioBuffer.put(content);
            // The extra true argument goes to the helper's send_foracdp2_6002 variant, unlike the
            // E001, E003, E004 and E005 sends.
            DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xE0, ioBuffer.array(),true);
        } else {
            // Once the whole buffer has been sent, the send flag is cleared and E003 carries the
            // size and digest for the device to verify.
            mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileSendOver), null);
            isDevApplyData.set(false);
            rspFor71090A_E003();
        }
    }

    /**
     * 38 bytes: the two command bytes, the four-byte size and a 32-byte digest.
     */
    protected void rspFor71090A_E003(){
        IoBuffer ioBuffer = IoBuffer.allocate(38);
        ioBuffer.put(new byte[]{(byte) 0xE0,0x03});
        ioBuffer.putInt((int) mDeviceFileWriter.mFileSize);
        ioBuffer.put(mDeviceFileWriter.md5);
        DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xE0,ioBuffer.array());
    }

    /**
     * Requests one large-file packet by sequence number.
     */
    protected void rspFor710908E005(short  seq){
        IoBuffer ioBuffer = IoBuffer.allocate(4);
        ioBuffer.put(new byte[]{(byte) 0xE0,0x05});
        ioBuffer.putShort(seq);//第几包
        DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xE0,ioBuffer.array());
    }

    /**
     * Reports a finished large receive with a 0x03 packet, reading size and digest from the saved
     * file. An empty or missing file sends nothing, and the writer and reader are finished only
     * when the packet is built.
     */
    protected void rspForE005Finished(byte businessId, byte processId) {
        // The relative path holds the absolute parent directory without a trailing separator at
        // this point, as set by usrSavePath or type 9, so "/" joins it to the name.
        File file = new File(fis.getRelativePath() + "/" + fis.getName());
        byte[] bytes = FileUtils.getFileByte(file);
        if (bytes != null && bytes.length >= 1) {
            ByteBuffer rsp = ByteBuffer.allocate(32 + 31);
            byte[] bArrayofPackage = {};
            try {
                rsp.put(bArrayofPackage)
                        .put(businessId)
                        .put(processId)
                        .putShort((short) (27 + 2 + 28))
                        .put((byte) 0x03)
                        .put(fis.getNameBytes())
                        .putInt(bytes.length)
                        .put(ToolsMD5.md5(file.getAbsolutePath()))
                        .put((byte) 0x00)
                        .put((byte) 0x00).put((byte) 00).put((byte) 00);
                DeviceTcpHelper.getInstance().send((byte) 0xC0, rsp.array());
            } catch (Exception e) {
            } finally {
                mDeviceFileWriter.finish();
                mDeviceFileReader.finish();
            }
        }
    }

    /**
     * Same bytes as the 7109 failure ack. It reports a failed large-file digest check to the
     * device.
     */
    protected void rspForE005FF(byte businessId, byte processId) {
        IoBuffer ioBuffer = IoBuffer.allocate(7);
        byte[] bArrayofPackage = {};
        ioBuffer.put(bArrayofPackage);
        ioBuffer.put(businessId);
        ioBuffer.put(processId);
        ioBuffer.putShort((short) 0x01);
        ioBuffer.put((byte) 0xFF);
        byte[] bRet = ioBuffer.array();
        DeviceTcpHelper.getInstance().send((byte) 0xC0, bRet);
    }

    /**
     * Answers a type 0 request with the next chunk of at most 3072 bytes from the writer buffer.
     * Once the buffer is exhausted it ends the send with the OK ack. Any exception is only
     * printed.
     */
    protected void sendData2Dev(byte businessId, byte processId) {
        try {
            int pos = mDeviceFileWriter.bFileData.position();
            int size = (int) mDeviceFileWriter.mFileSize;
            int receive = pos;
            if (receive < mDeviceFileWriter.mFileSize) {
                int remain = (int) (mDeviceFileWriter.mFileSize - receive);
                // A 7000-byte file goes out as chunks of 3072, 3072 and 904 bytes at offsets 0,
                // 3072 and 6144.
                int bytes = remain > 3072 ? 3072 : remain;

                byte[] content = new byte[bytes];
                mDeviceFileWriter.bFileData.get(content);

                float result = receive * 100;
                result = result / size;
                mStub.sendAppDataToJavascript(1002,
                        mContext.getString(R.string.workSendData,
                                mDeviceFileWriter.getCount(),
                                mDeviceFileWriter.getIndex(), result),
                        null);
                // Chunk packet: ids, length, type 0x01, total size, offset, chunk length, then the
                // bytes. This mirrors the type 1 layout the device uses when it uploads.
                IoBuffer ioBuffer = IoBuffer.allocate(19 + content.length);
                byte[] bArrayofPackage = new byte[]{};
                ioBuffer.put(bArrayofPackage);
                ioBuffer.put(businessId);
                ioBuffer.put(processId);
                // The length field counts the type byte and the three ints, 1 + 12 = 13, plus the
                // chunk bytes.
                ioBuffer.putShort((short) (13 + content.length));
                ioBuffer.put((byte) 0x01);

                ioBuffer.putInt((int) mDeviceFileWriter.mFileSize);
                // The offset is the buffer position before this chunk was read.
                ioBuffer.putInt(pos);
                ioBuffer.putInt(content.length);// 长度
                ioBuffer.put(content);
                DeviceTcpHelper.getInstance().send((byte) 0xC0, ioBuffer.array(), true);
            } else {
                // The final request, arriving when nothing is left, clears the send flag so
                // further type 0 packets are no longer answered.
                mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileSendOver), null);
                isDevApplyData.set(false);
                rspFor7109(businessId, processId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示文件保存对话框
     *
     * @param path 默认保存路径
     * @param name 默认保存文件名
     */
    public void showFileSaveDialog(String path, String name) {
        // Builds a full-width save dialog that browses folders from path. Confirming configures
        // the reader for the chosen file and sends the OK ack. The ".bin" extension is added when
        // missing, and an existing file needs an overwrite confirmation first.
        closeFileSaveDialog();
        mFileSaveDialog = new Dialog(mContext, R.style.CustomDialog);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_save_file, null);
        final EditText filename_et = root.findViewById(R.id.filename_et);
        filename_et.setText(name);

        final TextView cDirpathTv = root.findViewById(R.id.cfilepath_tv);
        FileUtils.makeDirs(path);
        cDirpathTv.setText(path);

        /*初始化路径显示*/
        final ListView dirLV = root.findViewById(R.id.dir);
        // The adapter is reused across dialogs and emptied before the new listing is loaded.
        if (fileAdapter == null) {
            fileAdapter = new LoadingFileAdapter(mContext);
        }
        fileAdapter.clear();

        List<File> listfile = new ArrayList<File>();
        List<File> files = FileManageUtil.lists(path);
        for (int i = 0; i < files.size(); i++) {
            File file2 = files.get(i);
            System.out.println("FileName:" + file2.getAbsolutePath());
            listfile.add(file2);
        }

        fileAdapter.setData(listfile);
        dirLV.setAdapter(fileAdapter);
        // Tapping a folder moves into it, with a trailing separator in the path label. Tapping a
        // file copies its name into the name field.
        dirLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = (File) parent.getAdapter().getItem(position);
                if (f.isDirectory()) {
                    cDirpathTv.setText(f.getAbsolutePath() + File.separator);
                    List<File> listfile = new ArrayList<File>();
                    List<File> files = FileManageUtil.lists(f.getAbsolutePath());
                    for (int i = 0; i < files.size(); i++) {
                        File filetmp = files.get(i);
                        System.out.println("FileName:" + filetmp.getAbsolutePath());
                        listfile.add(filetmp);
                    }
                    fileAdapter.setData(listfile);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    String filename = f.getName();
                    filename_et.setText(filename);
                }
            }
        });

        Button lastBtn = root.findViewById(R.id.last_muen);
        lastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = cDirpathTv.getText().toString();
                // Going up is blocked only when the label equals the root string exactly.
                if (filePath.equals(AppFolderDef.getRootDir())) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.topLevelMenu));
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        cDirpathTv.setText(parentFile.getAbsolutePath() + File.separator);
                        List<File> listfile = new ArrayList<File>();
                        List<File> files = FileManageUtil.lists(parentFile.getAbsolutePath());
                        for (int i = 0; i < files.size(); i++) {
                            File filetmp = files.get(i);
                            System.out.println("FileName:" + filetmp.getAbsolutePath());
                            listfile.add(filetmp);
                        }
                        if (fileAdapter == null) {
                            fileAdapter = new LoadingFileAdapter(mContext);
                        }
                        fileAdapter.setData(listfile);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        Button btnCreateDir = root.findViewById(R.id.createDir);
        btnCreateDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = cDirpathTv.getText().toString();
                showCreateDirDialog(filePath);
            }
        });

        Button doneButton = root.findViewById(R.id.sure_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "report" becomes "report.bin", while "report.bin" is left as it is.
                String name = filename_et.getText().toString();
                if (!name.endsWith(".bin")) {
                    name += ".bin";
                }
                final String filepath = cDirpathTv.getText().toString();
                File file = new File(filepath + name);
                // An existing file triggers the overwrite prompt. Its confirm does the same reader
                // setup without creating the file.
                if (file.exists()) {
                    showTipDialog(mContext.getString(R.string.isCoveredFile), file, name, filepath);
                } else {
                    // The reader is prepared and the device acked before the empty file is created
                    // on disk.
                    mDeviceFileReader.mFileName = name;
                    mDeviceFileReader.mFilePath = filepath;
                    if (!mDeviceFileReader.mFilePath.endsWith(File.separator)) {
                        mDeviceFileReader.mFilePath += File.separator;
                    }
                    mDeviceFileReader.prepare();
                    rspFor7109(businessId, processId);
                    closeFileSaveDialog();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        final Button cancelButton = root.findViewById(R.id.close_btn);
        mFileSaveDialog.setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFileSaveDialog();
            }
        });

        // Widens the dialog to the screen width, letting its height fit the content.
        WindowManager.LayoutParams layoutParams = mFileSaveDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFileSaveDialog.getWindow().setAttributes(layoutParams);
        mFileSaveDialog.show();
    }

    /**
     * Cancels and forgets the save dialog, so a later call starts fresh.
     */
    private void closeFileSaveDialog() {
        if (mFileSaveDialog != null) {
            mFileSaveDialog.cancel();
            mFileSaveDialog = null;
        }
    }

    /**
     * Asks for a folder name and creates it under parenDir. It then reloads parenDir into the
     * shared adapter, which updates the save dialog's list.
     */
    private void showCreateDirDialog(final String parenDir) {
        closeCreateDirDialog();
        mCreateDirDialog = new Dialog(mContext, R.style.CustomDialog);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_dir, null);
        final EditText filename_et = root.findViewById(R.id.filename_et);
        Button doneButton = root.findViewById(R.id.sure_btn);
        final Button cancelButton = root.findViewById(R.id.close_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCreateDirDialog();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable etext = filename_et.getText();
                if (TextUtils.isEmpty(etext)) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.inputDirName));
                } else {
                    // The new folder is parenDir plus the typed name plus a separator, so parenDir
                    // must already end with a separator.
                    String path = parenDir + etext.toString() + File.separator;

                    FileUtils.makeDirs(path);
                    closeCreateDirDialog();

                    List<File> listfile = new ArrayList<>();
                    List<File> files = FileManageUtil.lists(parenDir);
                    for (int i = 0; i < files.size(); i++) {
                        File file2 = files.get(i);
                        System.out.println("FileName:" + file2.getAbsolutePath());
                        listfile.add(file2);
                    }
                    fileAdapter.setData(listfile);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
        mCreateDirDialog.setContentView(root);
        mCreateDirDialog.show();
    }

    private void closeCreateDirDialog() {
        if (mCreateDirDialog != null) {
            mCreateDirDialog.cancel();
            mCreateDirDialog = null;
        }
    }

    /**
     * 提示对话框
     */
    private void showTipDialog(String tip, File file, final String name, final String filepath) {
        // Overwrite confirmation for the save dialog. Confirming points the reader at the existing
        // file, prepares it, sends the OK ack and closes the save dialog. Cancel closes only this
        // prompt.
        closeTipDialog();
        mTipDialog = new Dialog(mContext, R.style.CustomDialog);
        View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
        TextView tipTextView = tipView.findViewById(R.id.tipTv);
        tipTextView.setText(tip);

        Button button = tipView.findViewById(R.id.continueBtn);
        button.setText(mContext.getString(R.string.continued));
        final Button cancelBtn = tipView.findViewById(R.id.cancelBtn);
        cancelBtn.setText(mContext.getString(R.string.cancel));

        // Replaces the "continue" label set just above with the "sure" text.
        button.setText(R.string.sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTipDialog();
                mDeviceFileReader.mFileName = name;
                mDeviceFileReader.mFilePath = filepath;
                if (!mDeviceFileReader.mFilePath.endsWith(File.separator)) {
                    mDeviceFileReader.mFilePath += File.separator;
                }
                mDeviceFileReader.prepare();
                rspFor7109(businessId, processId);
                closeFileSaveDialog();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTipDialog();
            }
        });

        mTipDialog.setContentView(tipView);

        WindowManager.LayoutParams layoutParams = mTipDialog.getWindow().getAttributes();
        layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.x1000);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTipDialog.getWindow().setAttributes(layoutParams);
        // Not cancelable, so the dialog can be left only through one of its two buttons.
        mTipDialog.setCancelable(false);
        mTipDialog.show();
    }

    private void closeTipDialog() {
        if (mTipDialog != null) {
            mTipDialog.cancel();
            mTipDialog = null;
        }
    }

    /**
     * Creates a writer on demand when none exists.
     */
    public DeviceFileWriter getDeviceFileWriter() {
        if (mDeviceFileWriter == null) {
            mDeviceFileWriter = new DeviceFileWriter();
        }
        return mDeviceFileWriter;
    }

    /**
     * Success dialog for a small upload from the device, shown on the main looper. Its OK button
     * sends the OK ack that lets the device go on.
     */
    private void showTipDialog(final String tip) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                    mTipDialog = null;
                }
                mTipDialog = new Dialog(mContext, R.style.CustomDialog);
                View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTextView = tipView.findViewById(R.id.tipTv);
                tipTextView.setText(tip);
                Button button = (Button) tipView.findViewById(R.id.continueBtn);
                tipView.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                button.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        closeTipDialog();
                        // Sent only after the user confirms, so the device waits at the success
                        // tip until it is dismissed.
                        rspFor7109(businessId, processId);
                    }
                });
                mTipDialog.setContentView(tipView);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });

    }

    /**
     * Failure dialog with a single OK button. The caller's callback, if one is given, runs after
     * the dialog closes, and it usually sends the failure status.
     */
    private void showTipDialogForverificationFailed(final String tip, onClickButton onClickButton) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                    mTipDialog = null;
                }
                mTipDialog = new Dialog(mContext, R.style.CustomDialog);
                View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTextView = tipView.findViewById(R.id.tipTv);
                tipTextView.setText(tip);
                Button button = (Button) tipView.findViewById(R.id.continueBtn);
                tipView.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                button.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        closeTipDialog();
                        // The callback may be null, and then OK only closes the dialog.
                        if (onClickButton != null) {
                            onClickButton.onClick();
                        }
                    }
                });
                mTipDialog.setContentView(tipView);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });

    }

    /**
     * Success dialog for a large upload from the device. The OK reply depends on the connect mode
     * at the time of the click.
     */
    private void showTipDialog_ACDP26002(final String tip) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                    mTipDialog = null;
                }
                mTipDialog = new Dialog(mContext, R.style.CustomDialog);
                View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTextView = tipView.findViewById(R.id.tipTv);
                tipTextView.setText(tip);
                Button button = (Button) tipView.findViewById(R.id.continueBtn);
                tipView.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                button.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        closeTipDialog();
                        // Mode 1 gets the small OK ack. Modes 21 and 22 get the 0x03 completion
                        // packet. Any other mode gets no reply.
                        if(Controller.getInstance().getCurrentConnectMode() == 1){
                            rspFor7109(businessId, processId);
                        }else if((Controller.getInstance().getCurrentConnectMode() == 21)||(Controller.getInstance().getCurrentConnectMode() == 22)){
                            rspForE005Finished(businessId,processId);
                        }
                    }
                });
                mTipDialog.setContentView(tipView);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });
    }

    /**
     * Error dialog whose OK ends the whole flow with FINISH, used when a server download fails.
     */
    private void showErrorDialog(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                    mTipDialog = null;
                }
                mTipDialog = new Dialog(mContext, R.style.CustomDialog);
                View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTextView = (TextView) tipView.findViewById(R.id.tipTv);
                tipTextView.setText(error);
                Button button = (Button) tipView.findViewById(R.id.continueBtn);
                tipView.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                button.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        closeTipDialog();
                        // The flow change runs after the dialog is gone, so the dialog never
                        // outlives the flow.
                        changeFlow(FlowStep.FINISH);
                    }
                });
                mTipDialog.setContentView(tipView);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });

    }
    /**
     * Callback run when the OK button of the verification-failure dialog is pressed.
     */
    public interface onClickButton {
        void onClick();
    }

    /**
     * Shows the download state and fetches path/name from the server into fileTmp. The callbacks
     * then either announce the saved file to the device, load it for the large exchange, or end
     * the flow on error.
     */
    private void downloadFemBin(final String path, final String name, final byte[] nameBytes, final File fileTmp){
        FLog.testLog(TAG,"");
        showProcessState(mContext.getString(R.string.downloadbinfiles));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request is started from the main looper, and its results come back through
                // the stub below.
                HTTPClient.get(ServerConf.getDownloadBinPath(FileUtils.combinePath(new String[]{path, name})), new FileResponse(new IFileResponseStub() {
                    @Override
                    public void success(String s) {
                        FLog.testLog(TAG, "");
                        dismissProcessState();
                        // Success only moves the flow to POST_DOWNLOAD_FILE_RSP. Sending the file
                        // to the device happens in the file callback.
                        setStep(FlowStep.POST_DOWNLOAD_FILE_RSP);
                    }

                    @Override
                    public void error(String s) {
                        FLog.testLog(TAG, "");
                        dismissProcessState();
                        if (TextUtils.isEmpty(s)) {
                            showErrorDialog(mContext.getString(R.string.downfileFailed));
                        } else {
                            showErrorDialog(mContext.getString(R.string.string_file_download_fail_exception));
                        }
                        // Deletes a partial file at the writer's folder plus the name. That is the
                        // target for types 3, 6 and 11, whose writer folder already holds the type
                        // folder.
                        File file = new File(mDeviceFileWriter.mFilePath + fis.getName());
                        if(file.exists()){
                            file.delete();
                        }
                    }

                    @Override
                    public void progress(long bytesWritten, long totalSize) {

                    }

                    @Override
                    public void file(File file) {
                        FLog.testLog(TAG, "成功下载文件发给设备");
                        dismissProcessState();
                        // Small transfers announce the file with a 0x02 packet. Large ones load
                        // the buffer and open the exchange with E001.
                        if ("small".equals(fileTransferType)) {
                            sendFile2device(file);
                        } else {
                            mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
                            byte[] bytes = FileUtils.getFileByte(file);
                            mDeviceFileWriter.md5 = ToolsMD5.md5(file.getAbsolutePath());
                            mDeviceFileWriter.bFileData.put(bytes);
                            mDeviceFileWriter.bFileData.position(0);
                            mDeviceFileWriter.mFileSize = bytes.length;
                            // Name, count and index were already set on the writer by type 11
                            // before the download started.
                            rspFor7109_0A_E001();
                        }
                    }
                }, fileTmp));
            }
        });
    }

    /**
     * Result of the file-select dialog. A null path means the user chose nothing. Otherwise the
     * file info takes the file's parent and name, and large transfers are started from here.
     */
    @Override
    public void usrSelectedPath(String filePath) {
        FLog.testLog(TAG,"usrSelectedPath()");
        // On cancel the waiting handler is woken, and the device gets a 0xFE status for this
        // process.
        if(filePath == null){
            FLog.testLog(TAG,"usrSelectedPath()-->未选择文件");
            synchronized (lockObject){
                lockObject.notify();
            }
            FLog.testLog(TAG, "用户不选择文件");
            try {
                // Cancel reply: ids, length 1, status 0xFE. The same length rule holds as in the
                // OK and failure acks.
                ByteBuffer bArrayofPackage = ByteBuffer.allocate(2 + 5);
                bArrayofPackage.put(new byte[] {})
                        .put(businessId)
                        .put(processId)
                        .putShort((short) (1))//1的长度
                        .put((byte) 0xFE);
                sendToDevice((byte) 0xC0, bArrayofPackage.array());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            FLog.testLog(TAG,"usrSelectedPath()-else");
            File file = new File(filePath);
            // The parent is stored without a trailing separator. Type 2 and the large path below
            // add one before use.
            fis.setRelativePath(file.getParent());
            fis.setName(file.getName());
            // notify is called before the large transfer is set up here. The small type 2 handler
            // continues on its own thread once it is woken.
            synchronized (lockObject){
                lockObject.notify();
            }
            // Only large transfers, type 10, load the file here. Small ones leave that to the
            // woken type 2 handler.
            if ("large".equals(fileTransferType)) {
                isDevApplyData.set(true);
                String pathx = fis.getRelativePath();
                if (!pathx.endsWith(File.separator)) {
                    pathx += File.separator;
                }
                fis.setRelativePath(pathx);
                mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
                byte[] bytes = FileUtils.getFileByte(file);
                if (bytes == null || bytes.length < 1) {
                    FLog.testLog(TAG, "");
                    mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.string_dev_exception_restart), "");
                    return;
                } else {
                    // The writer folder is the file's parent plus a separator, so
                    // rspFor0A_E003Finished finds the same file from that folder and the name.
                    mDeviceFileWriter.mFilePath = file.getParent()  + File.separator;
                    mDeviceFileWriter.md5 = ToolsMD5.md5(file.getAbsolutePath());
                    mDeviceFileWriter.bFileData.put(bytes);
                    mDeviceFileWriter.bFileData.position(0);
                    mDeviceFileWriter.mFileSize = bytes.length;
                    mDeviceFileWriter.setCount(fis.getCount());
                    mDeviceFileWriter.setIndex(fis.getIndex());
                    mDeviceFileWriter.bFileName = fis.getNameBytes();
                    FLog.testLog(TAG, "");
                    // E001 opens the large send. The device's E001 reply then starts the packet
                    // stream.
                    rspFor7109_0A_E001();
                }
            }
        }

    }

    /**
     * Result of the save dialog. It replaces any file at filePath with a new empty one, points the
     * reader at it and sends the reply that starts the device's upload. In every case it then
     * wakes the waiting handler.
     */
    @Override
    public void usrSavePath(String filePath) {
        FLog.testLog(TAG,"usrSelectedPath()");
        File file = new File(filePath);
        try {
            // A failed delete is only logged. The createNewFile call then fails, and no reply goes
            // to the device.
            if (file.exists()) {
                if(!file.delete()){
                    FLog.testLog(TAG, "--删除文件失败：" + filePath); 
                }
            }
            boolean isCreate = false;
            isCreate = file.createNewFile();
            if (isCreate == false) {
                FLog.testLog(TAG, "--创建文件失败：" + filePath);
            }

            if (isCreate) {
                fis.setRelativePath(file.getParent());
                fis.setName(file.getName());
                mDeviceFileReader.mFileSize = fis.getSize();
                mDeviceFileReader.md5 = fis.getMd5();
                mDeviceFileReader.mEncryptType = fis.getEncType();
                mDeviceFileReader.mFileType = fis.getType();
                mDeviceFileReader.mFileName = fis.getName();
                mDeviceFileReader.mFilePath = fis.getRelativePath();
                if (!mDeviceFileReader.mFilePath.endsWith(File.separator)) {
                    mDeviceFileReader.mFilePath += File.separator;
                }
                mDeviceFileReader.setCount(fis.getCount());
                mDeviceFileReader.setIndex(fis.getIndex());
                // Small transfers are started with the OK ack, large ones with the E004
                // packet-size message.
                if ("small".equals(fileTransferType)) {
                    rspFor7109(businessId, processId);
                } else {
                    rspFor710908E004();
                    FLog.testLog(TAG, "");
                }
            } else {
                if (isCreate == false) {
                    FLog.testLog(TAG, "--创建文件失败：" + filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even when creating the file failed, so the file info always ends up pointing at the
        // chosen path.
        fis.setRelativePath(file.getParent());
        fis.setName(file.getName());
        // Called last, so the woken type 4, 8 or 12 handler already sees the file info and reader
        // set above.
        synchronized (lockObject){
            lockObject.notify();
        }
    }

    /**
     * Connection state callbacks are not acted on in this class.
     */
    @Override
    public void tcpConnected() {

    }

    @Override
    public void tcpDisconnected() {

    }

    /**
     * Entry point for device packets. Each buffer is parsed into a device package whose first two
     * bytes are the command. File-transfer commands are handled here, and the rest are sent on to
     * JavaScript as hex.
     */
    @Override
    public void tcpReceive(byte[] buffer, int len) {
        if (buffer != null) {
            DevicePackage devicePackage = DevicePackageParser.parse(buffer);
            if (devicePackage != null) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(devicePackage.buffer);
                // The command is read first, so each handler starts with the buffer positioned
                // after it.
                short CMD = byteBuffer.getShort();
                // 0x009B device data goes to the version handler, when one was given, as a trimmed
                // hex string under the key "log". It is also always forwarded to JavaScript.
                if (CMD == (short) 0x009B){
                    FLog.testLog(TAG,"tcpReceive_CMD_009B");
                    if(mDevversionHandler != null){
                        String devData = StringConverter.toHexString(buffer);
                        devData = devData.substring((devData.indexOf("")+36),(devData.length()-2));
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        b.putString("log",devData);
                        msg.setData(b);
                        mDevversionHandler.sendMessageDelayed(msg,0);
                    }
                    sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(byteBuffer.array()));
                } else if (CMD == (short) 0x1201) {
                    FLog.testLog(TAG,"tcpReceive_CMD_OVER");
                    processQuitOBD_1201(byteBuffer.array());
                } else if (CMD == (short) 0x5201) {
                    ConstDefine.LOAD_DEV_STATUE =2;//设备异常
                } else if (CMD == (short) 0x7109) {
                    boolean b_executed = commandHandler_7109(byteBuffer);
                    // Connect mode 1 always forwards 0x7109 to JavaScript. Other modes skip
                    // packets the handler reported as fully handled.
                    if(Controller.getInstance().getCurrentConnectMode() == 1){
                        sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(byteBuffer.array()));
                    }else{
                        if (!b_executed) {
                            sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(byteBuffer.array()));
                        }
                    }

                }  else if( CMD == (short) 0xE001){
                    // The E00x large-file messages are handled here and never forwarded to
                    // JavaScript.
                    commandHandler_E001(byteBuffer);
                } else if( CMD == (short) 0xE002){
                    commandHandler_E002(byteBuffer);
                } else if( CMD == (short) 0xE003){
                    commandHandler_E003(byteBuffer);
                } else if( CMD == (short) 0xE004){
                    commandHandler_E004(byteBuffer);
                } else if( CMD == (short) 0xE005){
                    // The content length passed to the E005 handler is the package length minus
                    // four.
                    commandHandler_E005(byteBuffer,devicePackage.length - 4);
                } else {
                    if ("".equals(HexUtils.encodeHexStr(byteBuffer.array()))) {
                        FLog.log(TAG, "tcpReceive510401");
                        FLog.testLog(TAG, "tcpReceive510401");
                        Controller.getInstance().isSuccessDev2Js = true;
                    }
                    // Every other command reaches JavaScript as hex of the whole package buffer.
                    sendDeviceDataToJavascript(1, ToolsHexString.byteArrayToHexString(byteBuffer.array()));
                }
            }
        }
    }

    /**
     * Send, timeout and error callbacks are not acted on in this class.
     */
    @Override
    public void tcpSendOk() {

    }

    @Override
    public void tcpTimeout() {

    } 

    @Override
    public void tcpError(int error, String msg) {

    }

    /**
     * In connect mode 1 an idle callback starts UDP again. Other modes ignore it.
     */
    @Override
    public void idle() {
        if(Controller.getInstance().getCurrentConnectMode() == 1){
            FLog.log(TAG,"");
            FLog.testLog(TAG, "");
            DeviceManager.UDP().start();
        }
    }

    /**
     * Called when a send has used up its retries. The user then decides whether to resend it or
     * leave the flow.
     */
    @Override
    public void resendcountnull(final SendDataObject sendData) {
        FLog.log(TAG, "操作超时,是否重试");
        FLog.testLog(TAG, "操作超时,是否重试");
        showTipDialogforReSendCount(mContext.getResources().getString(R.string.TipTimeOutRetry),sendData);
    }

    /**
     * Shows or updates the progress message on the main looper. It is shown only when the context
     * is a FlowControl that is not finishing and the dialog is not already visible.
     */
    public void showProcessState(final String str){
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(stateDlg == null){
                    stateDlg = new BusinessStateDlg(mContext);
                }
                stateDlg.setMessage(str);
                if((mContext instanceof FlowControl) && (!stateDlg.isShowing()) && (!((FlowControl)mContext).isFinishing()) ){
                    stateDlg.show();
                }
            }
        });
    }

    /**
     * False when the progress dialog was never created.
     */
    public boolean isStateDlgShowing(){
        if(stateDlg != null){
            return  stateDlg.isShowing() ;
        }
        return false;
    }

    /**
     * Hides the progress dialog on the main looper, if it exists and is showing.
     */
    public void dismissProcessState(){
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(stateDlg != null){
                    if(stateDlg.isShowing()){
                        stateDlg.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Cancels and clears the retry dialog, separate from the shared tip slot.
     */
    private void closeTipDialogForReSendCount() {
        if (mTipDialogforReSendcountnull != null) {
            mTipDialogforReSendcountnull.cancel();
            mTipDialogforReSendcountnull = null;
        }
    }

    /**
     * Retry prompt: OK resends the same send object with a fresh budget, and exit ends the flow
     * with FINISH.
     */
    private void showTipDialogforReSendCount(final String tip, final SendDataObject sendDataObject) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipDialogforReSendcountnull != null) {
                    mTipDialogforReSendcountnull.dismiss();
                    mTipDialogforReSendcountnull = null;
                }
                mTipDialogforReSendcountnull = new Dialog(mContext, R.style.CustomDialog);
                View tipView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView tipTextView = tipView.findViewById(R.id.tipTv);
                tipTextView.setText(tip);
                Button button = (Button) tipView.findViewById(R.id.continueBtn);
                button.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resend keeps the original send type, buffer and timeout. It restarts
                        // at offset 0 with 10 tries and is stamped with the current time.
                        int sendType = sendDataObject.getSendType();
                        int sendTimes = 10;
                        byte[] buffer = sendDataObject.getBuffer();
                        int offset = 0;
                        int length = buffer.length - 1;
                        int timeOut = sendDataObject.getTimeout();
                        long currentTime = System.currentTimeMillis();
                        sendDataObject.reset(sendType, buffer, offset, length, sendTimes, timeOut, currentTime);
                        DeviceTcpHelper.getInstance().resend(sendDataObject);
                        mTipDialogforReSendcountnull.dismiss();
                        closeTipDialogForReSendCount();
                    }
                });

                Button buttonexit = (Button) tipView.findViewById(R.id.cancelBtn);
                buttonexit.setText(mContext.getResources().getString(R.string.exit));
                buttonexit.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        mTipDialogforReSendcountnull.dismiss();
                        closeTipDialogForReSendCount();
                        // The flow change goes through the stub rather than this class's own
                        // changeFlow.
                        mStub.changeFlow(FlowStep.FINISH);
                    }
                });
                mTipDialogforReSendcountnull.setContentView(tipView);
                mTipDialogforReSendcountnull.setCancelable(false);
                mTipDialogforReSendcountnull.show();
            }
        });

    }
}
