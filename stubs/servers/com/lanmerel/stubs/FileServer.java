package com.lanmerel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's file servers, kept in memory:
 * <ul>
 * <li>the upload report server (oss/ServerCmd paths): "/uploadpath/opentask" names the folders it
 * wants reported (UPLOAD_DIRS); "/appFileInfo/addAppFileInfo" keeps the files a device reports;
 * "/appFileInfo/findUploadFile?deviceId=" asks that device for its reported files with a wanted
 * ending (WANTED_ENDINGS) that no upload record names yet; "/ossFileInfo/addOssFileInfo" keeps
 * the upload records.</li>
 * <li>the object store: PUT of a body stores it under the request path, GET gives it back (object
 * keys start with "aliyun/", "develope/" or "avatar/").</li>
 * <li>the CCDP2 device files: "CCDPWebServer/UserLogUpload.aspx" stores the posted multipart file
 * (DataPack or file) as "DevFileTmp/&lt;name&gt;"; "CCDPWebServer/CCDP2Server.aspx" with
 * ServerType 8 answers, for the Base64 "name|size|encrypt|type" in DataPack, the stored paths of
 * that name (Base64 of "path|path", in the CCDP2 XML reply), other ServerTypes go to
 * LicenceServer; "CCDPWebServer/DevFileTmp/" serves them.</li>
 * </ul>
 */
public class FileServer {
    /** Folders (from the app root) whose files the report server asks devices to report. */
    private static final String[] UPLOAD_DIRS = {"UserData/IC", "UserData/ISN"};
    /** Endings of the reported files the report server asks to be uploaded. */
    private static final String[] WANTED_ENDINGS = {".bin", ".hex"};
    private static final String DEV_FILES = "DevFileTmp/";

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, byte[]> devFiles = new ConcurrentHashMap<>();
    /** Reported files per device, by id ("deviceId:folderUrl"). */
    private final Map<String, Map<String, JsonObject>> reported = new ConcurrentHashMap<>();
    /** Ids of the reported files an upload record names. */
    private final List<String> recorded = new ArrayList<>();
    private final Gson gson = new Gson();

    public static FileServer register(LocalServer server) {
        FileServer files = new FileServer();
        server.route("/uploadpath/opentask", files::openTask)
                .route("/appFileInfo/addAppFileInfo", files::addAppFileInfo)
                .route("/appFileInfo/findUploadFile", files::findUploadFile)
                .route("/ossFileInfo/addOssFileInfo", files::addOssFileInfo)
                .route("/aliyun/", files::object)
                .route("/develope/", files::object)
                .route("/avatar/", files::object)
                .route("/CCDPWebServer/UserLogUpload.aspx", files::devFileUpload)
                .route("/CCDPWebServer/CCDP2Server.aspx", files::devFileList)
                .route("/CCDPWebServer/" + DEV_FILES, files::devFile);
        return files;
    }

    private void openTask(HttpExchange ex) throws IOException {
        JsonArray dirs = new JsonArray();
        for (String dir : UPLOAD_DIRS) {
            dirs.add(dir);
        }
        LocalServer.reply(ex, 200, dirs.toString());
    }

    private void addAppFileInfo(HttpExchange ex) throws IOException {
        JsonObject info = gson.fromJson(body(ex), JsonObject.class);
        String deviceId = string(info, "deviceId");
        if (deviceId == null || !info.has("fileInfos")) {
            LocalServer.reply(ex, 200, answer(400, "deviceId and fileInfos are needed"));
            return;
        }
        Map<String, JsonObject> files = reported.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
        synchronized (files) {
            for (JsonElement e : info.getAsJsonArray("fileInfos")) {
                JsonObject file = e.getAsJsonObject();
                files.put(deviceId + ":" + string(file, "folderUrl"), file);
            }
        }
        LocalServer.reply(ex, 200, answer(200, "reported " + info.getAsJsonArray("fileInfos").size()));
    }

