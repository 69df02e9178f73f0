// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient): a local, in-memory IM client.
// connect() takes the user id from the token (the part before ':' or the whole token); messages
// sent, inserted or received are kept per user and per conversation (type + target id) with
// increasing ids and times; conversation list, unread counts and history pages are built from that
// store (message expansions too). Callbacks run on the main looper. receiveMessage() delivers a
// message from another user (the IM server's delivery, to the store of the user it is for).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {
    private static final String TAG = "RongIMClient";

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        RC_NET_UNAVAILABLE(30002, "not connected"),
        PARAMETER_ERROR(33003, "invalid parameter");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public enum ConnectionErrorCode {
        UNKNOWN(-1),
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, UNCONNECTED, SIGN_OUT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /** One conversation of the store: its messages in time order plus its list state. */
    private static class Record {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        String title;
        String portrait;
        boolean top;
        boolean listed;
        long operationTime;

        Record(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new HashMap<>();
    private static ConnectionStatusListener sConnectionStatusListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // user id -> (conversation key -> record); each user has a store of his own, like a local DB.
    private final Map<String, Map<String, Record>> mStores = new HashMap<>();
    private final List<OnReceiveMessageWrapperListener> mReceiveListeners = new CopyOnWriteArrayList<>();
    private String mCurrentUserId;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private int mLastMessageId;
    private long mLastTime;

    static {
        registerMessageType(io.rong.message.TextMessage.class);
        registerMessageType(io.rong.message.ImageMessage.class);
        registerMessageType(io.rong.message.FileMessage.class);
        registerMessageType(io.rong.message.VoiceMessage.class);
        registerMessageType(io.rong.message.HQVoiceMessage.class);
        registerMessageType(io.rong.message.SightMessage.class);
        registerMessageType(io.rong.message.CommandMessage.class);
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    // ---- connection ----

    public static void connect(String token, ConnectCallback callback) {
        sInstance.doConnect(token, callback);
    }

    private void doConnect(String token, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                    }
                }
            });
            return;
        }
        int colon = token.indexOf(':');
        final String userId = colon > 0 ? token.substring(0, colon) : token;
        synchronized (this) {
            mCurrentUserId = userId;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(new Runnable() {
            @Override
            public void run() {
                // A disconnect or another connect in between wins.
                if (!userId.equals(getCurrentUserId())) {
                    return;
                }
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(userId);
                }
            }
        });
    }

    public void disconnect() {
        synchronized (this) {
            mCurrentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    public void logout() {
        synchronized (this) {
            mCurrentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        synchronized (this) {
            mStatus = status;
        }
        ConnectionStatusListener listener = sConnectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    private synchronized boolean isConnected() {
        return mCurrentUserId != null && mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    // ---- message types ----

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        synchronized (sMessageTypes) {
            sMessageTypes.put(tag != null ? tag.value() : type.getName(), type);
        }
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        for (Class<? extends MessageContent> type : types) {
            registerMessageType(type);
        }
    }

    /**
     * Builds the content of a registered type from its encoded bytes, through the type's
     * (byte[]) constructor. Returns null for an unknown type.
     */
    public static MessageContent decodeContent(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (sMessageTypes) {
            type = sMessageTypes.get(objectName);
        }
        if (type == null) {
            Log.w(TAG, "unregistered message type " + objectName);
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            Log.e(TAG, "cannot decode " + objectName, e);
            return null;
        }
    }

    // ---- listeners ----

    public void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        if (listener != null && !mReceiveListeners.contains(listener)) {
            mReceiveListeners.add(listener);
        }
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        mReceiveListeners.remove(listener);
    }

    // ---- sending and inserting ----

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        send(message, callback, false);
    }

    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback, true);
    }

    private void send(final Message message, final IRongCallback.ISendMessageCallback callback, final boolean media) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(message, ErrorCode.PARAMETER_ERROR);
                    }
                }
            });
            return;
        }
        final boolean connected = isConnected();
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(mCurrentUserId);
            message.setSentStatus(Message.SentStatus.SENDING);
            message.setSentTime(nextTime());
            store(message);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
                if (!connected) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                if (media && message.getContent() instanceof MediaMessageContent) {
                    // Nothing is uploaded: the local file stands for the remote copy.
                    MediaMessageContent mediaContent = (MediaMessageContent) message.getContent();
                    if (mediaContent.getMediaUrl() == null) {
                        mediaContent.setMediaUrl(mediaContent.getLocalPath());
                    }
                    if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                        ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                    }
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(mCurrentUserId);
            message.setSentStatus(sentStatus);
            message.setSentTime(sentTime > 0 ? sentTime : nextTime());
            store(message);
        }
        succeed(callback, message);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId(senderUserId);
            message.setReceivedStatus(receivedStatus != null ? receivedStatus : new Message.ReceivedStatus(0));
            message.setSentTime(sentTime > 0 ? sentTime : nextTime());
            message.setReceivedTime(System.currentTimeMillis());
            store(message);
        }
        succeed(callback, message);
    }

    // ---- receiving ----

    /**
     * Delivers a message sent by another user to the current one: it is stored as received and
     * unread, then every receive listener is told. The message must carry conversation type,
     * target id (the peer for a private chat, the group id for a group) and content; a missing
     * sender defaults to the target id.
     */
    public void receiveMessage(final Message message) {
        receiveMessage(getCurrentUserId(), message);
    }

    /**
     * The IM server's delivery of a message to user toUserId: it goes to that user's store (as
     * the server keeps it for a user who is not connected here); the receive listeners are told
     * when that user is the one connected.
     */
    public void receiveMessage(String toUserId, final Message message) {
        final boolean current;
        synchronized (this) {
            current = toUserId != null && toUserId.equals(mCurrentUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            if (message.getSenderUserId() == null) {
                message.setSenderUserId(message.getTargetId());
            }
            if (message.getReceivedStatus() == null) {
                message.setReceivedStatus(new Message.ReceivedStatus(0));
            }
            message.setSentStatus(Message.SentStatus.SENT);
            message.setReceivedTime(System.currentTimeMillis());
            if (message.getSentTime() <= 0) {
                message.setSentTime(nextTime());
            }
            store(message, toUserId);
        }
        if (!current) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnReceiveMessageWrapperListener listener : mReceiveListeners) {
                    listener.onReceived(message, 0, false, false);
                }
            }
        });
    }

    /**
     * Same as {@link #receiveMessage(String, Message)} for a message given in wire form: the
     * content is decoded from its JSON bytes through the registered type named objectName.
     */
    public Message receiveMessage(String toUserId, Conversation.ConversationType type, String targetId, String senderUserId,
                                  String objectName, byte[] content) {
        MessageContent decoded = decodeContent(objectName, content);
        if (decoded == null) {
            return null;
        }
        Message message = Message.obtain(targetId, type, decoded);
        message.setSenderUserId(senderUserId);
        message.setObjectName(objectName);
        receiveMessage(toUserId, message);
        return message;
    }

    // ---- reading ----

    /**
     * Up to count messages stored before the message oldestMessageId (or the latest ones when it
     * is -1 or 0), newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null) {
                int end = record.messages.size();
                if (oldestMessageId > 0) {
                    end = -1;
                    for (int i = 0; i < record.messages.size(); i++) {
                        if (record.messages.get(i).getMessageId() == oldestMessageId) {
                            end = i;
                            break;
                        }
                    }
                }
                for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                    result.add(record.messages.get(i));
                }
            }
        }
        succeed(callback, result);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /**
     * Listed conversations, pinned ones first, then by latest activity.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        final Map<Conversation, Long> activity = new HashMap<>();
        synchronized (this) {
            for (Record record : store().values()) {
                if (record.listed) {
                    Conversation conversation = snapshot(record);
                    list.add(conversation);
                    activity.put(conversation, Math.max(record.operationTime, conversation.getSentTime()));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(activity.get(b), activity.get(a));
            }
        });
        succeed(callback, list);
    }

    /**
     * Listed conversations of the given types with messages (of the given object names) whose
     * searchable words contain the keyword, in list order, each with its match count.
     */
    public void searchConversations(final String keyword, final Conversation.ConversationType[] types, final String[] objectNames,
                                    final ResultCallback<List<io.rong.imlib.model.SearchConversationResult>> callback) {
        getConversationList(new ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<io.rong.imlib.model.SearchConversationResult> result = new ArrayList<>();
                List<Conversation.ConversationType> typeList = Arrays.asList(types);
                List<String> names = Arrays.asList(objectNames);
                for (Conversation conversation : conversations) {
                    if (!typeList.contains(conversation.getConversationType())) {
                        continue;
                    }
                    int count = 0;
                    synchronized (RongIMClient.this) {
                        Record record = record(conversation.getConversationType(), conversation.getTargetId(), false);
                        for (Message message : record.messages) {
                            if (names.contains(message.getObjectName()) && matches(message, keyword)) {
                                count++;
                            }
                        }
                    }
                    if (count > 0) {
                        result.add(new io.rong.imlib.model.SearchConversationResult(conversation, count));
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Messages of the conversation whose searchable words contain the keyword, sent before
     * beginTime (0: from the latest), newest first, at most count (0: all).
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null) {
                for (int i = record.messages.size() - 1; i >= 0 && (count <= 0 || result.size() < count); i--) {
                    Message message = record.messages.get(i);
                    if ((beginTime <= 0 || message.getSentTime() < beginTime) && matches(message, keyword)) {
                        result.add(message);
                    }
                }
            }
        }
        succeed(callback, result);
    }

    private static boolean matches(Message message, String keyword) {
        List<String> words = message.getContent() == null ? null : message.getContent().getSearchableWord();
        if (words == null || keyword == null) {
            return false;
        }
        for (String word : words) {
            if (word != null && word.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** The conversation, or null when it is not in the list. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation conversation = null;
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null && record.listed) {
                conversation = snapshot(record);
            }
        }
        succeed(callback, conversation);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Record record : store().values()) {
                if (record.listed) {
                    total += unread(record);
                }
            }
        }
        succeed(callback, total);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        int count;
        synchronized (this) {
            Record record = record(type, targetId, false);
            count = record == null ? 0 : unread(record);
        }
        succeed(callback, count);
    }

    // ---- changing conversations ----

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null) {
                for (Message message : record.messages) {
                    if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                        message.getReceivedStatus().setRead();
                    }
                }
            }
        }
        succeed(callback, true);
    }

    /** Takes the conversation off the list; its messages stay and a new one lists it again. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null && record.listed) {
                record.listed = false;
                record.top = false;
                removed = true;
            }
        }
        succeed(callback, removed);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, boolean needCreate,
                                     ResultCallback<Boolean> callback) {
        boolean done = false;
        synchronized (this) {
            Record record = record(type, targetId, needCreate);
            if (record != null && (record.listed || needCreate)) {
                record.top = isTop;
                record.listed = true;
                record.operationTime = nextTime();
                done = true;
            }
        }
        succeed(callback, done);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        setConversationToTop(type, targetId, isTop, true, callback);
    }

    /** Sets the title and portrait the list shows for this conversation (null keeps a value). */
    public void updateConversationInfo(Conversation.ConversationType type, String targetId, String title, String portrait,
                                       ResultCallback<Boolean> callback) {
        synchronized (this) {
            Record record = record(type, targetId, true);
            if (title != null) {
                record.title = title;
            }
            if (portrait != null) {
                record.portrait = portrait;
            }
        }
        succeed(callback, true);
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        // No peer client runs here, so the typing state has nobody to reach.
        Log.d(TAG, "typing " + typingContentType + " in " + type + ":" + targetId);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean any = false;
        synchronized (this) {
            for (Record record : store().values()) {
                for (Iterator<Message> it = record.messages.iterator(); it.hasNext(); ) {
                    int id = it.next().getMessageId();
                    for (int wanted : messageIds) {
                        if (id == wanted) {
                            it.remove();
                            any = true;
                            break;
                        }
                    }
                }
            }
        }
        succeed(callback, any);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Record record = record(type, targetId, false);
            if (record != null) {
                record.messages.clear();
            }
        }
        succeed(callback, true);
    }

    /** A recalled message leaves the store on this side. */
    public void recallMessage(Message message, String pushContent, ResultCallback<Boolean> callback) {
        if (message == null) {
            succeed(callback, false);
            return;
        }
        deleteMessages(new int[]{message.getMessageId()}, callback);
    }

    /** Adds or replaces key/value pairs of the expansion of the stored message with that UId. */
    public void updateMessageExpansion(Map<String, String> expansion, String messageUId, OperationCallback callback) {
        boolean found;
        synchronized (this) {
            Message message = findByUId(messageUId);
            found = message != null;
            if (found) {
                HashMap<String, String> merged = message.getExpansion() != null
                        ? message.getExpansion() : new HashMap<String, String>();
                merged.putAll(expansion);
                message.setExpansion(merged);
            }
        }
        operationDone(callback, found);
    }

    /** Removes keys from the expansion of the stored message with that UId. */
    public void removeMessageExpansion(List<String> keyArray, String messageUId, OperationCallback callback) {
        boolean found;
        synchronized (this) {
            Message message = findByUId(messageUId);
            found = message != null;
            if (found && message.getExpansion() != null) {
                message.getExpansion().keySet().removeAll(keyArray);
            }
        }
        operationDone(callback, found);
    }

    // ---- store internals (call with the lock held) ----

    private Message findByUId(String uId) {
        for (Record record : store().values()) {
            for (Message message : record.messages) {
                if (message.getUId() != null && message.getUId().equals(uId)) {
                    return message;
                }
            }
        }
        return null;
    }

    private void operationDone(final OperationCallback callback, final boolean ok) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            }
        });
    }

    private Map<String, Record> store() {
        return store(mCurrentUserId);
    }

    private Map<String, Record> store(String userId) {
        String user = userId == null ? "" : userId;
        Map<String, Record> store = mStores.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            mStores.put(user, store);
        }
        return store;
    }

    private Record record(Conversation.ConversationType type, String targetId, boolean create) {
        return record(store(), type, targetId, create);
    }

    private Record record(Map<String, Record> store, Conversation.ConversationType type, String targetId, boolean create) {
        if (type == null || targetId == null) {
            return null;
        }
        String key = type.getValue() + ":" + targetId;
        Record record = store.get(key);
        if (record == null && create) {
            record = new Record(type, targetId);
            store.put(key, record);
        }
        return record;
    }

    private long nextTime() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    /** Gives the message its id and, if its type is persisted, files it in time order. */
    private void store(Message message) {
        store(message, mCurrentUserId);
    }

    private void store(Message message, String userId) {
        message.setMessageId(++mLastMessageId);
        message.setUId(UUID.randomUUID().toString());
        if ((MessageContent.flagOf(message.getContent()) & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        Record record = record(store(userId), message.getConversationType(), message.getTargetId(), true);
        int at = record.messages.size();
        while (at > 0 && record.messages.get(at - 1).getSentTime() > message.getSentTime()) {
            at--;
        }
        record.messages.add(at, message);
        record.listed = true;
    }

    private int unread(Record record) {
        int count = 0;
        for (Message message : record.messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !message.getReceivedStatus().isRead()
                    && (MessageContent.flagOf(message.getContent()) & MessageTag.ISCOUNTED) != 0) {
                count++;
            }
        }
        return count;
    }

    private Conversation snapshot(Record record) {
        Conversation conversation = Conversation.obtain(record.type, record.targetId, record.title);
        conversation.setPortraitUrl(record.portrait);
        conversation.setTop(record.top);
        conversation.setUnreadMessageCount(unread(record));
        if (!record.messages.isEmpty()) {
            conversation.setMessage(record.messages.get(record.messages.size() - 1));
        }
        return conversation;
    }

    private <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
