/*
 * Lets a user reset a forgotten password by email or by phone: a two-option switch picks the
 * account type, the user requests a captcha, then submits it with a new password. getCode checks
 * the account fields, disables the get-code button, starts a 60-second countdown and calls
 * getCaptchaV4 on the server singleton; every failure path calls reSetGetCodeStatus to stop the
 * countdown. onOK checks the same account fields plus captcha and password, sends the password's
 * MD5 hex through resetLoginPasswordV4, and on success returns RESULT_OK with the account in
 * extras before finishing. accountType, countryCode, regionCode and mTimer are set from the UI
 * language at start, changed by the switch and the country picker, and read by both requests.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hoho.android.usbserial.util.DataUtils;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.CaptchaV3ResultBean;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.MaxLengthHintFilter;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgetPasswordActivity extends BaseActivity implements TwoOptionSwitch.OnOptionSelectedListener {
    private static final String TAG = "ForgetPasswordActivity";
    public TextView devCodeTv;
    private RelativeLayout rlZone;
    private TextView tvTitleChildZone;
    private RelativeLayout rlGetCode;
    private TextView tvSequenceId;

    private EditText etCaptcha;

    public EditText pswEt;
    public EditText phoneNumberEt;
    public TwoOptionSwitch twoOptionSwitch;
    private AutoCompleteTextView tvEmailInput;
    private RelativeLayout rlPhone;
    private RelativeLayout rlEmail;

    public ImageView eyeImg;
    public ImageView eyeImg1;

    public TextView getCodeTv;
    public Button registerBtn;
    public TextView vCodeTv;
    public TextView zoneTextView;

    /**
     * Account string built by getCode and onOK: the email text in email mode, or countryCode
     * followed by the phone digits in phone mode.
     */
    public String userAccount;
    /**
     * Dialing prefix with a leading "+", e.g. "+86"; both requests send it without the "+" through
     * substring(1), so it must never be empty.
     */
    private String countryCode;
    /**
     * Region code sent beside the prefix, e.g. "CN" or "US", or the country code from the picker
     * result.
     */
    private String regionCode;
    Context mContext;
    /**
     * getCode compares the parsed captcha response code against this value to decide success.
     */
    private String successCode = "SUCCESS";
    public TextView tvZoneNumberTvInputTip, tvPhoneInputTip, tvPasswordInputTip, tvSurePswEtInputTip;
    /**
     * Countdown for the get-code button; null until getCode first runs, which is why
     * reSetGetCodeStatus checks it.
     */
    CountDownTimer mTimer;

    /**
     * Keys for the extras that onOK's success callback puts on the result intent.
     */
    public static final String USER_LOGINACCOUNTTYPE = "user_loginAccountType";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_COUNTRYCODE = "user_countrycode";
    public static final String USER_REGIONCODE = "user_regioncode";
    public static final String USER_COUNTRY = "user_country";
    public static final String USER_PHONE = "user_phone";

    /**
     * Decides which rows are shown and which fields getCode and onOK check and report.
     */
    private TechCircleAction.LoginAccountType accountType;
    private TechCircleAction.LoginVerifyType verifyType;

    public static final String COUNTRY_CODE = "country_code";
    public static final String USER_NAME = "user_name";
    public static final String ZONE_CODE = "zone_code";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so leaving by back or onClickBackImg reports cancel; only a successful reset
        // in onOK replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_forgetpsw);
        mContext = ForgetPasswordActivity.this;
        // initView must run before initAction and addEditTextFocusEvent, because both use the
        // views it looks up.
        initView();
        initAction();
        addEditTextFocusEvent();

        String lang = LanguageChange.getLanguage();

        countryCode = getString(R.string.defaultZone);

        // A Chinese UI defaults to "+86"/CN; any other language defaults to "+1"/US, shows the
        // code row, hides the keyboard and sets the captcha hint.
        if (lang.contains("zh")) {
            zoneTextView.setText("中国");
            countryCode = "+86";
            regionCode = "CN";
            type = 1;
        } else {
            zoneTextView.setText("United States");
            countryCode = "+1";
            regionCode = "US";
            rlGetCode.setVisibility(View.VISIBLE);
            type = 2;
            backgroundClick(null);
            etCaptcha.setHint(getString(R.string.inputVCode));
        }
        // getCode and onOK both check this label for "000" to decide whether a valid zone is
        // chosen.
        tvTitleChildZone.setText(countryCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("udp_dev_bind_event");
        intentFilter.addAction("udp_dev_unbind_event");

        autoSetCodeType(zoneTextView.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up every view; switch option 1 is email (position 0) and option 2 is phone (position
     * 1), matching how onOptionSelected reads the position.
     */
    public void initView() {
        TextView tvForget = findViewById(R.id.activity_title);
        tvForget.setText(getString(R.string.forgetPassword));
        twoOptionSwitch = findViewById(R.id.optionSwitch);
        phoneNumberEt = findViewById(R.id.phoneNumberEt);
        vCodeTv = findViewById(R.id.vCodeTv);
        devCodeTv = findViewById(R.id.devCodeTv);
        pswEt = findViewById(R.id.pswEt);

        registerBtn = findViewById(R.id.registerBtn);

        eyeImg = findViewById(R.id.eyeImg);
        eyeImg1 = findViewById(R.id.eyeImg1);


        getCodeTv = findViewById(R.id.getCodeTv);
        zoneTextView = findViewById(R.id.zoneNumberTv);
        rlGetCode = findViewById(R.id.ll_get_code);
        tvZoneNumberTvInputTip = findViewById(R.id.tv_zoneNumberTv_input_tip);
        tvPhoneInputTip = findViewById(R.id.tv_phone_input_tip);
        tvPasswordInputTip = findViewById(R.id.tv_password_input_tip);
        tvSurePswEtInputTip = findViewById(R.id.tv_surePswEt_input_tip);
        tvTitleChildZone = findViewById(R.id.tv_title_child_zone);
        tvSequenceId = findViewById(R.id.tv_sequence_id);
        rlEmail = findViewById(R.id.rl_email);
        rlZone = findViewById(R.id.rl_zone);
        rlPhone = findViewById(R.id.rl_phone);
        tvEmailInput = findViewById(R.id.tv_email_input);
        etCaptcha = findViewById(R.id.et_captcha);
        twoOptionSwitch.setOption1Text(getString(R.string.string_verify_by_email));
        twoOptionSwitch.setOption2Text(getString(R.string.string_verify_by_phone));
        twoOptionSwitch.setOnOptionSelectedListener(this);


    }

    /**
     * The verify type is always CODE; the account type follows the UI language, so a Chinese UI
     * selects phone (switch position 1) and any other selects email (position 0), before the rows
     * are laid out.
     */
    public void initAction() {

        registerBtn.setText(getString(R.string.sure));
        verifyType = TechCircleAction.LoginVerifyType.CODE;

        String lang = LanguageChange.getLanguage();

        if (lang.contains("zh")) {
            accountType = TechCircleAction.LoginAccountType.PHONE;
            twoOptionSwitch.setOption(1,false);
        } else {
            accountType = TechCircleAction.LoginAccountType.EMAIL;
            twoOptionSwitch.setOption(0,false);
        }
        showItemAccountType();
        showItemVerifyTypeLayout();
    }

    public void showItemLayout(RelativeLayout layout, int isVisible) {
        layout.setVisibility(isVisible);
    }

    /**
     * Phone mode shows the zone and phone rows and hides email; email mode does the reverse. Only
     * visibility changes, and field text is kept.
     */
    public void showItemAccountType() {
        if (accountType == TechCircleAction.LoginAccountType.PHONE) {
            showItemLayout(rlZone, View.VISIBLE);
            showItemLayout(rlPhone, View.VISIBLE);
            showItemLayout(rlEmail, View.GONE);
        } else {
            showItemLayout(rlZone, View.GONE);
            showItemLayout(rlPhone, View.GONE);
            showItemLayout(rlEmail, View.VISIBLE);
        }
    }
    /**
     * The code row is shown in every mode.
     */
    public void showItemVerifyTypeLayout(){
        showItemLayout(rlGetCode, View.VISIBLE);
    }
    @Override
    public void onOptionSelected(int position, String optionText) {
        reSetGetCodeStatus();
        if (position == 0) {
            accountType = TechCircleAction.LoginAccountType.EMAIL;
            pswEt.setText("");
        } else {
            tvEmailInput.setText("");
            etCaptcha.setText("");
            accountType = TechCircleAction.LoginAccountType.PHONE;
        }
        showItemAccountType();
        showItemVerifyTypeLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 35 is the request code onCountyZone uses to start the picker.
        if (35 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (null != data) {
                    CountryZoneInfo countryZoneInfo = data.getParcelableExtra("country_zone_ret_key");
                    if (null != countryZoneInfo) {
                        // The zone name is the Chinese country name when getLanguageNO equals
                        // LANGUAGE_NO_CHINA, otherwise the English name.
                        zoneTextView.setText(getString(R.string.countryZoneValue, LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO()
                                ? countryZoneInfo.getCountryCn() : countryZoneInfo.getCountryEn()));
                        // E.g. a country number of 44 gives "+44".
                        countryCode = "+" + countryZoneInfo.getCountryNo();
                        regionCode = countryZoneInfo.getCountryCode();
                        tvTitleChildZone.setText(countryCode);

                        // A displayed zone containing "000" is taken as no zone chosen: a toast
                        // and an inline tip appear; any other zone hides the tip.
                        if (zoneTextView.getText().toString().contains("000")) {
                            ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));
                            tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
                            tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
                        } else {
                            tvZoneNumberTvInputTip.setText("");
                            tvZoneNumberTvInputTip.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null transformation shows the text plainly; a PasswordTransformationMethod masks it again.
     */
    public void onClickPswEye(View view) {
        isPasswordShown = !isPasswordShown;
        if (isPasswordShown) {
            pswEt.setTransformationMethod(null);
            eyeImg.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg.setImageResource(R.drawable.eye_icon_invisible);
            pswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text, e.g. after position 8 for an 8-character password.
        CharSequence str = pswEt.getText();
        if (!TextUtils.isEmpty(str)) {
            pswEt.setSelection(str.length());
        }
    }


    /**
     * Flips isPasswordShown1 and swaps eyeImg1's icon between the visible and invisible images.
     */
    public void onClickSurePswEye(View view) {
        isPasswordShown1 = !isPasswordShown1;
        if (isPasswordShown1) {
            eyeImg1.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg1.setImageResource(R.drawable.eye_icon_invisible);
        }
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * Hides the keyboard, then opens the picker with request code 35, which onActivityResult
     * handles.
     */
    public void onCountyZone(View view) {
        backgroundClick(null);
        Intent intent = new Intent(this, CountryZoneActivity.class);
        startActivityForResult(intent, 35);
    }

    /**
     * Shows the code row, sets type to 1, hides the keyboard, re-enables the captcha field and
     * resets its hint.
     */
    public void codeTypeSMS(View view) {
        rlGetCode.setVisibility(View.VISIBLE);
        type = 1;
        backgroundClick(null);

        etCaptcha.setEnabled(true);

        etCaptcha.setHint(getString(R.string.inputVCode));
    }

    /**
     * Same as codeTypeSMS but sets type to 2 and leaves the captcha field's enabled state alone.
     */
    public void codeTypeDev(View view) {
        rlGetCode.setVisibility(View.VISIBLE);
        type = 2;

        backgroundClick(null);

        etCaptcha.setHint(getString(R.string.inputVCode));
    }

    /**
     * Holds 1 or 2, as set by onCreate, codeTypeSMS and codeTypeDev.
     */
    int type = 1;


    public void getCode() {
        String accountTypeChar = "";
        // Hides the sequence id from any earlier request before a new one is made.
        tvSequenceId.setVisibility(View.GONE);
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            accountTypeChar = TechCircleAction.AccountTypeChar.EMAIL.getValue();

            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(ForgetPasswordActivity.this, getString(R.string.inputMailbox));
                return;
            }
        } else {
            accountTypeChar = TechCircleAction.AccountTypeChar.PHONE.getValue();

            Editable str = phoneNumberEt.getText();
            if (TextUtils.isEmpty(str)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
                return;
            }
            // Phone length must be 6 to 15 characters inclusive: 5 is rejected, and 6 or 15 pass.
            if (str.length() > 15 || str.length() < 6) {
                ToastUtil.showTipMessage(mContext, getString(R.string.phoneMatch));
                return;
            }
            if (tvTitleChildZone.getText().toString().contains("000") || countryCode.contains("000")) {
                ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));

                tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
                tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
                return;
            }
            // E.g. "+1" and "5550100" give "+15550100".
            userAccount = String.format("%s%s", countryCode, phoneNumberEt.getText());
        }
        // The button is disabled and the countdown started before the request, so taps cannot send
        // a second request while it runs; each failure path calls reSetGetCodeStatus to undo this.
        getCodeTv.setEnabled(false);
        cutDowm();
        showProcessState(getString(R.string.gettingCaptcha));
        // Both the email text and the phone text are sent whatever the mode, together with
        // accountTypeChar, the reset-password business type, the prefix without "+" (e.g. "+86"
        // gives "86") and regionCode.
        RongYunServer.getInstance().getCaptchaV4(accountTypeChar, TechCircleAction.BusinessType.RESET_PASSWORD.getValue(), tvEmailInput.getText().toString()
                , phoneNumberEt.getText().toString(), countryCode.substring(1), regionCode, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The progress dialog is closed before any branch runs, so the catch below
                        // only needs to reset the countdown.
                        dismissProcessState();
                        try {
                            // A JSON result whose status is SMS_NOT_AVAILABLE stops the countdown
                            // and shows a dialog with the server's content, offering to verify by
                            // email instead.
                            if (result instanceof JSONObject && ((JSONObject) result).has("status") && "SMS_NOT_AVAILABLE".equals(((JSONObject) result).getString("status"))) {
                                reSetGetCodeStatus();
                                YesNoDlg mdialogs = new YesNoDlg(ForgetPasswordActivity.this);
                                mdialogs.setTitle(getString(R.string.tip));
                                mdialogs.show();
                                mdialogs.setMsg(((JSONObject) result).getString("content"));
                                mdialogs.setBtnTitles(getString(R.string.string_verify_by_email), getString(R.string.cancel));
                                mdialogs.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        mdialogs.dismiss();
                                        if (btnIndex == 0) {
                                            twoOptionSwitch.setOption(0,false);
                                            accountType = TechCircleAction.LoginAccountType.EMAIL;
                                            showItemAccountType();
                                            try {
                                                String emailMsg = ((JSONObject) result).getString("content");
                                                String mailAddress = extractContentInParentheses(emailMsg);
                                                tvEmailInput.setText(mailAddress);
                                            } catch (JSONException e) {
                                                // This runs later, when the dialog button is tapped,
                                                // outside the surrounding try, so a JSONException
                                                // leaves as an unchecked exception.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }
                                });


                            } else {
                                // Any other result is parsed by Gson from its string form into
                                // CaptchaV3ResultBean.
                                CaptchaV3ResultBean captchaResult = new Gson().fromJson(result.toString(), CaptchaV3ResultBean.class);
                                String code = captchaResult.getCode();

                                if (successCode.equals(code)) {
                                    // The message is the server message plus the email or phone
                                    // text for the current mode; when the response has a sequence,
                                    // the matching "code has been sent" string with the account
                                    // and sequence is used instead.
                                    String content = accountType == TechCircleAction.LoginAccountType.EMAIL ? (captchaResult.getData().getSequence() != null ? captchaResult.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_email, tvEmailInput.getText().toString(), captchaResult.getData().getSequence()) : captchaResult.getMessage() + tvEmailInput.getText().toString()) : (captchaResult.getData().getSequence() != null ? captchaResult.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_phone, phoneNumberEt.getText().toString(), captchaResult.getData().getSequence()) : captchaResult.getMessage() + phoneNumberEt.getText().toString());
                                    YesNoDlg yesNoDlg = new YesNoDlg(ForgetPasswordActivity.this);
                                    yesNoDlg.setTitle(getString(R.string.tip));
                                    yesNoDlg.show();
                                    yesNoDlg.setMsg(content, 3);
                                    yesNoDlg.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                                    // Hides the No button, leaving only OK to dismiss the dialog.
                                    yesNoDlg.setNoBtn(View.GONE);
                                    yesNoDlg.setCallback(new IDlgBtnSelCallback() {

                                        @Override
                                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                            yesNoDlg.dismiss();
                                        }
                                    });
                                    // The condition holds exactly when the sequence is not null,
                                    // so the sequence row appears whenever the server returns one.
                                    if (!TextUtils.isEmpty(captchaResult.getData().getSequence()) || captchaResult.getData().getSequence() != null) {
                                        tvSequenceId.setVisibility(View.VISIBLE);
                                        tvSequenceId.setText(getResources().getString(R.string.String_sequence_id, captchaResult.getData().getSequence()));
                                    }
                                } else {
                                    // A non-success code stops the countdown and shows the
                                    // server's message as a toast.
                                    reSetGetCodeStatus();
                                    ToastUtil.showTipMessage(mContext, captchaResult.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading the result, such as a missing data
                            // object, stops the countdown so the user can request again.
                            reSetGetCodeStatus();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String msg) {
                        // Network or server errors stop the countdown and show the message in a
                        // dialog whose OK button is hidden, leaving only close.
                        reSetGetCodeStatus();
                        dismissProcessState();
                        YesNoDlg dialog = new YesNoDlg(ForgetPasswordActivity.this);
                        dialog.setTitle(getString(R.string.tip));
                        dialog.show();
                        dialog.setMsg(msg);
                        dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                        dialog.setOKBtn(View.GONE);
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
     * Returns group 1 of the first non-greedy match of "(...)". E.g. "a (b) (c)" gives "b", "()"
     * gives "", and null, empty or text without parentheses gives null.
     */
    public static String extractContentInParentheses(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        // 正则表达式匹配括号内的内容
        Pattern pattern = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return matcher.group(1); // 返回括号内的内容
        }

        return null; // 如果没有找到括号，返回null
    }

    public void reSetGetCodeStatus() {
        // Before the first getCode there is no timer, so nothing changes. Cancelling first stops
        // onTick from overwriting the restored label.
        if (null != mTimer) {
            mTimer.cancel();
            getCodeTv.setEnabled(true);
            getCodeTv.setText(getString(R.string.getCode));
        }
    }


    public void onClickGetVCode(View view) {
        getCode();
    }

    /**
     * Checks run in order: account, captcha, then password. The first failure shows its tip and
     * returns without sending anything.
     */
    public void onOK() {
        String userType = "";
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            userType = TechCircleAction.AccountTypeChar.EMAIL.getValue();

            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(ForgetPasswordActivity.this, getString(R.string.inputMailbox));
                return;
            }
        } else {
            userType = TechCircleAction.AccountTypeChar.PHONE.getValue();
            // The zone counts as missing if the zone name contains "+000", or the prefix label or
            // countryCode contains "000".
            if (zoneTextView.getText().toString().trim().contains("+000") ||
                    tvTitleChildZone.getText().toString().contains("000")
                    || countryCode.contains("000")) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputZone));
                tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
                tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
                return;
            }
            Editable str = phoneNumberEt.getText();
            if (TextUtils.isEmpty(str)) {
                tvPhoneInputTip.setText(getString(R.string.inputphoneNumber));
                tvPhoneInputTip.setVisibility(View.VISIBLE);
                ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
                return;
            } else {
                tvPhoneInputTip.setText("");
                tvPhoneInputTip.setVisibility(View.GONE);
            }
            // Same 6 to 15 character range as getCode.
            if (str.length() > 15 || str.length() < 6) {
                ToastUtil.showTipMessage(mContext, getString(R.string.phoneMatch));
                return;
            }
            userAccount = String.format("%s%s", countryCode, phoneNumberEt.getText());
        }

        String captcha = "";
        captcha = etCaptcha.getText().toString();
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputCode));
            return;
        }

        String password = pswEt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            tvPasswordInputTip.setText(getString(R.string.string_input_passwork));
            tvPasswordInputTip.setVisibility(View.VISIBLE);
            ToastUtil.showTipMessage(mContext, getString(R.string.pswloginTip));
            return;
        }
        // The length is counted after trimming, e.g. "  abc  " counts as 3 and is rejected, while
        // the hash below is taken from the untrimmed text.
        if (password.trim().length() < 6) {
            tvPasswordInputTip.setText(getString(R.string.string_password_more_than_6_characters));
            tvPasswordInputTip.setVisibility(View.VISIBLE);
            ToastUtil.showTipMessage(mContext, getString(R.string.string_password_more_than_6_characters));
            return;
        }

        // A password with any character that DataUtils.containsSpecialCharacter flags is refused
        // with a toast and a tip.
        if (DataUtils.containsSpecialCharacter(pswEt.getText().toString().trim())) {
            ToastUtil.showTipMessage(mContext, getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));
            return;
        } else {
            tvPasswordInputTip.setText("");
            tvPasswordInputTip.setVisibility(View.GONE);
        }
        showProcessState(getString(R.string.resettingPassword));
        // Only the hex-encoded MD5 digest of the password's bytes is passed, along with the
        // captcha, both account fields, the prefix without "+" and regionCode.
        RongYunServer.getInstance().resetLoginPasswordV4(userType, ToolsHexString.byteArrayToHexString(ToolsMD5.md5(password.getBytes())),
                captcha, tvEmailInput.getText().toString(), phoneNumberEt.getText().toString(), countryCode.substring(1), regionCode, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object result) {
                        // Success closes the progress dialog, shows a toast, puts the account on
                        // the result intent and finishes.
                        dismissProcessState();
                        ToastUtil.showTipMessage(mContext, getString(R.string.resetPasswordSuccess));
                        Intent intent = new Intent();
                        // Email mode returns the type and email; phone mode returns the type, the
                        // prefix with "+", the region, the zone name and the phone digits.
                        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
                            intent.putExtra(USER_LOGINACCOUNTTYPE, TechCircleAction.AccountTypeChar.EMAIL.getValue());
                            intent.putExtra(USER_EMAIL, tvEmailInput.getText().toString());
                        } else {
                            intent.putExtra(USER_LOGINACCOUNTTYPE, TechCircleAction.AccountTypeChar.PHONE.getValue());
                            intent.putExtra(USER_COUNTRYCODE, countryCode);
                            intent.putExtra(USER_REGIONCODE, regionCode);
                            intent.putExtra(USER_COUNTRY, zoneTextView.getText().toString());
                            intent.putExtra(USER_PHONE, phoneNumberEt.getText().toString());
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        // The error is logged under TAG, then shown in a dialog with only the
                        // close button.
                        FLog.log(TAG, msg);
                        dismissProcessState();
                        YesNoDlg dialog = new YesNoDlg(ForgetPasswordActivity.this);
                        dialog.setTitle(getString(R.string.tip));
                        dialog.show();
                        dialog.setMsg(msg);
                        dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                        dialog.setOKBtn(View.GONE);
                        dialog.setCallback(new IDlgBtnSelCallback() {

                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                dialog.dismiss();
                            }
                        });
                    }

                });
    }

    public void onClickOK(View view) {
        onOK();

    }


    /**
     * Runs 60000 ms with a tick every 1000 ms; the label shows the retry text plus whole seconds
     * left, e.g. 59500 ms shows 59 by integer division. Each call replaces mTimer with a new
     * timer.
     */
    private void cutDowm() {
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeTv.setText(getString(R.string.regetverification) + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                getCodeTv.setEnabled(true);
                getCodeTv.setText(getString(R.string.getCode));
            }
        };
        mTimer.start();
    }

    /**
     * Created on first use and reused for every request.
     */
    private BusinessStateDlg stateDlg;

    /**
     * Updates the message each time but shows the dialog only if it is hidden, so back-to-back
     * calls do not stack dialogs.
     */
    private void showProcessState(String msg) {
        if (null == stateDlg) {
            stateDlg = new BusinessStateDlg(this);
        }
        stateDlg.setMessage(msg);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProcessState() {
        if (null != stateDlg && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }

    /**
     * Clears focus from the last focused input, then hides the keyboard; code paths call it with a
     * null view.
     */
    public void backgroundClick(View view) {
        clearFocus();
        ForgetPasswordActivity.hiddenSoftKeyBoard(ForgetPasswordActivity.this, currentFocusView);
    }

    /**
     * Last of the registered inputs to gain focus; null until one does.
     */
    private View currentFocusView;

    private void clearFocus() {
        if (null != currentFocusView) {
            currentFocusView.clearFocus();
        }
    }


    /**
     * Only the phone, password and captcha inputs are tracked; the email input has no listeners
     * here.
     */
    private void addEditTextFocusEvent() {
        registerFocusEvent(phoneNumberEt);
        registerFocusEvent(pswEt);
        registerFocusEvent(etCaptcha);
    }

    /**
     * Both start false, so the password starts masked and both eye icons start in their hidden
     * state.
     */
    boolean isPasswordShown;
    boolean isPasswordShown1;

    /**
     * E.g. "+1" and "5550100" give "+15550100".
     */
    private String getAccount() {
        return String.format("%s%s", countryCode, phoneNumberEt.getText());
    }

    /**
     * E.g. "+1" and "5550100" give "+1-5550100".
     */
    private String getAccount2() {
        return String.format("%s%s%s", countryCode, "-", phoneNumberEt.getText());
    }

    /**
     * The focus listener records which input was last focused for backgroundClick. The text
     * watcher is added to each registered input but acts only when that input is pswEt.
     */
    private void registerFocusEvent(EditText et) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusView = v;
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live password check on each change: empty hides the tip, a special character
                // shows the letters-or-numbers tip, more than 18 or fewer than 6 trimmed
                // characters show the matching length tip, and anything else hides the tip.
                if (et.getId() == R.id.pswEt) {
                    if (!TextUtils.isEmpty(pswEt.getText().toString().trim())) {
                        if (!DataUtils.containsSpecialCharacter(pswEt.getText().toString().trim())) {
                            tvPasswordInputTip.setText("");
                            tvPasswordInputTip.setVisibility(View.GONE);
                            if (pswEt.getText().toString().trim().length() > 18) {
                                tvPasswordInputTip.setText(getString(R.string.string_password_less_than_18_characters));
                                tvPasswordInputTip.setVisibility(View.VISIBLE);
                            } else if (pswEt.getText().toString().trim().length() < 6) {
                                tvPasswordInputTip.setText(getString(R.string.string_password_more_than_6_characters));
                                tvPasswordInputTip.setVisibility(View.VISIBLE);
                            } else {
                                tvPasswordInputTip.setText("");
                                tvPasswordInputTip.setVisibility(View.GONE);
                            }
                        } else {
                            tvPasswordInputTip.setVisibility(View.VISIBLE);
                            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));

                        }
                    } else {
                        tvPasswordInputTip.setText("");
                        tvPasswordInputTip.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Targets pswEt on every call, not the et argument, so each of the three registrations
        // replaces its filter array with one MaxLengthHintFilter given a limit of 18 and a
        // callback that shows the 18-character tip.
        pswEt.setFilters(new InputFilter[]{new MaxLengthHintFilter(18, new Runnable() {
            @Override
            public void run() {
                tvPasswordInputTip.setText(getString(R.string.string_password_less_than_18_characters));
                tvPasswordInputTip.setVisibility(View.VISIBLE);

            }
        })});
    }

    /**
     * With a view, it clears that view's focus and hides the keyboard from its window. Without
     * one, it uses the window of the currently focused view; if nothing has focus, getCurrentFocus
     * returns null and the exception is caught and printed.
     */
    public static void hiddenSoftKeyBoard(Activity act, View v) {
        try {
            // 获取输入法框架管理类
            InputMethodManager imm = ((InputMethodManager) act
                    .getSystemService(INPUT_METHOD_SERVICE));
            if (null != imm) {
                if (null != v) {
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(act.getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void autoSetCodeType(String code) {
    }

    /**
     * Wraps the base context with YhContextWrapper for the language from LanguageChange before the
     * activity is built, so every resource this activity reads is resolved through that wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

}
