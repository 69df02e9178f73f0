/*
 * Declares the two callbacks, opened and closed, shared by device listeners.
 */
package com.lanmerel.femv2.device.notice;

/**
 * Device listener
 */
public interface IDeviceListener {
  abstract public void opened();

  abstract public void closed();
}
