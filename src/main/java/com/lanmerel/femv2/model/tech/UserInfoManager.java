/*
 * Resolves user records, friend lists and role-based staff lists by reading the local SQLite cache
 * through SqliteHelper and refreshing it from RongYunServer. Most lookups answer from the local
 * tables first. They then query the server, write the server rows back into the user, role, friend
 * and relation tables, and re-read or re-deliver the result. Results reach callers as return
 * values or through Callback, where the fromServer flag tells the two deliveries apart, so one
 * request can produce two callbacks. getUserBaseInfo shares the static userInfo, isNotify and lock
 * fields between the calling thread and an executor task.
 */
package com.lanmerel.femv2.model.tech;

import android.util.SparseIntArray;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.utils.GetInitial;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

    private static final int MANAGER_TYPE_SALEMEN = 0;
    private static final int MANAGER_TYPE_TEACHMEN = 1;

    /**
     * Raised by the worker task once userInfo holds this request's result; the waiting caller
     * loops on it, so a wake-up before the result is ready does not return early.
     */
    static boolean isNotify;
    /**
     * Result slot written by the worker task and read by getUserBaseInfo after the wait; null when
     * neither the cache nor the server produced a record.
     */
    static UserInfo userInfo;
    /**
     * Monitor used only for the wait/notify handshake between getUserBaseInfo and its worker task.
     */
    static final Object lock = new Object();

    /**
     * A request can call back twice: once with fromServer false for the local read, then once with
     * true after the server reply or error.
     */
    public static interface Callback {
        /**
         *
         * @param result
         * @param fromServer true from server and data was synchronized with local, otherwise from local.
         */
        void onSuccess(Object result, boolean fromServer);
        /**
         *
         * @param info contains the detail error information.
         * @param fromServer true from server, otherwise from local.
         */
        void onError(String info, boolean fromServer);
    }

    /**
     * Loads the user's base info on a worker thread and blocks until it is available.
     */
    public static synchronized UserInfo getUserBaseInfo(final int userId) {
        // Cleared before the task starts; the class-level synchronized keeps a second caller from
        // resetting it, or the shared userInfo, while this one is still waiting.
        isNotify = false;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = SqliteHelper.getInstance().getUserInfo(userId);
                // A cached row with a non-zero id is used at once and the server refresh runs as a
                // separate task, so the returned data can be the older cached copy.
                if(json != null && JsonUtil.getInt(json, "id") != 0) {
                    // local data exists, refresh it from server in background
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            UserInfoManager.updateUserInfoWithServer(userId);
                        }
                    });
                } else if(UserInfoManager.updateUserInfoWithServer(userId)) {
                    // On a cache miss the blocking server fetch has written the row, so it is read
                    // back from the database rather than built from the server reply.
                    json = SqliteHelper.getInstance().getUserInfo(userId);
                } else {
                    // Server fetch failed; json keeps whatever the cache returned, so a cached row
                    // with id 0 still produces a UserInfo below.
                    UserInfoManager.userInfo = null;
                }
                if(json != null) {
                    UserInfoManager.userInfo = new UserInfo(JsonUtil.getInt(json, "id"),
                            JsonUtil.getString(json, "nick_name"),
                            JsonUtil.getString(json, "avatar"));
                }
                // The flag is set before notify so that a caller entering the wait loop afterwards
                // sees it and does not block.
                UserInfoManager.isNotify = true;
                synchronized (UserInfoManager.lock) {
                    UserInfoManager.lock.notify();
                }
            }
        });
        synchronized (lock) {
            // Loops rather than waiting once, because wait can return without a notify; an
            // interrupt is only printed and the wait resumes.
            while(!isNotify) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    public static UserInfo getUserBaseInfo(String userId) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric id; "42" becomes
        // 42.
        return getUserBaseInfo(Integer.parseInt(userId));
    }

    public static DetailInfo getUserDetailInfo(int userId) {
        return null;
    }

    public static DetailInfo getUserDetailInfo(String userId) {
        // An id that StringUtils.isEmpty accepts returns null before parseInt is reached; other
        // non-numeric text still throws.
        if(StringUtils.isEmpty(userId)) {
            return null;
        }
        return getUserDetailInfo(Integer.parseInt(userId));
    }

    @SuppressWarnings("unchecked")
    public static void getFriends(final int userId, final Callback callback) {
        // The local map is delivered synchronously on the caller's thread before the server
        // request is sent; no cached rows gives a null map, reported as an error with fromServer
        // false.
        Map<String, List<UserInfo>> fromLocal = UserInfoManager.getFriendsAndSortFromDB(userId);
        if(callback != null) {
            if(fromLocal != null) {
                callback.onSuccess(fromLocal, false);
            } else {
                callback.onError("Local data error", false);
            }
        }
        RongYunServer.getInstance().getFriendList(String.valueOf(userId), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                // The server map is built and delivered on whatever thread runs the server
                // callback; the database rewrite runs afterwards on the executor, so the local
                // tables can lag behind this callback.
                final Map<String, List<UserInfo>> infoMap = UserInfoManager.getFriendsAndSort(result);
                if(callback != null) {
                    if(infoMap != null) {
                        callback.onSuccess(infoMap, true);
                    } else {
                        callback.onError("Local data error", true);
                    }
                }
                if(infoMap != null){
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            UserInfoManager.synFriends(userId, infoMap);
                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                if(callback != null) {
                    callback.onError(s, true);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static Map<String, List<UserInfo>> getFriendsSyn(final int userId, boolean isFromServer) {
        // false reads only the cache; true makes a blocking server call and returns null when the
        // server gives nothing, without falling back to the cache.
        if(!isFromServer) {
            return getFriendsAndSortFromDB(userId);
        } else {
            Object object = RongYunServer.getInstance().getFriendListSyn(String.valueOf(userId));
            if(object != null) {
                final Map<String, List<UserInfo>> infoMap = UserInfoManager.getFriendsAndSort(object);

                if(infoMap != null){
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            UserInfoManager.synFriends(userId, infoMap);
                        }
                    });
                }

                return infoMap;
            }
        }
        return null;
    }

    /**
     * To get all of salesmen or technicians list of user's org.
     * @param userRole user role type
     * @param isNeedAdminRole include administrator or not
     * @param isReturnIdOnly callback only contains id list or not
     * @param queryMode bit flags: 1 local, 2 server, 4 skip server when local succeeded
     * @param callback query result callback
     */
    public static void getManagerList(int userRole, final boolean isNeedAdminRole,
                                      final boolean isReturnIdOnly, int queryMode,
                                      final Callback callback) {
        boolean localFinish = false;
        // userRole 2 selects salesmen; any other value is treated as technicians.
        final boolean isSaleMen = 2 == userRole;
        // local table role: 2 salesmen, 3 technicians
        final int localTableType = isSaleMen ? 2 : 3;
        if((queryMode & 1) > 0) {    //get data from local
            // The id variant reports local success only for a non-empty list, while the user-info
            // variant reports success for any parsed list, even an empty one; this decides whether
            // bit 4 skips the server.
            if(isReturnIdOnly) {
                localFinish = getManagerIdsFromLocalDB(localTableType, isNeedAdminRole, false, callback);
            } else {
                localFinish = getUserInfoListFromLocalDB(localTableType, isNeedAdminRole, false, callback);
            }
        }
        // Example: queryMode 7 reads local first and skips the server only if the local read
        // succeeded; queryMode 3 always does both; queryMode 2 goes straight to the server.
        if((queryMode & 2) > 0 &&
                !(localFinish && (queryMode & 4) == 4)) {     //get data from server
            IRSHttpReqCallback iCallback = new IRSHttpReqCallback() {
                @Override
                public void onResult(Object o) {
                    // Server rows are written to the local tables and the answer is then re-read
                    // from the database, so the server callback carries the same shape as the
                    // local one.
                    processManagerFromServer(localTableType, o, isNeedAdminRole, isReturnIdOnly, callback);
                }

                @Override
                public void onError(String s) {
                    if (callback != null) {
                        callback.onError(s == null ? "Load data failed" : s, true);
                    }
                }
            };
            if(isSaleMen) {
                RongYunServer.getInstance().getSalesmenList(isNeedAdminRole, iCallback);
            } else {
                RongYunServer.getInstance().getTechniciansList(isNeedAdminRole, iCallback);
            }
        }
    }

    /**
     * Table type 0 holds administrators; returns null when there are none, and rows that fail to
     * parse are skipped rather than failing the list.
     */
    public static List<UserInfo> getAdminList() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        JSONArray users = sqliteHelper.getUserInfoList(0);
        List<UserInfo> userInfoList = null;
        if(users != null && users.length() > 0) {
            userInfoList = new ArrayList<>(users.length());
            for(int i = 0; i < users.length(); i++) {
                try {
                    JSONObject json = (JSONObject)users.get(i);
                    int id = JsonUtil.getInt(json, "id");
                    String nickName = JsonUtil.getString(json, "nick_name");
                    String avatar = JsonUtil.getString(json, "avatar");
                    userInfoList.add(new UserInfo(id, nickName, avatar));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfoList;
    }

    private static void processManagerFromServer(int localTableType,Object result, boolean isNeedAdminRole,
                                          boolean isIdOnly, final Callback callback) {
        // The server result is cast directly; a null result makes getManagerListLocalProcess do
        // nothing, and the re-read below then returns whatever is already cached.
        JSONArray jsonArray = (JSONArray)result;
        UserInfoManager.getManagerListLocalProcess(localTableType, jsonArray);
        try {
            // A short pause before the role read; getManagerListLocalProcess has already finished
            // synRoles by this point.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(isIdOnly) {
            UserInfoManager.getManagerIdsFromLocalDB(localTableType, isNeedAdminRole, true, callback);
        } else {
            UserInfoManager.getUserInfoListFromLocalDB(localTableType, isNeedAdminRole, true, callback);
        }
    }

    /**
     * Returns true only when at least one id was delivered; getManagerList uses this to decide
     * whether the server query may be skipped.
     */
    private static boolean getManagerIdsFromLocalDB(int localTableType, boolean isNeedAdminRole,
                                                       boolean isFromServer, Callback callback) {
        List<Integer> manager = getManagerIdsFromLocalDB(localTableType);
        if(manager == null) {
            if(callback != null) {
                callback.onError("Load management list failed", isFromServer);
            }
            return false;
        }
        if(isNeedAdminRole) {
            List<Integer> admins = getManagerIdsFromLocalDB(0);
            if(admins == null) {
                if(callback != null) {
                    callback.onError("Load administrator list failed", isFromServer);
                }
                return false;
            } else {
                // Admin ids are appended after the role ids without removing duplicates, so a user
                // in both tables appears twice.
                manager.addAll(admins);
            }
        }
        if(callback != null) {
            // Ids are handed to the callback as strings, in table order.
            callback.onSuccess(listInt2string(manager), isFromServer);
        }
        return manager.size() > 0;
    }

    private static boolean getUserInfoListFromLocalDB(int localTableType, boolean isNeedAdminRole,
                                                         boolean isFromServer, Callback callback) {
        JSONArray manager = SqliteHelper.getInstance().getUserInfoList(localTableType);
        if(manager == null) {
            if(callback != null) {
                callback.onError("Load management list failed", isFromServer);
            }
            return false;
        }
        if(isNeedAdminRole) {
            JSONArray admins = SqliteHelper.getInstance().getUserInfoList(0);
            if(admins == null) {
                if(callback != null) {
                    callback.onError("Load administrator list failed", isFromServer);
                }
                return false;
            } else {
                for(int i = 0; i < admins.length(); i++) {
                    try {
                        // Admin rows are appended into the same JSONArray that SqliteHelper
                        // returned for the role table.
                        manager.put(admins.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A single row that raises JSONException makes jsonArray2User return null, and the whole
        // list is then reported as an error.
        List<UserInfo> userInfoList = jsonArray2User(manager);
        if(userInfoList != null) {
            if (callback != null) {
                callback.onSuccess(userInfoList, isFromServer);
            }
            return true;
        }
        if(callback != null) {
            callback.onError("Load user info list failed", isFromServer);
        }
        return false;
    }

    /**
     * All-or-nothing: any JSONException while reading an element yields null instead of a partial
     * list.
     */
    private static List<UserInfo> jsonArray2User(JSONArray jsonArray) {
        List<UserInfo> userInfoList = new ArrayList<>(jsonArray.length());
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = (JSONObject)jsonArray.get(i);
                int id = JsonUtil.getInt(json, "id");
                String nickName = JsonUtil.getString(json, "nick_name");
                String avatar = JsonUtil.getString(json, "avatar");
                userInfoList.add(new UserInfo(id, nickName, avatar));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return userInfoList;
    }

    /**
     * Returns true whenever the server returned an object, even if the detailed update below
     * failed; negative ids never reach the server.
     */
    private static boolean updateUserInfoWithServer(int userId) {    // failed false, success true
        if(userId < 0) {
            return false;
        }
        // Blocking request; the callers in this class run it inside executor tasks.
        JSONObject object = (JSONObject) RongYunServer.getInstance().getUserPersonalInfoSyn(String.valueOf(userId));
        if(object != null) {
            DetailInfo detailInfo = DetailInfo.obtainWithNetJson(userId, object);
            String zoneCode = "";
            if(detailInfo.getZoneCode() != null){
                zoneCode = detailInfo.getZoneCode();
            }
            // The basic row is inserted before the detailed update, so the user exists in the
            // table even when the update throws.
            SqliteHelper.getInstance().insertUserInfo(detailInfo.getUserId(), detailInfo.getNickName(), detailInfo.getAvatar());
            // Example: "+44 " becomes "44", stored as 44. An empty zone code is passed as -1, which
            // keeps the stored zone; a non-numeric one makes parseInt throw, and the detailed
            // fields are not written.
            zoneCode = zoneCode.replace("+", "").trim();
            try {
                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), detailInfo.getNickName(), detailInfo.getAvatar(),
                        detailInfo.getRealName(),
                        detailInfo.getSex(),
                        detailInfo.getContact(),
                        detailInfo.getEmail(),
                        detailInfo.getCompany(),
                        detailInfo.getAddress(),
                        zoneCode.isEmpty() ? -1 : Integer.parseInt(zoneCode.replace("+", "").trim()));
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private static List<String> listInt2string(List<Integer> source) {
        if(source == null) {
            return null;
        }
        List<String> result = new ArrayList<String>(source.size());
        for(Integer i : source) {
            result.add(String.valueOf(i));
        }
        return result;
    }

    /**
     * Any id below 1, or any row that raises JSONException, invalidates the whole list and returns
     * null, which callers report as a load failure; for example, ids 5 and 0 give null.
     */
    private static List<Integer> getManagerIdsFromLocalDB(int tableType) {
        JSONArray manager = SqliteHelper.getInstance().getUserIdByRole(tableType);
        if(manager == null) {
            return null;
        }
        List<Integer> managerIds = new ArrayList<>(manager.length());
        for(int i = 0; i < manager.length(); i++) {
            try {
                JSONObject json = (JSONObject)manager.get(i);
                int id = JsonUtil.getInt(json, "id");
                if(id < 1) {
                    return null;
                }
                managerIds.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return managerIds;
    }

    /**
     * userRole here is the local table type (2 or 3). Server rows use userId, userName and
     * userIcon. Rows that fail to parse are skipped. The role table is rewritten with the
     * collected ids before returning. A null array touches nothing and returns false.
     */
    private static boolean getManagerListLocalProcess(final int userRole, JSONArray jsonArray) {
        List<UserInfo> userInfoList;
        List<Integer> integerList = new ArrayList<>();
        if(jsonArray != null) {
            userInfoList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    int id = JsonUtil.getInt(json, "userId");
                    String nickName = JsonUtil.getString(json, "userName");
                    String icon = JsonUtil.getString(json, "userIcon");
                    userInfoList.add(new UserInfo(id, nickName, icon));
                    integerList.add(id);
                    SqliteHelper.getInstance().insertUserInfo(id, nickName, icon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // synRoles takes a primitive array, so the boxed ids are copied into one of the same
            // length and order.
            int[] array = new int[integerList.size()];
            for(int i = 0; i < integerList.size(); i++) {
                array[i] = integerList.get(i);
            }

            new Runnable() {
                @Override
                public void run() {
                    SqliteHelper.getInstance().synRoles(userRole, array);
                }
            }.run();

            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<UserInfo>> getFriendsAndSort(Object result) {
        Map<String, List<UserInfo>> friendsMap;
        JSONObject json;
        try {
            json = ((JSONObject)result).getJSONObject("friends");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Iterator<String> iterator = json.keys();
        friendsMap = new TreeMap<String, List<UserInfo> >();
        while(iterator.hasNext()) {
            String index = iterator.next();
            JSONArray friends;
            try {
                friends = json.getJSONArray(index);
                List<UserInfo> itemList = new ArrayList<>(friends.length());
                for (int j = 0; j < friends.length(); j++) {
                    JSONObject friend;
                    try {
                        friend = (JSONObject) friends.get(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    itemList.add(new UserInfo(
                            JsonUtil.getInt(friend, "userId"),
                            JsonUtil.getString(friend, "nickName"),
                            JsonUtil.getString(friend, "icon"),
                            JsonUtil.getString(friend, "userName"),
                            index
                    ));
                    // Sorting by nickName, so each group's list ends up ordered by nickname.
                    Collections.sort(itemList, new Comparator<UserInfo>() {
                        @Override
                        public int compare(UserInfo lhs, UserInfo rhs) {
                            return lhs.getNickName().compareTo(rhs.getNickName()) ;
                        }
                    });
                }
                friendsMap.put(index, itemList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return friendsMap;
    }

    /**
     * Groups cached friends by the first character of GetInitial.getGBKpy applied to the nickname,
     * falling back to "#" when that yields nothing. Returns null when the table has no rows, and
     * an empty map when every row failed to parse.
     */
    private static Map<String, List<UserInfo>> getFriendsAndSortFromDB(int userId) {
        Map<String, List<UserInfo>> friendsMap = null;
        JSONArray array = SqliteHelper.getInstance().getFriendList(userId);
        if(array != null && array.length() > 0) {
            friendsMap = new TreeMap<>();
            List<UserInfo> userInfoList = new ArrayList<>(array.length());

            for(int i = 0; i < array.length(); i++) {
                try {
                    JSONObject user = (JSONObject)array.get(i);
                    UserInfo info = new UserInfo(JsonUtil.getInt(user, "id"),
                            JsonUtil.getString(user, "nick_name"),
                            JsonUtil.getString(user, "avatar"),
                            JsonUtil.getString(user, "account")
                    );
                    String filterStr = GetInitial.getGBKpy(info.getNickName());
                    if(filterStr != null && filterStr.length() > 0) {
                        info.setCapWords(String.valueOf(filterStr.charAt(0)));
                    } else {
                        info.setCapWords("#");
                    }
                    userInfoList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(userInfoList.size() > 0) {
                Collections.sort(userInfoList, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo lhs, UserInfo rhs) {
                        return lhs.getCapWords().compareTo(rhs.getCapWords());
                    }
                });
                // Single pass over the list sorted by label: a label change sorts the running
                // group by nickname, stores it and starts a new one. Example: labels A, A, B give
                // A mapped to two users inside the loop, then B to one.
                String capWord = userInfoList.get(0).getCapWords();
                List<UserInfo> temp = new ArrayList<>();
                for(UserInfo user : userInfoList) {
                    if(!user.getCapWords().equals(capWord)) {
                        Collections.sort(temp, new Comparator<UserInfo>() {
                            @Override
                            public int compare(UserInfo lhs, UserInfo rhs) {
                                return lhs.getNickName().compareTo(rhs.getNickName());
                            }
                        });
                        friendsMap.put(capWord, temp);
                        temp = new ArrayList<>();
                        capWord = user.getCapWords();
                        temp.add(user);
                    } else {
                        temp.add(user);
                    }
                }
                // The last group is never closed inside the loop, so it is sorted and stored here.
                Collections.sort(temp, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo lhs, UserInfo rhs) {
                        return lhs.getNickName().compareTo(rhs.getNickName());
                    }
                });
                friendsMap.put(capWord, temp);
            }
        }
        return friendsMap;
    }

    /**
     * Each friend is inserted into the user table with account, nickname and avatar, then the
     * collected ids and relations are passed to resetFriends and resetRelation for userId.
     */
    private static void synFriends(int userId, Map<String, List<UserInfo>> friendMap) {
        List<Integer> friends = new ArrayList<>();
        // Keyed by friend id, so a friend listed under two groups gets one relation entry but two
        // friend-list entries.
        SparseIntArray relations = new SparseIntArray();
        for (String key : friendMap.keySet()) {
            for(UserInfo user : friendMap.get(key)) {
                SqliteHelper.getInstance().insertUserInfo(user.getUserId(), user.getAccount(), user.getNickName(), user.getAvatar());
                friends.add(user.getUserId());
                // relation type 2: friend
                relations.put(user.getUserId(), 2);
            }
        }
        SqliteHelper.getInstance().resetFriends(userId, friends);
        SqliteHelper.getInstance().resetRelation(userId, relations);
    }

}
