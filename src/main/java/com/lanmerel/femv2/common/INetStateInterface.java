package com.lanmerel.femv2.common;

/**
 * Connection state callbacks. netConnected has two overloads; the second one carries the Wi-Fi
 * name, the device's MAC address and the access point's BSSID.
 */
public interface INetStateInterface {

    void netConnected();

    void netDisconnected();

    void netConnected(String wifiName, String mac, String bssid);
}
