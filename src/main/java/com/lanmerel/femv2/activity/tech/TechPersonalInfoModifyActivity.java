/*
 * Runs a screen where a logged-in user replaces the email or phone number on their account, with
 * the mode taken from the intent's "type" extra; any value other than the email value is handled
 * as phone. onCreate must call initAction first, because initView, initData and every later check
 * read mShowType, and initView must precede initData, which writes into the views it looks up. The
 * country code and region code start from a resource default and are then replaced by the first
 * saved login record, read on a background thread, or by the zone picker's result; after each
 * change handleMessageCode decides whether the verification code row is shown. getCode validates
 * input, starts a 60-second countdown and asks the server for a code, and onClickOk validates the
 * form and submits the MD5-hex password with the new address, updating cached user info and
 * finishing with result 200 when the server answers "UPDATED".
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hoho.android.usbserial.util.DataUtils;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.CaptchaV3ResultBean;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selected zone in countryCode and regionCode, which both the code request and the
 * submit read, and keeps the countdown in mTimer so the server callbacks and onDestroy can stop
 * it.
 */
public class TechPersonalInfoModifyActivity extends BaseActivity {
    public static final String TAG = TechPersonalInfoModifyActivity.class.getSimpleName();

    /**
     * Compared against the EMAIL and PHONE values of ModifyType; since equals is called on it in
     * initView, a missing "type" extra leaves it null and the screen throws during onCreate.
     */
    public String                   mShowType;
    public String                   mTitle;
    public TextView                 tvPageTitle;
    public TextView                 tvVcodeTitle;
    public RelativeLayout           rlZone;
    public TextView                 tvChildZone;
    public EditText                 etPhoneNumber;
    public TextView                 tvZoneNumber;
    public TextView                 tvZoneNumberTvInputTip;
    public TextView                 tvTitlePhone;
    public TextView                 tvMailEtInputTip;
    public TextView                 tvPhoneInputTip;
    public TextView                 getvcodeTv;
    public TextView                 tvPasswordInputTip;
    public ImageView                eyeImg;
    public EditText                 etEmailInput;
    public EditText                 etVCode;
    public EditText                 etPsw;
    public RelativeLayout           rlPhone;
    public RelativeLayout           rlEmail;
    public RelativeLayout           rlCode;
    /**
     * Always stored with a leading '+', for example "+86"; server calls strip it with
     * substring(1), and handleMessageCode and onPhone compare it to "+86".
     */
    private String                  countryCode;
    /**
     * Stays null until saved login history, initZoneStatus or the zone picker sets it, because
     * initData only sets countryCode.
     */
    private String                  regionCode;
    /**
     * Built in getCode: the email text, or countryCode followed by the phone text, so "+1" and
     * "5550100" give "+15550100".
     */
    public String                   userAccount;
    /**
     * Set by getCode before the request so the result callback knows whether to word its
     * confirmation for email or phone.
     */
    private TechCircleAction.LoginAccountType accountType;

    /**
     * Request code for CountryZoneActivity; onActivityResult ignores any result that does not
     * carry it.
     */
    public static final int COUNTRY_ZONE_REQ_CODE = 35;

    /**
     * Hidden until a code response carries a sequence value, which is then shown here.
     */
    private TextView tvSequenceId;

    /**
     * Written on the executor thread and read only inside the runOnUiThread block that the same
     * task posts afterwards.
     */
    private JSONArray loginHistoryInfoArray;

