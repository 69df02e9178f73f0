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
import java.util.function.BiConsumer;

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
        if (!interceptedOnSend(message)) {
            RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new Sending(false, callback));
        }
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        if (!interceptedOnSend(message)) {
            RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, new Sending(true, callback));
        }
    }

    private boolean interceptedOnSend(Message message) {
        MessageInterceptor interceptor = mInterceptor;
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) {
            Log.d(TAG, "send stopped by the interceptor");
            return true;
        }
        return false;
    }

    /**
     * The callback of one send: tells the event listeners of each step (a SendEvent, or a SendMediaEvent for a
     * media send; both number ATTACH, SUCCESS and ERROR alike), then the caller's callback.
     */
    private class Sending implements IRongCallback.ISendMediaMessageCallback {
        private final MessageInterceptor interceptor = mInterceptor;
        private final boolean media;
        private final IRongCallback.ISendMessageCallback callback;

        Sending(boolean media, IRongCallback.ISendMessageCallback callback) {
            this.media = media;
            this.callback = callback;
        }

        @Override
        public void onProgress(Message message, int progress) {
            notifySend(SendMediaEvent.PROGRESS, message, progress, null);
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
            }
        }

        @Override
        public void onCanceled(Message message) {
            notifySend(SendMediaEvent.CANCEL, message, 0, null);
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
            }
        }

        @Override
        public void onAttached(Message message) {
            notifySend(SendEvent.ATTACH, message, 0, null);
            if (callback != null) {
                callback.onAttached(message);
            }
        }

        @Override
        public void onSuccess(Message message) {
            if (interceptor != null) {
                interceptor.interceptOnSentMessage(message);
            }
            notifySend(SendEvent.SUCCESS, message, 100, null);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            notifySend(SendEvent.ERROR, message, 0, errorCode);
            if (callback != null) {
                callback.onError(message, errorCode);
            }
        }

        private void notifySend(int event, Message message, int progress, RongIMClient.ErrorCode code) {
            for (MessageEventListener listener : mEventListeners) {
                if (media) {
                    listener.onSendMediaMessage(new SendMediaEvent(event, message, progress, code));
                } else {
                    listener.onSendMessage(new SendEvent(event, message, code));
                }
            }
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

    private RongIMClient.ResultCallback<Message> inserted(RongIMClient.ResultCallback<Message> callback) {
        return telling((listener, message) -> listener.onInsertMessage(new InsertEvent(message)), callback);
    }

    public void deleteMessages(final Conversation.ConversationType type, final String targetId, final int[] messageIds,
                               final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, telling((listener, deleted) ->
                listener.onDeleteMessage(new DeleteEvent(type, targetId, messageIds)), callback));
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, telling((listener, cleared) ->
                listener.onClearMessages(new ClearEvent(type, targetId)), callback));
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

    private RongIMClient.ResultCallback<Boolean> refreshed(RongIMClient.ResultCallback<Boolean> callback) {
        return telling((listener, done) -> listener.onRefreshEvent(new RefreshEvent(null)), callback);
    }

    public void recallMessage(final Message message, String pushContent, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().recallMessage(message, pushContent, telling((listener, recalled) -> {
            if (recalled) {
                listener.onRecallEvent(new RecallEvent(message.getConversationType(), message.getTargetId(),
                        message.getMessageId()));
            }
        }, callback));
    }

    /** Tells each event listener of a store change that succeeded, then passes the result or error to the callback. */
    private <T> RongIMClient.ResultCallback<T> telling(final BiConsumer<MessageEventListener, T> tell,
                                                       final RongIMClient.ResultCallback<T> callback) {
        return new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                for (MessageEventListener listener : mEventListeners) {
                    tell.accept(listener, result);
                }
                if (callback != null) {
                    callback.onSuccess(result);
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
}
