// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.ConversationFragment): the screen of
// one conversation: the message list (a RecyclerView in a SmartRefreshLayout; pulling down loads
// older history) and the RongExtension input bar. The view is the app's layout
// "rc_conversation_fragment" when it has one (its first SmartRefreshLayout, RecyclerView and
// RongExtension are used), else built in code. The conversation comes from initConversation, else
// from the arguments ("targetId", "conversation" or "ConversationType" = type name), else from the
// activity's intent extras. The list follows IMCenter's events and received messages, and the
// conversation is marked read while shown. A "indexTime" in the initConversation bundle opens the
// list at the first message sent from that time on.
package io.rong.imkit.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.DownloadEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.RecallEvent;
import io.rong.imkit.event.actionevent.RefreshEvent;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;
import io.rong.imkit.widget.refresh.api.RefreshLayout;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private static final String TAG = "ConversationFragment";
    private static final int PAGE_SIZE = 20;

    protected MessageListAdapter mAdapter;
    protected RongExtension mRongExtension;
    protected RecyclerView mList;
    protected SmartRefreshLayout mRefreshLayout;
    protected String mTargetId;
    protected Conversation.ConversationType mConversationType;
    private Bundle mBundle;
    private final List<UiMessage> mMessages = new ArrayList<>();

    public void initConversation(String targetId, Conversation.ConversationType type, Bundle bundle) {
        mTargetId = targetId;
        mConversationType = type;
        mBundle = bundle;
        if (mAdapter != null) {
            if (mRongExtension != null) {
                mRongExtension.bindToConversation(this, type, targetId);
            }
            loadMessages();
        }
    }

    public RongExtension getRongExtension() {
        return mRongExtension;
    }

    /** Closes the input bar's plugin panel if open; true when it consumed the back press. */
    public boolean onBackPressed() {
        return mRongExtension != null && mRongExtension.collapseExtension();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        int layout = AppResources.layout(context, "rc_conversation_fragment");
        if (layout != 0) {
            View root = inflater.inflate(layout, container, false);
            mList = AppResources.findFirst(root, RecyclerView.class);
            mRefreshLayout = AppResources.findFirst(root, SmartRefreshLayout.class);
            mRongExtension = AppResources.findFirst(root, RongExtension.class);
            if (mList != null) {
                return root;
            }
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mRefreshLayout = new SmartRefreshLayout(context);
        mRefreshLayout.setId(AppResources.id(context, "rc_refresh"));
        mList = new RecyclerView(context);
        mList.setId(AppResources.id(context, "rc_message_list"));
        mRefreshLayout.addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRongExtension = new RongExtension(context);
        mRongExtension.setId(AppResources.id(context, "rc_extension"));
        root.addView(mRongExtension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resolveConversation();
        mAdapter = new MessageListAdapter(new IViewProviderListener<UiMessage>() {
            @Override
            public void onViewClick(int clickType, UiMessage data) {
            }

            @Override
            public boolean onViewLongClick(int clickType, UiMessage data) {
                return false;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setStackFromEnd(true);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    loadOlder();
                }
            });
        }
        if (mRongExtension != null && mConversationType != null) {
            mRongExtension.bindToConversation(this, mConversationType, mTargetId);
        }
        IMCenter.getInstance().addMessageEventListener(mEventListener);
        IMCenter.getInstance().addOnReceiveMessageListener(mReceiveListener);
        RongUserInfoManager.getInstance().addUserDataObserver(mUserObserver);
        loadMessages();
    }

    private void resolveConversation() {
        if (mTargetId != null && mConversationType != null) {
            return;
        }
        Bundle args = getArguments();
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        String targetId = args != null ? args.getString("targetId") : null;
        String type = args != null ? args.getString("conversation", args.getString("ConversationType")) : null;
        if (targetId == null && intent != null) {
            targetId = intent.getStringExtra("targetId");
        }
        if (type == null && intent != null) {
            type = intent.getStringExtra("ConversationType");
        }
        mTargetId = targetId;
        mConversationType = type == null ? null : Conversation.ConversationType.valueOf(type.toUpperCase(Locale.ROOT));
    }

    @Override
    public void onResume() {
        super.onResume();
        markRead();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mRongExtension != null && mRongExtension.onActivityPluginResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        IMCenter.getInstance().removeMessageEventListener(mEventListener);
        IMCenter.getInstance().removeOnReceiveMessageListener(mReceiveListener);
        RongUserInfoManager.getInstance().removeUserDataObserver(mUserObserver);
        if (mRongExtension != null) {
            mRongExtension.onDestroy();
        }
        super.onDestroyView();
    }

    // ---- loading ----

    private void loadMessages() {
        if (mConversationType == null || mTargetId == null) {
            Log.e(TAG, "no conversation to show");
            return;
        }
        final long indexTime = mBundle != null ? mBundle.getLong("indexTime", 0) : 0;
        int count = indexTime > 0 ? Integer.MAX_VALUE : PAGE_SIZE;
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, -1, count,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        mMessages.clear();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            mMessages.add(new UiMessage(messages.get(i)));
                        }
                        int anchor = -1;
                        if (indexTime > 0) {
                            // Keep one page before the first message from indexTime on.
                            int first = 0;
                            while (first < mMessages.size() && mMessages.get(first).getSentTime() < indexTime) {
                                first++;
                            }
                            int from = Math.max(0, first - PAGE_SIZE);
                            mMessages.subList(0, from).clear();
                            anchor = first - from;
                        }
                        mAdapter.setDataCollection(mMessages);
                        if (anchor >= 0 && anchor < mMessages.size()) {
                            mList.scrollToPosition(anchor);
                        } else {
                            scrollToBottom();
                        }
                        markRead();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void loadOlder() {
        int oldest = mMessages.isEmpty() ? -1 : mMessages.get(0).getMessageId();
        if (oldest == -1) {
            mRefreshLayout.finishRefresh();
            return;
        }
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, oldest, PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<UiMessage> older = new ArrayList<>();
                        for (Message message : messages) {
                            older.add(new UiMessage(message));
                        }
                        Collections.reverse(older);
                        mMessages.addAll(0, older);
                        mAdapter.setDataCollection(mMessages);
                        mList.scrollToPosition(older.size());
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    private void markRead() {
        if (mConversationType != null && mTargetId != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);
        }
    }

    private void scrollToBottom() {
        if (!mMessages.isEmpty()) {
            mList.scrollToPosition(mMessages.size() - 1);
        }
    }

    // ---- following the store ----

    private boolean isShown(Conversation.ConversationType type, String targetId) {
        return type == mConversationType && targetId != null && targetId.equals(mTargetId);
    }

    private int indexOf(int messageId) {
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a message of this conversation in time order, or redraws it when already listed. */
    private void addOrUpdate(Message message, int progress) {
        if (mAdapter == null || message == null || !isShown(message.getConversationType(), message.getTargetId())
                || (MessageContent.flagOf(message.getContent()) & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        int index = indexOf(message.getMessageId());
        if (index >= 0) {
            mMessages.get(index).setMessage(message);
            mMessages.get(index).setProgress(progress);
            mAdapter.setDataCollection(mMessages);
            return;
        }
        int at = mMessages.size();
        while (at > 0 && mMessages.get(at - 1).getSentTime() > message.getSentTime()) {
            at--;
        }
        UiMessage uiMessage = new UiMessage(message);
        uiMessage.setProgress(progress);
        mMessages.add(at, uiMessage);
        mAdapter.setDataCollection(mMessages);
        if (at == mMessages.size() - 1) {
            scrollToBottom();
        }
    }

    private void remove(int[] messageIds) {
        for (int id : messageIds) {
            int index = indexOf(id);
            if (index >= 0) {
                mMessages.remove(index);
            }
        }
        mAdapter.setDataCollection(mMessages);
    }

    private final MessageEventListener mEventListener = new MessageEventListener() {
        @Override
        public void onSendMessage(SendEvent event) {
            addOrUpdate(event.getMessage(), 0);
        }

        @Override
        public void onSendMediaMessage(SendMediaEvent event) {
            addOrUpdate(event.getMessage(), event.getProgress());
        }

        @Override
        public void onDownloadMessage(DownloadEvent event) {
            addOrUpdate(event.getMessage(), event.getProgress());
        }

        @Override
        public void onDeleteMessage(DeleteEvent event) {
            if (isShown(event.getConversationType(), event.getTargetId())) {
                remove(event.getMessageIds());
            }
        }

        @Override
        public void onRecallEvent(RecallEvent event) {
            if (isShown(event.getConversationType(), event.getTargetId())) {
                remove(new int[]{event.getMessageId()});
            }
        }

        @Override
        public void onRefreshEvent(RefreshEvent event) {
            if (event.getMessage() != null && indexOf(event.getMessage().getMessageId()) >= 0) {
                addOrUpdate(event.getMessage(), 0);
            }
        }

        @Override
        public void onInsertMessage(InsertEvent event) {
            addOrUpdate(event.getMessage(), 0);
        }

        @Override
        public void onClearMessages(ClearEvent event) {
            if (isShown(event.getConversationType(), event.getTargetId())) {
                mMessages.clear();
                mAdapter.setDataCollection(mMessages);
            }
        }
    };

    private final RongIMClient.OnReceiveMessageWrapperListener mReceiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            if (isShown(message.getConversationType(), message.getTargetId())) {
                addOrUpdate(message, 0);
                if (isResumed()) {
                    markRead();
                }
            }
            return false;
        }
    };

    private final RongUserInfoManager.UserDataObserver mUserObserver = new RongUserInfoManager.UserDataObserver() {
        @Override
        public void onUserUpdate(UserInfo info) {
            refreshRows();
        }

        @Override
        public void onGroupUpdate(Group group) {
            refreshRows();
        }
    };

    /** Redraws the rows, after the list's layout pass when it is in one. */
    private void refreshRows() {
        mList.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
