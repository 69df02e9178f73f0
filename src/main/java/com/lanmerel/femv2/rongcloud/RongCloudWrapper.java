package com.lanmerel.femv2.rongcloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.CommonConst;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.bean.BaiduTranslateTextBean;
import com.lanmerel.femv2.rongcloud.bean.TranslationInfo;
import com.lanmerel.femv2.rongcloud.message.BargainingOrderMessage;
import com.lanmerel.femv2.rongcloud.message.CustomerReceptionMsg;
import com.lanmerel.femv2.rongcloud.message.GroupMemberEventMessage;
import com.lanmerel.femv2.rongcloud.message.NotifyCustomersOfConversationMsg;
import com.lanmerel.femv2.rongcloud.message.OrderDetailMessage;
import com.lanmerel.femv2.rongcloud.message.OrderInformationMessage;
import com.lanmerel.femv2.rongcloud.message.ShareTextToACDPMessage;
import com.lanmerel.femv2.rongcloud.message.TransTextMessage;
import com.lanmerel.femv2.rongcloud.message.YhFileMessage;
import com.lanmerel.femv2.rongcloud.module.ExtensionConfig;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.rongcloud.provider.BargainingOrderMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.CustomTextMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.GroupConversationProvider;
import com.lanmerel.femv2.rongcloud.provider.GroupEventMsgProvider;
import com.lanmerel.femv2.rongcloud.provider.GroupInfoProvider;
import com.lanmerel.femv2.rongcloud.provider.OrderDetailMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.OrderInformationMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.PrivateCustomConversationProvider;
import com.lanmerel.femv2.rongcloud.provider.ReceptionHallNoticeProvider;
import com.lanmerel.femv2.rongcloud.provider.ShareTextACDPMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.TransTextMessageProvider;
import com.lanmerel.femv2.rongcloud.provider.UserInfoProvider;
import com.lanmerel.femv2.rongcloud.provider.YhFileMessageProvider;
import com.lanmerel.femv2.rongcloud.translation.LanguageJson;
import com.lanmerel.femv2.rongcloud.translation.TranslationCallback;
import com.lanmerel.femv2.rongcloud.translation.TranslationExtractor;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.log.FLog;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.messgelist.provider.FileMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.TextMessageItemProvider;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's single entry to the IM kit: one-time set-up (message types, row providers, input bar
 * plugins, user/group sources, the conversation screen), connecting with the IM token of the
 * login, the unread count, the listeners of the app screens (IRongCloudListener), the profile's
 * receive-translation language and the translation of received text messages.
 */
public class RongCloudWrapper {
    private static final String TAG = "RongCloudWrapper";

    /** dealWithUnreadMessage: report the total unread count. */
    public static final int UNREAD_QUERY_TOTAL = 1;
    /** dealWithUnreadMessage: mark one conversation read, then report the total unread count. */
    public static final int UNREAD_CLEAR_CONVERSATION = 3;

    /** Broadcasts LoginActivity waits for after connectRongCloud. */
    public static final String ACTION_LOGIN = "rong_cloud_login_event";
    public static final String ACTION_TOKEN_ERR = "rong_cloud_token_err_event";
    public static final String ACTION_LOGIN_FAILED = "rong_cloud_login_failed_event";

    /** Expansion keys of a stored translation; status "2" means translated. */
    private static final String KEY_TRANSLATED_TEXT = "translatedText_";
    private static final String KEY_STATUS = "status_";
    private static final String KEY_TRANSLATED_FROM = "translatedFrom";
    private static final String STATUS_TRANSLATED = "2";

    private static volatile RongCloudWrapper mInstance;

    private final List<IRongCloudListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private boolean mInited;

    private RongCloudWrapper() {
    }

