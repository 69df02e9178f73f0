/*
 * Builds outgoing frames and splits incoming byte streams into checksummed frames. An outgoing
 * frame holds two header bytes and a 16-bit sequence number from the shared static counter. Most
 * variants then write a command byte and a 16-bit payload length, followed by the payload and a
 * one-byte checksum over everything before it. Incoming data builds up in an IoBuffer: _split or
 * split extracts each complete frame whose checksum matches and compacts leftover bytes to the
 * front for the next read. parse then turns one frame into a DevicePackage.
 */
package com.lanmerel.femv2.device.pkg;

import buffer.IoBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Decode/Encode package
 *
 */
public class DevicePackageParser {
    /**
     * Sequence counter shared by every pack variant. Each call stamps the current value and then
     * increments it, and the counter restarts at 0 once it reaches Short.MAX_VALUE, so stamped
     * values run from 0 to 32766.
     */
    private static short mSendFmsn;

    /**
     * pack
     *
     * @param cmd
     * @param buffer
     * @return
     */
    static public byte[] pack(byte cmd, final byte[] buffer) {
        // 8 bytes of framing: 2 header, 2 sequence, 1 command, 2 length and 1 checksum. Example: a
        // 3-byte payload gives an 11-byte frame whose length field is 3.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + buffer.length);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x5A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(cmd);
        byteBuffer.putShort((short) buffer.length);
        byteBuffer.put(buffer);
        // The checksum covers bytes 0 up to the current position, which is the whole frame except
        // the checksum slot itself.
        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        // array() returns the whole backing array whatever flip does, and that array is exactly
        // filled at this point.
        byteBuffer.flip();
        // Example: with the counter at 32766, this frame carries 32766, the increment makes it
        // 32767, and the counter resets to 0 for the next frame.
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }

