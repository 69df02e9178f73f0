/*
 * Names each local SQLite table, and CreateTableStmt uses each of these names in a CREATE
 * statement. TABLE_LIST gathers 16 of the 17 names and leaves out pushmsg.
 */
package com.lanmerel.femv2.sqlite;

public class Tables {

    public static final String ADEPT = "adept";
    public static final String SERVICE = "service";
    public static final String SERVICE_TIME = "service_time";
    public static final String USER_ADEPT = "user_adept";
    public static final String USER_SERVICE = "user_service";
    public static final String USER_ROLE = "user_role";
    public static final String USER_INFO = "user_info";
    public static final String USER_RELATION = "user_relation";
    public static final String LOGIN_INFO = "login_info";
    /**
     * pushmsg is the one name not listed in TABLE_LIST, so anything that walks that array passes
     * over it.
     */
    public static final String PUSHMSG = "pushmsg";
    public static final String GROUP_INFO = "group_info";
    /**
     * new_group_info is a separate table from group_info and is keyed by a text id rather than an
     * integer.
     */
    public static final String NEW_GROUP_INFO = "new_group_info";
    public static final String GROUP_MEMBER = "group_member";
    public static final String GROUP_MEMBER_STATUS = "group_member_status";

    /**
     * All three translation tables below use a TEXT id as their primary key.
     */
    public static final String FAST_TRANS = "fast_trans";
    public static final String TRANS_INFO = "trans_info";
    public static final String USER_TRANS_SETTINGS_INFO = "user_trans_settings_info";

    // 表列表
    public static final String[] TABLE_LIST = {
            ADEPT,
            FAST_TRANS,
            TRANS_INFO,
            USER_TRANS_SETTINGS_INFO,
            GROUP_INFO,
            NEW_GROUP_INFO,
            GROUP_MEMBER,
            GROUP_MEMBER_STATUS,
            LOGIN_INFO,
            SERVICE,
            SERVICE_TIME,
            USER_ADEPT,
            USER_INFO,
            USER_RELATION,
            USER_ROLE,
            USER_SERVICE
    };

}
