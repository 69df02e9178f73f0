/*
 * Turns the raw TCP byte stream into YHMessage objects by finding framed messages inside it. Each
 * read is appended to the channel's pending buffer. Then findMatch locates a two-byte start
 * marker, the four bytes after it are read as the body length, and the two bytes after the body
 * must equal the end marker. A complete frame (marker, length, body, end marker) is copied out
 * whole and given to YHMessageParser, and the buffer is compacted so scanning restarts at index 0.
 * Bytes before a start marker are dropped, and an incomplete frame stays buffered until a later
 * read supplies the rest.
 */
package com.lanmerel.femv2.net.tcp;

import buffer.IoBuffer;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.message.YHMessage;
import com.lanmerel.femv2.net.message.YHMessageParser;
import com.lanmerel.femv2.utils.HexUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.AttributeKey;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Netty's ByteToMessageDecoder is not meant to be shared between channels, and the pending state
 * below also assumes one instance per channel.
 */
public class MessageDecoder extends ByteToMessageDecoder {

    /**
     * Serves only as the initial buffer capacity; buffers are created auto-expanding and decode
     * also enlarges pending explicitly, so a frame longer than this is still accepted.
     */
    private static final int MAX_SIZE_OF_MSG = 1024;
    private static final AttributeKey<State> stateKey = AttributeKey.valueOf("state");
    private static AtomicBoolean isProcess = new AtomicBoolean(false);
    private static LinkedBlockingQueue<byte[]> waitForProcessQueue = new LinkedBlockingQueue<>();
    private static IoBuffer workBuff = IoBuffer.allocate(MAX_SIZE_OF_MSG).setAutoExpand(true).setAutoShrink(true);
    /**
     * Every frame must begin with these two bytes, and findMatch searches for them as a
     * consecutive pair.
     */
    private static final byte[] START_LEAD_CODE = new byte[]{(byte) 0xfa, (byte) 0xfb};
    /**
     * Every frame must end with these two bytes, found at offsets length + 6 and length + 7 from
     * the frame start.
     */
    private static final byte[] END_LEAD_CODE = new byte[]{(byte) 0xbf, (byte) 0xaf};
    public static byte[] leadHeadCode = new byte[2];
    public static byte[] leadTailCode = new byte[2];

    /**
     * Per decoder instance, so each channel keeps its own pending-bytes buffer.
     */
    private State state = new State();

    String e2Str;
    String e1Str;
    String s2Str;
    String s1Str;

