package com.lanmerel.rong_yun_server;

import java.util.List;

/**
 * Methods that take an IRSHttpReqCallback report through it. Methods that return Object, including
 * the ones named with Syn, hand the result back directly. Results are untyped, so callers cast
 * according to the call.
 */
public interface IRongYunServer {


    public void getRongYunToken(String userID, IRSHttpReqCallback cb);
    /**
     * Counterpart of getRongYunToken that returns the result instead of taking a callback.
     */
    public Object getRongYunTokenSyn(String userID);
    public void getUserPersonalInfo(String userID, IRSHttpReqCallback cb);
    public Object getUserPersonalInfoSyn(String userID);
    public Object getFriendListSyn(String userID);
    public Object getGroupListSyn(String userID);
    /**
     * Takes only the target, while getGroupInfoSyn below also takes the requesting user.
     */
    public Object getGroupInfoSynReq(String targetID);
    public Object getGroupInfoSyn(String userID,String targetID);
    public Object getRongUserInfoSynReq(String userID,String targetID);
    public Object getRongUserInfoBatchSyn(String userID,String targetID);
    public void updateUserInfo(String userID,String nickName,String portraitUri,String sex, IRSHttpReqCallback cb);
    public void changeSeller(String userID,String targetID,String change_log, IRSHttpReqCallback cb);
    public void applyChangeSeller(String userID,String targetID,String change_log, IRSHttpReqCallback cb);
    /**
     * TargetType is an int here, while the other type arguments in this interface are Strings.
     */
    public void addRemark(String userID, String targetID,int TargetType, String type,String Remark, IRSHttpReqCallback cb);
    public void addFriend(String userID,String friends, IRSHttpReqCallback cb);
    public void acceptFriend(String userID,String friends, IRSHttpReqCallback cb);
    public void rejectFriend(String userID,String friends, IRSHttpReqCallback cb);
    public void delFriend(String userID,String friends, IRSHttpReqCallback cb);
    public void getFriendCheckList(String userID, IRSHttpReqCallback cb);
    public void getFriendList(String userID, IRSHttpReqCallback cb);
    public void createGroup(String userID,String groupName,String groupIcon,String[] memberIds, IRSHttpReqCallback cb);
    public void getGroupList(String userID, IRSHttpReqCallback cb);
    public void getFindSellerDeviceName(String deviceName, IRSHttpReqCallback cb);
    /**
     * Same name and paging arguments as the next method. This overload delivers through the
     * callback; the one without a callback returns the result.
     */
    public void getSynSellerCustomersByPage(String sellerId, int page_num, int page_size, IRSHttpReqCallback cb);
    public Object getSynSellerCustomersByPage(String sellerId, int page_num, int page_size);
    public void getBindSellerByDeviceName(String userID,String deviceName, IRSHttpReqCallback cb);
    public void getServiceList(IRSHttpReqCallback cb);
    public void getZoneList(IRSHttpReqCallback cb);
    public void recordUserDevice(String userID,String deviceId,String fAndSVaule,String fAndSVaule2, IRSHttpReqCallback cb);
    public void queryByRoleid(String roleid, IRSHttpReqCallback cb);
    public void notifySystemStartReceptionService(String userID, IRSHttpReqCallback cb);
    public void notifyTheSalesConsultantForReception(String userID, IRSHttpReqCallback cb);
    public void findSellerByEmployeeID(String employeeID, IRSHttpReqCallback cb);
    public void bindSellerByEmployeeNumber(String userID,String targetID, IRSHttpReqCallback cb);
    public void searchSellerRealname(String searchSellerUserName, IRSHttpReqCallback cb);
    public void getUserOpenid(int authType, IRSHttpReqCallback cb);
    public void userLogin(String account,String password,String deviceName, IRSHttpReqCallback cb);
    /**
     * Older login variants stay beside their V2 and V3 successors, so every implementation must
     * supply all of them.
     */
    public void userLoginV2(String account,String password,String deviceName,String type,String val,String code, IRSHttpReqCallback cb);
    public void userLoginV3(String account,String password,String deviceName,String loginType,String type,String val,String code,String countryCode,String captcha, IRSHttpReqCallback cb);
    public void resetLoginPassword(String account,String password,String captcha, IRSHttpReqCallback cb);
    public void resetLoginPassword2(String account,String password,String captcha, IRSHttpReqCallback cb);
    public void resetLoginPasswordV3(String account,String password,String phone, IRSHttpReqCallback cb);
    public void resetLoginPasswordV4(String phone,String countryCode,String password,String captcha,String type,String val,String code, IRSHttpReqCallback cb);
    public void getLoginCaptcha(String phone, IRSHttpReqCallback cb);
    /**
     * iso is an int here and in getRegCaptcha, but a String in getRegNetCaptchaIcon.
     */
    public void getForgetCaptcha(String phone,int iso,int type, IRSHttpReqCallback cb);
    public void getCaptchaV4(String func,String phone,String countryCode,String type,String val,String code, IRSHttpReqCallback cb);
    public void getLoginCaptchaV2(String phone,String countryCode, IRSHttpReqCallback cb);
    public void getRegCaptcha(String type,int iso,int forgetFlag, IRSHttpReqCallback cb);
    public void verifyPhone(String phone, IRSHttpReqCallback cb);
    public void verifyAccount(String account, IRSHttpReqCallback cb);
    public void verifyAccountV2(String account,String countryCode,String type,String val,String code, IRSHttpReqCallback cb);
    public void verifyEmail(String email, IRSHttpReqCallback cb);
    public void userRegister(String account,String realName,String password,String nickName,String phone,String email,String deviceName,String zone,int accountType,String fAndSVaule,String fAndSVaule2,String type, IRSHttpReqCallback cb);
    public void userRegisterV2(String account,String realName,String password,String nickName,String phone,String email,String deviceName,String zone,String type,String tag, IRSHttpReqCallback cb);
    public void userRegisterV3(String phone,String realName,String password,String nickName,String countryCode,String email,String deviceName,String zone,String type,String tag,String captcha, IRSHttpReqCallback cb);

