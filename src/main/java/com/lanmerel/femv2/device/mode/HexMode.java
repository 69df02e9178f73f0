package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One addressed block of bytes with its text forms, change map, selection and cursor. For
 * selection and cursor, -1 means none.
 */
public class HexMode implements Serializable {

    /**
     * 内存地址
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 内存地址转为整型
     */
    private int addressInt;

    private byte[] dataByte;

    private byte[] originBytes;

    public byte[] getOriginBytes() {
        return originBytes;
    }

    /**
     * Null is ignored. The copy goes into the existing buffer, which is sized only on the first
     * call. A later longer array throws ArrayIndexOutOfBoundsException, and a shorter one
     * overwrites only a prefix.
     */
    public void setOriginBytes(byte[] originBytes) {
        if (originBytes == null)
            return;

        if (this.originBytes == null) {
            this.originBytes = new byte[originBytes.length];
        }
        System.arraycopy(originBytes, 0, this.originBytes, 0, originBytes.length);
    }

    /**
     * Compares the edited bytes with the original snapshot. Two nulls count as unmodified, while a
     * mismatch in presence or length counts as modified.
     */
    public boolean hasModified() {
        if (originBytes == null && dataByte == null)
            return false;

        // only one side present counts as modified
        if (originBytes == null || dataByte == null)
            return true;

        if (originBytes.length != dataByte.length)
            return true;

        for (int i = 0; i < originBytes.length; i++) {
            byte originByte = originBytes[i];
            byte byteValue = dataByte[i];

            if (originByte != byteValue)
                return true;
        }

        return false;
    }

    /**
     * Copies the data into the original only when both arrays exist and have equal length. The
     * change map is cleared in every case.
     */
    public void aplayModify() {
        if (originBytes != null && dataByte != null && originBytes.length == dataByte.length) {
            System.arraycopy(dataByte, 0, originBytes, 0, originBytes.length);
        }
        if (isChange != null)
            isChange.clear();
    }

    public byte[] getDataByte() {
        return dataByte;
    }

    /**
     * Keeps the caller's array without copying it, so later writes to that array show up here.
     */
    public void setDataByte(byte[] dataByte) {
        this.dataByte = dataByte;
    }

    /**
     * 数据
     */
    private String data;

    /**
     * ascii
     */
    private String ascii;

    /**
     * 是否改变
     */
    private Map<Integer, Integer> isChange = new HashMap<>();

    private int selectStart = -1;
    private int selectEnd = -1;
    private int cursorPosition = -1;

    public int getaddressInt() {
        return addressInt;
    }

    public void setAddressInt(int addressInt) {
        this.addressInt = addressInt;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAscii() {
        return ascii;
    }

    public void setAscii(String ascii) {
        this.ascii = ascii;
    }

    public Map<Integer, Integer> getIsChange() {
        return isChange;
    }


    public int getSelectStart() {
        return selectStart;
    }

    public void setSelectStart(int selectStart) {
        this.selectStart = selectStart;
    }

    public int getSelectEnd() {
        return selectEnd;
    }

    public void setSelectEnd(int selectEnd) {
        this.selectEnd = selectEnd;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }


    /**
     * Compares only the dataByte contents; address, text and selection are ignored. Two null
     * arrays count as equal.
     */
    public boolean hasTheSameContent(HexMode other){
        if (other == null)
            return false;

        if (this == other)
            return true;

        return Arrays.equals(getDataByte(), other.getDataByte());
    }
}
