/*
 * Runs the sign-up screen, where a user registers with an email address or a phone number and can
 * then go straight into the main screen. A two-option switch sets accountType, and
 * showItemAccountType reorders the same form rows inside one container to match. Focus and text
 * listeners check fields as the user types or leaves them. Some checks call the server
 * (verifyAccountV2, findSellerByEmployeeID). getCode asks the server for a verification code and
 * runs a 60-second countdown on the request button. onRegister checks every field in a fixed
 * order, sends the form with the password as an MD5 hex digest, then hands the reply to
 * LoginActivity.afterLoginProcess and opens MainActivity. countryCode and regionCode come from the
 * display language in onCreate or from CountryZoneActivity, and every server call reads them.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hoho.android.usbserial.util.DataUtils;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.PdfViewerActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.BindSellerByEmployeeId;
import com.lanmerel.femv2.rongcloud.bean.CaptchaV3ResultBean;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.SwipeConflictResolverLayout;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the switch's listener so that onOptionSelected gets the email/phone choice, with 0
 * meaning email and any other index meaning phone.
 */
public class RegisterActivity extends BaseActivity implements TwoOptionSwitch.OnOptionSelectedListener {
    private final static String TAG = RegisterActivity.class.getSimpleName();
    private static final int AUTH_DEV_ID = 1;               //发送类型：设备imei
    private static final int AUTH_NET_VC = 4;               // 发送类型：网络验证码

    public TwoOptionSwitch twoOptionSwitch;
    public EditText phoneNumberEt;
    public EditText vCodeEt;
    private EditText tvEmailInput;
    public EditText pswEt;
    public EditText surePswEt;
    public EditText callNameEt;
    public EditText mailEt;
    public EditText companyEt;
    public EditText addressEt;
    public Button registerBtn;
    Context mContext;
    public CheckBox checkBox;
    public TextView tvAgreed;
    public TextView getvcodeTv;
    public ImageView eyeImg;
    public ImageView eyeImg1;
    public LinearLayout stepLayout;
    public TextView zoneNumberTv;
    public TextView tvZoneNumberTvInputTip;
    public TextView tvPhoneInputTip;
    public TextView tvPasswordInputTip;
    public TextView tvSurePswEtInputTip;
    public TextView tvCallNameEtInputTip;
    public TextView tvMailEtInputTip;
    public LinearLayout imeiLayout;
    public RadioButton acdpDevIdCodeSel;
    public RadioButton networkCodeSel;

    /**
     * Decides which row order is shown and which account kind getCode and onRegister send.
     * initAction, onOptionSelected and selectEmailSignUp set it.
     */
    private TechCircleAction.LoginAccountType accountType;
    private TechCircleAction.LoginVerifyType verifyType;
    private BusinessStateDlg stateDlg;
    /**
     * Dialling prefix with a leading "+", for example "+86". getCode, checkPhone and checkEmail
     * drop the first character with substring(1), so this must never be empty once onCreate has
     * run.
     */
    private String countryCode;
    private TextView tvPhonePoint;
    private LinearLayout llContainer;
    private TextView tvSequenceId;
    private ImageView ivCaptchaImage;
    private RelativeLayout rlVCode;
    public RelativeLayout rlEmail;
    private RelativeLayout rlZone;
    private RelativeLayout rlPhone;
    private RelativeLayout rlName;
    private RelativeLayout rlPassword;
    /**
     * Both lists hold the same six row views in different orders. showItemAccountType detaches all
     * of them and re-adds one list, so the chosen account field always sits at the top.
     */
    private List<RelativeLayout> layoutEmail;
    private List<RelativeLayout> layoutPhone;
    private TextView llTitleEmailTip;
    private TextView llTitleZoneTip;
    private TextView tvTitleChildZone;
    private EditText etEmployeeId;
    private ImageView ivEmployeePhoto;
    private TextView tvEmployeeName;
    private TextView tvErrDetail;
    private LinearLayout llEmployeeId;
    private TextView tvTitleEmployeeId;
    private SwipeConflictResolverLayout swipeConflictResolverLayout;

    public EditText devIMEI;
    public LinearLayout connectDeviceLayout;
    private TextView tvPro;
    DeviceInfo deviceInfo;

    public TextView cDeviveTv;

    public String userAccount;

    /**
     * Region code taken from the chosen CountryZoneInfo, or "CN"/"US" by default. onRegister
     * refuses the value "un".
     */
    private String regionCode;
    /**
     * Compared with the "code" field of the verification-code reply to tell success from failure.
     */
    private String successCode = "SUCCESS";
    /**
     * Stays null unless an employee-ID lookup returned a non-empty unionId. onRegister passes it
     * to userRegisterV3 as it stands, null included.
     */
    private String mSellerId = null;

    List<TextView> authList = new ArrayList<>(4);
    /**
     * Request code for the zone picker. onActivityResult uses it to tell a zone choice apart from
     * a scan result.
     */
    public static final int COUNTRY_ZONE_REQ_CODE = 35;

    boolean isPasswordShown;
    boolean isPasswordShown1;

    /**
     * Starts as AUTH_DEV_ID, but onCreate always switches it to AUTH_NET_VC. Only setAcdpVcodeSel
     * sets it back.
     */
    int type = AUTH_DEV_ID;
    public static final int REG_TYPE_PHONE = 1;
    public static final int REG_TYPE_DEV = 2;

