/*
 * Column names shared across the local SQLite schema; CreateTableStmt fills each %s slot with one
 * of these, so the string value, not the field name, is what the database sees.
 */
package com.lanmerel.femv2.sqlite;

public class Columns {
    public static final String ID = "id";
    /**
     * ID_A and ID_B name the two sides of pair tables; in user_relation, group_member and
     * group_member_status the two together form the key.
     */
    public static final String ID_A = "id_a";
    public static final String ID_B = "id_b";

    public static final String TYPE = "type";
    public static final String ZONE = "zone";
    public static final String COUNTRY = "country";
    public static final String REGIONCODE = "regionCode";
    /**
     * RONGTOKEN ("rongToken") and RONG_TOKEN ("rong_token") are different column names, as are
     * NICK_NAME and NICKNAME; neither pair refers to a single column.
     */
    public static final String RONGTOKEN = "rongToken";
    public static final String PASSWORD = "password";
    public static final String ROLEIDS = "roleIds";
    public static final String SEX = "sex";

    public static final String COMPANY = "company";
    public static final String ADDRESS = "address";
    public static final String NICK_NAME = "nick_name";
    public static final String AVATAR = "avatar";
    public static final String LOGO = "logo";
    public static final String REAL_NAME = "real_name";
    public static final String EMAIL = "email";
    public static final String CONTACT = "contact";
    public static final String NAME = "name";
    public static final String ROLE = "role";
    public static final String RELATION = "relation";

    /**
     * Every table except new_group_info declares both, and each defaults to local-time text when a
     * row is inserted.
     */
    public static final String CREATE_DT = "create_dt";
    public static final String MODIFY_DT = "modify_dt";

    /**
     * flag is an Integer in fast_trans but TEXT in trans_info and user_trans_settings_info.
     */
    public static final String FLAG = "flag";
    public static final String RECEIVE_LANG = "receive_lang";
    public static final String FROM_LANG = "from_lang";
    public static final String TO_LANG = "to_lang";
    public static final String SEND_MODE = "send_mode";
    public static final String MSGUID = "msg_uid";
    public static final String RESULT = "result";

    public static final String COUNT = "count";
    public static final String BANNED = "banned";
    public static final String CONFINEMENT = "confinement";
    public static final String TIME_START = "time_start";
    public static final String TIME_END = "time_end";
    public static final String DESCRIPTION = "description";

    public static final String UNIONID = "unionId";
    public static final String ACCOUNT = "account";
    public static final String CAPTCHA = "captcha";
    public static final String TOKEN = "token";


    public static final String LANG = "lang";
    public static final String GROUP_ADD_STATE = "group_add_state";

    //PUSH MSG
    public static final String PUSHMSG_TYPE = "pushmsg_type";
    public static final String PUSHMSG_READ = "pushmsg_read";
    public static final String PUSHMSG_Content = "pushmsg_content";
    public static final String PUSHMSG_PushTitle = "pushmsg_title";
    public static final String PUSHMSG_URL = "pushmsg_url";

    //RONG CLOUD USER INFO
    public static final String RONG_TOKEN = "rong_token";
    /**
     * Camel-case portraitUri is the image column of new_group_info.
     */
    public static final String PORTRAIT_URI = "portraitUri";
    public static final String NICKNAME = "nickName";
}
