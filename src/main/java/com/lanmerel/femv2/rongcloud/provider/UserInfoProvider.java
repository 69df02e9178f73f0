/*
 * Supplies user info to the chat SDK, first from the local cache and otherwise by starting an
 * async fetch. A fetched user is pushed into the SDK's user-info cache, so later lookups can find
 * it. The method returns whatever the holder holds at return time, which is the fetched user only
 * if the callback ran before that point. Any exception gives null.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.util.Log;

import com.lanmerel.femv2.model.tech.UserInfoCacheManager;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imlib.model.UserInfo;

public class UserInfoProvider implements UserDataProvider.UserInfoProvider {

    private static final String TAG = "UserInfoProvider";

    @Override
    public UserInfo getUserInfo(String userId) {
        try {
            // A one-element array lets the anonymous callback write a result, since captured
            // locals must be effectively final.
            final UserInfo[] resultHolder = new UserInfo[1];

            // 1. 先从本地缓存获取
            UserInfo localUserInfo = UserInfoCacheManager.getUserInfo(userId);
            if (localUserInfo != null) {
                return localUserInfo;
            }

            // 2. 本地没有，启动异步请求
            UserInfoCacheManager.getUserInfoAsync(userId, new UserInfoCacheManager.UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // 3. 将获取到的新数据更新到 SDK 内部缓存
                    if (RongUserInfoManager.getInstance() != null) {
                        // Updating the SDK cache here is what lets a later call show the user once
                        // the fetch completes.
                        RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                    }
                    // 4. 将结果存入 Holder
                    resultHolder[0] = userInfo;
                }

                @Override
                public void onFailure(String errorMessage) {
                    // 5. 请求失败，记录日志
                    Log.e(TAG, "Async fetch failed: " + errorMessage);
                }
            });

            // 异步结果尚未返回时为 null
            return resultHolder[0];

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
