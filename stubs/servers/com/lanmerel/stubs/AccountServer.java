package com.lanmerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's tech-circle account server, the root RongYunServerHttp talks to
 * ("<host>/technician"): form POSTs to /technician/ajax/..., answered {"status", "content"}, and
 * the learning page's article index (/technician/article/frontIndex) in the asked language.
 * Accounts live in memory (a sales consultant and two technicians to start with); passwords are kept
 * as the MD5 hex the app sends. Verification codes are made per purpose and address and "sent" by
 * printing them, as a text message or mail would bring them; text messages reach only +86
 * numbers, other regions get SMS_NOT_AVAILABLE. Three wrong passwords in a row make the next
 * password login ask for a code as well (SYS_NEED_RECHECK_ACCOUNT). For the chat it names
 * conversations (with the asking user's remarks), lists a seller's customers and the sales
 * consultants, and runs the customer-service reception: a user without a seller is handed to the
 * consultants' reception hall, through the IM server's delivery, until one takes him.
 * <p>
 * The tech circle's friends and groups (/ajax/friend/..., /ajax/group/..., the technician search
 * and card, the sales and technician lists) are answered from friend requests, friendships and
 * groups kept in memory beside the accounts; the IM server API stand-in (ImServerApi) shares the
 * groups. A group administrator (an account with neither the sales nor the technician role) starts
 * with two groups; Mike Ross and the administrator have asked Tech Wang to be friends, and Tech Wang
 * and Sales Lee are friends, and so are the administrator and Li Ming. A group made here has its
 * creator as owner. Each member operation is told to the group through the IM server API as the app's
 * member-event message.
 */
public class AccountServer implements HttpHandler {
    public static final String ROOT = "/technician";

    /** The technician the server starts with. */
    public static final String TECH_EMAIL = "tech@example.com";
    public static final String TECH_PHONE = "13800000001";
    public static final String TECH_PASSWORD = "tech1234";
    public static final String TECH_NICK_NAME = "Tech Wang";
    /** A technician with a phone number outside China, which text messages cannot reach. */
    public static final String US_TECH_EMAIL = "mike@example.com";
    public static final String US_TECH_PHONE = "2025550100";
    /** The sales consultant the server starts with, found by employee number. */
    public static final String SELLER_EMPLOYEE_NUMBER = "1001";
    public static final String SELLER_NAME = "Sales Lee";
    /** The group administrator the server starts with (no sales or technician role). */
    public static final String ADMIN_EMAIL = "admin@example.com";
    public static final String ADMIN_PASSWORD = "admin1234";
    /** The groups the server starts with: the first has the seller, Tech Wang and the administrator. */
    public static final int GROUP_KEYS = 301;
    public static final String GROUP_KEYS_NAME = "Key programmers";
    public static final int GROUP_ECU = 302;
    public static final String GROUP_ECU_NAME = "ECU tuning";

    /** The sales consultant's login, and a regular user (no seller yet) for the chat. */
    public static final String SELLER_EMAIL = "sales@example.com";
    public static final String SELLER_PASSWORD = "sales1234";
    public static final String USER_EMAIL = "user@example.com";
    public static final String USER_PASSWORD = "user1234";
    public static final String USER_NICK_NAME = "Li Ming";
    /** A second sales consultant, and a regular user whose consultant he is. */
    public static final String SECOND_SELLER_EMAIL = "sales2@example.com";
    public static final String SECOND_SELLER_NAME = "Sales Zhao";
    public static final String CUSTOMER_EMAIL = "customer@example.com";
    public static final String CUSTOMER_PASSWORD = "customer1234";
    /** The group of the sales consultants' reception hall (TechCircleAction RECEPTION_HALL). */
    public static final String RECEPTION_HALL_ID = "d5aae712-3060-4d42-97a6-9c5fc3044bd8";

    private static final int WRONG_PASSWORDS_BEFORE_RECHECK = 3;
    private static final String ARTICLES_EN = "<html><head><title>Learning</title></head><body><h1>Articles</h1>"
            + "<ul><li>Reading a key's chip</li><li>Adding a key to a car</li></ul></body></html>";
    private static final String ARTICLES_ZH = "<html><head><title>学习</title></head><body><h1>文章</h1>"
            + "<ul><li>读取钥匙芯片</li><li>为汽车添加钥匙</li></ul></body></html>";

    private static AccountServer current;

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private final Map<String, String[]> remarks = new HashMap<>();
    private final List<int[]> friendRequests = new ArrayList<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextUserId = 1001;
    private int nextSequence = 1;
    private int nextGroupId = GROUP_ECU + 1;

    private static final Object[][] BRANDS = {{1, "Audi", "audi.png"}, {2, "BMW", "bmw.png"},
            {3, "Toyota", "toyota.png"}, {4, "Ford", "ford.png"}};
    private static final Object[][] SERVICES = {{1, "Key programming"}, {2, "ECU repair"},
            {3, "Immobilizer"}, {4, "Mileage correction"}};
    private static final String[][] ZONES = {{"CN", "China", "中国", "86"}, {"US", "United States", "美国", "1"},
            {"GB", "United Kingdom", "英国", "44"}, {"DE", "Germany", "德国", "49"},
            {"FR", "France", "法国", "33"}, {"JP", "Japan", "日本", "81"}};

