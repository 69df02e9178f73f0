package com.lanmerel.femv2.rongcloud.viewModel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;

import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.log.FLog;

import io.rong.imkit.IMCenter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Locale;

/**
 * Message-side state of the open conversation of MyRongConversationFragment, which creates it in
 * its own scope; the conversation comes from the fragment's arguments ("targetId",
 * "conversation" = type name). While the conversation is shown, every message arriving in it is
 * marked read at once and the app's unread badge is brought up to date (through
 * RongCloudWrapper); leaving the conversation does the same once more.
 */
public class MyMessageViewModel extends AndroidViewModel {
    private static final String TAG = "MyMessageViewModel";

    private final String mTargetId;
    private final Conversation.ConversationType mConversationType;

    private final RongIMClient.OnReceiveMessageWrapperListener mReceiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            if (message.getConversationType() == mConversationType && mTargetId.equals(message.getTargetId())) {
                markRead();
            }
            return false;
        }
    };

    public MyMessageViewModel(@NonNull Application application, @NonNull SavedStateHandle state) {
        super(application);
        mTargetId = state.get("targetId");
        String type = state.get("conversation");
        Conversation.ConversationType conversationType = null;
        try {
            if (!TextUtils.isEmpty(type)) {
                conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.ROOT));
            }
        } catch (IllegalArgumentException e) {
            FLog.log(TAG, "unknown conversation type " + type);
        }
        mConversationType = conversationType;
        if (mConversationType != null && !TextUtils.isEmpty(mTargetId)) {
            IMCenter.getInstance().addOnReceiveMessageListener(mReceiveListener);
        }
    }

    private void markRead() {
        RongCloudWrapper.getInstance().dealWithUnreadMessage(RongCloudWrapper.UNREAD_CLEAR_CONVERSATION,
                mConversationType, mTargetId);
    }

    @Override
    protected void onCleared() {
        IMCenter.getInstance().removeOnReceiveMessageListener(mReceiveListener);
        if (mConversationType != null && !TextUtils.isEmpty(mTargetId)) {
            markRead();
        }
    }
}
