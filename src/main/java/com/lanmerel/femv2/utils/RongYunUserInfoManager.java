/*
 * Keeps one user's record as a JSON file in the app's private files directory and gives the rest
 * of the app typed access to it. A single shared instance, built from the application context,
 * owns a pretty-printing Gson. Every getter reads the file again and parses it into the nested
 * UserInfo entity, and every setter reads the whole record, changes one field and writes all of it
 * back, so nothing is cached between calls. A full record must first be written with saveUserInfo,
 * since the setters return false when no record can be read.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RongYunUserInfoManager {
    private static final String TAG = "UserInfoManager";
    private static final String FILE_NAME = "user_info.json";
    /**
     * volatile so that a thread that sees a non-null reference in the unlocked first check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile RongYunUserInfoManager instance;
    private final Context context;
    private final Gson gson;

    // 私有构造函数
    private RongYunUserInfoManager(Context context) {
        // Only the application context is kept, so this process-long singleton holds no reference
        // to the Activity or Service that first asked for it.
        this.context = context.getApplicationContext();
        // Pretty printing spreads the saved JSON over several lines; getUserInfoJson later joins
        // those lines back together.
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    // 双重检查锁定的单例模式
    public static RongYunUserInfoManager getInstance(Context context) {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from each building one. Calls after the
        // first ignore their context argument.
        if (instance == null) {
            synchronized (RongYunUserInfoManager.class) {
                if (instance == null) {
                    instance = new RongYunUserInfoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存用户信息到文件
     * @param json 要保存的JSON字符串
     * @return 是否保存成功
     */
    public boolean saveUserInfo(String json) {
        OutputStream outputStream = null;
        OutputStreamWriter writer = null;

        try {
            File file = new File(context.getFilesDir(), FILE_NAME);
            // Without append mode the file is truncated, so each save replaces the whole record
            // instead of adding to it. The string is written exactly as given, with no check that
            // it is valid JSON.
            outputStream = new FileOutputStream(file);
            writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);

            writer.write(json);
            writer.flush();

            Log.i(TAG, "用户信息保存成功: " + file.getAbsolutePath());
            // The finally block still runs after this return and closes the streams; a failure
            // while closing is only logged and leaves the true result unchanged.
            return true;

        } catch (IOException e) {
            Log.e(TAG, "保存用户信息失败", e);
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    /**
     * 保存UserInfo对象
     * @param userInfo 用户信息对象
     * @return 是否保存成功
     */
    public boolean saveUserInfo(UserInfo userInfo) {
        // By default Gson leaves out null fields, so unset strings are missing from the file and
        // read back as null, while the int and long fields are always written, as 0 when unset.
        String json = gson.toJson(userInfo);
        return saveUserInfo(json);
    }

    /**
     * 从文件读取用户信息JSON字符串
     * @return 用户信息的JSON字符串，失败返回null
     */
    public String getUserInfoJson() {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            File file = new File(context.getFilesDir(), FILE_NAME);

            // A missing file gives null, just as a read failure does; isUserInfoExists tells the
            // two cases apart.
            if (!file.exists()) {
                Log.w(TAG, "用户信息文件不存在");
                return null;
            }

            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so the pretty-printed lines are joined
                // directly: the lines '{' and '  "userId": 5' become '{  "userId": 5'. This is
                // still valid JSON, because only whitespace between tokens is lost.
                stringBuilder.append(line);
            }

            // An empty file gives an empty string, not null; getUserInfo and getUserInfoJSONObject
            // treat both as having no record.
            String jsonString = stringBuilder.toString();
            Log.i(TAG, "成功读取用户信息JSON");
            return jsonString;

        } catch (IOException e) {
            Log.e(TAG, "读取用户信息失败", e);
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    /**
     * 获取用户信息对象
     * @return UserInfo对象，失败返回null
     */
    public UserInfo getUserInfo() {
        // Each call reads and parses the file again, so a change written by saveUserInfo shows up
        // on the next call with no refresh step.
        String json = getUserInfoJson();
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            // Any parsing problem, such as malformed JSON or a value of the wrong type, is caught
            // and turned into null. JSON keys with no matching field are ignored, and fields
            // missing from the JSON keep their Java defaults, for example 0 for valid, role and
            // userId.
            UserInfo userInfo = gson.fromJson(json, UserInfo.class);
            Log.i(TAG, "成功解析用户信息对象");
            return userInfo;
        } catch (Exception e) {
            Log.e(TAG, "解析用户信息JSON失败", e);
            return null;
        }
    }

    /**
     * 获取用户信息的JSONObject格式
     * @return JSONObject对象，失败返回null
     */
    public JSONObject getUserInfoJSONObject() {
        String json = getUserInfoJson();
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            // Unlike getUserInfo, this keeps every key in the file, including keys UserInfo has no
            // field for.
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "解析JSON字符串失败", e);
            return null;
        }
    }

    /**
     * 获取用户信息中的特定字段
     * @param fieldName 字段名
     * @return 字段值，失败返回null
     */
    public String getUserInfoField(String fieldName) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return null;
        }

        // fieldName must not be null: a switch on a null String throws NullPointerException and
        // never reaches default. Names match the JSON keys, and numeric fields come back as text,
        // so an unset userId gives "0" rather than null.
        switch (fieldName) {
            case "valid":
                return String.valueOf(userInfo.getValid());
            case "rongToken":
                return userInfo.getRongToken();
            case "role":
                return String.valueOf(userInfo.getRole());
            case "unionId":
                return userInfo.getUnionId();
            case "nickName":
                return userInfo.getNickName();
            case "icon":
                return userInfo.getIcon();
            case "userId":
                return String.valueOf(userInfo.getUserId());
            case "status":
                return userInfo.getStatus();
            case "token":
                return userInfo.getToken();
            case "sellServerId":
                return userInfo.getSellServerId();
            case "mobile":
                return userInfo.getMobile();
            case "email":
                return userInfo.getEmail();
            case "roleIds":
                // List.toString adds brackets and spaces, so ids 1 and 2 give "[1, 2]", whereas
                // getRoleIdsString gives "1,2".
                return userInfo.getRoleIds() != null ? userInfo.getRoleIds().toString() : null;
            default:
                Log.w(TAG, "未知字段名: " + fieldName);
                return null;
        }
    }

    /**
     * 获取用户ID
     * @return 用户ID，失败返回null
     */
    public Long getUserId() {
        UserInfo userInfo = getUserInfo();
        // The primitive long is boxed into Long. null means there is no readable record, while a
        // record with no userId gives 0.
        return userInfo != null ? userInfo.getUserId() : null;
    }

    /**
     * 获取用户昵称
     * @return 用户昵称，失败返回null
     */
    public String getNickName() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getNickName() : null;
    }
    /**
     * Loads the whole record, changes one field and saves every field back. With no readable
     * record it returns false and writes nothing; otherwise it returns the result of the save. The
     * setters that follow work the same way.
     */
    public boolean setNickName(String nickname) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setNickName(nickname);
        return saveUserInfo(userInfo);
    }

    public boolean setEmail(String email) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setEmail(email);
        return saveUserInfo(userInfo);
    }

    public boolean setRongToken(String rongToken) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setRongToken(rongToken);
        return saveUserInfo(userInfo);
    }
    public boolean setMobile(String mobile) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setMobile(mobile);
        return saveUserInfo(userInfo);
    }
    public boolean setIcon(String imageUrl) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setIcon(imageUrl);
        return saveUserInfo(userInfo);
    }
    /**
     * 获取用户头像URL
     * @return 头像URL，失败返回null
     */
    public String getIcon() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getIcon() : null;
    }

    /**
     * 获取用户token
     * @return token，失败返回null
     */
    public String getToken() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getToken() : null;
    }
    /**
     * 获取用户rongToken
     * @return rongToken，失败返回null
     */
    public String getRongToken() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getRongToken() : null;
    }
    /**
     * 获取用戶unionId
     *
     */
    public String getUnionId() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getUnionId() : null;
    }

    /**
     * 获取用戶sellServerId
     *
     */
    public String getSellServerId() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getSellServerId(): null;
    }

    public boolean setSellServerId(String sellServerId) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        userInfo.setSellServerId(sellServerId);
        return saveUserInfo(userInfo);
    }



    /**
     * 获取用戶mobile
     *
     */
    public String getMobile() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getMobile(): null;
    }

    /**
     * 获取用戶email
     *
     */
    public String getEmail() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getEmail(): null;
    }

    /**
     * 获取用戶roleIds
     *
     */
    public List<Integer> getRoleIds() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getRoleIds(): null;
    }

    /**
     * Joins the role ids with commas and no spaces, so [3, 7, 12] gives "3,7,12". An empty list
     * gives an empty string, and a missing record or list gives null.
     */
    public String getRoleIdsString() {
        UserInfo userInfo = getUserInfo();

        if (userInfo != null && userInfo.getRoleIds() != null) {
            StringBuilder sb = new StringBuilder();

            List<Integer> list = userInfo.getRoleIds();
            for (int i = 0; i < list.size(); i++) {
                sb.append(String.valueOf(list.get(i)));
                // Comparing i with size - 1 leaves out a trailing comma, so a single id 5 gives
                // just "5".
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * 检查用户信息文件是否存在
     * @return 文件是否存在
     */
    public boolean isUserInfoExists() {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // Checks only that the file exists; the file may still be empty or fail to parse, and then
        // getUserInfo returns null.
        return file.exists();
    }

    /**
     * 删除用户信息文件
     * @return 是否删除成功
     */
    public boolean deleteUserInfo() {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            // Returns false both when there was no file and when deletion fails. After a
            // successful delete, every getter returns null and every setter returns false until
            // saveUserInfo writes again.
            return file.delete();
        }
        return false;
    }

    /**
     * 获取用户信息文件路径
     * @return 文件绝对路径
     */
    public String getFilePath() {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // Nothing is created here, so the path is returned whether or not the file exists yet.
        return file.getAbsolutePath();
    }

    // 用户信息实体类
    public static class UserInfo {
        /**
         * Each SerializedName value equals its field name, so the keys in the file are these
         * names. A Java field can be renamed without changing the saved key only as long as its
         * annotation keeps the old value.
         */
        @SerializedName("valid")
        private int valid;

        @SerializedName("rongToken")
        private String rongToken;

        @SerializedName("role")
        private int role;

        @SerializedName("unionId")
        private String unionId;

        @SerializedName("nickName")
        private String nickName;

        @SerializedName("icon")
        private String icon;

        @SerializedName("userId")
        private long userId;

        @SerializedName("status")
        private String status;

        @SerializedName("token")
        private String token;

        @SerializedName("sellServerId")
        private String sellServerId;


        @SerializedName("mobile")
        private String mobile;

        @SerializedName("email")
        private String email;

        /**
         * Gson fills this from a JSON array of numbers and leaves it null when the key is missing,
         * which is why callers above check it for null.
         */
        @SerializedName("roleIds")
        private List<Integer> roleIds;

        // Getters and Setters
        public int getValid() {
            return valid;
        }

        public void setValid(int valid) {
            this.valid = valid;
        }

        public String getRongToken() {
            return rongToken;
        }

        public void setRongToken(String rongToken) {
            this.rongToken = rongToken;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public String getUnionId() {
            return unionId;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSellServerId() {
            return sellServerId;
        }

        public void setSellServerId(String sellServerId) {
            this.sellServerId = sellServerId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public List<Integer> getRoleIds() {
            return roleIds;
        }

        public void setRoleIds(List<Integer> roleIds) {
            this.roleIds = roleIds;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and numbers and the list are not, so an
            // unset nickName prints as nickName='null'.
            return "UserInfo{" +
                    "valid=" + valid +
                    ", rongToken='" + rongToken + '\'' +
                    ", role=" + role +
                    ", unionId='" + unionId + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", icon='" + icon + '\'' +
                    ", userId=" + userId +
                    ", status='" + status + '\'' +
                    ", token='" + token + '\'' +
                    ", sellServerId='" + sellServerId + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", email='" + email + '\'' +
                    ", roleIds=" + roleIds +
                    '}';
        }
    }
}
