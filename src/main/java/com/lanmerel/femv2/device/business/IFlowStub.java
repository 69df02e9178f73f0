/*
 * Callbacks a flow uses to reach its host: forwarding app, device and server data to JavaScript,
 * switching flows by step or by type, reading the current FunctionUrl and reporting device
 * exceptions.
 */
package com.lanmerel.femv2.device.business;

public interface IFlowStub {
    void sendAppDataToJavascript(int param, String message, Object data);
    void sendDeviceDataToJavascript(int param, String data);
    void sendServerDataToJavascript(int param, String text, String data);
    void changeFlow(FlowStep step);
    void changeFlow(int type);
    FunctionUrl getFunctionUrl();
    void device_exception(String message);
    void device_exception(Business.CommunicationCode programe);
    int getType();
    void notifyEndBusiness2Activity();
}
