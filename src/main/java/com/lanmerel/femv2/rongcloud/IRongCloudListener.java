/*
 * Callback contract for the RongCloud messaging layer. The ten TYPE_ constants, numbered 1 to 10,
 * name the operation being reported, and that number arrives as the type argument of onError,
 * onFail and onSuccess, so one listener can serve every operation by switching on it. Incoming
 * messages take the separate onMessage path.
 */
package com.lanmerel.femv2.rongcloud;

import io.rong.imlib.model.Message;

public interface IRongCloudListener {

    /**
     * 融云连接
     */
    int TYPE_CONNECT = 1;

    /**
     * 融云连接状态
     */
    int TYPE_CONNECT_STATUS = 2;

    /**
     * 获取会话信息
     */
    int TYPE_CONVERSATION = 3;

    /**
     * 获取会话列表
     */
    int TYPE_CONVERSATION_LIST = 4;

    /**
     * 清除会话信息
     */
    int TYPE_CLEAR_CONVERSATION = 5;

    /**
     * 发送消息
     */
    int TYPE_SEND_MESSAGE = 6;

    /**
     * 获取历史消息
     */
    int TYPE_HISTORY_MESSAGE = 7;

    /**
     * 最新消息
     */
    int TYPE_LATEST_MESSAGE = 8;

    /**
     * 未读消息
     */
    int TYPE_UNREAD_MESSAGE = 9;

    /**
     * 上传文件
     */
    int TYPE_UPLOAD_FILE = 10;

    /**
     * 显示错误提示内容
     */
    void onError(int type, String errStr, Message message);

    /**
     * 显示失败内容
     */
    void onFail(int type, Object object);

    /**
     *  显示成功内容
     */
    void onSuccess(int type, Object objectExtra1, Object objectExtra2);

    /**
     * 收到消息
     *
     * @param message 消息内容
     */
    void onMessage(Message message, int left, boolean offline);

}
