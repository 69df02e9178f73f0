// Stand-in for the RongCloud IM SDK (io.rong.imkit.userinfo.UserDataProvider): the app-side
// sources RongUserInfoManager asks for users and groups it has not cached.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class UserDataProvider {

    public interface UserInfoProvider {
        /** The user, or null when not known yet (then refreshUserInfoCache later). */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        /** The group, or null when not known yet (then refreshGroupInfoCache later). */
        Group getGroupInfo(String groupId);
    }
}
