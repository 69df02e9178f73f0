// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversationlist.viewmodel
// .ConversationListViewModel): keeps the conversation list of the local store as LiveData of
// BaseUiConversation, filtered by the configured DataProcessor, and reloads it whenever IMCenter
// reports a change, a message arrives or a user/group is refreshed. The whole list is loaded at
// once, so loadMore only reloads.
package io.rong.imkit.conversationlist.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.rong.imkit.IMCenter;
import io.rong.imkit.config.DataProcessor;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.DownloadEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.RecallEvent;
import io.rong.imkit.event.actionevent.RefreshEvent;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationListViewModel extends AndroidViewModel {
    protected final MutableLiveData<List<BaseUiConversation>> mConversationListLiveData = new MutableLiveData<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mReload = new Runnable() {
        @Override
        public void run() {
            getConversationList(false, true, 0);
        }
    };

    private final MessageEventListener mEventListener = new MessageEventListener() {
        @Override
        public void onSendMessage(SendEvent event) {
            mReload.run();
        }

        @Override
        public void onSendMediaMessage(SendMediaEvent event) {
            if (event.getEvent() != SendMediaEvent.PROGRESS) {
                mReload.run();
            }
        }

        @Override
        public void onDownloadMessage(DownloadEvent event) {
        }

        @Override
        public void onDeleteMessage(DeleteEvent event) {
            mReload.run();
        }

        @Override
        public void onRecallEvent(RecallEvent event) {
            mReload.run();
        }

        @Override
        public void onRefreshEvent(RefreshEvent event) {
            mReload.run();
        }

        @Override
        public void onInsertMessage(InsertEvent event) {
            mReload.run();
        }

        @Override
        public void onClearMessages(ClearEvent event) {
            mReload.run();
        }
    };

    private final RongIMClient.OnReceiveMessageWrapperListener mReceiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            mReload.run();
            return false;
        }
    };

    private final RongUserInfoManager.UserDataObserver mUserObserver = new RongUserInfoManager.UserDataObserver() {
        @Override
        public void onUserUpdate(UserInfo info) {
            mReload.run();
        }

        @Override
        public void onGroupUpdate(Group group) {
            mReload.run();
        }
    };

    public ConversationListViewModel(@NonNull Application application) {
        super(application);
        IMCenter.getInstance().addMessageEventListener(mEventListener);
        IMCenter.getInstance().addOnReceiveMessageListener(mReceiveListener);
        RongUserInfoManager.getInstance().addUserDataObserver(mUserObserver);
    }

    /** Reloads the list from the store after delayTime ms and publishes it. */
    public void getConversationList(boolean loadMore, boolean isEventManual, long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        mConversationListLiveData.setValue(toUi(conversations));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }, delayTime);
    }

    private List<BaseUiConversation> toUi(List<Conversation> conversations) {
        DataProcessor<Conversation> processor = RongConfigCenter.conversationListConfig().getDataProcessor();
        List<Conversation> shown = new ArrayList<>();
        if (processor == null) {
            shown.addAll(conversations);
        } else {
            Conversation.ConversationType[] types = processor.supportedTypes();
            for (Conversation conversation : conversations) {
                if (types == null || Arrays.asList(types).contains(conversation.getConversationType())) {
                    shown.add(conversation);
                }
            }
            List<Conversation> filtered = processor.filtered(shown);
            shown = filtered != null ? filtered : new ArrayList<Conversation>();
        }
        List<BaseUiConversation> result = new ArrayList<>();
        for (Conversation conversation : shown) {
            result.add(new BaseUiConversation(getApplication(), conversation));
        }
        return result;
    }

    public LiveData<List<BaseUiConversation>> getConversationListLiveData() {
        return mConversationListLiveData;
    }

    @Override
    protected void onCleared() {
        IMCenter.getInstance().removeMessageEventListener(mEventListener);
        IMCenter.getInstance().removeOnReceiveMessageListener(mReceiveListener);
        RongUserInfoManager.getInstance().removeUserDataObserver(mUserObserver);
        mHandler.removeCallbacksAndMessages(null);
    }
}
