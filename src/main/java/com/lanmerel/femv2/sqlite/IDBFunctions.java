package com.lanmerel.femv2.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contract for the local SQLite store. Reads return org.json objects instead of cursors, so
 * callers never hold an open cursor. insertLoginInfo takes its values in login_info column order.
 * updateLoginPassword takes the login_info row id and the new password. For
 * updateUserInfo and updateGroupInfo, field is a column name; pass a Columns constant so it stays
 * in step with the schema.
 */
public interface IDBFunctions {
    // 显示表清单
    void showTableList();

    // 显示表数据
    void showTableData(final String tableName);

    // 显示表数据
    void showTableData(final String tableName, String whereColumn, String[] whereValue);

    // 插入认可领域
    long insertAdept(int id, String name, String logo);

    // 同步认可领域
    long synAdepts(int[] ids);

    // 插入服务
    long insertService(int id, String name);

    // 同步服务
    long synServices(int[] ids);

    // 插入登录信息
    long insertLoginInfo(int type, int zone, String country, String regionCode, String account, String password, String unionId, String roleIds, int id);

    // 修改密码
    int updateLoginPassword(int id, String pwd);

    // 查询登录信息
    JSONObject getLoginInfo(int id);

    // 查询登录历史列表
    JSONArray getLoginInfoList();

    // 插入用户信息
    long insertUserInfo(int id, String nickName, String avatar);

    // 插入用户信息
    long insertUserInfo(int id, String account, String nickName, String avatar);

    // 更新用户信息
    long updateUserInfo(int id, String nickName, String avatar, String realName, int sex, String contact, String email, String company, String address, int zone);

    // 更新用户信息
    int updateUserInfo(int id, String field, Object value);

    // 查询用户信息
    JSONObject getUserInfo(int id);

    // 查询用户信息
    JSONObject getUserInfo(String account);

    // 插入用户认可领域
    long insertAndSynUserAdepts(int id, int[] adepts);

    // 插入用户服务
    long insertAndSynUserServices(int id, int[] services);

    // 插入用户服务
    long insertUserServiceInfo(int id, String start, String end, String desc);

    // 更新用户服务详细信息
    int updateUserServiceInfo(int id, String name, String value);

    // 查询用户服务详细信息
    JSONObject getUserServiceInfo(int id);

    // 查询用户服务信息列表
    JSONArray getUserServicesList(int id);

    // 查询用户认可领域列表
    JSONArray getUserAdeptsList(int id);

    // 同步用户角色
    int synRoles(int role, int[] userIds);

    // 插入用户角色
    long insertRole(int id, int role);

    // 同步用户之友列表
    long resetFriends(int id, List<Integer> rela);

    // 同步用户关系
    long resetRelation(int id, SparseIntArray rela);

    // 查询用户之间关系
    int getUserRelation(int id_a, int id_b);

    // 获取所有群列表
    JSONArray getGroupInfoList(boolean appendList, int id_a);

    // 获取自己加群列表
    JSONArray getAddedGroupInfoList(int id_a);

    // 获取群信息
    JSONObject getGroupInfo(int id_b);

    // 获取群信息
    JSONObject getGroupInfo(String id_b);

    // 保存加群信息
    long insertGroupInfo(int id_a, int id_b, String nickName, String avatar, int count);

    // 保存加群信息
    long insertGroupInfo(String id_a, String id_b, String nickName);

    // 更新群信息
    int updateGroupInfo(int id, String field, Object value);

    // 删除加群信息
    int deleteGroupInfo(int[] ids);

    // 保存群人员信息
    long insertGroupMembers(int id, int[] memberIds);

    // 查询群人员
    JSONArray getGroupMembers(int id);

    // 查询群人员加群信息
    JSONArray getGroupMembers(int groudId, boolean limits);

    // 搜索群人员加群信息
    JSONObject searchGroupMember(int groupId, int id, String key);

    // 删除群人员
    int deleteGroupMembers(int groupId, int[] memberIds);

    // 屏蔽群人员
    int bannedGroupMembers(int groupId, int[] memberIds, boolean status);

    // 禁言群人员
    int confinementGroupMembers(int groupId, int[] memberIds, boolean status);

    // 获取好友列表
    JSONArray getFriendList(int id);

    // 获取交友列表
    JSONArray getMakeFriendList(int id);

    // 获取认可领域列表
    JSONArray getAdeptsList(int[] ids);

    // 获取服务列表
    JSONArray getServicesList(int[] ids);

    // 查询指定角色的用户
    JSONArray getUserInfoList(int role);

    // 查询群用户
    JSONArray getMemberLimitList(int groupId);

    // 获取群用户限制状态
    JSONObject getGroupMemberLimitStatus(int groupId, int id);


    // 获取指定角色的用户
    JSONArray getUserIdByRole(int role);

    //////////////////////////////////////////////////////////////
    // 保存快翻标志
    long insertFastTrans(int id, int flag);

    // 快翻标志
    int getFastTransFlag(int id);

    // 保存翻译信息
    long insertTransInfo(int id, String uid, int type, String lang, String text);

    // 获取翻译结果
    JSONObject getTransInfo(String msgUid);

    // 删除翻译信息
    int deleteTransInfo(int[] msgUids);

    // 删除快翻信息
    int deleteFastTrans(int[] msgUids);

    // 保存翻译设置信息
    long insertTransSettingsInfo(String id, String receive_lang, int fast_trans_flag, String from_lang, String to_lang, String send_mode);

    // 获取翻译设置信息
    JSONObject getTransSettingsInfo(String id);

    int deleteTransSettingsInfo(String[] id);

    /**
     * Same shape as bannedGroupMembers: a group id and the member ids it applies to.
     */
    int limitGroupMembersSyn(int groupId, int[] memberIds);


    long insertUserRelation(int idA, int idB, int type);

    int getRole(int id);

    /**
     * Takes the database handle explicitly instead of opening one; Tables.TABLE_LIST has the
     * matching String[] type.
     */
    void dropTables(SQLiteDatabase db, String[] tables);
}
