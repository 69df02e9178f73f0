/*
 * Builds the outgoing YHMessage requests, one static method per server command. Each method starts
 * from YHMessage.rawMessage(), sets cmd from a C.RPC.CMD constant, a literal number or a caller
 * argument, and then appends fields in the exact order the receiver reads them. A field is either
 * a raw int, byte, byte array or string, or one JSON string that carries the whole body. Methods
 * declared throws Exception pass any failed put on to the caller. Methods that catch print the
 * stack trace and still return the message, holding only the fields added before the failure.
 * YHMessageParser.parser(YHMessage) later writes each field to the wire behind a two-byte length.
 */
package com.lanmerel.femv2.net.message;

import android.text.TextUtils;

import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static and builds its message without depending on any other
 * call having been made first.
 */
public class YHMessageFactory {

    /**
     * Sends the command alone with no fields; like the other field-less builders, it needs no put,
     * so nothing in its body can fail part way.
     */
    public static YHMessage heartbeat() throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_HEARTBEAT;
        return msg;
    }

    /**
     * Fields go out as login type, then name, then password. loginWithToken uses the same cmd with
     * the type fixed at 2 and a single token string, so the first int and the field count are what
     * separate the two shapes.
     */
    public static YHMessage login(String name, String pwd, int loginType) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_LOGIN;

        msg.putInt(loginType);
        msg.put(name);
        msg.put(pwd);
        return msg;
    }

    public static YHMessage loginWithToken(String token) throws Exception {
        System.out.println("netty:loginWithToken");
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_LOGIN;

        // login type 2: token
        msg.putInt(2);
        msg.put(token);
        return msg;
    }

    /**
     * Has no fields and declares no exception because it never calls put.
     */
    public static YHMessage logout() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_LOGOUT;
        return msg;
    }

    /**
     * The phone number is sent as a single string field, with no format check here.
     */
    public static YHMessage verificationCode(String phoneNum) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_SEND_CAPTCHA;
        msg.put(phoneNum);
        return msg;
    }

    public static YHMessage rongCloudToken() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GET_RONG_TOKEN;
        return msg;
    }

    /**
     * Writes one int followed by five strings in parameter order. Swapping two String arguments
     * still compiles but moves the values into the wrong slots on the wire.
     */
    public static YHMessage activeInfo(int type, String code, String sffi, String ffi, String esct, String esci) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_ACTIVEINFO;
        msg.putInt(type);
        msg.put(code);
        msg.put(sffi);
        msg.put(ffi);
        msg.put(esct);
        msg.put(esci);
        return msg;
    }

    public static YHMessage judgeActiveInfo(String code) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_JUDGEACTIVEINFO;
        msg.put(code);
        return msg;
    }

    public static YHMessage brandList() throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_BRANDLIST;
        return msg;
    }

    public static YHMessage serveList() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_SERVELIST;
        return msg;
    }

    /**
     * The id goes out as an int field, unlike getHistoryDiagnosisCount, which sends its user id as
     * a string.
     */
    public static YHMessage userDetail(int id) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_USERDETAILINFO;
        msg.putInt(id);
        return msg;
    }

    /**
     * Shares cmd CMD_CCDP_MODIFY_USERINFO with the name/nickname overload, so the two are told apart only by the
     * content and count of their fields.
     */
    public static YHMessage modifyUserInfo(int userId, byte[] md5, String uri) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_MODIFY_USERINFO;
        msg.putInt(userId);
        msg.put(md5);
        // TextUtils.isEmpty is true for both null and "", so either one drops the uri and leaves
        // two fields instead of three.
        if (!TextUtils.isEmpty(uri))
            msg.put(uri);
        return msg;
    }

    public static YHMessage modifyUserInfo(int userId, String name, String nickname) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_MODIFY_USERINFO;
        msg.putInt(userId);
        msg.put(name);
        // Only null drops the nickname; an empty string is still sent as a field, so this overload
        // and the md5 one treat "" differently.
        if (nickname != null)
            msg.put(nickname);
        return msg;
    }

    public static YHMessage userInfo() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_USERINFO;
        return msg;
    }

    /**
     * type is a short, but it is widened to int before putInt sees it, so it is written the same
     * way as page and limit.
     */
    public static YHMessage userList(int page, int limit, String key, short type) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_USERBYCONDITIONS;
        msg.putInt(page);
        msg.putInt(limit);
        msg.put(key);
        msg.putInt(type);
        return msg;
    }

    /**
     * Four strings in the order photo URL, phone, name, passid; nothing here checks them for null
     * or emptiness.
     */
    public static YHMessage userAuthentication(String photoUrl, String phoneNum, String name, String passid) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_USERAUTHENTICATION;
        msg.put(photoUrl);
        msg.put(phoneNum);
        msg.put(name);
        msg.put(passid);
        return msg;
    }

    /**
     * videoType goes before the assistee string.
     */
    public static YHMessage requestAssist(int videoType, String assistee) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_REQ_ASSIST;
        msg.putInt(videoType);
        msg.put(assistee);
        return msg;
    }

    public static YHMessage acceptAssist(int timeout) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ACCEPT_ASSIST;
        msg.putInt(timeout);
        return msg;
    }

    /**
     * Shares CMD_CCDP_ACCEPT_ASSIST with the one-argument overload and only adds a trailing string
     * after the timeout int.
     */
    public static YHMessage acceptAssist(int timeout, String msg1) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ACCEPT_ASSIST;
        msg.putInt(timeout);
        msg.put(msg1);
        return msg;
    }

    /**
     * reason goes before assistRole; both are plain ints.
     */
    public static YHMessage finishAssist(int reason, int assistRole) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_END_ASSIST;
        msg.putInt(reason);
        msg.putInt(assistRole);
        return msg;
    }

    public static YHMessage pushDeviceId(int screenType, int deviceType) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_PUSHDEVICEID;
        msg.putInt(screenType);
        msg.putInt(deviceType);
        return msg;
    }

    /**
     * Writes three ints, then the device id and msg2 as strings.
     */
    public static YHMessage remoteControl(int timeStamp, int serialNumber, int bizType, String devId, String msg2) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_PUSHREMOTECONTROL;
        msg.putInt(timeStamp);
        msg.putInt(serialNumber);
        msg.putInt(bizType);
        msg.put(devId);
        msg.put(msg2);
        return msg;
    }

    /**
     * Matches the five-argument remoteControl on the same cmd, with msg3 appended as a sixth
     * field.
     */
    public static YHMessage remoteControl(int timeStamp, int serialNumber, int bizType, String devId, String msg2, String msg3) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_PUSHREMOTECONTROL;
        msg.putInt(timeStamp);
        msg.putInt(serialNumber);
        msg.putInt(bizType);
        msg.put(devId);
        msg.put(msg2);
        msg.put(msg3);
        return msg;
    }

    public static YHMessage assistRecordFromMe(int serialNumber) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_ASSISTMETO;
        msg.putInt(serialNumber);
        return msg;
    }

    public static YHMessage assistRecordForMe(int serialNumber) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_ASSISTTOME;
        msg.putInt(serialNumber);
        return msg;
    }

    /**
     * The order is two ints, assistId and reason, then three strings: byebyeReason, recordId,
     * description.
     */
    public static YHMessage updateAssistReport(int assistId, int reason, String byebyeReason, String recordId, String description) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_UPDATE_ASSISTREPORT;
        msg.putInt(assistId);
        msg.putInt(reason);
        msg.put(byebyeReason);
        msg.put(recordId);
        msg.put(description);
        return msg;
    }

    /**
     * score goes before assistid.
     */
    public static YHMessage evaluate(int score, int assistid) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_EVALUATE;
        msg.putInt(score);
        msg.putInt(assistid);

        return msg;
    }

    public static YHMessage querReason() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_REASON;
        return msg;
    }

    /**
     * Sends only the page number; no page size is sent for this query.
     */
    public static YHMessage filterList(int pageNumber) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_FILTERLIST;
        msg.putInt(pageNumber);
        return msg;
    }

    public static YHMessage friendList() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_MYFRIEND;
        return msg;
    }

    /**
     * Uses the same cmd as the no-argument friendList but adds paging ints. Failures are printed
     * and swallowed, so the message can come back with zero or one paging field.
     */
    public static YHMessage friendList(int pageNumber, int pageSize) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_MYFRIEND;
        try {
            msg.putInt(pageNumber);
            msg.putInt(pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Each list entry becomes one JSON string element, so the list a, b is sent as the single
     * field ["a","b"] through contactRelation(String). An empty list sends "[]", and a null list
     * throws NullPointerException at list.size().
     */
    public static YHMessage contactRelation(ArrayList<String> list) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }
        return contactRelation(jsonArray.toString());
    }

    /**
     * raw is sent unchanged as the only field, so a caller passing its own string must already
     * have it in the expected JSON-array form.
     */
    public static YHMessage contactRelation(String raw) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_CONTACTSFRIEND;
        msg.put(raw);
        HexUtils.encodeHexStr(YHMessageParser.parser(msg).array());
        return msg;
    }

    public static YHMessage addFriend(int userId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_FRIEND;
        msg.putInt(userId);
        return msg;
    }

    public static YHMessage acceptFriend(int serialNumber) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ACCEPT_FRIEND;
        msg.putInt(serialNumber);
        return msg;
    }

    public static YHMessage deleteFriend(int friendId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_DELETE_FRIEND;
        msg.putInt(friendId);
        return msg;
    }

    public static YHMessage groupList() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_GROUP;

        return msg;
    }

    /**
     * The group name is the only field.
     */
    public static YHMessage newGroup(String groupName) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_GROUP;
        msg.put(groupName);

        return msg;
    }

    public static YHMessage groupInfo(int groupId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_GROUPINFO;
        msg.putInt(groupId);

        return msg;
    }

    /**
     * groupId goes before type; the meaning of each type value is set outside this code.
     */
    public static YHMessage quitOrDeleteGroup(int groupId, int type) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUITORDELETE_GROUP;
        msg.putInt(groupId);
        msg.putInt(type);

        return msg;
    }

    /**
     * Shares CMD_CCDP_UPDATE_GROUP with the byte[] overload. After groupId and type, this one
     * sends a content string and a trailing role int, while the other sends md5 bytes and a path
     * string.
     */
    public static YHMessage updateGroup(int groupId, int type, String content, int role) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_UPDATE_GROUP;
        msg.putInt(groupId);
        msg.putInt(type);
        msg.put(content);
        msg.putInt(role);

        return msg;
    }

    /**
     * Both ids go inside one JSON string field as numbers under the keys groupId and userId. A
     * failure is swallowed, and the message then returns with no fields.
     */
    public static YHMessage addMember2group(int groupId, int userId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GROUP_ADD_MEMBER;
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("userId", userId);
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The cmd comes from the caller, so this one builder serves any command whose body is the
     * single object with includeAdmin set to true.
     */
    public static YHMessage getManagerList(int cmd) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = cmd;
        JSONObject json = new JSONObject();
        try {
            json.put("includeAdmin", true);   //包括管理员
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage updateGroup(int groupId, int type, byte[] md5, String filePath) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_UPDATE_GROUP;
        msg.putInt(groupId);
        msg.putInt(type);

        // The md5 is appended as a raw byte field ahead of the path string.
        msg.put(md5);
        msg.put(filePath);

        return msg;
    }

    /**
     * Writes the int sessionId, then description, uuid and session as strings.
     */
    public static YHMessage addReportGroup(int sessionId, String description, String uuid, String session) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ADD_REPORTGROUP;
        msg.putInt(sessionId);
        msg.put(description);
        msg.put(uuid);
        msg.put(session);
        return msg;
    }

    public static YHMessage queryReportReason() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_REPORTREASON;
        return msg;
    }

    public static YHMessage deleteAssistRecordForMe() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_DELETE_ASSISTTOMERECORD;
        return msg;
    }

    public static YHMessage deleteAssistRecordFromMe() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_DELETE_ASSISTMETORECORD;
        return msg;
    }

    public static YHMessage selectFriendRelation() {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_SELECT_FRIEND_RELATION;
        return msg;
    }

    public static YHMessage TranslateFilePath(String languageSrc, String srcFile, String dstFile) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        // The cmd is a literal number here rather than a C.RPC.CMD constant.
        msg.cmd = 10747947;
        // languageSrc must be a decimal int. Otherwise Integer.parseInt throws
        // NumberFormatException out of this method and no message is returned.
        msg.putInt(Integer.parseInt(languageSrc));
        // dstFile is appended before srcFile, the reverse of the parameter order, so the wire
        // order is language, destination, source.
        msg.put(dstFile);
        msg.put(srcFile);

        return msg;
    }

    /**
     * Writes deviceId, then resultStatus.
     */
    public static YHMessage pushSRCVersionCompareResult(int deviceId, int resultStatus) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_SRC_VERSION;
        msg.putInt(deviceId);
        msg.putInt(resultStatus);

        return msg;
    }

    /**
     * Builds the same single-string body as getHistoryDiagnosis; the two differ only in cmd.
     */
    public static YHMessage pushHistoryDiagnosis(String history) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_HISTORY_DIAGNOSIS;
        msg.put(history);
        return msg;
    }

    public static YHMessage getHistoryDiagnosis(String history) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_SELECT_HISTORY_DIAGNOSIS;
        msg.put(history);
        return msg;
    }

    public static YHMessage getHistoryDiagnosisDetail(int diagnosisId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_HISTORY_DIAGNOSIS_DETAILE;
        msg.putInt(diagnosisId);
        return msg;
    }

    /**
     * userId is a String here and goes out as a string field, not through putInt.
     */
    public static YHMessage getHistoryDiagnosisCount(String userId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_HISTORY_DIAGNOSIS_DETAILE_COUNT;
        msg.put(userId);
        return msg;
    }

    public static YHMessage reqAssistLog(int sessionId) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_REQASSISTLOG;
        msg.putInt(sessionId);
        return msg;
    }

    public static YHMessage inviteContact(String phone) throws Exception {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_CONTACTS;
        msg.put(phone);
        return msg;
    }

    /**
     * Unlike the command builders above, this one also sets srcId, dstId and flag, which
     * parser(YHMessage) writes into the header. Its cmd is a literal number, the same one
     * feedbackTranslationMessage uses.
     */
    public static YHMessage translationMessage(int srcId, int dstId, short flag, int languageId, String ffi, String sffi, String sourceLanguage, String targetLanguage, String domain) {
        YHMessage msg = YHMessage.rawMessage();
        msg.srcId = srcId;
        msg.dstId = dstId;
        msg.flag = flag;
        msg.cmd = 10747978;
        try {
            // A single zero byte is the first field, ahead of the JSON body.
            msg.put((byte) 0);
            JSONObject json = new JSONObject();
            // Arguments are stored under the keys exactly as written: languageId under "cmd", ffi
            // under "ip", sffi under "resourceVersion", sourceLanguage under "icon",
            // targetLanguage under "nickName" and domain under "token".
            json.put("cmd", languageId);
            json.put("ip", ffi);
            json.put("resourceVersion", sffi);
            json.put("icon", sourceLanguage);
            json.put("nickName", targetLanguage);
            json.put("token", domain);
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static YHMessage feedbackTranslationMessage(int srcId, int dstId, short flag, int languageId, String ffi) {
        YHMessage msg = YHMessage.rawMessage();
        msg.srcId = srcId;
        msg.dstId = dstId;
        msg.flag = flag;
        msg.cmd = 10747978;

        try {
            JSONObject json = new JSONObject();
            json.put("cmd", languageId);
            json.put("message", ffi);
            // Here the JSON is built before the zero byte is put. A JSON failure therefore leaves
            // no fields at all, whereas in translationMessage the leading byte is already in
            // place.
            msg.put((byte) 0);
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * sessionId goes before userId; a failure is printed and the message may return with fewer
     * fields.
     */
    public static YHMessage setAssistor(int sessionId, int userId) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_ASSITOR_SETTING;
        try {
            msg.putInt(sessionId);
            msg.putInt(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage getRegisterCode(String phone) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GET_REGISTER_CODE;
        try {
            msg.put(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The caller's JSON text is passed through as one string field without parsing, in the same
     * way as in resetPassword, bindDevWithUser and setMainBind.
     */
    public static YHMessage register(String json) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_REGISTER;
        try {
            msg.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage resetPassword(String json) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_FORGET_PASSWORD;
        try {
            msg.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage bindDevWithUser(String json) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_BIND_DEVUSER;
        try {
            msg.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The page int comes before the caller's JSON string.
     */
    public static YHMessage getBindDeviceList(int page, String json) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GET_DEVICE_LIST;
        try {
            msg.putInt(page);
            msg.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage setMainBind(String json) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_SET_MAIN_BIND;
        try {
            msg.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage getUserNickNameInfo(int userId) {
        // Turns the int into its decimal text, so 42 is sent as the quoted string "42".
        return getUserNickNameInfo(userId + "");
    }

    public static YHMessage getUserNickNameInfo(String userId) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_QUERY_USERNICKNAME;
        try {
            // userId is spliced into the JSON text without escaping, so it must not contain a
            // quote or backslash. For example, 42 gives {"userId":"42"} and a null gives
            // {"userId":"null"}. Locale.ENGLISH keeps the output independent of the device locale.
            String str = String.format(Locale.ENGLISH, "{\"userId\":\"%s\"}", userId);
            msg.put(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage getGroupLimitInfoList(int groupId) {
        return getGroupLimitInfoList(String.valueOf(groupId));
    }

    /**
     * Same body as getGroupLimitInfoList, but sent under cmd CMD_CCDP_GET_GROUP_LIMIT_INFO_LIST_CONFINED.
     */
    public static YHMessage getGroupLimitInfoListConfined(int groupId) {
        // Delegates to the String overload, so the id is sent as a quoted decimal string.
        return getGroupLimitInfoListConfined(String.valueOf(groupId));
    }

    public static YHMessage getGroupLimitInfoList(String groupId) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GET_GROUP_LIMIT_INFO_LIST_BAN;
        try {
            // Uses the same unescaped splicing as getUserNickNameInfo, so groupId 7 becomes
            // {"groupId":"7"} with the number quoted.
            String str = String.format(Locale.ENGLISH, "{\"groupId\":\"%s\"}", groupId);
            msg.put(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage getGroupLimitInfoListConfined(String groupId) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GET_GROUP_LIMIT_INFO_LIST_CONFINED;
        try {
            String str = String.format(Locale.ENGLISH, "{\"groupId\":\"%s\"}", groupId);
            msg.put(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * cmd comes from the caller. The same four keys go out for every event, with reason under
     * "reason".
     */
    public static YHMessage groupUserEvent(int cmd, int groupId, int userId, int minute, String reason) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = cmd;
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("userId", userId);
            json.put("minute", minute);
            // On the org.json JSONObject used here, putting a null reason removes the key, so the
            // body then holds only groupId, userId and minute.
            json.put("reason", reason);
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static YHMessage getGroupMemberList(int groupId, int pageNum, List<String> ids) {
        YHMessage msg = YHMessage.rawMessage();
        msg.cmd = C.RPC.CMD.CMD_CCDP_GROUP_GET_MEMBERS;
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("pageNum", pageNum);
            JSONArray jsonArray = new JSONArray();
            // A null list still sends users as an empty array.
            if (ids != null) {
                for (String item : ids) {
                    // Each id is parsed to an int, so "12" is stored as the number 12. A
                    // non-numeric id throws NumberFormatException, which the catch swallows, and
                    // the message returns with no field.
                    jsonArray.put(Integer.parseInt(item));
                }
            }
            json.put("users", jsonArray);
            msg.put(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

}