    private void findUploadFile(HttpExchange ex) throws IOException {
        String deviceId = LocalServer.params(ex).get("deviceId");
        JsonArray wanted = new JsonArray();
        Map<String, JsonObject> files = deviceId == null ? null : reported.get(deviceId);
        if (files != null) {
            synchronized (files) {
                for (Map.Entry<String, JsonObject> e : files.entrySet()) {
                    String folderUrl = string(e.getValue(), "folderUrl");
                    if (!isWanted(folderUrl) || isRecorded(e.getKey())) {
                        continue;
                    }
                    JsonObject need = new JsonObject();
                    need.addProperty("id", e.getKey());
                    need.addProperty("fileName", string(e.getValue(), "fileName"));
                    need.addProperty("folderUrl", folderUrl);
                    wanted.add(need);
                }
            }
        }
        LocalServer.reply(ex, 200, wanted.toString());
    }

    private void addOssFileInfo(HttpExchange ex) throws IOException {
        JsonObject record = gson.fromJson(body(ex), JsonObject.class);
        if (record == null || !record.has("ossFileInfos")) {
            LocalServer.reply(ex, 200, answer(400, "ossFileInfos are needed"));
            return;
        }
        int n = 0;
        for (JsonElement e : record.getAsJsonArray("ossFileInfos")) {
            String id = string(e.getAsJsonObject(), "appFileInfoId");
            String url = string(e.getAsJsonObject(), "ossUrl");
            // A record counts only for a file the store holds.
            if (id != null && url != null && objects.containsKey(URI.create(url).getPath().substring(1))) {
                synchronized (recorded) {
                    recorded.add(id);
                }
                n++;
            }
        }
        LocalServer.reply(ex, 200, answer(n > 0 ? 200 : 400, "recorded " + n));
    }

    private void object(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, LocalServer.readAll(ex.getRequestBody()));
            LocalServer.reply(ex, 200, "");
            return;
        }
        byte[] data = objects.get(key);
        if (data == null) {
            LocalServer.reply(ex, 404, "no object " + key);
        } else {
            LocalServer.reply(ex, 200, data, "application/octet-stream");
        }
    }

    private void devFileUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = type == null ? new LinkedHashMap<>() : multipart(LocalServer.readAll(ex.getRequestBody()), type);
        Part file = parts.containsKey("DataPack") ? parts.get("DataPack") : parts.get("file");
        if (file == null || file.fileName == null) {
            LocalServer.reply(ex, 200, ccdp2(1, "no file in DataPack or file"));
            return;
        }
        String path = DEV_FILES + file.fileName;
        devFiles.put(path, file.data);
        LocalServer.reply(ex, 200, ccdp2(0, Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8))));
    }

    private void devFileList(HttpExchange ex) throws IOException {
        Map<String, String> params = LocalServer.params(ex);
        if (!"8".equals(params.get("ServerType"))) {
            LicenceServer.answer(ex, params);
            return;
        }
        if (params.get("DataPack") == null) {
            LocalServer.reply(ex, 200, ccdp2(1, "unknown request"));
            return;
        }
        String anchor = new String(Base64.getMimeDecoder().decode(params.get("DataPack")), StandardCharsets.UTF_8);
        String name = anchor.split("\\|")[0];
        StringBuilder paths = new StringBuilder();
        for (String path : devFiles.keySet()) {
            if (path.equals(DEV_FILES + name)) {
                paths.append(paths.length() > 0 ? "|" : "").append(path);
            }
        }
        if (paths.length() == 0) {
            LocalServer.reply(ex, 200, ccdp2(1, "no file " + name));
        } else {
            LocalServer.reply(ex, 200, ccdp2(0, Base64.getEncoder().encodeToString(paths.toString().getBytes(StandardCharsets.UTF_8))));
        }
    }

    private void devFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/CCDPWebServer/".length());
        byte[] data = devFiles.get(path);
        if (data == null) {
            LocalServer.reply(ex, 404, "no file " + path);
        } else {
            LocalServer.reply(ex, 200, data, "application/octet-stream");
        }
    }

    private boolean isWanted(String folderUrl) {
        String lower = folderUrl == null ? "" : folderUrl.toLowerCase(Locale.ENGLISH);
        for (String ending : WANTED_ENDINGS) {
            if (lower.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRecorded(String id) {
        synchronized (recorded) {
            return recorded.contains(id);
        }
    }

    static String ccdp2(int type, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><CodeType>" + type + "</CodeType><CodeData>"
                + data.replace("&", "&amp;").replace("<", "&lt;") + "</CodeData></Root>";
    }

    private static String answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o.toString();
    }

    private static String string(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(LocalServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static final class Part {
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.fileName = attribute(headers, "filename");
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                part.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + key.length());
        return end < 0 ? null : headers.substring(i + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
