/*
 * Sends a synchronisation code for the connected device to a server so that the device's validity
 * period is updated. onCreate fills the device id and name fields from DeviceManager, focuses the
 * code field and shows the keyboard. checkDeviceType then reads a per-language info.txt for that
 * device id; it rejects devices whose type is not 3 and otherwise may offer a code taken from the
 * clipboard. onSubmit repeats that check, verifies the device connection, the network and a
 * non-empty code, then posts the request on the AppContext executor. The reply is shown back on
 * the UI thread. isFinishMigration records whether a request is still open, so
 * onWindowFocusChanged can bring the loading tip back.
 */
package com.lanmerel.femv2.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.ToastUtil;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步授权信息至副引擎
 */
public class SynchronizeAuthorizationInformationActivity extends BaseActivity {
    private static String TAG = SynchronizeAuthorizationInformationActivity.class.getSimpleName();

    private TextView mTitle;
    private EditText etCurrentDeviceId, etCurrentDeviceSnCode, etAuxiliarySynchronizationCode;
    private Button btSubmit;
    private ClipboardManager clipboardManager;
    private PopupWindow popupWindow;
    private String copyCode;
    /**
     * False while a submit is in flight, and also before the first submit; set true once
     * serverError or showDialog has handled the outcome.
     */
    private boolean isFinishMigration = false;
    /**
     * Server language code; onCreate replaces this default with LanguageUtil's mapping of the
     * current app language.
     */
    private String currentLanguage = "cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize_authorization_information);
        clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        currentLanguage = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());

        mTitle = (TextView) findViewById(R.id.activity_title);
        mTitle.setText(getResources().getString(R.string.string_synchronization_update_auth_information));
        etCurrentDeviceId = (EditText) findViewById(R.id.et_device_id);
        etCurrentDeviceSnCode = (EditText) findViewById(R.id.et_device_sn_code);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        etAuxiliarySynchronizationCode = (EditText) findViewById(R.id.et_auxiliary_engine_synchronization_code);
        etAuxiliarySynchronizationCode.requestFocus();
        showInputKeyBoard(this, etAuxiliarySynchronizationCode);

        // Without device info both fields stay empty, so checkDeviceType and any later request use
        // an empty id and name.
        if (DeviceManager.getInstance().getDeviceInfo() != null){
            etCurrentDeviceId.setText(DeviceManager.getInstance().getDeviceInfo().getDeviceID());
            etCurrentDeviceSnCode.setText(DeviceManager.getInstance().getDeviceInfo().getName());
        }
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        //Check the device type
        checkDeviceType();
    }

    /**
     * Returns true only when info.txt exists, parses, and holds a type other than 3, after showing
     * the not-auxiliary dialog; onSubmit stops on true. A type of 3 returns false, as do a missing
     * file and any parse error, which is only printed.
     */
    public boolean checkDeviceType(){
        boolean isInit = false;

        String subDeviceInfoFolder = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
        // The path is combined from four parts in this order: the subDevice folder, the language
        // code, the current device id, and info.txt.
        String filePath = FileUtils.combinePath(new String[]{AppFolderDef.getPath("subDevice"), subDeviceInfoFolder, etCurrentDeviceId.getText().toString(), "info.txt"});
        if (FileUtils.isFileExist(filePath)){
            try {
                String info = FileUtils.readTxtFile(filePath);
                JSONObject jsonObject = new JSONObject(info);
                Log.i(TAG, "jsonObject = " + jsonObject);
                // The (int) cast needs "type" to be stored as an integer in the JSON; any other
                // kind throws, is caught below, and leaves isInit false.
                int deviceType = (int)jsonObject.get("type");
                if (deviceType != 3){
                    showDialog2(getResources().getString(R.string.string_is_not_auxiliary_device));
                    isInit = true;
                }else{
                    String serverDeviceId = (String) jsonObject.get("auxiDeviceId");
                    // This is a substring test, not equality: a current id of "12" matches a
                    // stored auxiDeviceId of "A123", and an empty current id matches any value.
                    boolean isTrue = serverDeviceId.contains(etCurrentDeviceId.getText().toString());
                    if (isTrue){
                        // Posting on the field with a 50 ms delay runs the clipboard read on the
                        // UI thread after this method has returned.
                        etAuxiliarySynchronizationCode.postDelayed(new Runnable(){
                            public void run() {
                                onCopySynchronizationCode();
                            }

                        }, 50);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return isInit;
    }

    /**
     * Closes the code popup as soon as the field holds any text, and always moves the cursor to
     * the end of the new text.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0 && popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            etAuxiliarySynchronizationCode.setSelection(s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing the watcher first keeps it from being attached twice when onResume runs again.
        etAuxiliarySynchronizationCode.removeTextChangedListener(textWatcher);
        etAuxiliarySynchronizationCode.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup and the loading tip are closed here too, so neither outlives the activity.
        etAuxiliarySynchronizationCode.removeTextChangedListener(textWatcher);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        dismissProgressDlg();
    }

    public void onClickBackImg(View view) {
        this.finish();
    }

    private void showInputKeyBoard(final Context context, final View view) {
        try {
            // 显示输入键盘
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                // When showSoftInput reports that the keyboard was not shown, toggleSoftInput is
                // tried instead; any exception is printed and ignored.
                if (!imm.showSoftInput(view, 0)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 自动填充同步码
    public void onCopySynchronizationCode() {
        // Only the first clip item is read, and an item without text ends the method.
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null) {
            ClipData.Item dataItem = clipData.getItemAt(0);
            if (dataItem.getText() == null) {
                return;
            }
            CharSequence text = dataItem.getText().toString();
            copyCode = parseClipboardContent(text.toString());
            // Only text containing "ACDP:" rewrites the clipboard and shows the popup: "ACDP:123"
            // becomes "123". Other text is kept in copyCode but nothing is shown.
            if (text.toString().contains("ACDP:")) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, copyCode));
                popupCopyTip();
            }
        }
    }

    // 弹出复制代码的浮框
    public void popupCopyTip(){
        // Each call creates a new popup and replaces the reference. It is placed 150 dp across and
        // -100 dp down from the code field's drop-down position.
        popupWindow = new PopupWindow(this);

        View view = LayoutInflater.from(SynchronizeAuthorizationInformationActivity.this).inflate(R.layout.item_popup_menu, null);
        TextView tv_copy_code = (TextView) view.findViewById(R.id.tv_copy_code);
        tv_copy_code.setText(copyCode);

        popupWindow.setContentView(view);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(etAuxiliarySynchronizationCode, dp2px(150), dp2px(-100));

        View item = view.findViewById(R.id.rl_click);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etAuxiliarySynchronizationCode.setText(copyCode);
                popupWindow.dismiss();
                // Clearing the reference makes the null checks in the text watcher and in
                // onDestroy skip this popup afterwards.
                popupWindow = null;
            }
        });
    }

    /**
     * Rounds by adding 0.5 before the int cast, which truncates toward zero. At density 2.0, 150
     * dp gives 300.5 and becomes 300; at density 1.5, -100 dp gives -149.5 and becomes -149.
     */
    public int dp2px(float dipValue) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    // 解析复制内容
    public String parseClipboardContent(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("ACDP:")) {
                String[] _aa = content.split(":");
                result = _aa[1];
            } else {
                result = content;
            }
        }
        return result;
    }

    private void onSubmit() {

        // The checks run in order: device type, device connection, network and empty code. Each
        // stops with a message before anything is sent.
        if (checkDeviceType()){
            return;
        }
        if (!DeviceManager.device().mConnected) {
            ToastUtil.showLongMessage(this, getString(R.string.devunconnected));
            return;
        }
        int netstate = NetworkUtil.getConnectionStatus(getApplicationContext());
        // A status of 0 is treated as no network at all.
        if (netstate == 0) {
            ToastUtil.showLongMessage(this, getString(R.string.rc_notice_network_unavailable));
            return;
        }
        if (TextUtils.isEmpty(etAuxiliarySynchronizationCode.getText().toString())) {
            ToastUtil.showLongMessage(this, getString(R.string.string_auth_synchronization_code_can_not_be_null));
            return;
        }
        // The button is disabled and the flag cleared before the background work starts, so no
        // second request can begin until serverError or showDialog re-enables the button.
        showProgressDlg();
        btSubmit.setEnabled(false);
        isFinishMigration = false;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Any failed request or reply ends the same way.
                final Runnable serverError = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDlg();
                        btSubmit.setEnabled(true);
                        isFinishMigration = true;
                        Toast.makeText(SynchronizeAuthorizationInformationActivity.this, getResources().getString(R.string.string_access_server_error), Toast.LENGTH_SHORT).show();
                    }
                };
                try {
                    String serverPathString = ServerConf.getServerPath();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fn", "updateAuxiDeciveValidDay");
                    // The field values are read on the worker thread, at the moment the request is
                    // built.
                    params.put("code", etAuxiliarySynchronizationCode.getText().toString());
                    params.put("auxiDevname", etCurrentDeviceSnCode.getText().toString());
                    params.put("auxiDeviceId", etCurrentDeviceId.getText().toString());
                    // Any code containing "cn" is sent as plain "cn", and the field itself is
                    // overwritten, so later submits send "cn" as well.
                    if (currentLanguage.contains("cn")) {
                        currentLanguage = "cn";
                    }
                    params.put("lang", currentLanguage);
                    Map<String, String> header = new HashMap<String, String>();

                    // The request goes to ccdp/financial.do under ServerConf's server path, with
                    // "POST" passed as the method argument and an empty header map.
                    HttpResponse response = HttpUtils.doGet(serverPathString, "ccdp/financial.do", "POST", header, params);
                    // A non-200 status runs serverError on the UI thread. A 200 body must be JSON
                    // with a string "massage" and an integer "state"; otherwise the lookup or the
                    // cast throws, and the catch runs serverError.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        SynchronizeAuthorizationInformationActivity.this.runOnUiThread(serverError);
                        
                    } else {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity);
                        JSONObject obj = new JSONObject(result);
                        final String massageString = (String) obj.get("massage");
                        final int resulstate = (int) obj.get("state");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(massageString, resulstate);
                            }
                        });
                    }
                } catch (Exception e) {

                    String.valueOf(e);
                    runOnUiThread(serverError);
                }
            }
        });
    }

    /**
     * Ends the busy state in the same way as serverError, then shows the server message. Any
     * button closes the dialog, and a state of 4 also finishes the activity.
     */
    private void showDialog(String message, final int resultcode) {
        dismissProgressDlg();
        isFinishMigration = true;
        btSubmit.setEnabled(true);
        final AlertDlg mdialog = new AlertDlg(SynchronizeAuthorizationInformationActivity.this);
        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
        mdialog.setMsg(message);
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgBut, int dlgSel, String... szEditInput) {
                if (4 == resultcode) {
                    SynchronizeAuthorizationInformationActivity.this.finish();
                }
                mdialog.dismiss();
            }
        });

        // The dialog is not shown once the activity is finishing, because the reply may arrive
        // after the user has left.
        if (!isFinishing()) {
            mdialog.show();
        }
    }

    /**
     * Used only by checkDeviceType; unlike showDialog it leaves the progress tip, the button and
     * the flag untouched.
     */
    private void showDialog2(String message) {
        final AlertDlg mdialog = new AlertDlg(SynchronizeAuthorizationInformationActivity.this);
        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
        mdialog.setMsg(message);
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgBut, int dlgSel, String... szEditInput) {
                mdialog.dismiss();
            }
        });

        if (!isFinishing()) {
            mdialog.show();
        }
    }

    private void showProgressDlg() {
        DialogUtils.getInstance().showLoadTipNoContent();
    }

    private void dismissProgressDlg() {
        DialogUtils.getInstance().hideTip();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On every focus change, while DialogUtils holds a tip dialog and no request has finished,
        // the loading tip is shown again, for example after returning from another window
        // mid-request.
        if (DialogUtils.getInstance().dialogTip != null) {
            if (!isFinishMigration){
                DialogUtils.getInstance().showLoadTipNoContent();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
