/*
 * String constants naming request and result fields. The value is the field name that travels, and
 * it does not always agree with the constant's name. Several constants share a value or differ
 * from another only by case, so pick by value when matching a server field.
 */
package com.lanmerel.rong_yun_server;

public class RSHttpKey{

    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String OLDPASSWORD = "oldPassword";
    public static final String NAME = "name";
    public static final String REAL_NAME = "realName";
    public static final String PHONE = "phone";
    public static final String NICK_NAME = "nickName";
    public static final String USER_ICON = "userIcon";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DATA = "data";
    public static final String ZONE = "zone";
    public static final String UNIONID = "unionId";
    public static final String UNIONIDS = "unionIds";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_IMEI = "deviceIMEI";

    public static final String LOGIN_TYPE = "loginType";

    /**
     * Same value as DEVICE_ID, so the two constants are interchangeable.
     */
    public static final String DEVICEID = "deviceId";
    public static final String BUSINESSTYPE = "businessType";
    public static final String RONG_TOKEN = "rongToken";
    public static final String PORTRAITURI = "portraitUri";
    public static final String USER_NAME = "userName";
    public static final String FRIENDS = "friends";
    public static final String CODE = "code";
    public static final String ENCRYPT = "encrypt";

    /**
     * The value drops the is prefix of the constant name.
     */
    public static final String IS_INCLUDE_ADMIN = "includeAdmin";
    public static final String KEY = "key";
    public static final String SEX = "sex";
    public static final String  CHANGE_LOG ="changeLog";
    public static final String  TO_SELLER_ID ="toSellerId";
    public static final String  CONTACT ="contact";


    public static final String REMARK ="remark";
    public static final String NOTENAME ="noteName";
    public static final String TARGETID ="targetId";
    public static final String TARGETTYPE ="targetType";




    public static final String SELLER_ID ="sellerId";



    public static final String TECHNICIAN_ID ="technicianId";



    /**
     * These keys are camelCase; COUNTRY_CODE further down is the separate key country_code.
     */
    public static final String COUNTRYCODE ="countryCode";
    public static final String REGIONCODE ="regionCode";

    public static final String ISO ="iso";
    public static final String ACCOUNTTYPE ="accountType";
    public static final String VERIFYTYPE ="verifyType";
    /**
     * The name and value differ: the key is fuzzy, the same word as searchUser's parameter name.
     */
    public static final String SEARCH_USER ="fuzzy";
    public static final String CAPTCHA ="captcha";
    public static final String MESSAGE ="message";
    public static final String ADDRESS ="address";
    /**
     * Short field names: VALUE is val and EXTRA is ext.
     */
    public static final String VALUE ="val";
    public static final String EXTRA ="ext";
    public static final String TYPE ="type";
    public static final String COMPANY ="company";
    public static final String EMAIL ="email";


    /**
     * COUNTRY_NO carries phone_code; these country keys use underscores, unlike the camelCase keys
     * above.
     */
    public static final String COUNTRY_NO ="phone_code";

    public static final String COUNTRY_EN ="country_en";
    public static final String COUNTRY_CN ="country_cn";
    public static final String COUNTRY_CODE ="country_code";


    public static final String GROUPIDS ="groupIds";
    public static final String GROUP_ID ="groupId";
    public static final String MEMBER_IDS ="memberIds";
    public static final String GROUP_ICON ="groupIcon";
    public static final String GROUP_NAME ="groupName";
    public static final String USER_ID ="userId";
    public static final String MEMBER_COUNT ="memberCount";
    public static final String OWNER_ID ="ownerId";
    public static final String VALID ="valid";
    public static final String MEMBERS ="members";

    public static final String AUTH_TYPE ="authType";


    /**
     * These values do not spell their constant names, so use the constants rather than retyping
     * the strings.
     */
    public static final String BANNED ="jinyan";
    public static final String CONFINEMENT ="jinbi";
    public static final String OPERATOR_ID ="operId";


    /**
     * All lowercase nickname, a distinct key from NICK_NAME's nickName.
     */
    public static final String NICKNAMENEW ="nickname";

    /**
     * The key is lang; RSHttpConst defines the language values cn and en.
     */
    public static final String LANGUAGE = "lang";

    public static final String ID = "id";
    public static final String VERIFY = "verify";
    public static final String FILE = "file";
    public static final String IMG_NAME = "imgName";
    public static final String ICON = "icon";

    /**
     * SERVER, SERVER_LIST, SERVER_NAME and the serve time keys all use serve rather than server in
     * their values.
     */
    public static final String SERVER = "serves";


    public final static String EMPLOYEE_NUMBER = "employeeNumber";



    /**
     * TECHNS carries techs, not the constant's spelling.
     */
    public static final String SALES = "sales";
    public static final String TECHNS = "techs";

    public static final String CONTENT = "content";
    public static final String CURRENTUSERID = "currentUserId";
    public static final String  SELL_SERVERID ="sellServerId";


    public static final String TOKEN = "token";

    public static final String SERVER_LIST = "serveList";


    /**
     * MY is singular my, but OTHER is the plural others.
     */
    public static final String MY ="my";
    public static final String OTHER ="others";



    public static final String SERVER_NAME = "serveName";
    public static final String RELATION = "relation";
    public static final String SERVER_START_TIME = "serveStartTime";
    public static final String SERVER_END_TIME = "serveEndTime";





    public static final String BRAND_NAME = "brandName";
    public static final String BRANDS = "brands";
    public static final String FN = "fn";
    public static final String REASON = "reason";
    public static final String DESCRIPTION = "description";





    public static final String ROLE = "role";
    public static final String ROLEIDS = "roleIds";
    public static final String ROLEID = "roleId";
    public static final String BRAND_LIST = "brandList";



    public static final String SEQUENCE = "sequence";
    public static final String STATUS = "status";

    /**
     * Constant names begin in lowercase; their values are the camelCase pageNum and pageSize.
     */
    public static final String  page_Num =  "pageNum";
    public static final String  page_Size =  "pageSize";


    public static final String YH_PLATFORM = "yhplatform";

}
