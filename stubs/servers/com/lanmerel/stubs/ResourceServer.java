package com.lanmerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's resource and update server: the app's pages, menus and data
 * (CCDPWebServer/CCDP_Web/&lt;lang&gt;/...), the resource version statements and packages, the app
 * update (android.txt and the APK), the start-up ads and the shop page. Every answer is computed
 * from the request and the folder stubs/resource-server:
 * <ul>
 * <li>CCDP_Web/&lt;lang&gt;/: the resources of a server language (en, zh-cn), served file by file;
 * version.txt holds the current online version N and Version/online/&lt;n&gt;.txt lists the files
 * version n changed. Version/online/0.txt is "maxVer=N"; Zip/0.zip is the whole folder (entries
 * "&lt;lang&gt;/..."), Zip/1.0.&lt;n&gt;.zip the files of version n with its version.txt. A file that
 * zh-cn lacks (the chip tree, the Demo menu and its help) is served from en.</li>
 * <li>GetWebVersion_Old.aspx?WebVersion=1.0.&lt;k&gt;&amp;lang=cn|en: the packages 1.0.&lt;n&gt; with n above k.</li>
 * <li>app/acdp-online-&lt;v&gt;.apk (and its .txt description): android.txt names the newest one.</li>
 * <li>ads/list.txt ("language,image,seconds,link"): the ads of the requested language.</li>
 * <li>shop/: the shop pages.</li>
 * </ul>
 * "{server}" in a text file becomes this server's address as the request names it.
 */
public class ResourceServer {
    private static final String ROOT = "CCDPWebServer/";
    private final File dir;

    public ResourceServer(File dir) {
        this.dir = dir;
    }

    public static void register(LocalServer server) {
        ResourceServer res = new ResourceServer(new File(System.getProperty("stub.resources", "stubs/resource-server")));
        server.route("/" + ROOT, res::resources)
                .route("/version/", res::app)
                .route("/software/", res::app)
                .route("/wp-json/usercenter-sync/v1/splash-ads", res::ads)
                .route("/ads/", res.files("ads"))
                .route("/shop/", res.files("shop"));
    }

