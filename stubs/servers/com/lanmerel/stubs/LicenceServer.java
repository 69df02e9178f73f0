package com.lanmerel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the maker's licence server ("CCDPWebServer/CCDP2Server.aspx", every ServerType but
 * the device-file list 8, which FileServer hands here). It always refuses and never makes a key:
 * ServerType 9 (licence files of a device) and 10 (authorised functions of a device) answer, for
 * the device in the Base64 JSON of DataPack, CodeType 0 with the Base64 of the Base64 of
 * {"deviceId": id, "modules": []} (no licence, nothing authorised); every other type (deduct
 * points, logout, ...) answers CodeType 1 (refused).
 */
public class LicenceServer {

    static void answer(HttpExchange ex, Map<String, String> params) throws IOException {
        String type = params.get("ServerType");
        if (!"9".equals(type) && !"10".equals(type)) {
            LocalServer.reply(ex, 200, FileServer.ccdp2(1, "refused: ServerType " + type));
            return;
        }
        JsonObject modules = new JsonObject();
        modules.addProperty("deviceId", deviceId(params.get("DataPack")));
        modules.add("modules", new JsonArray());
        Base64.Encoder base64 = Base64.getEncoder();
        String data = base64.encodeToString(base64.encode(modules.toString().getBytes(StandardCharsets.UTF_8)));
        LocalServer.reply(ex, 200, FileServer.ccdp2(0, data));
    }

    private static String deviceId(String dataPack) {
        try {
            String json = new String(Base64.getMimeDecoder().decode(dataPack), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject().get("deviceId").getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