    /** Registers the paths under ROOT on the HTTP stand-in. */
    public static AccountServer register(LocalServer http) {
        AccountServer server = new AccountServer();
        http.route(ROOT + "/", server);
        current = server;
        return server;
    }

    /** The account server of the stand-ins started last. */
    public static AccountServer current() {
        return current;
    }

    private AccountServer() {
        Account seller = newAccount(SELLER_EMAIL, "86", "CN", "13800000000", md5Hex(SELLER_PASSWORD), SELLER_NAME);
        seller.roleIds.add(1);
        seller.employeeNumber = SELLER_EMPLOYEE_NUMBER;
        Account tech = newAccount(TECH_EMAIL, "86", "CN", TECH_PHONE, md5Hex(TECH_PASSWORD), TECH_NICK_NAME);
        tech.roleIds.add(2);
        tech.sellServerId = seller.unionId;
        newAccount(US_TECH_EMAIL, "1", "US", US_TECH_PHONE, md5Hex("mike1234"), "Mike Ross").roleIds.add(2);
        addChatAccounts();
        startFriendsAndGroups();
    }

    /**
     * The last code sent to address: an email, or a phone number as "+<country code> <number>".
     * Null when none was sent.
     */
    public synchronized String codeSentTo(String address) {
        return sent.get(address.toLowerCase(Locale.ROOT));
    }

    /** The form fields of the last request to path (e.g. "/ajax/user/login-v3.get"). */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> form = LocalServer.params(exchange);
        if (path.equals("/article/frontIndex")) {
            LocalServer.reply(exchange, 200, ("zh-cn".equals(form.get("lang")) ? ARTICLES_ZH : ARTICLES_EN)
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            return;
        }
        JSONObject reply;
        try {
            reply = answer(path, form);
        } catch (JSONException | NumberFormatException e) {
            reply = null;
        }
        if (reply == null) {
            LocalServer.reply(exchange, 404, "no such path " + path);
            return;
        }
        LocalServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) throws JSONException {
        lastForms.put(path, f);
        switch (path) {
            case "/ajax/user/get-captcha-v4.get":
                return captcha(f);
            case "/ajax/user/login-v3.get":
                return login(f);
            case "/ajax/user/verify-account-v2.get": {
                Account a = find(f.get("accountType"), f.get("email"), f.get("countryCode"), f.get("phone"));
                return a != null ? error(alreadyRegistered(f.get("accountType"))) : ok("");
            }
            case "/ajax/user/find-seller-byemployeenum.get": {
                for (Account a : accounts) {
                    if (a.employeeNumber != null && a.employeeNumber.equals(f.get("employeeNumber"))) {
                        return ok(new JSONObject().put("unionId", a.unionId).put("displayName", a.nickName)
                                .put("userAvatar", a.icon));
                    }
                }
                return error("No sales consultant has the employee number " + f.get("employeeNumber"));
            }
            case "/ajax/user/register-v3.get":
                return register(f);
            case "/ajax/user/reset-password-v4.get": {
                Account a = find(f.get("accountType"), f.get("email"), f.get("countryCode"), f.get("phone"));
                if (a == null) {
                    return error("This account is not registered");
                }
                if (!takeCode("RESET_PASSWORD", address(f.get("accountType"), f.get("email"), f.get("countryCode"), f.get("phone")), f.get("captcha"))) {
                    return error("Wrong verification code");
                }
                a.password = f.get("password");
                a.wrongPasswords = 0;
                return ok("UPDATED");
            }
            case "/ajax/user/modify-password.get": {
                Account a = byUnionId(f.get("unionId"));
                if (a == null || !a.passwordIs(f.get("oldPassword"))) {
                    return error("The old password is incorrect");
                }
                a.password = f.get("password");
                return ok("UPDATED");
            }
            case "/ajax/user/modify-email.get": {
                Account a = byUnionId(f.get("unionId"));
                if (a == null || !a.passwordIs(f.get("password"))) {
                    return error("The password is incorrect");
                }
                if (find("EMAIL", f.get("email"), null, null) != null) {
                    return error(alreadyRegistered("EMAIL"));
                }
                if (!takeCode("MODIFY", address("EMAIL", f.get("email"), null, null), f.get("captcha"))) {
                    return error("Wrong verification code");
                }
                a.email = f.get("email");
                return ok("UPDATED");
            }
            case "/ajax/user/modify-phone.get": {
                Account a = byUnionId(f.get("unionId"));
                String cc = digits(f.get("countryCode"));
                if (a == null || !a.passwordIs(f.get("password"))) {
                    return error("The password is incorrect");
                }
                if (find("PHONE", null, cc, f.get("phone")) != null) {
                    return error(alreadyRegistered("PHONE"));
                }
                // Codes come by text message, which only +86 numbers get.
                if ("86".equals(cc) && !takeCode("MODIFY", address("PHONE", null, cc, f.get("phone")), f.get("captcha"))) {
                    return error("Wrong verification code");
                }
                a.countryCode = cc;
                a.regionCode = f.get("iso");
                a.phone = f.get("phone");
                return ok("UPDATED");
            }
            case "/ajax/user/personal-v2.get": {
                Account a = byToken(f.get("token"));
                if (a == null) {
                    return ok(new JSONObject().put("status", "LOGIN_TOKEN_INVALID"));
                }
                return ok(new JSONObject().put("status", "ok").put("userId", a.userId).put("nickName", a.nickName)
                        .put("icon", a.icon).put("sex", a.sex).put("email", a.email).put("address", a.address)
                        .put("company", a.company).put("mobile", a.phone).put("rongToken", a.rongToken));
            }
            case "/ajax/user/personal.get": {
                Account a = byUserId(f.get("userId"));
                if (a == null) {
                    return error("No such user");
                }
                return ok(new JSONObject().put("nickName", a.nickName).put("icon", a.icon).put("sex", a.sex)
                        .put("email", a.email).put("address", a.address).put("company", a.company)
                        .put("realName", a.realName).put("contact", a.phone).put("zone", a.zone));
            }
            case "/ajax/user/modify.get":
                return modify(f);
            case "/ajax/user/personal-setup.get": {
                Account a = byUserId(f.get("userId"));
                if (a == null) {
                    return error("No such user");
                }
                return ok(new JSONObject().put("userId", a.userId).put("nickName", a.nickName).put("icon", a.icon)
                        .put("description", a.description).put("timeStart", a.timeStart).put("timeEnd", a.timeEnd)
                        .put("brands", items(BRANDS, a.brands)).put("services", items(SERVICES, a.services)));
            }
            case "/ajax/res/query-brands.get":
                return ok(items(BRANDS, null));
            case "/ajax/res/query-services.get":
                return ok(items(SERVICES, null));
            case "/ajax/res/zone.get": {
                JSONArray zones = new JSONArray();
                for (String[] z : ZONES) {
                    zones.put(new JSONObject().put("countryCode", z[0]).put("countryEn", z[1])
                            .put("countryCn", z[2]).put("countryNo", z[3]));
                }
                return ok(zones);
            }
            case "/ajax/user/save-brands.get":
            case "/ajax/user/save-serves.get": {
                Account a = byUserId(f.get("userId"));
                String ids = path.endsWith("save-brands.get") ? f.get("brands") : f.get("serves");
                if (a == null || ids == null || ids.isEmpty()) {
                    return error("Nothing to save");
                }
                List<Integer> list = path.endsWith("save-brands.get") ? a.brands : a.services;
                list.clear();
                for (String id : ids.split(";")) {
                    list.add(Integer.parseInt(id.trim()));
                }
                return ok("");
            }
            case "/ajax/user/save-verify-device.get": {
                Account a = byUserId(f.get("userId"));
                if (a == null || !a.passwordIs(f.get("password"))) {
                    return error("The password is incorrect");
                }
                a.devices.put(f.get("deviceId"), f.get("deviceName"));
                return ok("");
            }
            default:
                return chat(path, f);
        }
    }

