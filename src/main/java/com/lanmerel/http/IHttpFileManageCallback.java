/*
 * Callback interface with six void, no-argument lifecycle hooks.
 */
package com.lanmerel.http;

public interface IHttpFileManageCallback {


    void onStart();

    void onRetry();

    void onProgress();

    void onFinish();

    void onFailure();

    void onCancel();
}
