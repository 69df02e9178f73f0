/*
 * Declares the client operations against the server: login, registration, captchas and password
 * resets, profile edits, friends, groups and their members, sellers, resources and file transfer.
 * Every void method takes an IRSHttpReqCallback as its last argument, and its onResult or onError
 * carries the outcome. Every method returning Object takes no callback and hands back its result
 * directly. That result is typed only as Object, so callers must cast it. Several calls exist in
 * both forms, and versioned variants (V2, V3, V4) sit beside older ones with different arguments.
 */
package com.lanmerel.rong_yun_server;

import java.util.List;

public interface IRongYunServer {


    /**
     * Callback form of getRongYunTokenSyn; the two take the same userId and differ only in how the
     * result arrives.
     */
    public void getRongYunToken(String userId, IRSHttpReqCallback cb);
    public Object getRongYunTokenSyn(String userId);
    public void getUserPersonalInfo(String userId, IRSHttpReqCallback cb);
    public Object getUserPersonalInfoSyn(String userId);
    /**
     * getFriendListSyn and getGroupListSyn have callback twins, getFriendList and getGroupList,
     * declared further down.
     */
    public Object getFriendListSyn(String userId);
    public Object getGroupListSyn(String userId);
    /**
     * Takes only the group, while getGroupInfoSyn below also takes the requesting user.
     */
    public Object getGroupInfoSynReq(String groupID);
    public Object getGroupInfoSyn(String userId,String groupId);
    /**
     * Keyed by unionId, while the callback form getRongUserInfo takes a userName; both also take
     * currentUserId.
     */
    public Object getRongUserInfoSynReq(String unionId,String currentUserId);
    /**
     * userNames is one String even for a batch, and the signature does not fix how several names
     * are joined; getBatchConversationInfo passes its unionIds and groupIds the same way.
     */
    public Object getRongUserInfoBatchSyn(String userNames,String currentUserId);
    /**
     * One method covers several updates, keyed by the cmd string; the interface does not restrict
     * cmd, value or ext.
     */
    public void updateUserInfo(String userId,String cmd,String value,String ext, IRSHttpReqCallback cb);
    /**
     * changeSeller names the new seller as sellerId with a comment, while applyChangeSeller names
     * it toSellerId with a msg.
     */
    public void changeSeller(String userId,String sellerId,String comment, IRSHttpReqCallback cb);
    public void applyChangeSeller(String userId,String toSellerId,String msg, IRSHttpReqCallback cb);
    /**
     * targetType is an int here, while the other type arguments in this interface are Strings.
     */
    public void addRemark(String userId, String targetId,int targetType, String nickName,String msg, IRSHttpReqCallback cb);
    public void addFriend(String userId,String friendId, IRSHttpReqCallback cb);
    public void acceptFriend(String userId,String friendId, IRSHttpReqCallback cb);
    public void rejectFriend(String userId,String friendId, IRSHttpReqCallback cb);
    public void delFriend(String userId,String friendId, IRSHttpReqCallback cb);
    public void getFriendCheckList(String userId, IRSHttpReqCallback cb);
    public void getFriendList(String userId, IRSHttpReqCallback cb);
    /**
     * members is an array, and the creator is passed separately as creatorUserId.
     */
    public void createGroup(String creatorUserId,String groupName,String groupIconId,String[] members, IRSHttpReqCallback cb);
    public void getGroupList(String userId, IRSHttpReqCallback cb);
    public void getFindSellerDeviceName(String deviceName, IRSHttpReqCallback cb);
    /**
     * Overloaded with the next line on the same page arguments. This one delivers through cb
     * despite "Syn" in its name, and the next returns Object, so the name does not mark which form
     * a method is.
     */
    public void getSynSellerCustomersByPage(String sellerId, int pageNum, int pageSize, IRSHttpReqCallback cb);
    public Object getSynSellerCustomersByPage(String sellerId, int pageNum, int pageSize);
    public void getBindSellerByDeviceName(String unionId,String deviceName, IRSHttpReqCallback cb);
    public void getServiceList(IRSHttpReqCallback cb);
    public void getZoneList(IRSHttpReqCallback cb);
    public void recordUserDevice(String unionId,String userId,String deviceId,String deviceName, IRSHttpReqCallback cb);
    public void queryByRoleid(String roleId, IRSHttpReqCallback cb);
    /**
     * data is a single String here and in the next method; the signature does not set its format.
     */
    public void notifySystemStartReceptionService(String data, IRSHttpReqCallback cb);
    public void notifyTheSalesConsultantForReception(String data, IRSHttpReqCallback cb);
    public void findSellerByEmployeeID(String employeeId, IRSHttpReqCallback cb);
    public void bindSellerByEmployeeNumber(String unionId,String employeeId, IRSHttpReqCallback cb);
    public void searchSellerRealname(String deviceName, IRSHttpReqCallback cb);
    /**
     * memberId is an int, unlike the String user ids taken elsewhere.
     */
    public void getUserOpenid(int memberId, IRSHttpReqCallback cb);
    /**
     * Three login generations. V2 replaces loginType and userName with accountType, account and
     * verifyType, and adds countryCode and captcha. V3 further splits the account into email and
     * phone and adds regionCode.
     */
    public void userLogin(String loginType,String userName,String password, IRSHttpReqCallback cb);
    public void userLoginV2(String accountType,String account,String verifyType,String countryCode,String password,String captcha, IRSHttpReqCallback cb);
    public void userLoginV3(String accountType,String verifyType,String account,String email,String phone,String countryCode,String regionCode,String password,String captcha, IRSHttpReqCallback cb);
    /**
     * Reset variants differ in what they take: the first takes a captcha, resetLoginPassword2
     * takes a deviceId in its place, V3 takes a generic account, and V4 takes separate email and
     * phone fields with country and region codes.
     */
    public void resetLoginPassword(String phone,String password,String captcha, IRSHttpReqCallback cb);
    public void resetLoginPassword2(String phone,String password,String deviceId, IRSHttpReqCallback cb);
    public void resetLoginPasswordV3(String account,String password,String captcha, IRSHttpReqCallback cb);
    public void resetLoginPasswordV4(String accountType,String password,String captcha,String email,String phone,String countryCode,String regionCode, IRSHttpReqCallback cb);
    public void getLoginCaptcha(String userName, IRSHttpReqCallback cb);
    /**
     * type and encrypt are ints here and in getRegCaptcha.
     */
    public void getForgetCaptcha(String phoneNum,int type,int encrypt, IRSHttpReqCallback cb);
    public void getCaptchaV4(String verifyType,String businessType,String email,String phone,String countryCode,String regionCode, IRSHttpReqCallback cb);
    public void getLoginCaptchaV2(String account,String businessType, IRSHttpReqCallback cb);
    public void getRegCaptcha(String phoneNum,int type,int encrypt, IRSHttpReqCallback cb);
    public void verifyPhone(String phoneNum, IRSHttpReqCallback cb);
    public void verifyAccount(String phoneOrEmail, IRSHttpReqCallback cb);
    public void verifyAccountV2(String accountType,String email,String phone,String countryCode,String regionCode, IRSHttpReqCallback cb);
    public void verifyEmail(String email, IRSHttpReqCallback cb);
    /**
     * Registration generations. The first takes zone, userName, authType and device details. V2
     * switches to userAuthType with separate email and phone plus countryCode and iso. V3 adds
     * sellServerId to V2's arguments.
     */
    public void userRegister(String zone,String userName,String password,String captcha,String nickName,String email,String company,String address,int authType,String deviceId,String deviceName,String imei, IRSHttpReqCallback cb);
    public void userRegisterV2(String userAuthType,String email,String phoneNum,String countryCode,String iso,String captcha,String nickname,String regPwd,String org,String addr, IRSHttpReqCallback cb);
    public void userRegisterV3(String userAuthType,String email,String phoneNum,String sellServerId,String countryCode,String iso,String captcha,String nickname,String regPwd,String org,String addr, IRSHttpReqCallback cb);