    /**
     * The countdown that cutDowm starts. Failure paths in getCode cancel it and set it to null so
     * the request button can be enabled again at once.
     */
    CountDownTimer mTimer;
    /**
     * Copied from the FIRST_IN extra. It decides whether this activity is handed to AppContext,
     * and onClickLoginStep passes it on to LoginActivity.
     */
    private boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_register);
        // The layout must be set before initView looks up views, and initView must run before
        // initAction, which puts those views into lists and a container.
        initView();
        initAction();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("udp_dev_bind_event");
        iFilter.addAction("udp_dev_unbind_event");

        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.string_sign_up));
        if (getIntent() != null) {
            // Defaults to false when the launching intent carries no FIRST_IN extra.
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        }

        stepLayout.setVisibility(View.GONE);

        // Only a first-in launch gives this activity to AppContext. intoMainActivity later asks
        // AppContext to close its activities and clear itself.
        if (isFirstIn)
            AppContext.getInstance().put(this);

        // Runs after initView because every field it adds listeners to must already be bound.
        addEditTextFocusEvent();
        // Both branches below overwrite this resource default, so it never reaches a server call.
        countryCode = getString(R.string.defaultZone);

        // The default zone follows the display language. Chinese gives the China label, "+86" and
        // "CN". Every other language gives the United States label, "+1" and "US".
        if (LanguageChange.getLanguage().contains("zh")) {
            zoneNumberTv.setText("中国");
            countryCode = "+86";
            regionCode = "CN";
        } else {
            zoneNumberTv.setText("United States");
            countryCode = "+1";
            regionCode = "US";
        }
        // The zone title shows countryCode. getZone reads the number back from this view, and
        // onRegister checks that it is not empty.
        tvTitleChildZone.setText(countryCode);
        type = AUTH_NET_VC;
    }

    /**
     * Switches the verification choice to device ID: it marks that radio button, colours it, shows
     * the connect-device layout and hides the IMEI layout. The network-code option stays enabled
     * only when the language is Chinese.
     */
    public void setAcdpVcodeSel() {
        acdpDevIdCodeSel.setChecked(true);
        acdpDevIdCodeSel.setTextColor(Color.argb(255, 55, 155, 255));
        networkCodeSel.setTextColor(Color.GRAY);
        networkCodeSel.setChecked(false);
        type = AUTH_DEV_ID;
        imeiLayout.setVisibility(View.GONE);
        connectDeviceLayout.setVisibility(View.VISIBLE);
        if (LanguageChange.getLanguage().contains("zh")) {
            networkCodeSel.setEnabled(true);
        } else {
            networkCodeSel.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes a fresh DeviceInfo from DeviceManager on every resume, so a device connected while
        // this screen was in the background is picked up.
        deviceInfo = DeviceManager.getInstance().getDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the views from activity_register and wires the tap handlers for the employee-ID help,
     * the terms PDF and the agreement label.
     */
    public void initView() {
        twoOptionSwitch = findViewById(R.id.optionSwitch);
        phoneNumberEt = findViewById(R.id.phoneNumberEt);
        vCodeEt = findViewById(R.id.vCodeEt);
        pswEt = findViewById(R.id.pswEt);
        surePswEt = findViewById(R.id.surePswEt);
        callNameEt = findViewById(R.id.callNameEt);
        mailEt = findViewById(R.id.mailEt);
        companyEt = findViewById(R.id.companyEt);
        addressEt = findViewById(R.id.addressEt);
        registerBtn = findViewById(R.id.registerBtn);
        eyeImg = findViewById(R.id.eyeImg);
        eyeImg1 = findViewById(R.id.eyeImg1);
        checkBox = findViewById(R.id.agreed_chb);
        tvAgreed = findViewById(R.id.tv_agreed);
        getvcodeTv = findViewById(R.id.getvcodeTv);
        stepLayout = findViewById(R.id.stepLayout);

        zoneNumberTv = findViewById(R.id.zoneNumberTv);
        tvZoneNumberTvInputTip = findViewById(R.id.tv_zoneNumberTv_input_tip);
        tvPhoneInputTip = findViewById(R.id.tv_phone_input_tip);
        tvPasswordInputTip = findViewById(R.id.tv_password_input_tip);
        tvSurePswEtInputTip = findViewById(R.id.tv_surePswEt_input_tip);
        tvCallNameEtInputTip = findViewById(R.id.tv_callNameEt_input_tip);
        tvMailEtInputTip = findViewById(R.id.tv_mailEt_input_tip);

        // Option 0 is email and option 1 is phone. initAction and onOptionSelected depend on this
        // order.
        twoOptionSwitch.setOption1Text(getString(R.string.string_email_register));
        twoOptionSwitch.setOption2Text(getString(R.string.string_phone_register));
        twoOptionSwitch.setOnOptionSelectedListener(this);

        tvPhonePoint = findViewById(R.id.tv_phone_point);
        llContainer = findViewById(R.id.ll_container);
        tvSequenceId = findViewById(R.id.tv_sequence_id);
        ivCaptchaImage = findViewById(R.id.iv_captcha_image);
        rlVCode = findViewById(R.id.rl_vCode);
        rlEmail = findViewById(R.id.rl_email);
        rlZone = findViewById(R.id.rl_zone);
        rlPhone = findViewById(R.id.rl_phone);
        rlName = findViewById(R.id.rl_name);
        rlPassword = findViewById(R.id.rl_password);
        llTitleEmailTip = findViewById(R.id.ll_title_email_tip);
        llTitleZoneTip = findViewById(R.id.ll_title_zone_tip);
        tvTitleChildZone = findViewById(R.id.tv_title_child_zone);
        tvEmailInput = findViewById(R.id.tv_email_input);
        tvTitleEmployeeId = findViewById(R.id.tv_title_employee_id);
        llEmployeeId = findViewById(R.id.ll_employee_id);
        ivEmployeePhoto = findViewById(R.id.iv_employee_photo);
        tvEmployeeName = findViewById(R.id.tv_employee_name);
        tvErrDetail = findViewById(R.id.tv_err_detail);
        etEmployeeId = findViewById(R.id.et_employee_id);
        // Tapping the employee-ID title opens an information dialog that shows only the OK button.
        // Either button just closes it.
        tvTitleEmployeeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                mdialogs.setTitle(RegisterActivity.this.getString(R.string.String_employee_id));
                mdialogs.show();
                mdialogs.setMsg(RegisterActivity.this.getString(R.string.string_enter_their_employee_id));
                mdialogs.setBtnTitles(RegisterActivity.this.getString(R.string.OK),
                        RegisterActivity.this.getString(R.string.close));
                mdialogs.setNoBtn(View.GONE);
                mdialogs.setCallback(new IDlgBtnSelCallback() {
                    @Override
                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                        mdialogs.dismiss();
                    }
                });

            }
        });
        tvPro = findViewById(R.id.tv_pro);
        tvPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms document in PdfViewerActivity. The terms are not accepted here;
                // only the checkbox counts.
                startActivity(new Intent(RegisterActivity.this, PdfViewerActivity.class));
            }
        });

        swipeConflictResolverLayout = findViewById(R.id.sr_layout);
        // Tapping the agreement text flips the checkbox, so the label works as part of the
        // checkbox.
        tvAgreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    /**
     * 初始化事件处理
     */
    public void initAction() {
        // Builds two orders of the same rows. Email order is email, code, name, password, zone,
        // phone. Phone order is zone, phone, code, name, password, email. Both forms still hold
        // every field, because onRegister needs both email and phone whichever type is chosen.
        layoutEmail = new ArrayList<>();
        layoutPhone = new ArrayList<>();

        layoutEmail.add(rlEmail);
        layoutEmail.add(rlVCode);
        layoutEmail.add(rlName);
        layoutEmail.add(rlPassword);
        layoutEmail.add(rlZone);
        layoutEmail.add(rlPhone);

        layoutPhone.add(rlZone);
        layoutPhone.add(rlPhone);
        layoutPhone.add(rlVCode);
        layoutPhone.add(rlName);
        layoutPhone.add(rlPassword);
        layoutPhone.add(rlEmail);

        // verifyType is always CODE on this screen. No other branch here changes it.
        verifyType = TechCircleAction.LoginVerifyType.CODE;
        // The starting account type follows the language. Chinese starts on phone (option 1) and
        // everything else on email (option 0). The rows are then laid out by the direct call
        // below.
        if (LanguageChange.getLanguage().contains("zh")) {
            accountType = TechCircleAction.LoginAccountType.PHONE;
            twoOptionSwitch.setOption(1, false);
        } else {
            accountType = TechCircleAction.LoginAccountType.EMAIL;
            twoOptionSwitch.setOption(0, false);
        }
        showItemAccountType();
    }

    /**
     * 隐藏/显示对应的条目布局
     *
     * @param p_item_layout
     * @param p_visible
     */
    public void showItemLayout(RelativeLayout p_item_layout, int p_visible) {
        // Sets the given row's visibility to the value passed in, such as View.GONE or
        // View.VISIBLE.
        p_item_layout.setVisibility(p_visible);
    }

    public void showItemAccountType() {

        // Removes every row before adding one list back, so each row view is attached to the
        // container only once.
        llContainer.removeAllViews();
        if (accountType == TechCircleAction.LoginAccountType.PHONE) {
            for (RelativeLayout layout : layoutPhone) {
                llContainer.addView(layout);
            }
            tvPhonePoint.setVisibility(View.VISIBLE);
            llTitleEmailTip.setVisibility(View.GONE);
            llTitleZoneTip.setVisibility(View.VISIBLE);
        } else {
            for (RelativeLayout layout : layoutEmail) {
                llContainer.addView(layout);
            }
            llTitleEmailTip.setVisibility(View.VISIBLE);
            tvPhonePoint.setVisibility(View.GONE);
            llTitleZoneTip.setVisibility(View.GONE);
        }
        // Changing the type clears the email, code and phone inputs and hides their tips. The name
        // and password fields keep what was typed.
        tvEmailInput.setText("");
        vCodeEt.setText("");
        phoneNumberEt.setText("");
        tvMailEtInputTip.setVisibility(View.GONE);
        tvPhoneInputTip.setVisibility(View.GONE);
    }

    @Override
    public void onOptionSelected(int which, String text) {
        if (which == 0) {
            accountType = TechCircleAction.LoginAccountType.EMAIL;
        } else {
            accountType = TechCircleAction.LoginAccountType.PHONE;
        }
        showItemAccountType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Zone picker result. This branch always returns, so a zone result never reaches the scan
        // parsing below.
        if (COUNTRY_ZONE_REQ_CODE == requestCode) { //选择了国家区号
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    CountryZoneInfo si = data.getParcelableExtra("country_zone_ret_key");
                    if (si != null) {
                        // The country name is shown in Chinese when the language number is the
                        // Chinese one, otherwise in English.
                        zoneNumberTv.setText(getString(R.string.countryZoneValue, LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO() ? si.getCountryCn() : si.getCountryEn()));
                        // Builds the prefix from the country number. For example, number 44 gives
                        // "+44", which the zone title then shows.
                        countryCode = "+" + si.getCountryNo();
                        tvTitleChildZone.setText(countryCode);
                        regionCode = si.getCountryCode();
                        LanguageChange.getLanguage().contains("zh");
                        // A zone label that contains "000" counts as no zone chosen. The tip is
                        // shown and the method stops before the phone number is checked again.
                        if (zoneNumberTv.getText().toString().contains("000")) {
                            ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));
                            tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
                            tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);

                            return;
                        } else {
                            tvZoneNumberTvInputTip.setText("");
                            tvZoneNumberTvInputTip.setVisibility(View.GONE);
                            // Checks the phone again against the new zone, but only when the
                            // trimmed number is longer than 6 characters. A 7-digit number
                            // triggers checkPhone; a 6-digit one does not.
                            if (phoneNumberEt.getText().toString().trim().length() > 6) {
                                checkPhone(phoneNumberEt.getText().toString().trim());
                            }

                        }

                    }
                }
            }
            return;
        }
        try {
            // Any other result is read as a barcode scan. ZXing returns null for request codes
            // that are not its own, and those go to the superclass.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String loginRet = result.getContents();
                loginRet = loginRet.trim();
                // Collapses runs of whitespace, splits on spaces and puts the second token into
                // devIMEI. For example "ABC   123456" gives ["ABC", "123456"] and then "123456".
                // The catch below prints any exception that occurs here, including one from input
                // with fewer than two tokens.
                loginRet = loginRet.replaceAll("\\s+", " ");
                String[] ret = loginRet.split(" ");

                devIMEI.setText(ret[1]);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickLoginStep(View v) {
        // Opens LoginActivity and passes on the FIRST_IN flag. This screen is not finished, so
        // going back returns here.
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        startActivity(intent);
    }

    public void onClickJumpStep(View v) {
        intoMainActivity();
    }

    public void onClickBackImg(View v) {
        finish();
    }

    private void intoMainActivity() {
        // Starts MainActivity first, then asks AppContext to close the activities it holds and
        // clear its list.
        startActivity(new Intent(this, MainActivity.class));
        AppContext.getInstance().closeActivitis();
        AppContext.getInstance().clear();
    }

    public void onClickPswEye(View v) {
        // A null transformation shows the password as plain text; a PasswordTransformationMethod
        // masks it again. The icon changes to match.
        isPasswordShown = !isPasswordShown;
        if (isPasswordShown) {
            pswEt.setTransformationMethod(null);
            eyeImg.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg.setImageResource(R.drawable.eye_icon_invisible);
            pswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Changing the transformation can move the cursor, so it is put back at the end of any
        // text already typed.
        Editable etable = pswEt.getText();
        if (!TextUtils.isEmpty(etable)) {
            pswEt.setSelection(etable.length());
        }
    }

    public void onClickSurePswEye(View v) {
        // Works like onClickPswEye but for the confirmation field, with its own flag and eye icon,
        // so the two fields are shown or hidden separately.
        isPasswordShown1 = !isPasswordShown1;
        if (isPasswordShown1) {
            surePswEt.setTransformationMethod(null);
            eyeImg1.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg1.setImageResource(R.drawable.eye_icon_invisible);
            surePswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        Editable etable = surePswEt.getText();
        if (!TextUtils.isEmpty(etable)) {
            surePswEt.setSelection(etable.length());
        }
    }

    public void selectEmailSignUp() {
        // Called from the SMS-unavailable dialog in getCode. It sets the type and moves the switch
        // to option 0 but does not call showItemAccountType itself.
        accountType = TechCircleAction.LoginAccountType.EMAIL;
        twoOptionSwitch.setOption(0, false);
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        // Email type only needs a non-empty address. Phone type needs a non-empty number and a
        // zone without "000". For phone, userAccount is the prefix joined to the number, for
        // example "+1" and "5551234567" give "+15551234567".
        String sendType;
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            sendType = TechCircleAction.AccountTypeChar.EMAIL.getValue();
            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputMailbox));
                tvMailEtInputTip.setText(getString(R.string.inputMailbox));
                return;
            }
        } else {
            sendType = TechCircleAction.AccountTypeChar.PHONE.getValue();
            Editable etable = phoneNumberEt.getText();
            if (TextUtils.isEmpty(etable)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
                return;
            }

            if (zoneNumberTv.getText().toString().contains("000") || countryCode.contains("000")) {
                ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));
                return;
            }
            userAccount = countryCode + (etable.toString());
        }

        // The button is disabled and the countdown started before the request goes out, so more
        // taps cannot send again while waiting. The failure paths undo both.
        getvcodeTv.setEnabled(false);
        cutDowm();
        // Sends the register business type with both the email text and the phone text, the
        // country number without "+" (for example "+86" gives "86") and the region code.
        RongYunServer.getInstance().getCaptchaV4(sendType, TechCircleAction.BusinessType.REGISTER.getValue(),
                tvEmailInput.getText().toString(), phoneNumberEt.getText().toString(),
                countryCode.substring(1), regionCode, new IRSHttpReqCallback() {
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

                            // When SMS cannot be sent, a dialog offers email sign-up instead, and
                            // button 0 switches to it. The method returns before the reply is
                            // parsed as a CaptchaV3ResultBean.
                            if (obj instanceof JSONObject && ((JSONObject) obj).has("status") && "SMS_NOT_AVAILABLE".equals(((JSONObject) obj).getString("status"))) {
                                YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                                mdialogs.setTitle(getString(R.string.tip));
                                mdialogs.show();
                                mdialogs.setMsg(((JSONObject) obj).getString("content"));
                                mdialogs.setBtnTitles(getString(R.string.String_email_sign_up),
                                        getString(R.string.cancel));
                                mdialogs.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        mdialogs.dismiss();
                                        if (btnIndex == 0) {
                                            selectEmailSignUp();
                                        }
                                    }
                                });
                                return;
                            }
                            String resultCode;
                            // Gson parses the reply from obj.toString(), so a JSONObject and a
                            // JSON string are handled the same way.
                            CaptchaV3ResultBean result = new Gson().fromJson(obj.toString(), CaptchaV3ResultBean.class);

                            resultCode = result.getCode();
                            String message;

                            if (successCode.equals(resultCode)) {

                                // The message is built in four ways: email or phone, each with or
                                // without a sequence. With a sequence, the server message is
                                // followed by a formatted string holding the account and the
                                // sequence. Without one, the raw account text is added straight
                                // after the server message.
                                message = accountType == TechCircleAction.LoginAccountType.EMAIL ? (result.getData().getSequence() != null
                                        ? result.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_email, tvEmailInput
                                        .getText().toString(), result.getData().getSequence()) : result.getMessage() + tvEmailInput
                                        .getText().toString()) :
                                        (result.getData().getSequence() != null ? result.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_phone,
                                                phoneNumberEt.getText().toString(), result.getData().getSequence()) :
                                                result.getMessage() + phoneNumberEt.getText().toString());
                                final YesNoDlg dialog = new YesNoDlg(RegisterActivity.this);
                                dialog.setTitle(getString(R.string.tip));
                                dialog.show();
                                dialog.setMsg(message, 3);
                                dialog.setBtnTitles(getString(R.string.OK),
                                        getString(R.string.close));
                                dialog.setNoBtn(View.GONE);
                                dialog.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        dialog.dismiss();
                                    }
                                });

                                // The sequence ID and the captcha image each appear only when the
                                // reply holds them.
                                if (result.getData().getSequence() != null) {
                                    tvSequenceId.setVisibility(View.VISIBLE);
                                    tvSequenceId.setText(getResources().getString(R.string.String_sequence_id, result.getData().getSequence()));
                                }
                                if (result.getData().getCaptchaImg() != null) {
                                    ivCaptchaImage.setVisibility(View.VISIBLE);
                                    String base64Image = result.getData().getCaptchaImg();
                                    // The captcha arrives as Base64 text and is decoded into the
                                    // image view by setImageFromBase64.
                                    setImageFromBase64(ivCaptchaImage, base64Image);
                                    FLog.testLog(TAG, "=======getCaptchaV3=====>>>getCaptchaImg():" + result.getData().getCaptchaImg());
                                }
                            } else {
                                // When the code is not SUCCESS the server message appears as a
                                // toast. The timer was already stopped above.
                                ToastUtil.showTipMessage(mContext, result.getMessage());
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A transport error shows the error text in a dialog with only OK visible,
                        // then stops the countdown so the user can ask again at once.
                        final YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                        mdialogs.setTitle(getString(R.string.tip));
                        mdialogs.show();
                        mdialogs.setMsg(error);
                        mdialogs.setBtnTitles(getString(R.string.OK),
                                getString(R.string.close));
                        mdialogs.setNoBtn(View.GONE);
                        mdialogs.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                mdialogs.dismiss();
                            }
                        });

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        getvcodeTv.setEnabled(true);
                        getvcodeTv.setText(getString(R.string.getCode));

                    }
                });
    }

    /**
     * Decodes Base64 image text into the view. Text before the first comma is dropped, so
     * "data:image/png;base64,XYZ" becomes "XYZ". Null or empty input returns at once. If the bytes
     * do not form a bitmap, the view keeps its old image. Decode exceptions are caught and
     * printed.
     */
    public void setImageFromBase64(ImageView imageView, String base64String) {
        try {

            if (TextUtils.isEmpty(base64String))
                return;
            // 处理可能的 data URI 前缀，取第一个逗号之后的内容
            String base64Data;
            if (base64String.contains(",")) {
                base64Data = base64String.substring(base64String.indexOf(",") + 1);
            } else {
                base64Data = base64String;
            }
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickGetVCode(View v) {
        // Click handler bound from the layout that starts the verification-code request.
        getCode();
    }

    public int getZone() {
        // Reads the number after the first "+" in the zone title, so "+86" gives 86. With no "+",
        // indexOf returns -1 and the whole text is parsed. Text that is not a number throws
        // NumberFormatException.
        String zoneText = tvTitleChildZone.getText().toString();
        String zone = zoneText.substring(zoneText.indexOf("+") + 1);
        return Integer.parseInt(zone);
    }

    public String getAccount() {
        // Always returns the phone field's raw text, whatever the account type.
        return phoneNumberEt.getText().toString();
    }

    public String getPassword() {
        return pswEt.getText().toString();
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getUserCountry() {
        // Returns the shown country label, which may be Chinese or English depending on the
        // language.
        return zoneNumberTv.getText().toString();
    }

    public void onRegister() throws Exception {

        String sendType;
        // In this method a phone account keeps only the bare number in userAccount, with no "+"
        // prefix, unlike getCode.
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            sendType = TechCircleAction.AccountTypeChar.EMAIL.getValue();
            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputMailbox));
                tvMailEtInputTip.setText(getString(R.string.inputMailbox));
                return;
            }
        } else {
            sendType = TechCircleAction.AccountTypeChar.PHONE.getValue();
            Editable etable = phoneNumberEt.getText();
            if (TextUtils.isEmpty(etable)) {
                ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
                return;
            }

            if (zoneNumberTv.getText().toString().contains("000") || countryCode.contains("000")) {
                ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));
                return;
            }
            userAccount = etable.toString();
        }
        // Each check from here on runs for both account types, so email and phone are both
        // required. The first check that fails shows a toast and returns.
        Editable emailEt = tvEmailInput.getText();
        if (TextUtils.isEmpty(emailEt)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputMailbox));
            tvMailEtInputTip.setText(getString(R.string.inputMailbox));
            return;
        } else if (!emailEt.toString().contains("@")) {
            ToastUtil.showTipMessage(mContext, getString(R.string.mailFormatError));
            return;
        }

        // Three zone checks in turn: the zone title must not be empty, countryCode must not
        // contain "000", and regionCode must not be "un". All three show the same tip.
        if (TextUtils.isEmpty(tvTitleChildZone.getText())) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputZone));
            return;
        }
        if (countryCode.contains("000")) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputZone));
            return;
        }
        if (regionCode.equals("un")) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputZone));
            return;
        }

        Editable etable = phoneNumberEt.getText();
        if (TextUtils.isEmpty(etable)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputphoneNumber));
            return;
        }
        // The raw length must be from 6 to 15 characters. For example, 5 is rejected, 6 passes and
        // 16 is rejected.
        if (etable.length() > 15 || etable.length() < 6) {
            ToastUtil.showTipMessage(mContext, getString(R.string.phoneMatch));
            return;
        }

        String vc = vCodeEt.getText().toString();
        if (TextUtils.isEmpty(vc)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputCode));
            return;
        }

        String name = callNameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.inputNickName));
            tvCallNameEtInputTip.setText(getString(R.string.string_please_input_your_nickname));
            tvCallNameEtInputTip.setVisibility(View.VISIBLE);
            return;
        }

        Editable pswEtable = pswEt.getText();
        if (TextUtils.isEmpty(pswEtable)) {
            ToastUtil.showTipMessage(mContext, getString(R.string.pswloginTip));
            return;
        }
        // Length is counted after trimming, so " 12345 " counts as 5 and is rejected. The match
        // with the confirmation field is also checked on trimmed text.
        if (pswEtable.toString().trim().length() < 6) {
            ToastUtil.showTipMessage(mContext, getString(R.string.string_password_more_than_6_characters));
            return;
        }
        if (!surePswEt.getText().toString().trim().equals(pswEtable.toString().trim())) {
            ToastUtil.showTipMessage(mContext, getString(R.string.string_passwords_do_not_match));
            return;
        }

        // Special characters are found by DataUtils.containsSpecialCharacter on the trimmed
        // password. Passing the check clears and hides the password tip.
        if (DataUtils.containsSpecialCharacter(pswEt.getText().toString().trim())) {
            ToastUtil.showTipMessage(mContext, getString(R.string.string_password_can_only_contain_letters_or_numbers));
            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));
            return;
        } else {
            tvPasswordInputTip.setText("");
            tvPasswordInputTip.setVisibility(View.GONE);
        }

        Editable companyEtable = companyEt.getText();
        Editable addEtable = addressEt.getText();

        // The agreement checkbox is checked last, just before the progress dialog opens.
        if (!checkBox.isChecked()) {
            ToastUtil.showTipMessage(mContext, getString(R.string.protocol));
            return;
        }
        showProcessState(getString(R.string.registering));
        // The password is sent as the hex form of the MD5 digest of its untrimmed bytes in the
        // platform default charset. countryCode goes with its "+" here. Company and address are
        // optional and sent as typed. mSellerId may be null.
        RongYunServer.getInstance().userRegisterV3(sendType, emailEt.toString(), etable.toString(), mSellerId, countryCode, regionCode,
                vc, name, ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pswEtable.toString().getBytes())),
                companyEtable.toString(), addEtable.toString(), new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object obj) {
                        // On success the same progress dialog changes from registering to logging
                        // in. The reply, cast to JSONObject, goes to
                        // LoginActivity.afterLoginProcess before MainActivity opens.
                        FLog.testLog(TAG, "--userRegisterV3-->>test///" + obj.toString());
                        ToastUtil.showTipMessage(RegisterActivity.this, getResources().getString(R.string.registerSuccess));
                        showProcessState(getString(R.string.logining));
                        LoginActivity.afterLoginProcess(RegisterActivity.this, (JSONObject) obj, false);
                        intoMainActivity();
                        dismissProcessState();
                    }

                    @Override
                    public void onError(String error) {
                        // A failure closes the progress dialog first, then shows the error in a
                        // dialog whose OK button is hidden.
                        FLog.testLog(TAG, "--userRegisterV2-->>error" + error);
                        dismissProcessState();
                        final YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                        mdialogs.setTitle(getString(R.string.tip));
                        mdialogs.show();
                        mdialogs.setMsg(error);
                        mdialogs.setBtnTitles(getString(R.string.OK),
                                getString(R.string.close));
                        mdialogs.setOKBtn(View.GONE);
                        mdialogs.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                mdialogs.dismiss();
                            }
                        });
                    }
                });
    }

    public void onClickRegister(View v) throws Exception {
        // Click handler bound from the layout. Exceptions from onRegister are passed on to the
        // caller.
        onRegister();
    }

    private void showProcessState(String state) {
        // One dialog is created on first use and reused, so the message can change from
        // registering to logging in without stacking a second dialog.
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(this);
        }
        stateDlg.setMessage(state);
        if (!stateDlg.isShowing())
            stateDlg.show();
    }

    private void dismissProcessState() {
        // Does nothing if the dialog was never created or is already hidden.
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }

    private void cutDowm() {
        // Runs 60 seconds with a tick every second, showing the re-send label plus the whole
        // seconds left. For example, 42500 ms left shows 42. When it ends, the button is enabled
        // and its label restored.
        mTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                getvcodeTv.setText(getString(R.string.regetverification) + millisUntilFinished / 1000);
            }

            public void onFinish() {
                getvcodeTv.setEnabled(true);
                getvcodeTv.setText(getString(R.string.getCode));
            }
        }.start();
    }

    public void onCountyZone(View v) {
        // Clears focus first, which makes the focused field's blur check run before the picker
        // opens.
        clearEvFocus();
        Intent intent = new Intent(this, CountryZoneActivity.class);
        startActivityForResult(intent, COUNTRY_ZONE_REQ_CODE);
    }

    public void backgroundClick(View v) {
        // Tapping the background removes focus and hides the keyboard, which runs the same blur
        // checks.
        clearEvFocus();
    }

    private void clearEvFocus() {
        if (currentFocusView != null) {
            // Only the most recently focused registered field is cleared. A field that was never
            // in addEditTextFocusEvent is not tracked.
            currentFocusView.clearFocus();
        }

        hiddenSoftKeyBoard();
    }


    /**
     * Set by the focus listener when a registered field gains focus. It is not reset on blur, so
     * it can point to a field that no longer has focus.
     */
    private View currentFocusView;

    private void hiddenSoftKeyBoard() {
        try {
            // Uses the window token of the last focused field to hide the keyboard. If no field
            // was ever focused, nothing happens.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (currentFocusView != null) {
                    currentFocusView.clearFocus();
                    imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addEditTextFocusEvent() {
        // Adds the focus and text listeners to nine inputs, including the employee-ID field. Only
        // fields listed here update currentFocusView or run blur checks.
        registerFocusEvent(phoneNumberEt);
        registerFocusEvent(tvEmailInput);
        registerFocusEvent(pswEt);
        registerFocusEvent(surePswEt);
        registerFocusEvent(callNameEt);
        registerFocusEvent(companyEt);
        registerFocusEvent(addressEt);
        registerFocusEvent(vCodeEt);
        registerFocusEvent(etEmployeeId);
    }

    private void registerFocusEvent(final EditText et) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only records the view. Losing it runs a server check for the phone
                // or email field, or a seller lookup for a non-empty employee ID. An empty ID
                // hides both the error line and the seller card.
                if (hasFocus) {
                    currentFocusView = v;
                } else {
                    if (et.getId() == R.id.phoneNumberEt) {
                        checkPhone(phoneNumberEt.getText().toString().trim());
                    } else if (et.getId() == R.id.tv_email_input) {
                        checkEmail(tvEmailInput.getText().toString().trim());
                    } else if (et.getId() == R.id.et_employee_id) {
                        if (etEmployeeId.getText().toString().length() > 0) {
                            querySellerInfoByEmployeeId(etEmployeeId.getText().toString());
                        } else {
                            tvErrDetail.setVisibility(View.GONE);
                            llEmployeeId.setVisibility(View.GONE);

                        }
                    }
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password tip updates on every change. Special characters win over length.
                // Otherwise fewer than 6 or more than 18 trimmed characters show a tip, so 5
                // characters gives the at-least-6 tip and 19 gives the at-most-18 tip. An empty
                // field hides the tip.
                if (et.getId() == R.id.pswEt) {
                    if (!TextUtils.isEmpty(pswEt.getText().toString().trim())) {
                        if (DataUtils.containsSpecialCharacter(pswEt.getText().toString().trim())) {

                            tvPasswordInputTip.setVisibility(View.VISIBLE);
                            tvPasswordInputTip.setText(getString(R.string.string_password_can_only_contain_letters_or_numbers));
                        } else {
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
                        }
                    } else {
                        tvPasswordInputTip.setText("");
                        tvPasswordInputTip.setVisibility(View.GONE);
                    }
                } else if (et.getId() == R.id.surePswEt) {
                    // Compared only when the confirmation field changes. Editing the password
                    // afterwards does not update this tip; onRegister checks the match again.
                    if (surePswEt.getText().toString().trim().equals(pswEt.getText().toString().trim())) {
                        tvSurePswEtInputTip.setVisibility(View.GONE);
                        tvSurePswEtInputTip.setText("");
                    } else {
                        tvSurePswEtInputTip.setVisibility(View.VISIBLE);
                        tvSurePswEtInputTip.setText(getString(R.string.string_passwords_do_not_match));
                    }
                } else if (et.getId() == R.id.callNameEt) {
                    if (TextUtils.isEmpty(callNameEt.getText().toString().trim())) {
                        tvCallNameEtInputTip.setText(getString(R.string.string_please_input_your_nickname));
                    } else {
                        tvCallNameEtInputTip.setText("");
                    }
                } else if (et.getId() == R.id.mailEt) {
                    if (TextUtils.isEmpty(mailEt.getText().toString().trim())) {
                        tvMailEtInputTip.setText(getString(R.string.inputMailbox));
                    } else {
                        tvMailEtInputTip.setText("");
                    }
                } else if (et.getId() == R.id.et_employee_id) {
                    // A lookup starts as soon as the trimmed ID is exactly 4 characters. The blur
                    // listener also starts one for an ID of any non-empty length.
                    if (etEmployeeId.getText().toString().trim().length() == 4) {
                        querySellerInfoByEmployeeId(etEmployeeId.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void querySellerInfoByEmployeeId(String employeeId) {
        // The seller is cleared before the request, so a failed or still-pending lookup leaves
        // registration without a seller.
        mSellerId = null;
        RongYunServerHttp.getInstance().findSellerByEmployeeID(employeeId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object obj) {
                if (obj instanceof JSONObject) {
                    // A reply with a "status" field puts its "content" into the error line. The
                    // line's visibility is not changed here.
                    if (((JSONObject) obj).has("status")) {
                        try {
                            // Every view update goes through runOnUiThread, so it reaches the main
                            // thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        tvErrDetail.setText(((JSONObject) obj).getString("content"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    // Parsing runs even after a status reply. A bean with no unionId leaves
                    // mSellerId null and the seller card as it was.
                    final BindSellerByEmployeeId bindSellerByEmployeeIdBean = new Gson().fromJson(obj.toString(), BindSellerByEmployeeId.class);

                    if (bindSellerByEmployeeIdBean != null && bindSellerByEmployeeIdBean.getUnionId() != null && !TextUtils.isEmpty(bindSellerByEmployeeIdBean.getUnionId())) {
                        mSellerId = bindSellerByEmployeeIdBean.getUnionId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvErrDetail.setVisibility(View.GONE);
                                llEmployeeId.setVisibility(View.VISIBLE);
                                // Glide loads the avatar with the application context and crops it
                                // to a circle. The seller's display name is shown beside it.
                                Glide.with(getApplicationContext())
                                        .load(bindSellerByEmployeeIdBean.getUserAvatar())
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(ivEmployeePhoto);
                                tvEmployeeName.setText(bindSellerByEmployeeIdBean.getDisplayName());
                            }
                        });

                    }
                }

            }

            @Override
            public void onError(String error) {
                // A request error shows the error text and hides the seller card. mSellerId stays
                // null from the reset above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvErrDetail.setVisibility(View.VISIBLE);
                        tvErrDetail.setText(error);
                        llEmployeeId.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    public void checkPhone(String phone) {
        // A zone label containing "000" stops the check with a tip before the number is looked at.
        // Empty numbers and numbers shorter than 6 characters are skipped without any message.
        if (zoneNumberTv.getText().toString().contains("000")) {
            ToastUtil.showTipMessage(mContext, getString(R.string.please_select_your_country_zone));
            tvZoneNumberTvInputTip.setText(getString(R.string.please_select_your_country_zone));
            tvZoneNumberTvInputTip.setVisibility(View.VISIBLE);
            return;

        }
        if (TextUtils.isEmpty(phone)) {
            return;
        } else if (phone != null && phone.length() < 6) {
            return;
        }
        // Asks the server whether the phone account is usable. The call also carries the current
        // email text, the country number without "+" and the region code.
        RongYunServer.getInstance().verifyAccountV2(TechCircleAction.AccountTypeChar.PHONE.getValue(), tvEmailInput.getText().toString(), phone, countryCode.substring(1), regionCode,
                new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object o) {
                        // Success clears both the zone tip and the phone tip.
                        tvZoneNumberTvInputTip.setText("");
                        tvZoneNumberTvInputTip.setVisibility(View.GONE);
                        tvPhoneInputTip.setText("");
                        tvPhoneInputTip.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(final String s) {
                        // An error appears both in a dialog with OK hidden and in the phone tip
                        // under the field.
                        final YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                        mdialogs.setTitle(getString(R.string.tip));
                        mdialogs.show();
                        mdialogs.setMsg(s);
                        mdialogs.setBtnTitles(getString(R.string.OK),
                                getString(R.string.close));
                        mdialogs.setOKBtn(View.GONE);
                        mdialogs.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                mdialogs.dismiss();
                            }
                        });

                        tvPhoneInputTip.setVisibility(View.VISIBLE);
                        tvPhoneInputTip.setText(s);

                    }
                });
    }

    public void checkEmail(String email) {
        // Only an empty address is skipped here; a missing "@" is caught later by onRegister. The
        // server check also carries the trimmed phone text and the zone.
        if (TextUtils.isEmpty(email)) {
            return;
        }

        RongYunServer.getInstance().verifyAccountV2(TechCircleAction.AccountTypeChar.EMAIL.getValue(), email, phoneNumberEt.getText().toString().trim(), countryCode.substring(1), regionCode,
                new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object o) {
                        tvMailEtInputTip.setVisibility(View.GONE);
                        tvMailEtInputTip.setText("");
                    }

                    @Override
                    public void onError(final String s) {
                        // An error appears in a dialog with only OK visible and also stays shown
                        // in the email tip under the field.
                        final YesNoDlg mdialogs = new YesNoDlg(RegisterActivity.this);
                        mdialogs.setTitle(getString(R.string.tip));
                        mdialogs.show();
                        mdialogs.setMsg(s);
                        mdialogs.setBtnTitles(getString(R.string.OK),
                                getString(R.string.close));
                        mdialogs.setNoBtn(View.GONE);
                        mdialogs.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                mdialogs.dismiss();
                            }
                        });
                        tvMailEtInputTip.setVisibility(View.VISIBLE);
                        tvMailEtInputTip.setText(s);
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with the chosen language before onCreate runs, so every getString
        // in this screen uses that language's resources.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    public int getLoginType() {
        return 3;
    }
}
