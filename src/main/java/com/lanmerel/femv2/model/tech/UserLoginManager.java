/*
 * Holds the process-wide login state, a LoginInfo plus a chat-login flag, in a lazily created
 * singleton, and provides static helpers around login. autoLogin replays the login flow from
 * stored chat-server credentials, then replaces any push tag containing "userId" with
 * "userId:<id>". loadUserInfoFromServer uses the stored token to fetch the profile. It logs out
 * when the server reports the token invalid; otherwise it writes the profile to the local database
 * on the executor and stores the returned chat token.
 */
package com.lanmerel.femv2.model.tech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.rongcloud.bean.UserPersonalInfoV2Bean;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;

import org.json.JSONObject;

/**
 * @description: 登录信息存储模块
 */
public class UserLoginManager {
    private static final String TAG = "UserLoginManager";

    private static UserLoginManager instance;
    private LoginInfo loginInfo;
    private boolean isRongLogin;

    private UserLoginManager(){
    }

    /**
     * No locking: the first call creates the instance and later calls share it.
     */
    public static UserLoginManager getInstance() {
        if(instance == null){
            instance = new UserLoginManager();
        }

        return instance;
    }

    public static void autoLogin(Context context) {
        RongYunUserInfoManager userInfoManager = RongYunUserInfoManager.getInstance(context);
        // Auto-login runs only when stored user info exists and a non-empty chat token is saved;
        // otherwise nothing happens.
        if(userInfoManager.isUserInfoExists() &&
                ! TextUtils.isEmpty(userInfoManager.getRongToken())) {
            try {
                LoginActivity.afterLoginProcess(
                        null,
                        userInfoManager.getUserInfoJSONObject(), true);
                // LOGIN_USERID is set after afterLoginProcess and before the tag callbacks read
                // it; those callbacks add no tag while it is -1.
                LoginActivity.LOGIN_USERID = userInfoManager.getUserInfoJSONObject().getInt("userId");
                final PushAgent mPushAgent = PushAgent.getInstance(context);
                mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {

                    @Override
                    public void onMessage(boolean isSuccess, List<String> result) {
                        if(isSuccess){// 获取tags成功
                            // Static flag shared across calls; reset on each successful tag read
                            // and raised if any existing tag contains "userId".
                            isHasuseridtag = false;
                            for(int i = 0; i<result.size(); i++){
                                String tag = result.get(i);
                                if(tag.contains("userId")){
                                    isHasuseridtag = true;
                                    // Each matching tag is deleted and the new userId tag is added
                                    // from the delete callback, so the add follows the delete.
                                    mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {

                                        @Override
                                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                            if (LoginActivity.LOGIN_USERID != -1) {
                                                mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {

                                                    @Override
                                                    public void onMessage(boolean isSuccess, ITagManager.Result result2) {

                                                    }
                                                },   "userId:"+LoginActivity.LOGIN_USERID );
                                            }
                                        }
                                    }, tag);
                                }
                            }
                            // No userId tag existed, so the tag is added directly without a
                            // delete.
                            if(!isHasuseridtag){
                                if (LoginActivity.LOGIN_USERID != -1) {
                                    mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {

                                        @Override
                                        public void onMessage(boolean isSuccess, ITagManager.Result result2) {

                                        }
                                    },   "userId:"+LoginActivity.LOGIN_USERID );
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // Any failure, such as a missing "userId" key in the stored JSON, is printed and
                // auto-login stops before the tag request is made.
                e.printStackTrace();
                return;
            }
        }
    }

    static boolean isHasuseridtag = false;

    public static void loadUserInfoFromServer() {
        // Nothing is requested until setLoginInfo has stored a LoginInfo.
        final LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null) {
            return;
        }

        RongYunServer.getInstance().getUserPersonalInfoForToken(loginInfo.getToken(), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                JSONObject object = (JSONObject) result;

                UserPersonalInfoV2Bean info = new Gson().fromJson(object.toString(), UserPersonalInfoV2Bean.class);
                // The token-invalid status logs the user out and skips both the database write and
                // the token update.
                if(info.getStatus().equals("LOGIN_TOKEN_INVALID")){
                    AppContext.techLogout();
                    return;
                }
                String avatar = info.getIcon();
                String nickName = info.getNickName();
                String origName = "";

                UserLoginManager.updateDatabase(new DetailInfo(
                        info.getUserId(),
                        nickName,
                        avatar,
                        info.getSex(),
                        info.getEmail(),
                        info.getAddress(),
                        info.getCompany(),
                        origName,
                        info.getMobile(),
                        ""
                ));
                RongYunUserInfoManager userInfoManager = RongYunUserInfoManager.getInstance(AppContext.getInstance().getApplicationContext());
                // The chat token from the response replaces the stored one that autoLogin checks.
                userInfoManager.setRongToken(info.getRongToken());
            }

            @Override
            public void onError(String error) {
                // Errors are only logged; login state is left unchanged.
                FLog.testLog(TAG, "onError::"+error);
            }
        });
    }

    /**
     * Integer.parseInt throws for a null or non-numeric zone code; the exception is only logged, so
     * no detailed fields are written for that update.
     */
    private static void updateDatabase(final DetailInfo detailInfo){
        if(detailInfo == null) {
            return;
        }
        // Runs on the executor, so the caller returns before the database is written.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), detailInfo.getNickName(), detailInfo.getAvatar(),
                            detailInfo.getRealName(),
                            detailInfo.getSex(),
                            detailInfo.getContact(),
                            detailInfo.getEmail(),
                            detailInfo.getCompany(),
                            detailInfo.getAddress(),
                            Integer.parseInt(detailInfo.getZoneCode()));
                }catch (Exception e){
                    Log.i(TAG, "e: "+e.getMessage());
                }

            }
        });
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public boolean isLogin() {
        // Logged in only when both the chat login flag and the LoginInfo are set.
        return (isRongLogin && loginInfo != null);
    }

    public boolean isRongLogin() {
        return isRongLogin;
    }

    public void setRongLogin(boolean rongLogin) {
        isRongLogin = rongLogin;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
