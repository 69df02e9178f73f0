package com.lanmerel.femv2.net.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A tech-server message. YHMessageParser turns it into a frame and back: head, length, cmd,
 * role, flag, srcId, dstId, field count, fields, tail. Fields carry no type tag; each is a byte
 * array and the receiver reads them by position, so putInt writes 4 big-endian bytes, put(byte)
 * one byte and put(String) the UTF-8 bytes of the text.
 */
public class YHMessage {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** A field length goes out as an unsigned 16-bit value. */
    private static final int MAX_FIELD_LENGTH = 0xFFFF;

    public byte[] head;
    public int cmd;
    public byte role;
    public short flag;
    public int srcId;
    public int dstId;
    public List<YHField> fields;
    public byte[] tail;
    /** The length read from a received frame; outgoing frames compute their own. */
    private int length;

    private YHMessage() {
    }

    /**
     * An empty message with the standard head and tail, zero ids, flag and role, and no fields.
     */
    public static YHMessage rawMessage() {
        YHMessage msg = new YHMessage();
        msg.head = YHMessageConst.HEAD.clone();
        msg.tail = YHMessageConst.TAIL.clone();
        msg.fields = new ArrayList<>();
        return msg;
    }

    public void head(byte[] head) {
        this.head = head;
    }

    public void length(int length) {
        this.length = length;
    }

    public void cmd(int cmd) {
        this.cmd = cmd;
    }

    public void role(byte role) {
        this.role = role;
    }

    public void flag(short flag) {
        this.flag = flag;
    }

    public void srcId(int srcId) {
        this.srcId = srcId;
    }

    public void dstId(int dstId) {
        this.dstId = dstId;
    }

    public void tail(byte[] tail) {
        this.tail = tail;
    }

    /**
     * Appends the bytes as one field. null is sent as an empty field; more than 65535 bytes
     * cannot be sized on the wire and is refused.
     */
    public void put(byte[] data) throws Exception {
        if (data == null) {
            data = new byte[0];
        }
        if (data.length > MAX_FIELD_LENGTH) {
            throw new Exception("YHMessage field too long: " + data.length + " bytes, cmd " + cmd);
        }
        fields.add(new YHField(data));
    }

    /** Appends the UTF-8 bytes of the text; null is sent as an empty field. */
    public void put(String str) throws Exception {
        put(str == null ? null : str.getBytes(UTF_8));
    }

    public void put(byte b) throws Exception {
        put(new byte[]{b});
    }

    public void putInt(int value) throws Exception {
        put(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array());
    }

    /**
     * The first byte of the field at index, such as a reply's status byte. An empty field reads
     * as 0; a missing one throws IndexOutOfBoundsException.
     */
    public byte get(int index) {
        byte[] data = fields.get(index).data;
        return data.length > 0 ? data[0] : 0;
    }

    /** The field at index as UTF-8 text, or null when the message has no such field. */
    public String getStr(int index) {
        if (fields == null || index < 0 || index >= fields.size()) {
            return null;
        }
        return new String(fields.get(index).data, UTF_8);
    }
}
