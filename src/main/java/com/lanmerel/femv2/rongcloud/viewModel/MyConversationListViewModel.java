package com.lanmerel.femv2.rongcloud.viewModel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.CustomersInfoWithSales;
import com.lanmerel.femv2.rongcloud.bean.SpecialConversationBean;
import com.lanmerel.log.FLog;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The conversation list of MyRongConversationListFragment: the stored conversations plus entries
 * that exist before any message does: the special entries (online customer service, reception
 * hall, change seller, select support), conversations the fragment creates (seller, tech group)
 * and, for sale accounts, the seller's customers. A stored conversation wins over an entry of the
 * same type and target id; the entry only fills in its title and portrait. For a regular user the
 * bound seller and his tech group ("sg-" + union id) come right after the pinned conversations.
 * Every build also collects the listed user and group ids (comma separated) for the fragment's
 * batch info request. Methods may be called from any thread; lists are built on the main thread.
 */
public class MyConversationListViewModel extends ConversationListViewModel {
    private static final String TAG = "MyConversationListViewModel";
    private static final String TECH_GROUP_PREFIX = "sg-";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SpecialConversationBean> mSpecials = new LinkedHashMap<>();
    private final Map<String, SpecialConversationBean> mSpecified = new LinkedHashMap<>();
    private final Map<String, CustomersInfoWithSales> mCustomers = new LinkedHashMap<>();
    private final StringBuilder mUnionIdBuilder = new StringBuilder();
    private final StringBuilder mGroupIdBuilder = new StringBuilder();

    private volatile int mAccountRole = -1;
    private volatile String mUserSellServerId;
    private volatile String mUnionId;
    private volatile List<Conversation> mLastStored = new ArrayList<>();

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public MyConversationListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setAccountRole(int accountRole) {
        mAccountRole = accountRole;
    }

    public void setUserSellServerId(String userSellServerId) {
        mUserSellServerId = userSellServerId;
    }

    public void setUnionId(String unionId) {
        mUnionId = unionId;
    }

    /** The whole list is built at once, so loadMore only reloads. */
    @Override
    public void getConversationList(boolean loadMore, boolean isEventManual, long delayTime) {
        mMainHandler.removeCallbacks(mRefresh);
        mMainHandler.postDelayed(mRefresh, delayTime);
    }

    /** Rebuilds the list now (any thread); requests close together give one rebuild. */
    public void refresh() {
        getConversationList(false, true, 0);
    }

    /** Adds or replaces a special entry (by type and target id). */
    public void addSpecialConversation(SpecialConversationBean bean) {
        if (bean == null || bean.getConversationType() == null || TextUtils.isEmpty(bean.getUnionId())) {
            return;
        }
        synchronized (this) {
            mSpecials.put(key(bean.getConversationType(), bean.getUnionId()), bean);
        }
        refresh();
    }

    /** Drops the special entries with that target id, whatever their type. */
    public void removeSpecialConversation(String targetId) {
        synchronized (this) {
            removeByTarget(mSpecials, targetId);
        }
        refresh();
    }

