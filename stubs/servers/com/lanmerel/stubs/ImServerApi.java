package com.lanmerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM vendor's server API that RongDirectCtrl calls (/group/create.json,
 * /group/join.json, /group/quit.json, /group/dismiss.json, /group/user/query.json, /user/info.json):
 * form POSTs signed with the App-Key, Nonce, Timestamp and Signature headers (SHA-1 hex of the app
 * secret, the nonce and the timestamp), answered {"code": 200, ...}; a wrong signature gets HTTP 401
 * and code 1004. The groups are the ones the account server (AccountServer) keeps. tellGroup sends a
 * message to a group as the vendor's server does: the app connected to the IM SDK stand-in gets it
 * when its user is in the group.
 */
public class ImServerApi implements HttpHandler {
    /** The app key and secret the app signs its calls with. */
    private static final String APP_KEY = "YOUR_RELEASE_APP_KEY";
    private static final String APP_SECRET = "YOUR_RELEASE_APP_SECRET";

    private final AccountServer accounts;

    private ImServerApi(AccountServer accounts) {
        this.accounts = accounts;
    }

    /** Registers the paths on the HTTP stand-in, sharing the groups of the account server started last. */
    public static void register(LocalServer http) {
        ImServerApi api = new ImServerApi(AccountServer.current());
        http.route("/group/", api);
        http.route("/user/info.json", api);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(LocalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String groupId = null;
        String groupName = null;
        List<String> userIds = new ArrayList<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) {
                continue;
            }
            String key = pair.substring(0, i);
            String value = URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if ("userId".equals(key)) {
                userIds.add(value);
            } else if ("groupId".equals(key)) {
                groupId = value;
            } else if ("groupName".equals(key)) {
                groupName = value;
            }
        }
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            if (!signed(exchange)) {
                status = 401;
                reply.put("code", 1004).put("errorMessage", "signature error");
            } else {
                reply = answer(exchange.getRequestURI().getPath(), groupId, groupName, userIds);
            }
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            reply = new JSONObject();
        }
        LocalServer.reply(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private JSONObject answer(String path, String groupId, String groupName, List<String> userIds) throws JSONException {
        JSONObject ok = new JSONObject().put("code", 200);
        switch (path) {
            case "/group/create.json":
            case "/group/join.json":
            case "/group/quit.json":
            case "/group/dismiss.json":
                if (groupId == null || userIds.isEmpty()) {
                    return new JSONObject().put("code", 1002).put("errorMessage", "groupId and userId are required");
                }
                accounts.imGroup(path.substring("/group/".length(), path.length() - ".json".length()),
                        Integer.parseInt(groupId), groupName, userIds);
                return ok;
            case "/group/user/query.json": {
                List<Integer> members = groupId == null ? null : accounts.imGroupMembers(Integer.parseInt(groupId));
                if (members == null) {
                    return new JSONObject().put("code", 1004).put("errorMessage", "no such group");
                }
                JSONArray users = new JSONArray();
                for (int id : members) {
                    users.put(new JSONObject().put("id", String.valueOf(id)));
                }
                return ok.put("users", users);
            }
            case "/user/info.json": {
                String[] user = userIds.isEmpty() ? null : accounts.imUser(userIds.get(0));
                if (user == null) {
                    return new JSONObject().put("code", 1004).put("errorMessage", "no such user");
                }
                return ok.put("userName", user[0]).put("userPortrait", user[1]);
            }
            default:
                return new JSONObject().put("code", 404);
        }
    }

    private static boolean signed(HttpExchange exchange) {
        String nonce = exchange.getRequestHeaders().getFirst("Nonce");
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("Signature");
        return APP_KEY.equals(exchange.getRequestHeaders().getFirst("App-Key")) && nonce != null && timestamp != null
                && sha1Hex(APP_SECRET + nonce + timestamp).equalsIgnoreCase(signature);
    }

    /**
     * Sends a message of type objectName (content in its JSON wire form) from senderId to group
     * groupId, as the vendor's server does: the user connected to the IM SDK stand-in gets it when
     * the account server has them in the group.
     */
    static void tellGroup(String groupId, String senderId, String objectName, String json) {
        String user = RongIMClient.getInstance().getCurrentUserId();
        AccountServer accounts = AccountServer.current();
        if (user != null && accounts != null && accounts.imInGroup(user, Integer.parseInt(groupId))) {
            RongIMClient.getInstance().receiveMessage(user, Conversation.ConversationType.GROUP, groupId, senderId,
                    objectName, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
