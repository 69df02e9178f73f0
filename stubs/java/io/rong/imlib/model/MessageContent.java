// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): base of every message
// body. Subclasses encode themselves as JSON bytes and decode through a (byte[]) constructor; the
// object name and store flags come from their @MessageTag.
package io.rong.imlib.model;

import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.List;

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
