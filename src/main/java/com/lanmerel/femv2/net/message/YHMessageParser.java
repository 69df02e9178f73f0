/*
 * Converts a YHMessage to and from its big-endian wire layout: head bytes, length, cmd, role,
 * flag, srcId, dstId, an unsigned 16-bit field count, then for each field an unsigned 16-bit
 * length plus its data, and finally the tail bytes.
 */
package com.lanmerel.femv2.net.message;

import buffer.IoBuffer;

import com.lanmerel.femv2.utils.HexUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class YHMessageParser {
    /**
     * Returns null for a null buffer or for any decoding failure, such as a truncated frame, after
     * printing the bytes as hex.
     */
    public static YHMessage parser(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        try {
            return parser(buffer, 0, buffer.length);
        } catch (Exception e) {
            String hex = HexUtils.encodeHexStr(buffer);
            System.out.println("YHMessage parser-buffer:" + hex);
            e.printStackTrace();
            System.out.println("YHMessage parser:" + e.getMessage());
        }

        return null;
    }

    public static YHMessage parser(byte[] buffer, int offset, int length) throws Exception {
        // Reads stay within offset to offset plus length; reading past that end throws
        // BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(buffer, offset, length);
        bb.order(ByteOrder.BIG_ENDIAN);
        YHMessage msg = YHMessage.rawMessage();
        byte[] head = new byte[YHMessageConst.HEAD.length];
        bb.get(head);
        msg.head(head);
        msg.length(bb.getInt());
        msg.cmd(bb.getInt());
        msg.role(bb.get());
        msg.flag(bb.getShort());
        msg.srcId(bb.getInt());
        msg.dstId(bb.getInt());
        // The mask reads the count as unsigned, so 0xFFFF means 65535 fields, not -1; field
        // lengths are read the same way.
        int fieldNum = bb.getShort() & 0x0000FFFF;
        if (fieldNum > 0) {
            for (int i = 0; i < fieldNum; i++) {
                int fieldLen = bb.getShort() & 0x0000FFFF;
                byte[] data = new byte[fieldLen];
                if (fieldLen > 0) {
                    bb.get(data);
                }
                // A zero-length field is still added, which keeps the field count intact.
                msg.put(data);
            }
        }
        byte[] tail = new byte[YHMessageConst.TAIL.length];
        bb.get(tail);
        msg.tail(tail);
        return msg;
    }

    public static IoBuffer parser(YHMessage msg) {
        // The size is 25 plus, for each field, 2 bytes and its unsigned length. Fields of 3 and 10
        // bytes give 25 + 5 + 12 = 42, and 34 is written as the length.
        int len = 8 + 4 + 1 + 2 + 4 + 4 + 2;
        if (msg.fields != null) {
            for (YHField field : msg.fields) {
                len += 2;
                len += field.length & 0x0000FFFF;
            }
        }
        IoBuffer bb = IoBuffer.wrap(new byte[len]);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(msg.head);
        bb.putInt(len - 8);
        bb.putInt(msg.cmd);
        bb.put(msg.role);
        bb.putShort(msg.flag);
        bb.putInt(msg.srcId);
        bb.putInt(msg.dstId);
        bb.putShort(msg.fields != null ? (short) msg.fields.size() : 0);
        if (msg.fields != null) {
            for (YHField field : msg.fields) {
                bb.putShort(field.length);
                bb.put(field.data);
            }
        }
        bb.put(msg.tail);
        // flip() sets the limit at the written end and rewinds, so readers start at the head.
        bb.flip();
        return bb;
    }
}
