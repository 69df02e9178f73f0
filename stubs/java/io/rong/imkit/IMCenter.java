// Stand-in for the RongCloud IM SDK (io.rong.imkit.IMCenter): the UI kit's entry to the local IM
// client. Every send, insert, delete, recall and clear goes through the message interceptor to
// RongIMClient and is then reported to the message event listeners (the open screens); received
// messages go through the interceptor to the extension modules and the receive listeners.
package io.rong.imkit;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.RecallEvent;
import io.rong.imkit.event.actionevent.RefreshEvent;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMCenter {
    private static final String TAG = "IMCenter";
    private static final IMCenter sInstance = new IMCenter();

    private final List<MessageEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<RongIMClient.OnReceiveMessageWrapperListener> mReceiveListeners = new CopyOnWriteArrayList<>();
    private MessageInterceptor mInterceptor;

    private IMCenter() {
        RongIMClient.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                MessageInterceptor interceptor = mInterceptor;
                if (interceptor != null && interceptor.interceptReceivedMessage(message, left, hasPackage, offline)) {
                    return true;
                }
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onReceivedMessage(message);
                }
                for (RongIMClient.OnReceiveMessageWrapperListener listener : mReceiveListeners) {
                    listener.onReceived(message, left, hasPackage, offline);
                }
                return false;
            }
        });
    }

    public static IMCenter getInstance() {
        return sInstance;
    }

    /** Starts the kit: the registered extension modules get onInit. */
    public static void init(Context context, String appKey, boolean enablePush) {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onInit(context, appKey);
        }
    }

    public void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
        RongIMClient.getInstance().logout();
    }

    // ---- listeners ----

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void addMessageEventListener(MessageEventListener listener) {
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    /** Removes that listener; null removes nothing. */
    public void removeMessageEventListener(MessageEventListener listener) {
        if (listener == null) {
            Log.w(TAG, "removeMessageEventListener(null) removes nothing");
            return;
        }
        mEventListeners.remove(listener);
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        if (listener != null && !mReceiveListeners.contains(listener)) {
            mReceiveListeners.add(listener);
        }
    }

    public void removeOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        mReceiveListeners.remove(listener);
    }

    // ---- store changes ----

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final MessageInterceptor interceptor = mInterceptor;
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) {
            Log.d(TAG, "send stopped by the interceptor");
            return;
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onSendMessage(new SendEvent(SendEvent.ATTACH, message, null));
                }
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (interceptor != null) {
                    interceptor.interceptOnSentMessage(message);
                }
                for (MessageEventListener listener : mEventListeners) {
                    listener.onSendMessage(new SendEvent(SendEvent.SUCCESS, message, null));
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onSendMessage(new SendEvent(SendEvent.ERROR, message, errorCode));
                }
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        final MessageInterceptor interceptor = mInterceptor;
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) {
            Log.d(TAG, "send stopped by the interceptor");
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
                notifyMedia(SendMediaEvent.PROGRESS, message, progress, null);
                if (callback != null) {
                    callback.onProgress(message, progress);
                }
            }

            @Override
            public void onCanceled(Message message) {
                notifyMedia(SendMediaEvent.CANCEL, message, 0, null);
                if (callback != null) {
                    callback.onCanceled(message);
                }
            }

            @Override
            public void onAttached(Message message) {
                notifyMedia(SendMediaEvent.ATTACH, message, 0, null);
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (interceptor != null) {
                    interceptor.interceptOnSentMessage(message);
                }
                notifyMedia(SendMediaEvent.SUCCESS, message, 100, null);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                notifyMedia(SendMediaEvent.ERROR, message, 0, errorCode);
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    private void notifyMedia(int event, Message message, int progress, RongIMClient.ErrorCode code) {
        for (MessageEventListener listener : mEventListeners) {
            listener.onSendMediaMessage(new SendMediaEvent(event, message, progress, code));
        }
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        MessageInterceptor interceptor = mInterceptor;
        if (interceptor != null && interceptor.interceptOnInsertOutgoingMessage(type, targetId, sentStatus, content, sentTime)) {
            return;
        }
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, inserted(callback));
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        MessageInterceptor interceptor = mInterceptor;
        if (interceptor != null
                && interceptor.interceptOnInsertIncomingMessage(type, targetId, senderId, receivedStatus, content, sentTime)) {
            return;
        }
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderId, receivedStatus, content, sentTime,
                inserted(callback));
    }

    private RongIMClient.ResultCallback<Message> inserted(final RongIMClient.ResultCallback<Message> callback) {
        return new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onInsertMessage(new InsertEvent(message));
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    public void deleteMessages(final Conversation.ConversationType type, final String targetId, final int[] messageIds,
                               final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onDeleteMessage(new DeleteEvent(type, targetId, messageIds));
                }
                if (callback != null) {
                    callback.onSuccess(deleted);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean cleared) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onClearMessages(new ClearEvent(type, targetId));
                }
                if (callback != null) {
                    callback.onSuccess(cleared);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /** Takes the conversation off the list and tells the listeners (a RefreshEvent without message). */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, refreshed(callback));
    }

    /** Pins or unpins the conversation and tells the listeners (a RefreshEvent without message). */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     boolean needCreate, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, needCreate, refreshed(callback));
    }

    private RongIMClient.ResultCallback<Boolean> refreshed(final RongIMClient.ResultCallback<Boolean> callback) {
        return new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                for (MessageEventListener listener : mEventListeners) {
                    listener.onRefreshEvent(new RefreshEvent(null));
                }
                if (callback != null) {
                    callback.onSuccess(done);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    public void recallMessage(final Message message, String pushContent, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().recallMessage(message, pushContent, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean recalled) {
                if (recalled) {
                    for (MessageEventListener listener : mEventListeners) {
                        listener.onRecallEvent(new RecallEvent(message.getConversationType(), message.getTargetId(),
                                message.getMessageId()));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(recalled);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }
}
