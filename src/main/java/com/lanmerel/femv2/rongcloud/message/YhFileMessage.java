package com.lanmerel.femv2.rongcloud.message;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counted as unread and persisted. The tag string must be the same on both ends.
 */
@MessageTag(value = "RC:YhFileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class YhFileMessage extends MediaMessageContent {

    private static final String TAG = "FileMessage";

    private long mSize;
    private String mType;

    public int progress;

    private YhFileMessage(){}
    /**
     * 自定义的构造函数
     * @param info FileInfo类
     * @param path 文件路径
     */
    private YhFileMessage(FileInfo info, Uri path) {
        // The type goes through setType, so an empty type from FileInfo is stored as "bin".
        setLocalPath(path);
        setName(info.getName());
        setSize(info.getSize());
        setType(info.getType());
    }

    /**
     * 自定义的构造函数
     * @param file File类
     * @param path 文件路径
     */
    private YhFileMessage(File file, Uri path) {
        // Only a Uri whose text starts with "file" becomes the local path. Any other Uri is
        // treated as the remote media URL.
        if (path.toString().startsWith("file")) {

            setLocalPath(path);
        } else {
            setMediaUrl(path);
        }
        setName(file.getName());
        setSize(file.length());
        String fileName = file.getName();
        String type = FileUtils.getSuffix(fileName);
        // When the name has no suffix, setType is not called and mType stays null, not "bin".
        // encode() then omits "type".
        if (!TextUtils.isEmpty(type)) {
            setType(type);
        }
    }

    /**
     * 文件消息的构造方法，path 支持 "file://","http://" 开头的 Uri，"content://" 开头的返回 null
     * @param path 文件消息的地址（一般为 file://文件地址 ， 或 http://资源服务器下载地址）
     * @return YhFileMessage
     */
    @Deprecated
    public static YhFileMessage obtain(Uri path) {
        if (path == null) {
            RLog.e(TAG, "url is null");
            return null;
        }

        File file;
        if (FileUtils.uriStartWithFile(path)) {
            String filePath = path.toString().substring(7);
            file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                RLog.e(TAG, "file is not exists, url is " + path);
                return null;
            }
            return new YhFileMessage(file, path);
        } else if (FileUtils.uriStartWithContent(path)) {
            RLog.e(TAG, "url is content scheme");
            return null;
        }

        // For other schemes, such as http, the File is built from the whole Uri text. It need not
        // exist, and File.length() then gives 0, so the size is 0.
        file = new File(path.toString());
        return new YhFileMessage(file, path);

    }

    /**
     * 文件消息的构造方法
     * @param path 文件地址
     * @return YhFileMessage
     */
    public static YhFileMessage obtain(Context context, Uri path) {
        if (path == null || context == null) {
            RLog.e(TAG, "url or context is null");
            return null;
        }
        // Size and type from FileInfo are preferred. Without it, a File built from the Uri text
        // supplies them instead.
        FileInfo info = FileUtils.getFileInfoByUri(context, path);
        if (info != null) {
            return new YhFileMessage(info, path);
        }
        File file = new File(path.toString());
        return new YhFileMessage(file, path);
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明 Parcelable 对象的特殊序列化类型的描述。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: base info, name, size, type, local path,
        // file URL.
        super.writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getSize());
        ParcelUtils.writeToParcel(dest, getType());
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getFileUrl());
    }



    public static final Parcelable.Creator<YhFileMessage> CREATOR = new Parcelable.Creator<YhFileMessage>() {
        @Override
        public YhFileMessage createFromParcel(Parcel source) {
            return new YhFileMessage(source);
        }

        @Override
        public YhFileMessage[] newArray(int size) {
            return new YhFileMessage[size];
        }


    };

    /**
     * 给消息进行编码。
     *
     * @return 消息编码后数据。
     */
    @Override
    public byte[] encode() {

        // Size is always written, as 0 when unknown. Name and type are written only when
        // non-empty, and the paths only when set. "fileUrl" carries the media URL.
        JSONObject jsonObject = super.getBaseJsonObject();
        try {
            if (!TextUtils.isEmpty(getName())) {
                jsonObject.put("name", getName());
            }

            jsonObject.put("size", mSize);

            if (!TextUtils.isEmpty(mType)) {
                jsonObject.put("type", mType);
            }

            if (getLocalPath() != null) {
                jsonObject.put("localPath", getLocalPath().toString());
            }

            if (getMediaUrl() != null) {
                jsonObject.put("fileUrl", getMediaUrl().toString());
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);

    }


    /**
     * Null data is logged and leaves every field unset. A key that is absent keeps the current
     * value. A "type" key holding an empty string becomes "bin" through setType.
     */
    public YhFileMessage(byte[] data) {
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            super.parseBaseJsonObject(jsonObj);
            if (jsonObj.has("name")) {
                setName(jsonObj.optString("name"));
            }

            if (jsonObj.has("size")) {
                setSize(jsonObj.optLong("size"));
            }

            if (jsonObj.has("type")) {
                setType(jsonObj.optString("type"));
            }

            if (jsonObj.has("localPath")) {
                setLocalPath(Uri.parse(jsonObj.optString("localPath")));
            }

            if (jsonObj.has("fileUrl")) {
                setFileUrl(Uri.parse(jsonObj.optString("fileUrl")));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * 构造函数。
     *
     * @param in 初始化传入的 Parcel。
     */
    public YhFileMessage(Parcel in) {
        // Must read in exactly the order writeToParcel writes.
        super.readFromBaseInfoParcel(in);
        setName(ParcelUtils.readFromParcel(in));
        setSize(ParcelUtils.readLongFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setFileUrl(ParcelUtils.readFromParcel(in, Uri.class));

    }

    @Override
    public List<String> getSearchableWord() {
        List<String> wordList = new ArrayList<>();

        // Only the file name is offered for message search.
        if (getName() != null)
            wordList.add(getName());

        return wordList;
    }

    /**
     * 获取文件大小。
     *
     * @return 文件大小。
     */
    public long getSize() {
        return mSize;
    }

    /**
     * 设置文件大小。
     *
     * @param size 文件大小。
     */
    public void setSize(long size) {
        mSize = size;
    }

    /**
     * 获取文件类型。
     *
     * @return 文件类型。
     */
    public String getType() {
        return mType;
    }

    /**
     * 设置文件类型。
     *
     * @param type 文件类型。
     */
    public void setType(String type) {
        // An empty or null type is stored as "bin". This applies only when this setter is called.
        if (!TextUtils.isEmpty(type)) {
            mType = type;
        } else {
            mType = "bin";
        }
    }

    /**
     * 获取文件网络 url 地址。
     *
     * @return 文件网络 url 地址。
     */
    public Uri getFileUrl() {
        // The file URL and the media URL are the same value, so setFileUrl and setMediaUrl
        // overwrite each other.
        return getMediaUrl();
    }

    /**
     * 设置文件网络 url 地址。
     *
     * @param fileUrl 文件网络 url 地址。
     */
    public void setFileUrl(Uri fileUrl) {
        setMediaUrl(fileUrl);
    }

}
