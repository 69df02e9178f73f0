/*
 * Static wrappers over one shared AsyncHttpClient, so every request made through them shares one
 * connection pool and one timeout setting. Connect and response timeouts start at 10 and 60
 * seconds. The overloads that take a timeout change the response timeout on the shared client, and
 * that value stays for every later request until it is changed again.
 */
package com.lanmerel.femv2.net.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

public class HTTPClient {

    public static final int TIMEOUT_10 = 10*1000;
    public static final int TIMEOUT_60 = 60*1000;

    /**
     * Created once per process; the static block sets its timeouts before any method can run.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setConnectTimeout(TIMEOUT_10);
        client.setResponseTimeout(TIMEOUT_60);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler, int timeout){
        // A timeout of -1 leaves the current setting in place.
        if(-1 != timeout) {
            client.setResponseTimeout(timeout);
        }

        client.get(url, responseHandler);
    }

    /**
     * Resets the response timeout to 60 seconds before sending, undoing any earlier custom value.
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler){
        get(url, responseHandler, TIMEOUT_60);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Sends with whatever response timeout was last set.
        client.get(url, params, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int timeout) {
        if(-1 != timeout) {
            client.setResponseTimeout(timeout);
        }

        client.get(url, params, responseHandler);
    }

    public static void get(String url,JsonHttpResponseHandler jsonHandler){
        client.get(url, jsonHandler);
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler jsonHandler) {
        client.get(url, params, jsonHandler);
    }

    public static void get(String uri, BinaryHttpResponseHandler bhandler) {
        client.get(uri, bhandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void post(String url, JsonHttpResponseHandler jsonHandler){
        client.post(url, jsonHandler);
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler jsonHandler) {
        client.post(url, params, jsonHandler);
    }

    public static void post(String url, BinaryHttpResponseHandler bhandler) {
        client.post(url, bhandler);
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler jsonHandler){
        client.post(context, url, entity, contentType, jsonHandler);
    }

    /**
     * Exposes the shared client; settings changed on it affect all the wrappers.
     */
    public static AsyncHttpClient getClient(){
        return client;
    }

}
