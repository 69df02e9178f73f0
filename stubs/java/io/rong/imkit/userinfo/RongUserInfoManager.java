// Stand-in for the RongCloud IM SDK (io.rong.imkit.userinfo.RongUserInfoManager): caches users and
// groups for the chat screens. A miss asks the registered provider; a provider that answers later
// pushes the result with refresh*Cache, which tells the observers (the list screens) to redraw. A
// provider that looks in this cache itself gets null for the id it is being asked for.
package io.rong.imkit.userinfo;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongUserInfoManager {

    public interface UserDataObserver {
        void onUserUpdate(UserInfo info);

        void onGroupUpdate(Group group);
    }

    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> mUsers = new ConcurrentHashMap<>();
    private final Map<String, Group> mGroups = new ConcurrentHashMap<>();
    private final List<UserDataObserver> mObservers = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UserDataProvider.UserInfoProvider mUserInfoProvider;
    private UserDataProvider.GroupInfoProvider mGroupInfoProvider;
    private boolean mCacheUsers = true;
    private boolean mCacheGroups = true;
    // The ids whose provider is being asked on this thread.
    private final ThreadLocal<java.util.Set<String>> mAsking = new ThreadLocal<java.util.Set<String>>() {
        @Override
        protected java.util.Set<String> initialValue() {
            return new java.util.HashSet<>();
        }
    };

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean isCacheUserInfo) {
        mUserInfoProvider = provider;
        mCacheUsers = isCacheUserInfo;
    }

    public void setGroupInfoProvider(UserDataProvider.GroupInfoProvider provider, boolean isCacheGroupInfo) {
        mGroupInfoProvider = provider;
        mCacheGroups = isCacheGroupInfo;
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = mUsers.get(userId);
        if (info == null && mUserInfoProvider != null && mAsking.get().add("u:" + userId)) {
            try {
                info = mUserInfoProvider.getUserInfo(userId);
            } finally {
                mAsking.get().remove("u:" + userId);
            }
            if (info != null && mCacheUsers) {
                mUsers.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        Group group = mGroups.get(groupId);
        if (group == null && mGroupInfoProvider != null && mAsking.get().add("g:" + groupId)) {
            try {
                group = mGroupInfoProvider.getGroupInfo(groupId);
            } finally {
                mAsking.get().remove("g:" + groupId);
            }
            if (group != null && mCacheGroups) {
                mGroups.put(groupId, group);
            }
        }
        return group;
    }

    public void refreshUserInfoCache(final UserInfo info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        mUsers.put(info.getUserId(), info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UserDataObserver observer : mObservers) {
                    observer.onUserUpdate(info);
                }
            }
        });
    }

    public void refreshGroupInfoCache(final Group group) {
        if (group == null || group.getId() == null) {
            return;
        }
        mGroups.put(group.getId(), group);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UserDataObserver observer : mObservers) {
                    observer.onGroupUpdate(group);
                }
            }
        });
    }

    /** The current user's own info, cached like any other user. */
    public void setCurrentUserInfo(UserInfo info) {
        refreshUserInfoCache(info);
    }

    public void addUserDataObserver(UserDataObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeUserDataObserver(UserDataObserver observer) {
        mObservers.remove(observer);
    }
}
