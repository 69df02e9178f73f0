/*
 * Runs the after-business exchange with the device. It queries the deduction points and posts them
 * to the server. The server's reply goes back to the device as a fixed deduction, and the device
 * is then asked to quit to BIOS and hand over its log file. Each req_ method sends a command frame
 * through sendToDevice and records a FlowStep, and the matching rsp_ method parses the reply and
 * starts the next step, so the steps run strictly one after another. Log-transfer state lives in
 * mDeviceLogFile from the quit-to-boot reply until the save reply. The sequence ends by calling
 * changeFlow(FlowStep.FINISH) on the stub.
 */
package com.lanmerel.femv2.device.business;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.BinaryResponse;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.IResponseStub;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.utils.Storage;
import com.lanmerel.femv2.utils.ToolsMD5;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 后处理流程
 */
public class FlowAfterBusiness extends Flow {

    /**
     * Receive state for the device log; a fresh reader replaces it on every quit-to-boot reply,
     * and it is read again when the save reply arrives.
     */
    DeviceFileReader mDeviceLogFile;
    private Timer mTimer;
    /**
     * Both server addresses are read from ServerConf once, when the flow is built; URL is the
     * endpoint for the deduction and logout posts.
     */
    private String URL = ServerConf.getCCDP2server();
    private String URL_ROOT = ServerConf.getServerBaseUrl();

    public FlowAfterBusiness(Context context, IFlowStub stub) {
        super(context, stub);
    }

    /**
     * A non-null presenter makes start() only reset the UDP side, without sending any device
     * command.
     */
    public FlowAfterBusiness(Context context, IFlowStub stub, HexPresenter hexPresenter) {
        super(context, stub);
        this.mHexPresenter = hexPresenter;
    }

    @Override
    public void start() {
        if (mHexPresenter != null) {
            //打印结束退出本模块
            //设置流程结束后不需要上传业务数据
            DeviceManager.UDP().setBusinessTag(false);
            DeviceManager.UDP().start();
            DeviceManager.UDP().resetDevState();
        } else {
            super.initialization();
            FunctionUrl url = mStub != null ? mStub.getFunctionUrl() : null;
            // Online unless the URL's RunMode is offline; offline mode skips the deduction
            // exchange and goes straight to quitting to BIOS.
            if (url.isOnline()) {
                //查询消费点数
                req_QueryDeductPoint();
            } else {
                //离线模式，直接退出到BIOS
                req_QuitToBoot();
            }
            // Cleared once the first request is sent; stop() sets it back to true.
            Controller.getInstance().mIsAfterBusiness = false;
        }
    }

    @Override
    public void stop() {
        super.finalize();
        //设置流程结束后不需要上传业务数据
        DeviceManager.UDP().setBusinessTag(false);
        DeviceManager.UDP().start();
        DeviceManager.UDP().resetDevState();
        // After marking the after-business phase, the device is also asked to quit to BIOS, but
        // only when it reports version type 0x02 and has a non-empty host.
        Controller.getInstance().mIsAfterBusiness = true;

        //是否为02设备
        if (DeviceManager.getInstance().getDeviceInfo() != null &&
                DeviceManager.getInstance().getDeviceInfo().getDeviceVersionType() == 0x02 &&
                !TextUtils.isEmpty(DeviceManager.device().mHost)) {
            //退出到BIOS
            req_QuitToBoot();
            //执行回收工作
            Runtime.getRuntime().gc();
        }
    }

    /**
     * 查询消费点数
     */
    public void req_QueryDeductPoint() {
        // The frame is 4 bytes, big-endian by ByteBuffer default: A0 86 00 01, where the trailing
        // short 1 asks for the query and 2 gives the fixed-deduction notice.
        int size = 4;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put((byte) 0xA0);
        buffer.put((byte) 0x86);
        buffer.putShort((short) 1);
        ((Buffer) buffer).flip();
        sendToDevice((byte) 0xA0, buffer.array());
        setStep(FlowStep.QUERY_DEDUCT_POINT_REQ);
        sendAppDataToJavascript(1002, mContext.getString(R.string.workGetQueryDeductPoint), null);
    }

    private void rsp_QueryDeductPoint(byte[] data) {
        int offset = 0;
        offset = offset + 4;
        byte myData[] = new byte[128];
        // Copies the 128 bytes after the 4-byte header, so the reply must be at least 132 bytes
        // long or arraycopy throws.
        System.arraycopy(data, offset, myData, 0, 128);
        setStep(FlowStep.QUERY_DEDUCT_POINT_RSP);
        sendAppDataToJavascript(1002, mContext.getString(R.string.workSendDeductPointToServer), null);
        // These 128 bytes are base64-encoded and posted to the server.
        postDeductPoint(myData);
    }

