/*
 * Carries an int valid field, a list of MsgItem messages and a YhUser, and moves them between JSON
 * and Android Parcels. parseFromJson builds an instance from a JSONObject, handing each message to
 * MsgItem.parseFromJson and the user to YhUser.parseFromJson; toJson reverses this. writeToParcel
 * and the Parcel constructor carry the same three fields in a fixed order.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content implements Parcelable {

    private int valid;

    private List<MsgItem> msgs;

    private YhUser yhUser;

    public Content() {
        msgs = new ArrayList<>();
    }

    /**
     * Reads fields in the order writeToParcel writes them (valid, msgs, yhUser); changing one side
     * without the other misreads the Parcel.
     */
    protected Content(Parcel in) {
        valid = in.readInt();
        msgs = in.createTypedArrayList(MsgItem.CREATOR);
        yhUser = in.readParcelable(YhUser.class.getClassLoader());
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * A null object yields null; a missing valid reads as 0, and a msgs element that is not a JSON
     * object makes getJSONObject throw JSONException out of this method.
     */
    public static Content parseFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Content content = new Content();
        content.setValid(jsonObject.optInt("valid"));
        JSONArray msgsArray = jsonObject.optJSONArray("msgs");
        // An absent or empty msgs array keeps the empty list from the constructor, so getMsgs is
        // non-null after parsing.
        if (msgsArray != null && msgsArray.length() > 0) {
            List<MsgItem> msgList = new ArrayList<>();
            for (int i = 0; i < msgsArray.length(); i++) {
                MsgItem item = MsgItem.parseFromJson(msgsArray.getJSONObject(i));
                if (item != null) {
                    msgList.add(item);
                }
            }
            content.setMsgs(msgList);
        }
        YhUser yhUser = YhUser.parseFromJson(jsonObject.optJSONObject("yhUser"));
        content.setYhUser(yhUser);
        return content;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("valid", valid);
        // Null or empty msgs are left out, so an empty list produces no msgs key and parses back
        // to an empty list.
        if (msgs != null && !msgs.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (MsgItem msgItem : msgs) {
                arr.put(msgItem.toJson());
            }
            obj.put("msgs", arr);
        }
        if (yhUser != null) {
            obj.put("yhUser", yhUser.toJson());
        }
        return obj;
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

    @Override
    public String toString() {
        return "Content{" +
                "valid=" + valid +
                ", msgs=" + msgs +
                ", yhUser=" + yhUser +
                '}';
    }
}
