/*
 * Holds an int named valid, a list of MsgItem entries and a YhUser. As a Parcelable it writes and
 * reads them in the order valid, msgs, yhUser. toJson() renders the same three values as a
 * JSONObject and leaves each entry and the user to their own toJson(). The list starts as an empty
 * ArrayList, but setMsgs and the Parcel constructor replace it with whatever list they are given.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerel.femv2.rongcloud.bean.MsgItem;
import com.lanmerel.femv2.rongcloud.bean.YhUser;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接待大厅提示消息
 */
@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED, value = "YH:SrvMsg")
public class ReceptionHallNoticeMessage extends MessageContent {
    private int valid;
    private List<MsgItem> msgs = new ArrayList<>();
    private YhUser yhUser;

    public ReceptionHallNoticeMessage() {

    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    /**
     * Must read in the order that writeToParcel writes. createTypedArrayList rebuilds each entry
     * through MsgItem.CREATOR.
     */
    protected ReceptionHallNoticeMessage(Parcel in) {
        valid = in.readInt();
        msgs = in.createTypedArrayList(MsgItem.CREATOR);
        yhUser = in.readParcelable(YhUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReceptionHallNoticeMessage> CREATOR = new Parcelable.Creator<ReceptionHallNoticeMessage>() {
        @Override
        public ReceptionHallNoticeMessage createFromParcel(Parcel in) {
            return new ReceptionHallNoticeMessage(in);
        }

        @Override
        public ReceptionHallNoticeMessage[] newArray(int size) {
            return new ReceptionHallNoticeMessage[size];
        }
    };

    public static ReceptionHallNoticeMessage parseFromJson(JSONObject jsonObject) throws JSONException {
        return null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("valid", this.valid);
        // "msgs" is left out entirely when the list is null or empty, and "yhUser" is left out
        // when the user is null, so readers must treat both keys as optional. "valid" is always
        // written.
        if (this.msgs != null && !msgs.isEmpty()) {
            JSONArray msgArr = new JSONArray();
            for (MsgItem msg : this.msgs) {
                msgArr.put(msg.toJson());
            }
            jsonObject.put("msgs", msgArr);
        }
        if (yhUser != null) {
            jsonObject.put("yhUser", yhUser.toJson());
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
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
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes fixes the read order in the Parcel constructor, so a change
        // here must be made there too.
        dest.writeInt(this.valid);
        dest.writeTypedList(this.msgs);
        dest.writeParcelable(this.yhUser, flags);
    }
}
