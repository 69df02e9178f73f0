/*
 * Submits an authorization migration for the device passed in as the dev_id extra, using a
 * redemption code and a serial number that the user enters. submit validates the three values,
 * shows a shared loading tip, disables the button and sends the request on the executor. Each
 * outcome comes back on the UI thread, where it hides the tip and enables the button again.
 * isFinishMigration stays false while a request is in flight, and onWindowFocusChanged uses it to
 * keep the loading tip up. When a reply has state 4, tapping the dialog closes the page and flags
 * DeviceAuthorizeMigrationActivity for refresh.
 */
package com.lanmerel.femv2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.ToastUtil;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交迁移授权信息页面
 */
public class AuthorizeMigrationSubmitActivity extends BaseActivity {
    private static String TAG = "AuthorizeMigrationSubmitActivity";
    private EditText etDeviceId;
    private Button btSubmit;

    private EditText etRedemptionCode;
    private EditText etSNCode;

    private String currentLanguage = "cn";
    private String str_CurrentDevId;
    private String str_RedemptionCode;
    private String str_SNCode;
    /**
     * False from submit until the reply or failure has been handled on the UI thread.
     */
    private boolean isFinishMigration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_migration_submit);

        // Shown in the device field and checked first in submit; a missing extra leaves it null
        // and blocks submission.
        str_CurrentDevId = getIntent().getStringExtra("dev_id");

        etDeviceId = (EditText) findViewById(R.id.et_device_id);
        etRedemptionCode = (EditText) findViewById(R.id.et_redemption_code);
        etSNCode = (EditText) findViewById(R.id.et_sn_code);

        etDeviceId.setText(str_CurrentDevId);
        currentLanguage = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
        btSubmit = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the shared tip so it does not outlive this page.
        dismissProgressDlg();
    }

    public void onClickBackImg(View view) {
        finish();
    }

    public void submit(View view) {
        str_RedemptionCode = etRedemptionCode.getText().toString().trim();
        str_SNCode = etSNCode.getText().toString().trim();
        // The checks run in this order and stop at the first empty value, each with its own toast.
        if (TextUtils.isEmpty(str_CurrentDevId)) {
            ToastUtil.showLongMessage(this, getString(R.string.devunconnected));
            return;
        }
        if (TextUtils.isEmpty(str_RedemptionCode)) {
            ToastUtil.showLongMessage(this, getString(R.string.string_redemption_code_can_not_null_tip));
            return;
        }
        if (TextUtils.isEmpty(str_SNCode)) {
            ToastUtil.showLongMessage(this, getString(R.string.string_sn_code_can_not_null_tip));
            return;
        }
        showProgressDlg();
        // Stays disabled until the reply is handled, so a second tap cannot send a duplicate
        // request.
        btSubmit.setEnabled(false);
        isFinishMigration = false;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String serverPath = ServerConf.getServerPath();

                    Map<String, String> getPamar = new HashMap<String, String>();
                    getPamar.put("fn", "authoCodeCheckAuthoTrans");
                    getPamar.put("code", str_RedemptionCode);
                    // The serial number is sent under devName, and the redemption code under code.
                    getPamar.put("devName", str_SNCode);
                    getPamar.put("deviceId", str_CurrentDevId);
                    // Any language code containing cn is sent as exactly cn.
                    if (currentLanguage.contains("cn")) {
                        currentLanguage = "cn";
                    }
                    getPamar.put("lang", currentLanguage);
                    HttpResponse resp = HttpUtils.doGet(serverPath, "ccdp/financial.do", "POST", new HashMap<String, String>(), getPamar);

                    // A null response is turned into an exception so it gets the same recovery as
                    // the other failures.
                    if (resp == null) {
                        throw new Exception("no response");
                    }
                    // 200正常
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        String out = EntityUtils.toString(resp.getEntity());

                        JSONObject root = new JSONObject(out);
                        // The reply must carry massage as a string and state as an integer;
                        // otherwise the casts throw into the catch below.
                        final String message = (String) root.get("massage");
                        final int resultcode = (Integer) root.get("state");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(message, resultcode);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDlg();
                                btSubmit.setEnabled(true);
                                isFinishMigration = true;
                                Toast.makeText(AuthorizeMigrationSubmitActivity.this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Logs the failure, then hides the tip and enables the button, as the non-200
                    // branch does.
                    String errormsg = e.toString();
                    Log.e(TAG, errormsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDlg();
                            isFinishMigration = true;
                            btSubmit.setEnabled(true);
                            Toast.makeText(AuthorizeMigrationSubmitActivity.this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void showDialog(String message, final int resultcode) {

        // Clears the in-flight state before the dialog appears, so a later focus change will not
        // bring the loading tip back.
        dismissProgressDlg();
        isFinishMigration = true;
        btSubmit.setEnabled(true);
        final AlertDlg mdialog = new AlertDlg(this);
        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
        mdialog.setMsg(message);
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int btnType, int cnt, String... values) {

                // Only state 4 closes the page and sets the refresh flag. Other states leave the
                // form open for another try.
                if (resultcode == 4) {
                    finish();
                    DeviceAuthorizeMigrationActivity.needRefresh = true;
                }
                mdialog.dismiss();
            }
        });
        // Skips the dialog if the page is already closing, since the reply arrives asynchronously.
        if (!this.isFinishing()) {
            mdialog.show();
        }
    }

    /**
     * The loading tip lives in the DialogUtils singleton, not in this activity.
     */
    private void showProgressDlg() {
        DialogUtils.getInstance().showLoadTipNoContent();
    }

    private void dismissProgressDlg() {
        DialogUtils.getInstance().hideTip();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When focus changes while a request is pending and the shared tip exists, the tip is
        // shown again.
        if (DialogUtils.getInstance().dialogTip != null) {
            if (!isFinishMigration) {
                DialogUtils.getInstance().showLoadTipNoContent();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
