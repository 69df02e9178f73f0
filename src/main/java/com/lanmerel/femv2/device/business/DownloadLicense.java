/*
 * Downloads a device's license files from the server, in a blocking form and a non-blocking form.
 * goSyn checks the device info, makes sure the local license folder exists and that
 * FileUtils.getFirstFile returns a name, and posts ServerType "9" with a Base64 JSON device id. It
 * then decodes the "modules" list from the XML reply and fetches each listed path relative to the
 * server base URL, writing each file under the license folder. go runs the same checks against a
 * per-device subfolder, posts ServerType "10" through HttpServerReq and logs the decoded reply.
 * Failures in go's checks are reported through the listener. Both methods use the mDeviceInfo and
 * mListener fixed at construction.
 */
package com.lanmerel.femv2.device.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.thoughtworks.xstream.XStream;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HTTPClientSyn;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.xml.mode.ServerRsp;
import com.lanmerel.http.HttpServerReq;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLicense {

    private static final String TAG = "DevAccess";
    private DeviceInfo mDeviceInfo;
    private DownloadLicenseListener mListener;


    public interface DownloadLicenseListener {
        void DLLresult(int resultCode, String desc);
    }

    /**
     * Codes passed to DLLresult; go sends only CODE_ERROR, from its pre-request checks.
     */
    public final static int CODE_OTHER = 1;
    public final static int CODE_ERROR = -1;
    public final static int CODE_SUCCESS = 0;

    /**
     * Either argument may be null: a null device fails isDevInfoValidate, and callback skips a
     * null listener.
     */
    public DownloadLicense(DeviceInfo device, DownloadLicenseListener listener) {
        mDeviceInfo = device;
        mListener = listener;
    }

    /**
     * Device, id and name must all be non-null; go uses the name as a folder name.
     */
    private boolean isDevInfoValidate() {
        if (mDeviceInfo == null || mDeviceInfo.getDeviceID() == null
                || mDeviceInfo.getName() == null) {
            return false;
        }

        return true;
    }

    /**
     * Treats the boolean returned by FileUtils.makeDirs for the path as whether the folder is
     * usable.
     */
    private boolean isFolderValidate(String folherPath) {
        return FileUtils.makeDirs(folherPath);
    }

    /**
     * Compares canonical paths, with a trailing separator on the base. Example: with folder
     * /d/license, a file given as /d/license/../x resolves to /d/x, which does not start with
     * "/d/license/", so the result is false. The added separator also keeps /d/license2/f from
     * matching.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }


    /**
     * Only the device id is put in the JSON; the method returns null if put throws.
     */
    private JSONObject getJSONObjectArgs(String license_path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceId", mDeviceInfo.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Builds the UTF-8 url-encoded form with ServerType "9". It returns null if the JSON cannot be
     * built or the encoding is rejected.
     */
    private UrlEncodedFormEntity getPostEntity(String license_path) {
        JSONObject json = getJSONObjectArgs(license_path);
        if (json == null) {
            return null;
        }

        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();

        ps.add(new BasicNameValuePair("DataType", "0"));
        ps.add(new BasicNameValuePair("ServerType", "9"));
        ps.add(new BasicNameValuePair("DataPack", Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT)));

        try {
            return new UrlEncodedFormEntity(ps, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * 同步方式
     */
    public boolean goSyn() {
        // Every early exit and every parse or download exception leaves this false; it becomes
        // true only after the modules loop finishes.
        boolean ret = false;

        if (!isDevInfoValidate()) {
            return ret;
        }

        //create folder to save license files
        String filesFolderPath = AppFolderDef.getPath("license");
        if (!isFolderValidate(filesFolderPath)) {
            return ret;
        }

        //get files folder
        String cur_folder = FileUtils.getFirstFile(filesFolderPath);
        // A null result stops the run before any network call.
        if (cur_folder == null) {
            return ret;
        }


        try {
            UrlEncodedFormEntity entity = getPostEntity(cur_folder);
            // Blocking post; a null string means no usable reply and ends with false.
            String str_ret = HTTPClientSyn.postRetString(ServerConf.getCCDP2server(), entity, null);
            // Releases the entity's content once the post is done, before the reply is parsed.
            EntityUtils.consume(entity);

            if (str_ret == null) {
                return ret;
            }

            XStream xStream = new XStream();
            xStream.processAnnotations(ServerRsp.class);
            ServerRsp obj = (ServerRsp) xStream.fromXML(str_ret);

            // A null parse result or any CodeType other than "0" ends with false.
            if (obj == null || !obj.CodeType.equals("0")) {
                return ret;
            }


            // Two Base64 decodes, as in the auth-info reply: the first yields Base64 text, the
            // second the JSON.
            String str_data = new String(Base64.decode(obj.CodeData, Base64.DEFAULT));
            str_data = new String(Base64.decode(str_data, Base64.DEFAULT));

            JSONObject jo = null;
            JSONArray ja = null;
            try {
                jo = new JSONObject(str_data);
                ja = jo.getJSONArray("modules");
                // Each module's "path" is appended both to the server base URL, for the download,
                // and to the license folder, for the local file. Example: path "lic/a.dat" is
                // fetched from base + "lic/a.dat" and written to filesFolderPath + "lic/a.dat". A
                // null download is skipped without error.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_file = (JSONObject) ja.get(i);
                    String remote_file_path = jo_file.getString("path");
                    byte[] datas = HTTPClientSyn.getRetBytes(ServerConf.getServerBaseUrl() + remote_file_path);
                    if (datas != null) {
                        String fullPath = filesFolderPath + remote_file_path;
                        File f = new File(fullPath);
                        // A path whose canonical form leaves the license folder, for example
                        // through "..", is skipped and nothing is written for it.
                        if (!isInsideFolder(new File(filesFolderPath), f)) {
                            continue;
                        }
                        // Parent folders are created first because a remote path may contain
                        // subfolders.
                        String parentPath = f.getParent() + File.separator;
                        FileUtils.makeDirs(parentPath);
                        FileUtils.write(datas, f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }


            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 异步方式
     */
    public void go() {
        if (!isDevInfoValidate()) {
            callback(CODE_ERROR, "Device info invalidate");
            return;
        }

        // Per-device folder made of the license root, the device name and a separator; for
        // example, name "DevA" gives root + "DevA" + "/".
        String filesFolderPath = AppFolderDef.getPath("license") + mDeviceInfo.getName() + File.separator;
        if (!isFolderValidate(filesFolderPath)) {
            callback(CODE_ERROR, "Create device folder failed");
            return;
        }


        //get files folder
        String cur_folder = FileUtils.getFirstFile(filesFolderPath);
        if (cur_folder == null) {
            callback(CODE_ERROR, "Device folder not exist");
            return;
        }

        ServerConf.getCCDP2server();
        // The same field layout as the auth-info request, with ServerType "10" and the device id
        // in DataPack.
        Map<String, String> args = new HashMap<>();
        args.put("DataType", "0");
        args.put("ServerType", "10");
        JSONObject json = getJSONObjectArgs(cur_folder);
        if (json == null) {
            callback(CODE_ERROR, "Prepare args for server failed");
            return;
        }
        String DataPack = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        args.put("DataPack", DataPack);
        RequestParams params = new RequestParams(args);
        // The target URL is the relative base URL joined with the CCDP sub-URL, sent through the
        // HttpServerReq singleton.
        HttpServerReq.getInstance().postReqAsyn(ServerConf.getServerRelativeBaseUrl() + ServerConf.getCCDPServerOnlySubUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // The reply is decoded twice, like the other replies, and only logged; this handler
            // does not call the listener.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "onSuccess");
                String str_xml = new String(responseBody);
                XStream xStream = new XStream();
                xStream.processAnnotations(ServerRsp.class);
                ServerRsp obj = (ServerRsp) xStream.fromXML(str_xml);
                String str_data = new String(Base64.decode(obj.CodeData, Base64.DEFAULT));
                str_data = new String(Base64.decode(str_data, Base64.DEFAULT));
                Log.e(TAG, str_data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "onFailure");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // Logs bytes written against the total for each progress event.
            @Override
            public void onProgress(long writen, long total) {
                Log.e(TAG, "onProgress, writen:" + writen + ", total:" + total);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * Delivers a result only when a listener was given at construction.
     */
    private void callback(int resultCode, String desc) {
        if (mListener != null)
            mListener.DLLresult(resultCode, desc);
    }
}