    public static RongCloudWrapper getInstance() {
        if (mInstance == null) {
            synchronized (RongCloudWrapper.class) {
                if (mInstance == null) {
                    mInstance = new RongCloudWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Call once from Application.onCreate. Registers the app's message types, row providers,
     * plugins config, user/group info sources and conversation screen, then starts the kit and
     * follows the connection and the received messages. Later calls do nothing.
     */
    public static void init(Context context) {
        RongCloudWrapper wrapper = getInstance();
        synchronized (wrapper) {
            if (wrapper.mInited) {
                return;
            }
            wrapper.mInited = true;
            wrapper.mContext = context.getApplicationContext();
        }

        RongIMClient.registerMessageType(BargainingOrderMessage.class);
        // ReceptionHallNoticeMessage is not registered: it shares the tag "YH:SrvMsg" with
        // CustomerReceptionMsg, which the reception hall rows read.
        RongIMClient.registerMessageType(CustomerReceptionMsg.class);
        RongIMClient.registerMessageType(GroupMemberEventMessage.class);
        RongIMClient.registerMessageType(NotifyCustomersOfConversationMsg.class);
        RongIMClient.registerMessageType(OrderDetailMessage.class);
        RongIMClient.registerMessageType(OrderInformationMessage.class);
        RongIMClient.registerMessageType(ShareTextToACDPMessage.class);
        RongIMClient.registerMessageType(TransTextMessage.class);
        RongIMClient.registerMessageType(YhFileMessage.class);

        RongConfigCenter.ConversationConfig conversationConfig = RongConfigCenter.conversationConfig();
        conversationConfig.replaceMessageProvider(TextMessageItemProvider.class, new CustomTextMessageProvider());
        conversationConfig.replaceMessageProvider(FileMessageItemProvider.class, new YhFileMessageProvider());
        conversationConfig.addMessageProvider(new TransTextMessageProvider());
        conversationConfig.addMessageProvider(new BargainingOrderMessageProvider());
        conversationConfig.addMessageProvider(new GroupEventMsgProvider());
        conversationConfig.addMessageProvider(new OrderDetailMessageProvider());
        conversationConfig.addMessageProvider(new OrderInformationMessageProvider());
        conversationConfig.addMessageProvider(new ReceptionHallNoticeProvider());
        conversationConfig.addMessageProvider(new ShareTextACDPMessageProvider());

        RongConfigCenter.conversationListConfig().getProviderManager().addProvider(new PrivateCustomConversationProvider());
        RongConfigCenter.conversationListConfig().getProviderManager().addProvider(new GroupConversationProvider());

        RongExtensionManager.getInstance().setExtensionConfig(new ExtensionConfig());
        RongUserInfoManager.getInstance().setUserInfoProvider(new UserInfoProvider(), true);
        RongUserInfoManager.getInstance().setGroupInfoProvider(new GroupInfoProvider(), true);
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, MyConversationActivity.class);

        RongIM.init(wrapper.mContext, RongDirectCtrl.getAppKey());

        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                FLog.log(TAG, "connection status " + status);
                if (status == ConnectionStatus.SIGN_OUT || status == ConnectionStatus.TOKEN_INCORRECT) {
                    UserLoginManager.getInstance().setRongLogin(false);
                }
                for (IRongCloudListener listener : getInstance().mListeners) {
                    listener.onSuccess(IRongCloudListener.TYPE_CONNECT_STATUS, status, null);
                }
            }
        });

        IMCenter.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                RongCloudWrapper self = getInstance();
                for (IRongCloudListener listener : self.mListeners) {
                    listener.onMessage(message, left, offline);
                }
                // The badge follows every message; a batch reports once, at its last message.
                if (left == 0) {
                    self.dealWithUnreadMessage(UNREAD_QUERY_TOTAL, null, null);
                }
                return false;
            }
        });
    }

    public void addRongCloudListener(IRongCloudListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeRongCloudListener(IRongCloudListener listener) {
        mListeners.remove(listener);
    }

    // ---- connection ----

    /**
     * Connects with the IM token the login returned. The outcome goes to the listeners
     * (TYPE_CONNECT) and, as a broadcast, to LoginActivity, which waits for it. isUpdateInfo is
     * true when the login was replayed from stored data: the profile is then reloaded from the
     * server once connected.
     */
    public void connectRongCloud(String token, final boolean isUpdateInfo) {
        FLog.log(TAG, "connectRongCloud, update info: " + isUpdateInfo);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                FLog.log(TAG, "connected as " + userId);
                UserLoginManager.getInstance().setRongLogin(true);
                setCurrentUserInfo(userId);
                sendConnectBroadcast(ACTION_LOGIN);
                if (isUpdateInfo) {
                    UserLoginManager.loadUserInfoFromServer();
                }
                for (IRongCloudListener listener : mListeners) {
                    listener.onSuccess(IRongCloudListener.TYPE_CONNECT, userId, null);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                FLog.log(TAG, "connect failed: " + errorCode);
                UserLoginManager.getInstance().setRongLogin(false);
                sendConnectBroadcast(errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT
                        ? ACTION_TOKEN_ERR : ACTION_LOGIN_FAILED);
                for (IRongCloudListener listener : mListeners) {
                    listener.onError(IRongCloudListener.TYPE_CONNECT, String.valueOf(errorCode), null);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
            }
        });
    }

    /** Leaves the IM server; the user stays signed in and a later connect resumes. */
    public void disconnect() {
        RongIM.getInstance().disconnect();
        UserLoginManager.getInstance().setRongLogin(false);
    }

    /** Signs the user out of the IM server (the app's logout). */
    public void logout() {
        RongIM.getInstance().logout();
        UserLoginManager.getInstance().setRongLogin(false);
        CommonConst.UserProfileReceiveTranslationLanguageCode = null;
    }

    private void setCurrentUserInfo(String userId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        RongYunUserInfoManager userInfoManager = RongYunUserInfoManager.getInstance(context);
        if (!userInfoManager.isUserInfoExists()) {
            return;
        }
        String icon = userInfoManager.getIcon();
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, userInfoManager.getNickName(),
                TextUtils.isEmpty(icon) ? null : Uri.parse(icon)));
    }

    private void sendConnectBroadcast(String action) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    // ---- unread ----

    /**
     * type UNREAD_QUERY_TOTAL (1) reports the total unread count; UNREAD_CLEAR_CONVERSATION (3)
     * first marks the conversation read. The count reaches the listeners as
     * onSuccess(TYPE_UNREAD_MESSAGE, [1, count], true); a failure as onFail(TYPE_UNREAD_MESSAGE,
     * errorCode).
     */
    public void dealWithUnreadMessage(int type, Conversation.ConversationType conversationType, String targetId) {
        if (type == UNREAD_CLEAR_CONVERSATION) {
            if (conversationType == null || TextUtils.isEmpty(targetId)) {
                FLog.log(TAG, "dealWithUnreadMessage: no conversation to clear");
                return;
            }
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId,
                    new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean cleared) {
                            reportTotalUnread();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            notifyUnreadFail(errorCode);
                        }
                    });
        } else if (type == UNREAD_QUERY_TOTAL) {
            reportTotalUnread();
        } else {
            FLog.log(TAG, "dealWithUnreadMessage: unknown type " + type);
        }
    }

    private void reportTotalUnread() {
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                ArrayList<Object> result = new ArrayList<>();
                result.add(1);
                result.add(count == null ? 0 : count);
                for (IRongCloudListener listener : mListeners) {
                    listener.onSuccess(IRongCloudListener.TYPE_UNREAD_MESSAGE, result, true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                notifyUnreadFail(errorCode);
            }
        });
    }

    private void notifyUnreadFail(RongIMClient.ErrorCode errorCode) {
        for (IRongCloudListener listener : mListeners) {
            listener.onFail(IRongCloudListener.TYPE_UNREAD_MESSAGE, errorCode);
        }
    }

    // ---- profile language ----

    /**
     * Loads the receive-translation language of the current user's profile (a language code) into
     * CommonConst. When no receive language has been chosen on this run yet, the profile's one
     * becomes the current one. Returns the code, or null when the profile has none.
     */
    public String getMyUserProfileLanguage() {
        Context context = getContext();
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        String code = SharedDataManager.crop().getSharedData(context).get(profileLanguageKey(userId), "");
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        CommonConst.UserProfileReceiveTranslationLanguageCode = code;
        int index = LanguageJson.getIndexByCode(code);
        if (TextUtils.isEmpty(CommonConst.ReceiveMessageTranslationLanguage) && index >= 0
                && index < LanguageJson.getLangName().size()) {
            CommonConst.ReceiveMessageTranslationLanguage = LanguageJson.getLangName().get(index);
            CommonConst.currentReceiveTransLastDesIndex = index;
        }
        return code;
    }

    /** Stores languageCode as the receive-translation language of the current user's profile. */
    public void updateMyUserProfileLanguage(String languageCode) {
        Context context = getContext();
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(languageCode)) {
            FLog.log(TAG, "updateMyUserProfileLanguage: not connected or no language");
            return;
        }
        SharedDataManager.crop().getSharedData(context).put(profileLanguageKey(userId), languageCode);
        CommonConst.UserProfileReceiveTranslationLanguageCode = languageCode;
    }

    private static String profileLanguageKey(String userId) {
        return SharedDataManager.RECEIVE_TRANSLATION_LANGUAGE + "_" + userId;
    }

    // ---- translation ----

    /**
     * Translates a received text message into the receive language (CommonConst) and keeps the
     * result in the message's expansion (translatedText_/status_ per language, translatedFrom),
     * so it is done once per language. Blocks on the translation service: call it off the main
     * thread. The callback runs on the calling thread.
     */
    public void translatedReceiveMessage(Message message, int position, TranslationCallback callback) {
        if (message == null || !(message.getContent() instanceof TextMessage)
                || message.getMessageDirection() == Message.MessageDirection.SEND) {
            callback.onFail();
            return;
        }
        String text = ((TextMessage) message.getContent()).getContent();
        String toCode = receiveLanguageCode();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(toCode)) {
            callback.onFail();
            return;
        }

        TranslationInfo stored = TranslationExtractor.extractTranslationInfo(message.getExpansion()).get(toCode);
        if (stored != null && !TextUtils.isEmpty(stored.getTranslatedText())) {
            callback.onSuccess(position, languageName(stored.getTranslatedFrom()), text, stored.getTranslatedText());
            return;
        }

        BaiduTranslateTextBean result = TranslateLanguage.translateApi(toCode, text);
        if (result == null || TextUtils.isEmpty(result.getTransResultConcat())) {
            FLog.log(TAG, "translation failed: " + TranslateLanguage.ErrorMsg);
            callback.onFail();
            return;
        }
        String translated = result.getTransResultConcat().trim();

        HashMap<String, String> update = new HashMap<>();
        update.put(KEY_TRANSLATED_TEXT + toCode, translated);
        update.put(KEY_STATUS + toCode, STATUS_TRANSLATED);
        update.put(KEY_TRANSLATED_FROM, TranslateLanguage.DEF_FROM_LANG_AUTO_CODE);
        // The row holds this object: with the expansion set it is not translated again.
        HashMap<String, String> expansion = message.getExpansion() != null
                ? new HashMap<>(message.getExpansion()) : new HashMap<String, String>();
        expansion.putAll(update);
        message.setExpansion(expansion);
        if (message.isCanIncludeExpansion() && !TextUtils.isEmpty(message.getUId())) {
            RongIMClient.getInstance().updateMessageExpansion(update, message.getUId(), new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    FLog.log(TAG, "storing the translation failed: " + errorCode);
                }
            });
        }
        callback.onSuccess(position, languageName(TranslateLanguage.DEF_FROM_LANG_AUTO_CODE), text, translated);
    }

    /** The receive language code: the one chosen in the conversation, else the profile's. */
    private String receiveLanguageCode() {
        try {
            if (!TextUtils.isEmpty(CommonConst.ReceiveMessageTranslationLanguage)) {
                return LanguageJson.getCurrentCodeByLanguage(CommonConst.ReceiveMessageTranslationLanguage);
            }
        } catch (Exception e) {
            FLog.log(TAG, "unknown receive language " + CommonConst.ReceiveMessageTranslationLanguage);
        }
        return CommonConst.UserProfileReceiveTranslationLanguageCode;
    }

    /** The display name of a source language code; "auto" or unknown codes give "auto-detected". */
    private String languageName(String code) {
        String name = TextUtils.isEmpty(code) ? "" : LanguageJson.getLanguageByCode(code, LanguageChange.getLanguage());
        if (TextUtils.isEmpty(name)) {
            Context context = getContext();
            return context != null ? context.getString(R.string.chat_translation_auto_detected) : "";
        }
        return name;
    }

    /** The application context given to init, else the running application (before init). */
    private Context getContext() {
        return mContext != null ? mContext : AppContext.getInstance();
    }
}
