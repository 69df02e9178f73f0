/*
 * Wraps the URL that the JavaScript page passes to Android. The raw string is kept, and its
 * parameters are parsed once by UrlParser into a map that each getter reads by key.
 */
package com.lanmerel.femv2.device.business;

import android.text.TextUtils;

import com.lanmerel.femv2.utils.UrlParser;

import java.util.HashMap;

/**
 * Javascript 反馈给Android的Url解析类
 */
public class FunctionUrl {

    public static final String INDEX = "INDEX";
    private static final String ID = "";
    public static final String OFFLINE = "offline";
    public static final String CarType = "";
    public static final String CAR_CODE = "CARCODE";
    public static final String PROCEDURE = "PROCEDURE";
    public static final String FunctionID = "FunctionID";
    public static final String RunMode = "RunMode";


    private String mWebUrl;
    private HashMap<String, String> mMap;

    public FunctionUrl(String url) {
        this.mWebUrl = url;
        mMap = UrlParser.parse(url);
    }

    /**
     * Each getter returns null when the parsed map has no entry for its key.
     */
    public String index() {
        return mMap.get(INDEX);
    }

    public String id() {
        return mMap.get(ID);
    }

    public String carType() {
        return mMap.get(CarType);
    }

    public String carCode() {
        return mMap.get(CAR_CODE);
    }

    public String procedure() {
        return mMap.get(PROCEDURE);
    }

    public String functionID() {
        return mMap.get(FunctionID);
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getRunMode() {
        return mMap.get(RunMode);
    }

    /**
     * True unless RunMode equals "offline" exactly; a missing or empty RunMode, or a different
     * case such as OFFLINE, counts as online.
     */
    public boolean isOnline() {
        boolean ok = true;
        if (TextUtils.isEmpty(getRunMode()) || !getRunMode().equals(OFFLINE)) {
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }
}
