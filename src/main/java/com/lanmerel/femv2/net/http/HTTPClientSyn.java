/*
 * Blocking HTTP helpers built on one shared HttpClient, for callers that need the reply before
 * they continue. The entity methods return the body only for status 200 and null otherwise, and
 * the byte and string methods read that body out and release it. On Android these calls throw if
 * made on the main thread, so they belong on a worker thread.
 */
package com.lanmerel.femv2.net.http;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HTTPClientSyn {

    /**
     * A connect timeout of 10 seconds and a socket read timeout of 30 seconds apply to every
     * request from this class.
     */
    private static RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build();
    private static HttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

    /**
     *
     * @return 失败返回null，成功返回响应实体
     */
    public static HttpEntity getRetEntity(String url) {
        HttpGet get = new HttpGet(url);

        try {
            HttpResponse res = httpClient.execute(get);
            // On 200 the entity is returned unread, and the caller must read or consume it so the
            // connection can be reused.
            if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
                return res.getEntity();
            }
            // Other statuses are drained here so the connection is released before null is
            // returned.
            EntityUtils.consume(res.getEntity());
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取一个url的返回数据
     * @return 失败返回null，成功返回字节数组
     */
    public static byte[] getRetBytes(String url) {
        HttpEntity entity = getRetEntity(url);

        InputStream in = null;

        try {
            in = entity.getContent();

            // Copies the stream in 1024-byte chunks into memory, so the whole body is held at
            // once.
            byte[] buf = new byte[1024];

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            byte[] rst = out.toByteArray();

            out.close();

            // Releases the connection once the bytes are copied.
            EntityUtils.consume(entity);

            return rst;
        }
        catch (Exception e) {
            e.printStackTrace();

            if (null != in) {
                try {
                    in.close();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     *
     * @return 失败返回null，成功返回响应实体
     */
    public static HttpEntity postRetEntity(String url, UrlEncodedFormEntity urlEncodedFormEntity) {
        HttpPost post = new HttpPost(url);
        post.setEntity(urlEncodedFormEntity);

        try {
            HttpResponse res = httpClient.execute(post);
            if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
                // As with GET, the entity is returned unread and the caller must consume it.
                return res.getEntity();
            }
            EntityUtils.consume(res.getEntity());
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * @return 失败返回null，成功返回响应字符串
     */
    public static String postRetString(String url, UrlEncodedFormEntity urlEncodedFormEntity, String charset) {
        HttpEntity entity = postRetEntity(url, urlEncodedFormEntity);

        if (null == entity) {
            return null;
        }
        else {
            try {
                // With a null charset the body is decoded as UTF-8.
                String ret = EntityUtils.toString(entity, charset == null ? "utf-8" : charset);
                EntityUtils.consume(entity);

                return ret;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getRetString(String url) {
        return null;
    }


}
