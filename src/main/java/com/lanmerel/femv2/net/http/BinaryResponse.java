/*
 * Turns a raw HTTP response body into IResponseStub callbacks: ResponseParser splits the bytes
 * into Response entries, and each entry goes to success or error by its type. Transport failures
 * and empty bodies go to error as well, and every call to the stub is skipped when it is null.
 */
package com.lanmerel.femv2.net.http;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lanmerel.femv2.net.http.exchange.Response;
import com.lanmerel.femv2.net.http.exchange.ResponseParser;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class BinaryResponse extends BinaryHttpResponseHandler {

    /**
     * Filled only by the varargs constructor; it stays null with the single-argument one.
     */
    protected ArrayList<Object> mObjects;

    protected IResponseStub mStub = null;

    public BinaryResponse(IResponseStub stub) {
        super();
        mStub = stub;
    }

    public BinaryResponse(IResponseStub stub, Object... objects){
        super();
        mStub = stub;
        mObjects = new ArrayList<Object>();
        for (Object item : objects) {
            mObjects.add(item);
        }
    }

    private void error(String message){
        if(null != mStub) {
            mStub.error(message);
        }
    }

    private void success(String data){
        if(null != mStub) {
            mStub.success(data);
        }
    }

    @Override
    public String[] getAllowedContentTypes() {
        // The single pattern ".*" matches any Content-Type, so the base handler accepts whatever
        // the server sends.
        return new String[]{".*",};
    }

    /**
     * @param statusCode http响应代码
     * @param headers 额外数据
     * @param response 返回包体
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] response) {
        if(null == response) {
            error("获取服务器数据失败（返回为空）。");
            return;
        }
        List<Response> responseList = null;
        try {
            // If parsing throws, the error is reported and responseList stays null, so the loop
            // below is skipped.
            responseList = ResponseParser.parse(response);
        }
        catch (Exception e) {
            error("解释数据失败。");
        }

        if(null != responseList) {
            // Each entry produces its own callback, so one body can call the stub several times.
            for (Response r : responseList) {
                switch (r.type) {
                    case 0:
                        // Type 0 is passed on only when its data is not blank; data of "  " goes
                        // to error instead.
                        if (null != r.data && !r.data.trim().equals("")) {
                            success(r.data);
                        }
                        else {
                            error("数据包含空项。");
                        }
                        break;
                    case 1:
                        // The concatenation turns a null data into the text "null".
                        error(r.data + "");
                        break;
                    default:
                        // Any other type is reported as its number in text, for example "2".
                        error(r.type + "");
                        break;
                }
            }
        }
    }

    /**
     *  @param statusCode http响应代码
     * @param headers 额外数据
     * @param responseBody 返回包Body部分
     * @param error 导致请求错误的具体原因
     */
    @Override
    public void onFailure(int statusCode,  Header[] headers, byte[] responseBody, Throwable error) {
        error("获取服务器数据失败。");
    }
}
