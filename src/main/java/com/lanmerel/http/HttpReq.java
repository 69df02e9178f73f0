/*
 * Wraps two HTTP clients. Synchronous GET and POST calls build a fresh client for each request and
 * return the body only on status 200. Asynchronous GET and POST calls go through one static
 * AsyncHttpClient, so its timeouts, URL-encoding flag and headers set for one request stay in
 * place for later ones. doPost, buildUrl and wrapClient form a separate path that returns the raw
 * response to the caller. cancel reaches only the last request started by getAsyncHttp.
 */
package com.lanmerel.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpReq {
    private static final String TAG = "HttpReq";
    private static final boolean isShowLog = false;
    /**
     * Created once in the static block and used by every async call, so any change to it applies
     * to all callers.
     */
    private static AsyncHttpClient asyncHttpClient;
    static {
        asyncHttpClient = new AsyncHttpClient();
    }

    /**
     * Set only by getAsyncHttp. postAsyncHttp does not store its handle, so cancel cannot reach a
     * POST.
     */
    private static RequestHandle requestHandle;

    // 同步get
    public static byte[] getSyncHttp(String url, HttpConfig httpConfig) {
        // URLs containing Version/online are not written to the log.
        if(!url.contains("Version/online"))
            Log.i(TAG, "getSyncHttp ---->url ==" + url);
        // 访问网络
        // A new client is built for each call. Any status other than 200 returns null.
        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
            // 判定是否成功
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity entity = response.getEntity();
                InputStream is = null;
                try {
                    is = entity.getContent();
                    // The body is copied into memory in 1024-byte reads, so the whole response is
                    // held at once. On a read error the stream is closed and the method falls
                    // through to return null.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int readLen = -1;
                    while ((readLen = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, readLen);
                    }
                    byte[] return_bytes = bos.toByteArray();
                    bos.close();
                    EntityUtils.consume(entity);
                    return return_bytes;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                // A non-200 body is consumed so the connection can be released before the client
                // is closed.
                EntityUtils.consume(response.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 同步POST ===return bytes
    public static byte[] postSyncHttp(String url, UrlEncodedFormEntity urlEntity, String encoding, HttpConfig httpConfig) {
        Log.i(TAG, "postSyncHttp ---->url  ==" + url);
        // 网络访问

        HttpEntity en = postReq(url, urlEntity, encoding,httpConfig);
        if (en == null) {
            return null;
        }
        try {
            byte[] respone_bytes = EntityUtils.toByteArray(en);
            EntityUtils.consume(en);
            return respone_bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    // 同步POST ===return String
    public static String postSyncHttpStr(String url, UrlEncodedFormEntity urlEntity, String encoding,HttpConfig httpConfig) {
        Log.i(TAG, "postSyncHttpStr ---->url  ==" + url);
        HttpEntity en = postReq(url, urlEntity, encoding,httpConfig);
        if (en == null) {
            return null;
        }
        try {
            String respone_str = EntityUtils.toString(en,encoding == null?"utf-8":encoding);
            EntityUtils.consume(en);
            return respone_str;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets 60-second connect and response timeouts on the shared client. The URL-encoding flag
     * changes only when httpConfig is non-null; otherwise the last value stays. Header params are
     * not applied here, and the handle is kept for cancel.
     */
    public static void getAsyncHttp(String url, RequestParams params, AsyncHttpResponseHandler httpHandler,HttpConfig httpConfig){
        Log.i(TAG, "getAsyncHttp ---->url  ==" + url);
        asyncHttpClient.setConnectTimeout(60000);
        asyncHttpClient.setTimeout(60000);
        if(httpConfig!=null){
            asyncHttpClient.setURLEncodingEnabled(httpConfig.isEncodeEnable());
        }
        requestHandle = asyncHttpClient.get(url,params,httpHandler);
    }

    public static void postAsyncHttp(String url, RequestParams params, AsyncHttpResponseHandler httpHandler,HttpConfig httpConfig){
        Log.i(TAG, "postSyncHttp ---->url  ==" + url);
        // params must not be null, because toString is called on it for logging.
        Log.i(TAG, "postSyncHttp ---->params  ==" + params.toString());
        // Headers and the encoding flag are set through addHeader and setURLEncodingEnabled on the
        // shared client, not on this request alone.
        addHeaderParams(httpConfig);
        asyncHttpClient.setConnectTimeout(60000);
        asyncHttpClient.setTimeout(60000);
        asyncHttpClient.post(url,params,httpHandler);
    }

    /**
     * interrupt is passed to the handle's cancel. Any exception is printed and ignored.
     */
    public static void cancel(boolean interrupt){
        if(requestHandle != null){
            try {
                requestHandle.cancel(interrupt);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a BufferedHttpEntity so the body stays readable after the finally block closes the
     * client. Returns null on a non-200 status or any exception.
     */
    private static HttpEntity postReq(String url, UrlEncodedFormEntity urlEntity,String encoding, HttpConfig httpConfig) {
        Log.i(TAG, "postReq ---->url  ==" + url);
         HttpPost httpPost = new HttpPost(url);
        // 在发起请求之前，先对HttpPost对象设置一个HttpEntity对象
        httpPost.setEntity(urlEntity); // 设置入参
        // 发起请求，使用指定的URL
        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpResponse response = client.execute(httpPost);
            // 判定是否成功
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                return new BufferedHttpEntity(response.getEntity());
            }
            EntityUtils.consume(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * headers must be non-null, since its entries are iterated; params may be null. The response
     * is returned unread, and any exception from building the URL or executing the request
     * propagates to the caller.
     */
    public static HttpResponse doPost(String apiUrl,String query, Map<String, String> headers, Map<String, String> params, HttpEntity httpEntity)
            throws Exception {
        HttpClient httpClient =  wrapClient(apiUrl);
        HttpPost httpPost = new HttpPost(buildUrl(apiUrl,query, params));
        for (Map.Entry<String, String> e : headers.entrySet()) {
            httpPost.addHeader(e.getKey(), e.getValue());
        }
        httpPost.setEntity(httpEntity);
        return httpClient.execute(httpPost);
    }

    private static String buildUrl(String apiUrl,String query, Map<String, String> querys) throws UnsupportedEncodingException {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(apiUrl);
        if (!isBlank(query)) {
            sbUrl.append(query);
        }
        if (null != querys) {
            StringBuilder sbQuery = new StringBuilder();
            for (Map.Entry<String, String> query1 : querys.entrySet()) {
                if (0 < sbQuery.length()) {
                    sbQuery.append("&");
                }
                if (isBlank(query1.getKey()) && !isBlank(query1.getValue())) {
                    sbQuery.append(query1.getValue());
                }
                if (!isBlank(query1.getKey())) {
                    sbQuery.append(query1.getKey());
                    if (!isBlank(query1.getValue())) {
                        sbQuery.append("=");
                        sbQuery.append(URLEncoder.encode(query1.getValue(), "utf-8"));
                    }
                }
            }
            if (0 < sbQuery.length()) {
                sbUrl.append("?").append(sbQuery);
            }
        }
        return sbUrl.toString();
    }

    /**
     * True for null, empty or whitespace-only input: "  " is blank and " a " is not.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns a new DefaultHttpClient for any host.
     */
    private static HttpClient wrapClient(String host) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        if (host.startsWith("https://")) {
            // https 使用默认的证书校验
        }
        return httpclient;
    }

    /**
     * Applies the encoding flag and copies every header pair onto the shared client. A null
     * httpConfig changes nothing.
     */
    private static void addHeaderParams(HttpConfig httpConfig){
        if(httpConfig!=null){
            asyncHttpClient.setURLEncodingEnabled(httpConfig.isEncodeEnable());
            if(httpConfig.getHeaderParams().size()>0){
                Set set = httpConfig.getHeaderParams().entrySet();
                Iterator it = set.iterator();
                while(it.hasNext()){
                    Map.Entry<String,String> entry =(Map.Entry<String,String>)it.next();
                    asyncHttpClient.addHeader(entry.getKey(),entry.getValue());
                }
            }
        }
    }

}
