package com.lanmerel.femv2.net.http;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.methods.RequestBuilder;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Blocking HTTP calls built from a base URL, a request path, headers and query parameters. On
 * Android they must run off the main thread.
 *
 * The returned response always carries a buffered entity (or none), so the connection is already
 * released when the caller gets it and the body can be read even if the status is not checked.
 */
public class HttpUtils {

    private static final String CHARSET = "UTF-8";
    private static final int DOWNLOAD_TIMEOUT = 15 * 1000;

    /**
     * Allows 10 s to connect, 10 s to get a pooled connection and 30 s of socket inactivity
     * before a read fails.
     */
    private static final RequestConfig config = RequestConfig.custom()
            .setConnectTimeout(10000)
            .setConnectionRequestTimeout(10000)
            .setSocketTimeout(30000)
            .build();
    private static final HttpClient httpClient = HttpClientBuilder.create()
            .setDefaultRequestConfig(config)
            .build();

    /**
     * Sends a request without a body. The query parameters are URL-encoded (UTF-8) into the URL.
     *
     * @param host    base URL, e.g. "http://host:port/"
     * @param path    request path appended to host, e.g. "ccdp/financial.do"
     * @param method  HTTP method, case-insensitive ("GET", "post", ...); null or empty means GET
     * @param headers request headers, may be null
     * @param querys  query parameters, may be null
     * @return the server response, whatever its status code
     * @throws IOException on connection or protocol failure
     */
    public static HttpResponse doGet(String host, String path, String method,
                                     Map<String, String> headers,
                                     Map<String, String> querys) throws IOException {
        String httpMethod = (method == null || method.trim().length() == 0)
                ? "GET" : method.trim().toUpperCase(Locale.ENGLISH);

        HttpUriRequest request = RequestBuilder.create(httpMethod)
                .setUri(buildUrl(host, path, querys))
                .build();
        addHeaders(request, headers);

        return execute(request);
    }

    /**
     * Sends a POST request with the given body. The query parameters are URL-encoded (UTF-8)
     * into the URL.
     *
     * @param host    base URL
     * @param path    request path appended to host, e.g. "/appFileInfo/addAppFileInfo"
     * @param headers request headers, may be null
     * @param querys  query parameters, may be null
     * @param body    request body, may be null
     * @return the server response, whatever its status code
     * @throws IOException on connection or protocol failure
     */
    public static HttpResponse doPost(String host, String path,
                                      Map<String, String> headers,
                                      Map<String, String> querys,
                                      HttpEntity body) throws IOException {
        HttpPost request = new HttpPost(buildUrl(host, path, querys));
        addHeaders(request, headers);
        if (body != null) {
            request.setEntity(body);
        }

        return execute(request);
    }

    /**
     * Downloads url into file (15 s to connect, 15 s of read inactivity). The body is written
     * beside file first, so a broken download never replaces a copy kept from before.
     *
     * @throws IOException on connection failure, a status other than 200 or a failed write
     */
    public static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
            conn.setReadTimeout(DOWNLOAD_TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            File tmp = new File(file.getPath() + ".tmp");
            FileUtils.writeFile(tmp, conn.getInputStream());
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = httpClient.execute(request);

        // Reading the body into memory ends the stream, which hands the connection back to the
        // pool. Callers that skip the body on a non-200 status therefore cannot starve the pool.
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            response.setEntity(new BufferedHttpEntity(entity));
        }

        return response;
    }

    private static void addHeaders(HttpUriRequest request, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                request.addHeader(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Joins host and path with exactly one "/" between them and appends the encoded query, e.g.
     * "http://h/" + "/a.do" + {fn=x y} gives "http://h/a.do?fn=x+y".
     */
    private static String buildUrl(String host, String path, Map<String, String> querys) {
        StringBuilder sbUrl = new StringBuilder();
        if (host != null) {
            sbUrl.append(host);
        }
        if (path != null && path.length() > 0) {
            boolean hostSlash = sbUrl.length() > 0 && sbUrl.charAt(sbUrl.length() - 1) == '/';
            boolean pathSlash = path.charAt(0) == '/';
            if (hostSlash && pathSlash) {
                sbUrl.append(path, 1, path.length());
            } else if (!hostSlash && !pathSlash && sbUrl.length() > 0) {
                sbUrl.append('/').append(path);
            } else {
                sbUrl.append(path);
            }
        }

        if (querys != null && !querys.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> query : querys.entrySet()) {
                // A null key is dropped; a null value is sent as an empty value ("key=").
                if (query.getKey() == null) {
                    continue;
                }
                pairs.add(new BasicNameValuePair(query.getKey(),
                        query.getValue() == null ? "" : query.getValue()));
            }
            if (!pairs.isEmpty()) {
                sbUrl.append(sbUrl.indexOf("?") >= 0 ? '&' : '?');
                sbUrl.append(URLEncodedUtils.format(pairs, CHARSET));
            }
        }

        return sbUrl.toString();
    }
}