    private JSONObject captcha(Map<String, String> f) throws JSONException {
        String type = f.get("accountType");
        String business = f.get("businessType");
        String address = address(type, f.get("email"), f.get("countryCode"), f.get("phone"));
        if (address == null) {
            return error("PHONE".equals(type) ? "Enter a phone number" : "Enter an email address");
        }
        Account a = find(type, f.get("email"), f.get("countryCode"), f.get("phone"));
        if (("LOGIN".equals(business) || "RESET_PASSWORD".equals(business)) && a == null) {
            return error("This account is not registered");
        }
        if (("REGISTER".equals(business) || "MODIFY".equals(business)) && a != null) {
            return error(alreadyRegistered(type));
        }
        if ("PHONE".equals(type) && !"86".equals(digits(f.get("countryCode")))) {
            String mail = a != null && a.email != null ? " (" + a.email + ")" : "";
            return new JSONObject().put("status", "SMS_NOT_AVAILABLE")
                    .put("content", "Text messages cannot reach this region, verify by email instead" + mail);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String sequence = String.valueOf(nextSequence++);
        codes.put(business + "|" + address, code);
        sent.put(address, code);
        System.out.println("[AccountServer] to " + address + ": your " + business + " verification code is "
                + code + " (No. " + sequence + ")");
        return ok(new JSONObject().put("code", "SUCCESS").put("message", "The verification code has been sent. ")
                .put("data", new JSONObject().put("sequence", sequence)));
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        String type = f.get("accountType");
        Account a = find(type, f.get("email"), f.get("countryCode"), f.get("phone"));
        if (a == null) {
            return error("This account is not registered");
        }
        String address = address(type, f.get("email"), f.get("countryCode"), f.get("phone"));
        String captcha = f.get("captcha");
        if ("CODE".equals(f.get("verifyType"))) {
            if (!takeCode("LOGIN", address, captcha)) {
                return error("Wrong verification code");
            }
        } else {
            boolean recheck = a.wrongPasswords >= WRONG_PASSWORDS_BEFORE_RECHECK;
            if (recheck && (captcha == null || captcha.isEmpty())) {
                return new JSONObject().put("status", "SYS_NEED_RECHECK_ACCOUNT")
                        .put("content", "Too many wrong passwords: get a verification code and enter it with your password");
            }
            if (!a.passwordIs(f.get("password"))) {
                a.wrongPasswords++;
                return error("The account or password is incorrect");
            }
            if (recheck && !takeCode("LOGIN", address, captcha)) {
                return error("Wrong verification code");
            }
        }
        a.wrongPasswords = 0;
        return ok(loginContent(a));
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String type = f.get("verify");
        String cc = digits(f.get("countryCode"));
        if (find("EMAIL", f.get("email"), null, null) != null || find("PHONE", null, cc, f.get("phone")) != null) {
            return error(alreadyRegistered(type));
        }
        if (!takeCode("REGISTER", address(type, f.get("email"), cc, f.get("phone")), f.get("captcha"))) {
            return error("Wrong verification code");
        }
        String seller = f.get("sellServerId");
        if (seller != null && !seller.isEmpty() && byUnionId(seller) == null) {
            return error("No such sales consultant");
        }
        Account a = newAccount(f.get("email"), cc, f.get("iso"), f.get("phone"), f.get("password"), f.get("nickname"));
        a.roleIds.add(2);
        a.company = f.get("company");
        a.address = f.get("address");
        a.sellServerId = seller;
        return ok(loginContent(a));
    }

    private JSONObject modify(Map<String, String> f) throws JSONException {
        Account a = byUserId(f.get("userId"));
        String value = f.get("val");
        if (a == null) {
            return error("No such user");
        }
        switch (String.valueOf(f.get("key"))) {
            case "2":
                a.sex = Integer.parseInt(value);
                break;
            case "3":
                a.icon = value;
                break;
            case "4":
                a.nickName = value;
                break;
            case "6": {
                JSONObject time = new JSONObject(value);
                a.timeStart = time.getString("serveStartTime");
                a.timeEnd = time.getString("serveEndTime");
                break;
            }
            case "7":
                a.description = value;
                break;
            case "10":
                a.email = value;
                break;
            case "11":
                a.company = value;
                break;
            case "12":
                a.realName = value;
                break;
            case "13":
                a.address = value;
                break;
            case "14":
                a.zone = value;
                break;
            default:
                return error("Unknown item " + f.get("key"));
        }
        return ok("");
    }

    // ---- chat: conversation names, remarks, the seller's customers, customer-service reception ----

    private void addChatAccounts() {
        newAccount(USER_EMAIL, "86", "CN", "13800000002", md5Hex(USER_PASSWORD), USER_NICK_NAME).roleIds.add(0);
        Account seller = newAccount(SECOND_SELLER_EMAIL, "86", "CN", "13800000004", md5Hex("sales5678"), SECOND_SELLER_NAME);
        seller.roleIds.add(1);
        Account customer = newAccount(CUSTOMER_EMAIL, "86", "CN", "13800000003", md5Hex(CUSTOMER_PASSWORD), "Zhang Wei");
        customer.roleIds.add(0);
        customer.sellServerId = seller.unionId;
    }

    /** The chat's paths; the others go on to the friends and groups. */
    private JSONObject chat(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "/ajax/user/rong-conversation-info-batch.get":
                return conversationInfo(f.get("unionIds"), f.get("groupIds"), f.get("currentUserId"));
            case "/ajax/user/add-remark.get":
                remarks.put(f.get("currentUserId") + "|" + f.get("targetId"),
                        new String[]{f.get("noteName"), f.get("remark")});
                return ok("SUCCESS");
            case "/ajax/user/seller-customers-page.get":
                return sellerCustomers(f.get("sellerId"), Integer.parseInt(f.get("pageNum")), Integer.parseInt(f.get("pageSize")));
            case "/ajax/user/query-by-roleId.get": {
                JSONArray list = new JSONArray();
                for (Account a : accounts) {
                    if (a.roleIds.contains(Integer.parseInt(f.get("roleId")))) {
                        list.put(new JSONObject().put("unionId", a.unionId).put("displayName", a.nickName)
                                .put("userAvatar", a.icon));
                    }
                }
                return ok(list);
            }
            case "/ajax/user/change-seller.get": {
                Account a = byUnionId(f.get("unionId"));
                if (a == null || byUnionId(f.get("sellServerId")) == null) {
                    return error("No such user");
                }
                a.sellServerId = f.get("sellServerId");
                return ok("UPDATED");
            }
            case "/ajax/user/apply-change-seller.get": {
                Account user = byUnionId(f.get("userId"));
                Account to = byUnionId(f.get("toSellerId"));
                if (user == null || to == null || !to.roleIds.contains(1)) {
                    return error("No such sales consultant");
                }
                return ok("Apply sended");
            }
            case "/ajax/chat/send-reception.get":
                return sendReception(new JSONObject(f.get("data")));
            case "/ajax/chat/start-service.get":
                return startService(new JSONObject(f.get("data")));
            default:
                return answerSocial(path, f);
        }
    }

