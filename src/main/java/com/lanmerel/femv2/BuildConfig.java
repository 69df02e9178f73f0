package com.lanmerel.femv2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmerel.femv2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RA_TA_ON";
  public static final int VERSION_CODE = 365;
  public static final String VERSION_NAME = "3.0.165";
  public static final String PUBLIS_TIME = "2023-07-26 17:10:50";
  public static final String RD_RES_IP = "192.168.1.37";
  public static final String RD_RES_PORT = "8091";
  public static final String RES_CDN_PORT = "80";
  public static final String RES_IP_ESA = "esa.resource.example";
  public static final String RES_IP_CDN = "cdn.resource.example";
  public static final String RES_IP_OSS = "cdn.store.example";
  public static final String RES_IP_FIXED = "203.0.113.10";
  public static final String RES_IP_ICCDP = "www.resource.example";
  public static final String TECH_IP = "www.resource.example";
  public static final String TECH_PORT = "20080";
  public static final String TECH_PORTRAIT_PORT = "20080";
  public static final String RES_PORT_8090 = "8090";
  public static final String RES_PORT_10001 = "10001";
  public static final String RES_PORT_OSS_80 = "80";
  public static final int APP_TYPE = 7;
}
