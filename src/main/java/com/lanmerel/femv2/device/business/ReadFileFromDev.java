/*
 * A DevAccess subclass that adds no behavior of its own. The constructor passes every argument to
 * DevAccess, and every TCP callback it overrides has an empty body. Connection, receive, timeout,
 * error, idle, resend and send-complete events therefore have no effect here.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.acdp2tcp.SendDataObject;

/**
 * 从设备读取文件数据
 */
public final class ReadFileFromDev extends DevAccess {

    public ReadFileFromDev(byte flowNo, short businessNo, short applicationNo, short applicationVersion,
                           byte[] data, DevAccess.DevAccessListener listener) {
        super(flowNo, businessNo, applicationNo, applicationVersion, data, listener);
    }

    @Override
    public void tcpConnected() {

    }

    @Override
    public void tcpDisconnected() {

    }

    @Override
    public void tcpReceive(byte[] bytes, int length) {

    }

    @Override
    public void tcpTimeout() {

    }

    @Override
    public void tcpError(int rspCode, String rspMsg) {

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
