// Stand-in for the RongCloud IM SDK (io.rong.imkit.RongIM): the older facade of the UI kit, kept by
// the app for connecting, sending, inserting, recalling and opening a conversation. It forwards to
// IMCenter / RongIMClient; startConversation opens the activity registered with RouteUtils.
package io.rong.imkit;

import android.content.Context;
import android.os.Bundle;

import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIM {
    private static final RongIM sInstance = new RongIM();

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appKey) {
        IMCenter.init(context, appKey, true);
    }

    public static void init(Context context, String appKey, boolean enablePush) {
        IMCenter.init(context, appKey, enablePush);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        IMCenter.getInstance().connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongConfigCenter.conversationListConfig().setBehaviorListener(listener);
    }

    public void disconnect() {
        IMCenter.getInstance().disconnect();
    }

    public void logout() {
        IMCenter.getInstance().logout();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setCurrentUserInfo(userInfo);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        RouteUtils.routeToConversationActivity(context, type, targetId, bundle);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        IMCenter.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        IMCenter.getInstance().sendMediaMessage(message, pushContent, pushData, callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        IMCenter.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        IMCenter.getInstance().insertIncomingMessage(type, targetId, senderId, receivedStatus, content, sentTime, callback);
    }

    public void recallMessage(Message message, String pushContent) {
        IMCenter.getInstance().recallMessage(message, pushContent, null);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }
}
