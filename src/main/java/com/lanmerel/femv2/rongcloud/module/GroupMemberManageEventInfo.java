/*
 * Holds one group-membership event as a plain bean: the event type, the group, the member who
 * performed the operation, the affected user, a state code and a reason. Values are set through
 * the setters or the full constructor. toString renders them as a multi-section text block for
 * logs, and the class also publishes a set of key-name constants.
 */
package com.lanmerel.femv2.rongcloud.module;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * No value is validated: ids and counts accept any int, and any string may be null. toString turns
 * every null string into an empty one except eventType, which prints as null.
 */
public class GroupMemberManageEventInfo {

    /**
     * 操作类型
     */
    private String eventType;

    /**
     * 群组ID
     */
    private int gId;

    /**
     * 群组名称
     */
    private String gName;

    /**
     * 群组图标
     */
    private String gIcon;

    /**
     * 群组成员数量
     */
    private int gMemberCount;

    /**
     * 操作成员id
     */
    private int aId;

    /**
     * 操作成员名称
     */
    private String aName;

    /**
     * 成员图标
     */
    private String aIcon;

    /**
     * 用户ID
     */
    private int uId;

    /**
     * 用户名称
     */
    private String uName;

    /**
     * 用户昵称
     */
    private String uNikeName;

    /**
     * 用户图标
     */
    private String uIcon;

    /**
     * 状态
     */
    private int state;
    /**
     * 原因
     */
    private String reason;
    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }


    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getgId() {
        return gId;
    }

    public void setgId(int gId) {
        this.gId = gId;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getgIcon() {
        return gIcon;
    }

    public void setgIcon(String gIcon) {
        this.gIcon = gIcon;
    }

    public int getgMemberCount() {
        return gMemberCount;
    }

    public void setgMemberCount(int gMemberCount) {
        this.gMemberCount = gMemberCount;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getaIcon() {
        return aIcon;
    }

    public void setaIcon(String aIcon) {
        this.aIcon = aIcon;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuNikeName() {
        return uNikeName;
    }

    public void setuNikeName(String uNikeName) {
        this.uNikeName = uNikeName;
    }

    public String getuIcon() {
        return uIcon;
    }

    public void setuIcon(String uIcon) {
        this.uIcon = uIcon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Leaves every int at 0 and every string null until the setters run.
     */
    public GroupMemberManageEventInfo() {

    }

    /**
     * Arguments follow field order: event type, four group values, three operator values, four
     * user values, then state and reason. Adjacent strings of the same type, such as gName and
     * gIcon or uName and uNikeName, can be swapped without a compile error.
     */
    public GroupMemberManageEventInfo(String eventType, int gId, String gName, String gIcon, int gMemberCount, int aId, String aName, String aIcon, int uId, String uName, String uNikeName, String uIcon, int state, String reason) {
        this.eventType = eventType;
        this.gId = gId;
        this.gName = gName;
        this.gIcon = gIcon;
        this.gMemberCount = gMemberCount;
        this.aId = aId;
        this.aName = aName;
        this.aIcon = aIcon;
        this.uId = uId;
        this.uName = uName;
        this.uNikeName = uNikeName;
        this.uIcon = uIcon;
        this.state = state;
        this.reason = reason;
    }

    @NonNull
    @Override
    public String toString() {
        // The fixed locale keeps %d output independent of the device locale. Arguments must match
        // the placeholders one by one: reason sits between the user fields and state, and
        // eventType comes last. For example, gId 7, gName null and gMemberCount 3 produce "id:7",
        // an empty name and "member count:3" in the first section, and the whole block ends with
        // CR LF.
        return String.format(Locale.CHINA,"=====group info=====\nid:%d,\tname:%s,\ticon:%s,\tmember count:%d\n" +
                "=====Administrator=====\nid:%d,\tname:%s,\ticon:%s\n" +
                "=====User=====\nid:%d,\tname:%s,\tnike name:%s,\ticon:%s\n" +
                "reason=%s\n" +
                "=====Other=====\nstate=%d,\ttype=%s\r\n",
                this.gId, CSNN(this.gName), CSNN(this.gIcon), this.gMemberCount,
                this.aId, CSNN(this.aName), CSNN(this.aIcon),
                this.uId, CSNN(this.uName), CSNN(this.uNikeName), CSNN(this.uIcon),CSNN(this.reason),
                this.state, this.eventType);
    }

    /**
     * Null-to-empty guard for the string fields in toString, so missing values print as blanks
     * rather than the word null.
     */
    private String CSNN(String str) {
        if (str != null) {
            return str;
        }
        return "";
    }

    /**
     * Public key-name constants whose strings differ from the field names; for example, JSK_G_MB
     * holds memberCount and JSK_A_ID holds operatorId.
     */
    public static final String JSK_G_ID = "groupId";
    public static final String JSK_G_NAME = "groupName";
    public static final String JSK_G_ICON = "groupIcon";
    public static final String JSK_G_MB = "memberCount";
    public static final String JSK_A_ID = "operatorId";
    public static final String JSK_A_NAME = "operatorName";
    public static final String JSK_A_ICON = "operatorIcon";
    public static final String JSK_U_ID = "userId";
    public static final String JSK_U_NAME = "userName";
    public static final String JSK_U_NKN = "userNickName";
    public static final String JSK_U_ICON = "userIcon";
    public static final String JSK_STATE = "state";
    public static final String JSK_REASON = "reason";
}
