/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push). Callback of PushAgent.register: the
 * device token on success, or an error code and description on failure.
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
