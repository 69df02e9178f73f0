/*
 * Serves the kit's group lookups by id: a cache hit is returned at once, while a miss returns null
 * and starts a background load.
 */
package com.lanmerel.femv2.rongcloud.provider;

import com.lanmerel.femv2.model.tech.GroupInfoManager;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imlib.model.Group;

/**
 * 从缓存提供群组信息，缓存未命中时异步加载并刷新融云的群组缓存
 */
public class GroupInfoProvider implements UserDataProvider.GroupInfoProvider {

    private static final String TAG = GroupInfoProvider.class.getSimpleName();

    @Override
    public Group getGroupInfo(String s) {
        try {
            final Group groupInfo = GroupInfoManager.getGroupInfoFromCache(s);
            if(groupInfo != null){
                return groupInfo;
            } else {
                GroupInfoManager.loadGroupInfoAsync(s, new GroupInfoManager.Callback() {
                    @Override
                    public void onResult(Object o, boolean isEmpty) {
                        // Only a Group result refreshes the kit's cache, which lets views show the
                        // group once loaded; other results and failures are dropped and the null
                        // answer stands.
                        if(o instanceof Group){
                            Group group = (Group)o;
                            RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
                        }
                    }

                    @Override
                    public void onFailed(String errString, boolean isFromUi) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a cache miss and after any exception.
        return null;
    }
}
