/*
 * Implements the server API over HTTP: most public operations pack their arguments into form
 * fields and post them to a path under the configured root URL, with language and platform fields
 * appended. Asynchronous calls go through postAsynReq, which reads the JSON reply's status and
 * hands either its content or an error text to the caller's IRSHttpReqCallback. The blocking
 * ...Syn variants go through postSynReq and return the content or null. File download and the
 * captcha image use getAsynReq, which passes raw bytes through unparsed. init must run before any
 * request, because every URL and every added field is read from the connectParams it sets.
 */
package com.lanmerel.rong_yun_server;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.http.HttpReq;
import com.lanmerel.http.HttpServerReq;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RongYunServer backed by HTTP calls; construction happens only through init, and the stored
 * params are cast back to RSHttpConnectParam wherever the root path is needed.
 */
public class RongYunServerHttp extends RongYunServer {

    private static final String TAG = "RongYunServerHttp";

    /**
     * checkArgs runs after the assignment; if it throws, the exception leaves the constructor and
     * init never replaces instance.
     */
    private RongYunServerHttp(RSHttpConnectParam rsHttpConnectParam) throws Exception {
        connectParams = rsHttpConnectParam;
        ((RSHttpConnectParam) connectParams).checkArgs();
    }

    /**
     * Any RSConnectParams that is not an RSHttpConnectParam fails with ClassCastException here,
     * and a failing checkArgs also propagates, so in both cases the previous instance stays in
     * place.
     */
    public static void init(RSConnectParams rsConnectParams) throws Exception {
        instance = new RongYunServerHttp((RSHttpConnectParam) rsConnectParams);
    }

    @Override
    public String getAvatarUrl(String fn) {
        // Uses "1" as the default type value for the two-argument form.
        return getAvatarUrl(fn, "1");
    }

    @Override
    public String getAvatarUrl(String fn, String type) {
        // Builds the URL by plain text insertion: root "R", fn "a.png" and type "1" give
        // "R/file/ccdp/file.get?fn=a.png&type=1".
        return String.format("%s/file/ccdp/file.get?fn=%s&type=%s",
                ((RSHttpConnectParam) connectParams).getRootPath(), fn, type);
    }

    @Override
    public String getRootUrl() {
        // Same root that makeReqUrl puts in front of every request path.
        return ((RSHttpConnectParam) connectParams).getRootPath();
    }

    @Override
    public void userLogin(String loginType, String userName, String password, IRSHttpReqCallback callback) {
        // Sent as form fields; postAsynReq appends lang and yhplatform before the request goes
        // out.
        RequestParams params = new RequestParams();
        params.add("loginType", loginType);
        params.add("userName", userName);
        params.add("password", password);

        // postAsynReq uses its url argument as given, so the path is expanded to a full URL here
        // first.
        postAsynReq(makeReqUrl("/ajax/user/login.get"), params, callback);
    }

    @Override
    public void userLoginV2(String accountType, String account, String verifyType, String countryCode, String password, String captcha, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("accountType", accountType);
        params.add("account", account);
        params.add("verifyType", verifyType);
        params.add("countryCode", countryCode);
        params.add("password", password);
        params.add("captcha", captcha);

        postAsynReq(makeReqUrl("/ajax/user/login-v2.get"), params, callback);
    }
    @Override
    public void userLoginV3(String accountType, String verifyType, String account, String email, String phone, String countryCode, String regionCode, String password, String captcha, final IRSHttpReqCallback callback) {
        // All nine fields are added whatever accountType and verifyType hold; nothing here picks
        // between email and phone.
        RequestParams params=new RequestParams();
        params.add("accountType",accountType);
        params.add("verifyType",verifyType);
        params.add("account",account);
        params.add("email",email);
        params.add("phone",phone);
        params.add("countryCode",countryCode);
        params.add("regionCode",regionCode);
        params.add("password",password);
        params.add("captcha",captcha);

        postAsynReq(makeReqUrl("/ajax/user/login-v3.get"),params,callback);
    }

    @Override
    public void getRongYunToken(String userId, IRSHttpReqCallback callback) {
        // Asynchronous twin of getRongYunTokenSyn; both post only userId to the same path.
        reqOnlyWithUserId(userId, "/ajax/user/get-rong-token.get", callback);
    }

    @Override
    public Object getRongYunTokenSyn(String userId) {
        // Blocks until the reply is read and returns its content or message on an ok or success
        // status, else null, as postSynReq decides.
        return reqOnlyWithUserIdSyn(userId, "/ajax/user/get-rong-token.get");
    }

    @Override
    public void getUserPersonalInfo(String userId, IRSHttpReqCallback callback) {
        reqOnlyWithUserId(userId, "/ajax/user/personal.get", callback);
    }

    @Override
    public Object getUserPersonalInfoSyn(String userId) {
        return reqOnlyWithUserIdSyn(userId, "/ajax/user/personal.get");
    }

