/*
 * Sends file data to the device over DevAccess's TCP link. reqSendData builds one 138-byte
 * big-endian packet, made of three shorts, the remaining byte count and the first 128 data bytes,
 * and passes it to sendData. Connection events register the net listener or close the client, and
 * they report through notifyListener with code -1. Timeouts and errors restart the UDP side, and
 * errors also close the TCP client.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ErrorCode;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 向设备发送文件数据
 * 每包结构：
 * 业务流程号   | 2byte   |
 * 包应用号     | 2byte   |
 * 包应用版本   | 2byte   |
 * 文件头       | 4byte   |
 * 文件数据     | 128byte |
 * 数据按大端方式排列
 */
public final class SendFileToDev extends DevAccess {

    /***
     * 每包最大数据长度
     */
    private final static int START_OF_FILE_BYTES = 128;

    /***
     * 每次请求发送的数据长度
     */
    private final static int REQ_BYTE_BUFF_LEN = START_OF_FILE_BYTES + 10;

    /**
     * Starts as the data length, or 0 when data is null; reqSendData refuses to build a packet
     * when it is below 1.
     */
    private int mRemainDataCount = 0;

    public SendFileToDev(byte flowNo, short businessNo, short applicationNo, short applicationVersion,
                         byte[] data,
                         DevAccess.DevAccessListener listener) {
        super(flowNo, businessNo, applicationNo, applicationVersion, data, listener);
        if (null != data) {
            mRemainDataCount = data.length;
        }
    }

    private void reqSendData() {

        if (mRemainDataCount < 1) {
            notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.sendDataIsNull));
            return;
        }

        // An existing buffer of at least 138 bytes is cleared and reused; otherwise a new one is
        // allocated.
        if (null != mByteBuffer && mByteBuffer.capacity() >= REQ_BYTE_BUFF_LEN) {
            ((Buffer) mByteBuffer).clear();//清空
        } else {
            mByteBuffer = ByteBuffer.allocate(REQ_BYTE_BUFF_LEN);
        }

        mByteBuffer.putShort(mBusinessNo);
        mByteBuffer.putShort(mAppNo);
        mByteBuffer.putShort(mAppVersion);
        // The header is 2+2+2+4 = 10 bytes, so the header plus 128 data bytes fills exactly
        // REQ_BYTE_BUFF_LEN.
        mByteBuffer.putInt(mRemainDataCount);
        // Copies exactly 128 bytes from the start of mData, so mData must hold at least 128 bytes
        // or put throws.
        mByteBuffer.put(mData, 0, START_OF_FILE_BYTES);
        ((Buffer) mByteBuffer).flip();
        // array() returns the whole backing array, whatever limit flip set.
        sendData(mByteBuffer.array());
    }

    @Override
    public void tcpConnected() {
        registerNetListener();
        notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.connectServerOK));
    }

    @Override
    public void tcpDisconnected() {
        closeTcpClient();
        notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.connectServerError));
    }

    @Override
    public void tcpReceive(byte[] bytes, int length) {
        if (bytes == null) {
            notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.recvDataIsNull));
            return;
        }

        // Replies are checked only while the step is STEP_REQ, by combining bytes[0] and bytes[1]
        // and comparing the result with FRAME_START.
        if (STEP_REQ == mExeStep) {
            //流程校验
            int recvFlowNo = bytes[0] << 8 | bytes[1];
            if (FRAME_START == recvFlowNo) {
                int flowNo = mFlowNo;
                int recvStatus = bytes[4];
            }
        }
    }

    @Override
    public void tcpTimeout() {
        DeviceManager.UDP().start();
    }

    @Override
    public void tcpError(int rspCode, String rspMsg) {
        // ErrorCode.CONN is reported as a connection failure, and every other code as a generic
        // network error.
        DeviceManager.UDP().start();
        closeTcpClient();
        if (ErrorCode.CONN == rspCode) {
            notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.connectServerError));
        } else {
            notifyListener(-1, AppContext.getInstance().getResources().getString(R.string.netError));
        }
    }

    @Override
    public void idle() {

    }

    @Override
    public void resendcountnull(SendDataObject sendObj) {

    }

    @Override
    public void tcpSendOk() {

    }
}