        return byteBuffer.array();
    }

    /*
     * 串口读取6004专用数据包
     */
    public static byte[] pack_serialport6004(byte cmd, final byte[] buffer) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + buffer.length);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x5A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(cmd);
        byteBuffer.putShort((short) buffer.length);
        byteBuffer.put(buffer);
        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        byteBuffer.flip();
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }


        // The second header byte is overwritten after the checksum is computed, so the checksum
        // byte is the one computed with 0x5A in that slot.
        byteBuffer.array()[1] = 0x7A;

        return byteBuffer.array();
    }

    /**
     * 周期读取6004转rs232联机数据
     *
     * @param cmd
     * @param buffer1
     * @param buffer2
     * @return
     */
    public static byte[] pack_serialport6004(byte cmd, final byte[] buffer1, final byte[] buffer2) {
        // Either part may be null and then counts as zero bytes; the payload is buffer1 followed
        // by buffer2.
        int n = 0;
        if (buffer1 != null)
            n += buffer1.length;

        if (buffer2 != null)
            n += buffer2.length;

        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + n);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x5A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(cmd);
        byteBuffer.putShort((short) n);
        if (buffer1 != null)
            byteBuffer.put(buffer1);

        if (buffer2 != null)
            byteBuffer.put(buffer2);

        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        byteBuffer.flip();
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }

        return byteBuffer.array();
    }

    /**
     * Builds the same frame as the three-argument pack_serialport6004 above, step for step.
     */
    public static byte[] pack(byte cmd, final byte[] buffer1, final byte[] buffer2) {
        int n = (buffer1 != null ? buffer1.length : 0) + (buffer2 != null ? buffer2.length : 0);
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + n);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x5A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(cmd);
        byteBuffer.putShort((short) n);
        if (buffer1 != null) {
            byteBuffer.put(buffer1);
        }

        if (buffer2 != null) {
            byteBuffer.put(buffer2);
        }

        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        byteBuffer.flip();
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }

        return byteBuffer.array();
    }

    /**
     * 支持串口6003联机格式
     *
     * @param buffer
     * @return
     */
    static public byte[] serialport_6003_pack(byte[] buffer) {
        // Adds only the header, sequence and checksum (5 bytes); the caller's buffer supplies the
        // rest of the frame, and the second header byte is 0x6A.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5 + buffer.length);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x6A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(buffer);
        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        byteBuffer.flip();
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }

        return byteBuffer.array();
    }

    /**
     * Packs a body that already holds command and length
     *
     * @param buffer
     * @return
     */
    public static byte[] pack(byte[] buffer) {
        // The buffer must already begin with the command byte and the 16-bit length, because
        // neither is written here.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5 + buffer.length);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) 0x5A);
        byteBuffer.putShort(mSendFmsn++);
        byteBuffer.put(buffer);
        byteBuffer.put(checksum(byteBuffer.array(), 0, byteBuffer.position()));
        byteBuffer.flip();
        if (mSendFmsn >= Short.MAX_VALUE) {
            mSendFmsn = 0;
        }

        return byteBuffer.array();
    }

    /*
     * 逐字节查找包头并拆包，未处理完的数据保留在缓冲区中
     * @param src
     * @return
     */
    public static List<byte[]> _split(IoBuffer src) {
        List<byte[]> list = new ArrayList<byte[]>();
        // src must be in write mode. flip turns the bytes written so far into the readable range,
        // and the compact or clear at the end puts the buffer back in write mode for the next
        // fill.
        src.flip();
        int limit = src.limit();
        byte[] tmp = null;
        int temp;
        while (src.position() < limit) {
            // 7 bytes is the smallest span that holds header, sequence, command and length; any
            // shorter tail is kept for the next call.
            if (src.remaining() < 7) {
                break;
            }

            // 解析包头
            temp = src.get() & 0x0FF;
            // 解析包头第一个字节正常
            if (temp == 0xA5) {
                temp = src.get() & 0x0FF;
                // 解析包头第二个字节正常,接下来解析包长度
                if (temp == 0x5A) {
                    temp = src.position() - 2;// 该包的起始位置

                    // 指针往前移动2个字节，跳过无用的2个字节
                    src.getShort();
                    // 解析cmd
                    src.get();
                    // 解析包长度
                    int len = src.getShort() & 0x0FFFF;
                    // After the 7-byte header, len payload bytes plus one checksum byte must
                    // follow, so len < remaining means the whole frame is buffered. Example: len 3
                    // needs at least 4 remaining bytes and yields an 11-byte frame.
                    if (len < src.remaining()) {
                        // 截取出当前的完整的数据包
                        tmp = new byte[7 + len + 1];
                        src.position(temp);
                        src.get(tmp);
                        // 判断是否是一个完整的数据包
                        if (checksum(tmp, 0, tmp.length - 1) == tmp[tmp.length
                                - 1])// 校验通过
                        {
                            list.add(tmp);
                        } else {
                            src.position(temp + 1);// 使指针偏移指向去。防止死锁.
                        }
                    } else// 本次解析出来的数据包不够
                    {
                        // 回到包的起始位置，保留不完整的包
                        src.position(temp);
                        // Nothing after an incomplete frame is scanned in this call.
                        break;
                    }
                } else {
                    // 回退一个字节，重新检查包头
                    src.position(src.position() - 1);
                }
            }
        }

        // compact moves the unread bytes, such as a partial frame or a short tail, to index 0;
        // when everything was consumed, clear resets the buffer instead.
        if (src.hasRemaining()) {
            src.compact();
        } else {
            src.clear();
        }
        return list;
    }

    /*
     * 通过Spliter拆包，未处理完的数据保留在缓冲区中
     * @param src
     * @return
     */
    public static List<byte[]> split(IoBuffer src) {
        // Frame boundaries come from Spliter.split, which scans the backing array from index 0 up
        // to src.limit(). Each located frame is copied out and kept only if its checksum matches.
        List<byte[]> list = new ArrayList<byte[]>();
        byte[] tmp = null;
        Spliter.SRet ret;
        List<Spliter.SRet> rets = Spliter.split(src);
        if (rets != null) {
            if (rets.size() > 0) {
                int totalParsed = 0;
                for (Spliter.SRet r : rets) {
                    ret = r;
                    // An entry with length -1 marks a scan that found no header, and it carries no
                    // frame.
                    if (ret.length > 0) {
                        tmp = new byte[ret.length];
                        src.position(ret.pos);
                        src.get(tmp);
                        // 判断是否是一个完整的数据包
                        if (checksum(tmp, 0, tmp.length - 1) == tmp[ret.length - 1])// 校验通过
                        {
                            list.add(tmp);
                        }
                        // A frame that fails its checksum still counts as consumed, so it is
                        // dropped rather than scanned again.
                        totalParsed = ret.pos + ret.length;
                    }
                }
                // totalParsed ends at the end of the last located frame, and the bytes after it
                // are compacted to the front.
                src.position(totalParsed);
                if (src.hasRemaining()) {
                    src.compact();
                } else {
                    src.clear();
                }
            } else {
                // When no entry comes back, for example fewer than 7 bytes or an incomplete first
                // frame, the buffered bytes are kept for the next call.
                src.position(0);
                src.compact();
            }
        } else {
            src.clear();
        }

        return list;
    }

    /**
     * parse
     *
     * @param pkg
     * @return
     */
    static public DevicePackage parse(byte[] pkg) {
        // Returns null for null input and for any array too short for its header or declared
        // length, because the resulting BufferUnderflowException is caught. The checksum byte is
        // read here but not verified.
        if (pkg == null) {
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(pkg);
            DevicePackage dpk = new DevicePackage();
            dpk.head = new byte[2];
            buffer.get(dpk.head);
            dpk.fns = buffer.getShort();
            dpk.command = buffer.get();
            // Length is read as an unsigned 16-bit value, so 0xFFFF means 65535 rather than -1.
            dpk.length = buffer.getShort() & 0x0FFFF;
            dpk.buffer = new byte[dpk.length];
            buffer.get(dpk.buffer);
            dpk.checksum = buffer.get();
            return dpk;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Adds the bytes from index from up to, but not including, to as unsigned values, then negates
     * the low byte, so the whole frame including the checksum sums to 0 mod 256. Example: A5 5A 00
     * 00 01 00 00 sums to 0x100, whose low byte is 0, giving checksum 0. With command 02 the sum
     * is 0x101 and the checksum is 0xFF. Returns 0 when Validator.valid rejects the arguments.
     */
    public static byte checksum(final byte[] buffer, int from, int to) {
        if (!Validator.valid(buffer, from, to)) {
            return 0;
        }

        int sum = 0;
        for (int i = from; i < to; ++i) {
            sum += (buffer[i] & 0xFF);
        }

        sum = 0 - (byte) sum;
        return (byte) sum;
    }
}
