/*
 * Message content for a goods card, tagged "RC:YHRCGoodsMessage". It holds a title, picture, link
 * and description, plus a sender id, a send status and a full JSON body. The seven-argument
 * constructor builds that body as {"content":{...},"user":{...},"msgsendstatusall":...}, with the
 * sender taken from ShopActivity's static fields, and also keeps the content and user parts as
 * separate strings. encode() instead sends a flat object: msgallcontent plus each goods field that
 * is not empty. The byte[] constructor accepts both the wrapped and the flat shape, and a Parcel
 * copies seven fields in one shared order.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.activity.ShopActivity;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情消息
 */
@MessageTag(value = OrderInformationMessage.MSG_TAG_VALUE, flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OrderInformationMessage extends MessageContent {
    private static final String TAG = "OrderInformationMessage";
    public static final String MSG_TAG_VALUE = "RC:YHRCGoodsMessage";
    String goodsTitle;
    String goodsPic;
    String goodsDesc;
    String goodsLink;

    String msguserid = "";//用户ID
    String msgsendstatus = "0";// 发送状态
    /**
     * msgconteng and msguser are filled only by the seven-argument constructor or by their
     * setters. Neither encode() nor writeToParcel carries them, so a copy rebuilt from bytes or
     * from a Parcel has them as "".
     */
    String msgconteng = "";
    String msguser = "";
    String msgallcontent = "";
    public static final Parcelable.Creator<OrderInformationMessage> CREATOR = new Parcelable.Creator<OrderInformationMessage>() {
        @Override
        public OrderInformationMessage createFromParcel(Parcel in) {
            return new OrderInformationMessage(in);
        }

        @Override
        public OrderInformationMessage[] newArray(int size) {
            return new OrderInformationMessage[size];
        }
    };

    public OrderInformationMessage() {

    }

    public OrderInformationMessage(String goodsTitle, String goodsPic, String goodsId, String goodsLink, String goodsDesc, String userId, String sendStatus) {
        this.goodsTitle = goodsTitle;
        this.goodsPic = goodsPic;
        this.goodsLink = goodsLink;
        this.goodsDesc = goodsDesc;
        this.msguserid = userId;
        this.msgsendstatus = sendStatus;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goodsTitle", goodsTitle);
            jsonObject.put("goodsPic", goodsPic);
            jsonObject.put("goodsLink", goodsLink);
            jsonObject.put("goodsDesc", goodsDesc);
            jsonObject.put("msgsendstatus", sendStatus);
            msgconteng = jsonObject.toString();

            //user
            JSONObject jsonObjectuser = new JSONObject();
            // The keys "icon " and "name " are written with a trailing space, so any reader has to
            // match those exact keys.
            jsonObjectuser.put("id", ShopActivity.myUserId);
            jsonObjectuser.put("icon ", ShopActivity.myPhoto);
            jsonObjectuser.put("name ", ShopActivity.myNickName);
            msguser = jsonObjectuser.toString();

            //全部
            JSONObject jsonObjectAll = new JSONObject();
            jsonObjectAll.put("content", jsonObject);
            jsonObjectAll.put("user", jsonObjectuser);
            // At this point getMsgsendstatus() returns the sendStatus argument, so the body
            // carries the same status twice: once inside content and once at the top level.
            jsonObjectAll.put("msgsendstatusall", getMsgsendstatus());
            // On an exception the catch only prints the error, and any of msgconteng, msguser or
            // msgallcontent not yet reached stays "".
            msgallcontent = jsonObjectAll.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts two shapes. One is wrapped, with "content", "user" and "msgsendstatusall". The other
     * is flat, with the goods keys at top level, which is what encode() produces. In the flat shape
     * msgallcontent is read when the body carries it.
     */
    public OrderInformationMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {//带 content 字段的消息格式
                if (jsonObject.has("user")) {
                    String jsonObjectuser = jsonObject.optString("user");
                    JSONObject userJson = new JSONObject(jsonObjectuser);
                    // The user value is parsed again from its JSON text. A value that is not an
                    // object throws and ends reading, which leaves the later fields unset.
                    setMsgid(userJson.optString("id"));
                }//用户id
                if (jsonObject.has("content")) {
                    String content = jsonObject.optString("content");
                    JSONObject jsonObject1 = new JSONObject(content);
                    // In this branch the setters run whether or not the key is present, so a
                    // missing goods key sets its field to "" instead of leaving it null.
                    setMsggoodsTitle(jsonObject1.optString("goodsTitle"));
                    setMsggoodsPic(jsonObject1.optString("goodsPic"));
                    setMsggoodsLink(jsonObject1.optString("goodsLink"));
                    setMsggoodsDesc(jsonObject1.optString("goodsDesc"));
                    // A content block without "msgsendstatus" is treated as status "1".
                    if (!jsonObject1.has("msgsendstatus")) {
                        setMsgsendstatus("1");
                    } else {
                        setMsgsendstatus(jsonObject1.optString("msgsendstatus"));
                    }

                }

                // This is applied last, so it overrides the status taken from content. For
                // example, {"content":{"goodsTitle":"T"},"msgsendstatusall":"3"} first sets "1"
                // and ends with "3". The wrapped branch never sets msgallcontent, so that field
                // stays "".
                if (jsonObject.has("msgsendstatusall")) {
                    setMsgsendstatus(jsonObject.optString("msgsendstatusall"));
                }
            } else {
                // In the flat shape each key is copied only when present, so missing goods fields
                // stay null. encode() writes no "msgsendstatus", so decoding its own output leaves
                // msgsendstatus at "0" and msguserid at "".
                if (jsonObject.has("goodsDesc")) {
                    setMsggoodsDesc(jsonObject.optString("goodsDesc"));
                }
                if (jsonObject.has("goodsLink")) {
                    setMsggoodsLink(jsonObject.optString("goodsLink"));
                }
                if (jsonObject.has("goodsTitle")) {
                    setMsggoodsTitle(jsonObject.optString("goodsTitle"));
                }
                if (jsonObject.has("goodsPic")) {
                    setMsggoodsPic(jsonObject.optString("goodsPic"));
                }
                if (jsonObject.has("msgsendstatus")) {
                    setMsgsendstatus(jsonObject.optString("msgsendstatus"));
                }
                if (jsonObject.has("msgsendstatus")) {
                    setMsgsendstatus(jsonObject.optString("msgsendstatus"));
                }
                // The full body is taken as a plain string and not unpacked any further.
                if (jsonObject.has("msgallcontent")) {
                    setMsgallcontent(jsonObject.optString("msgallcontent"));
                }
            }
        } catch (JSONException e) {
            // The error is only logged, and fields set before the failure keep their new values.
            Log.e(TAG, "JSONException:168 " + e.getMessage());
        }
    }

    public String getMsgsendstatus() {
        return msgsendstatus;
    }

    public void setMsgsendstatus(String msgsendstatus) {
        this.msgsendstatus = msgsendstatus;
    }

    public String getMsggoodsLink() {
        return goodsLink;
    }

    public String getMsggoodsPic() {
        return goodsPic;
    }

    public String getMsggoodsTitle() {
        return goodsTitle;
    }

    public String getMsggoodsDesc() {
        return goodsDesc;
    }

    /**
     * Despite the name, getMsgid and setMsgid read and write msguserid.
     */
    public String getMsgid() {
        return msguserid;
    }

    public String getMsgallcontent() {
        return msgallcontent;
    }

    public void setMsgallcontent(String msgallcontent) {
        this.msgallcontent = msgallcontent;
    }

    public void setMsggoodsLink(String goodsLink) {
        this.goodsLink = goodsLink;
    }

    public void setMsggoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setMsggoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public void setMsggoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public void setMsgid(String msguserid) {
        this.msguserid = msguserid;
    }

    public void setMsgContent(String content) {
        this.msgconteng = content;
    }

    public void setMsgUser(String msguser) {
        this.msguser = msguser;
    }


    public String getMsguser() {
        return msguser;
    }

    public String getMsgContent() {
        return msgconteng;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The full body travels as a string value next to the flat goods keys, and the flat
            // branch of the byte[] constructor reads it back.
            jsonObject.put("msgallcontent", getMsgallcontent());
            // TextUtils.isEmpty is true for both null and "", so an empty goods field is left out
            // rather than sent as an empty string.
            if (!TextUtils.isEmpty(getMsggoodsPic())) {
                jsonObject.put("goodsPic", getMsggoodsPic());
            }
            if (!TextUtils.isEmpty(getMsggoodsDesc())) {
                jsonObject.put("goodsDesc", getMsggoodsDesc());
            }
            if (!TextUtils.isEmpty(getMsggoodsTitle())) {
                jsonObject.put("goodsTitle", getMsggoodsTitle());
            }
            if (!TextUtils.isEmpty(getMsggoodsLink())) {
                jsonObject.put("goodsLink", getMsggoodsLink());
            }
            String jsonStr = jsonObject.toString();
            try {
                return jsonStr.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The method returns null when building the JSON or encoding it as UTF-8 fails.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, goodsTitle);
        ParcelUtils.writeToParcel(dest, goodsPic);
        ParcelUtils.writeToParcel(dest, goodsLink);
        ParcelUtils.writeToParcel(dest, goodsDesc);
        ParcelUtils.writeToParcel(dest, msguserid);
        ParcelUtils.writeToParcel(dest, msgsendstatus);
        ParcelUtils.writeToParcel(dest, msgallcontent);
    }

    /**
     * Reads back in the order that writeToParcel writes: title, picture, link, description, user
     * id, send status, full body.
     */
    public OrderInformationMessage(Parcel in) {
        setMsggoodsTitle(ParcelUtils.readFromParcel(in));
        setMsggoodsPic(ParcelUtils.readFromParcel(in));
        setMsggoodsLink(ParcelUtils.readFromParcel(in));
        setMsggoodsDesc(ParcelUtils.readFromParcel(in));
        setMsgid(ParcelUtils.readFromParcel(in));
        setMsgsendstatus(ParcelUtils.readFromParcel(in));
        setMsgallcontent(ParcelUtils.readFromParcel(in));
    }

    /**
     * The output includes msgconteng and msguser, which hold values only on an instance that built
     * or set them.
     */
    @Override
    public String toString() {
        return "OrderInformationMessage{" +
                "goodsTitle='" + goodsTitle + '\'' +
                ", goodsPic='" + goodsPic + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", goodsLink='" + goodsLink + '\'' +
                ", msguserid='" + msguserid + '\'' +
                ", msgsendstatus='" + msgsendstatus + '\'' +
                ", msgconteng='" + msgconteng + '\'' +
                ", msguser='" + msguser + '\'' +
                ", msgallcontent='" + msgallcontent + '\'' +
                '}';
    }
}
