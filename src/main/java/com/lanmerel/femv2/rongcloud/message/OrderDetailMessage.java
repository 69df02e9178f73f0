/*
 * Message content for an order card, tagged "RC:YHRCOrderMessage". What travels is the single JSON
 * string held in msgallcontent. The eight-argument constructor builds that string from the order
 * fields plus sender details read from ShopActivity's static fields, and encode() sends it as
 * UTF-8. The byte[] constructor stores the received text back in msgallcontent and unpacks the
 * order fields from it. A Parcel copies all ten fields in one order that writeToParcel and the
 * Parcel constructor share. The setters change only their own field and never msgallcontent, so
 * edits made after construction are not sent.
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
 * 订单详情消息
 */
@MessageTag(value = OrderDetailMessage.MSG_TAG_VALUE, flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OrderDetailMessage extends MessageContent {
    private static final String TAG = "OrderDetailMessage";
    public static final String MSG_TAG_VALUE = "RC:YHRCOrderMessage";
    /**
     * Every field starts as "" except msgsendstatus, which starts as "0". A byte[] payload that
     * lacks a key leaves that field at its initial value.
     */
    String orderTitle = "";//订单标题
    String orderSn = ""; //订单号
    String link = "";
    String orderStatus = "";//订单状态
    String orderGoodsNum = "";
    String buttonTip = "";//按钮提示
    String orderId = "";
    String msguserid = ""; //用户ID
    String msgsendstatus = "0";  //发送状态
    /**
     * The byte[] constructor also stores the received text here unchanged, and the Parcel path
     * copies this field last.
     */
    String msgallcontent = "";
    public static final Parcelable.Creator<OrderDetailMessage> CREATOR = new Parcelable.Creator<OrderDetailMessage>() {
        @Override
        public OrderDetailMessage createFromParcel(Parcel in) {
            return new OrderDetailMessage(in);
        }

        @Override
        public OrderDetailMessage[] newArray(int size) {
            return new OrderDetailMessage[size];
        }
    };

    /**
     * Reads ten fields in the exact order writeToParcel writes them, msgallcontent last.
     */
    public OrderDetailMessage(Parcel in) {
        setOrderTitle(ParcelUtils.readFromParcel(in));
        setOrderSn(ParcelUtils.readFromParcel(in));
        setOrderStatus(ParcelUtils.readFromParcel(in));
        setOrderGoodsNum(ParcelUtils.readFromParcel(in));
        setOrderId(ParcelUtils.readFromParcel(in));
        setButtonTip(ParcelUtils.readFromParcel(in));
        setLink(ParcelUtils.readFromParcel(in));
        setMsguserid(ParcelUtils.readFromParcel(in));
        setMsgsendstatus(ParcelUtils.readFromParcel(in));
        setMsgallcontent(ParcelUtils.readFromParcel(in));
    }

    /**
     * Builds msgallcontent, which is the only thing encode() sends:
     * {"content":{...},"user":{...},"msgsendstatusall":...}. orderStatus and orderGoodsNum are
     * placed in content as well. The user block is taken from ShopActivity's static fields,
     * not from the id argument.
     */
    public OrderDetailMessage(String orderTitle, String orderSn, String orderStatus, String orderGoodsNum, String orderId, String buttonTip, String link, String id) {
        this.orderTitle = orderTitle;
        this.orderSn = orderSn;
        this.orderStatus = orderStatus;
        this.orderGoodsNum = orderGoodsNum;
        this.orderId = orderId;
        this.buttonTip = buttonTip;
        this.link = link;
        // msguserid keeps the caller's id even when it differs from the id written into the user
        // block.
        msguserid = id;
        try {
            JSONObject jsonObjectAll = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderTitle", orderTitle);
            jsonObject.put("orderSn", orderSn);
            jsonObject.put("orderStatus", orderStatus);
            jsonObject.put("orderGoodsNum", orderGoodsNum);
            jsonObject.put("orderId", orderId);
            jsonObject.put("buttonTip", buttonTip);
            jsonObject.put("link", link);
            //user

            JSONObject userjsonObjectAll = new JSONObject();

            userjsonObjectAll.put("id", ShopActivity.myUserId);
            // The keys "icon " and "name " are written with a trailing space, so any reader of
            // this body has to use those exact keys.
            userjsonObjectAll.put("icon ", ShopActivity.myPhoto);
            userjsonObjectAll.put("name ", ShopActivity.myNickName);
            jsonObjectAll.put("content", jsonObject);
            jsonObjectAll.put("user", userjsonObjectAll);
            // This constructor never sets msgsendstatus, so this writes the field's initial "0".
            jsonObjectAll.put("msgsendstatusall", getMsgsendstatus());

            // If any earlier step throws, the catch only prints the error and msgallcontent stays
            // "", so encode() would send an empty body.
            msgallcontent = jsonObjectAll.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only payloads with a top-level "content" key are read; anything else leaves every field at
     * its default. "user" and "content" are taken as strings and parsed again as JSON objects. A
     * parse error stops reading, so fields set before the error keep their new values.
     * msgallcontent keeps the received body, so encode() on such an instance sends it again.
     */
    public OrderDetailMessage(byte[] data) {
        String jsonStr = null;
        try {
            // The text is kept before parsing, so it survives even when the JSON later proves
            // malformed.
            jsonStr = new String(data, "UTF-8");
            setMsgallcontent(jsonStr);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {//只处理带 content 字段的消息
                if (jsonObject.has("user")) {
                    // optString returns a nested object as its JSON text, which is parsed again
                    // here. A "user" value that is not an object makes this parse throw, and
                    // reading stops.
                    String jsonObjectuser = jsonObject.optString("user");
                    JSONObject userJson = new JSONObject(jsonObjectuser);
                    setMsguserid(userJson.optString("id"));
                }//用户id
                if (jsonObject.has("content")) {
                    String content = jsonObject.optString("content");
                    JSONObject jsonObject1 = new JSONObject(content);
                    if (jsonObject1.has("orderTitle")) {
                        setOrderTitle(jsonObject1.optString("orderTitle"));
                    }
                    if (jsonObject1.has("orderSn")) {
                        setOrderSn(jsonObject1.optString("orderSn"));
                    }
                    if (jsonObject1.has("buttonTip")) {
                        setButtonTip(jsonObject1.optString("buttonTip"));
                    }
                    if (jsonObject1.has("link")) {
                        setLink(jsonObject1.optString("link"));
                    }
                    if (jsonObject1.has("orderGoodsNum")) {
                        setOrderGoodsNum(jsonObject1.optString("orderGoodsNum"));
                    }
                    if (jsonObject1.has("orderStatus")) {
                        setOrderStatus(jsonObject1.optString("orderStatus"));
                    }
                    if (jsonObject1.has("orderId")) {
                        setOrderId(jsonObject1.optString("orderId"));
                    }
                    // This value is read after the user block, so a "msguserid" inside content
                    // replaces the id taken from "user".
                    if (jsonObject1.has("msguserid")) {
                        setMsguserid(jsonObject1.optString("msguserid"));
                    }
                    if (jsonObject1.has("msgsendstatus")) {
                        setMsgsendstatus(jsonObject1.optString("msgsendstatus"));
                    }
                }

                // This is read after content, so a top-level "msgsendstatusall" wins over
                // content's "msgsendstatus". For example,
                // {"content":{"orderSn":"A1","msgsendstatus":"1"},"msgsendstatusall":"2"} gives
                // orderSn "A1" and msgsendstatus "2", and the other order fields stay "".
                if (jsonObject.has("msgsendstatusall")) {
                    setMsgsendstatus(jsonObject.optString("msgsendstatusall"));
                }
            }
        } catch (JSONException e) {
            // The error is only logged, and the instance is still returned with whatever fields
            // were set before the error.
            Log.e(TAG, "JSONException:168 " + e.getMessage());
        }
    }

    public String getMsgsendstatus() {
        return msgsendstatus;
    }

    public void setMsgsendstatus(String msgsendstatus) {
        this.msgsendstatus = msgsendstatus;
    }


    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setButtonTip(String buttonTip) {
        this.buttonTip = buttonTip;
    }

    public String getButtonTip() {
        return buttonTip;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderGoodsNum(String orderGoodsNum) {
        this.orderGoodsNum = orderGoodsNum;
    }

    public String getOrderGoodsNum() {
        return orderGoodsNum;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgallcontent", getMsgallcontent());
        } catch (JSONException e) {

        }
        try {
            // A null msgallcontent makes getBytes throw, and the catch turns that into a null
            // return, as it does for any other failure.
            return getMsgallcontent().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMsguserid() {
        return msguserid;
    }

    public void setMsguserid(String msguserid) {
        this.msguserid = msguserid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: title, sn, status, goodsNum, id, buttonTip,
     * link, userid, sendstatus, allcontent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, orderTitle);
        ParcelUtils.writeToParcel(dest, orderSn);
        ParcelUtils.writeToParcel(dest, orderStatus);
        ParcelUtils.writeToParcel(dest, orderGoodsNum);
        ParcelUtils.writeToParcel(dest, orderId);
        ParcelUtils.writeToParcel(dest, buttonTip);
        ParcelUtils.writeToParcel(dest, link);
        ParcelUtils.writeToParcel(dest, msguserid);
        ParcelUtils.writeToParcel(dest, msgsendstatus);
        ParcelUtils.writeToParcel(dest, msgallcontent);
    }

    public String getMsgallcontent() {
        return msgallcontent;
    }

    public void setMsgallcontent(String msgallcontent) {
        this.msgallcontent = msgallcontent;
    }
}
