package com.lanmerel.femv2.oss;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.FileResponse;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.net.http.IFileResponseStub;
import com.lanmerel.femv2.oss.model.AppFileUploadInfo;
import com.lanmerel.femv2.oss.model.NeedUploadFileInfo;
import com.lanmerel.femv2.oss.model.OSSUploadFileRecordInfo;
import com.lanmerel.http.HttpConfig;
import com.lanmerel.http.HttpServerReq;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadFileHelper {

    /**
     * Returns true once the post is handed to HTTPClient; the server's answer reaches FrStub
     * through FileResponse. It returns false only when building the request throws, such as for a
     * missing file.
     */
    public static boolean uploadFile(Context context, String filePath, IFileResponseStub FrStub) {
        boolean result = false;

        try {
            File FrFile = new File(filePath);
            RequestParams reqParam = new RequestParams();
            reqParam.put("file", FrFile);
            // A repeatable entity lets the client resend the body on a retry.
            reqParam.setHttpEntityIsRepeatable(true);

            HTTPClient.post(ServerConf.getUserLogUploadURL(), reqParam,
                    new FileResponse(FrStub, context));

            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static void checkUploadFile(String checkURL, AsyncHttpResponseHandler ResHandle) {
        try {
            HTTPClient.get(checkURL, null, ResHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadFile(String destURL, String filePath, HttpConfig cfg, AsyncHttpResponseHandler ResHandle) {
        try {
            RequestParams reqParam = new RequestParams();
            reqParam.put("file", new File(filePath));
            reqParam.setHttpEntityIsRepeatable(true);

            HttpServerReq.getInstance().postReqAsyn(destURL, reqParam, ResHandle, cfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The response body is parsed only on 200. Other statuses and errors are just logged, and the
     * caller gets no result.
     */
    public static void uploadFileList(String url, AppFileUploadInfo fileList) {
        try {
            StringEntity entity=new StringEntity(new Gson().toJson(fileList));
            // The JSON content type is set on both the entity and the header map.
            entity.setContentType("application/json");
            Map<String,String > headerMap=new HashMap<>();
            headerMap.put("Content-Type","application/json");
            HttpResponse  msgHttpRes= HttpUtils.doPost(url,ServerCmd.CMD_ADD_APP_FILE_INFO,headerMap,null,entity);
            if(msgHttpRes.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                HttpEntity entity0 = msgHttpRes.getEntity();
                String msgResult = EntityUtils.toString(entity0);
                JSONObject jsStr=new JSONObject(msgResult);
                String message=(String)jsStr.get("message");
                int code=(int)jsStr.get("code");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The callback fires only on a 200 response. It gets "ok" with a non-empty list and "err" with
     * an empty one. On other statuses or errors, including an empty body that Gson turns into
     * null, it never fires.
     */
    public static void queryUploadFileInfo(String url,String deviceId,CallBack callBack){
        try {
            Map<String,String> queryString=new HashMap<>();
            queryString.put("deviceId",deviceId);
            HttpResponse  msgHttpRes= HttpUtils.doGet(url,ServerCmd.CMD_FIND_UPLOAD_FILE,"get",new HashMap<>(), queryString);
            if(msgHttpRes.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                HttpEntity entity0 = msgHttpRes.getEntity();
                String msgResult = EntityUtils.toString(entity0);
                Gson gson=new Gson();
                Type listType = new TypeToken<List<NeedUploadFileInfo>>(){}.getType();
                List<NeedUploadFileInfo> mlist= gson.fromJson(msgResult,listType);
                if(callBack!=null){
                    callBack.callback(mlist.size()>0?"ok":"err",mlist);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public interface CallBack{
        void callback(String type, List<NeedUploadFileInfo> fileInfos);
    }

    /**
     * Posts one upload record to CMD_ADD_OSS_FILE_INFO. Failures are only logged, and the caller
     * gets no result.
     */
    public static void uploadFileRecordToServer(String url, OSSUploadFileRecordInfo recordInfo) {
        try {
            StringEntity entity=new StringEntity(new Gson().toJson(recordInfo));
            entity.setContentType("application/json");
            Map<String,String > headerMap=new HashMap<>();
            headerMap.put("Content-Type","application/json");
            HttpResponse  msgHttpRes= HttpUtils.doPost(url,ServerCmd.CMD_ADD_OSS_FILE_INFO,headerMap,null,entity);
            if(msgHttpRes.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                HttpEntity entity0 = msgHttpRes.getEntity();
                String msgResult = EntityUtils.toString(entity0);
                JSONObject jsStr=new JSONObject(msgResult);
                String message=(String)jsStr.get("message");
                int code=(int)jsStr.get("code");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