    private void resources(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length() + 1);
        if (path.equals("GetWebVersion_Old.aspx")) {
            reply(ex, versionCheck(LocalServer.params(ex), server(ex)).toString());
            return;
        }
        String[] parts = path.split("/");
        if (parts.length == 5 && path.startsWith("CCDP_Web/") && path.contains("/Version/online/0.txt")) {
            reply(ex, "maxVer=" + currentVersion(parts[1]));
        } else if (parts.length == 4 && parts[2].equals("Zip") && parts[3].endsWith(".zip")) {
            byte[] zip = zip(parts[1], parts[3].substring(0, parts[3].length() - 4), server(ex));
            if (zip == null) {
                LocalServer.reply(ex, 404, "no such package");
            } else {
                LocalServer.reply(ex, 200, zip, "application/zip");
            }
        } else {
            send(ex, langFile(path));
        }
    }

    /** The answer of GetWebVersion_Old.aspx, in the fields UpdateCheckResInfo reads. */
    private JSONObject versionCheck(Map<String, String> params, String server) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String webVersion = params.get("WebVersion");
            String lang = "cn".equals(params.get("lang")) ? "zh-cn" : "en".equals(params.get("lang")) ? "en" : null;
            if (webVersion == null || !webVersion.matches("\\d+\\.\\d+\\.\\d+")) {
                answer.put("Resault", 3);
                return answer;
            }
            if (lang == null || !new File(dir, "CCDP_Web/" + lang).isDirectory()) {
                answer.put("Resault", 1);
                answer.put("Message", "未找到对应的资源");
                answer.put("MessageEn", "No resources for this language");
                return answer;
            }
            int from = Integer.parseInt(webVersion.substring(webVersion.lastIndexOf('.') + 1));
            int current = currentVersion(lang);
            JSONArray versions = new JSONArray();
            for (int n = from + 1; n <= current; n++) {
                JSONObject v = new JSONObject();
                v.put("path", "CCDP_Web/" + lang + "/Zip/1.0." + n + ".zip");
                v.put("FileSize", zip(lang, "1.0." + n, server).length);
                v.put("appType", "android");
                v.put("appVersion", "3.0.0");
                v.put("requiredAppVersion", "3.0.0");
                versions.put(v);
            }
            answer.put("Resault", 0);
            answer.put("MainVersion", "1.0." + current);
            answer.put("lang", params.get("lang"));
            answer.put("versions", versions);
            return answer;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private int currentVersion(String lang) throws IOException {
        File f = new File(dir, "CCDP_Web/" + lang + "/version.txt");
        return f.isFile() ? Integer.parseInt(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim()) : 0;
    }

    /** Zip/0.zip: the whole language folder; 1.0.n: the files version n lists and its version.txt. */
    private byte[] zip(String lang, String name, String server) throws IOException {
        File base = new File(dir, "CCDP_Web/" + lang);
        List<String> names = new ArrayList<>();
        if (name.equals("0")) {
            list(base, "", names);
        } else if (name.matches("1\\.0\\.\\d+")) {
            File statement = new File(base, "Version/online/" + name.substring(4) + ".txt");
            if (!statement.isFile()) {
                return null;
            }
            for (String line : new String(Files.readAllBytes(statement.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        } else {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String n : names) {
                File f = langFile("CCDP_Web/" + lang + "/" + n);
                if (f != null && f.isFile()) {
                    zip.putNextEntry(new ZipEntry(lang + "/" + n));
                    zip.write(content(f, server));
                    zip.closeEntry();
                }
            }
            if (!name.equals("0")) {
                zip.putNextEntry(new ZipEntry(lang + "/version.txt"));
                zip.write(name.substring(4).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void list(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!(prefix.isEmpty() && f.getName().equals("Version"))) {
                    list(f, prefix + f.getName() + "/", names);
                }
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    /** android.txt names the newest APK of app/; the APK itself is served by its name. */
    private void app(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/[^/]+/", "");
        if (!name.equals("android.txt")) {
            send(ex, name.contains("/") ? null : new File(dir, "app/" + name));
            return;
        }
        String newest = null;
        File[] files = new File(dir, "app").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            if (n.matches("acdp-online-[\\d.]+\\.apk")) {
                String v = n.substring("acdp-online-".length(), n.length() - 4);
                if (newest == null || compare(v, newest) > 0) {
                    newest = v;
                }
            }
        }
        if (newest == null) {
            LocalServer.reply(ex, 404, "no app");
            return;
        }
        File description = new File(dir, "app/acdp-online-" + newest + ".txt");
        String text = description.isFile() ? new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8).trim() : "ffff";
        reply(ex, "MainVersion=" + newest + "\r\nDescription=" + text + "\r\n");
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The ads of ads/list.txt in the requested language ("en" or "zh-CN"), as AdvertisementBean. */
    private void ads(HttpExchange ex) throws IOException {
        String language = LocalServer.params(ex).get("language");
        String server = server(ex);
        try {
            JSONArray data = new JSONArray();
            for (String line : Files.readAllLines(new File(dir, "ads/list.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (line.startsWith("#") || f.length < 4 || !f[0].equals(language)) {
                    continue;
                }
                JSONObject ad = new JSONObject();
                ad.put("image_url", server + "/ads/" + f[1]);
                ad.put("link", server + f[3]);
                ad.put("duration", Integer.parseInt(f[2]));
                ad.put("language", f[0]);
                data.put(ad);
            }
            reply(ex, new JSONObject().put("code", 200).put("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private HttpHandler files(String folder) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, file(folder + "/" + ex.getRequestURI().getPath().substring(folder.length() + 2)));
            }
        };
    }

    /** A file of the folder named by a relative path; null when the path leaves the folder. */
    private File file(String path) throws IOException {
        File f = new File(dir, path);
        return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
    }

    /** A file of a language folder; one that zh-cn lacks is the en one. */
    private File langFile(String path) throws IOException {
        File f = file(path);
        return f != null && !f.isFile() && path.startsWith("CCDP_Web/zh-cn/") ? file("CCDP_Web/en/" + path.substring(15)) : f;
    }

    private static void send(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            LocalServer.reply(ex, 404, "not found");
            return;
        }
        String n = f.getName();
        LocalServer.reply(ex, 200, content(f, server(ex)), n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".xml") ? "text/xml; charset=utf-8" : n.endsWith(".txt") ? "text/plain; charset=utf-8"
                : n.endsWith(".png") ? "image/png" : "application/octet-stream");
    }

    /** The bytes of a file; in a text file "{server}" becomes this server's address. */
    private static byte[] content(File f, String server) throws IOException {
        byte[] body = Files.readAllBytes(f.toPath());
        String n = f.getName();
        if (n.endsWith(".html") || n.endsWith(".txt") || n.endsWith(".xml")) {
            return new String(body, StandardCharsets.UTF_8).replace("{server}", server).getBytes(StandardCharsets.UTF_8);
        }
        return body;
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        LocalServer.reply(ex, 200, text);
    }

    private static String server(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }
}
