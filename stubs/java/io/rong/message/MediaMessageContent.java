// Stand-in for the RongCloud IM SDK (io.rong.message.MediaMessageContent): base of message bodies
// that carry a file: local path, remote (media) url and name, plus the shared JSON/Parcel base info
// (the extra) that subclasses write first.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected JSONObject getBaseJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (getExtra() != null) {
                json.put("extra", getExtra());
            }
        } catch (JSONException e) {
            // put() with a String key and value does not fail.
        }
        return json;
    }

    protected void parseBaseJsonObject(JSONObject json) {
        if (json.has("extra")) {
            setExtra(json.optString("extra"));
        }
    }

    protected void writeToBaseInfoParcel(Parcel dest) {
        dest.writeString(getExtra());
    }

    protected void readFromBaseInfoParcel(Parcel in) {
        setExtra(in.readString());
    }

    static Uri parseUri(JSONObject json, String key) {
        String value = json.optString(key, "");
        return value.isEmpty() ? null : Uri.parse(value);
    }

    static void putUri(JSONObject json, String key, Uri uri) throws JSONException {
        if (uri != null) {
            json.put(key, uri.toString());
        }
    }

    static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
