// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): base of every message
// body. Subclasses encode themselves as JSON bytes and decode through a (byte[]) constructor; the
// object name and store flags come from their @MessageTag. The JSON/Parcel base info (the extra)
// that subclasses write first, the JSON helpers and the Parcel creator they share are here.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private String extra;

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getSearchableWord() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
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

    protected static Uri parseUri(JSONObject json, String key) {
        String value = json.optString(key, "");
        return value.isEmpty() ? null : Uri.parse(value);
    }

    protected static void putUri(JSONObject json, String key, Uri uri) throws JSONException {
        if (uri != null) {
            json.put(key, uri.toString());
        }
    }

    /** Puts a subclass's fields into its JSON object. */
    protected interface JsonFields {
        void putInto(JSONObject json) throws JSONException;
    }

    /** The JSON bytes of json (the base info, or a bare object) once fields are put into it. */
    protected static byte[] toBytes(JSONObject json, JsonFields fields) {
        try {
            fields.putInto(json);
        } catch (JSONException e) {
            // Plain values cannot fail.
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The CREATOR of a message class: its (Parcel) constructor and its array. */
    protected static <T extends MessageContent> Creator<T> creatorOf(final Function<Parcel, T> fromParcel,
                                                                      final IntFunction<T[]> newArray) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return fromParcel.apply(source);
            }

            @Override
            public T[] newArray(int size) {
                return newArray.apply(size);
            }
        };
    }

    /**
     * The @MessageTag value of the content's class, or its class name when it has no tag.
     */
    public static String objectNameOf(MessageContent content) {
        if (content == null) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : content.getClass().getName();
    }

    /**
     * The @MessageTag flag of the content's class; untagged classes are persisted and counted.
     */
    public static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.flag() : MessageTag.ISPERSISTED | MessageTag.ISCOUNTED;
    }
}