    /** Names and portraits of users and groups, with the asking user's note names and remarks. */
    private JSONObject conversationInfo(String unionIds, String groupIds, String currentUserId) throws JSONException {
        JSONArray users = new JSONArray();
        for (String id : split(unionIds)) {
            Account a = byUnionId(id);
            if (a != null) {
                users.put(named(id, a.nickName, a.icon, currentUserId));
            }
        }
        JSONArray groups = new JSONArray();
        for (String id : split(groupIds)) {
            Account owner = id.startsWith("sg-") ? byUnionId(id.substring(3)) : null;
            if (RECEPTION_HALL_ID.equals(id)) {
                groups.put(named(id, "Reception hall", "", currentUserId));
            } else if (owner != null) {
                groups.put(named(id, owner.nickName + "'s tech group", "", currentUserId));
            }
        }
        return ok(new JSONObject().put("users", users).put("groups", groups));
    }

    private JSONObject named(String id, String name, String portrait, String currentUserId) throws JSONException {
        String[] remark = remarks.get(currentUserId + "|" + id);
        return new JSONObject().put("id", id).put("name", name).put("portraitUri", portrait)
                .put("noteName", remark != null ? remark[0] : "").put("remark", remark != null ? remark[1] : "");
    }

    /** One page of the customers whose seller is sellerId. */
    private JSONObject sellerCustomers(String sellerId, int pageNum, int pageSize) throws JSONException {
        List<Account> customers = new ArrayList<>();
        for (Account a : accounts) {
            if (sellerId != null && sellerId.equals(a.sellServerId)) {
                customers.add(a);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(customers.size(), pageNum * pageSize); i++) {
            list.put(new JSONObject().put("unionId", customers.get(i).unionId)
                    .put("displayName", customers.get(i).nickName).put("userAvatar", customers.get(i).icon));
        }
        int pages = Math.max(1, (customers.size() + pageSize - 1) / pageSize);
        return ok(new JSONObject().put("pageNum", pageNum).put("pages", pages).put("list", list));
    }

    /**
     * A user wrote to the online customer service: with a seller already, he is told to switch to
     * him; else his messages go as a reception notice (YH:SrvMsg, valid) to every sales
     * consultant's reception hall.
     */
    private JSONObject sendReception(JSONObject data) throws JSONException {
        JSONObject content = data.getJSONObject("content");
        Account user = byUnionId(content.getJSONObject("yhUser").optString("id"));
        if (user == null) {
            return error("No such user");
        }
        if (user.sellServerId != null && !user.sellServerId.isEmpty()) {
            return ok(new JSONObject().put("code", "NEED_SIWTCH_CONVERSATION")
                    .put("data", new JSONObject().put("sellerId", user.sellServerId)));
        }
        content.put("valid", 1);
        content.getJSONObject("yhUser").put("name", user.nickName);
        for (Account a : accounts) {
            if (a.roleIds.contains(1)) {
                deliver(a.unionId, io.rong.imlib.model.Conversation.ConversationType.GROUP, RECEPTION_HALL_ID,
                        user.unionId, "YH:SrvMsg", content);
            }
        }
        return ok(new JSONObject().put("code", "WAITING"));
    }

    /** A sales consultant takes a waiting user: the user's seller becomes him. */
    private JSONObject startService(JSONObject data) throws JSONException {
        Account user = byUnionId(data.getJSONObject("yhUser").optString("id"));
        Account seller = byUnionId(data.optString("sellerId"));
        if (user == null || seller == null) {
            return error("No such user");
        }
        if (user.sellServerId != null && !user.sellServerId.isEmpty()) {
            return error("This user has already been received");
        }
        user.sellServerId = seller.unionId;
        return ok(new JSONObject().put("code", "SUCCESS"));
    }

    /**
     * The IM server's delivery of a message to user toUnionId, as the maker's server sends it
     * through the IM server API; the stand-in IM client keeps it in that user's store.
     */
    static void deliver(String toUnionId, io.rong.imlib.model.Conversation.ConversationType type, String targetId,
                        String sender, String objectName, JSONObject content) {
        io.rong.imlib.RongIMClient.getInstance().receiveMessage(toUnionId, type, targetId, sender, objectName,
                content.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The unionId of the account with this email. */
    public synchronized String unionIdOf(String email) {
        Account a = find("EMAIL", email, null, null);
        return a == null ? null : a.unionId;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private JSONObject loginContent(Account a) throws JSONException {
        a.token = newToken();
        a.rongToken = a.unionId + ":" + newToken();
        return new JSONObject().put("status", "ok").put("userId", a.userId).put("unionId", a.unionId)
                .put("nickName", a.nickName).put("icon", a.icon).put("token", a.token).put("rongToken", a.rongToken)
                .put("valid", 1).put("role", a.roleIds.isEmpty() ? 0 : a.roleIds.get(0))
                .put("roleIds", new JSONArray(a.roleIds)).put("sellServerId", a.sellServerId == null ? "" : a.sellServerId)
                .put("mobile", a.phone).put("email", a.email);
    }

    private JSONArray items(Object[][] all, List<Integer> selected) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object[] item : all) {
            if (selected == null || selected.contains(item[0])) {
                JSONObject o = new JSONObject().put("id", item[0]).put("name", item[1]);
                if (item.length > 2) {
                    o.put("logo", item[2]);
                }
                array.put(o);
            }
        }
        return array;
    }

    private Account newAccount(String email, String countryCode, String regionCode, String phone, String password, String nickName) {
        Account a = new Account();
        a.userId = nextUserId++;
        // The IM id is the user id: the app opens a friend's chat with it (FriendInfoActivity, the contact list).
        a.unionId = String.valueOf(a.userId);
        a.email = email;
        a.countryCode = countryCode;
        a.regionCode = regionCode;
        a.zone = "+" + countryCode;
        a.phone = phone;
        a.password = password;
        a.nickName = nickName;
        accounts.add(a);
        return a;
    }

    /** The account an email, or a country code and phone number, names. */
    private Account find(String type, String email, String countryCode, String phone) {
        String address = address(type, email, countryCode, phone);
        for (Account a : accounts) {
            if (address != null && (address.equals(address("EMAIL", a.email, null, null))
                    || address.equals(address("PHONE", null, a.countryCode, a.phone)))) {
                return a;
            }
        }
        return null;
    }

    private Account byUnionId(String unionId) {
        for (Account a : accounts) {
            if (a.unionId.equals(unionId)) {
                return a;
            }
        }
        return null;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts) {
            if (String.valueOf(a.userId).equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account a : accounts) {
            if (a.token != null && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(String business, String address, String code) {
        String key = business + "|" + address;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** "a@b.c" for an email, "+86 13800000000" for a phone; null when empty. */
    private static String address(String type, String email, String countryCode, String phone) {
        if ("PHONE".equals(type)) {
            return phone == null || phone.isEmpty() ? null : "+" + digits(countryCode) + " " + phone;
        }
        return email == null || email.isEmpty() ? null : email.toLowerCase(Locale.ROOT);
    }

    private static String digits(String countryCode) {
        return countryCode == null ? "" : countryCode.replace("+", "").trim();
    }

    private static String alreadyRegistered(String type) {
        return "PHONE".equals(type) ? "This phone number is already registered" : "This email is already registered";
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static JSONObject ok(Object content) throws JSONException {
        return new JSONObject().put("status", "ok").put("content", content);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("content", message);
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- friends and groups ----

    /** Relation states as the app shows them, seen from one account towards another. */
    private static final int STRANGER = 0, ASKED = 1, FRIEND = 2, REFUSED = 3, ASKED_ME = 4;
    /** A friend request's state: {from, to, state}. */
    private static final int PENDING = 0, ACCEPTED = 1, REJECTED = 2;

    private void startFriendsAndGroups() {
        Account admin = newAccount(ADMIN_EMAIL, "86", "CN", "13800000009", md5Hex(ADMIN_PASSWORD), "Admin Zhao");
        Account seller = accounts.get(0);
        Account tech = accounts.get(1);
        Account mike = accounts.get(2);
        friendRequests.add(new int[]{tech.userId, seller.userId, ACCEPTED});
        friendRequests.add(new int[]{mike.userId, tech.userId, PENDING});
        friendRequests.add(new int[]{admin.userId, tech.userId, PENDING});
        Group keys = newGroup(GROUP_KEYS, GROUP_KEYS_NAME, admin.userId);
        keys.members.add(seller.userId);
        keys.members.add(tech.userId);
        friendRequests.add(new int[]{admin.userId, find("EMAIL", USER_EMAIL, null, null).userId, ACCEPTED});
        newGroup(GROUP_ECU, GROUP_ECU_NAME, admin.userId).members.add(mike.userId);
    }

    private Group newGroup(int id, String name, int ownerId) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.ownerId = ownerId;
        g.members.add(ownerId);
        groups.put(id, g);
        return g;
    }

    private synchronized JSONObject answerSocial(String path, Map<String, String> f) throws JSONException {
        Account me = byUserId(f.get("userId"));
        Account other = byUserId(f.get("technicianId"));
        switch (path) {
            case "/ajax/friend/list-friend.get":
                return me == null ? error("No such user") : ok(new JSONObject().put("friends", friendsOf(me)));
            case "/ajax/friend/new-friend.get":
                return me == null ? error("No such user") : ok(friendRequestsOf(me));
            case "/ajax/user/search-technician.get":
                return ok(searchTechnicians(f.get("fuzzy")));
            case "/ajax/user/technician.get": {
                if (other == null) {
                    return error("No such technician");
                }
                return ok(new JSONObject().put("userId", other.userId).put("nickName", other.nickName)
                        .put("icon", other.icon).put("relation", me == null ? STRANGER : relation(me, other))
                        .put("description", other.description).put("timeStart", other.timeStart)
                        .put("timeEnd", other.timeEnd).put("brands", items(BRANDS, other.brands))
                        .put("services", items(SERVICES, other.services)));
            }
            case "/ajax/friend/add-friend.get":
                if (me == null || other == null || me == other) {
                    return error("No such technician");
                }
                if (relation(me, other) == FRIEND || relation(me, other) == ASKED) {
                    return error("Already asked or friends");
                }
                friendRequests.add(new int[]{me.userId, other.userId, PENDING});
                return ok("");
            case "/ajax/friend/accep-friend.get":
            case "/ajax/friend/reject-friend.get": {
                int[] request = me == null || other == null ? null : request(other, me);
                if (request == null || request[2] != PENDING) {
                    return error("No such friend request");
                }
                request[2] = path.contains("accep") ? ACCEPTED : REJECTED;
                return ok("");
            }
            case "/ajax/friend/delete-friend.get":
                if (me == null || other == null || relation(me, other) != FRIEND) {
                    return error("Not friends");
                }
                friendRequests.removeIf(r -> (r[0] == me.userId && r[1] == other.userId)
                        || (r[0] == other.userId && r[1] == me.userId));
                return ok("");
            case "/ajax/chat/list-sales.get":
            case "/ajax/chat/list-tech.get": {
                int role = path.endsWith("list-sales.get") ? 1 : 2;
                JSONArray list = new JSONArray();
                for (Account a : accounts) {
                    if (a.roleIds.contains(role)) {
                        list.put(new JSONObject().put("userId", a.userId).put("userName", a.nickName).put("userIcon", a.icon));
                    }
                }
                return ok(list);
            }
            case "/ajax/group/list-group.get": {
                if (me == null) {
                    return error("No such user");
                }
                JSONArray my = new JSONArray();
                JSONArray others = new JSONArray();
                for (Group g : groups.values()) {
                    (g.members.contains(me.userId) ? my : others).put(new JSONObject().put("groupId", g.id)
                            .put("groupName", g.name).put("icon", g.icon).put("ownerId", g.ownerId)
                            .put("memberCount", g.members.size()));
                }
                return ok(new JSONObject().put("my", my).put("others", others));
            }
            case "/ajax/group/create.get": {
                if (me == null) {
                    return error("No such user");
                }
                Group g = newGroup(nextGroupId++, f.get("groupName"), me.userId);
                g.icon = f.getOrDefault("groupIcon", "");
                for (String id : f.getOrDefault("memberIds", "").split(";")) {
                    if (byUserId(id) != null) {
                        g.members.add(Integer.parseInt(id));
                    }
                }
                return ok(new JSONObject().put("groupId", g.id));
            }
            case "/ajax/group/list-group-member.get": {
                Group g = groups.get(Integer.parseInt(f.get("groupId")));
                if (g == null || me == null || !g.members.contains(me.userId)) {
                    return error("Not a member of this group");
                }
                JSONArray sales = new JSONArray(), techs = new JSONArray(), members = new JSONArray();
                JSONArray banned = new JSONArray(), confined = new JSONArray();
                for (int id : g.members) {
                    Account a = byUserId(String.valueOf(id));
                    JSONObject m = new JSONObject().put("userId", a.userId).put("userName", a.nickName).put("icon", a.icon);
                    (a.roleIds.contains(1) ? sales : a.roleIds.contains(2) ? techs : members).put(m);
                    if (g.banned.contains(id)) {
                        banned.put(m);
                    }
                    if (g.confined.contains(id)) {
                        confined.put(m);
                    }
                }
                return ok(new JSONObject().put("sales", sales).put("techs", techs).put("members", members)
                        .put("jinyan", banned).put("jinbi", confined));
            }
            case "/ajax/group/set-owner.get":
            case "/ajax/group/join-member.get":
            case "/ajax/group/remove-member.get":
            case "/ajax/group/ban-member.get":
            case "/ajax/group/liftban-member.get":
            case "/ajax/group/confine-member.get":
            case "/ajax/group/liftconfine-member.get":
                return manageMember(path.substring("/ajax/group/".length(), path.length() - ".get".length()),
                        groups.get(Integer.parseInt(f.get("groupId"))), byUserId(f.get("operId")), me);
            default:
                return null;
        }
    }

    /**
     * userId is the member the operation is about, operId the one who does it: the owner, or for
     * muting and confining any member with the sales or technician role.
     */
    private JSONObject manageMember(String op, Group g, Account operator, Account member) throws JSONException {
        if (g == null || operator == null || member == null || !g.members.contains(operator.userId)) {
            return error("Not a member of this group");
        }
        boolean owner = g.ownerId == operator.userId;
        boolean staff = operator.roleIds.contains(1) || operator.roleIds.contains(2);
        if (!owner && !(staff && op.contains("-member") && (op.contains("ban") || op.contains("confine")))) {
            return error("Only the group owner may do this");
        }
        if (!op.equals("join-member") && !g.members.contains(member.userId)) {
            return error("Not a member of this group");
        }
        String event;
        switch (op) {
            case "set-owner":
                g.ownerId = member.userId;
                return ok("");
            case "join-member":
                g.members.add(member.userId);
                event = "AddGroupMember";
                break;
            case "remove-member":
                g.members.remove(member.userId);
                g.banned.remove(member.userId);
                g.confined.remove(member.userId);
                event = "RemoveGroupMember";
                break;
            case "ban-member":
                g.banned.add(member.userId);
                event = "BanGroupMember";
                break;
            case "liftban-member":
                g.banned.remove(member.userId);
                event = "LiftBanGroupMember";
                break;
            case "confine-member":
                g.confined.add(member.userId);
                event = "ConfinedGroupMember";
                break;
            default:
                g.confined.remove(member.userId);
                event = "LiftConfinedGroupMember";
                break;
        }
        JSONObject content = new JSONObject().put("msgType", event).put("groupId", g.id)
                .put("userId", member.userId).put("userNickName", member.nickName).put("userIcon", member.icon)
                .put("operatorId", operator.userId).put("operatorName", operator.nickName)
                .put("operatorIcon", operator.icon);
        ImServerApi.tellGroup(String.valueOf(g.id), operator.unionId, "RC:YHMsg",
                new JSONObject().put("content", content).toString());
        return ok("");
    }

    /** The friends of a, by the first letter of their nickname ("#" when it is no letter). */
    private JSONObject friendsOf(Account a) throws JSONException {
        JSONObject friends = new JSONObject();
        for (Account b : accounts) {
            if (b != a && relation(a, b) == FRIEND) {
                String initial = b.nickName.isEmpty() ? "#" : b.nickName.substring(0, 1).toUpperCase(Locale.ROOT);
                if (!Character.isLetter(initial.charAt(0))) {
                    initial = "#";
                }
                if (!friends.has(initial)) {
                    friends.put(initial, new JSONArray());
                }
                friends.getJSONArray(initial).put(new JSONObject().put("userId", b.userId).put("nickName", b.nickName)
                        .put("icon", b.icon).put("userName", b.email));
            }
        }
        return friends;
    }

    /** The requests a has sent that wait or were refused, and those waiting for a's answer. */
    private JSONArray friendRequestsOf(Account a) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account b : accounts) {
            int relation = b == a ? STRANGER : relation(a, b);
            if (relation == ASKED || relation == REFUSED || relation == ASKED_ME) {
                list.put(new JSONObject().put("userId", b.userId).put("nickName", b.nickName).put("icon", b.icon)
                        .put("relation", relation));
            }
        }
        return list;
    }

    /** Technicians whose email, phone (with or without "+<country code>") or nickname match. */
    private JSONArray searchTechnicians(String fuzzy) throws JSONException {
        JSONArray list = new JSONArray();
        String key = fuzzy == null ? "" : fuzzy.trim().toLowerCase(Locale.ROOT);
        for (Account a : accounts) {
            if (!key.isEmpty() && a.roleIds.contains(2) && (key.equals(String.valueOf(a.email).toLowerCase(Locale.ROOT))
                    || key.equals(a.phone) || key.equals("+" + a.countryCode + a.phone)
                    || a.nickName.toLowerCase(Locale.ROOT).contains(key))) {
                list.put(new JSONObject().put("userId", a.userId).put("userName", a.nickName).put("icon", a.icon));
            }
        }
        return list;
    }

    /** The latest request from a to b, or null. */
    private int[] request(Account a, Account b) {
        for (int i = friendRequests.size() - 1; i >= 0; i--) {
            int[] r = friendRequests.get(i);
            if (r[0] == a.userId && r[1] == b.userId) {
                return r;
            }
        }
        return null;
    }

    private int relation(Account me, Account other) {
        int[] mine = request(me, other);
        int[] theirs = request(other, me);
        if ((mine != null && mine[2] == ACCEPTED) || (theirs != null && theirs[2] == ACCEPTED)) {
            return FRIEND;
        }
        if (theirs != null && theirs[2] == PENDING) {
            return ASKED_ME;
        }
        if (mine != null) {
            return mine[2] == PENDING ? ASKED : REFUSED;
        }
        return STRANGER;
    }

    /** The user id of the account with this email, -1 when there is none. */
    public synchronized int userIdOf(String email) {
        Account a = find("EMAIL", email, null, null);
        return a == null ? -1 : a.userId;
    }

    /** IM server API (ImServerApi): a group made, joined, quit or dismissed there. */
    synchronized void imGroup(String op, int groupId, String name, List<String> userIds) {
        Group g = groups.get(groupId);
        if ("dismiss".equals(op)) {
            groups.remove(groupId);
            return;
        }
        if (g == null && !"quit".equals(op)) {
            g = newGroup(groupId, name, Integer.parseInt(userIds.get(userIds.size() - 1)));
        }
        if (g == null) {
            return;
        }
        if (name != null && !name.isEmpty()) {
            g.name = name;
        }
        for (String id : userIds) {
            if ("quit".equals(op)) {
                g.members.remove(Integer.parseInt(id));
            } else if (byUserId(id) != null) {
                g.members.add(Integer.parseInt(id));
            }
        }
    }

    /** IM server API: the member ids of a group, null when there is none. */
    synchronized List<Integer> imGroupMembers(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : new ArrayList<>(g.members);
    }

    /** IM server API: {name, portrait} of a user, null when there is none. */
    synchronized String[] imUser(String userId) {
        Account a = byUserId(userId);
        return a == null ? null : new String[]{a.nickName, a.icon};
    }

    /** Whether the account with this IM id (its unionId) is in the group. */
    synchronized boolean imInGroup(String unionId, int groupId) {
        Account a = byUnionId(unionId);
        Group g = groups.get(groupId);
        return a != null && g != null && g.members.contains(a.userId);
    }

    private static class Group {
        int id;
        String name;
        String icon = "";
        int ownerId;
        final java.util.Set<Integer> members = new java.util.LinkedHashSet<>();
        final java.util.Set<Integer> banned = new java.util.HashSet<>();
        final java.util.Set<Integer> confined = new java.util.HashSet<>();
    }

    private static class Account {
        int userId;
        String unionId;
        String email;
        String countryCode;
        String regionCode;
        String phone;
        String zone;
        String password;
        String nickName;
        String icon = "";
        int sex;
        String company = "";
        String address = "";
        String realName = "";
        String token;
        String rongToken;
        String sellServerId;
        String employeeNumber;
        String description = "";
        String timeStart = "";
        String timeEnd = "";
        int wrongPasswords;
        final List<Integer> roleIds = new ArrayList<>();
        final List<Integer> brands = new ArrayList<>();
        final List<Integer> services = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>();

        boolean passwordIs(String hash) {
            return hash != null && password != null && password.equalsIgnoreCase(hash);
        }
    }
}
