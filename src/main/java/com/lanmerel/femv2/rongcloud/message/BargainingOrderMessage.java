/*
 * Carries a bargaining order card as a custom MessageContent whose wire form is the JSON text held
 * in msgallcontent. The field constructor builds that text from the order title, serial, prices,
 * button tip, link and send status, plus a user part taken from static fields on ShopActivity.
 * encode sends the text as UTF-8 bytes. The byte constructor keeps the text and reads the content
 * fields and user id back. Parcel writing and reading pass the same ten strings in one fixed
 * order.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanmerel.femv2.activity.ShopActivity;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string names the message type on the wire, so sender and receiver must share it; the
 * flags mark the message as persisted and counted.
 */
@MessageTag(value = BargainingOrderMessage.MSG_TAG_VALUE, flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class BargainingOrderMessage extends MessageContent {
    private static final String TAG = "BargainingOrderMessage";

    public static final String MSG_TAG_VALUE = "RC:YHRCBarginMessage";

    /**
     * String fields start as "" so that a key missing from received JSON leaves an empty string,
     * not null.
     */
    String orderTitle = "";
    String orderSn = "";
    String productPrice ="";
    String expressPrice = "";
    String totalPrice = "";
    String buttonTip ="";
    String link = "";
    String msguserid ="";
    /**
     * Keeps "0" only when received JSON has no content object; a content object without this key
     * sets "1".
     */
    String msgsendstatus ="0";
    String msgallcontent ="";


    public void setMsgallcontent(String msgallcontent) {
        this.msgallcontent = msgallcontent;
    }

    public String getMsgallcontent() {
        return msgallcontent;
    }

    public String getMsguserid() {
        return msguserid;
    }

    public void setMsguserid(String msguserid) {
        this.msguserid = msguserid;
    }

    public String getMsgsendstatus() {
        return msgsendstatus;
    }

    public void setMsgsendstatus(String msgsendstatus) {
        this.msgsendstatus = msgsendstatus;
    }

    /**
     * The result is exactly the UTF-8 bytes of msgallcontent, so whichever constructor filled that
     * text decides what is sent. If msgallcontent is null, getBytes throws; the exception is
     * printed and null is returned.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgallcontent",getMsgallcontent());

        } catch (JSONException e) {

        }
        try {
            return getMsgallcontent().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Parcelable.Creator<BargainingOrderMessage> CREATOR = new Parcelable.Creator<BargainingOrderMessage>() {

        @Override
        public BargainingOrderMessage createFromParcel(Parcel source) {
            return new BargainingOrderMessage(source);
        }

        @Override
        public BargainingOrderMessage[] newArray(int size) {
            return new BargainingOrderMessage[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, with totalPrice before expressPrice; changing
     * one list without the other shifts every later field.
     */
    public BargainingOrderMessage(Parcel in) {
        setOrderTitle(ParcelUtils.readFromParcel(in));
        setOrderSn(ParcelUtils.readFromParcel(in));
        setProductPrice(ParcelUtils.readFromParcel(in));
        setTotalPrice(ParcelUtils.readFromParcel(in));
        setExpressPrice(ParcelUtils.readFromParcel(in));
        setButtonTip(ParcelUtils.readFromParcel(in));
        setLink(ParcelUtils.readFromParcel(in));
        setMsguserid(ParcelUtils.readFromParcel(in));
        setMsgsendstatus(ParcelUtils.readFromParcel(in));
        setMsgallcontent(ParcelUtils.readFromParcel(in));
    }

    /**
     * Stores the whole received text in msgallcontent, so encode on a received message returns the
     * same bytes, and then parses it. Content fields are copied only when their key exists. A
     * msguserid inside content overrides the user id. Example:
     * {"user":{"id":"7"},"content":{"orderSn":"A1"}} gives msguserid "7", orderSn "A1",
     * msgsendstatus "1" and "" elsewhere. A JSONException is logged, and fields set before it stay
     * set.
     */
    public BargainingOrderMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
            setMsgallcontent(jsonStr);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.has("user")){
                String user = jsonObj.optString("user");
                // The value is fetched as text and parsed again, which works whether it arrives as
                // a nested object or as a string holding one; the content part below is read the
                // same way.
                JSONObject jusr = new JSONObject(user);
                setMsguserid(jusr.optString("id"));
            }
            if (jsonObj.has("content")) {
                String content = jsonObj.optString("content");
                JSONObject jsonObj2 = new JSONObject(content);
                if (jsonObj2.has("orderTitle")) {
                    setOrderTitle(jsonObj2.optString("orderTitle"));
                }
                if (jsonObj2.has("orderSn")) {
                    setOrderSn(jsonObj2.optString("orderSn"));
                }
                if (jsonObj2.has("productPrice")) {
                    setProductPrice(jsonObj2.optString("productPrice"));
                }
                if (jsonObj2.has("totalPrice")) {
                    setTotalPrice(jsonObj2.optString("totalPrice"));
                }
                if (jsonObj2.has("expressPrice")) {
                    setExpressPrice(jsonObj2.optString("expressPrice"));
                }
                if (jsonObj2.has("buttonTip")) {
                    setButtonTip(jsonObj2.optString("buttonTip"));
                }
                if (jsonObj2.has("link")) {
                    setLink(jsonObj2.optString("link"));
                }
                if (jsonObj2.has("msguserid")) {
                    setMsguserid(jsonObj2.optString("msguserid"));
                }
                if (jsonObj2.has("msgsendstatus")) {
                    setMsgsendstatus(jsonObj2.optString("msgsendstatus"));
                } else {
                    setMsgsendstatus("1");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:" + e.getMessage());
        }
    }

    /**
     * Stores the arguments and builds msgallcontent as
     * {"content":{...},"user":{...},"msgsendstatusall":...}. The user id, icon and name come from
     * ShopActivity's static fields at the moment of construction, not from msguserid. If any step
     * throws, the exception is printed and msgallcontent stays "", so encode then returns an empty
     * byte array.
     */
    public BargainingOrderMessage(String orderTitle, String orderSn,String productPrice,String totalPrice,String expressPrice,String buttonTip,String link,String msguserid,String msgsendstatus){
        this.orderTitle = orderTitle;
        this.orderSn = orderSn;
        this.productPrice = productPrice;

        this.totalPrice = totalPrice;
        this.expressPrice = expressPrice;
        this.buttonTip = buttonTip;
        this.link = link;

        this.msguserid = msguserid;
        this.msgsendstatus = msgsendstatus;

        JSONObject JSON_content = new JSONObject();

        try{
            JSON_content.put("orderTitle",orderTitle);
            JSON_content.put("orderSn",orderSn);
            JSON_content.put("productPrice",this.productPrice);
            JSON_content.put("totalPrice",totalPrice);
            JSON_content.put("expressPrice",expressPrice);
            JSON_content.put("buttonTip",buttonTip);
            JSON_content.put("link",link);
            JSON_content.put("expressPrice",expressPrice);
            JSON_content.put("msgsendstatus",msgsendstatus);
            JSONObject JSON_user = new JSONObject();
            JSON_user.put("id", ShopActivity.myUserId);
            JSON_user.put("icon ", ShopActivity.myPhoto);
            JSON_user.put("name ", ShopActivity.myNickName);
            JSONObject JSON_all = new JSONObject();
            JSON_all.put("content",JSON_content);
            JSON_all.put("user",JSON_user);
            // getMsgsendstatus() returns the msgsendstatus argument assigned above, so the
            // top-level status matches the one inside content.
            JSON_all.put("msgsendstatusall",getMsgsendstatus());
            msgallcontent = JSON_all.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getButtonTip() {
        return buttonTip;
    }

    public void setButtonTip(String buttonTip) {
        this.buttonTip = buttonTip;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(String expressPrice) {
        this.expressPrice = expressPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, orderTitle);
        ParcelUtils.writeToParcel(dest, orderSn);
        ParcelUtils.writeToParcel(dest, productPrice);
        ParcelUtils.writeToParcel(dest, totalPrice);
        ParcelUtils.writeToParcel(dest, expressPrice);
        ParcelUtils.writeToParcel(dest, buttonTip);
        ParcelUtils.writeToParcel(dest, link);
        ParcelUtils.writeToParcel(dest, msguserid);
        ParcelUtils.writeToParcel(dest, getMsgsendstatus());
        ParcelUtils.writeToParcel(dest, msgallcontent);
    }
}
