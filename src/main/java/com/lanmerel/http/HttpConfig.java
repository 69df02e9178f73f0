/*
 * Holds options that HttpReq applies to its shared async client: a URL-encoding flag, true by
 * default, and header pairs. The default map is a TreeMap, iterated in key order. setHeaderParams
 * replaces it with the caller's map, and addHeaderParam then writes into that map, printing any
 * exception it throws.
 */
package com.lanmerel.http;

import java.util.Map;
import java.util.TreeMap;

public class HttpConfig {

    private boolean isEncodeEnable = true;

    public boolean isEncodeEnable() {
        return isEncodeEnable;
    }

    public void setEncodeEnable(boolean encodeEnable) {
        isEncodeEnable = encodeEnable;
    }

    public void addHeaderParam(String key,String value){
        try{
            headerParams.put(key,value);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    private Map<String, String> headerParams = new TreeMap<>();
}
