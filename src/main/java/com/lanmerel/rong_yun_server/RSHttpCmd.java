/*
 * Holds the server request paths as string constants, one per endpoint. Each is relative and
 * starts with a slash, so no host or root is part of it. Most sit under /ajax/, grouped by area
 * (user, friend, group, chat, res), and end in .get, while file transfers sit under /file/ccdp/. A
 * constant's letter prefix mostly matches its area but not always, so read the path itself.
 */
package com.lanmerel.rong_yun_server;

public class RSHttpCmd {
    /**
     * These paths name no host, so a caller has to join them to a root such as the one
     * RSHttpConnectParam builds, which already ends in a path segment of its own.
     */
    public final static String U_GET_RONG_TOKEN = "/ajax/user/get-rong-token.get";
    public final static String U_GET_RONG_USER_INFO = "/ajax/user/rong-user-info.get";
    public final static String U_GET_RONG_USER_INFO_BATCH = "/ajax/user/rong-user-info-batch.get";
    public final static String U_GROUP_USER_INFO = "/ajax/user/rong-group-user-info.get";
    public final static String U_UPDATE_INFO = "/ajax/user/modify.get";
    public final static String U_ADD_REMARK = "/ajax/user/add-remark.get";
    public final static String U_APPLY_CHANGE_SELLER = "/ajax/user/apply-change-seller.get";
    public final static String U_CHANGE_SELLER = "/ajax/user/change-seller.get";
    public final static String F_ADD_FRIEND = "/ajax/friend/add-friend.get";
    public final static String F_ACCEP_FRIEND = "/ajax/friend/accep-friend.get";
    public final static String F_REJECT_FRIEND = "/ajax/friend/reject-friend.get";
    public final static String F_DELETE_FRIEND = "/ajax/friend/delete-friend.get";
    public final static String F_GET_NEW_FRIEND_LIST = "/ajax/friend/new-friend.get";
    public final static String F_GET_FRIEND_LIST = "/ajax/friend/list-friend.get";
    public final static String G_GREATE = "/ajax/group/create.get";
    public final static String G_GET_GROUP_LIST = "/ajax/group/list-group.get";
    public final static String U_GET_BIND_SELLER_DEVICENAME = "/ajax/user/bind-seller-devicename.get";
    /**
     * U_SEND_RECEPTION and U_START_RECEPTION_SERVICE carry the U_ prefix but point under
     * /ajax/chat/.
     */
    public final static String U_SEND_RECEPTION = "/ajax/chat/send-reception.get";
    public final static String U_START_RECEPTION_SERVICE = "/ajax/chat/start-service.get";
    public final static String U_GET_FIND_SELLER_DEVICENAME = "/ajax/user/find-seller-devicename.get";
    public final static String U_GET_FIND_SELLER_BY_EMPLOYEE = "/ajax/user/find-seller-byemployeenum.get";

    /**
     * The paged path differs from the unpaged one only by its -page suffix; page number and size
     * are not part of either path.
     */
    public final static String U_GET_SELLER_CUSTOMERS_PAGE = "/ajax/user/seller-customers-page.get";
    public final static String U_GET_SELLER_CUSTOMERS = "/ajax/user/seller-customers.get";


    public final static String U_GET_BIND_SELLER_BY_EMPLOYEE = "/ajax/user/bind-seller-byemployeenum.get";
    public final static String U_SEARCH_SELLER_REALNAME = "/ajax/user/seller-realname.get";

    /**
     * The only path here without a .get or .post suffix.
     */
    public final static String U_GET_OPENID = "/ajax/user/authAccess";


    /**
     * R_ paths sit under /ajax/res/; U_QUERY_BY_ROLEID, placed between them, is a user path.
     */
    public final static String R_GET_BRAND_LIST = "/ajax/res/query-brands.get";
    public final static String U_QUERY_BY_ROLEID = "/ajax/user/query-by-roleId.get";

    public final static String R_GET_SERVICE_LIST = "/ajax/res/query-services.get";
    public final static String R_GET_ZONE_LIST = "/ajax/res/zone.get";
    public final static String U_RECORD_USER_DEVICE = "/ajax/user/record-user-device.get";
    /**
     * Login versions are separate paths rather than one path with a version argument.
     */
    public final static String U_LOGIN = "/ajax/user/login.get";
    public final static String U_LOGIN_V2 = "/ajax/user/login-v2.get";
    public final static String U_LOGIN_V3 = "/ajax/user/login-v3.get";
    /**
     * Reset paths: the first has no version suffix, the second a bare 2, and the next two -v3 and
     * -v4.
     */
    public final static String U_RESET_PWD = "/ajax/user/reset-password.get";
    public final static String U_RESET_PWD2 = "/ajax/user/reset-password2.get";
    public final static String U_RESET_PWD_V3 = "/ajax/user/reset-password-v3.get";
    public final static String U_RESET_PWD_V4 = "/ajax/user/reset-password-v4.get";

