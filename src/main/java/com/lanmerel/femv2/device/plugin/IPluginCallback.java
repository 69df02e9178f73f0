/*
 * Channel plugins use to hand results, keyed by a number or a string, to the UI.
 */
package com.lanmerel.femv2.device.plugin;

public interface IPluginCallback {
    public void sendToUI(int i, Object obj);
    public void sendToUI(String str,Object obj);
}
