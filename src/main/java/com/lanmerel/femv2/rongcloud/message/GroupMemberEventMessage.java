/*
 * Carries a group member management event as a custom MessageContent tagged "RC:YHMsg", with an
 * event type string such as the EVENT_TYPE_ constants. One constructor copies an event bean's
 * fields. encode wraps them as a JSON object under a "content" key and sends it as UTF-8. The byte
 * constructor unwraps "content" and fills the fields through two helpers that give null or -1 for
 * missing keys. The admin fields travel under operator keys, and Parcel writing and reading pass
 * the nine fields in one fixed order.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanmerel.femv2.rongcloud.module.GroupMemberManageEventInfo;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = GroupMemberEventMessage.MSG_TAG_VALUE, flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GroupMemberEventMessage extends MessageContent {
    private static final String TAG = "GroupMemberEventMessage";

    // 自定义消息类型标签
    public static final String MSG_TAG_VALUE = "RC:YHMsg";


    //消息类型
    public static final String EVENT_TYPE_ADD = "AddGroupMember"; //添加成员
    public static final String EVENT_TYPE_REMOVE = "RemoveGroupMember"; //移除成员
    public static final String EVENT_TYPE_BAN = "BanGroupMember"; //禁言
    public static final String EVENT_TYPE_LIFT_BAN = "LiftBanGroupMember"; //解禁
    public static final String EVENT_TYPE_CONFINED = "ConfinedGroupMember"; //禁闭
    public static final String EVENT_TYPE_LIFT_CONFINED = "LiftConfinedGroupMember"; //解禁闭



    /**
     * These key strings are the wire format: renaming one stops messages encoded with the old name
     * from decoding that field. userName is sent as userNickName, and the admin fields as
     * operatorId, operatorName and operatorIcon.
     */
    private static final String JSK_msgType = "msgType";
    private static final String JSK_groupId = "groupId";

    private static final String JSK_userId = "userId";
    private static final String JSK_userName = "userNickName";
    private static final String JSK_userIcon = "userIcon";

    private static final String JSK_operatorId = "operatorId";
    private static final String JSK_operatorName = "operatorName";
    private static final String JSK_operatorIcon = "operatorIcon";

    private static final String JSK_reason = "reason";//禁言禁闭原因（可选）

    /**
     * Decoding copies whatever string arrives; nothing here checks it against the EVENT_TYPE_
     * constants.
     */
    private String msgType;
    /**
     * Ids are 0 in a fresh instance but -1 after decoding JSON that lacks the key, so the two
     * kinds of absence differ.
     */
    private int groupId;

    private int userId;
    private String userName;
    private String userIcon;

    private int adminId;
    private String adminName;
    private String adminIcon;
    private String reason;//禁言禁闭原因（可选）

    public String getMsgType() {
        return msgType;
    }


    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminIcon() {
        return adminIcon;
    }

    public void setAdminIcon(String adminIcon) {
        this.adminIcon = adminIcon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    // 该消息发送的时候会执行该方法，将消息内容封装为Json字符串，再转为byte数组返回。
    @Override
    public byte[] encode() {
        // Builds {"content":{...}}. The three ids are always written, while a null string field is
        // dropped by JSONObject.put and is read back by the decoder as null. A JSONException is
        // logged and returns null.
        JSONObject jsonObj = new JSONObject();
        JSONObject contentJs = new JSONObject();
        try {
            jsonObj.put(JSK_msgType, msgType);

            jsonObj.put(JSK_groupId, groupId);

            jsonObj.put(JSK_userId, userId);
            jsonObj.put(JSK_userName, userName);
            jsonObj.put(JSK_userIcon, userIcon);

            jsonObj.put(JSK_operatorId, adminId);
            jsonObj.put(JSK_operatorName, adminName);
            jsonObj.put(JSK_operatorIcon, adminIcon);

            jsonObj.put(JSK_reason, reason);


            contentJs.put("content", jsonObj);

        } catch (JSONException e) {
            Log.e(TAG, "JSONException:" + e.getMessage());
            return null;
        }

        try {
            return contentJs.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) { // 一般来说，不会走到这里
            e.printStackTrace();
        }

        return null;
    }

    public GroupMemberEventMessage() {

    }

    // 给消息赋值的构造方法。
    public GroupMemberEventMessage(GroupMemberManageEventInfo bean) {
        // With a null bean every field keeps its default, so encode then writes zero ids and
        // leaves out every string key.
        if(bean!=null){
            this.msgType = bean.getEventType();

            this.groupId = bean.getgId();

            this.userId = bean.getuId();
            this.userName = bean.getuNikeName();
            this.userIcon = bean.getuIcon();

            this.adminId = bean.getaId();
            this.adminName = bean.getaName();
            this.adminIcon = bean.getaIcon();

            this.reason = bean.getReason();
        }

    }

    // 给消息赋值的构造方法，携带一个byte数组的构造函数。必须提供一个参数为Byte[]的构造函数,里面完成对消息属性进行初始化，byte[] 即为 encode 中返回的内容。
    public GroupMemberEventMessage(byte[] data) {
        // Expects the shape encode produces. Example:
        // {"content":{"msgType":"BanGroupMember","groupId":12,"userId":5}} gives msgType
        // "BanGroupMember", groupId 12, userId 5, adminId -1, and null names, icons and reason.
        // Without a "content" key, get throws a JSONException, which is logged and leaves every
        // field at its default.
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
        }

        try {
            JSONObject jsonObjectAll = new JSONObject(jsonStr);

            JSONObject jsonObj = (JSONObject)jsonObjectAll.get("content");
            this.msgType = getJsString(jsonObj,JSK_msgType);

            this.groupId = getJsInt(jsonObj,JSK_groupId);

            this.userId = getJsInt(jsonObj,JSK_userId);
            this.userName = getJsString(jsonObj,JSK_userName);
            this.userIcon = getJsString(jsonObj,JSK_userIcon);

            this.adminId = getJsInt(jsonObj,JSK_operatorId);
            this.adminName = getJsString(jsonObj,JSK_operatorName);
            this.adminIcon = getJsString(jsonObj,JSK_operatorIcon);

            this.reason = getJsString(jsonObj,JSK_reason);

        } catch (JSONException e) {
            Log.e(TAG, "JSONException:" + e.getMessage());
        }
    }

    // 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。因为实现类在这里还是不可知的，所以需要用到模板的方式，继承类名通过模板参数传入。
    public static final Parcelable.Creator<GroupMemberEventMessage> CREATOR = new Parcelable.Creator<GroupMemberEventMessage>() {

        @Override
        public GroupMemberEventMessage createFromParcel(Parcel source) {
            return new GroupMemberEventMessage(source);
        }

        @Override
        public GroupMemberEventMessage[] newArray(int size) {
            return new GroupMemberEventMessage[size];
        }
    };

    /**
     * 读取 Parcel 里面的数据。
     *
     * @param in Parcel。
     */
    public GroupMemberEventMessage(Parcel in) {
        // A Parcel holds no names, so both the order of the reads and whether each read is int or
        // string must match writeToParcel exactly.
        this.msgType = ParcelUtils.readFromParcel(in);
        this.groupId = ParcelUtils.readIntFromParcel(in);
        this.userId = ParcelUtils.readIntFromParcel(in);
        this.userName = ParcelUtils.readFromParcel(in);
        this.userIcon = ParcelUtils.readFromParcel(in);
        this.adminId = ParcelUtils.readIntFromParcel(in);
        this.adminName = ParcelUtils.readFromParcel(in);
        this.adminIcon = ParcelUtils.readFromParcel(in);
        this.reason = ParcelUtils.readFromParcel(in);
    }

    // 描述包含 Parcelable 的对象的排列的内容。返回值为 Parcelable 的编码。
    @Override
    public int describeContents() {
        return 0;
    }

    // 将类的实例写入 Parcel。
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.msgType);
        // Ids are boxed so that the Integer overload of ParcelUtils.writeToParcel is used, which
        // pairs with readIntFromParcel in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.groupId));

        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.userId));
        ParcelUtils.writeToParcel(dest, this.userName);
        ParcelUtils.writeToParcel(dest, this.userIcon);

        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.adminId));
        ParcelUtils.writeToParcel(dest, this.adminName);
        ParcelUtils.writeToParcel(dest, this.adminIcon);

        ParcelUtils.writeToParcel(dest, this.reason);
    }


    /**
     * Returns null instead of optString's empty default when the key is absent, so a missing value
     * and empty text stay distinguishable.
     */
    private String getJsString(JSONObject jsonObj,String key){
        if(jsonObj.has(key)){
            return jsonObj.optString(key);
        }

        return null;
    }
    /**
     * Returns -1 only when the key is absent; a present value that cannot be read as a number
     * gives optInt's fallback of 0.
     */
    private int getJsInt(JSONObject jsonObj,String key){
        if(jsonObj.has(key)){
            return jsonObj.optInt(key);
        }

        return -1;
    }


}