    /**
     * Drains all readable input on every call, so Netty's own cumulation stays empty and partial
     * frames live only in state.pending.
     */
    @Override
    protected synchronized void decode(ChannelHandlerContext ctx,
                          ByteBuf in,
                          List<Object> out) throws Exception {

        System.out.println("netty:MessageDecoder:thread:" + Thread.currentThread().getId() + ", start");

        if (in.readableBytes() > 0) {

            int readableCnt = in.readableBytes();
            byte[] inBuffer = new byte[readableCnt];
            in.readBytes(inBuffer);

            System.out.println("MessageDecoder: recvData:" +
                    HexUtils.encodeHexStr(inBuffer));

            try {

                // Each exit below leaves the kept bytes at index 0 with position 0, so remaining()
                // equals the carried-over byte count. Moving the position there and opening the
                // limit to capacity turns the read view back into an append view.
                int pos = state.pending.remaining();

                state.pending.position(pos);
                state.pending.limit(state.pending.capacity());

                // Grows capacity by the size of the new input when free space is short, so the put
                // below has room. Example: capacity 1024 with 1000 bytes kept and 100 new bytes
                // gives capacity 1124.
                if (state.pending.capacity() - state.pending.position() < inBuffer.length) {
                    state.pending.capacity(state.pending.capacity() + inBuffer.length);
                }

                state.pending.put(inBuffer);
                // After the flip, bytes [0, limit) are the whole backlog plus this read, with
                // position 0.
                state.pending.flip();

                // restart scanning from the beginning after each parsed message
                scan:
                while (true) {

                    // Each pass of the scan loop starts at index 0 because a successful extraction
                    // compacts the remaining bytes to the front.
                    int currentPos = 0;

                    while (true) {

                        if (currentPos < state.pending.limit()) {

                            // The mark records where this search started, so the incomplete-frame
                            // branch can reset() back to it.
                            state.pending.mark();
                            System.out.println("netty:MessageDecoder(currentPos):" + currentPos);
                            System.out.println("netty:MessageDecoder(mark):" + state.pending.mark());
                            System.out.println("netty:MessageDecoder(limit):" + state.pending.limit());

                            int startPos = findMatch(currentPos);

                            System.out.println("netty:MessageDecoder(startPos):" + startPos);

                            if (startPos >= 0) {

                                // Absolute read of the four bytes after the start marker. The
                                // frame then takes messageLength + 8 bytes: 2 for the marker, 4
                                // for the length, the body, and 2 for the end marker.
                                int messageLength = state.pending.getInt(startPos + 2);

                                // A negative length cannot describe a frame, so the match is
                                // treated as a false marker and the search resumes just past its
                                // two bytes.
                                if (messageLength < 0) {
                                    currentPos = startPos + 2;
                                    state.pending.position(currentPos);
                                    continue;
                                }

                                // The long cast keeps a large messageLength from overflowing int
                                // and passing the check. Example: startPos 3 and messageLength 10
                                // need a limit of at least 21, with the end marker at indexes 19
                                // and 20.
                                if ((long) startPos + messageLength + 8 <= state.pending.limit()) {

                                    // Both end-marker bytes must match. A mismatch in either byte
                                    // leads to the same fallback below, which moves the search
                                    // start forward two bytes from currentPos and searches again.
                                    if (END_LEAD_CODE[0] == state.pending.get(startPos + messageLength + 6)) {
                                        if (END_LEAD_CODE[1] == state.pending.get(startPos + messageLength + 7)) {

                                            // The copy starts at startPos and includes both
                                            // markers and the length field, so the parser receives
                                            // the whole frame.
                                            byte[] data = new byte[messageLength + 8];

                                            System.out.println("netty:MessageDecoder(process-remaining):" + state.pending.remaining());

                                            state.pending.position(startPos);
                                            state.pending.get(data);

                                            System.out.println("netty:MessageDecoder(process):" + HexUtils.encodeHexStr(data));
                                            System.out.println("netty:MessageDecoder(process-remaining2):" + state.pending.remaining());
                                            // Adding to out hands the message to the next inbound
                                            // handler once decode returns.
                                            YHMessage yhMessage = YHMessageParser.parser(data);
                                            out.add(yhMessage);

                                            int limit = state.pending.remaining();

                                            // compact() moves the bytes after the frame to index
                                            // 0, discarding both the frame and any junk before
                                            // startPos, and flip then exposes just those leftover
                                            // bytes.
                                            state.pending.compact();

                                            state.pending.flip();
                                            if (state.pending.hasRemaining()) {
                                                // The leftover bytes may already hold another frame,
                                                // so scanning restarts from index 0 instead of
                                                // waiting for the next read.
                                                continue scan;
                                            }
                                            System.out.println("netty:MessageDecoder(process-):" + state.pending.remaining());
                                        } else {
                                            currentPos += 2;
                                            state.pending.position(currentPos);
                                            continue;
                                        }
                                    } else {
                                        currentPos += 2;
                                        state.pending.position(currentPos);
                                        continue;
                                    }

                                } else {
                                    //throw 掉前面的无用数据
                                    state.pending.reset();
                                    // The frame is incomplete. After reset() to the mark, a
                                    // non-zero startPos means bytes precede the marker, so they
                                    // are compacted away and the partial frame sits at index 0 for
                                    // the next read to extend.
                                    if (startPos != 0) {
                                        state.pending.position(startPos);
                                        state.pending.compact();
                                        state.pending.flip();
                                        System.out.println("netty:MessageDecoder(throw data):" + state.pending.remaining());
                                    }
                                    //数据不够

                                    return;
                                }
                            }
                        }

                        // Reached when no further start marker can be found, including right after
                        // the last frame is extracted. If the last byte equals the first
                        // start-marker byte, it may be half of a marker split across reads, so
                        // only that byte is kept and everything else is discarded.
                        if (state.pending.hasRemaining()) {
                            int index = Math.max(0, state.pending.limit() - 1);
                            if (START_LEAD_CODE[0] == state.pending.get(index)) {
                                state.pending.clear();
                                state.pending.put(START_LEAD_CODE[0]);
                                state.pending.flip();
                                return;
                            }
                        }

                        // clear() followed by flip() empties pending, leaving limit and position
                        // at 0 for the next append.
                        state.pending.clear();
                        state.pending.flip();
                        return;
                    }
                }

            } catch (Exception ex) {
                // Any failure in the scan or in YHMessageParser drops all buffered bytes, so the
                // next read starts from an empty buffer. The exception is printed and is not
                // passed on to Netty.
                ex.printStackTrace();
                state.pending.clear();
                state.pending.flip();
            }
        }
    }

