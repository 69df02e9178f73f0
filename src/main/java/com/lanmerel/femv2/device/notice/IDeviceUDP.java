/*
 * Adds one datagram callback, which also carries a timeout flag, to the open/close callbacks.
 */
package com.lanmerel.femv2.device.notice;

import java.net.DatagramPacket;

/**
 * Udp:listener
 */
public interface IDeviceUDP extends IDeviceListener {
    public void message(DatagramPacket packet, boolean isTimeOut);
}