    /*
    * 通知设备固定消费
    * */
    private void req_QueryFixedDeductPoint(byte[] data) {

        // The frame length is 4 plus the payload; for a 128-byte server reply the frame is 132
        // bytes, A0 86 00 02 followed by the reply.
        int size = 4;
        if (data != null) {
            size += data.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put((byte) 0xA0);
        buffer.put((byte) 0x86);
        buffer.putShort((short) 0x0002);
        buffer.put(data);
        ((Buffer) buffer).flip();
        sendToDevice((byte) 0xA0, buffer.array());
        setStep(FlowStep.FIXED_DEDUCT_POINT_REQ);
        sendAppDataToJavascript(1002, mContext.getString(R.string.workNoticeDevFixedDeductPoint), null);
    }

    private void rsp_QueryFixedDeductPoint(byte[] data) {
        int offset = 0;
        offset = offset + 8;
        int len = 128;
        byte myData[] = new byte[len];
        // Reads bytes 8 to 135, so the reply needs at least 136 bytes.
        System.arraycopy(data, offset, myData, 0, len);
        setStep(FlowStep.FIXED_DEDUCT_POINT_RSP);
        // The fixed-deduction reply closes the points exchange; the next step tells the device to
        // quit to BIOS.
        req_QuitToBoot();
    }

    /**
     * 断开模块
     */
    private void req_DisconnectModule() {
        // The module and OBD disconnects send the same empty 0x0C command; only the recorded step
        // tells their replies apart.
        sendToDevice((byte) 0x0C, new byte[]{});
        setStep(FlowStep.QUIT_MODULE_REQ);
    }

    private void rsp_DisconnectModule(byte[] data) {
        setStep(FlowStep.QUIT_MODULE_RSP);
        //断开OBD
        req_DisconnectOBD();
    }

    /**
     * 断开OBD
     */
    private void req_DisconnectOBD() {
        sendToDevice((byte) 0x0C, new byte[]{});
        setStep(FlowStep.QUIT_OBD_REQ);
    }

    private void rsp_DisconnectOBD(byte[] data) {
        setStep(FlowStep.QUIT_OBD_RSP);
        //退出OBD后，执行消费流程
        req_QueryDeductPoint();
    }

    /**
     * 请求退到BIOS
     */
    private void req_QuitToBoot() {
        // Empty 0xC0 command; the reply carries the header of the device log file.
        sendToDevice((byte) 0xC0, new byte[]{});
        setStep(FlowStep.QUIT_BIOS_REQ);
    }

    private void rsp_QuitToBoot(byte[] data) {

        if (mDeviceLogFile != null) {
            mDeviceLogFile = null;
        }
        mDeviceLogFile = new DeviceFileReader();

        // Reply layout after a 2-byte prefix: 32-byte ASCII name at 2..33, int size at 34..37,
        // 16-byte MD5 at 38..53, short encrypt type at 54..55, short file type at 56..57, so the
        // data must be at least 58 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        ((Buffer) buffer).position(2);
        byte fileName[] = new byte[32];
        String curName = "";
        buffer.get(fileName);
        // Trailing padding is trimmed and any directory part is dropped, so only the base name is
        // kept.
        curName = new String(fileName, Charset.forName("US-ASCII")).trim();
        curName = new File(curName).getName();

        SimpleDateFormat sdf = new SimpleDateFormat("");
        mDeviceLogFile.mFileName = sdf.format(new Date()) + "_" + curName;
        mDeviceLogFile.mFilePath = Storage.ROOT + File.separator + "" + File.separator + "log" + File.separator;
        mDeviceLogFile.mFileSize = buffer.getInt();

        mDeviceLogFile.md5 = new byte[16];
        buffer.get(mDeviceLogFile.md5);

        mDeviceLogFile.mEncryptType = buffer.getShort();
        mDeviceLogFile.mFileType = buffer.getShort();

        mDeviceLogFile.prepare();
        setStep(FlowStep.QUIT_BIOS_RSP);
        // 告知用户： 终端数据日志文件传输开始!
        sendAppDataToJavascript(1002, mContext.getString(R.string.workDevStartUploadLog), null);
        //通知终端准备发送日志
        req_ReadyForDeviceLog();
    }

    /*
    通知设备准备发送日志-request
    CMD_CLASS=0xC0，无数据
    */
    private void req_ReadyForDeviceLog() {
        sendToDevice((byte) 0xC0, new byte[]{});
        setStep(FlowStep.QUERY_DEVICE_LOG_REQ);
    }

    /*
       通知设备准备发送日志-response
       取得终端数据日志文件内容并写入本地文件
       */
    private void rsp_ReadyForDeviceLog(byte[] data) {
        // Chunk layout: 2-byte prefix, int file offset at 2..5, int length at 6..9, then len
        // content bytes from index 10, which is where write starts reading.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        ((Buffer) buffer).position(2);
        int offset = buffer.getInt();
        int len = buffer.getInt();
        if (mDeviceLogFile != null) {
            // A chunk that arrives with no reader is dropped, but the step still advances.
            mDeviceLogFile.write(offset, data, 10, len);
        }
        setStep(FlowStep.QUERY_DEVICE_LOG_RSP);
        //保存终端日志-request
        req_DoneDeviceLog();
    }

    /*
      通知设备保存日志-request
      CMD_CLASS=0xC0，无数据
      */
    private void req_DoneDeviceLog() {
        sendToDevice((byte) 0xC0, new byte[]{});
        setStep(FlowStep.SAVE_DEVICE_LOG_REQ);
    }

    /*
     通知设备保存日志-response
     通知用户保存结果并校验MD5
     */
    private void rsp_DoneDeviceLog(byte[] data) {
        // The file is finished before it is hashed from mFilePath plus mFileName.
        mDeviceLogFile.finish();
        sendAppDataToJavascript(1002, mContext.getString(R.string.workDevOverUploadLog), null);
        // 38 skips the 2-byte prefix, the 32-byte name and the 4-byte size, the same position the
        // MD5 has in the quit-to-boot header.
        int offset = 32 + 4 + 2; //skip
        byte md5[] = new byte[16];
        System.arraycopy(data, offset, md5, 0, 16);
        byte[] localMd5 = ToolsMD5.md5(mDeviceLogFile.mFilePath + mDeviceLogFile.mFileName);
        ToolsMD5.compare(localMd5, md5);
        req_UploadDeviceLog();
        setStep(FlowStep.SAVE_DEVICE_LOG_RSP);
    }

    /*
    上传日志文件
    向设备发送两条 0xC0 命令
    */
    private void req_UploadDeviceLog() {
        // Two empty 0xC0 commands go out back to back before one step is recorded.
        sendToDevice((byte) 0xC0, new byte[]{});
        sendToDevice((byte) 0xC0, new byte[]{});
        setStep(FlowStep.QUIT_DEVICE_REQ);
    }

    /*
    上传日志文件-response
    */
    private void rsp_UploadDeviceLog(byte[] data) {
        setStep(FlowStep.QUIT_DEVICE_RSP);
        quitToUDP();
    }

    private void quitToUDP() {
        mStub.changeFlow(FlowStep.FINISH);
    }

    private void postDeductPoint(byte[] gatherMessage) {
        setStep(FlowStep.POST_DEDUCT_POINT_REQ);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ServerType", String.valueOf(1));
        params.put("DataType", String.valueOf(0));
        // DataPack carries the 128 gathered bytes in base64; ServerType 1 with DataType 0 marks
        // the deduction post.
        params.put("DataPack", Base64.encodeToString(gatherMessage, Base64.DEFAULT));
        final RequestParams reqParams = new RequestParams(params);
        final String finalUrl = URL;
        // The request is started on mHandler's thread, not on the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 10 * 1000 ms sets a 10-second timeout on the shared client.
                HTTPClient.getClient().setTimeout(10 * 1000);
                HTTPClient.post(finalUrl, reqParams, new BinaryResponse(new IResponseStub() {
                    @Override
                    public void success(String result) {
                        setStep(FlowStep.POST_DEDUCT_POINT_RSP);
                        // The server answers in base64; the decoded bytes become the payload of
                        // the fixed-deduction frame.
                        byte[] decodeBase64 = Base64.decode(result, Base64.DEFAULT);
                        req_QueryFixedDeductPoint(decodeBase64);
                    }

                    // On any HTTP error the flow finishes without the fixed-deduction notice or
                    // the quit to BIOS.
                    @Override
                    public void error(String error) {
                        //直接退出
                        mStub.changeFlow(FlowStep.FINISH);
                    }
                }));
            }
        });
    }

    private void postLogout() {
        setStep(FlowStep.POST_LOGOUT_REQ);
        Map<String, String> params = new HashMap<String, String>();
        // ServerType 7 with empty DataType and DataPack; success and error both end at
        // POST_LOGOUT_RSP.
        params.put("ServerType", String.valueOf(7));
        params.put("DataType", String.valueOf(""));
        params.put("DataPack", "");
        RequestParams reqParams = new RequestParams(params);
        HTTPClient.post(URL, reqParams, new BinaryResponse(new IResponseStub() {
            @Override
            public void success(String result) {
                setStep(FlowStep.POST_LOGOUT_RSP);
            }

            @Override
            public void error(String error) {
                setStep(FlowStep.POST_LOGOUT_RSP);
            }
        }));
    }

    private void postApplicationLog() {

    }

    private void postDeviceLog() {

    }

    @Override
    public void goon(String operation) {

    }
}