    @Override
    public void getUserPersonalInfoForToken(String token, IRSHttpReqCallback callback) {
        // Identifies the user by token instead of userId; reqOnlyWithToken also sends lang.
        reqOnlyWithToken(token, "/ajax/user/personal-v2.get", callback);
    }

    @Override
    public void getLoginCaptcha(String userName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userName", userName);

        postAsynReq(makeReqUrl("/ajax/user/get-captcha.get"), params, callback);
    }

    @Override
    public void getRongUserInfo(String userName, String currentUserId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // The userName argument is sent under the unionId key.
        params.add("unionId",userName);
        params.add("currentUserId", currentUserId);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/rong-user-info.get"), params, callback);
    }

    @Override
    public Object getRongUserInfoSynReq(String unionId, String currentUserId) {
        RequestParams params = new RequestParams();

        params.add("unionId",unionId);
        params.add("currentUserId",currentUserId);
        params.add("lang",connectParams.getLanguage());
        // postSynReq applies makeReqUrl itself, so the bare path is passed here, unlike the
        // makeReqUrl(...) form that postAsynReq expects.
        return postSynReq("/ajax/user/rong-user-info.get", params);
    }

    @Override
    public void getBindSellerByDeviceName(String unionId, String deviceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("unionId", unionId);
        params.add("deviceName", deviceName);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/bind-seller-devicename.get"), params, callback);
    }

    @Override
    public void getFindSellerDeviceName(String deviceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("deviceName", deviceName);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/find-seller-devicename.get"), params, callback);
    }

    @Override
    public void bindSellerByEmployeeNumber(String unionId, String employeeId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("unionId",unionId);
        params.add("employeeNumber",employeeId);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/bind-seller-byemployeenum.get"), params, callback);
    }

    @Override
    public void findSellerByEmployeeID(String employeeId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("employeeNumber", employeeId);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/find-seller-byemployeenum.get"), params, callback);
    }

    @Override
    public void recordUserDevice(String unionId, String userId, String deviceId, String deviceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("unionId",unionId);
        params.add("userId",userId);
        params.add("deviceId",deviceId);
        params.add("deviceName",deviceName);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/record-user-device.get"),params, callback);
    }

    @Override
    public void getRongUserInfoBatch(String userNames, String currentUserId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // The caller's unionIds string is sent as given; no joining is done here, unlike
        // createGroup.
        params.add("unionIds", userNames);
        params.add("currentUserId", currentUserId);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/rong-user-info-batch.get"), params, callback);
    }

    @Override
    public Object getRongUserInfoBatchSyn(String userNames, String currentUserId) {
        RequestParams params = new RequestParams();

        params.add("unionIds", userNames);
        params.add("currentUserId", currentUserId);
        params.add("lang", connectParams.getLanguage());
        return postSynReq("/ajax/user/rong-user-info-batch.get", params);
    }

    @Override
    public Object getGroupInfoSynReq(String groupID) {
        RequestParams params = new RequestParams();

        // Blocking lookup of one group; returns the reply content or null.
        params.add("groupId", groupID);
        params.add("lang", connectParams.getLanguage());
        return postSynReq("/ajax/user/rong-group-user-info.get",params);
    }

    @Override
    public void getLoginCaptchaV2(String account, String businessType, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("account", account);
        params.add("businessType", businessType);

        postAsynReq(makeReqUrl("/ajax/user/get-captcha-v2.get"), params, callback);
    }

    @Override
    public void getCaptchaV4(String verifyType, String businessType, String email, String phone, String countryCode, String regionCode, IRSHttpReqCallback callback) {
        RequestParams params=new RequestParams();
        // The verifyType argument is sent under the accountType key.
        params.add("accountType",verifyType);
        params.add("businessType", businessType);
        params.add("email", email);
        params.add("phone",phone);
        params.add("countryCode",countryCode);
        params.add("regionCode", regionCode);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/get-captcha-v4.get"),params,callback);
    }

    @Override
    public void updateUserInfo(String userId, String cmd, String value, String ext, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userId", userId);
        // The change is described by three free fields: cmd goes out as key, value as val and ext
        // unchanged.
        params.add("key", cmd);
        params.add("val", value);
        params.add("ext", ext);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/modify.get"), params, callback);
    }

    @Override
    public void applyChangeSeller(String userId, String toSellerId, String msg, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userId", userId);
        params.add("toSellerId", toSellerId);
        // msg is sent as the reason field.
        params.add("reason", msg);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/apply-change-seller.get"), params, callback);
    }

    @Override
    public Object getBatchConversationInfoSynReq(String unionIds, String groupIds, String currentUserId) {
        RequestParams params = new RequestParams();
        // unionIds and groupIds are passed through as single strings for a batch lookup.
        params.add("unionIds", unionIds);
        params.add("groupIds", groupIds);
        params.add("currentUserId", currentUserId);
        params.add("lang", connectParams.getLanguage());
        return postSynReq("/ajax/user/rong-conversation-info-batch.get", params);
    }

