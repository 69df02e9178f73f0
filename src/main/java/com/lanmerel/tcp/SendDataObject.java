/*
 * Mutable record of one outgoing send: a byte buffer with start and end indexes, a remaining send
 * count, a timeout, an id, the time of the last send and a resend flag. The constructor and reset
 * both go through init, so one object can be reused for a new payload. init does not touch
 * lastSendTime or isresend.
 */
package com.lanmerel.tcp;

public class SendDataObject {
    private byte[] buffer;
    private int startIndex;
    private int endIndex;
    private int sendCount;
    private int timeout;
    private long id;
    private long lastSendTime;

    /**
     * Starts false for a new object; reset does not clear it.
     */
    private boolean isresend=false;
    public void setIsresend(boolean send){
        isresend=send;
    }
    public boolean getIsresend(){
        return isresend;
    }


    public SendDataObject(byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        this.init(buffer, startIndex, endIndex, sendCount, timeout, id);
    }

    /**
     * Reuses this object for a new payload; lastSendTime and isresend keep their values from the
     * previous use.
     */
    public void reset(byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        this.init(buffer, startIndex, endIndex, sendCount, timeout, id);
    }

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

    /**
     * Synchronized on this object, so concurrent decrements are not lost; the count has no lower
     * bound and can go below zero.
     */
    public synchronized void decreaseSendCount() {
        this.sendCount--;
    }

    private void init(byte[] buffer, int startIndex, int endIndex, int sendCount, int timeout, long id) {
        this.buffer = buffer;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.sendCount = sendCount;
        this.timeout = timeout;
        this.id = id;
    }
}
