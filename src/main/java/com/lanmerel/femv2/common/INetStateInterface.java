package com.lanmerel.femv2.common;

/**
 * Connection state callbacks. netConnected has two overloads; the second one carries the network
 * name, password and encryption.
 */
public interface INetStateInterface {

    void netConnected();

    void netDisconnected();

    void netConnected(String ssid, String pw, String encrytionWay);
}
