/*
 * Plain holder for one frame's fields, as DevicePackageParser.parse fills them.
 */
package com.lanmerel.femv2.device.pkg;

/**
 * Device package
 */
public class DevicePackage {
    public byte[] head;
    public short fns;
    public byte command;
    public int length;
    public byte[] buffer;
    public byte checksum;
}
