/*
 * Fetches splash advertisement data asynchronously and hands the parsed result to a
 * caller-supplied callback. The language parameter is chosen from the app's current language. One
 * shared instance is created lazily through getInstance. downLoad only starts the request; the
 * outcome arrives later through the HTTP handler's onSuccess or onFailure, each forwarding to
 * AdvertiseCallback. Parse errors and transport failures both reach the caller as a message string
 * through onFailure.
 */
package com.lanmerel.femv2.utils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.model.other.AdvertisementBean;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.support.LanguageChange;

import cz.msebera.android.httpclient.Header;

public class AdvertisementLoadUtils {

    private static final String TAG = "AdvertisementLoadUtils";
    public static final String adverPath = "https://ads.example/wp-json/usercenter-sync/v1/splash-ads";
    public static AdvertisementLoadUtils instance;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each creating their own instance.
     */
    public static AdvertisementLoadUtils getInstance(){
        if (instance == null){
            synchronized (AdvertisementLoadUtils.class){
                if (instance == null){
                    instance = new AdvertisementLoadUtils();
                }
            }
        }
        return instance;
    }


    public void downLoad(AdvertiseCallback callback){
        RequestParams params = new RequestParams();
        // Only the exact value "en" selects English; any other value, including null, sends zh-CN.
        if ("en".equals(LanguageChange.getLanguage())){
            params.add("language", "en");
        }else {
            params.add("language", "zh-CN");
        }
        HttpHelper.getReqAsyn(adverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody)
            {
                try {
                    // With a null callback the response body is not parsed at all.
                    if (callback != null){
                        // The body is decoded as UTF-8. If parsing throws, the exception is caught
                        // below and reported to the callback through onFailure.
                        AdvertisementBean advertisementBean =  new Gson().fromJson(new String(responseBody,"utf-8"),AdvertisementBean.class);
                        callback.onSuccess(advertisementBean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (callback != null){
                        callback.onFailure(e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error)
            {
                if (callback != null){
                    // Throwable.getMessage can return null, so callers may receive null as
                    // errorDesc.
                    callback.onFailure(error.getMessage());
                }
            }
        });
    }

    public interface AdvertiseCallback{
        void onSuccess(AdvertisementBean bean);
        void onFailure(String errorDesc);
    }
}
