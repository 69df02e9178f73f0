/*
 * Abstract base with a static instance that only package code can assign, null until then, which
 * getInstance returns, plus per-instance connection parameters.
 */
package com.lanmerel.rong_yun_server;

public abstract class RongYunServer implements IRongYunServer{

    static RongYunServer instance;


 public abstract String getRootUrl();
 public abstract String getAvatarUrl(String type);
 public abstract String getAvatarUrl(String type,String name);


    public static RongYunServer getInstance() {
        return instance;
    }

    RSConnectParams connectParams;



}
