package buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.InvalidMarkException;
import java.util.Arrays;

/**
 * Byte buffer over a heap java.nio.ByteBuffer that can grow while writing.
 * <p>
 * Position, limit, flip, clear and compact behave as in ByteBuffer. With auto-expand on, a
 * relative put that would pass the limit raises the limit to the end of the write and, when
 * needed, reallocates a larger backing array (content, position, limit, mark and byte order are
 * kept). With auto-shrink on, compact halves an oversized backing array again, never below the
 * capacity the buffer was allocated with. array() always returns the whole backing array.
 */
public class IoBuffer {
    private ByteBuffer buf;
    private boolean autoExpand;
    private boolean autoShrink;
    private final int minimumCapacity;
    private int markPos = -1;

    private IoBuffer(ByteBuffer buf) {
        this.buf = buf;
        this.minimumCapacity = buf.capacity();
    }

    /**
     * Heap buffer of the given capacity, big-endian, position 0, limit = capacity, all zero.
     */
    public static IoBuffer allocate(int capacity) {
        return new IoBuffer(ByteBuffer.allocate(capacity));
    }

    /**
     * Buffer backed by the given array; writes go straight into it until it has to grow.
     */
    public static IoBuffer wrap(byte[] array) {
        return new IoBuffer(ByteBuffer.wrap(array));
    }

    public IoBuffer setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        return this;
    }

    public IoBuffer setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
        return this;
    }

    public int capacity() {
        return buf.capacity();
    }

    /**
     * Grows the backing array to newCapacity, keeping content, position, limit and mark. A
     * smaller or equal value changes nothing.
     */
    public IoBuffer capacity(int newCapacity) {
        if (newCapacity > buf.capacity()) {
            reallocate(newCapacity);
        }
        return this;
    }

    public int position() {
        return buf.position();
    }

    public IoBuffer position(int newPosition) {
        buf.position(newPosition);
        if (markPos > newPosition) {
            markPos = -1;
        }
        return this;
    }

    public int limit() {
        return buf.limit();
    }

    public IoBuffer limit(int newLimit) {
        buf.limit(newLimit);
        if (markPos > newLimit) {
            markPos = -1;
        }
        return this;
    }

    public IoBuffer mark() {
        markPos = buf.position();
        return this;
    }

    public IoBuffer reset() {
        if (markPos < 0) {
            throw new InvalidMarkException();
        }
        buf.position(markPos);
        return this;
    }

    public IoBuffer clear() {
        buf.clear();
        markPos = -1;
        return this;
    }

    public IoBuffer flip() {
        buf.flip();
        markPos = -1;
        return this;
    }

    /**
     * Moves the bytes between position and limit to the front; afterwards position is their count
     * and limit is the capacity, ready for more puts.
     */
    public IoBuffer compact() {
        int remaining = buf.remaining();
        int capacity = buf.capacity();
        markPos = -1;
        if (autoShrink && capacity > minimumCapacity && remaining <= capacity / 4) {
            int newCapacity = capacity;
            while (newCapacity / 2 >= minimumCapacity && remaining <= newCapacity / 4) {
                newCapacity /= 2;
            }
            if (newCapacity < capacity) {
                ByteBuffer shrunk = ByteBuffer.allocate(newCapacity);
                shrunk.order(buf.order());
                shrunk.put(buf);
                buf = shrunk;
                return this;
            }
        }
        buf.compact();
        return this;
    }

    public int remaining() {
        return buf.remaining();
    }

    public boolean hasRemaining() {
        return buf.hasRemaining();
    }

    public IoBuffer order(ByteOrder order) {
        buf.order(order);
        return this;
    }

    /**
     * The whole backing array, whatever the position and limit.
     */
    public byte[] array() {
        return buf.array();
    }

    public byte get() {
        return buf.get();
    }

    public byte get(int index) {
        return buf.get(index);
    }

    public IoBuffer get(byte[] dst) {
        buf.get(dst);
        return this;
    }

    public short getShort() {
        return buf.getShort();
    }

    public int getInt() {
        return buf.getInt();
    }

    public int getInt(int index) {
        return buf.getInt(index);
    }

    public IoBuffer put(byte b) {
        ensureWritable(1);
        buf.put(b);
        return this;
    }

    public IoBuffer put(byte[] src) {
        ensureWritable(src.length);
        buf.put(src);
        return this;
    }

    public IoBuffer put(byte[] src, int offset, int length) {
        ensureWritable(length);
        buf.put(src, offset, length);
        return this;
    }

    public IoBuffer putShort(short value) {
        ensureWritable(2);
        buf.putShort(value);
        return this;
    }

    public IoBuffer putInt(int value) {
        ensureWritable(4);
        buf.putInt(value);
        return this;
    }

    @Override
    public String toString() {
        return "IoBuffer[pos=" + buf.position() + " lim=" + buf.limit() + " cap=" + buf.capacity() + "]";
    }

    /**
     * With auto-expand on, makes room for length more bytes at the position: the capacity grows
     * (at least doubling) and the limit is moved up to the end of the write.
     */
    private void ensureWritable(int length) {
        if (!autoExpand) {
            return;
        }
        int end = buf.position() + length;
        if (end > buf.capacity()) {
            reallocate(Math.max(end, buf.capacity() * 2));
        }
        if (end > buf.limit()) {
            buf.limit(end);
        }
    }

    private void reallocate(int newCapacity) {
        int position = buf.position();
        int limit = buf.limit();
        ByteBuffer bigger = ByteBuffer.wrap(Arrays.copyOf(buf.array(), newCapacity));
        bigger.order(buf.order());
        bigger.limit(limit);
        bigger.position(position);
        buf = bigger;
    }
}
