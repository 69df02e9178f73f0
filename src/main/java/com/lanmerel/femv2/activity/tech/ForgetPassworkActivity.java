/*
 * Lets a user reset a forgotten login password, either with an SMS captcha (type 1) or through a
 * bound device (type 2). onCreate picks the first mode from the app language and the device name,
 * the radio handlers switch it, and the shared type field decides which branch getCode, onClickOK
 * and onOK take. In SMS mode the code button calls getCode to request a captcha and start a
 * 60-second countdown, then the confirm button runs onOK. In device mode, confirm goes through
 * getCode's checks, which then call onOK. A successful reset returns the phone number and zone to
 * the caller with RESULT_OK, and a broadcast receiver keeps the device label current while the
 * screen is resumed.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.BussinessStateDlg;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.Locale;

public class ForgetPassworkActivity extends BaseActivity {

    @BindView(R.id.phoneNumberEt)
    EditText phoneNumberEt;

    @BindView(R.id.vCodeTv)
    TextView vCodeTv;

    @BindView(R.id.devCodeTv)
    TextView devCodeTv;

    @BindView(R.id.captchaEt)
    EditText captchaEt;

    @BindView(R.id.pswEt)
    EditText pswEt;

    @BindView(R.id.surePswEt)
    EditText surePswEt;

    @BindView(R.id.registerBtn)
    Button registerBtn;

    @BindView(R.id.eyeImg)
    ImageView eyeImg;

    @BindView(R.id.eyeImg1)
    ImageView eyeImg1;

    /**
     * Flipped by onClickPswEye; true means pswEt shows plain text.
     */
    boolean isPasswordShown = false;

    /**
     * Flipped by onClickSurePswEye; true means surePswEt shows plain text.
     */
    boolean isPasswordShown1 = false;

    /**
     * Result extra key that carries the entered phone number back to the caller after a successful
     * reset.
     */
    public final static String USER_NAME = "user_name";

    /**
     * Result extra key that carries the zone label text, such as +86, back to the caller.
     */
    public final static String ZONE_CODE = "zone_code";

    /**
     * Set to this activity in onCreate and used for toasts, including inside server callbacks.
     */
    Context mContext;

    private final static String TAG = "ForgetPassworkActivity";

    @BindView(R.id.vCodeRb)
    RadioButton vCodeRb;

    @BindView(R.id.devCodeRb)
    RadioButton devCodeRb;

    @BindView(R.id.device_name)
    TextView deviceName;

    /**
     * Created on first use by showProcessState and reused after that.
     */
    private BussinessStateDlg stateDlg;

    @BindView(R.id.getCodeTv)
    TextView getCodeTv;

    @BindView(R.id.zoneNumberTv)
    TextView zoneTextView;

    @BindView(R.id.ll_get_code)
    LinearLayout ll_get_code;

    private String mAcdpCodeCaptcha;

    /**
     * 验证码类型
     * 1短信，2设备
     */
    int type=1;

    /**
     * Last EditText that gained focus, recorded by registerFocusEvent; backgroundClick clears its
     * focus and hides the keyboard for its window. Stays null until a field is focused.
     */
    private View currentFocusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so leaving the screen any way other than a successful reset reports
        // cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_forgetpsw);
        mContext = this;
        // Must run after setContentView, because it looks up the annotated views in the inflated
        // layout; every later view access depends on it.
        ButterKnife.bind(this);
        registerBtn.setText(getString(R.string.sure));
        ((TextView)findViewById(R.id.activity_title)).setText(getString(R.string.forgetPassword));
        addEditTextFocusEvent();
        // Under a Chinese language the zone defaults to +86 and the SMS option is offered. Other
        // languages hide the SMS option and the code row and lock the form into device mode with
        // the captcha field disabled.
        if (LanguageChange.getLanguage().contains("zh")) {
            zoneTextView.setText("+86");
            vCodeRb.setVisibility(View.VISIBLE);
        }else {
            vCodeRb.setVisibility(View.GONE);
            ll_get_code.setVisibility(View.GONE);
            vCodeRb.setChecked(false);
            devCodeRb.setChecked(true);
            devCodeRb.setTextColor(Color.argb(255, 55, 155, 255));
            if (vCodeRb.isEnabled()) {
                vCodeRb.setTextColor(Color.argb(255, 0, 0, 0));
            } else {
                vCodeRb.setTextColor(Color.GRAY);
            }
            type = 2;
            backgroundClick(null);
            captchaEt.setEnabled(false);
            captchaEt.setHint(getString(R.string.devVerifyCodeHint));
        }
        // A known device name switches to device mode even under Chinese, but unlike codeTypeDev
        // this leaves the captcha field enabled and keeps its hint.
        if (!TextUtils.isEmpty(DeviceManager.device().devName)){
            setAcdpVcodeSel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so device label updates arrive only while
        // the screen is in the foreground, and each register has a matching unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_dev_bind_event");
        filter.addAction("udp_dev_unbind_event");
        if (Build.VERSION.SDK_INT >= 31) {
            registerReceiver(devReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(devReceiver, filter);
        }

        autoSetCodeType(zoneTextView.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(devReceiver);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops onTick and onFinish from updating getCodeTv after the
        // activity is gone.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void autoSetCodeType(String code){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 35 is the request code that onCountyZone uses to open CountryZoneActivity. Only an OK
        // result with a CountryZoneInfo extra changes the zone; for example, a country number of
        // 44 sets the label to +44.
        if (35 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (null != data) {
                    CountryZoneInfo info = data.getParcelableExtra("country_zone_ret_key");
                    if (null != info) {
                        zoneTextView.setText(String.format(Locale.ENGLISH, "+%s", info.getCountryNo()));
                        autoSetCodeType(zoneTextView.getText().toString());
                    }
                }
            }
        }
    }

    /**
     * Switches to device mode like codeTypeDev, but leaves focus, the keyboard, and the captcha
     * field's enabled state and hint as they are; called from onCreate and after a successful bind
     * broadcast.
     */
    public void setAcdpVcodeSel() {
        vCodeRb.setChecked(false);
        devCodeRb.setChecked(true);
        ll_get_code.setVisibility(View.GONE);
        devCodeRb.setTextColor(Color.argb(255, 55, 155, 255));
        // vCodeRb is unselected here, so it gets black text when enabled and grey when disabled,
        // while devCodeRb takes the selected color.
        if (vCodeRb.isEnabled()) {
            vCodeRb.setTextColor(Color.argb(255, 0, 0, 0));
        } else {
            vCodeRb.setTextColor(Color.GRAY);
        }
        type = 2;
    }

    public void onClickPswEye(View view) {
        // Each tap flips the flag: a null transformation shows plain text, and
        // PasswordTransformationMethod masks it again.
        isPasswordShown = !isPasswordShown;
        if(isPasswordShown){
            pswEt.setTransformationMethod(null);
            eyeImg.setImageResource(R.mipmap.eye_icon_visible);
        }
        else {
            eyeImg.setImageResource(R.mipmap.eyeiconinvisible);
            pswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Puts the cursor after the last character so typing continues at the end; skipped when
        // the field is empty.
        CharSequence text = pswEt.getText();
        if(!TextUtils.isEmpty(text)){
            pswEt.setSelection(text.length());
        }
    }

    /**
     * Same toggle as onClickPswEye, applied to the confirm field with its own flag and icon.
     */
    public void onClickSurePswEye(View view) {
        isPasswordShown1 = !isPasswordShown1;
        if(isPasswordShown1){
            surePswEt.setTransformationMethod(null);
            eyeImg1.setImageResource(R.mipmap.eye_icon_visible);
        }
        else {
            eyeImg1.setImageResource(R.mipmap.eyeiconinvisible);
            surePswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        CharSequence text = surePswEt.getText();
        if(!TextUtils.isEmpty(text)){
            surePswEt.setSelection(text.length());
        }
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * Hides the keyboard first, then opens the zone picker; its result comes back in
     * onActivityResult under request code 35.
     */
    public void onCountyZone(View view) {
        backgroundClick(null);
         startActivityForResult(new Intent(this, CountryZoneActivity.class), 35);
    }

    /**
     * SMS mode shows the code row and enables the captcha field, which onOK then requires.
     */
    public void codeTypeSMS(View view) {
        vCodeRb.setChecked(true);
        devCodeRb.setChecked(false);
        ll_get_code.setVisibility(View.VISIBLE);
        vCodeRb.setTextColor(Color.argb(255, 55, 155, 255));
        devCodeRb.setTextColor(Color.argb(255, 0, 0, 0));
        type = 1;
        backgroundClick(null);
        captchaEt.setEnabled(true);
        captchaEt.setHint(getString(R.string.inputVCode));
    }

    public void codeTypeDev(View view) {
        vCodeRb.setChecked(false);
        devCodeRb.setChecked(true);
        ll_get_code.setVisibility(View.GONE);
        devCodeRb.setTextColor(Color.argb(255, 55, 155, 255));
        if (vCodeRb.isEnabled()) {
            vCodeRb.setTextColor(Color.argb(255, 0, 0, 0));
        } else {
            vCodeRb.setTextColor(Color.GRAY);
        }
        type = 2;
        backgroundClick(null);
        captchaEt.setEnabled(false);
        captchaEt.setHint(getString(R.string.devVerifyCodeHint));
    }

    public void onClickGetVCode(View view) {
        getCode();
    }

    /**
     * Checks the phone number, then either requests an SMS captcha (type 1) or, in device mode,
     * checks the connection and goes on to onOK for the full reset.
     */
    public void getCode(){
        backgroundClick(null);
        CharSequence phone = phoneNumberEt.getText();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
            return ;
        }
        // Accepted lengths are 6 to 15 characters inclusive: 5 or 16 characters are rejected, and
        // 6 or 15 pass.
        if(phone.length() >15 || phone.length()<6){
            ToastUtil.showTipMessage(mContext, getString(R.string.phoneMatch));
            return ;
        }
        // Under a Chinese language, a zone label that contains the defaultZone string is refused
        // with a message that only +86 is supported.
        if (LanguageChange.getLanguage().contains("zh")) {
            if(zoneTextView.getText().toString().contains(getString(R.string.defaultZone))){
                ToastUtil.showTipMessage(mContext,mContext.getResources().getString(R.string.string_only_supports_numbers_86_region));
                return ;
            }
        }

        String account = getAccount();
        if (1 == type){
            // The code button is disabled and the countdown started before the request, so the
            // button stays unusable for 60 seconds even if the request fails at once.
            getCodeTv.setEnabled(false);
            cutDowm();
            showProcessState(getString(R.string.gettingCaptcha));
            // Success and failure both close the progress dialog. On failure the server message is
            // shown when present, otherwise a generic failure text.
            RongYunServer.getInstance().getForgetCaptcha(account, 1, 0,  new IRSHttpReqCallback() {
                @Override
                public void onResult(Object obj) {
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, getString(R.string.getverificationSuccess));
                }
                @Override
                public void onError(String msg) {
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, null == msg ? getString(R.string.getverificationFail) : msg);
                }
            });

        }else {
            // Device mode needs a connected device, because onOK sends that device's ID.
            if (!DeviceManager.device().mConnected){
                ToastUtil.showTipMessage(mContext, getString(R.string.bindDevFirst));
                return;
            }
            onOK();
        }
    }

    /**
     * In device mode, confirm goes through getCode, which repeats the phone checks and adds the
     * connection check before onOK; in SMS mode it calls onOK directly.
     */
    public void onClickOK(View view) {
        if(1 != type){
            getCode();
        }else {
            onOK();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast, then sends the reset
     * request. The password is sent as the hex string of its MD5 digest, never as typed.
     */
    public void onOK() {
        backgroundClick(null);
        CharSequence phone = phoneNumberEt.getText();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
            return ;
        }

        if(phone.length() >15 || phone.length()<6) {
            ToastUtil.showTipMessage(mContext, getString(R.string.phoneMatch));
            return;
        }

        // Stays null in device mode; only the SMS branch below reads it.
        CharSequence captchaStr = null;
        if (1 == type) {
            captchaStr = captchaEt.getText();
            // The captcha must be exactly 4 characters: 1234 passes, while 123 or 12345 is
            // rejected.
            if (1 == type && (TextUtils.isEmpty(captchaStr) || captchaStr.length() != 4)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputCode));
                return;
            }
        }
        CharSequence pswStr = pswEt.getText();
        if(TextUtils.isEmpty(pswStr)){
            ToastUtil.showTipMessage(mContext, getString(R.string.pswloginTip));
            return;
        }

        CharSequence surePswStr = surePswEt.getText();
        if(TextUtils.isEmpty(surePswStr)){
            ToastUtil.showTipMessage(mContext, getString(R.string.inputSurePsw));
            return;
        }

        // Compared as strings, so the two fields must match exactly, including case and spaces.
        if(!pswStr.toString().equals(surePswStr.toString())){
            ToastUtil.showTipMessage(mContext, getString(R.string.PSWERROR));
            return;

        }
        String account = getAccount();

        showProcessState(getString(R.string.resettingPassword));
        // SMS mode sends the account without a separator plus the captcha. Device mode sends
        // getAccount2's hyphenated account and the current device ID instead.
        if (1 == type) {
            RongYunServer.getInstance().resetLoginPassword(account, ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pswStr.toString().getBytes())), captchaStr.toString(), new IRSHttpReqCallback() {
                @Override
                public void onResult(Object obj) {
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, getString(R.string.resetPasswordSuccess));
                    // Returns the phone number and zone label to the caller under USER_NAME and
                    // ZONE_CODE, then closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra(USER_NAME, phone.toString());
                    intent.putExtra(ZONE_CODE, zoneTextView.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    FLog.log(TAG, msg);
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, getString(R.string.resetPasswordFail) + ":" + msg);
                }
            });
        }else{
            RongYunServer.getInstance().resetLoginPassword2(getAccount2(), ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pswStr.toString().getBytes())),  DeviceManager.getInstance().getDeviceInfo().getDeviceID(), new IRSHttpReqCallback() {
                @Override
                public void onResult(Object obj) {
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, getString(R.string.resetPasswordSuccess));
                    Intent intent = new Intent();
                    intent.putExtra(USER_NAME, phone.toString());
                    intent.putExtra(ZONE_CODE, zoneTextView.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                @Override
                public void onError(String msg) {
                    FLog.log(TAG, msg);
                    dismissProcessState();
                    ToastUtil.showTipMessage(mContext, getString(R.string.resetPasswordFail) + ":" + msg);
                }
            });
        }
    }

    /**
     * Set by cutDowm and cancelled in onDestroy; null before any countdown has started and after
     * destroy.
     */
    CountDownTimer mTimer;
    private void cutDowm(){
        // 60000 ms in total with 1000 ms ticks; each tick appends the whole seconds left, so 42500
        // ms shows the prefix followed by 42. onFinish re-enables the button and restores its
        // label.
        mTimer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeTv.setText(getString(R.string.regetverification)+millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                getCodeTv.setEnabled(true);
                getCodeTv.setText(getString(R.string.getCode));
            }
        }.start();
    }

    /**
     * Creates the dialog once and reuses it; calling again while it is showing only updates the
     * message.
     */
    private void showProcessState(String msg) {
        if (null == stateDlg) {
            stateDlg = new BussinessStateDlg(this);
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
     * Used as a layout click handler and also called with null from code; the view argument is
     * ignored.
     */
    public void backgroundClick(View view) {
        clearFocus();
        hiddenSoftKeyBoard(this, currentFocusView);

    }

    private void clearFocus() {
        if (null != currentFocusView) {
            currentFocusView.clearFocus();
        }
    }

    /**
     * Bind events carry a success flag under udp_dev_bind_state_key, and a missing bundle counts
     * as failure. Success with a non-empty device name shows the name and switches to device mode;
     * any other bind result, and any unbind event, shows the unconnected label without changing
     * the mode.
     */
    private BroadcastReceiver devReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("udp_dev_bind_event".equals(intent.getAction())) {
                boolean isSuccess = false;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    isSuccess = bundle.getBoolean("udp_dev_bind_state_key");
                }
                if (isSuccess&&!TextUtils.isEmpty(DeviceManager.device().devName)){
                    deviceName.setText(DeviceManager.device().devName);
                    setAcdpVcodeSel();
                }else{
                    deviceName.setText(getString(R.string.unConnectAbleDev));
                }
            }else if ("udp_dev_unbind_event".equals(intent.getAction())){
                deviceName.setText(getString(R.string.unConnectAbleDev));
            }

        }
    };

    /**
     * Tracks focus on the four input fields so backgroundClick knows which view to clear.
     */
    private void addEditTextFocusEvent() {
        registerFocusEvent(phoneNumberEt);
        registerFocusEvent(pswEt);
        registerFocusEvent(surePswEt);
        registerFocusEvent(captchaEt);
    }

    /**
     * Zone label followed directly by the phone number: +86 and 12345678 give +8612345678.
     */
    private String getAccount() {
        return String.format("%s%s", zoneTextView.getText().toString(), phoneNumberEt.getText());
    }
    /**
     * Same as getAccount but with a hyphen between the parts: +86 and 12345678 give +86-12345678.
     */
    private String getAccount2() {
        return String.format("%s%s%s", zoneTextView.getText().toString(), "-", phoneNumberEt.getText());
    }

    private void registerFocusEvent(EditText e) {
        e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only focus gains are recorded, so losing focus leaves the last view in place.
                if (b) {
                    currentFocusView = view;
                }
            }
        });
    }

    /**
     * 隐藏键盘
     *
     * @param aty
     * @param view
     */
    public static void hiddenSoftKeyBoard(Activity aty, View view) {
        // With a view, its focus is cleared and the keyboard hidden for its window; without one,
        // the activity's focused view is used. If nothing is focused, getCurrentFocus returns
        // null, and the resulting exception is caught and printed, so the call never throws.
        try {
            InputMethodManager imm = (InputMethodManager) aty.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with the app's chosen language before the activity uses it, so
        // resources and getString resolve in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase,
                LanguageChange.getLanguage()));
    }
}