    private void process(List<Object> out) {

        if (isProcess.get()) {
            return;
        }

        isProcess.set(true);

        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    queue:
                    while (waitForProcessQueue.size() > 0) {

                        try {

                            byte[] recvData = waitForProcessQueue.take();

                            int pos = state.pending.remaining();

                            state.pending.position(pos);
                            state.pending.limit(state.pending.capacity());

                            if (state.pending.capacity() - state.pending.position() < recvData.length) {
                                state.pending.capacity(state.pending.capacity() + recvData.length);
                            }

                            state.pending.put(recvData);
                            state.pending.flip();

                            // restart scanning from the beginning after each parsed message
                            while (true) {

                                int currentPos = 0;

                                while (true) {

                                    if (currentPos < state.pending.limit()) {

                                        state.pending.mark();
                                        System.out.println("netty:MessageDecoder(currentPos):" + currentPos);
                                        System.out.println("netty:MessageDecoder(mark):" + state.pending.mark());
                                        System.out.println("netty:MessageDecoder(limit):" + state.pending.limit());

                                        int startPos = findMatch(currentPos);

                                        System.out.println("netty:MessageDecoder(startPos):" + startPos);

                                        if (startPos >= 0) {

                                            int messageLength = state.pending.getInt(startPos + 2);

                                            if (messageLength < 0) {
                                                currentPos = startPos + 2;
                                                state.pending.position(currentPos);
                                                continue;
                                            }

                                            if ((long) startPos + messageLength + 8 <= state.pending.limit()) {

                                                if (END_LEAD_CODE[0] == state.pending.get(startPos + messageLength + 6)) {
                                                    if (END_LEAD_CODE[1] == state.pending.get(startPos + messageLength + 7)) {

                                                        byte[] data = new byte[messageLength + 8];

                                                        System.out.println("netty:MessageDecoder(process-remaining):" + state.pending.remaining());

                                                        state.pending.position(startPos);
                                                        state.pending.get(data);

                                                        System.out.println("netty:MessageDecoder(process):" + HexUtils.encodeHexStr(data));
                                                        System.out.println("netty:MessageDecoder(process-remaining2):" + state.pending.remaining());
                                                        YHMessage yhMessage = YHMessageParser.parser(data);
                                                        out.add(yhMessage);

                                                        int limit = state.pending.remaining();

                                                        state.pending.compact();

                                                        state.pending.flip();
                                                        if (state.pending.hasRemaining()) {
                                                            break;
                                                        }
                                                        System.out.println("netty:MessageDecoder(process-):" + state.pending.remaining());
                                                    } else {
                                                        currentPos += 2;
                                                        state.pending.position(currentPos);
                                                        continue;
                                                    }
                                                } else {
                                                    currentPos += 2;
                                                    state.pending.position(currentPos);
                                                    continue;
                                                }

                                            } else {
                                                //throw 掉前面的无用数据
                                                state.pending.reset();
                                                if (startPos != 0) {
                                                    state.pending.position(startPos);
                                                    state.pending.compact();
                                                    state.pending.flip();
                                                    System.out.println("netty:MessageDecoder(throw data):" + state.pending.remaining());
                                                }
                                                //数据不够

                                                continue queue;
                                            }
                                        }
                                    }

                                    if (state.pending.hasRemaining()) {
                                        int index = Math.max(0, state.pending.limit() - 1);
                                        if (START_LEAD_CODE[0] == state.pending.get(index)) {
                                            state.pending.clear();
                                            state.pending.put(START_LEAD_CODE[0]);
                                            state.pending.flip();
                                            continue queue;
                                        }
                                    }

                                    state.pending.clear();
                                    state.pending.flip();
                                    continue queue;
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            state.pending.clear();
                            state.pending.flip();
                            break;
                        }
                    }

                    isProcess.set(false);

                } catch (Exception ex) {
                    String msg = ex.getMessage();
                    state.pending.clear();
                    state.pending.flip();
                    System.out.println(msg);
                }
            }
        });
    }

    /**
     * Holds a channel's unparsed bytes in pending between decode calls.
     */
    public static class State {
        public IoBuffer pending;
        public int length;
        public byte head;

        public State() {
            this.pending = IoBuffer.allocate(MAX_SIZE_OF_MSG).setAutoExpand(true).setAutoShrink(true);
            // Flipping the fresh buffer sets limit to 0, so it starts empty with remaining() of 0,
            // which is what decode's append step expects.
            this.pending.flip();
            length = 0;
            head = 0;
        }
    }

    /**
     * Returns the index of the first consecutive start-marker pair at or after currentPos within
     * [0, limit) of pending, or -1 if there is none, without moving the buffer position. Both
     * bytes of a pair must lie before limit, so a marker whose second byte has not arrived yet is
     * not found.
     */
    private int findMatch(int currentPos) {

        System.out.println("netty:MessageDecoder fromIndex:" + currentPos);
        int cnt = 0;
        while (currentPos + 1 < state.pending.limit()) {

            cnt++;

            if ((byte) (state.pending.get(currentPos) & 0xff) == START_LEAD_CODE[0] && (byte) (state.pending.get(currentPos + 1) & 0xff) == START_LEAD_CODE[1]) {
                System.out.println("netty:MessageDecoder count:" + cnt);
                return currentPos;
            } else {
                currentPos++;
                // After a mismatch, a byte equal to the second marker byte cannot start a pair,
                // because the two marker bytes differ, so the scan steps over it too.
                if ((byte) (state.pending.get(currentPos) & 0xff) == START_LEAD_CODE[1]) {
                    currentPos++;
                }
            }
        }

        System.out.println("netty:MessageDecoder count:" + cnt);
        return -1;
    }
}