    public final static String U_GET_CAPTCHA = "/ajax/user/get-captcha.get";
    public final static String U_GET_PWD_CAPTCHA = "/ajax/user/get-captcha-forget.get";
    /**
     * Captcha paths exist for -v4 and -v2, but none ends in -v3.
     */
    public final static String U_GET_CAPTCHA_V4 = "/ajax/user/get-captcha-v4.get";
    public final static String U_GET_CAPTCHA_V2 = "/ajax/user/get-captcha-v2.get";
    public final static String U_GET_REG_CAPTCHA = "/ajax/user/get-captcha-register.get";
    public final static String U_VERIFY_PHONE = "/ajax/user/verify-phone.get";
    /**
     * The constant has no version suffix while its path ends in -v1, beside the -v2 path below.
     */
    public final static String U_VERIFY_ACCOUNT = "/ajax/user/verify-account-v1.get";
    public final static String U_VERIFY_ACCOUNT_V2 = "/ajax/user/verify-account-v2.get";
    public final static String U_VERIFY_EMAIL = "/ajax/user/verify-email.get";
    public final static String U_REGISTER = "/ajax/user/register.get";
    public final static String U_REGISTER_V2 = "/ajax/user/register-v2.get";
    public final static String U_REGISTER_V3 = "/ajax/user/register-v3.get";
    public final static String U_MODIFY_PHONE = "/ajax/user/modify-phone.get";
    /**
     * Carries the G_ prefix but points to a /ajax/user/ path.
     */
    public final static String G_GET_BATCH_CONVERSATION_INFO = "/ajax/user/rong-conversation-info-batch.get";
    public final static String U_MODIFY_MODIFY_PASSWORD = "/ajax/user/modify-password.get";
    public final static String U_MODIFY_EMAIL = "/ajax/user/modify-email.get";
    public final static String U_MODIFY_VERFIFY_CODE_DEV = "/ajax/user/save-verify-device.get";
    public final static String U_MODIFY_BRANDS = "/ajax/user/save-brands.get";
    public final static String U_MODIFY_SERVICES = "/ajax/user/save-serves.get";

    /**
     * personal.get and personal-v2.get are distinct endpoints; U_GET_TECH_SETTING_INFO below reads
     * personal-setup.get.
     */
    public final static String U_GET_INFO = "/ajax/user/personal.get";
    public final static String U_GET_INFO_V2 = "/ajax/user/personal-v2.get";
    public final static String U_GET_TECH_SETTING_INFO = "/ajax/user/personal-setup.get";
    public final static String U_SEARCH = "/ajax/user/search-technician.get";
    public final static String U_SEARCH_TECH_INFO = "/ajax/user/technician.get";
    public final static String U_SEARCH_TECH_MORE = "/ajax/user/technician-more.get";

    /**
     * Here F_ marks the /file/ccdp/ area, not the /ajax/friend/ paths that F_ marks above.
     */
    public final static String F_DWONLOAD = "/file/ccdp/file.get";
    /**
     * A .post endpoint; F_REG_DYNAMIC_ICON is the only other one.
     */
    public final static String F_UPLOAD = "/file/ccdp/upload-icon.post";

    /**
     * Group member paths; each ban or confine path below has a counterpart whose segment starts
     * with lift.
     */
    public final static String G_ADD_MEMBER = "/ajax/group/join-member.get";
    public final static String G_DEL_MEMBER = "/ajax/group/remove-member.get";

    public final static String G_GET_GROUP_INFO = "/ajax/group/view-group.get";
    public final static String G_GET_GROUP_MEMBERS = "/ajax/group/list-group-member.get";

    public final static String G_BAN = "/ajax/group/ban-member.get";
    public final static String G_LIFT_BAN = "/ajax/group/liftban-member.get";
    public final static String G_CONFINE = "/ajax/group/confine-member.get";
    public final static String G_LIFT_CONFINE = "/ajax/group/liftconfine-member.get";
    public final static String G_SET_OWNER = "/ajax/group/set-owner.get";
    public final static String G_SEARCH_MEMBER = "/ajax/group/search-groupmember.get";

    /**
     * All C_ paths live under /ajax/chat/.
     */
    public final static String C_GET_SALES_LIST = "/ajax/chat/list-sales.get";
    public final static String C_GET_TECH_LIST = "/ajax/chat/list-tech.get";
    public final static String C_GET_BASE_INFO = "/ajax/chat/get-info.get";
    public final static String C_AT_USER = "/ajax/chat/at.get";
    public final static String C_GET_HEX_SHOW_LIST = "/ajax/chat/hex-contact.get";
    public final static String C_REDIRECT_TO = "/ajax/chat/redirect-to.get";

    /**
     * Ends in .post like F_UPLOAD and sits in the same /file/ccdp/ area.
     */
    public final static String F_REG_DYNAMIC_ICON = "/file/ccdp/dynamic-icon.post";




}
