/*
 * Represents one chat message as a RongCloud type string plus a content object whose class depends
 * on that type, and converts it to and from JSON and across Android Parcels. parseFromJson turns
 * object content into ImgMsgBean, FileMsgBean, HQVMsgBean or SightMsgBean for their types, keeps
 * it as a JSONObject for RC:TxtMsg, and stores any non-object content as text. toJson checks the
 * content's class to rebuild matching JSON, and Content holds a list of these items.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgItem implements Parcelable {


    /**
     * 消息的类型
     */
    private String type;


    /**
     * 消息的内容
     */
    private Object content;

    public MsgItem() {
    }

    /**
     * readValue restores whatever writeToParcel stored; a JSONObject was written as text, so after
     * a Parcel round trip RC:TxtMsg content is a String, not a JSONObject.
     */
    protected MsgItem(Parcel in) {
        type = in.readString();
        content = in.readValue(MsgItem.class.getClassLoader());
    }

    /**
     * Returns null only for null input; otherwise the item keeps its type string even when the
     * content cannot be mapped.
     */
    public static MsgItem parseFromJson(JSONObject jsonObject) throws JSONException {
        /*{
            "type":"RC:TxtMsg",
            "content":"你好啊"
        }*/
        if (jsonObject == null) {
            return null;
        }

        MsgItem msgItem = new MsgItem();
        // optString yields an empty string for a missing type, so the switch below does not get
        // null from here.
        msgItem.setType(jsonObject.optString("type"));  // msgType

        Object obj = jsonObject.opt("content"); // msgContent
        // opt returns null only for a missing key, giving an item with a type and null content.
        if (obj == null) {
            return msgItem;
        }

        // Strings, numbers and an explicit JSON null (JSONObject.NULL) all end up stored as text;
        // content 5 becomes the string 5.
        if (!(obj instanceof JSONObject)) {
            // String和其它
            msgItem.setContent(obj.toString());
            return msgItem;
        }

        JSONObject contentJson = (JSONObject) obj;
        // A JSON object under any type not listed below, including an empty type, leaves content
        // null, so only the type survives.
        switch (msgItem.getType()) {
            case "RC:ImgMsg": {
                ImgMsgBean msg = new ImgMsgBean();
                msg.setContent(contentJson.optString("content"));
                String imageUri = contentJson.optString("imageUri");
                // An absent imageUri reads as an empty string; skipping it keeps the bean's field
                // null, which toJson later omits.
                if (!imageUri.isEmpty()) {
                    msg.setImageUri(imageUri);
                }
                msgItem.setContent(msg);
                break;
            }
            case "RC:TxtMsg": {
                // Text content is kept as the JSONObject itself rather than copied into a bean.
                msgItem.setContent(obj);
                break;
            }
            case "RC:FileMsg": {
                FileMsgBean msg = new FileMsgBean();
                msg.setSize(contentJson.optLong("size"));
                msg.setName(contentJson.optString("name"));
                String fileUrl = contentJson.optString("fileUrl");
                if (!fileUrl.isEmpty()) {
                    msg.setFileUrl(fileUrl);
                }
                msgItem.setContent(msg);
                break;
            }
            case "RC:HQVCMsg": {
                HQVMsgBean msg = new HQVMsgBean();
                msg.setDuration(contentJson.optInt("duration"));
                msg.setName(contentJson.optString("name"));
                String remoteUrl = contentJson.optString("remoteUrl");
                if (!remoteUrl.isEmpty()) {
                    msg.setRemoteUrl(remoteUrl);
                }
                msgItem.setContent(msg);
                break;
            }
            case "RC:SightMsg": {
                SightMsgBean msg = new SightMsgBean();
                msg.setSize(contentJson.optLong("size"));
                msg.setName(contentJson.optString("name"));
                msg.setDuration(contentJson.optInt("duration"));
                msg.setContent(contentJson.optString("content"));
                String sightUrl = contentJson.optString("sightUrl");
                if (!sightUrl.isEmpty()) {
                    msg.setSightUrl(sightUrl);
                }
                msgItem.setContent(msg);
                break;
            }

        }
        return msgItem;
    }

    /**
     * Mirrors parseFromJson: bean content is rebuilt field by field, and any other content, such
     * as a String or the RC:TxtMsg JSONObject, goes in unchanged at the end.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        if (content == null) {
            return json;
        }
        if (content instanceof ImgMsgBean) {
            ImgMsgBean imgMsgBean = (ImgMsgBean) content;
            JSONObject contentJson = new JSONObject();
            contentJson.put("content", imgMsgBean.getContent());
            if (imgMsgBean.getImageUri() != null) {
                contentJson.put("imageUri", imgMsgBean.getImageUri());
            }
            json.put("content", contentJson);
            return json;
        }
        if (content instanceof SightMsgBean) {
            SightMsgBean sightMsgBean = (SightMsgBean) content;
            JSONObject contentJson = new JSONObject();
            contentJson.put("size", sightMsgBean.getSize());
            contentJson.put("name", sightMsgBean.getName());
            contentJson.put("duration", sightMsgBean.getDuration());
            contentJson.put("content", sightMsgBean.getContent());
            if (sightMsgBean.getSightUrl() != null) {
                contentJson.put("sightUrl", sightMsgBean.getSightUrl());
            }
            json.put("content", contentJson);
            return json;
        }

        if (content instanceof FileMsgBean) {
            FileMsgBean fileMsgBean = (FileMsgBean) content;
            JSONObject contentJson = new JSONObject();
            contentJson.put("size", fileMsgBean.getSize());
            contentJson.put("name", fileMsgBean.getName());
            if (fileMsgBean.getFileUrl() != null) {
                // Files are written under the key fileUrl, which parseFromJson reads.
                contentJson.put("fileUrl", fileMsgBean.getFileUrl());
            }
            json.put("content", contentJson);
            return json;
        }

        if (content instanceof HQVMsgBean) {
            HQVMsgBean hqvMsgBean = (HQVMsgBean) content;
            JSONObject contentJson = new JSONObject();
            contentJson.put("duration", hqvMsgBean.getDuration());
            contentJson.put("name", hqvMsgBean.getName());
            if (hqvMsgBean.getRemoteUrl() != null) {
                contentJson.put("remoteUrl", hqvMsgBean.getRemoteUrl());
            }
            json.put("content", contentJson);
            return json;
        }

        json.put("content", content);
        return json;
    }

    public boolean isSightMsg() {
        return "RC:SightMsg".equals(type);
    }

    public boolean isImgMsg() {
        return "RC:ImgMsg".equals(type);
    }

    /**
     * Returns null unless the type is RC:SightMsg and the content is a SightMsgBean, so an item
     * with that type but text content gives null rather than a ClassCastException.
     */
    public SightMsgBean getSightMsgBean() {
        if (isSightMsg() && content instanceof SightMsgBean) {
            return (SightMsgBean) content;
        }
        return null;
    }

    public ImgMsgBean getImgMsgBean() {
        if (isImgMsg() && content instanceof ImgMsgBean) {
            return (ImgMsgBean) content;
        }
        return null;
    }

    /**
     * Gives an empty string for null content; for a bean it yields that bean's toString text.
     */
    public String getContentStr() {
        return content == null ? "" : content.toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public static final Creator<MsgItem> CREATOR = new Creator<MsgItem>() {
        @Override
        public MsgItem createFromParcel(Parcel in) {
            return new MsgItem(in);
        }

        @Override
        public MsgItem[] newArray(int size) {
            return new MsgItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type is written before content, the order the Parcel constructor reads them.
        dest.writeString(type);
        // writeValue only handles types Parcel supports, such as String and the Parcelable beans
        // in this package, so a JSONObject is written as its text.
        dest.writeValue(content instanceof JSONObject ? content.toString() : content);
    }

    @Override
    public String toString() {
        return "MsgItem{" +
                "type='" + type + '\'' +
                ", content=" + content +
                '}';
    }
}
