/*
 * Holds the basic details of a group and its creator as strings and serialises them to a JSON
 * object string with toJsonString. It also defines three event-type strings for the create, quit
 * and dismiss events named in their comments.
 */
package com.lanmerel.femv2.rongcloud.module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于描述私有云群组的一些基本信息
 */
public class PrivateGroupInfo {
    private static final String TAG = PrivateGroupInfo.class.getSimpleName();

    /**
     * 私有云 : 群组ID
     */
    private String groupId ;
    /**
     * 私有云 : 群组名称
     */
    private String groupName ;
    /**
     * 私有云 : 群组图片资源
     */
    private String groupIconUri;
    /**
     * 私有云 : 创建人ID
     */
    private String creatorId ;
    /**
     * 私有云 : 创建人名称
     */
    private String creatorName;
    /**
     * 私有云 : 创建人图片资源
     */
    private String creatorIconUri;

    /**
     * 创建群的消息事件
     */
    public static final String EVENT_TYPE_CREATE = "CMD_REFESHGROUPINFO";
    /**
     * 退出群的消息事件
     */
    public static final String EVENT_TYPE_QUIT = "CMD_SERVICE_CLOSE_BY_SERVER";
    /**
     * 解散群的消息事件
     */
    public static final String EVENT_TYPE_DISMISS = "CMD_SERVICE_CLOSE_BY_CUSTOM";


    /**
     * Keys written by toJsonString; the two icon fields go out under portrait keys, so
     * groupIconUri is stored as groupPortraitUri and creatorIconUri as creatorPortraitUri.
     */
    private static final String JSK_GROUP_ID = "groupId";
    private static final String JSK_GROUP_NAME = "groupName";
    private static final String JSK_GROUP_PORTRAIT_URI = "groupPortraitUri";
    private static final String JSK_CREATOR_ID = "creatorId";
    private static final String JSK_CREATOR_NAME = "creatorName";
    private static final String JSK_CREATOR_PORTRAIT_URI = "creatorPortraitUri";

    /**
     * Leaves all six fields null, so toJsonString on such an instance yields {}.
     */
    public PrivateGroupInfo() {
    }

    /**
     * Argument order is group id, name and icon, then creator id, name and icon; all six are
     * strings, so the compiler cannot catch a swapped pair.
     */
    public PrivateGroupInfo(String groupId, String groupName, String groupIconUri, String creatorId, String creatorName, String creatorIconUri) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupIconUri = groupIconUri;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.creatorIconUri = creatorIconUri;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIconUri() {
        return groupIconUri;
    }

    public void setGroupIconUri(String groupIconUri) {
        this.groupIconUri = groupIconUri;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorIconUri() {
        return creatorIconUri;
    }

    public void setCreatorIconUri(String creatorIconUri) {
        this.creatorIconUri = creatorIconUri;
    }

    /**
     * Builds a fresh JSONObject on each call, so setter changes show up in the next result. A null
     * field is left out because JSONObject.put with a null value removes the key; for example,
     * only groupId "g1" set gives {"groupId":"g1"}. If a put throws JSONException, the stack trace
     * is printed and null is returned, so callers must handle null.
     */
    public String  toJsonString() {
        JSONObject data = new JSONObject();
        try {
            data.put(JSK_GROUP_ID, this.groupId);
            data.put(JSK_GROUP_NAME, this.groupName);
            data.put(JSK_GROUP_PORTRAIT_URI, this.groupIconUri);
            data.put(JSK_CREATOR_ID, this.creatorId);
            data.put(JSK_CREATOR_NAME, this.creatorName);
            data.put(JSK_CREATOR_PORTRAIT_URI, this.creatorIconUri);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null ;
    }
}
