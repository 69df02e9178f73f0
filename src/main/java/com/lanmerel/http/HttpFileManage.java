/*
 * Subclasses the async-http FileAsyncHttpResponseHandler, which writes a response body to a file.
 * Each constructor forwards its arguments to the matching superclass constructor. The callback
 * overrides here have empty bodies, so the body is stored by the superclass and no further action
 * follows a response.
 */
package com.lanmerel.http;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;

/**
 * http 下载管理
 */

public class HttpFileManage extends FileAsyncHttpResponseHandler {

    /**
     * The file given here is where the superclass stores the downloaded body.
     */
    public HttpFileManage(File file) {
        super(file);
    }

    public HttpFileManage(File f, boolean append) {
        super(f, append);
    }

    /**
     * With only a Context, the superclass chooses a temporary file itself.
     */
    public HttpFileManage(Context context) {
        super(context);
    }

    /**
     * append, renameOnComplete and usePoolThread are forwarded unchanged, and their effect is
     * defined by the superclass.
     */
    public HttpFileManage(File f, boolean append, boolean renameOnComplete) {
        super(f, append, renameOnComplete);
    }

    public HttpFileManage(File f, boolean append, boolean renameOnComplete, boolean usePoolThread) {
        super(f, append, renameOnComplete, usePoolThread);
    }

    public void downloadFileAsyn(String url,final String savePath) {
    }

    public void downloadFiles(){
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    @Override
    public void onUserException(Throwable error) {
    }

}
