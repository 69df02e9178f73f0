/*
 * Contract each native plugin meets: run one action by ID, and parse its JSON request.
 */
package com.lanmerel.femv2.device.plugin;

public interface IPlugin {
    String execute(int actionID, String jsonString, String callbackId);
    Object bean(String jsonString);
}