    @Override
    public void getBatchConversationInfo(String unionIds, String groupIds, String currentUserId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("unionIds", unionIds);
        params.add("groupIds", groupIds);
        params.add("currentUserId", currentUserId);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/rong-conversation-info-batch.get"), params, callback);
    }

    @Override
    public void getUserTechInfo(String userId, IRSHttpReqCallback callback) {
        // Posts only userId, like the other reqOnlyWithUserId callers.
        reqOnlyWithUserId(userId, "/ajax/user/personal-setup.get", callback);
    }

    @Override
    public void modifyBrands(String userId, List<Integer> brands, IRSHttpReqCallback callback) {
        // reqUpdateS_B joins the ids with ';' and, since this path is not the serves path, sends
        // them under the brands key.
        reqUpdateS_B("/ajax/user/save-brands.get", userId, brands, callback);
    }

    @Override
    public void modifyServices(String userId, List<Integer> serves, IRSHttpReqCallback callback) {
        // This exact path string makes reqUpdateS_B send the joined ids under the serves key.
        reqUpdateS_B("/ajax/user/save-serves.get", userId, serves, callback);
    }

    @Override
    public void modifyPhone(String userId, String password, String countryCode, String iso, String phone, String captcha, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // userId is sent under the unionId key.
        params.add("unionId", userId);
        params.add("password", password);
        params.add("countryCode", countryCode);
        params.add("iso", iso);
        params.add("phone", phone);
        params.add("captcha", captcha);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/modify-phone.get"), params, callback);
    }

    @Override
    public void modifyEmail(String userId, String password, String email, String captcha, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("unionId", userId);
        params.add("password", password);
        params.add("captcha", captcha);
        params.add("email", email);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/modify-email.get"), params, callback);
    }

    @Override
    public void modifyPassword(String userId, String oldPwd, String newPwd, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("unionId", userId);
        params.add("oldPassword", oldPwd);
        params.add("password", newPwd);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/modify-password.get"), params, callback);
    }

    @Override
    public void getRegCaptcha(String phoneNum, int type, int encrypt, IRSHttpReqCallback callback) {
        // Register and forget-password captchas share getCaptcha and differ only in the path.
        getCaptcha("/ajax/user/get-captcha-register.get", phoneNum, type, encrypt, callback);
    }

    @Override
    public void userRegister(String zone, String userName, String password, String captcha, String nickName, String email, String company, String address, int authType,String deviceId,String deviceName,String imei, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        // put is used here because authType is an int, which RequestParams stores as its decimal
        // text.
        params.put("zone", zone);
        params.put("userName", userName);
        params.put("password", password);
        params.put("captcha", captcha);
        params.put("nickName", nickName);
        params.put("email", email);
        params.put("company", company);
        params.put("address", address);
        params.put("authType", authType);
        params.put("deviceId", deviceId);
        params.put("deviceName", deviceName);
        params.put("deviceIMEI", imei);

        postAsynReq(makeReqUrl("/ajax/user/register.get"), params, callback);
    }

    @Override
    public void userRegisterV2(String userAuthType, String email, String phoneNum, String countryCode, String iso, String captcha, String nickname, String regPwd, String org, String addr, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        params.put("countryCode", countryCode);
        // userAuthType is sent as verify; email and phone are both sent.
        params.put("verify", userAuthType);
        params.put("iso", iso);
        params.put("phone", phoneNum);
        params.put("password", regPwd);
        params.put("captcha", captcha);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("company", org);
        params.put("address", addr);

        postAsynReq(makeReqUrl("/ajax/user/register-v2.get"), params, callback);
    }

    @Override
    public void userRegisterV3(String userAuthType, String email, String phoneNum, String sellServerId, String countryCode, String iso, String captcha, String nickname, String regPwd, String org, String addr, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        params.put("countryCode", countryCode);
        params.put("verify", userAuthType);
        params.put("iso", iso);
        params.put("phone", phoneNum);
        // Same fields as userRegisterV2 plus sellServerId.
        params.put("sellServerId", sellServerId);
        params.put("password", regPwd);
        params.put("captcha", captcha);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("company", org);
        params.put("address", addr);

        postAsynReq(makeReqUrl("/ajax/user/register-v3.get"), params, callback);
    }

    @Override
    public Object getSellerCustomers(String userId) {
        RequestParams params = new RequestParams();
        // Blocking call; the userId argument is sent as sellerId.
        params.put("sellerId", userId);
        return postSynReq("/ajax/user/seller-customers.get", params);
    }

    @Override
    public void getSynSellerCustomersByPage(String sellerId,int pageNum,int pageSize, IRSHttpReqCallback callback) {

    }

    @Override
    public Object getSynSellerCustomersByPage(String sellerId, int pageNum, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("sellerId", sellerId);
        // Page number and size go out as decimal text through put; the reply content is returned,
        // or null.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        return postSynReq("/ajax/user/seller-customers-page.get", params);
    }

