/*
 * Adds a byte-range message callback and an I/O timeout callback to the open/close callbacks.
 */
package com.lanmerel.femv2.device.notice;

/**
 * Tcp:listener
 */
public interface IDeviceTCP extends IDeviceListener {
  abstract public void message(byte[] data, int from, int size);

  void onIOTimeOut();
}
