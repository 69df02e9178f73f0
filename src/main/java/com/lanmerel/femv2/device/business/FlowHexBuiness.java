/*
 * Runs a HEX read, write and erase session with a connected device over the TCP helper, and relays
 * progress and results to the JavaScript side through mStub. start waits two seconds and then
 * sends a device-info request. tcpReceive chains the 0x9B and 0x5104 replies into the connect
 * request, then routes every 0x7109 package through commandHandler_7109 and commandHandler_710960
 * by business, task and sub-codes. Reads fill mScrHexBuffer slice by slice until it is parsed into
 * HexMode items; writes cut mFillHexBuffer into chunks, sent one per device acknowledgement. The
 * two AtomicBoolean flags, together with businessId and processId, carry state from one reply to
 * the next request.
 */
package com.lanmerel.femv2.device.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import buffer.IoBuffer;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.cmd.Cmd;
import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.device.pkg.DevicePackage;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.FileResponse;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.IFileResponseStub;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.HexParse;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.femv2.utils.Utility;
import com.lanmerel.femv2.utils.VeDate;
import com.lanmerel.femv2.xml.xml.XmlCarMode;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlowHexBuiness extends FlowFemBusiness implements DeviceTcpHelper.TcpCallback {
    private static String TAG = FlowHexBuiness.class.getSimpleName();
    /**
     * Series index placed in every read, write, erase and PIN request; this default holds only
     * until sendHex310901 replaces it from the car mode, so a request built before the connect
     * step carries 0x02.
     */
    private short mSerIndex = 0x02;
    /**
     * Chip index sent next to mSerIndex; it stays 11 until sendHex310901 stores the value it
     * derives from the car mode and the high-voltage setting.
     */
    private short mChipIndex = 11;
    /**
     * 8192 bytes, sent as the last int of each read, write, erase and PIN request.
     */
    private int cacheSize = 8 * 1024;
    /**
     * Outgoing data set by writeHexData; its position records how far sendHexData2Dev has sent, so
     * nothing else may move it between chunks.
     */
    private IoBuffer mFillHexBuffer;
    /**
     * Incoming data for a read; allocated at the announced total by sub-code 4 of
     * commandHandler_7109600B and filled by sub-code 5, so sub-code 4 must arrive first.
     */
    private IoBuffer mScrHexBuffer;
    private boolean isLog = true;

    /**
     * The presenter supplies the car mode, the tip-name map, the voltage setting and the flow stub
     * used throughout the handlers.
     */
    public FlowHexBuiness(Context context, IFlowStub fs, HexPresenter pp) {
        super(context, fs);
        mHexPresenter = pp;
    }

    @Override
    public void deviceLost() {
        super.deviceLost();
    }

    @Override
    public void deviceRestart() {
        super.deviceRestart();
    }


    @Override
    public void start() {
        // The Controller business flag is raised before the first request is scheduled and lowered
        // again in stop.
        super.initialization();
        Controller.getInstance().mIsStartBusiness = true;
        startBusiness();
    }

    @Override
    public void stop() {
        // Besides clearing the Controller flag, both dialogs held here are closed through
        // closeDialog.
        super.stop();
        Controller.getInstance().mIsStartBusiness = false;
        closeDialog(mFunction9Dialog);
        closeDialog(mProcessTipDialog);
    }

    /**
     * After a two-second delay on mHandler, marks the UDP side as in business and sends the
     * device-info request that opens the chain handled in tcpReceive.
     */
    protected void startBusiness() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                DeviceManager.UDP().setBusinessTag(true);
                sendHexC09B();
            }
        }, 2000);
    }

    /**
     * First request of the chain; tcpReceive answers its 0x9B reply with sendHex110401.
     */
    private void sendHexC09B() {
        DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getDevInfo());
    }

    /**
     * Sent on a 0x9B reply; a 0x5104 reply is answered with sendHex310901.
     */
    private void sendHex110401() {
        DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getStartBnCheck());
    }

    /**
     * Builds the connect request from the presenter's car mode and stores the series and chip
     * indexes that every later read, write, erase and PIN request uses.
     */
    private void sendHex310901() {
        XmlCarMode xCarMode = mHexPresenter.getCarMode();
        mSerIndex = Utility.byte2Short(xCarMode.getSerIndex());
        byte[] chipId = xCarMode.getChipIndex();
        // The high-voltage setting adds to the first chip byte, with byte wraparound: for
        // chipId[0] = 0x05, setting 1 gives 0x85 and setting 2 gives 0x45; any other setting
        // leaves it unchanged.
        if (1 == mHexPresenter.getHighVoltage()) {
            chipId[0] = (byte) (chipId[0] + 128);
        } else if (2 == mHexPresenter.getHighVoltage()) {
            chipId[0] = (byte) (chipId[0] + 64);
        }
        // mChipIndex is taken after the voltage adjustment, so later requests carry the adjusted
        // value, the same one sent in this connect request.
        mChipIndex = Utility.byte2Short(chipId);

        DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getConnect2OBD(xCarMode.getMemorySize(), xCarMode.getSerIndex(), chipId));
    }

    /**
     * 9.HEX刷写处理小循环
     */
    private void commandHandler_7109(ByteBuffer data) {
        // The first body byte becomes businessId, which later acknowledgements and chunk requests
        // echo back. 0x60 leads to the task dispatch and 0x01 to the PIN check. -127 is 0x81 read
        // as a signed byte and only shows a toast; other values are ignored.
        businessId = data.get();//取得业务编号

        switch (businessId) {
            case 0x60:
                commandHandler_710960(data);
                break;
            case 0x01:
                checkPin();
                break;
            case -127: //0x81
                FLog.log(TAG + "---连接异常,ECU没有配置该系统");
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.connectErrNoSys));
                break;
        }
    }

    /**
     * 2.接收刷写操作小循环返回的信息/诊断仪应答
     */
    private void commandHandler_710960(ByteBuffer data) {
        // processId is reset to 0 when adding one would pass 0xff and is otherwise incremented.
        // rspFor7109, sendData2Dev and every request built here send this value back, so it has to
        // be updated before any task handler runs.
        processId = data.get();//取得处理编号
        if (processId + 1 > 0xff) {
            processId = 0;
        } else {
            processId += 1;
        }
        // After the task byte comes a two-byte length in ByteBuffer's default big-endian order.
        // Handlers 04, 06, 07 and 0C use it to size trailing text; tasks 0x00 and 0x08 only log,
        // and unknown tasks are dropped.
        byte taskID = data.get();//取得任务编号00：无意义
        short dataLenght = data.getShort();//数据长度

        switch (taskID) {
            case 0x00:
                Log.e(TAG, "commandHandler_710960 0x00");
                break;
            case 0x01:
                Log.e(TAG, "commandHandler_710960 0x01");
                commandHandler_71096001(data);

                break;
            case 0x02:
                Log.e(TAG, "commandHandler_710960 0x02");
                commandHandler_71096002(data);
                break;
            case 0x03:
                Log.e(TAG, "commandHandler_710960 0x03");
                commandHandler_71096003(data);
                break;
            case 0x04:
                Log.e(TAG, "commandHandler_710960 0x04");
                commandHandler_71096004(data, dataLenght);

                break;
            case 0x05:
                Log.e(TAG, "commandHandler_710960 0x05");
                commandHandler_71096005(data);
                break;
            case 0x06:
                Log.e(TAG, "commandHandler_710960 0x06");
                commandHandler_71096006(data, dataLenght);
                break;
            case 0x07:
                Log.e(TAG, "commandHandler_710960 0x07");
                commandHandler_71096007(data, dataLenght);
                break;
            case 0x08:
                Log.e(TAG, "commandHandler_710960 0x08");
                break;
            case 0x09:
                Log.e(TAG, "commandHandler_710960 0x09");
                // Task 0x09 restarts the passive receive timer before its handler runs.
                DeviceTcpHelper.getInstance().startPassiveRecvTimer();
                commandHandler_71096009(data);
                break;
            case 0x0A:
                Log.e(TAG, "commandHandler_710960 0x0A");
                commandHandler_7109600A(data);
                break;
            case 0x0B:
                Log.e(TAG, "commandHandler_710960 0x0B");
                commandHandler_7109600B(data);
                break;
            case 0x0C:
                Log.e(TAG, "commandHandler_710960 0x0C");
                commandHandler_7109600C(data, dataLenght);
                break;
        }

    }

    /**
     * 1.显示工作窗口等待用户反应
     */
    private void commandHandler_71096001(ByteBuffer data) {
        // Reads a 4-byte user type, a count m and m 4-byte ids. Each id is hex-encoded and
        // replaced by its TipMode name when the map has one, otherwise kept as hex. The names go
        // out indexed in a SparseArray, with the user type's name as the text. m is a signed byte,
        // so only counts 1 to 127 send anything.
        closeProcessTipDialog();
        byte[] bCountInfo = new byte[4];
        data.get(bCountInfo);//用户类型

        byte m = data.get();
        if (m > 0) {
            String userType = HexUtils.encodeHexStr(bCountInfo, false);
            String[] u = new String[m];
            SparseArray<String> array = new SparseArray<String>(m);

            for (int i = 0; i < m; i++) {
                byte[] bu = new byte[4];
                data.get(bu);
                u[i] = HexUtils.encodeHexStr(bu, false);
                TipMode tm = mHexPresenter.getTipModeMap().get(u[i]);
                array.put(i, tm != null ? tm.getName() : u[i]);
            }

            TipMode tm = mHexPresenter.getTipModeMap().get(userType);
            mStub.sendAppDataToJavascript(-268435454, tm != null ? tm.getName() : userType, array);
        }
    }

    /**
     * Task 0x02 only closes the processing tip dialog; its payload is not read.
     */
    private void commandHandler_71096002(ByteBuffer data) {
        closeProcessTipDialog();
    }

    /**
     * Reads the target byte and a count, then consumes that target's fields: m 4-byte ids mapped
     * to TipMode names for 1, two 4-byte ids for 2, one for 3. Other targets read nothing further.
     */
    private void commandHandler_71096003(ByteBuffer data) {
        closeProcessTipDialog();
        byte object = data.get();//0x 01 ：实体0x 02 ：传真打印0x 03 ：显示
        byte m = data.get();

        if (object == 0x01) {
            //实体,按条显示
            if (m > 0) {
                String[] users = new String[m];
                for (int i = 0; i < m; i++) {
                    byte[] bu = new byte[4];
                    data.get(bu);
                    users[i] = HexUtils.encodeHexStr(bu, false);
                    TipMode tm = mHexPresenter.getTipModeMap().get(users[i]);
                    if (tm != null) {
                        users[i] = tm.getName();
                    }
                }
            }
        } else if (object == 0x02) {
            //传真
            byte[] bu = new byte[4];
            byte[] fu = new byte[4];
            data.get(bu);
            data.get(fu);
        } else if (object == 0x03) {
            //显示
            byte[] bu = new byte[4];
            data.get(bu);
        }
    }

    private void commandHandler_71096004(ByteBuffer data, int dataLenght) {
        closeProcessTipDialog();
        byte object = data.get();//0x 01 ：实体0x 02 ：传真打印0x 03 ：显示
        byte m = data.get();

        if (object == 0x01) {
            //实体,按条显示
            if (m > 0) {
                String[] users = new String[m];
                for (int i = 0; i < m; i++) {
                    byte[] bu = new byte[4];
                    data.get(bu);
                    users[i] = HexUtils.encodeHexStr(bu, false);
                    TipMode tm = mHexPresenter.getTipModeMap().get(users[i]);
                    if (tm != null) {
                        users[i] = tm.getName();
                    }
                }
                // The text left after the target, the count and the ids: with dataLenght 30 and m
                // = 3, 30 - 2 - 12 = 16 bytes remain. They are hex-encoded, split on "00" and each
                // piece is converted back to a string.
                int lenght = dataLenght - 2 - m * 4;
                if (lenght > 0) {
                    byte[] bst = new byte[lenght];
                    data.get(bst);
                    String bsta = HexUtils.encodeHexStr(bst, false);
                    String[] strings = bsta.split("00");

                    for (int i = 0; i < strings.length; i++) {
                        strings[i] = HexParse.convertHexToString(strings[i]);
                    }
                }
            }
        } else if (object == 0x02) {
            //传真
            byte[] bu = new byte[4];
            byte[] fu = new byte[4];
            data.get(bu);
            data.get(fu);
            // Target 2 subtracts 10, the two header bytes plus two 4-byte ids; target 3 below
            // subtracts 6 for its single id.
            int lenght = dataLenght - 10;
            if (lenght > 0) {
                byte[] bst = new byte[lenght];
                data.get(bst);
            }
        } else if (object == 0x03) {
            //显示
            byte[] bu = new byte[4];
            data.get(bu);
            int lenght = dataLenght - 6;
            if (lenght > 0) {
                byte[] bst = new byte[lenght];
                data.get(bst);
            }
        }

    }

    /**
     * Dispatches on the message byte. -1 is 0xFF read as a signed byte and only reports a command
     * error; unknown values do nothing.
     */
    private void commandHandler_71096005(ByteBuffer data) {
        closeProcessTipDialog();
        byte messageID = data.get();//取得消息ID
        switch (messageID) {
            case 0:
                // Message 0 acts only once message 2 or 6 has set isDevApplyData; it then starts
                // UDP and lets sendData2Dev answer with the current business and process numbers.
                if (isDevApplyData.get()) {
                    DeviceManager.UDP().start();
                    sendData2Dev(businessId, processId);
                }
                break;
            case 2:
                isDevApplyData.set(true);
                break;
            case 1:
                // Message 1 carries one slice of a device file: total size, offset and slice
                // length, then the bytes, which are written into mDeviceFileReader at that offset.
                int dataSize = data.getInt();
                int fileOffset = data.getInt();
                int fileBufferSize = data.getInt();

                byte[] buffer = new byte[fileBufferSize];
                data.get(buffer);

                // The percent counts bytes received up to the end of this slice: total 8192,
                // offset 4096 and slice 2048 give 614400 / 8192 = 75; a zero total shows 100. Both
                // branches acknowledge with rspFor7109, and the last slice also posts the
                // upload-finished text.
                int temp1 = (fileOffset + fileBufferSize) * 100;
                int percent = dataSize > 0 ? temp1 / dataSize : 100;
                mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.hexWorkRecvData, percent), null);
                mDeviceFileReader.write(fileOffset, buffer, 0, fileBufferSize);
                if (fileOffset + fileBufferSize < dataSize) {
                    rspFor7109(businessId, processId); //确认接收数据
                } else {
                    mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileUploadOver), null);
                    rspFor7109(businessId, processId);
                }

                break;
            case 4:
                // Message 4 has a fixed layout: a 32-byte ASCII name (trimmed), a 4-byte size, a
                // 16-byte MD5, a 2-byte encryption type and a 2-byte file type. The save dialog is
                // posted to mHandler, so it runs on that handler's thread.
                byte fileName[] = new byte[32];
                data.get(fileName);
                String cFileName = new String(fileName, Charset.forName("US-ASCII")).trim();
                int fileSize = data.getInt();
                mDeviceFileReader.md5 = new byte[16];
                data.get(mDeviceFileReader.md5);

                mDeviceFileReader.mEncryptType = data.getShort();
                mDeviceFileReader.mFileType = data.getShort();

                mDeviceFileReader.mFileName = cFileName;
                mDeviceFileReader.mFileSize = fileSize;

                mDeviceFileReader.mFilePath = AppFolderDef.getPath("upload");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlowHexBuiness.this.showFileSaveDialog(mDeviceFileReader.mFilePath, cFileName);
                    }
                });
                break;
            case 6:
                // Message 6 asks the app to supply a file. It sets isDevApplyData first, so a
                // later message 0 goes on to sendData2Dev.
                isDevApplyData.set(true);
                // 路径长度 = 数据长度 - 56
                byte[] bPath = new byte[(data.get() & 0xFF) - 56];
                // The unsigned length byte minus 56 sizes the path: 0x50 gives 80 - 56 = 24 path
                // bytes. Backslashes in the path become the local separator.
                data.get(bPath);
                String path = new String(bPath, Charset.forName("US-ASCII")).trim().replace("\\", File.separator);
                byte[] bDownFileName = new byte[32];
                data.get(bDownFileName);
                String downFileName = new String(bDownFileName, Charset.forName("US-ASCII")).trim();
                String tempFolder = AppFolderDef.getPath("temp");
                // The target is built from the temp folder, the device path and the name.
                // isInsideFolder rejects any result that resolves outside the temp folder, for
                // example through ".." segments, and a command error is reported instead.
                File file = new File(FileUtils.combinePath(new String[]{tempFolder, path, downFileName}));
                if (!isInsideFolder(new File(tempFolder), file)) {
                    sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                    break;
                }
                if (file.exists()) {
                    // 本地文件过小视为无效，重新下载
                    if (file.length() < 5120L) {
                        file.delete();
                        downloadFemBin(path, downFileName, bDownFileName, file);
                        break;
                    }
                    // A local copy of at least 5120 bytes is loaded into mDeviceFileWriter with
                    // its MD5 and raw 32-byte name. A 63-byte descriptor then goes to the device:
                    // business and process numbers, length 58, task 2, name, size, MD5 and two
                    // pairs of zero bytes. downloadFemBin sends the same descriptor once a
                    // download completes.
                    byte[] md5 = ToolsMD5.md5(file.getAbsolutePath());
                    mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) file.length());
                    byte[] bData = FileUtils.getFileByte(file);
                    mDeviceFileWriter.md5 = md5;
                    mDeviceFileWriter.bFileData.put(bData);
                    mDeviceFileWriter.bFileData.position(0);
                    mDeviceFileWriter.mFileSize = bData.length;
                    mDeviceFileWriter.bFileName = bDownFileName;
                    ByteBuffer requestBuffer = ByteBuffer.allocate(63);
                    requestBuffer.put(new byte[]{}).
                            put(businessId).
                            put(processId).
                            putShort((short) 58).
                            put((byte) 2).
                            put(bDownFileName).
                            putInt(bData.length).
                            put(md5).
                            put(new byte[]{0, 0}).
                            put(new byte[]{0, 0});
                    DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBuffer.array());
                } else {
                    downloadFemBin(path, downFileName, bDownFileName, file);
                }
                break;
            case 7:
            case 5:
                // Messages 5 and 7 announce a file coming from the device. The reader is created
                // if absent and pointed at a per-day folder under upload, which is created here.
                // It is filled with the same size, MD5 and type fields as message 4, and prepare
                // runs before rspFor7109 acknowledges.
                if (mDeviceFileReader == null) {
                    mDeviceFileReader = new DeviceFileReader();
                }
                byte bFileName[] = new byte[32];
                data.get(bFileName);
                String fileName1 = new String(bFileName, Charset.forName("US-ASCII")).trim();
                mDeviceFileReader.mFileName = fileName1;

                String filePath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getPath("upload"), VeDate.getToday()});
                FileUtils.makeDirs(filePath);
                mDeviceFileReader.mFilePath = filePath;
                mDeviceFileReader.mFileSize = data.getInt();
                mDeviceFileReader.md5 = new byte[16];
                data.get(mDeviceFileReader.md5);
                mDeviceFileReader.mEncryptType = data.getShort();
                mDeviceFileReader.mFileType = data.getShort();
                mDeviceFileReader.prepare();
                rspFor7109(businessId, processId); //确认接收数据
                break;
            case -1:
                sendAppDataToJavascript(1007, mContext.getString(R.string.errorCmd), "");
                break;
        }
    }

    private void commandHandler_71096006(ByteBuffer data, int dataLenght) {
        closeProcessTipDialog();
        // Reads m 4-byte ints, then a target byte and a header count. For target 1 the trailer
        // length is dataLenght - 1 - m*4 - 2 - head*4: with m = 2, head = 1 and dataLenght 30 that
        // is 30 - 1 - 8 - 2 - 4 = 15 bytes.
        byte m = data.get();
        if (m > 0) {
            IoBuffer allocate = IoBuffer.allocate(m * 4);
            for (int i = 0; i < m; i++) {
                allocate.putInt(data.getInt());
            }
        }
        byte object = data.get();//取得传送对象
        byte head = data.get();//取得消息栏个数
        if (object == 0x01) {
            //实体,按条显示
            if (head > 0) {
                IoBuffer allocate = IoBuffer.allocate(head * 4);
                for (int i = 0; i < head; i++) {
                    allocate.putInt(data.getInt());
                }
            }
            int lenght = dataLenght - 1 - m * 4 - 2 - head * 4;
            if (lenght > 0) {
                byte[] bst = new byte[lenght];
                data.get(bst);
            }
        } else if (object == 0x02) {
            //传真
            byte[] bu = new byte[4];
            byte[] fu = new byte[4];
            data.get(bu);
            data.get(fu);
            // Targets 2 and 3 subtract the ids they read, 8 or 4 bytes, plus the two header bytes,
            // giving the 10 and 6.
            int lenght = dataLenght - 1 - m * 4 - 10;
            if (lenght > 0) {
                byte[] bst = new byte[lenght];
                data.get(bst);
            }
        } else if (object == 0x03) {
            //显示
            byte[] bu = new byte[4];
            data.get(bu);
            int lenght = dataLenght - 1 - m * 4 - 6;
            if (lenght > 0) {
                byte[] bst = new byte[lenght];
                data.get(bst);
            }
        }
    }

    private void commandHandler_71096007(ByteBuffer data, int dataLenght) {
        closeProcessTipDialog();
        // Layout: a 4-byte user type, a count m and m ids, then target, m2 and m3 bytes. The 5 in
        // the formulas covers the user type and m, and the 3 covers the three single bytes. Target
        // 1 reads m2 pairs of a 4-byte id and a command byte, 5 bytes each: with dataLenght 40, m
        // = 2 and m2 = 3, 40 - 5 - 8 - 3 - 15 = 9 trailing bytes.
        byte[] bCountInfo = new byte[4];
        data.get(bCountInfo);//用户类型

        byte m = data.get();
        if (m > 0) {
            String userType = HexUtils.encodeHexStr(bCountInfo, false);
            String[] u = new String[m];
            for (int i = 0; i < m; i++) {
                byte[] bu = new byte[4];
                data.get(bu);
                u[i] = HexUtils.encodeHexStr(bu, false);
                TipMode tm = mHexPresenter.getTipModeMap().get(u[i]);
                String s = tm != null ? tm.getName() : u[i];
                System.out.println(s);
            }
        }
        byte object = data.get();
        byte m2 = data.get();
        byte m3 = data.get();
        if (object == 1) {
            if (m2 > 0) {
                IoBuffer bInfo = IoBuffer.allocate(m2 * 4);
                IoBuffer command = IoBuffer.allocate(m2);
                for (int i = 0; i < m2; i++) {
                    bInfo.putInt(data.getInt());
                    byte commanc1 = data.get();
                    command.put(commanc1);
                }
            }

            int len = dataLenght - 5 - m * 4 - 3 - m2 * 5;
            if (len > 0) {
                byte[] bst = new byte[len];
                data.get(bst);
            }
        } else if (object == 2) {
            int len = dataLenght - 5 - m * 4 - 11;
            if (len > 0) {
                byte[] bst = new byte[len];
                data.get(bst);
            }
        } else if (object == 3) {
            byte[] bu = new byte[4];
            data.get(bu);
            int len = dataLenght - 5 - m * 4 - 7;
            if (len > 0) {
                byte[] bst = new byte[len];
                data.get(bst);
            }
        } else if (object == 4) {
            if (m2 > 0) {
                IoBuffer bInfo = IoBuffer.allocate(m2 * 4);
                IoBuffer command = IoBuffer.allocate(m2);
                for (int i = 0; i < m2; i++) {
                    bInfo.putInt(data.getInt());
                    command.put(data.get());
                }
            }

            if (m3 > 0) {
                IoBuffer bInfo = IoBuffer.allocate(m3 * 4);
                for (int i = 0; i < m3; i++) {
                    bInfo.putInt(data.getInt());
                }
            }
            int len = dataLenght - 5 - m * 4 - 3 - m2 * 5 - m3 * 4;
            if (len > 0) {
                byte[] bst = new byte[len];
                data.get(bst);
            }
        }

    }

    private void commandHandler_71096009(ByteBuffer data) {
        closeProcessTipDialog();
        // The display byte is masked with 0xff so that 255 can match; values other than 0, 1 and
        // 255 do nothing. Mode 0 sends a tip text, falling back to the processTip string when the
        // user type has no TipMode. Mode 1 skips a 4-byte field and sends the next byte under the
        // code also used for percent values. Mode 255 sends the code that also marks the end of a
        // transfer.
        int display = data.get() & 0xff;

        if (0 == display) {
            //显示处理提示画面
            byte[] bCountInfo = new byte[4];
            data.get(bCountInfo);//用户类型
            String countInfo = mContext.getString(R.string.processTip);
            TipMode tm = mHexPresenter.getTipModeMap().get(HexUtils.encodeHexStr(bCountInfo, false));
            if (tm != null) {
                countInfo = tm.getName();
            }
            mStub.sendAppDataToJavascript(-268435456, countInfo, null);

        } else if (1 == display) {
            //进度画面
            byte[] t = new byte[4];
            data.get(t);
            byte process = data.get();
            mStub.sendAppDataToJavascript(-268435455, String.valueOf(process), null);

        } else if (255 == display) {
            mStub.sendAppDataToJavascript(-268435452, null, null);
        }
    }

    TextView hexProcessTv;

    private void commandHandler_7109600A(ByteBuffer data) {
        // Task 0x0A reads one 4-byte id and sends its TipMode name, or the raw hex when it has
        // none, under code 1001.
        byte[] bCountInfo = new byte[4];
        data.get(bCountInfo);//用户类型
        String countInfo = HexUtils.encodeHexStr(bCountInfo, false);
        TipMode tm = mHexPresenter.getTipModeMap().get(countInfo);
        mStub.sendAppDataToJavascript(1001, tm != null ? tm.getName() : countInfo, null);

    }

    private void commandHandler_7109600B(ByteBuffer data) {
        // Sub-codes drive the HEX transfers: 4 and 5 receive a read, 3 starts a write, 0 advances
        // a write, ends an erase or finishes the flow, and 6 reports eight state bytes.
        byte objTip = data.get();
        switch (objTip) {
            case 5://发送进度
                // Each slice is appended to mScrHexBuffer in arrival order and acknowledged. The
                // percent uses the same formula as message 1 of task 05: offset 0 plus 3000 of
                // 12000 gives 25.
                int dataSize = data.getInt();
                int offset = data.getInt();
                int currentSize = data.getInt();

                int temp1 = (offset + currentSize) * 100;
                int percent = temp1 / dataSize;
                mStub.sendAppDataToJavascript(-268435455, String.valueOf(percent), null);

                byte[] buffer = new byte[currentSize];
                data.get(buffer);

                mScrHexBuffer.put(buffer);

                // The last slice is detected when offset plus size reaches the total. The whole
                // buffer is then parsed by HexParse.parseFile and the HexMode list is sent; when
                // the context is the HEX editor activity, UDP is started again.
                if (offset + currentSize < dataSize) {
                    rspFor7109(businessId, processId); //确认接收数据
                } else {
                    mStub.sendAppDataToJavascript(-268435452, null, null);
                    List<HexMode> list = HexParse.parseFile(mScrHexBuffer.array());
                    mStub.sendAppDataToJavascript(-268435449, null, list);
                    if (mContext instanceof HexEditorActivity) {
                        DeviceManager.UDP().start();
                    }
                }

                break;
            case 4://开始发送
                // Reuses the dataSize local declared under sub-code 5. A zero or negative size
                // allocates nothing and sends no acknowledgement.
                dataSize = data.getInt();
                if (dataSize > 0) {
                    mScrHexBuffer = IoBuffer.allocate(dataSize);
                    rspFor7109(businessId, processId); //确认接收数据
                }
                break;
            case 3://HEX数据
                // Starts the write prepared by writeHexData: sets the write flag, rewinds the
                // outgoing buffer and sends the first chunk. If writeHexData has not run, only the
                // sending text goes out.
                mStub.sendAppDataToJavascript(-268435456, mContext.getString(R.string.sendingDataToDevice), null);
                if (mFillHexBuffer != null) {
                    isDevApplayHexData.set(true);
                    mFillHexBuffer.position(0);
                    sendHexData2Dev(businessId);
                }
                break;
            case 0://全部传送完毕

                // Sub-code 0 is handled in priority order. During a write it sends the next chunk;
                // sendHexData2Dev clears the flag only on the call after the last chunk. After
                // eraseHexData the erase flag is cleared and a read-back starts. Otherwise, if the
                // presenter is in business, the flow finishes and the presenter shuts down; in
                // connect mode 1, UDP is also restarted and its state reset.
                if (isDevApplayHexData.get()) {
                    sendHexData2Dev(businessId);
                } else if (isEraseHexData.get()) {
                    isEraseHexData.set(false);
                    readHexData();
                } else {
                    if (mHexPresenter != null && mHexPresenter.getInBussiness()) {
                        mHexPresenter.getFlowStub().changeFlow(FlowStep.FINISH);
                        mHexPresenter.shutDown();
                        if (Controller.getInstance().getCurrentConnectMode() == 1) {
                            DeviceManager.UDP().start();
                            DeviceManager.UDP().resetDevState();
                        }
                    }
                }

                break;
            case 6:
                // 记录 1~8 中状态为 1 的项
                Map<Integer, Byte> map = new HashMap<>();
                // All eight state bytes are consumed even when not recorded. The keys are
                // positions 1 to 8, and the map goes out only when the context is the HEX editor
                // activity.
                for (int i = 1; i < 9; i++) {
                    byte state = data.get();
                    if (state == 1) {
                        map.put(i, state);
                    }
                }
                if (mContext instanceof HexEditorActivity) {
                    mStub.sendAppDataToJavascript(-268435453, null, map);
                }
                break;

        }
    }

    private void commandHandler_7109600C(ByteBuffer data, int dataLenght) {
        // This local array shadows the processId field, so nothing in this method changes that
        // field.
        byte[] processId = new byte[4];
        data.get(processId);//处理ID
        String processID = HexUtils.encodeHexStr(processId, false);
        Map<String, TipMode> tipModeMap = mHexPresenter.getTipModeMap();
        TipMode tipModePro = tipModeMap.get(processID);
        String proID = tipModePro != null ? tipModePro.getName() : processID;
        byte m = data.get();//m处理个数
        if (m > 0) {
            String[] u = new String[m];
            String[] userStr = new String[m];
            for (int i = 0; i < m; i++) {
                byte[] bu = new byte[4];
                data.get(bu);
                u[i] = HexUtils.encodeHexStr(bu, false);
                TipMode tm = tipModeMap.get(u[i]);
                userStr[i] = tm != null ? tm.getName() : u[i];
                Log.d("Supid", userStr[i]);
            }
        }
        byte object = data.get();//取得传送对象 按条显示
        byte m3 = data.get();
        //实体,按条显示
        int len = dataLenght - 5 - m * 4 - 2;
        // len only gates target 1. Records are then read until the buffer's capacity; each holds a
        // 4-byte id mapped to a TipMode name, a length byte, and that many content bytes converted
        // from hex to text. i indexes arrays sized by m3, so the device must send no more than m3
        // records.
        if (object == 1) {
            if (len > 0) {
                String[] carInfos = new String[m3];
                String[] fileName = new String[m3];
                int i = 0;
                while (data.position() < data.capacity()) {
                    byte[] bFileName = new byte[4];
                    data.get(bFileName);
                    String name = HexUtils.encodeHexStr(bFileName, false);
                    TipMode tipModeFileName = tipModeMap.get(name);
                    fileName[i] = tipModeFileName != null ? tipModeFileName.getName() : name;
                    int dataLenght1 = data.get();
                    byte[] bFileContent = new byte[dataLenght1];
                    data.get(bFileContent);
                    String bNotice = HexUtils.encodeHexStr(bFileContent, false);
                    String bsta = HexParse.convertHexToString(bNotice);
                    Log.d("", bsta);
                    carInfos[i] = fileName[i] + bsta;
                    i++;
                }
            }
        }
    }


    /**
     * 读取Hex数据
     */
    public void readHexData() {
        // Task 1 request: 0x60, processId, a length of 9 covering the task byte, both indexes and
        // cacheSize (1 + 2 + 2 + 4), then those fields. The empty put adds no bytes, and the 13
        // bytes written leave the last two of the 15 allocated unwritten. writeHexData and
        // eraseHexData use the same layout with tasks 2 and 3.
        IoBuffer requestBody = IoBuffer.allocate(15);
        requestBody.put(new byte[]{});
        requestBody.put((byte) 0x60);
        requestBody.put(processId);
        requestBody.putShort((short) 9);
        requestBody.put((byte) 1);
        requestBody.putShort(mSerIndex);
        requestBody.putShort(mChipIndex);
        requestBody.putInt(cacheSize);
        DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBody.array());
    }

    /**
     * Replaces any earlier outgoing data with the given bytes, rewound to 0, and sends the task 2
     * request. The chunks themselves go out only after the device answers with sub-code 3.
     */
    public void writeHexData(byte[] buffer) {
        if (mFillHexBuffer != null) {
            mFillHexBuffer.clear();
            mFillHexBuffer = null;
        }
        mFillHexBuffer = IoBuffer.allocate(buffer.length);
        mFillHexBuffer.put(buffer);
        mFillHexBuffer.position(0);
        IoBuffer requestBody = IoBuffer.allocate(15);
        requestBody.put(new byte[]{});
        requestBody.put((byte) 0x60);
        requestBody.put(processId);
        requestBody.putShort((short) 9);
        requestBody.put((byte) 2);
        requestBody.putShort(mSerIndex);
        requestBody.putShort(mChipIndex);
        requestBody.putInt(cacheSize);
        DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBody.array());
    }

    /**
     * The erase flag is set before the task 3 request, so the next sub-code 0 starts a read
     * instead of finishing the flow.
     */
    public void eraseHexData() {
        isEraseHexData.set(true);
        IoBuffer requestBody = IoBuffer.allocate(15);
        requestBody.put(new byte[]{});
        requestBody.put((byte) 0x60);
        requestBody.put(processId);
        requestBody.putShort((short) 9);
        requestBody.put((byte) 3);
        requestBody.putShort(mSerIndex);
        requestBody.putShort(mChipIndex);
        requestBody.putInt(cacheSize);
        DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBody.array());
    }

    /**
     * Runs when business byte 0x01 arrives and passes the current processId, both indexes and
     * cacheSize to Cmd.getCheckPin.
     */
    public void checkPin() {
        DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getCheckPin(processId, mSerIndex, mChipIndex, cacheSize));
    }

    /**
     * Sends one chunk per call, starting at the buffer's current position; the following call
     * comes from the next sub-code 0.
     */
    private void sendHexData2Dev(byte businessId) {
        if (mFillHexBuffer != null) {
            int position = mFillHexBuffer.position();
            int capacity = mFillHexBuffer.capacity();

            if (position < capacity) {
                byte[] buffer = null;
                // Chunks are capped at 3027 bytes. 10000 bytes go out as 3027, 3027, 3027 and 919
                // at positions 0, 3027, 6054 and 9081, reporting progress 0, 30, 60 and 90,
                // because progress uses the position before the chunk.
                int remaining_total = mFillHexBuffer.remaining();
                // 每次最多发送 3027 字节
                if (remaining_total > 3027) {
                    buffer = new byte[3027];
                } else {
                    buffer = new byte[remaining_total];
                }
                mFillHexBuffer.get(buffer);
                int progress = position * 100 / capacity;
                mStub.sendAppDataToJavascript(-268435455, String.valueOf(progress), null);

                int lenght = buffer.length;
                // Header: business and process numbers, a length of the chunk plus 13 (task byte
                // and three ints), task 4, total size, offset and chunk length, then the data.
                // These 17 header bytes leave two of the 19 extra allocated bytes unwritten.
                IoBuffer requestBody = IoBuffer.allocate(lenght + 19);
                requestBody.put(new byte[]{});
                requestBody.put(businessId);
                requestBody.put(processId);
                requestBody.putShort((short) (lenght + 13));
                requestBody.put((byte) 4);
                requestBody.putInt(capacity);
                requestBody.putInt(position);
                requestBody.putInt(buffer.length);
                requestBody.put(buffer);

                DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBody.array());

            } else {
                // Reached on the call after the last chunk: the closing codes and the
                // send-finished text go out, the write flag is cleared and the presenter's check
                // runs.
                System.out.println("mFillHexBuffer 文件下发完成");
                mStub.sendAppDataToJavascript(-268435452, null, null);
                mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.fileSendOver), null);
                isDevApplayHexData.set(false);
                if (mHexPresenter != null) {
                    mHexPresenter.check();
                }
            }
        } else {
            System.out.println("mFillHexBuffer is null");
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base plus
     * a separator as prefix. With base /x/temp, /x/temp/a/b.bin passes, but /x/temp2/b.bin and
     * /x/temp itself fail. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posted to mHandler, so the dialog is dismissed on the handler's thread after the current
     * work finishes, not at once.
     */
    private void closeProcessTipDialog() {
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

    private Dialog mProcessTipDialog;

    /**
     * 下载文件
     */
    private void downloadFemBin(String path, String fileName, final byte[] bFileName, final File file) {
        // Builds the server URL from the device path and name through ServerConf and fetches it
        // into file. In the file callback, a body that contains "html" in any case is taken as an
        // error page and stops with a dialog. Otherwise the file is loaded into mDeviceFileWriter,
        // and the same 63-byte descriptor as message 6 is sent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String downPath = ServerConf.getDownloadBinPath(FileUtils.combinePath(new String[]{path, fileName}));
                HTTPClient.get(downPath, new FileResponse(new IFileResponseStub() {
                    @Override
                    public void file(File downloadFile) {
                        if (downloadFile.exists()) {
                            String content = FileUtils.readTxtFile(downloadFile);
                            if (content.toLowerCase().contains("html")) {
                                showErrorDialog(mContext.getString(R.string.downfileError));
                                return;
                            }
                        }
                        byte[] md5 = ToolsMD5.md5(downloadFile.getAbsolutePath());
                        mDeviceFileWriter.bFileData = ByteBuffer.allocate((int) downloadFile.length());
                        byte[] bData = FileUtils.getFileByte(downloadFile);
                        mDeviceFileWriter.md5 = md5;
                        mDeviceFileWriter.bFileData.put(bData);
                        mDeviceFileWriter.bFileData.position(0);
                        mDeviceFileWriter.mFileSize = bData.length;
                        mDeviceFileWriter.bFileName = bFileName;//裸文件名
                        ByteBuffer buffer = ByteBuffer.allocate(63);
                        buffer.put(new byte[]{}).
                                put(businessId).//           业务编号
                                put(processId).//            处理编号
                                putShort((short) 58).//      数据长度
                                put((byte) 2). //            任务编号
                                put(bFileName).
                                putInt(bData.length).//      文件大小
                                put(md5).//                  md5码
                                put(new byte[]{0, 0}).
                                put(new byte[]{0, 0});//      未使用
                        DeviceTcpHelper.getInstance().send((byte) 0xC0, buffer.array());
                    }

                    @Override
                    public void progress(long soFarBytes, long totalBytes) {
                    }

                    // A successful response also moves the flow to POST_DOWNLOAD_FILE_RSP.
                    @Override
                    public void success(String result) {
                        setStep(FlowStep.POST_DOWNLOAD_FILE_RSP);
                    }

                    // An empty error text falls back to the downfileFailed string.
                    @Override
                    public void error(String content) {
                        if (TextUtils.isEmpty(content)) {
                            showErrorDialog(mContext.getString(R.string.downfileFailed));
                        } else {
                            showErrorDialog(content);
                        }
                    }
                }, file));
            }
        });
    }

    /**
     * Replaces any shown tip dialog with a non-cancelable one that has only an OK button. Pressing
     * it dismisses the dialog and finishes the activity, so mContext must be an Activity.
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
                View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                TextView errorMessageTv = ((TextView) view.findViewById(R.id.tipTv));
                errorMessageTv.setText(error);
                Button okBtn = ((Button) view.findViewById(R.id.continueBtn));
                view.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                okBtn.setText(mContext.getResources().getString(R.string.mainBoxbuttonOk));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTipDialog.dismiss();
                        ((Activity) mContext).finish();
                    }
                });
                mTipDialog.setContentView(view);
                mTipDialog.setCancelable(false);
                mTipDialog.show();
            }
        });
    }

    /**
     * Sends a 7-byte buffer whose first byte is the clicked business id; the remaining bytes are
     * never written here.
     */
    public void clickTipBtn(int clickBusinessId) {
        IoBuffer requestBody = IoBuffer.allocate(7);
        requestBody.put(new byte[]{});
        requestBody.put((byte) clickBusinessId);
        DeviceTcpHelper.getInstance().send((byte) 0xC0, requestBody.array());
    }

    /**
     * Write in progress: set by sub-code 3 and cleared after the final chunk. While it is set,
     * sub-code 0 sends the next chunk.
     */
    private AtomicBoolean isDevApplayHexData = new AtomicBoolean(false);
    /**
     * Erase pending: set by eraseHexData and cleared by the next sub-code 0 that finds no write in
     * progress, which then starts a read.
     */
    private AtomicBoolean isEraseHexData = new AtomicBoolean(false);
    private Dialog mFunction9Dialog;

    @Override
    public void tcpConnected() {
    }

    @Override
    public void tcpReceive(byte[] buffer, int size) {
        // Each packet is parsed into a DevicePackage, and the first two bytes of its body select
        // the handler. For 0x7109 the same buffer, already past those two bytes, is passed on,
        // while 0x1201 gets the whole backing array with the command bytes included. Unknown
        // commands and packets that fail to parse are dropped.
        if (null != buffer) {
            DevicePackage pkg = DevicePackageParser.parse(buffer);
            if (null != pkg) {
                ByteBuffer in = ByteBuffer.wrap(pkg.buffer);
                if (null != in) {
                    short cmd = in.getShort();
                    if (cmd == 0x9B) {
                        sendHex110401();
                    } else if (cmd == 0x1201) {
                        processQuitOBD_1201(in.array());
                    } else if (cmd == 0x5104) {
                        sendHex310901();
                    } else if (cmd == 0x7109) {
                        commandHandler_7109(in);
                    }
                }
            }
        }
    }

    @Override
    public void tcpSendOk() {
    }

    @Override
    public void tcpDisconnected() {

    }

    @Override
    public void tcpError(int code, String string) {

    }

    @Override
    public void tcpTimeout() {
    }


    @Override
    public void idle() {
        // An idle notice restarts UDP.
        DeviceManager.UDP().start();
    }

    @Override
    public void resendcountnull(SendDataObject obj) {

    }

}
