// Stand-in for the RongCloud IM SDK (io.rong.message.FileMessage): a file message (name, size,
// type, local path, file url); JSON {"name","size","type","localPath","fileUrl","extra"}.
package io.rong.message;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.File;

import org.json.JSONObject;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    private long size;
    private String type;

    /**
     * A file:// Uri must name an existing file; content:// gives null; other schemes (http) are
     * taken as the remote url, named by their last path segment.
     */
    public static FileMessage obtain(Uri uri) {
        if (uri == null || FileUtils.uriStartWithContent(uri)) {
            return null;
        }
        FileMessage message = new FileMessage();
        if (FileUtils.uriStartWithFile(uri)) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                return null;
            }
            message.setLocalPath(uri);
            message.setName(file.getName());
            message.setSize(file.length());
        } else {
            message.setMediaUrl(uri);
            message.setName(uri.getLastPathSegment());
        }
        message.setType(FileUtils.getSuffix(message.getName()));
        return message;
    }

    /** Like obtain(Uri), and also reads content:// Uris through the context. */
    public static FileMessage obtain(Context context, Uri uri) {
        FileInfo info = FileUtils.getFileInfoByUri(context, uri);
        if (info == null) {
            return obtain(uri);
        }
        FileMessage message = new FileMessage();
        message.setLocalPath(uri);
        message.setName(info.getName());
        message.setSize(info.getSize());
        message.setType(info.getType());
        return message;
    }

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        setName(json.optString("name", null));
        size = json.optLong("size");
        type = json.optString("type", null);
        setLocalPath(parseUri(json, "localPath"));
        setMediaUrl(parseUri(json, "fileUrl"));
    }

    public FileMessage(Parcel in) {
        readFromBaseInfoParcel(in);
        setName(ParcelUtils.readFromParcel(in));
        Long parcelSize = ParcelUtils.readLongFromParcel(in);
        size = parcelSize == null ? 0 : parcelSize;
        type = ParcelUtils.readFromParcel(in);
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public void setFileUrl(Uri fileUrl) {
        setMediaUrl(fileUrl);
    }

    @Override
    public byte[] encode() {
        return toBytes(getBaseJsonObject(), json -> {
            json.put("name", getName());
            json.put("size", size);
            json.put("type", type);
            putUri(json, "localPath", getLocalPath());
            putUri(json, "fileUrl", getMediaUrl());
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
    }

    public static final Creator<FileMessage> CREATOR = creatorOf(FileMessage::new, FileMessage[]::new);
}