    @Override
    public void queryByRoleid(String roleId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // The only field is roleId; postAsynReq adds lang and yhplatform.
        params.add("roleId",roleId);
        postAsynReq(makeReqUrl("/ajax/user/query-by-roleId.get"),params,callback);
    }

    @Override
    public void changeSeller(String userId, String sellerId, String comment, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("unionId", userId);
        // sellerId is sent as sellServerId and comment as changeLog.
        params.add("sellServerId", sellerId);
        params.add("changeLog", comment);
        params.add("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl("/ajax/user/change-seller.get"), params, callback);
    }

    @Override
    public void getForgetCaptcha(String phoneNum, int type, int encrypt, IRSHttpReqCallback callback) {

        // Uses the forget-password captcha path with the same userName, encrypt and type fields as
        // getRegCaptcha.
        getCaptcha("/ajax/user/get-captcha-forget.get", phoneNum, type, encrypt, callback);
    }

    @Override
    public void modifyGetCaptchaDev(String userId, String pwd, String deviceName, String deviceId, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        // Posts the password together with the device name and id to the save-verify-device path.
        params.add("userId", userId);
        params.add("password", pwd);
        params.add("deviceName", deviceName);
        params.add("deviceId", deviceId);

        postAsynReq(makeReqUrl("/ajax/user/save-verify-device.get"), params, callback);
    }

    @Override
    public void verifyPhone(String phoneNum, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("phone", phoneNum);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/verify-phone.get"), params, callback);
    }

    @Override
    public void verifyEmail(String email, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/verify-email.get"), params, callback);
    }

    @Override
    public void verifyAccount(String phoneOrEmail, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // One account string, phone or email, is checked in a single field.
        params.add("account", phoneOrEmail);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/verify-account-v1.get"), params, callback);
    }

    @Override
    public void verifyAccountV2(String accountType, String email, String phone, String countryCode, String regionCode, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        // Every identity field is sent; accountType is passed through as given.
        params.add("accountType", accountType);
        params.add("email", email);
        params.add("phone", phone);
        params.add("countryCode", countryCode);
        params.add("regionCode", regionCode);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/verify-account-v2.get"), params, callback);
    }

    @Override
    public void resetLoginPassword(String phone, String password, String captcha, IRSHttpReqCallback callback) {

        RequestParams params = new RequestParams();
        // The phone argument is sent as userName.
        params.add("userName", phone);
        params.add("password", password);
        params.add("captcha", captcha);

        postAsynReq(makeReqUrl("/ajax/user/reset-password.get"), params, callback);
    }

    @Override
    public void resetLoginPassword2(String phone, String password, String deviceId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userName", phone);
        params.add("password", password);
        // Takes a deviceId in place of the captcha that resetLoginPassword sends.
        params.add("deviceId", deviceId);

        postAsynReq(makeReqUrl("/ajax/user/reset-password2.get"), params, callback);
    }

    @Override
    public void resetLoginPasswordV3(String account, String password, String captcha, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("account", account);
        params.add("password", password);
        params.add("captcha", captcha);

        postAsynReq(makeReqUrl("/ajax/user/reset-password-v3.get"), params, callback);
    }

    @Override
    public void resetLoginPasswordV4(String accountType, String password, String captcha,String email,String phone,String countryCode,String regionCode, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // Sends every identity field together with the new password and captcha.
        params.add("accountType", accountType);
        params.add("password", password);
        params.add("captcha", captcha);
        params.add("email", email);
        params.add("phone", phone);
        params.add("countryCode", countryCode);
        params.add("regionCode", regionCode);

        postAsynReq(makeReqUrl("/ajax/user/reset-password-v4.get"), params, callback);
    }

    @Override
    public void searchUserDetailInfo(String userId, String targetId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("userId", userId);
        // targetId is sent as technicianId.
        params.add("technicianId",targetId);

        postAsynReq(makeReqUrl("/ajax/user/technician.get"), params, callback);
    }

    @Override
    public void searchSellerRealname(String deviceName, IRSHttpReqCallback callback) {
        RequestParams params=new RequestParams();

        params.add("deviceName",deviceName);
        params.add("lang", connectParams.getLanguage());

        postAsynReq(makeReqUrl("/ajax/user/seller-realname.get"), params, callback);
    }

    @Override
    public void addRemark(String userId, String targetId, int targetType, String nickName, String msg, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // put is used because targetType is an int; nickName goes out as noteName and msg as
        // remark.
        params.put("currentUserId", userId);
        params.put("targetId", targetId);
        params.put("targetType", targetType);
        params.put("noteName", nickName);
        params.put("remark", msg);
        params.put("lang", connectParams.getLanguage());


        postAsynReq(makeReqUrl("/ajax/user/add-remark.get"),params,callback);
    }

    @Override
    public void getFriendList(String userId, IRSHttpReqCallback callback) {
        // Asynchronous twin of getFriendListSyn, same path and userId field.
        reqOnlyWithUserId(userId, "/ajax/friend/list-friend.get", callback);
    }

    @Override
    public Object getFriendListSyn(String userId) {
        return reqOnlyWithUserIdSyn(userId, "/ajax/friend/list-friend.get");
    }

    @Override
    public void searchUser(String fuzzy, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // The search text is sent under fuzzy.
        params.add("fuzzy", fuzzy);

        postAsynReq(makeReqUrl("/ajax/user/search-technician.get"), params, callback);
    }

    @Override
    public void addFriend(String userId, String friendId, IRSHttpReqCallback callback) {
        // Add, delete, accept and reject share friendProcess and differ only in the path.
        friendProcess("/ajax/friend/add-friend.get", userId, friendId, callback);
    }

    @Override
    public void delFriend(String userId, String friendId, IRSHttpReqCallback callback) {
        friendProcess("/ajax/friend/delete-friend.get", userId, friendId, callback);
    }

    @Override
    public void acceptFriend(String userId, String friendId, IRSHttpReqCallback callback) {
        friendProcess("/ajax/friend/accep-friend.get", userId, friendId, callback);
    }

    @Override
    public void rejectFriend(String userId, String friendId, IRSHttpReqCallback callback) {
        friendProcess("/ajax/friend/reject-friend.get", userId, friendId, callback);
    }

    @Override
    public void getFriendCheckList(String userId, IRSHttpReqCallback callback) {
        reqOnlyWithUserId(userId, "/ajax/friend/new-friend.get", callback);
    }

    @Override
    public void createGroup(String creatorUserId, String groupName, String groupIconId, String[] members, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("userId", creatorUserId);
        params.add("groupName", groupName);
        params.add("groupIcon", groupIconId);
        // members are joined with ';': ["u1","u2","u3"] becomes "u1;u2;u3"; a null or empty array
        // gives null.
        params.add("memberIds", strArr2string(members));

        postAsynReq(makeReqUrl("/ajax/group/create.get"), params, callback);
    }

    @Override
    public void searchGroupMember(String target, String groudId, String userId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // target is the search text, sent under fuzzy.
        params.add("fuzzy", target);
        params.add("groupId", groudId);
        params.add("userId", userId);

        postAsynReq(makeReqUrl("/ajax/group/search-groupmember.get"), params, callback);
    }

    @Override
    public void addGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        // Each member operation below is groupMemberOperate with its own path.
        groupMemberOperate("/ajax/group/join-member.get", userId, groupId, member, callback);
    }

