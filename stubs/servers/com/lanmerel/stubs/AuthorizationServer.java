package com.lanmerel.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's authorisation server that the device-authorisation screens call
 * ("ccdp/programgroup.do" and "ccdp/financial.do" on the server path and the hosts the screens
 * name). It is a licence/purchase check and always refuses: no device holds a function, no card,
 * redemption code or synchronisation code is accepted, no device has an auxiliary engine.
 * <ul>
 * <li>programgroup.do, method=getModuleFunctionIds&amp;deviceId=: the modules of the file
 * stubs/authorization-server/modules.txt ("functionId|className|classNameEn"), each with
 * authorized 0 and no authorised time.</li>
 * <li>financial.do, fn=selfHelfAuthorization, authoCodeCheckAuthoTrans, getAuxiDevcieInfo,
 * getAuthoSynCode, updateAuxiDeciveValidDay, findAuxiDeciveInfo: {"state", "massage"} (the
 * field names the app reads) with state REFUSED, never 4 (done), and the reason naming what was
 * asked, in Chinese for lang=cn, else in English; getAuthoSynCode adds an empty "code".</li>
 * </ul>
 */
public class AuthorizationServer {
    /** The state of every answer: anything but 4 is a refusal to the app. */
    public static final int REFUSED = 1;

    private final File modules;

    private AuthorizationServer(File modules) {
        this.modules = modules;
    }

    public static void register(LocalServer server) {
        AuthorizationServer auth = new AuthorizationServer(
                new File(System.getProperty("stub.authorization", "stubs/authorization-server"), "modules.txt"));
        server.route("/ccdp/programgroup.do", auth::programGroup)
                .route("/ccdp/financial.do", auth::financial);
    }

    private void programGroup(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        try {
            JSONObject answer = new JSONObject().put("deviceId", p.getOrDefault("deviceId", ""));
            JSONArray list = new JSONArray();
            if ("getModuleFunctionIds".equals(p.get("method"))) {
                for (String line : Files.readAllLines(modules.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length < 3) {
                        continue;
                    }
                    list.put(new JSONObject().put("functionId", f[0]).put("className", f[1])
                            .put("classNameEn", f[2]).put("authorizedTime", "").put("authorized", 0));
                }
            }
            LocalServer.reply(ex, 200, answer.put("modules", list).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void financial(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        boolean cn = "cn".equals(p.get("lang"));
        String fn = String.valueOf(p.get("fn"));
        String reason;
        switch (fn) {
            case "selfHelfAuthorization":
                reason = cn ? String.format("卡号 %s 对设备 %s 无效，未添加授权。", p.get("cardno"), p.get("deviceId"))
                        : String.format("Card %s is not valid for device %s: no authorization was added.", p.get("cardno"), p.get("deviceId"));
                break;
            case "authoCodeCheckAuthoTrans":
                reason = cn ? String.format("兑换码 %s 与序列号 %s 不符，授权未迁移到设备 %s。", p.get("code"), p.get("devName"), p.get("deviceId"))
                        : String.format("Redemption code %s does not match SN %s: no authorization was migrated to device %s.", p.get("code"), p.get("devName"), p.get("deviceId"));
                break;
            case "getAuxiDevcieInfo":
            case "findAuxiDeciveInfo":
                reason = cn ? String.format("设备 %s 没有绑定辅助引擎。", p.get("deviceId"))
                        : String.format("Device %s has no auxiliary engine.", p.get("deviceId"));
                break;
            case "getAuthoSynCode":
                reason = cn ? String.format("设备 %s 与 %s 未配对，无同步码。", p.get("hostDeviceId"), p.get("auxiDeviceId"))
                        : String.format("Devices %s and %s are not paired: no synchronization code.", p.get("hostDeviceId"), p.get("auxiDeviceId"));
                break;
            case "updateAuxiDeciveValidDay":
                reason = cn ? String.format("同步码 %s 对设备 %s 无效。", p.get("code"), p.get("auxiDeviceId"))
                        : String.format("Synchronization code %s is not valid for device %s.", p.get("code"), p.get("auxiDeviceId"));
                break;
            default:
                reason = cn ? "未知请求 " + fn : "Unknown request " + fn;
        }
        try {
            JSONObject answer = new JSONObject().put("state", REFUSED).put("massage", reason);
            if (fn.equals("getAuthoSynCode")) {
                answer.put("code", "");
            }
            LocalServer.reply(ex, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
