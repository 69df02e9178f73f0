/*
 * Calls the RongCloud server REST API directly from the client. It can create, join, quit and
 * dismiss groups, list group members and fetch user info. Each API method fills a form of
 * parameters and posts it asynchronously through HttpHelper. The headers come from getHttpConfig,
 * which signs a fresh nonce and timestamp with the app secret via makeSign. Most methods reject a
 * missing id before posting. Results come back on the OnResult callback, and the private getters
 * build each endpoint URL from the base address through ServerConf.toDevServer.
 */
package com.lanmerel.femv2.rongcloud.module;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.Hash;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.http.HttpConfig;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongDirectCtrl {

    private final static String TAG = RongDirectCtrl.class.getSimpleName();

    //融云服务的url (the developer server instead while "dev_server" is set: ServerConf.toDevServer in the getters below)
    private final static String BASE_URL = "https://api.cn.ronghub.com";
    //对应的功能url
    private final static String GROUP_CREATE_URL = "/group/create.json";
    private final static String GROUP_QUIT_URL = "/group/quit.json";
    private final static String GROUP_DISMISS_URL = "/group/dismiss.json";
    private final static String GROUP_JOIN_URL = "/group/join.json";
    private final static String GROUP_GET_MEMBERS_URL = "/group/user/query.json";
    private final static String USREINFORMATION_GET_URL = "/user/info.json";

    //测试节点
    private final static String APP_KEY_DBG = "YOUR_DEBUG_APP_KEY";
    private final static String SECRET_DBG = "YOUR_DEBUG_APP_SECRET";

    //正式节点
    private final static String APP_KEY_REL = "YOUR_RELEASE_APP_KEY";
    private final static String SECRET_REL = "YOUR_RELEASE_APP_SECRET";

    /**
     * Callback for every API method, whose argument type varies by caller: failed receives a
     * String reason, a Throwable or null, and success receives null, a List<String> of member ids
     * or the raw JSON response String.
     */
    public interface OnResult{
        /**
         * server返回的错误也默认认为是由网络不稳定造成
         */
        void failed(Object obj);
        void success(Object obj);
    }

    //----------------UTILS---------------
    public static String getSecret()
    {
        // Returns the release secret, and getAppKey below returns the release key, so the key and
        // the secret used for signing stay a matched pair.
        return SECRET_REL;
    }

    public static String getAppKey()
    {
        return APP_KEY_REL;
    }

    public static String getNonceStr()
    {
        // A random UUID per request serves as the nonce, so two requests in the same millisecond
        // still get different signatures.
        return UUID.randomUUID().toString();
    }

    public static String getTimestamp()
    {
        // Milliseconds since the epoch as a decimal string, sent as the Timestamp header and also
        // folded into the signature.
        long currentTime = System.currentTimeMillis();
        return String.valueOf(currentTime);
    }


    public static HttpConfig getHttpConfig()
    {
        // The nonce and timestamp are generated once and reused for both the signature and the
        // headers; generating them separately would leave the Signature header not matching the
        // Nonce and Timestamp sent beside it.
        String nonceStr = getNonceStr();
        String timeStamp = getTimestamp();
        String signature = makeSign(getSecret(), nonceStr, timeStamp);

        HttpConfig config = new HttpConfig();
        config.addHeaderParam("App-Key", getAppKey());
        config.addHeaderParam("Nonce", nonceStr);
        config.addHeaderParam("Timestamp", timeStamp);
        config.addHeaderParam("Signature", signature);

        return config;
    }

    public static String makeSign(String secret, String nonce, String timestamp)
    {
        // Hex of the SHA-1 of secret, nonce and timestamp joined with no separator, e.g. secret
        // "s", nonce "n" and timestamp "9" hash the string "sn9"; a different order gives a
        // different digest.
        String rawStr = secret.concat(nonce).concat(timestamp);
        return HexUtils.encodeHexStr(Hash.sha1(rawStr));
    }

    //--------------API-----------------

    //创建群聊
    public static void createGroup(String groupId, String groupName, List<String> userIds,
                                   final OnResult r){
        RequestParams params = new RequestParams();
        // A null or empty member list is not rejected here, unlike in quitGroup and joinGroup; the
        // request is still posted with only groupId and groupName.
        if (userIds != null && userIds.size() > 0){
            for(String v : userIds){
                // Each member goes under the same repeated key userId, so the form holds one
                // userId entry per user.
                params.add("userId", v);
            }
        }
        params.add("groupId", groupId);
        params.add("groupName", groupName);
        HttpHelper.postReqAsyn(getCGUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Success only means the HTTP call succeeded; the response body and its code are
                // not read.
                r.success(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                r.failed(throwable);
            }
        });
    }

    //退群
    public static void quitGroup(String groupId, List<String> userIds, final OnResult r) {
        RequestParams params = new RequestParams();
        // A missing member list fails on the caller's thread before any request is made, so the
        // callback runs before quitGroup returns.
        if (userIds == null || userIds.size() < 1){
            r.failed("No user id");
            return;
        }

        for(String v : userIds){
            params.add("userId", v);
        }
        params.add("groupId", groupId);

        HttpHelper.postReqAsyn(getQGUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                r.success(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure callback gets null here, not the throwable, so the cause is not
                // passed on.
                r.failed(null);
            }
        });
    }

    //解散群聊
    public static void dismissGroup(String groupId, String userId,
                                    final OnResult r){
        RequestParams params = new RequestParams();
        // Only a null userId is rejected; groupId is not checked.
        if (userId == null){
            r.failed("No user id");
            return;
        }
        params.add("userId", userId);
        params.add("groupId", groupId);

        HttpHelper.postReqAsyn(getDGUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                r.success(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                r.failed(null);
            }
        });
    }

    /**
     * Adds the listed users to the group, sending groupName along with groupId; a null or empty
     * user list fails at once with "No user id".
     */
    public static void joinGroup(String groupId, String groupName, List<String> userIds,
                                 final OnResult r){
        RequestParams params = new RequestParams();
        if (userIds == null || userIds.size() < 1){
            r.failed("No user id");
            return;
        }

        for(String v : userIds){
            params.add("userId", v);
        }
        params.add("groupId", groupId);
        params.add("groupName", groupName);

        HttpHelper.postReqAsyn(getJGUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                r.success(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                r.failed(null);
            }
        });
    }

    //返回结果为userid
    public static void getGroupMembers(String groupId,
                                       final OnResult r)
    {
        RequestParams params = new RequestParams();
        if (groupId == null){
            r.failed("Group id can not be null");
            return;
        }
        params.add("groupId", groupId);
        HttpHelper.postReqAsyn(getSMUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform default charset and expects a JSON object
                // with an integer code and a users array.
                String content = new String(bytes);
                JSONObject j = null;
                List<String> ret = new ArrayList<>();
                try {
                    j = new JSONObject(content);
                    int code = JsonUtil.getInt(j, "code");
                    // Any code other than 200 counts as failure, even though the HTTP request
                    // itself succeeded.
                    if (200 != code)
                    {
                        r.failed(null);
                        return;
                    }
                    // A missing users array or an element that is not an object throws
                    // JSONException and ends in the catch. For
                    // {"code":200,"users":[{"id":"a"},{"id":"b"}]} the result is ["a","b"], in
                    // server order.
                    JSONArray userList = j.getJSONArray("users");
                    for(int index = 0; index < userList.length(); index++)
                    {
                        JSONObject u = userList.getJSONObject(index);
                        String id = JsonUtil.getString(u, "id");
                        ret.add(id);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    r.failed(e.getMessage());
                    return;
                }

                r.success(ret);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                r.failed(null);
            }
        });
    }


    /**
     * 获取用户信息
     */
    public static void getUserInfo(String userId, final OnResult r){
        RequestParams params = new RequestParams();
        if (userId == null){
            r.failed("userId id can not be null");
            return;
        }
        params.add("userId", userId);
        HttpHelper.postReqAsyn(getUserInformationUrl(), params, getHttpConfig(), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                JSONObject j = null;
                List<String> ret = new ArrayList<>();
                try {
                    j = new JSONObject(content);
                    int code = JsonUtil.getInt(j, "code");
                    // Only the code is checked; on 200 the whole unparsed body text is returned,
                    // and the caller must extract the fields.
                    if (200 != code)
                    {
                        r.failed(null);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    r.failed(e.getMessage());
                    return;
                }

                r.success(content);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure here receives the throwable's text, not the object or null.
                r.failed(throwable.toString());
            }
        });
    }

    //-------------utils-----------------

    private static String getCGUrl()
    {
        // Each URL is rebuilt on every call as the base address plus the endpoint path, and the
        // other getters follow the same pattern.
        return ServerConf.toDevServer(BASE_URL + GROUP_CREATE_URL);
    }

    private static String getQGUrl()
    {
        return ServerConf.toDevServer(BASE_URL + GROUP_QUIT_URL);
    }

    private static String getDGUrl()
    {
        return ServerConf.toDevServer(BASE_URL + GROUP_DISMISS_URL);
    }

    private static String getJGUrl()
    {
        return ServerConf.toDevServer(BASE_URL + GROUP_JOIN_URL);
    }

    private static String getSMUrl()
    {
        return ServerConf.toDevServer(BASE_URL + GROUP_GET_MEMBERS_URL);
    }

    private static String getUserInformationUrl(){
        return ServerConf.toDevServer(BASE_URL + USREINFORMATION_GET_URL);
    }
}
