/*
 * Lets the user request authorization for the device passed in as dev_id by typing or scanning a
 * card number. submit checks the input length, then runs the request on the shared executor and
 * hands the reply back to the UI thread, where showDialog shows the server's message. A scan
 * started by getcode returns through onActivityResult and only fills the text field, so the user
 * still has to submit. When a reply has state 4, tapping the dialog closes the page and flags
 * DeviceAuthInfo for refresh.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.DeviceAuthInfoAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.LanguageUtil;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthorizationAddActivity extends BaseActivity {

    private static final String TAG = "AuthorizationAddActivity";
    EditText auth_add_edt;
    DeviceAuthInfoAdapter mAdapter;
    private List<DeviceAuthInfoMode> mDevInfoLs;
    private boolean isRefresh = false;
    private String currentDevId;
    CustomProgressDialog progressDialog;
    private long startLoadTime;
    private final long PROGRESS_DLG_MIN_SHOW_TIME = 1000;

    /**
     * Card number written on the UI thread in submit and read by the worker thread when it builds
     * the request.
     */
    private String cardno ="-1";
    String currentLanguage="cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_add);

        auth_add_edt = findViewById(R.id.auth_add_edt);

        Intent intent = getIntent();
        // Without a launch intent there is no device id, so the page closes.
        if (intent == null) {
            finish();
            return;
        }

        // Server-side language code; the worker normalizes it again before sending.
        currentLanguage = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());

        // Device id used by every request; it is null if the caller left out dev_id.
        currentDevId = intent.getStringExtra("dev_id");
    }


    public void onClickBackImg(View view) {
        finish();
    }

    public void submit(View view) {

        // Trimmed, so spaces around a scanned or typed number do not count toward the minimum
        // length.
        cardno = auth_add_edt.getText().toString().trim();

        // Anything under 8 characters after trimming is rejected without a request; for example,
        // "1234567" shows the input error.
        if(cardno.length()<8){
            Toast.makeText(AuthorizationAddActivity.this, getResources().getString(R.string.auth_add_inputerror), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(AuthorizationAddActivity.this, getResources().getString(R.string.auth_add_adding_authorization), Toast.LENGTH_SHORT).show();

        // Network work runs off the UI thread, and every UI update below goes back through
        // runOnUiThread.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String serverPath = ServerConf.getServerPath();

                    Map<String, String> getPamar = new HashMap<String, String>();
                    getPamar.put("fn", "selfHelfAuthorization");
                    getPamar.put("cardno", cardno);
                    getPamar.put("deviceId", currentDevId);

                    // Any language code containing cn is sent as exactly cn.
                    if (currentLanguage.contains("cn")) {
                        currentLanguage="cn";
                    }
                    getPamar.put("lang", currentLanguage);

                    HttpResponse resp = HttpUtils.doGet(serverPath, "ccdp/financial.do", "POST", new HashMap<String, String>(), getPamar);
                    // 200正常
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        String out = EntityUtils.toString(resp.getEntity());

                        JSONObject root = new JSONObject(out);
                        // The reply must carry massage as a string and state as an integer. Other
                        // types fail the casts and end in the network-error toast.
                        final String message = (String) root.get("massage");
                        final int resultcode = (Integer) root.get("state");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(message,resultcode);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuthorizationAddActivity.this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Connection, parsing and cast failures all get the same network-error toast.
                    String errormsg = e.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AuthorizationAddActivity.this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

        return;
    }

    public void getcode(View view) {
        // ScanActivity serves as the capture screen, and the scanned text comes back in
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(AuthorizationAddActivity.this);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.initiateScan();
    }


    // back key is ignored on this page
    @Override
    public void onBackPressed() {
    }

    /**
     * Wraps the base context with the saved language so this page's resources resolve in that
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseActivityResult gives null for results that do not come from the scanner, and those
        // are passed to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A cancelled scan has no contents and leaves the field as it was.
            if (result.getContents() == null) {
                return;
            }
            auth_add_edt.setText(""+result.getContents());

        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Runs on the UI thread after a reply. Any button closes the dialog, and only state 4 also
     * closes the page and sets DeviceAuthInfo.needRefresh.
     */
    private void showDialog(String message, final int resultcode) {

        final AlertDlg mdialog = new AlertDlg(this);
        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
        mdialog.setMsg(message);
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlg_id, int btn_type, int cnt, String... values) {

                if (resultcode == 4) {
                    finish();
                    DeviceAuthInfo.needRefresh = true;
                }

                mdialog.dismiss();
            }
        });
        // The reply can arrive after the user has left, so the dialog is shown only while the
        // activity is still alive.
        if(!AuthorizationAddActivity.this.isFinishing() && !AuthorizationAddActivity.this.isDestroyed()){
            mdialog.show();
        }
    }

}