    /** Lists a conversation with this title and portrait even while it has no messages. */
    public void createSpecifiedConversation(Conversation.ConversationType type, String targetId, String title,
                                            String portraitUri, int unreadCount) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        SpecialConversationBean bean = new SpecialConversationBean();
        bean.setConversationType(type);
        bean.setUnionId(targetId);
        bean.setDisplayName(title);
        bean.setUserAvatar(portraitUri);
        bean.setUnreadCount(unreadCount);
        synchronized (this) {
            mSpecified.put(key(type, targetId), bean);
        }
        refresh();
    }

    /** Adds one page of the seller's customers as private conversations. */
    public void addSalesBatchConversations(List<CustomersInfoWithSales> customers) {
        if (customers == null) {
            return;
        }
        synchronized (this) {
            for (CustomersInfoWithSales customer : customers) {
                if (customer != null && !TextUtils.isEmpty(customer.getUnionId())) {
                    mCustomers.put(customer.getUnionId(), customer);
                }
            }
        }
        refresh();
    }

    public void cleanCustomersInfoList() {
        synchronized (this) {
            mCustomers.clear();
        }
        refresh();
    }

    /**
     * Takes the conversation off the list: out of the store and out of every entry list. A null
     * conversation (not in the store) only rebuilds the list.
     */
    public void removeConversionAndRefresh(Conversation conversation) {
        if (conversation == null) {
            refresh();
            return;
        }
        final Conversation.ConversationType type = conversation.getConversationType();
        final String targetId = conversation.getTargetId();
        synchronized (this) {
            mSpecials.remove(key(type, targetId));
            mSpecified.remove(key(type, targetId));
            if (type == Conversation.ConversationType.PRIVATE) {
                mCustomers.remove(targetId);
            }
        }
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean removed) {
                refresh();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FLog.log(TAG, "removeConversation failed: " + errorCode);
                refresh();
            }
        });
    }

    /** User ids of the listed private conversations, comma separated; refilled by every build. */
    public StringBuilder getUnionIdBuilder() {
        return mUnionIdBuilder;
    }

    /** Group ids of the listed group conversations, comma separated; refilled by every build. */
    public StringBuilder getGroupIdBuilder() {
        return mGroupIdBuilder;
    }

    // ---- building the list (main thread) ----

    private void load() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mLastStored = conversations != null ? conversations : new ArrayList<Conversation>();
                publish(mLastStored);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FLog.log(TAG, "getConversationList failed: " + errorCode);
                publish(mLastStored);
            }
        });
    }

    private void publish(List<Conversation> stored) {
        List<SpecialConversationBean> entries = new ArrayList<>();
        synchronized (this) {
            entries.addAll(mSpecials.values());
            entries.addAll(mSpecified.values());
            for (CustomersInfoWithSales customer : mCustomers.values()) {
                SpecialConversationBean bean = new SpecialConversationBean();
                bean.setConversationType(Conversation.ConversationType.PRIVATE);
                bean.setUnionId(customer.getUnionId());
                bean.setDisplayName(customer.getDisplayName());
                bean.setUserAvatar(customer.getUserAvatar());
                entries.add(bean);
            }
        }

        List<Conversation> conversations = new ArrayList<>();
        Map<String, Conversation> byKey = new LinkedHashMap<>();
        for (Conversation conversation : stored) {
            conversations.add(conversation);
            byKey.put(key(conversation.getConversationType(), conversation.getTargetId()), conversation);
        }
        for (SpecialConversationBean entry : entries) {
            String key = key(entry.getConversationType(), entry.getUnionId());
            Conversation known = byKey.get(key);
            if (known == null) {
                Conversation conversation = Conversation.obtain(entry.getConversationType(), entry.getUnionId(),
                        entry.getDisplayName());
                conversation.setPortraitUrl(TextUtils.isEmpty(entry.getUserAvatar()) ? null : entry.getUserAvatar());
                conversation.setUnreadMessageCount(entry.getUnreadCount());
                conversations.add(conversation);
                byKey.put(key, conversation);
            } else {
                if (TextUtils.isEmpty(known.getConversationTitle())) {
                    known.setConversationTitle(entry.getDisplayName());
                }
                if (TextUtils.isEmpty(known.getPortraitUrl()) && !TextUtils.isEmpty(entry.getUserAvatar())) {
                    known.setPortraitUrl(entry.getUserAvatar());
                }
            }
        }
        sortForRole(conversations);

        Set<String> specialIds = new HashSet<>();
        synchronized (this) {
            for (SpecialConversationBean bean : mSpecials.values()) {
                specialIds.add(bean.getUnionId());
            }
        }
        List<String> userIds = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        List<BaseUiConversation> result = new ArrayList<>();
        for (Conversation conversation : conversations) {
            String targetId = conversation.getTargetId();
            if (!specialIds.contains(targetId)) {
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    userIds.add(targetId);
                } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    groupIds.add(targetId);
                }
            }
            result.add(new BaseUiConversation(getApplication(), conversation));
        }
        synchronized (mUnionIdBuilder) {
            mUnionIdBuilder.setLength(0);
            mUnionIdBuilder.append(TextUtils.join(",", userIds));
        }
        synchronized (mGroupIdBuilder) {
            mGroupIdBuilder.setLength(0);
            mGroupIdBuilder.append(TextUtils.join(",", groupIds));
        }
        mConversationListLiveData.setValue(result);
    }

    /** Pinned first; for a regular user then his seller, then his tech group; the rest keep order. */
    private void sortForRole(List<Conversation> conversations) {
        final boolean regularUser = mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue();
        final String sellerId = mUserSellServerId;
        final String techGroupId = TextUtils.isEmpty(mUnionId) ? null : TECH_GROUP_PREFIX + mUnionId;
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Integer.compare(rank(a), rank(b));
            }

            private int rank(Conversation c) {
                if (c.isTop()) {
                    return 0;
                }
                if (regularUser) {
                    if (c.getConversationType() == Conversation.ConversationType.PRIVATE
                            && !TextUtils.isEmpty(sellerId) && sellerId.equals(c.getTargetId())) {
                        return 1;
                    }
                    if (c.getConversationType() == Conversation.ConversationType.GROUP
                            && techGroupId != null && techGroupId.equals(c.getTargetId())) {
                        return 2;
                    }
                }
                return 3;
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private static void removeByTarget(Map<String, SpecialConversationBean> entries, String targetId) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, SpecialConversationBean> entry : entries.entrySet()) {
            if (entry.getValue().getUnionId().equals(targetId)) {
                keys.add(entry.getKey());
            }
        }
        for (String key : keys) {
            entries.remove(key);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mMainHandler.removeCallbacks(mRefresh);
    }
}
