package com.lanmerel.femv2.acdp2tcp;

/**
 * Events raised by the TCP client; resendcountnull hands back the packet itself once its send
 * count is used up.
 */
public interface ISocketTcpClientCallback {
    /// <summary>
    /// 表示发送数据完成
    /// </summary>
    void sendOk(long requestId);
    /// <summary>
    /// 发送超时
    /// </summary>
    void timeout(long requestId);
    /// <summary>
    /// 收到数据，包括错误帧
    /// </summary>
    void  receive(byte[] buffer, int index);
    /// <summary>
    /// 错误
    /// </summary>
    void error(int level, String msg);
    /// <summary>
    /// 表示TCP别连接上
    /// </summary>
    void   tcpConnected();
    /// <summary>
    /// 表示TCP断开连接
    /// </summary>
    void  tcpDisconnected();
    /// <summary>
    /// 表示发送队列为空，此时可以添加新的数据
    /// </summary>
    void idle();
    /// <summary>
    /// 发送次数用完，接收还是null
    /// </summary>
    void  resendcountnull(SendDataObject pack);
}
