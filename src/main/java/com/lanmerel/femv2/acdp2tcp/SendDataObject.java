/*
 * Holds one outgoing packet and its send bookkeeping: a byte buffer with start and end indexes,
 * the number of sends left, a timeout, an id, the time of the last send, a type and a resend flag.
 * The constructor and reset both go through init, so one object can be reused for a new packet.
 * ISocketTcpClientCallback.resendcountnull takes an instance of this class as its argument.
 */
package com.lanmerel.femv2.acdp2tcp;

import java.util.Arrays;

public class SendDataObject {

    private byte[] buffer;
    private int startIndex;
    private int endIndex;
    private int sendCount;
    private int timeout;
    private long id;
    private long lastSendTime;
    private int sendType;
    /**
     * init never resets this flag; only setIsresend changes it, so it keeps its value across
     * reset.
     */
    private boolean isresend = false;

    public  void setIsresend(boolean isresend){
        this.isresend = isresend;
    }
    public  boolean getIsresend(){
        return this.isresend;
    }

    public SendDataObject(int sendType, byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        init(sendType, buffer, startIndex, endIndex, sendCount, timeout, id);
    }


    /**
     * Sets the same seven fields as the constructor; lastSendTime and isresend keep their earlier
     * values.
     */
    public void reset(int sendType, byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        init(sendType, buffer, startIndex, endIndex, sendCount, timeout, id);
    }


    /**
     * Returns the stored array itself, so writes through it change this packet's data.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }


    /**
     * The only synchronized member. Concurrent decrements through this method don't lose updates,
     * but getSendCount and setSendCount take no lock. There is no floor, so the count can go below
     * zero.
     */
    public synchronized void decreaseSendCount() {
        this.sendCount--;
    }

    /**
     * Stores the buffer reference as given and does not check the indexes against its length.
     */
    private void init(int sendType, byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        this.sendType = sendType;
        this.buffer = buffer;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.sendCount = sendCount;
        this.timeout = timeout;
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints every byte of the buffer in decimal, not only the startIndex..endIndex range.
        return "SendDataObject{" +
                "buffer=" + Arrays.toString(buffer) +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", sendCount=" + sendCount +
                ", timeout=" + timeout +
                ", id=" + id +
                ", lastSendTime=" + lastSendTime +
                ", sendType=" + sendType +

                ", isresend=" + isresend +
                '}';
    }
}
