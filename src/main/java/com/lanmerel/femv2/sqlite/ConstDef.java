/*
 * Holds a database name, two version numbers (1 and 15), a -1 marker for invalid values and the
 * user role codes 0 to 3.
 */
package com.lanmerel.femv2.sqlite;

public class ConstDef {

    // 版本
    static final int DEF_VERSION = 1;

    static final int CURRENT_VERSION = 15;

    static final String DEF_NAME = "yh_db";

    // 异常值
    static final int INVALIDATE_VALUE = -1;

    public static final int USER_ROLE_ADMIN = 0;
    public static final int USER_ROLE_USER = 1;
    public static final int USER_ROLE_SALE = 2;
    public static final int USER_ROLE_TECH = 3;

}