    /**
     * Value of the "code" field that marks a successful code request in getCode.
     */
    private String successCode = "SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_personal_info_modify);
        initAction();
        initView();
        initData();
        loadLoginHistoryInfo();
        addEditTextFocusEvent();
        handleMessageCode();
    }

    public void initAction() {
        // Both extras are read once here; "title" is only a first label, since initData replaces
        // the page title.
        mTitle = getIntent().getStringExtra("title");
        mShowType = getIntent().getStringExtra("type");
    }

    public void initData(){
        // Default zone comes from resources and is shown in tvChildZone, which onPhone later sends
        // as the zone value.
        countryCode = getString(R.string.defaultZone);
        tvChildZone.setText(countryCode);
        etPhoneNumber.setHint(getString(R.string.String_enter_new_phone_number));
        // Email mode gets the update-email titles; every other type gets the phone titles,
        // including the "new phone number" label.
        if (mShowType.equals(TechCircleAction.ModifyType.EMAIL.getValue())) {
            tvPageTitle.setText(getString(R.string.String_update_email));
            tvVcodeTitle.setText(getString(R.string.String_new_email_verification));
        } else {
            tvTitlePhone.setText(getString(R.string.String_new_phone_number));
            tvPageTitle.setText(getString(R.string.String_change_phone_number));
            tvVcodeTitle.setText(getString(R.string.String_new_phone_verification));
        }
    }

    /**
     * Reads the saved login list through SqliteHelper on the shared executor, then switches to the
     * UI thread, since setDefLoginInfo writes to views.
     */
    private void loadLoginHistoryInfo() {

        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                // 耗时查询数据库
                SqliteHelper db = SqliteHelper.getInstance();
                loginHistoryInfoArray = db.getLoginInfoList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no saved logins the default zone from initData stays in place.
                        if (loginHistoryInfoArray == null || loginHistoryInfoArray.length() <= 0) {
                            return;
                        }

                        try {
                            // Only the entry at index 0 is applied; later entries are ignored.
                            setDefLoginInfo((JSONObject) loginHistoryInfoArray.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        AppContext.getExecutorService().execute(queryRunnable);
    }

    /**
     * Picks a fallback zone from the app language: "zh" gives China, +86 and CN; anything else
     * gives United States, +1 and US. It sets the zone label and both codes but leaves tvChildZone
     * as it was.
     */
    public void initZoneStatus(){
        if (LanguageChange.getLanguage().contains("zh")) {
            tvZoneNumber.setText("中国");
            countryCode = "+86";
            regionCode = "CN";
        } else {
            tvZoneNumber.setText("United States");
            countryCode = "+1";
            regionCode = "US";
        }
    }


    /**
     * Expects the record to hold an int "zone", a "country" name and a "regionCode"; a zone of 44
     * becomes countryCode "+44". A missing key throws JSONException, which is printed and leaves
     * the earlier values.
     */
    private void setDefLoginInfo(JSONObject loginInfo) {
        try {
            if (loginInfo.getInt("zone") < 1) {// 异常处理
                initZoneStatus();
            } else {
                tvZoneNumber.setText(loginInfo.getString("country"));
                countryCode = String.format(Locale.getDefault(), "+%d", loginInfo.getInt("zone"));
                regionCode = loginInfo.getString("regionCode");
                tvChildZone.setText(countryCode);
            }
            // Re-checks the code row because the country code may have changed from the default.
            handleMessageCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts in phone mode only, showing the code row for +86 and hiding it for every other code; in
     * email mode the row keeps its layout visibility. This matches onPhone, which requires a code
     * only for +86.
     */
    public void handleMessageCode(){
        if (mShowType.equals(TechCircleAction.ModifyType.PHONE.getValue())) {
            if(countryCode.equals("+86")){
                rlCode.setVisibility(View.VISIBLE);
            }else {
                rlCode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every view and shows either the email row or the phone and zone rows, so mShowType
     * must already be set.
     */
    public void initView(){
        tvPageTitle = findViewById(R.id.activity_title);
        tvVcodeTitle = findViewById(R.id.tv_vcode_title);
        rlZone = findViewById(R.id.rl_zone);
        rlPhone = findViewById(R.id.rl_phone);
        rlEmail = findViewById(R.id.rl_email);
        etEmailInput = findViewById(R.id.et_email_input);
        etVCode = findViewById(R.id.et_vCode);
        etPsw = findViewById(R.id.et_psw);
        tvChildZone = findViewById(R.id.tv_title_child_zone);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        tvZoneNumber = findViewById(R.id.tv_zone_number);
        tvZoneNumberTvInputTip = findViewById(R.id.tv_zoneNumberTv_input_tip);
        tvTitlePhone = findViewById(R.id.tv_title_phone);
        tvMailEtInputTip = findViewById(R.id.tv_mailEt_input_tip);
        getvcodeTv = findViewById(R.id.getvcodeTv);
        tvPasswordInputTip = findViewById(R.id.tv_password_input_tip);
        eyeImg = findViewById(R.id.eyeImg);
        // initData runs after this and overwrites the title in both modes.
        tvPageTitle.setText(mTitle);
        tvSequenceId = findViewById(R.id.tv_sequence_id);
        tvPhoneInputTip = findViewById(R.id.tv_phone_input_tip);
        rlCode = findViewById(R.id.rl_vCode);

        if (mShowType.equals(TechCircleAction.ModifyType.EMAIL.getValue())) {
            rlEmail.setVisibility(View.VISIBLE);
            rlPhone.setVisibility(View.GONE);
            rlZone.setVisibility(View.GONE);
        } else {
            rlEmail.setVisibility(View.GONE);
            rlPhone.setVisibility(View.VISIBLE);
            rlZone.setVisibility(View.VISIBLE);
        }
    }

    public void onClickBackImg(View view) {
        finish();
    }

    public void onClickGetVCode(View view) {
        getCode();
    }

    /**
     * Validates the target for the selected mode, locks the button behind a countdown and requests
     * a verification code; the server's reply decides whether the countdown keeps running.
     */
    public void getCode(){
        // Mode letter sent to the server, taken from AccountTypeChar to match the screen mode.
        String businessType = "";
        if (mShowType.equals(TechCircleAction.ModifyType.EMAIL.getValue())) {
            businessType = TechCircleAction.AccountTypeChar.EMAIL.getValue();
            this.accountType = TechCircleAction.LoginAccountType.EMAIL;
            this.userAccount = etEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputMailbox));
                tvMailEtInputTip.setText(getString(R.string.inputMailbox));
                return;
            }
        } else {
            businessType = TechCircleAction.AccountTypeChar.PHONE.getValue();
            this.accountType = TechCircleAction.LoginAccountType.PHONE;
            CharSequence phoneText = etPhoneNumber.getText();
            if (TextUtils.isEmpty(phoneText)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputphoneNumber));
                return;
            }
            // A zone label or country code containing "000" counts as no zone chosen, and the
            // request is stopped.
            if (tvZoneNumber.getText().toString().contains("000") || countryCode.contains("000")) {
                ToastUtil.showTipMessage(this, getString(R.string.please_select_your_country_zone));
                return;
            }
            userAccount = countryCode + phoneText.toString();
        }
        // The button is disabled and the countdown started before the request, so repeated taps
        // cannot send twice; both callbacks undo this on failure.
        getvcodeTv.setEnabled(false);
        cutDowm();

        // Both the email and the phone text are sent whatever the mode, with the country code
        // stripped of '+', so "+86" is sent as "86", plus regionCode, which can still be null.
        RongYunServer.getInstance().getCaptchaV4(businessType, TechCircleAction.BusinessType.MODIFY.getValue(), etEmailInput.getText().toString(), etPhoneNumber.getText().toString(), countryCode.substring(1), regionCode, new IRSHttpReqCallback() {


            @Override
            public void onResult(Object obj) {
                try {

                    // The countdown runs on when the code was sent.
                    if (!(obj instanceof JSONObject && successCode.equals(((JSONObject) obj).optString("code")))) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        getvcodeTv.setEnabled(true);
                        getvcodeTv.setText(getString(R.string.getCode));
                    }

                    // A JSON reply whose "status" is SMS_NOT_AVAILABLE shows its "content" text in
                    // a dialog and returns before the reply is parsed as a bean.
                    if (obj instanceof JSONObject){
                        if(((JSONObject)obj).has("status")){
                            String status = ((JSONObject)obj).getString("status");
                            if (TextUtils.equals(status,"SMS_NOT_AVAILABLE")){
                                final YesNoDlg dialog = new YesNoDlg(TechPersonalInfoModifyActivity.this);
                                dialog.setTitle(getString(R.string.tip));
                                dialog.show();
                                String msg = ((JSONObject)obj).getString("content");
                                dialog.setMsg(msg);
                                dialog.setBtnTitles(getString(R.string.OK), getString(R.string.cancel));
                                dialog.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }
                        }
                    }



                    // Gson parses obj.toString(), so both a JSONObject and a raw string reply are
                    // read into the same bean.
                    CaptchaV3ResultBean bean = new Gson().fromJson(obj.toString(), CaptchaV3ResultBean.class);
                    String resultCode = bean.getCode();
                    // The success branch builds a mode-specific message, adding the sequence to it
                    // when the server returned one.
                    if(successCode.equals(resultCode)){
                        String message = "";
                        if (accountType == TechCircleAction.LoginAccountType.EMAIL){
                            // With a sequence, the resource string places the address and sequence
                            // into the message; without one, the address is just appended to the
                            // server message.
                            if (bean.getData().getSequence() != null) {
                                message = bean.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_email, etEmailInput.getText().toString(), bean.getData().getSequence());
                            } else {
                                message = bean.getMessage() + etEmailInput.getText().toString();
                            }
                        }else {
                            if (bean.getData().getSequence() != null) {
                                message = bean.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_phone, etPhoneNumber.getText().toString(), bean.getData().getSequence());
                            } else {
                                message = bean.getMessage() + etPhoneNumber.getText().toString();
                            }
                        }
                        final YesNoDlg dialog = new YesNoDlg(TechPersonalInfoModifyActivity.this);
                        dialog.setTitle(getString(R.string.tip));
                        dialog.show();
                        dialog.setMsg(message, 3);
                        dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                        dialog.setNoBtn(View.GONE);
                        dialog.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                dialog.dismiss();
                            }
                        });
                        // The sequence is also kept on screen after the dialog closes, so the user
                        // can match it against the code they receive.
                        if (bean.getData().getSequence() != null) {
                            tvSequenceId.setVisibility(View.VISIBLE);
                            tvSequenceId.setText(getResources().getString(R.string.String_sequence_id, bean.getData().getSequence()));
                        }
                    } else {
                        // On a non-success code the countdown was already stopped above, so only
                        // the server message is shown here.
                        ToastUtil.showLongMessage(TechPersonalInfoModifyActivity.this, bean.getMessage());
                    }



                } catch (Exception e) {
                    // Any parse or JSON error, such as a missing "content" key, is rethrown
                    // unchecked from the callback.
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onError(String errorMsg) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                getvcodeTv.setEnabled(true);
                getvcodeTv.setText(getString(R.string.getCode));
                final YesNoDlg dialog = new YesNoDlg(TechPersonalInfoModifyActivity.this);
                dialog.setTitle(getString(R.string.tip));
                dialog.show();
                dialog.setMsg(errorMsg);
                dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                dialog.setNoBtn(View.GONE);
                dialog.setCallback(new IDlgBtnSelCallback() {
                    @Override
                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Shared by cutDowm, both code-request callbacks and onDestroy; each of them cancels it and
     * sets it to null.
     */
    CountDownTimer mTimer;
    private void cutDowm() {
        // Counts down 60 000 ms in 1 000 ms steps; the label shows whole seconds left, so 45 300
        // ms left shows 45.
        mTimer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getvcodeTv.setText(getString(R.string.regetverification) + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Once the minute ends, the button is enabled for a new request.
                getvcodeTv.setEnabled(true);
                getvcodeTv.setText(getString(R.string.getCode));
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from writing to views after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


    /**
     * Only the phone and email fields are checked on losing focus; the code and password fields
     * are not.
     */
    private void addEditTextFocusEvent() {
        registerFocusEvent(etPhoneNumber);
        registerFocusEvent(etEmailInput);
    }

    /**
     * On losing focus the listener picks the check by view id, passing the trimmed text of that
     * field.
     */
    private void registerFocusEvent(final EditText et) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et.getId() == R.id.et_phone_number) {
                        checkPhone(etPhoneNumber.getText().toString().trim());
                    }else if (et.getId() == R.id.et_email_input){
                        checkEmail(etEmailInput.getText().toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Checks a new phone number with the server before submit: a "000" country code shows the zone
     * tip and stops, and numbers that are empty or shorter than 6 characters are skipped without a
     * message.
     */
    public void checkPhone(String phoneNum){
        if(countryCode.contains("000")){
            ToastUtil.showTipMessage(this, getString(R.string.please_select_your_country_zone));
            tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
            tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
            return;
        }
        if (!TextUtils.isEmpty(phoneNum) &&  (phoneNum == null || phoneNum.length() >= 6)) {
           // Sends phone type, an empty email, the digits without '+' and the region code.
           RongYunServer.getInstance().verifyAccountV2(TechCircleAction.AccountTypeChar.PHONE.getValue(), "", phoneNum, countryCode.substring(1),regionCode,new IRSHttpReqCallback() {

               @Override
               public void onResult(Object obj) {
                   // A successful check clears both the zone tip and the phone tip.
                   tvZoneNumberTvInputTip.setText("");
                   tvZoneNumberTvInputTip.setVisibility(View.GONE);
                   tvPhoneInputTip.setText("");
                   tvPhoneInputTip.setVisibility(View.GONE);
               }

               @Override
               public void onError(String errorMsg) {
                   final YesNoDlg dialog = new YesNoDlg(TechPersonalInfoModifyActivity.this);
                   dialog.setTitle(getString(R.string.tip));
                   dialog.show();
                   dialog.setMsg(errorMsg);
                   dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                   dialog.setNoBtn(View.GONE);
                   dialog.setCallback(new IDlgBtnSelCallback() {
                       @Override
                       public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                           dialog.dismiss();
                       }
                   });
                   tvPhoneInputTip.setVisibility(View.VISIBLE);
                   tvPhoneInputTip.setText(errorMsg);
               }

           });
        }

    }

    /**
     * Empty input is skipped; this check does not test for '@', which only onEmail does.
     */
    public void checkEmail(String email){
        if(TextUtils.isEmpty(email)){
            return;
        }
        // Sends the country and region codes even for email, so it depends on those already
        // holding values.
        RongYunServer.getInstance().verifyAccountV2(TechCircleAction.AccountTypeChar.EMAIL.getValue(), email, "", countryCode.substring(1),regionCode,new IRSHttpReqCallback() {

            @Override
            public void onResult(Object obj) {
                // Success hides the email tip; onError below shows the message there and in a
                // dialog.
                tvMailEtInputTip.setVisibility(View.GONE);
                tvMailEtInputTip.setText("");
            }

            @Override
            public void onError(String errorMsg) {
                final YesNoDlg dialog = new YesNoDlg(TechPersonalInfoModifyActivity.this);
                dialog.setTitle(getString(R.string.tip));
                dialog.show();
                dialog.setMsg(errorMsg);
                dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                dialog.setNoBtn(View.GONE);
                dialog.setCallback(new IDlgBtnSelCallback() {
                    @Override
                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                        dialog.dismiss();
                    }
                });
                tvMailEtInputTip.setVisibility(View.VISIBLE);
                tvMailEtInputTip.setText(errorMsg);
            }

        });

    }

    /**
     * Toggles between plain and masked password text with a matching eye icon, then moves the
     * cursor to the end of any existing text to keep its position after the switch.
     */
    public void onClickPswEye(View view) {
        isPasswordShown = !isPasswordShown;
        if (isPasswordShown) {
            etPsw.setTransformationMethod(null);
            eyeImg.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg.setImageResource(R.drawable.eye_icon_invisible);
            etPsw.setTransformationMethod(new PasswordTransformationMethod());
        }
        CharSequence text = etPsw.getText();
        if (!TextUtils.isEmpty(text)) {
            etPsw.setSelection(text.length());
        }
    }

    /**
     * Starts false, matching the masked state assumed by the first toggle.
     */
    boolean isPasswordShown = false;

    /**
     * Submits the form for the current mode; all checks are repeated here, whatever the focus
     * checks reported.
     */
    public void onClickOk(View view) {
        if (mShowType.equals(TechCircleAction.ModifyType.EMAIL.getValue())) {
            onEmail();
        }else {
            onPhone();
        }

    }

    /**
     * Checks in order: email not empty, email contains '@', code not empty, password not empty,
     * password free of special characters; the first failure shows a toast and stops.
     */
    public void onEmail(){
        // Needs a login record to be present, since the union id is read from it without a null
        // check.
        String mUnionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();

        String email = etEmailInput.getText().toString();
        if(TextUtils.isEmpty(email)){
            ToastUtil.showTipMessage(this, getString(R.string.inputMailbox));
            tvMailEtInputTip.setText(getString(R.string.inputMailbox));
            return;
        }
        if(!email.contains("@")){
            ToastUtil.showTipMessage(this, getString(R.string.mailFormatError));
            return;
        }
        String veriCode = etVCode.getText().toString().trim();
        if(TextUtils.isEmpty(veriCode)){
            ToastUtil.showTipMessage(this, getString(R.string.inputCode));
            return;
        }
        String pwd =  etPsw.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            ToastUtil.showTipMessage(this, getString(R.string.pswloginTip));
            return;
        }
        if (DataUtils.containsSpecialCharacter(etPsw.getText().toString().trim())) {
            ToastUtil.showTipMessage(this, getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setVisibility(View.VISIBLE);
            return;
        } else {
            tvPasswordInputTip.setText("");
            tvPasswordInputTip.setVisibility(View.GONE);
        }
        // The password is sent as the hex string of the MD5 digest of its bytes, with the union
        // id, the new email and the code.
        RongYunServerHttp.getInstance().modifyEmail(mUnionId,ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pwd.getBytes())),email,veriCode, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object obj) {
                // Only the string "UPDATED" counts as success; any other result leaves the screen
                // open without a message.
                if(obj instanceof String){
                    String resultStr = (String)obj;
                    if(resultStr.equals("UPDATED")){
                        RongYunUserInfoManager.getInstance(getApplicationContext()).setEmail(email);
                        // Result 200 tells the caller the address changed before the screen
                        // closes.
                        setResult(200);
                        finish();
                    }
                }

            }

            @Override
            public void onError(String msg) {
                ToastUtil.showLongMessage(TechPersonalInfoModifyActivity.this, msg);
            }
        });
    }

    /**
     * Checks the password first, then the phone number, then the code, and stops at the first
     * failure with a toast.
     */
    public void onPhone(){

        String mUnionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();

        String pwd =  etPsw.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            ToastUtil.showTipMessage(this, getString(R.string.pswloginTip));
            return;
        }
        if (DataUtils.containsSpecialCharacter(etPsw.getText().toString().trim())) {
            ToastUtil.showTipMessage(this, getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setVisibility(View.VISIBLE);
            return;
        } else {
            tvPasswordInputTip.setText("");
            tvPasswordInputTip.setVisibility(View.GONE);
        }

        final String phone = etPhoneNumber.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showTipMessage(this, getString(R.string.inputphoneNumber));
            return;
        }
        // Accepts 6 to 15 characters after trimming, so "12345" and a 16-digit string are both
        // rejected.
        if (phone.length() > 15 || phone.length() < 6) {
            // 手机号格式有误
            ToastUtil.showTipMessage(this, getString(R.string.phoneMatch));
            return;
        }
        String veriCode = etVCode.getText().toString().trim();
        // The code is required only for +86, matching the visibility rule in handleMessageCode;
        // other zones may send an empty code.
        if (countryCode.equals("+86")){
            if(TextUtils.isEmpty(veriCode)){
                ToastUtil.showTipMessage(this, getString(R.string.inputCode));
                return;
            }
        }


        // Sends the zone as tvChildZone's text, which keeps the '+', unlike the code request and
        // checkPhone, which strip it.
        RongYunServerHttp.getInstance().modifyPhone(mUnionId,ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pwd.getBytes())),tvChildZone.getText().toString(),regionCode,phone,veriCode, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object obj) {
                if(obj instanceof String){
                    String resultStr = (String)obj;
                    if(resultStr.equals("UPDATED")){
                        // On "UPDATED" the new number is stored in both the user info cache and
                        // the current login record before finishing.
                        RongYunUserInfoManager.getInstance(getApplicationContext()).setMobile(phone);
                        UserLoginManager.getInstance().getLoginInfo().setMobile(phone);
                        setResult(200);
                        finish();
                    }
                }

            }

            @Override
            public void onError(String msg) {
                ToastUtil.showLongMessage(TechPersonalInfoModifyActivity.this, msg);
            }
        });


    }

    /**
     * Opens the country picker; its choice arrives in onActivityResult under
     * COUNTRY_ZONE_REQ_CODE.
     */
    public void onCountyZone(View view) {
        Intent intent = new Intent(this, CountryZoneActivity.class);
        startActivityForResult(intent, COUNTRY_ZONE_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (COUNTRY_ZONE_REQ_CODE == requestCode && RESULT_OK == resultCode && data != null) {
            CountryZoneInfo countryZoneInfo = data.getParcelableExtra("country_zone_ret_key");
            if (countryZoneInfo != null) {
                // Shows the Chinese country name when the language number is LANGUAGE_NO_CHINA and
                // the English name otherwise.
                tvZoneNumber.setText(getString(R.string.countryZoneValue, LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO() ? countryZoneInfo.getCountryCn() : countryZoneInfo.getCountryEn()));
                // Builds the country code from the country number, so 44 becomes "+44", and shows
                // it in tvChildZone for onPhone.
                this.countryCode = "+" + countryZoneInfo.getCountryNo();
                tvChildZone.setText(this.countryCode);
                this.regionCode = countryZoneInfo.getCountryCode();
                if (LanguageChange.getLanguage().contains("zh")) {

                } else {

                }
                // A label containing "000" is treated as no zone chosen and shows the tip; any
                // other label clears it.
                if(tvZoneNumber.getText().toString().contains("000")){
                    ToastUtil.showTipMessage(this, getString(R.string.please_select_your_country_zone));
                    tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
                    tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
                }else {
                    tvZoneNumberTvInputTip.setText("");
                    tvZoneNumberTvInputTip.setVisibility(View.GONE);
                }
                // Re-checks whether the code row is needed for the newly picked country code.
                handleMessageCode();
            }
        }
    }

}
