/*
 * Static in-memory cache of RongCloud user records keyed by user id, filled by fetches run in the
 * background. getUserInfoAsync first checks the cache, then flags the id so a concurrent duplicate
 * request is rejected. It then fetches and parses the server response on a three-thread pool,
 * stores the result, refreshes RongUserInfoManager and posts the callback to the main thread.
 * getUserInfo only reads the cache; putUserInfo and the clear methods edit it directly, and the
 * batch and preload methods loop over getUserInfoAsync. All state is static and shared by every
 * caller.
 */
package com.lanmerel.femv2.model.tech;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmerel.femv2.rongcloud.bean.CustomUserInfo;
import com.lanmerel.femv2.rongcloud.bean.CustomersInfoWithSales;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import io.rong.imkit.userinfo.RongUserInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UserInfoCacheManager {
    private static final String TAG = "UserInfoCacheManager";
    /**
     * A ConcurrentHashMap lets pool threads and the main thread use the map without extra locking.
     * It cannot hold null values, which is why results are stored only when non-null.
     */
    private static final  Map<String, io.rong.imlib.model.UserInfo> sUserInfoCache=new ConcurrentHashMap<>();
    /**
     * An entry is true while a fetch for that id is queued or running. Afterwards it is reset to
     * false rather than removed, so it remains until a clear method runs.
     */
    private static final Map<String,Boolean> sRequestingMap=new ConcurrentHashMap<>(); //防止重复请求

    private static Map<String,UserInfoCache> userInfoCacheHashMap = new ConcurrentHashMap<>();
    /**
     * 缓存客户的信息
     */
    private static List<CustomersInfoWithSales> mCustomerList = new ArrayList<>();


    private static Object resultObject = null;

    /**
     * UserInfo 回调接口
     */
    public interface UserInfoCallback {
        /**
         * 成功
         */
        void onSuccess(io.rong.imlib.model.UserInfo userInfo);
        /**
         * 失败
         */
        void onFailure(String errorMsg);
    }
    /**
     * 用户信息缓存类
     */
    private static class UserInfoCache {

        private io.rong.imlib.model.UserInfo userInfo;
        private long timestamp;
        private int accessCount;

        /**
         * Records the creation time and starts the access count at 0.
         */
        public UserInfoCache(io.rong.imlib.model.UserInfo userInfo) {
            this.userInfo = userInfo;
            this.timestamp = System.currentTimeMillis();
            this.accessCount = 0;
        }

        /**
         * Each read raises accessCount and moves timestamp to the time of the read.
         */
        public io.rong.imlib.model.UserInfo getUserInfo() {
            accessCount++;
            timestamp = System.currentTimeMillis(); // 更新访问时间
            return userInfo;
        }

    }

    /**
     * 线程池（3个线程）
     */
    private static final ExecutorService sExecutorService = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UserInfoThread-" + threadNumber.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });
    /**
     * 主线程Handler
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 同步获取UserInfo
     * @param userId 用户ID
     * @return UserInfo，未缓存时返回null
     */
    public static io.rong.imlib.model.UserInfo getUserInfo(String userId) {
        // Rejects both null and the empty string.
        if (TextUtils.isEmpty(userId)) {
            Log.w(TAG, "getUserInfo: userId is null or empty");
            return null;
        }

        // Only a lookup; a miss never starts a fetch.
        return sUserInfoCache.get(userId);
    }

    /**
     * 异步获取UserInfo
     * @param userId 用户ID
     * @param callback 回调接口
     */
    public static void getUserInfoAsync(String userId, UserInfoCallback callback) {
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(callback, "userId is null or empty");
            return;
        }

        // 1. 先查缓存
        io.rong.imlib.model.UserInfo cachedInfo = sUserInfoCache.get(userId);
        if (cachedInfo != null) {
            Log.d(TAG, "getUserInfoAsync: hit cache for userId: " + userId);
            // Even a cache hit is posted, so the callback always runs after this method has
            // returned.
            notifySuccess(callback, cachedInfo);
            return;
        }

        // 2. 检查是否已有相同请求在进行中
        synchronized (sRequestingMap) {
            Boolean isRequesting = sRequestingMap.get(userId);
            if (isRequesting != null && isRequesting) {
                Log.d(TAG, "getUserInfoAsync: request already in progress for userId: " + userId);
                // 可以将回调加入等待队列，这里简单处理为返回失败
                notifyFailure(callback, "Request already in progress");
                return;
            }
            sRequestingMap.put(userId, true);
        }

        // 3. 提交线程池执行网络请求
        sExecutorService.execute(() -> {
            try {
                // Blocking network call that runs on a pool thread.
                io.rong.imlib.model.UserInfo result = fetchUserInfoFromServer(userId);
                if (result != null) {
                    // 缓存结果
                    sUserInfoCache.put(userId, result);
                    // 同步到RongUserInfoManager缓存
                    if (RongUserInfoManager.getInstance() != null) {
                        RongUserInfoManager.getInstance().refreshUserInfoCache(result);
                    }
                    // Called only after the result is cached and RongUserInfoManager is refreshed.
                    notifySuccess(callback, result);
                } else {
                    notifyFailure(callback, "Failed to fetch user info from server");
                }
            } catch (Exception e) {
                Log.e(TAG, "getUserInfoAsync: error for userId: " + userId, e);
                // getMessage may be null, and that null is passed on unchanged.
                notifyFailure(callback, e.getMessage());
            } finally {
                // 清除请求标记
                sRequestingMap.put(userId, false);
            }
        });
    }

    /**
     * 批量获取UserInfo
     * @param userIds 用户ID集合
     * @param callback 回调接口（每个成功/失败都会回调）
     */
    public static void batchGetUserInfoAsync(List<String> userIds, UserInfoCallback callback) {
        // A null or empty list logs a warning and produces no callback at all.
        if (userIds == null || userIds.isEmpty()) {
            Log.w(TAG, "batchGetUserInfoAsync: userIds is empty");
            return;
        }

        for (String userId : userIds) {
            // The same callback gets one result per id, and the order of results is not fixed.
            getUserInfoAsync(userId, callback);
        }
    }

    /**
     * 主动插入缓存
     * @param userInfo 用户信息
     */
    public static void putUserInfo(io.rong.imlib.model.UserInfo userInfo) {
        // Silently ignores null input or an empty user id. An existing entry is replaced, and
        // RongUserInfoManager is not updated.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        sUserInfoCache.put(userInfo.getUserId(), userInfo);
        Log.d(TAG, "putUserInfo: userId=" + userInfo.getUserId() + ", name=" + userInfo.getName());
    }

    /**
     * 清除指定用户的缓存
     * @param userId 用户ID
     */
    public static void clearCache(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            sUserInfoCache.remove(userId);
            // Removing the flag means the next getUserInfoAsync fetches again. If this runs during
            // a fetch, a second fetch for the same id can start.
            sRequestingMap.remove(userId);
            Log.d(TAG, "clearCache: removed userId=" + userId);
        }
    }

    /**
     * 清除所有缓存
     */
    public static void clearAllCache() {
        sUserInfoCache.clear();
        sRequestingMap.clear();
        Log.d(TAG, "clearAllCache: all cache cleared");
    }

    /**
     * 预加载UserInfo到缓存（适用于列表场景，提前加载）
     * @param userIds 用户ID列表
     */
    public static void preloadUserInfo(List<String> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        for (String userId : userIds) {
            // Passes a null callback, so results only land in the cache and failures go
            // unreported.
            if (!sUserInfoCache.containsKey(userId)) {
                getUserInfoAsync(userId, null);
            }
        }
    }

    /**
     * 【已废弃】保留仅用于兼容旧代码，只返回缓存
     * @deprecated 建议使用 {@link #getUserInfo(String)} 获取缓存，未命中时使用 {@link #getUserInfoAsync(String, UserInfoCallback)}
     */
    @Deprecated
    public static io.rong.imlib.model.UserInfo synGetUserInfo(String userId) {
        Log.w(TAG, "synGetUserInfo is deprecated, use getUserInfoAsync instead");
        return getUserInfo(userId);
    }

    /**
     * 从服务端获取UserInfo（网络请求）
     */
    private static io.rong.imlib.model.UserInfo fetchUserInfoFromServer(String userId) {
        Log.d(TAG, "fetchUserInfoFromServer: fetching for userId: " + userId);
        // 获取unionId
        String unionId = (UserLoginManager.getInstance().getLoginInfo() != null)
                ? UserLoginManager.getInstance().getLoginInfo().getUnionId() : null;

        // 同步网络请求（此处是在线程池中，不会阻塞主线程）
        Object response = RongYunServerHttp.getInstance().getRongUserInfoSynReq(userId, unionId);
        // unionId is null when no one is logged in. A null response ends as the failure message
        // "Failed to fetch user info from server".
        if (response == null) {
            Log.w(TAG, "fetchUserInfoFromServer: server returned null for userId: " + userId);
            return null;
        }

        // 解析结果
        try {
            Gson gson = new Gson();
            // Parses the response's toString as JSON. Malformed text throws and is caught below,
            // which returns null.
            CustomUserInfo customUserInfo = gson.fromJson(response.toString(), CustomUserInfo.class);
            if (customUserInfo == null) {
                return null;
            }

            // 构建UserInfo
            String name = !TextUtils.isEmpty(customUserInfo.getNoteName())
                    ? customUserInfo.getNoteName()
                    : customUserInfo.getName();
            // An empty portrait string gives a null Uri instead of a parse.
            Uri portraitUri = TextUtils.isEmpty(customUserInfo.getPortraitUri())
                    ? null
                    : Uri.parse(customUserInfo.getPortraitUri());

            // The name prefers noteName over name; for example, noteName "Al" and name "Alan" give
            // "Al". The id is the requested userId, not a value from the response.
            io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(userId, name, portraitUri);
            // The alias is set to an empty string when noteName is empty, so it is never null.
            userInfo.setAlias(TextUtils.isEmpty(customUserInfo.getNoteName()) ? "" : customUserInfo.getNoteName());

            // extra is set only when remark is non-empty.
            if (!TextUtils.isEmpty(customUserInfo.getRemark())) {
                userInfo.setExtra(customUserInfo.getRemark());
            }

            return userInfo;
        } catch (Exception e) {
            Log.e(TAG, "fetchUserInfoFromServer: parse error for userId: " + userId, e);
            return null;
        }
    }

    /**
     * 在主线程回调成功
     */
    private static void notifySuccess(UserInfoCallback callback, io.rong.imlib.model.UserInfo userInfo) {
        // A null callback is allowed and does nothing; preloadUserInfo relies on this.
        if (callback == null) {
            return;
        }
        sMainHandler.post(() -> callback.onSuccess(userInfo));
    }

    /**
     * 在主线程回调失败
     */
    private static void notifyFailure(UserInfoCallback callback, String errorMsg) {
        if (callback == null) {
            return;
        }
        // errorMsg is captured as passed, including a possible null.
        sMainHandler.post(() -> callback.onFailure(errorMsg));
    }

}
