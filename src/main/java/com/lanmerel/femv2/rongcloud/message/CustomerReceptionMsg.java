/*
 * Carries a service reception payload as a custom MessageContent tagged "YH:SrvMsg": an int valid
 * flag, a MsgItem list and a YhUser. encode writes these as UTF-8 JSON under the keys valid, msgs
 * and yhUser. The byte constructor reads the same keys back and hands each item and the user to
 * their own parseFromJson, mirroring toJson on the way out. The Parcel constructor and
 * writeToParcel move the same three fields in one fixed order.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerel.femv2.rongcloud.bean.MsgItem;
import com.lanmerel.femv2.rongcloud.bean.YhUser;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "YH:SrvMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomerReceptionMsg extends MessageContent implements Parcelable {
    private int valid; //是否有效消息

    private List<MsgItem> msgs;
    private YhUser yhUser;


    /**
     * Starts with an empty list; obtain builds its messages through this constructor.
     */
    public CustomerReceptionMsg() {
        msgs = new ArrayList<>();
    }

    /**
     * valid becomes 0 when the key is absent. msgs is assigned only when the array has at least
     * one entry, so a received message without items keeps msgs null rather than an empty list.
     * Items whose parse returns null are dropped. Any exception is printed, and whatever was
     * parsed before it is kept.
     */
    public CustomerReceptionMsg(byte[] data) {
        super(data);
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            valid = jsonObj.optInt("valid");
            //解析消息数据
            JSONArray array = jsonObj.optJSONArray("msgs");
            if (array != null && array.length() > 0) {
                msgs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    MsgItem bean = MsgItem.parseFromJson(array.getJSONObject(i));
                    if (bean != null)
                        msgs.add(bean);
                }
            }
            this.yhUser = YhUser.parseFromJson(jsonObj.optJSONObject("yhUser"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads valid, then the typed list, then the user, matching the order writeToParcel writes.
     */
    protected CustomerReceptionMsg(Parcel in) {
        valid = in.readInt();
        msgs = in.createTypedArrayList(MsgItem.CREATOR);
        yhUser = in.readParcelable(YhUser.class.getClassLoader());
    }

    //将消息内容序列化成json字符串，再转为byte数组返回
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("valid", valid);
            // A null or empty list writes no msgs key, which the byte constructor reads back as a
            // null list.
            if (msgs != null && !msgs.isEmpty()){
                JSONArray jsonArray = new JSONArray();
                for (MsgItem msg : msgs) {
                    jsonArray.put(msg.toJson());
                }
                jsonObj.put("msgs", jsonArray);
            }
            if (yhUser != null){
                jsonObj.put("yhUser",yhUser.toJson());
            }
            // A JSONException falls through to the empty byte array below, while a missing UTF-8
            // charset is rethrown unchecked.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return new byte[0];
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public List<MsgItem> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgItem> msgs) {
        this.msgs = msgs;
    }

    public YhUser getYhUser() {
        return yhUser;
    }

    public void setYhUser(YhUser yhUser) {
        this.yhUser = yhUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(valid);
        dest.writeTypedList(msgs);
        dest.writeParcelable(yhUser, flags);
    }

    public static final Parcelable.Creator<CustomerReceptionMsg> CREATOR = new Parcelable.Creator<CustomerReceptionMsg>() {
        @Override
        public CustomerReceptionMsg createFromParcel(Parcel in) {
            return new CustomerReceptionMsg(in);
        }

        @Override
        public CustomerReceptionMsg[] newArray(int size) {
            return new CustomerReceptionMsg[size];
        }
    };

    /**
     * Assigns the three values through the setters; the list is stored as passed, so later changes
     * to it show in the message.
     */
    public static CustomerReceptionMsg obtain(int valid, List<MsgItem> list, YhUser yhUser) {
        CustomerReceptionMsg mc = new CustomerReceptionMsg();
        mc.setValid(valid);
        mc.setMsgs(list);
        mc.setYhUser(yhUser);
        return mc;
    }

    @Override
    public String toString() {
        return "CustomComplexMsg{" +
                "valid=" + valid +
                ", msgs=" + msgs +
                ", yhUser=" + yhUser +
                '}';
    }
}