    public void modifyPhone(String userId, String password, String countryCode, String iso, String phone, String captcha,  IRSHttpReqCallback cb);
    public void getBatchConversationInfo(String unionIds, String groupIds, String currentUserId,  IRSHttpReqCallback cb);
    public void modifyPassword(String userId, String oldPwd, String newPwd, IRSHttpReqCallback cb);
    public void modifyEmail(String userId,String password,String email,String captcha, IRSHttpReqCallback cb);
    public void modifyGetCaptchaDev(String userId, String pwd, String deviceName, String deviceId, IRSHttpReqCallback cb);
    /**
     * brands here and serves in the next method are Integer lists, so these ids go as numbers
     * rather than the Strings other methods use.
     */
    public void modifyBrands(String userId, List<Integer> brands, IRSHttpReqCallback cb);
    public void modifyServices(String userId, List<Integer> serves, IRSHttpReqCallback cb);

    /**
     * The only input is isManager; no user id is passed, here or in getSalesmenList.
     */
    public void getTechniciansList( boolean isManager, IRSHttpReqCallback cb);
    public void getSalesmenList( boolean isManager, IRSHttpReqCallback cb);
    public void getUserPersonalInfoForToken(String token, IRSHttpReqCallback cb);
    public void getRongUserInfo(String userName,String currentUserId,IRSHttpReqCallback rsl);
    public void getRongUserInfoBatch(String userNames,String currentUserId,IRSHttpReqCallback rsl);
    public void searchUser(String fuzzy, IRSHttpReqCallback cb);
    public void getUserTechInfo(String userId,IRSHttpReqCallback rsl);
    public void searchUserDetailInfo(String userId,String targetId,IRSHttpReqCallback rsl);
    public Object getSellerCustomers(String sellerId);
    public void uploadAvatar(String userId,String type,String avatarPath,IRSHttpReqCallback rsl);
    /**
     * type is an int here, while uploadAvatar takes its type as a String.
     */
    public void downloadFile(int type,String fileName,IRSHttpReqCallback rsl);
    public void getRegNetCaptchaIcon(String deviceId, IRSHttpReqCallback cb);

    public void getBrandList(IRSHttpReqCallback cb);


    /**
     * Group operations name the acting user as userId and the group as groupId; member is the
     * member acted on.
     */
    public void addGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void deleteGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void getGroupInfo(String userId,String groupId, IRSHttpReqCallback cb);
    public void getGroupMembers(String userId,String groupId, IRSHttpReqCallback cb);
    public void banGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void liftBanGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void confineGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void liftConfineGroupMember(String userId,String groupId,String member, IRSHttpReqCallback cb);
    public void setGroupOwner(String userId,String groupId,String member, IRSHttpReqCallback cb);
    /**
     * Argument order differs from the other group methods: target comes first and userId last, so
     * positional calls must not be copied from addGroupMember.
     */
    public void searchGroupMember(String target,String groupId,String userId, IRSHttpReqCallback cb);


    /**
     * The signature does not limit the int operation. RSHttpConst's GMM_ constants are this
     * package's int codes for member add, delete, ban, unban, confine and unconfine. final on an
     * interface method's parameters binds no implementation.
     */
    public void groupMemberManager(int operation, final String userId,final String groupId,final String member,final IRSHttpReqCallback cb);


    /**
     * Returns the batch result directly. The callback form is getBatchConversationInfo.
     */
    public Object getBatchConversationInfoSynReq(String unionIds, String groupIds, String currentUserId);


}