    @Override
    public void deleteGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        groupMemberOperate("/ajax/group/remove-member.get", userId, groupId, member, callback);
    }

    @Override
    public void banGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        groupMemberOperate("/ajax/group/ban-member.get", userId, groupId, member, callback);
    }

    @Override
    public void liftBanGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        groupMemberOperate("/ajax/group/liftban-member.get", userId, groupId, member, callback);
    }

    @Override
    public void confineGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        groupMemberOperate("/ajax/group/confine-member.get", userId, groupId, member, callback);
    }

    @Override
    public void liftConfineGroupMember(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        groupMemberOperate("/ajax/group/liftconfine-member.get", userId, groupId, member, callback);
    }

    @Override
    public void groupMemberManager(int operation, String userId, String groupId, String member, IRSHttpReqCallback callback) {
        // Dispatches on the RSHttpConst operation code; a code that matches no case sends nothing
        // and never calls the callback.
        switch (operation) {
            case RSHttpConst.GMM_ADD:
                addGroupMember(userId, groupId, member, callback);
                break;
            case RSHttpConst.GMM_DEL:
                deleteGroupMember(userId, groupId, member, callback);
                break;
            case RSHttpConst.GMM_BAN:
                banGroupMember(userId, groupId, member, callback);
                break;
            case RSHttpConst.GMM_UNBAN:
                liftBanGroupMember(userId, groupId, member, callback);
                break;
            case RSHttpConst.GMM_CONFINE:
                confineGroupMember(userId, groupId, member, callback);
                break;
            case RSHttpConst.GMM_UNCONFINE:
                liftConfineGroupMember(userId, groupId, member, callback);
                break;
            default: // do nothing
                break;
        }
    }

    @Override
    public void setGroupOwner(String userId, String groupId, String member, IRSHttpReqCallback callback) {
        // Same operId, groupId and userId fields as the member operations.
        groupMemberOperate("/ajax/group/set-owner.get", userId, groupId, member, callback);
    }

    @Override
    public void getGroupList(String userId, IRSHttpReqCallback callback) {
        reqOnlyWithUserId(userId, "/ajax/group/list-group.get", callback);
    }

    @Override
    public Object getGroupListSyn(String userId) {
        // Builds the same single userId field as reqOnlyWithUserIdSyn, inline.
        RequestParams params = new RequestParams();

        params.add("userId", userId);

        return postSynReq("/ajax/group/list-group.get", params);
    }

    @Override
    public void getGroupInfo(String userId, String groupId, IRSHttpReqCallback callback) {
        // Info and member list share getGroupInfoOrMembers and differ only in the path.
        getGroupInfoOrMembers("/ajax/group/view-group.get", userId, groupId, callback);
    }

    @Override
    public Object getGroupInfoSyn(String userId, String groupId) {
        RequestParams params = new RequestParams();

        params.add("groupId", groupId);
        params.add("userId", userId);

        return postSynReq("/ajax/group/view-group.get", params);
    }

    @Override
    public void getGroupMembers(String userId, String groupId, IRSHttpReqCallback callback) {
        getGroupInfoOrMembers("/ajax/group/list-group-member.get", userId, groupId, callback);
    }

    @Override
    public void getSalesmenList(boolean isManager, IRSHttpReqCallback callback) {
        // Salesmen and technicians share getManagerList; isManager becomes the includeAdmin field.
        getManagerList("/ajax/chat/list-sales.get", isManager, callback);
    }

    @Override
    public void getTechniciansList(boolean isManager, IRSHttpReqCallback callback) {

        getManagerList("/ajax/chat/list-tech.get", isManager, callback);
    }

    @Override
    public void uploadAvatar(String userId, String type, String avatarPath, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // Takes the text after the last File.separator: "/sdcard/a/b.png" gives "b.png"; with no
        // separator lastIndexOf is -1, so the whole path is used.
        String sub=avatarPath.substring(avatarPath.lastIndexOf(File.separator)+1);
        params.add("imgName", sub);
        params.add("id", userId);
        params.add("type",type);
        try {
            // RequestParams.put for a File declares FileNotFoundException; on it the error text
            // goes to the callback and no request is sent.
            params.put("file", new File(avatarPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getLocalizedMessage());
            }
            return;
        }

        // With a file part present, RequestParams builds a multipart body instead of a plain form
        // body.
        postAsynReq(makeReqUrl("/file/ccdp/upload-icon.post"), params, callback);
    }

    @Override
    public void downloadFile(int type, String avatar, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        // Goes through getAsynReq, so the callback receives the raw response bytes with no status
        // parsing.
        params.put("type", type);
        params.add("fn", avatar);

        getAsynReq(makeReqUrl("/file/ccdp/file.get"), params, callback);
    }

    @Override
    public void getRegNetCaptchaIcon(String deviceId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userName", deviceId);

        // Also a GET through getAsynReq; the deviceId is sent as userName and the bytes reach
        // onResult unparsed.
        getAsynReq(makeReqUrl("/file/ccdp/dynamic-icon.post"), params, callback);
    }

    @Override
    public void getServiceList(IRSHttpReqCallback callback) {
        // The three resource lists carry no fields of their own, only the lang and yhplatform that
        // postAsynReq adds.
        reqWithNoneArgs("/ajax/res/query-services.get", callback);
    }

    @Override
    public void getBrandList(IRSHttpReqCallback callback) {
        reqWithNoneArgs("/ajax/res/query-brands.get", callback);
    }

    @Override
    public void getZoneList(IRSHttpReqCallback callback) {
        reqWithNoneArgs("/ajax/res/zone.get", callback);
    }

    @Override
    public void getUserOpenid(int memberId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // memberId goes out as its decimal text; the URL comes from makeReqUrltmp, not from
        // makeReqUrl.
        params.add("userId",String.valueOf(memberId));
        postAsynReq(makeReqUrltmp("/ajax/user/authAccess"),params,callback);
    }

    @Override
    public void notifyTheSalesConsultantForReception(String data, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        // The caller's data string is sent in a single field; send-reception and start-service
        // differ only in the path.
        params.add("data",data);
        postAsynReq(makeReqUrl("/ajax/chat/send-reception.get"),params,callback);
    }

    @Override
    public void notifySystemStartReceptionService(String data, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("data",data);
        postAsynReq(makeReqUrl("/ajax/chat/start-service.get"),params,callback);
    }

    /**
     * Shared by the salesmen and technicians lists; put turns the boolean into its text form for
     * includeAdmin.
     */
    private void getManagerList(String interfaceName, boolean isManager, IRSHttpReqCallback callback) {
        RequestParams param=new RequestParams();
        param.put("includeAdmin",isManager);
        postAsynReq(makeReqUrl(interfaceName), param, callback);
    }

    /**
     * Joins a string array with ';' separators for createGroup; a null or empty array returns null
     * instead of an empty string.
     */
    private String strArr2string(String[] strings) {
        if (null == strings || strings.length < 1) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            sb.append(str).append(";");
        }

        // Cutting at the last ';' drops the trailing separator: ["a","b"] builds "a;b;" and
        // returns "a;b". A null element appears as the text "null".
        return sb.toString().substring(0, sb.lastIndexOf(";"));
    }

    /**
     * Sends groupId and userId to whichever group path the caller names.
     */
    private void getGroupInfoOrMembers(String interfaceName, String userId, String groudId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("groupId", groudId);
        params.add("userId", userId);

        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * The member being acted on is sent as operId, the acting user as userId.
     */
    private void groupMemberOperate(String interfaceName, String userId, String groupId, String member, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("operId", member);
        params.add("groupId", groupId);
        params.add("userId", userId);

        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * Joins ids with ';' the same way as strArr2string, then picks the field name from the path:
     * [3, 7] becomes "3;7".
     */
    private void reqUpdateS_B(String interfaceName, String userId, List<Integer> ids, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        StringBuilder sb = new StringBuilder();
        for (Integer item : ids) {
            sb.append(item).append(";");
        }
        String joined =sb.toString();
        // ids must hold at least one element: for an empty list lastIndexOf returns -1 and
        // substring(0, -1) throws; a null list throws on the loop.
        joined=joined.substring(0, joined.lastIndexOf(";"));

        params.add("userId", userId);
        // Only this exact path string selects the serves key; any other path sends the ids as
        // brands.
        if ("/ajax/user/save-serves.get".equals(interfaceName)) {
            params.add("serves", joined);
        } else {
            params.add("brands", joined);
        }

        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * Sends an empty form; postAsynReq fills in lang and yhplatform.
     */
    private void reqWithNoneArgs(String interfaceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * lang is put here as well as added in postAsynReq.
     */
    private void reqOnlyWithToken(String token, String interfaceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("token", token);
        params.put("lang", connectParams.getLanguage());
        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * Single-field helper for the asynchronous userId requests.
     */
    private void reqOnlyWithUserId(String userId, String interfaceName, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userId", userId);
        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * Passes the bare path because postSynReq calls makeReqUrl itself.
     */
    private Object reqOnlyWithUserIdSyn(String userId, String interfaceName) {
        RequestParams params = new RequestParams();
        params.add("userId", userId);
        return postSynReq(interfaceName, params);
    }

    /**
     * Adds lang but not yhplatform, then issues a GET whose success hands the raw body bytes to
     * onResult without reading any status field.
     */
    private void getAsynReq(String url, RequestParams params, final IRSHttpReqCallback callback) {
        params.add("lang", connectParams.getLanguage());
        HttpServerReq.getInstance().getReqAsyn(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] binary) {
                if (null != callback) {
                    callback.onResult(binary);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] binary, Throwable error) {
                if (null != callback) {
                    // A null throwable reaches onError as null.
                    callback.onError(null != error ? error.toString() : null);
                }
            }
        });
    }

    /**
     * Posts a JSON body through HttpReq instead of HttpServerReq and parses a 200 reply into a
     * JSONObject for onResult.
     */
    private void postReq(String url, String userName, String json, final IRSHttpReqCallback callback) {
        try {
            StringEntity input = new StringEntity(json);
            input.setContentType("application/json");
            Map<String, String> props = new HashMap<>();
            props.put("Content-Type", "application/json");
            HttpResponse result = HttpReq.doPost(url, userName, props, null, input);

            // Only status 200 counts as success; any other code reaches onError as "err" plus the
            // response's text.
            if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(result.getEntity());
                JSONObject joResult = new JSONObject(strResult);

                // callback is not null-checked here, unlike the other request helpers.
                callback.onResult(joResult);
            } else {
                callback.onError("err" + result.toString());
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, is printed and the callback
            // receives nothing.
            e.printStackTrace();
        }
    }

    /**
     * Central asynchronous POST: appends the common fields, sends, and maps the JSON reply's
     * status to onResult or onError.
     */
    private void postAsynReq(String url, RequestParams params, final IRSHttpReqCallback callback) {
        // These fields are added to the caller's params object itself, after the caller's own
        // fields.
        params.add("lang", connectParams.getLanguage());
        params.add("yhplatform", connectParams.getSoftVersionCode());

        HttpServerReq.getInstance().postReqAsyn(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // ok or success: non-empty text content is delivered as is;
                    // {"status":"ok","content":""} delivers the whole response object instead; a
                    // JSON content is delivered as that object; a reply with neither content nor
                    // message delivers null.
                    if (isStatusOK(response)) {
                        if (null != callback) {
                            if (getContent(response) instanceof String) {
                                boolean isE = TextUtils.isEmpty((String)getContent(response));
                                if (!isE) {
                                    callback.onResult(getContent(response));
                                } else {
                                    callback.onResult(response);
                                }
                            } else {
                                callback.onResult(getContent(response));
                            }
                        }
                    } else if ("error".equals(response.getString("status"))) {
                        if (null != callback) {
                            // An error reply must carry content; if it lacks one, getString throws
                            // and the catch below reports the exception text instead.
                            callback.onError(response.getString("content"));
                        }
                    }else if ("SYS_NEED_RECHECK_ACCOUNT".equals(response.getString("status"))||
                            "SMS_NOT_AVAILABLE".equals(response.getString("status"))||
                            "SELLER_RESIGNED".equals(response.getString("status"))){
                        // 重复登陆、短信不可用或者客服离职
                        if (null != callback) {
                            // For these statuses the whole response goes to onResult, so callers
                            // must check status themselves rather than expect content.
                            callback.onResult(response);
                        }
                    } else {
                        if (null != callback) {
                            // Any other status is treated as a failure carrying content as its
                            // text.
                            callback.onError(response.getString("content"));
                        }
                    }
                } catch (JSONException e) {
                    // Reached when status or content is missing; the parser's message becomes the
                    // error text.
                    e.printStackTrace();
                    if (null != callback) {
                        callback.onError(e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Array bodies go to the library default; the caller's callback is not invoked
                // here.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A body that is not JSON goes to the library default without invoking the
                // callback.
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (null != callback) {
                    // Prefers the error body's JSON text over the throwable's message.
                    callback.onError(null != errorResponse ? errorResponse.toString() : throwable.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Array error bodies go to the library default; the callback is not invoked here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (null != callback) {
                    // Prefers the throwable's localized message over the raw response text.
                    callback.onError(null != throwable ? throwable.getLocalizedMessage() : responseString);
                }
            }
        });
    }

    /**
     * Blocking counterpart of postAsynReq: returns the reply's content on ok or success, and null
     * for any other status, a null result, unparseable text or an IOException, so null alone does
     * not tell failure from absent content.
     */
    private Object postSynReq(String url, RequestParams params) {
        params.add("lang", connectParams.getLanguage());
        params.add("yhplatform", connectParams.getSoftVersionCode());

        try {
            // The caller passes a bare path; the root is prefixed here.
            String theUrl = makeReqUrl(url);
            // The cast holds while params contain only plain fields, which is true for every
            // synchronous caller here since they add only strings and ints.
            String result = HttpServerReq.getInstance().postReqSynStr(theUrl, (UrlEncodedFormEntity) params.getEntity(null));

            if (null != result) {
                try {
                    JSONObject jObj = new JSONObject(result);

                    // Special statuses handled in postAsynReq, such as SELLER_RESIGNED, also end
                    // in null here.
                    if (isStatusOK(jObj)) {
                        return getContent(jObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as postSynReq except that yhplatform is not added.
     */
    private Object postNewSynReq(String url, RequestParams params) {
        params.add("lang", connectParams.getLanguage());

        try {
            String theUrl = makeReqUrl(url);
            String result = HttpServerReq.getInstance().postReqSynStr(theUrl, (UrlEncodedFormEntity) params.getEntity(null));

            if (null != result) {
                try {
                    JSONObject jObj = new JSONObject(result);

                    if (isStatusOK(jObj)) {
                        return getContent(jObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * friendId is sent as technicianId for all four friend operations.
     */
    private void friendProcess(String interfaceName, String userId, String friendId, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();

        params.add("userId", userId);
        params.add("technicianId", friendId);

        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    /**
     * encrypt and type are ints sent as decimal text; the phone number goes out as userName.
     */
    private void getCaptcha(String interfaceName, String phoneNum, int type, int encrypt, IRSHttpReqCallback callback) {
        RequestParams params = new RequestParams();
        params.add("userName", phoneNum);
        params.put("encrypt", encrypt);
        params.put("type", type);

        postAsynReq(makeReqUrl(interfaceName), params, callback);
    }

    private boolean isStatusOK(JSONObject jObj) throws JSONException {
        // Accepts either "ok" or "success"; a missing status key throws JSONException, which each
        // caller catches.
        return "ok".equals(jObj.getString("status")) || "success".equals(jObj.getString("status"));
    }

    private Object getContent(JSONObject jObj) throws JSONException {
        // content wins when both keys are present; with neither key the result is null.
        if (jObj.has("content")) {
            return jObj.get("content");
        } else if (jObj.has("message")) {
            return jObj.get("message");
        }

        return null;
    }

    private String makeReqUrl(String url) {
        // Plain concatenation: root "R" and path "/ajax/user/login.get" give
        // "R/ajax/user/login.get", so the path supplies the leading '/'.
        return String.format("%s%s", ((RSHttpConnectParam) connectParams).getRootPath(), url);
    }

    private String makeReqRootUrl() {
        // Formats only the root path; a null root would come out as the text "null".
        return String.format("%s", ((RSHttpConnectParam) connectParams).getRootPath());
    }

    // Fixed endpoint (on the developer server while the "dev_server" setting is set); the argument
    // is ignored
    private String makeReqUrltmp(String url) {
        return ServerConf.toDevServer("http://www.service-host.example:20080/technician/ajax/user/authAccess");
    }
}
