/*
 * Keeps a signed-in user's groups, group profiles and member rosters in step between the remote
 * group server, the local SQLite store and the Rong IM user and group cache. Group lists are
 * answered first from the database and then again from the server, which also rewrites the stored
 * rows. Member rosters are fetched per group, skipped when unchanged, and split by role and by
 * banned or confined state. All state is static and shared by every caller: the in-memory group
 * list, a group map filled from batch lookups, per-group response digests and in-flight load
 * markers. The blocking helpers hand their request to the AppContext executor and wait on synLock
 * until that task reports back, so they hold up the calling thread; the rest report through
 * Callback.
 */
package com.lanmerel.femv2.model.tech;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.rongcloud.bean.BatchConversationInfo;
import com.lanmerel.femv2.rongcloud.bean.GroupNumberBean;
import com.lanmerel.femv2.rongcloud.module.GroupMemberManageEventInfo;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RSHttpConst;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Group;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoManager {

    private static String TAG = "GroupInfoManager";

    /**
     * Holds the groups last read from the database or the server. getGroupList and
     * synLocalGroupInfo clear and refill it, and setGroupOwner edits entries in place, so a list
     * already handed to a callback can change afterwards.
     */
    private static List<GroupInfo> mGroupList = new ArrayList<>();
    /**
     * Group profiles from batch conversation lookups, keyed by group id. Every access synchronizes
     * on the map itself because it is written from executor threads and read by callers on other
     * threads.
     */
    private static LinkedHashMap<String, Group> mGroupHashMap = new LinkedHashMap<>();
    /**
     * Hex MD5 of the last member response processed for each group id, compared by synGroupInfo so
     * that an identical response is not written to the database again.
     */
    private static SparseArray<String> mGroupSynSign = new SparseArray<>();
    //同步对象
    private final static Object synLock = new Object();
    //group正在加载(loading)标记
    private final static ConcurrentHashMap<String, Boolean> loadingGroupMap = new ConcurrentHashMap<>();

    /**
     * Calls back up to twice: first with the database rows (isServerBack false) or a read failure,
     * then again when the server answers (isServerBack true). A missing login fails at once and
     * sends no request.
     */
    public static void getGroupList(final Callback callback){
        final LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null){
            callback.onFailed("Get login info failed.",false);
            return;
        }
        JSONArray jsonArray = SqliteHelper.getInstance().getGroupInfoList(true,loginInfo.userId);
        if(jsonArray != null){
            // The shared list is cleared only when the read succeeded, so a failed read leaves the
            // previous groups in place until the server answer replaces them.
            mGroupList.clear();
            for(int i = 0; i < jsonArray.length(); i++){
                try {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    // Column id_b is passed where processGroupListFromServer passes the owner, and
                    // id_a where it passes the group id. A row that fails to parse is skipped and
                    // the remaining rows still load.
                    GroupInfo groupInfo = new GroupInfo(JsonUtil.getInt(jsonObject,"id_b"),JsonUtil.getInt(jsonObject,"id_a"),
                            JsonUtil.getString(jsonObject,"nick_name"),
                            JsonUtil.getString(jsonObject,"avatar"),
                            JsonUtil.getInt(jsonObject,"count"),
                            JsonUtil.getInt(jsonObject,"group_add_state"));
                    mGroupList.add(groupInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.onResult(mGroupList,false);
        }else {
            callback.onFailed("Read data from DB failed.",false);
        }
        // The server request is sent even when the database read failed, so a failure callback can
        // be followed by a successful one.
        RongYunServer.getInstance().getGroupList(String.valueOf(loginInfo.userId), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object obj) {
                // synLocalGroupInfo rewrites mGroupList and the stored rows before this same list
                // object is handed back to the caller.
                synLocalGroupInfo(obj,loginInfo);
                callback.onResult(mGroupList,true);
            }

            @Override
            public void onError(String errMsg) {
                callback.onFailed(errMsg,true);
            }
        });
    }

    /**
     * Pushes each member into Rong's user cache, preferring the note name when one is set and
     * using the plain name otherwise. An empty list returns at once.
     */
    public static void saveGroupNumberInfo(List<GroupNumberBean> groupNumberList) {
        if (groupNumberList.size() == 0) {
            return;
        }
        if (groupNumberList.size() > 0) {
            for (GroupNumberBean bean : groupNumberList) {
                io.rong.imlib.model.UserInfo userInfo;
                if (!TextUtils.isEmpty(bean.getNoteName())) {
                    userInfo = new io.rong.imlib.model.UserInfo(bean.getId(), bean.getNoteName(), Uri.parse(bean.getPortraitUri()));
                } else {
                    userInfo = new io.rong.imlib.model.UserInfo(bean.getId(), bean.getName(), Uri.parse(bean.getPortraitUri()));
                }
                RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
            }
        }
    }

    /**
     * Stores one Group per bean. A later bean with the same id replaces the earlier entry. Nothing
     * here touches the database or Rong's own cache; getGroupInfoFromCache reads these entries
     * only after Rong's cache misses.
     */
    public static void saveGroupInfo(List<BatchConversationInfo.GroupsBean> groups) {
        if (groups.size() == 0) {
            return;
        }
        if (groups.size() > 0) {
            for (BatchConversationInfo.GroupsBean bean : groups) {
                Group group = new Group(bean.getId(), bean.getName(), Uri.parse(bean.getPortraitUri()));
                synchronized (mGroupHashMap) {
                    mGroupHashMap.put(bean.getId(), group);
                }
            }
        }
    }

    /**
     * Blocking form of the server half of getGroupList. It runs getGroupListSyn on the calling
     * thread and, when that returns something, replaces the list and stored rows without notifying
     * anyone. With no login it does nothing.
     */
    public static void refreshGroupList(){
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo != null) {
            Object obj = RongYunServer.getInstance().getGroupListSyn(String.valueOf(loginInfo.getUserId()));
            if(obj != null){
                synLocalGroupInfo(obj,loginInfo);
            }
        }
    }

    /**
     * Rebuilds mGroupList from the server answer. Entries under "others" are added with type 0 and
     * those under "my" with type 1, in that order, and each is also written to the database. The
     * ids of all groups received are then passed to deleteGroupInfo. Any exception is only logged,
     * and mGroupList then holds just the entries added before it was thrown.
     */
    private static void synLocalGroupInfo(Object obj,LoginInfo loginInfo){
        try {
            // Cleared before parsing, so an answer that is not a JSONObject leaves the list empty
            // rather than stale.
            mGroupList.clear();
            JSONObject jsonObject = (JSONObject) obj;
            JSONArray others = JsonUtil.getJSONArray(jsonObject,"others");
            if(others != null){
                processGroupListFromServer(mGroupList,others,0);
            }
            JSONArray my = JsonUtil.getJSONArray(jsonObject,"my");
            if(my != null){
                processGroupListFromServer(mGroupList,my,1);
            }
            int[] groupIds = new int[mGroupList.size()];
            for(int i = 0; i < mGroupList.size(); i++){
                if(mGroupList.get(i) == null) continue;
                groupIds[i] = mGroupList.get(i).getGroupId();
            }
            SqliteHelper.getInstance().deleteGroupInfo(groupIds);
        } catch (Exception e){
            Log.i(TAG,"e:" + e.getMessage());
        }
    }

    //reLoad为true时先从服务器同步群列表再读取本地缓存
    public static List<GroupInfo> getAddedGroupList(int type,boolean reLoad){
        // With reLoad false, the database is read as it is. With reLoad true, the caller blocks in
        // synGroupList and gets null when there is no login or the server returned nothing, even
        // if cached rows exist.
        if(!reLoad){
            return getAddedGroupListFromCache(type);
        } else {
            if(synGroupList()){
                return getAddedGroupListFromCache(type);
            }
        }
        return null;
    }

    /**
     * Answers from the caches when it can. Otherwise it blocks the calling thread in
     * synGetGroupInfo and reads the caches again, returning null if the server request produced
     * nothing.
     */
    public static Group getGroupInfo(String id){
        Group group = getGroupInfoFromCache(id);
        if(group != null) return group;

        if(synGetGroupInfo(id)){
            return getGroupInfoFromCache(id);
        }
        return null;
    }

    /**
     * 异步加载群信息并回调(缓存中已有则直接回调，正在加载中则忽略)
     * @param callback
     */
    public static void loadGroupInfoAsync(final String groupId, final Callback callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) callback.onFailed("groupId is empty", false);
            return;
        }

        // A cached group is answered at once with isServerBack false, and no background work is
        // started.
        Group group = getGroupInfoFromCache(groupId);
        if (group != null) {
            if (callback != null) callback.onResult(group, false);
            return;
        }

        //如果是正在加载的群则过滤
        Boolean isLoading = loadingGroupMap.putIfAbsent(groupId, true);
        if (isLoading != null && isLoading) {
            return;
        }


        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean result is ignored. The cache is read afterwards instead, so a
                    // group that is already present counts as success.
                    synGetGroupInfo(groupId);
                    Group group = getGroupInfoFromCache(groupId);
                    if (callback != null) {
                        if (group != null) {
                            callback.onResult(group, true);
                        } else {
                            callback.onFailed("Get group info failed after sync", true);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(e.getMessage(), true);
                    }
                } finally {
                    //下载结束后，不管是否下载成功，都要把加载标记清除
                    loadingGroupMap.remove(groupId);
                }
            }
        });
    }

    //此函数会被异步调用，请注意多线程问题
    public static Group getGroupInfoFromCache(String id){
        // Rong's own cache is consulted first; the local map is only a fallback.
        Group group = RongUserInfoManager.getInstance().getGroupInfo(id);
        if(group != null) return group;

        synchronized (mGroupHashMap) {
            // The size check only shortcuts the lookup; an empty map and a missing key both give
            // null.
            if (mGroupHashMap.size() > 0) {
                return mGroupHashMap.get(id);
            }
        }
        return null;
    }

    /**
     * Reads the groups the database lists for type and maps id_a, nick_name, avatar and count into
     * the four-argument GroupInfo. It returns a fresh list on each call, or null when the read
     * fails.
     */
    private static List<GroupInfo> getAddedGroupListFromCache(int type){
        JSONArray jsonArray = SqliteHelper.getInstance().getAddedGroupInfoList(type);
        if(jsonArray != null){
            List<GroupInfo> groupList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                try {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    GroupInfo groupInfo = new GroupInfo(JsonUtil.getInt(jsonObject,"id_a"),
                            JsonUtil.getString(jsonObject,"nick_name"),
                            JsonUtil.getString(jsonObject,"avatar"),
                            JsonUtil.getInt(jsonObject,"count"));
                    groupList.add(groupInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return groupList;
        }
        return null;
    }

    /**
     * Blocks until a worker has fetched the batch conversation info for id and, if that succeeded,
     * the group's member list, filling mGroupHashMap and Rong's user cache. It returns true
     * whenever the first request gave a non-null value, even if parsing that value or the member
     * request then failed. It returns false when the request gave null or threw, including when no
     * one is logged in.
     */
    public static boolean synGetGroupInfo(final String id){
        // A fresh flag and result for each call, so an earlier or concurrent call cannot end
        // this wait early or change its result.
        final boolean[] notified = new boolean[1];
        final Object[] result = new Object[1];
        // wait releases synLock, so other callers can enter and start their own workers while this
        // one waits. notifyAll wakes all of them, and each goes back to sleep until its own flag
        // is set.
        synchronized (synLock){
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // result[0] is assigned before any parsing, which is why a later failure
                        // in this block does not change the return value.
                        result[0] = RongYunServerHttp.getInstance().getBatchConversationInfoSynReq("", id, UserLoginManager.getInstance().getLoginInfo().getUnionId());
                        if (result[0] != null) {
                            BatchConversationInfo bean = new Gson().fromJson(result[0].toString(), BatchConversationInfo.class);
                            List<BatchConversationInfo.GroupsBean> groups = bean.getGroups();
                            saveGroupInfo(groups);
                            Object obj = RongYunServer.getInstance().getGroupInfoSynReq(id);
                            if (obj != null) {
                                Type type = new TypeToken<List<GroupNumberBean>>() {
                                }.getType();
                                List<GroupNumberBean> groupNumberList = new Gson().fromJson(obj.toString(), type);
                                saveGroupNumberInfo(groupNumberList);
                            }
                        }
                    } catch (Exception e) {
                        // No login or an unparseable answer: logged, and the caller still wakes.
                        e.printStackTrace();
                    }
                    // The flag is set and the notify sent under synLock. Because the caller
                    // holds synLock until it enters wait, the worker's synchronized block
                    // cannot run before the caller waits, and the notify is not lost.
                    synchronized (synLock) {
                        notified[0] = true;
                        synLock.notifyAll();
                    }
                }
            });
            // The loop guards against spurious wakeups and against notifyAll calls meant for other
            // waiters. An interrupt is printed and the wait resumes, so the method does not return
            // before its worker sets the flag.
            while (!notified[0]) {
                try {
                    synLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result[0] != null;
    }

    /**
     * Uses the same wait-and-notify pattern as synGetGroupInfo around getGroupListSyn and
     * synLocalGroupInfo. It returns false with no login or when the server gave null.
     */
    private static boolean synGroupList(){
        final LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null) return false;
        final boolean[] notified = new boolean[1];
        final Object[] result = new Object[1];
        synchronized (synLock){
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    result[0] = RongYunServer.getInstance().getGroupListSyn(String.valueOf(loginInfo.userId));
                    if(result[0] != null){
                        synLocalGroupInfo(result[0],loginInfo);
                    }
                    // The flag is set under the lock. The caller holds synLock until it reaches
                    // wait, so it cannot miss this notify.
                    synchronized (synLock){
                        notified[0] = true;
                        synLock.notifyAll();
                    }
                }
            });
            while (!notified[0]){
                try {
                    synLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result[0] != null;
    }

    /**
     * Fetches the member roster for groupId and, when it differs from the last one processed,
     * rewrites roles, ban and confinement marks and membership in the database on the executor.
     * With no login it returns without calling back. An unchanged response ends with
     * onResult(null, true), exactly like a completed write, so the two cannot be told apart.
     */
    public static void synGroupInfo(final int groupId,final Callback callback){
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null) return;
        RongYunServer.getInstance().getGroupMembers(String.valueOf(loginInfo.userId), String.valueOf(groupId), new IRSHttpReqCallback() {
            @Override
            public void onResult(final Object result) {
                if(result == null) {
                    if(callback != null){
                        callback.onFailed("Server return null",true);
                    }
                    return;
                }
                String resultString = result.toString();
                //MD5算法耗时不大 (as hex: the raw digest bytes read as text lose most of themselves)
                String resultMD5 = HexUtils.encodeHexStr(ToolsMD5.md5(resultString.getBytes()));
                //如果群一样就不更新
                if(!resultMD5.equals(mGroupSynSign.get(groupId))){
                    mGroupSynSign.put(groupId,resultMD5);
                } else {
                    if(callback != null){
                        callback.onResult(null,true);
                    }
                    return;
                }

                AppContext.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Read before any of the saves below, because the old ids are needed
                            // both to clear earlier ban and confinement marks and to find members
                            // who have left.
                            int[] oldExistMembers = getGroupExistIds(groupId);

                            JSONObject jsonObject = (JSONObject)result;
                            JSONArray sales = JsonUtil.getJSONArray(jsonObject,"sales");
                            JSONArray techs = JsonUtil.getJSONArray(jsonObject,"techs");
                            JSONArray members = JsonUtil.getJSONArray(jsonObject,"members");
                            JSONArray jinyan = JsonUtil.getJSONArray(jsonObject,"jinyan");
                            JSONArray jinbi = JsonUtil.getJSONArray(jsonObject,"jinbi");


                            List<Integer> userIdList = new ArrayList<>();
                            List<Integer> synList = null;
                            // Role codes are written with each list: sales 2, techs 3 and members
                            // 1. The jinyan and jinbi lists pass -1, so their users get user rows
                            // but no role row.
                            if(sales != null){
                                synList = saveGroupMembers(sales,2);
                            }
                            if(synList != null){
                                userIdList.addAll(synList);
                            }
                            synList = null;
                            if(techs != null){
                                synList = saveGroupMembers(techs,3);
                            }
                            if(synList != null){
                                userIdList.addAll(synList);
                            }
                            synList = null;
                            if(members != null){
                                synList = saveGroupMembers(members,1);
                            }
                            if(synList != null){
                                userIdList.addAll(synList);
                            }
                            synList = null;
                            //因为另外一张表要会修改原表的数据，这儿一定要放在原表存下数据后读取原来的数据
                            if(jinyan != null){
                                synList = saveGroupMembers(jinyan,-1);
                            }
                            if(synList != null){
                                // The banned mark is first cleared for every previously known
                                // member and then set for the listed ids, so someone unbanned
                                // since the last sync loses the mark. When the response has no
                                // jinyan array, the existing marks are left as they were.
                                if(oldExistMembers != null && oldExistMembers.length>0){
                                    SqliteHelper.getInstance().bannedGroupMembers(groupId,oldExistMembers,false);
                                }
                                int[] memberArr = intList2array(synList);
                                SqliteHelper.getInstance().bannedGroupMembers(groupId,memberArr,true);
                                userIdList.addAll(synList);
                            }
                            synList = null;
                            if(jinbi != null){
                                synList = saveGroupMembers(jinbi,-1);
                            }
                            if(synList != null){
                                // Confinement follows the same clear-then-set order, driven by the
                                // jinbi list.
                                if(oldExistMembers != null && oldExistMembers.length>0){
                                    SqliteHelper.getInstance().confinementGroupMembers(groupId,oldExistMembers,false);
                                }
                                int[] memberArr = intList2array(synList);
                                SqliteHelper.getInstance().confinementGroupMembers(groupId,memberArr,true);
                                userIdList.addAll(synList);
                            }
                            // userIdList can hold an id more than once; for example, a member who
                            // is also banned arrives from both members and jinyan.
                            // insertGroupMembers receives every occurrence.
                            SqliteHelper.getInstance().insertGroupMembers(groupId,intList2array(userIdList));
                            //有些人可能会被踢出群，但是主动推送的踢出消息没接受到，所以这些人是通过验证能否查询到他的群信息来判断的。
                            //如果取不到他的群信息说明这个人已经在群里不存在了,就不应该存在群列表和相关表里面
                            if(oldExistMembers != null && oldExistMembers.length>0){
                                // Example: old members {5, 7, 9} and new ids [5, 9, 12] give
                                // removeMembers {7}, while 12 was already inserted above. With no
                                // old members, nothing is removed.
                                int[] removeMembers = getNotExistIds(oldExistMembers,userIdList);
                                if(removeMembers != null){
                                    SqliteHelper.getInstance().deleteGroupMembers(groupId,removeMembers);
                                }
                            }
                            //处理一下角色表，防止在本地被误删掉的成员信息
                            SqliteHelper.getInstance().limitGroupMembersSyn(groupId,intList2array(userIdList));
                            if(callback != null){
                                callback.onResult(null,true);
                            }
                        } catch (Exception e) {
                            // A failure here drops the stored MD5, so the next response is
                            // processed again, and is reported through onFailed.
                            e.printStackTrace();
                            mGroupSynSign.remove(groupId);
                            if(callback != null){
                                callback.onFailed(e.getMessage(),true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                if(callback != null){
                    callback.onFailed(errMsg,true);
                }
            }
        });
    }


    /**
     * Builds the roster view from the database. Role rows go to sales (2), technician (3) or
     * normal member (1), and any other role is dropped. Rows from the limit list go to confined or
     * banned. The callback is invoked synchronously with isServerBack false.
     */
    public static void getGroupMembers(int groupId,Callback callback) {
        JSONArray jsonArray = SqliteHelper.getInstance().getGroupMembers(groupId,true);
        JSONArray confinedAndBanned = SqliteHelper.getInstance().getMemberLimitList(groupId);
        List<UserInfo> salesApplist = new ArrayList<>();
        List<UserInfo> techicianList = new ArrayList<>();
        List<UserInfo> memberList = new ArrayList<>();
        List<UserInfo> mbanList = new ArrayList<>();
        List<UserInfo> mconfinementList = new ArrayList<>();
        Map<String,List<UserInfo>> resMap = new LinkedHashMap<>();
        try {
            if(jsonArray != null) {
                UserInfo userInfo;
                JSONObject jsonObject;
                int role;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    userInfo = getUserInfo(jsonObject);
                    role = JsonUtil.getInt(jsonObject,"role");
                    switch (role) {
                        case 1: {
                            memberList.add(userInfo);
                        }
                        break;
                        case 2: {
                            salesApplist.add(userInfo);
                        }
                        break;
                        case 3: {
                            techicianList.add(userInfo);
                        }
                        break;
                    }
                }
            }
            if(confinedAndBanned != null) {
                UserInfo userInfo;
                JSONObject jsonObject;
                int limit;
                for (int i = 0; i < confinedAndBanned.length(); i++) {
                    jsonObject = (JSONObject) confinedAndBanned.get(i);
                    userInfo = getUserInfo(jsonObject);
                    limit = JsonUtil.getInt(jsonObject,"banned");
                    // Confinement wins: a user who is both confined and banned is listed only as
                    // confined.
                    if(JsonUtil.getInt(jsonObject,"confinement") > 0){
                        mconfinementList.add(userInfo);
                    } else {
                        if(limit > 0){
                            mbanList.add(userInfo);
                        }
                    }
                }
            }
            //删除重复的数据
            List<UserInfo> limitList = new ArrayList<>();
            limitList.addAll(mbanList);
            limitList.addAll(mconfinementList);
            // Each limited user is taken out of each role list, so a banned or confined member
            // appears only in a limit section.
            deleteReuse(limitList,salesApplist);
            deleteReuse(limitList,techicianList);
            deleteReuse(limitList,memberList);
            // The map keeps insertion order, so the sections reach the caller as sales,
            // technicians, normal members, confined and banned. Their titles come from
            // AppContext.mainActivity's string resources.
            resMap.put(AppContext.mainActivity.getString(R.string.salesment),salesApplist);
            resMap.put(AppContext.mainActivity.getString(R.string.technician),techicianList);
            resMap.put(AppContext.mainActivity.getString(R.string.normalMember),memberList);
            resMap.put(AppContext.mainActivity.getString(R.string.confined),mconfinementList);
            resMap.put(AppContext.mainActivity.getString(R.string.banned),mbanList);
            if(resMap != null){
                if(callback != null){
                    callback.onResult(resMap,false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                // A failure also goes through onResult, carrying the message String instead of the
                // map, so callers must check the object's type.
                callback.onResult(e.getMessage(),false);
            }
        }
    }

    /**
     * On server success, the new owner is written into every matching cached GroupInfo and into
     * the id_b column, which getGroupList reads as the owner. A database update that touches no
     * row is only logged; the callback still reports success.
     */
    public static void setGroupOwner(final int newOwnerId, final int groupId, final int oldOwnerId, final Callback callback){
        RongYunServer.getInstance().setGroupOwner(String.valueOf(newOwnerId),String.valueOf(groupId),String.valueOf(oldOwnerId), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object obj) {
                if (mGroupList != null) {
                    for (GroupInfo info : mGroupList) {
                        if (info.getGroupId() == groupId) {
                            info.setOwnerId(newOwnerId);
                        }
                    }
                }
                if (SqliteHelper.getInstance().updateGroupInfo(groupId, "id_b", newOwnerId) < 1) {
                    Log.e("Update-DB", "update group owner failed.");
                }
                if(callback != null){
                    callback.onResult(null,true);
                }
            }

            @Override
            public void onError(String errMsg) {
                if(callback != null){
                    callback.onFailed(errMsg,true);
                }
            }
        });
    }

    /**
     * Maps branchName onto an RSHttpConst manage type and sends it to the server. On success,
     * synGroupInfo reloads the roster and its completion reaches this callback. An unknown name
     * fails at once and sends nothing.
     */
    public static void groupMemberOperating(String branchName, int groupId, int operatorId, int cUserid, final Callback callback){
        final String cUserIdString = String.valueOf(cUserid);
        final String operatorIdString = String.valueOf(operatorId);
        final String groupIdString = String.valueOf(groupId);

        int manageType = -1;
        switch (branchName){
            case "AddGroupMember":{
                manageType = RSHttpConst.GMM_ADD;
            }
            break;
            case "RemoveGroupMember":{
                manageType = RSHttpConst.GMM_DEL;
            }
            break;
            case "BanGroupMember":{
                manageType = RSHttpConst.GMM_BAN;
            }
            break;
            case "LiftBanGroupMember":{
                manageType = RSHttpConst.GMM_UNBAN;
            }
            break;
            case "ConfinedGroupMember":{
                manageType = RSHttpConst.GMM_CONFINE;
            }
            break;
            case "LiftConfinedGroupMember":{
                manageType = RSHttpConst.GMM_UNCONFINE;
            }
            break;
            default:{
                if(callback != null){
                    callback.onFailed("Unknow operating type",false);
                }
            }
        }

        // Only a positive manageType is sent; the default branch leaves it at -1.
        if(manageType > 0){
            RongYunServer.getInstance().groupMemberManager(manageType, operatorIdString, groupIdString, cUserIdString, new IRSHttpReqCallback() {
                @Override
                public void onResult(Object obj) {
                    // The group's members as the server now has them, then the caller.
                    synGroupInfo(groupId, callback);
                }

                @Override
                public void onError(String error) {
                    if(callback != null){
                        callback.onFailed(error,true);
                    }
                }
            });
        }
    }

    public static JSONObject getUserLimitState(int groupId,int userId){
        return SqliteHelper.getInstance().getGroupMemberLimitStatus(groupId,userId);
    }

    /**
     * A user with no limit row counts as not confined. Otherwise, the confinement column must be
     * above zero.
     */
    public static boolean isUserBeConfined(int groupId,int userId){
        JSONObject jsonObject = getUserLimitState(groupId,userId);
        if(jsonObject != null) return JsonUtil.getInt(jsonObject,"confinement") > 0;
        return false;
    }

    /**
     * For each limited user, removes at most one entry from originalList, the first with the same
     * id. Breaking right after the remove keeps the loop index valid. The cost grows with the
     * product of the two list sizes.
     */
    private static void deleteReuse(List<UserInfo> limitList,List<UserInfo> originalList){
        for(UserInfo info1 : limitList){
            for(int j = 0; j < originalList.size();j++){
                if(info1.getUserId() == originalList.get(j).getUserId()){
                    originalList.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Builds a GroupMemberManageEventInfo from the "content" object of jsonObject, passing
     * branchName through unchanged.
     */
    private static GroupMemberManageEventInfo getEventInfo(String branchName,JSONObject jsonObject){
        JSONObject content = JsonUtil.getJSONObject(jsonObject,"content");
        return new GroupMemberManageEventInfo(branchName,
                JsonUtil.getInt(content,"groupId"),
                JsonUtil.getString(content,"groupName"),
                JsonUtil.getString(content,"groupIcon"),
                JsonUtil.getInt(content,"memberCount"),
                JsonUtil.getInt(content,"operatorId"),
                JsonUtil.getString(content,"operatorName"),
                JsonUtil.getString(content,"operatorIcon"),
                JsonUtil.getInt(content,"userId"),
                JsonUtil.getString(content,"userName"),
                JsonUtil.getString(content,"userNickName"),
                JsonUtil.getString(content,"userIcon"),
                JsonUtil.getInt(content,"state"),
                JsonUtil.getString(content,"reason"));
    }

    /**
     * Maps a database row's id, nick_name and avatar columns.
     */
    private static UserInfo getUserInfo(JSONObject jsonObject){
        return new UserInfo(JsonUtil.getInt(jsonObject,"id"),
                JsonUtil.getString(jsonObject,"nick_name"),
                JsonUtil.getString(jsonObject,"avatar"));
    }

    /**
     * For each entry, stores userId, userName and icon, with a missing name or icon stored as an
     * empty string, and adds a role row when role is zero or more. Returns the ids of the entries
     * that parsed, in order; a broken entry is skipped and the rest are still saved.
     */
    private static List<Integer> saveGroupMembers(JSONArray users,int role){
        List<Integer> userIdList = new ArrayList<>(users.length());
        try {
            for(int i = 0; i< users.length(); i++){
                try {
                    int id = JsonUtil.getInt((JSONObject)users.get(i),"userId");
                    String name = JsonUtil.getString((JSONObject)users.get(i),"userName");
                    String icon = JsonUtil.getString((JSONObject)users.get(i),"icon");
                    if(name == null) name = "";
                    if(icon == null) icon = "";
                    SqliteHelper.getInstance().insertUserInfo(id,name,icon);
                    userIdList.add(id);
                    if(role > -1){
                        SqliteHelper.getInstance().insertRole(id,role);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return userIdList;
    }

    /**
     * Returns the old ids that are absent from the new list, in their old order, or null when
     * there are none. Comparing an Integer from the list with an int unboxes it, so values are
     * compared, not references.
     */
    private static int[] getNotExistIds(int[] oldExistMembers,List<Integer> newGroupUserIds){
        List<Integer> removeUserIds = new ArrayList<>();
        for(int i = 0; i < oldExistMembers.length; i++){
            boolean flag = false;
            for(int j = 0; j < newGroupUserIds.size(); j++){
                if(newGroupUserIds.get(j) == oldExistMembers[i]){
                    flag = true;
                    break;
                }
            }
            if(!flag) removeUserIds.add(oldExistMembers[i]);
        }

        if(removeUserIds.size()>0){
            return intList2array(removeUserIds);
        }

        return null;
    }

    /**
     * Ids come from the "id" column of the members' user rows (getGroupMembers(int) selects
     * U.id). An entry that fails to parse leaves 0 in its slot.
     */
    private static int[] getGroupExistIds(int groupId){
        JSONArray oldExistMembers = SqliteHelper.getInstance().getGroupMembers(groupId);
        if(oldExistMembers == null) return null;
        // One slot per row, so the array length matches the member count even when some entries
        // fail to parse.
        int[] existIds = new int[oldExistMembers.length()];
        for(int i = 0; i < oldExistMembers.length(); i++){
            try {
                existIds[i] = JsonUtil.getInt((JSONObject)oldExistMembers.get(i),"id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return existIds;
    }

    /**
     * Unboxes each element in order. A null list gives null, and an empty list gives an empty
     * array.
     */
    private static int[] intList2array(List<Integer> list){
        if(list == null) return null;
        int[] res = new int[list.size()];
        for(int i = 0 ; i < list.size(); i++){
            res[i] = list.get(i);
        }
        return res;
    }


    /**
     * Appends one GroupInfo per entry, with type as its last field (0 for "others" and 1 for "my",
     * as chosen by synLocalGroupInfo), and stores the group row. An entry that fails to parse is
     * skipped.
     */
    private static void processGroupListFromServer(List<GroupInfo> groupList,JSONArray jsonArray,int type) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                int ownerId = JsonUtil.getInt(jsonObject, "ownerId");
                int groupId = JsonUtil.getInt(jsonObject, "groupId");;
                String groupName = JsonUtil.getString(jsonObject, "groupName");;
                String groupIcon = JsonUtil.getString(jsonObject, "icon");;
                int count = JsonUtil.getInt(jsonObject, "memberCount");
                GroupInfo groupInfo = new GroupInfo(ownerId, groupId, groupName, groupIcon, count, type);
                groupList.add(groupInfo);
                // Kept for getGroupList's first answer: owner in id_b, and the user's own "my" groups
                // in group_member, which group_add_state is read from.
                SqliteHelper.getInstance().insertGroupInfo(groupId, ownerId, groupName, groupIcon, count);
                if(type == 1) SqliteHelper.getInstance().insertGroupMembers(groupId, new int[]{UserLoginManager.getInstance().getLoginInfo().getUserId()});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isServerBack is false for answers built from the database or rejected before any request,
     * and true for those that follow a server reply.
     */
    public static interface Callback{
        void onResult(Object obj,boolean isServerBack);
        void onFailed(String errorMsg,boolean isServerBack);
    }
}