    public void modifyPhone(String currentUserId, String account, String accountType, String captcha, String encrypt, String type,  IRSHttpReqCallback cb);
    public void getBatchConversationInfo(String currentUserId, String toSellerId, String targetType,  IRSHttpReqCallback cb);
    public void modifyPassword(String account, String oldPassword, String password, IRSHttpReqCallback cb);
    public void modifyEmail(String currentUserId,String captcha,String encrypt,String account, IRSHttpReqCallback cb);
    public void modifyGetCaptchaDev(String currentUserId, String accountType, String account, String verifyUserId, IRSHttpReqCallback cb);
    public void modifyBrands(String sellerId, List<Integer> list, IRSHttpReqCallback cb);
    public void modifyServices(String technicianId, List<Integer> list, IRSHttpReqCallback cb);

    public void getTechniciansList( boolean int_Module, IRSHttpReqCallback cb);
    public void getSalesmenList( boolean int_Module, IRSHttpReqCallback cb);
    public void getUserPersonalInfoForToken(String token, IRSHttpReqCallback cb);
    /**
     * These take their callback as rsl; it plays the same role as cb elsewhere.
     */
    public void getRongUserInfo(String account,String targetId,IRSHttpReqCallback rsl);
    public void getRongUserInfoBatch(String account,String targetId,IRSHttpReqCallback rsl);
    public void searchUser(String keyWord, IRSHttpReqCallback cb);
    public void getUserTechInfo(String targetId,IRSHttpReqCallback rsl);
    public void searchUserDetailInfo(String targetId,String type,IRSHttpReqCallback rsl);
    public Object getSellerCustomers(String sellerId);
    public void uploadAvatar(String type,String file,String name,IRSHttpReqCallback rsl);
    public void downloadFile(int type,String fileName,IRSHttpReqCallback rsl);
    public void getRegNetCaptchaIcon(String iso, IRSHttpReqCallback cb);

    public void getBrandList(IRSHttpReqCallback cb);


    /**
     * Group operations name the acting user as account and the group as groupId; the third
     * argument is the member or user acted on.
     */
    public void addGroupMember(String account,String groupId,String group_user_id, IRSHttpReqCallback cb);
    public void deleteGroupMember(String account,String groupId,String group_user_id, IRSHttpReqCallback cb);
    public void getGroupInfo(String account,String groupId, IRSHttpReqCallback cb);
    public void getGroupMembers(String account,String groupId, IRSHttpReqCallback cb);
    public void banGroupMember(String account,String groupId,String banned_user_id, IRSHttpReqCallback cb);
    public void liftBanGroupMember(String account,String groupId,String banned_user_id, IRSHttpReqCallback cb);
    public void confineGroupMember(String account,String groupId,String confinement_id, IRSHttpReqCallback cb);
    public void liftConfineGroupMember(String account,String groupId,String confinement_id, IRSHttpReqCallback cb);
    public void setGroupOwner(String account,String groupId,String targertId, IRSHttpReqCallback cb);
    public void searchGroupMember(String account,String groupId,String keyWord, IRSHttpReqCallback cb);


    /**
     * Picks the operation by an integer code instead of by method name as the group methods above
     * do. final on interface parameters does not bind implementations.
     */
    public void groupMemberManager(int mgr_type, final String uid,final String group_id,final String target_id,final IRSHttpReqCallback cb);


    /**
     * Returns the batch result directly. The callback form is getBatchConversationInfo, whose
     * second argument is named toSellerId rather than targetId.
     */
    public Object getBatchConversationInfoSynReq(String userId, String targetId, String type);


}
