/*
 * Runs a login screen where the user signs in with an email or a phone number with a country
 * prefix, using either a password or a one-time code sent by the server. Form state is held in
 * accountType, verifyType and the country fields, and the showItem methods switch which input rows
 * are visible to match that state. onClickGetVCode requests a code and runs a 60-second countdown
 * on its button. onClickLogin checks the form, sends the MD5-hashed password or the code, and
 * passes a good reply to afterLoginProcess, which stores the session on a background executor and
 * starts the instant-messaging connection. A worker thread then waits on loginLock until the
 * broadcast receiver reports the connection outcome, and only after that does it open
 * MainActivity, finish, or carry on a deep-link action that dealwithurl parsed from the launching
 * URI.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.ShopActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.CaptchaV3ResultBean;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the register, forgot-password, zone and history-drop-down
 * views, and as the listener for the email/phone TwoOptionSwitch. Other taps, such as
 * onClickLogin, onClickGetVCode, onClickPsw and passwordCharactersVisibility, are public methods
 * that take a View, so they are reached from outside this class, not through onClick.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener,
        TwoOptionSwitch.OnOptionSelectedListener {

    public static final String TAG = "LoginActivity";
    /**
     * Set to this in onCreate before dealwithurl runs, because dealwithurl and dealwithlogin read
     * resources through it.
     */
    private Context mContext;

    /*控件实体变量*/
    public EditText phoneNumberEt, pswEt;
    //注册文本框
    public TextView registerTv, forgetPswTv, getvcodeBtn, pswTv, zoneTextView, vCodeTv;
    /**
     * Kept as a field but not read anywhere else in this class.
     */
    public View ll_code_select;
    //密码或验证码标志文本框
    TextView passwordOrCode;
    //密码显示图片控件
    public ImageView eyeImg;
    //用户选择的国家区域码与号码
    private String countryCode;
    /**
     * Two-letter region code that is sent next to countryCode in both the code request and the
     * login request. initZoneStatus, setDefLoginInfo, the zone picker result and the
     * forgot-password result keep the two fields in step, for example "+86" with "CN".
     */
    private String regionCode;
    //输入用户账号
    public String userAccount;
    //登录返回结果
    private String successCode = "SUCCESS";
    //登录类型，默认密码登录
    int loginType = LOGIN_TYPE_USER_PSW;
    //国家区域前缀文本框
    private TextView tvTitleChildZone;
    /**
     * Email input, used only while accountType is EMAIL; showItemAccountType prefills it with the
     * last email that logged in.
     */
    private AutoCompleteTextView tvEmailInput;

    /**
     * Email/phone selector; option 0 means email and option 1 means phone, as handled in
     * onOptionSelected.
     */
    public TwoOptionSwitch twoOptionSwitch;

    /**
     * Input rows that are shown or hidden as a group: zone and phone for phone accounts, email for
     * email accounts, password or code for the verify type.
     */
    private RelativeLayout rlEmail, rlPhone, rlZone, rlVCode, rlPassword;
    /**
     * Code input; onClickLogin reads it in code mode, and also in password mode while
     * isSysNeedRecheckAccount is set.
     */
    private EditText etVerificationCode;
    private TextView tvTitleVerificationCode;
    /**
     * Shows the sequence id the server returns with a sent code; onClickGetVCode clears and hides
     * it before each new request.
     */
    private TextView tvSequenceId;

    /**
     * 标志登录类型
     */
    public static final int LOGIN_TYPE_USER_CODE = 1;
    /**
     * Of the three login-type constants, only LOGIN_TYPE_USER_PSW is ever assigned in this class,
     * as the start value of loginType, which nothing here changes afterwards.
     */
    public static final int LOGIN_TYPE_TOKEN = 2;
    public static final int LOGIN_TYPE_USER_PSW = 3;
    public static final String LOGIN_EVENT_LOGIN = "user_login_event";
    public static final String LOGIN_EVENT_LOGOUT = "user_logout_event";
    /**
     * Static, so it holds the last logged-in user id for the whole process; afterLoginProcess sets
     * it only when it was called from this screen or the register screen, and it stays -1 until
     * then.
     */
    public static int LOGIN_USERID = -1;

    /**
     * 标志密码是否显示
     */
    boolean isPasswordShown = false;
    /**
     * Read from the launching intent's FIRST_IN extra and defaulting to true; when true, a
     * successful plain login starts MainActivity and closes the other activities instead of just
     * returning.
     */
    private boolean isFirstIn = true;
    /*获取验证码倒计时定时器*/
    CountDownTimer mTimer;
    /**
     * Request code for the forgot-password screen; onActivityResult matches it to fill the form
     * with the account that was reset.
     */
    public static final int REQ_FORGET_PWD_ACTIVITY = 100;
    /**
     * Set only just before afterLoginProcess starts the connection, so broadcasts that arrive at
     * any other time are ignored by the receiver.
     */
    private boolean isWaitingRong = false;
    /**
     * Monitor shared by the receiver on the main thread and the worker thread started in
     * onClickLogin; isNotify is the condition they agree on.
     */
    private final Object loginLock = new Object();
    /**
     * Condition for the wait on loginLock: cleared before each login attempt and set by the
     * receiver once a connection outcome arrives, so a notify that comes before the wait starts is
     * still seen.
     */
    private boolean isNotify = false;
    /**
     * Set when the server answers a login with SYS_NEED_RECHECK_ACCOUNT; while it is true, a
     * password login also sends the code field. onResume clears it again.
     */
    private boolean isSysNeedRecheckAccount = false;
    /**
     * Cached login history rows read from SQLite; each row is a JSONObject with at least zone and
     * account, and zone below 1 means the country is unknown.
     */
    private JSONArray loginHistoryInfoArray;  //用于账户下拉显示的数据
    /**
     * Full text of the launching URI, if the activity was opened with one.
     */
    private String url = "";
    /**
     * Turns the three connection broadcasts into one outcome. Only the success event marks the
     * messaging login as true in UserLoginManager; the token-error and failure events mark it
     * false. Each of the three clears isWaitingRong, so later duplicates are ignored, then sets
     * isNotify and wakes the thread waiting in onClickLogin.
     */
    private BroadcastReceiver rongConnectState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isWaitingRong) {
                switch (intent.getAction()) {
                    case "rong_cloud_login_event":
                    case "rong_cloud_token_err_event":
                    case "rong_cloud_login_failed_event":
                        // For example, rong_cloud_token_err_event stores false here, and the
                        // worker woken below then finds the outcome through UserLoginManager.
                        UserLoginManager.getInstance().setRongLogin("rong_cloud_login_event".equals(intent.getAction()));
                        isWaitingRong = false;
                        // isNotify is set before the notify, so the waiting loop sees true when it
                        // wakes and leaves.
                        isNotify = true;
                        synchronized (loginLock) {
                            loginLock.notify();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Parameters taken from the launching URI by setParameterValue. An empty action means a plain
     * login; "web_open_action_auth" makes dealwithlogin run the authorisation flow after login.
     */
    String action = "";
    String redirect_url = "";
    String mode = "";
    String showConfirm = "";
    /**
     * Current account and verify modes; the visible rows, which fields are checked and what is
     * sent to the server all follow these two values.
     */
    private TechCircleAction.LoginAccountType accountType;
    private TechCircleAction.LoginVerifyType verifyType;

    /**
     * Builds the screen and sets the start state, then handles any launching URI, reads FIRST_IN,
     * loads login history and registers the connection receiver. initView must run before
     * initAction and dealwithurl because both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Registers this activity with AppContext, whose closeActivitis is called after a
        // first-time login.
        AppContext.getInstance().put(this);
        setContentView(mInflater.inflate(R.layout.activity_login_new, null));
        initView();
        initAction();
        Uri uri = this.getIntent().getData();
        // Assigned before the URI is handled, because dealwithurl shows a toast through mContext
        // when the user is not logged in yet.
        mContext = this;
        if (uri != null) {
            url = uri.toString();
            dealwithurl(url);
        }
        if (null != getIntent()) {
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", true);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("udp_dev_get_code_event");
        // The history load happens on the executor, so the form may be filled a moment after
        // onCreate returns.
        loadLoginHistoryInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("rong_cloud_login_event");
        filter.addAction("rong_cloud_login_failed_event");
        filter.addAction("rong_cloud_token_err_event");
        // On Android S and later the receiver is registered with an explicit RECEIVER_EXPORTED
        // flag; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(rongConnectState, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(rongConnectState, filter);
        }
    }

    /**
     * Undoes what onCreate registered and stops the code countdown, so no tick tries to update the
     * button after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rongConnectState);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Clears the recheck flag each time the screen comes back to the front, so a password login
     * only sends the code field when the server asked for a recheck while the screen stayed open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isSysNeedRecheckAccount = false;    //重置为false
    }

    /**
     * Reads the login history on the executor, because it is a database query, then moves to the
     * UI thread to fill the form from the entry at index 0. An empty or null result leaves the
     * form with the defaults set by initView.
     */
    private void loadLoginHistoryInfo() {  //从sqlite数据库中加载登录历史信息
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                loginHistoryInfoArray = SqliteHelper.getInstance()
                        .getLoginInfoList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginHistoryInfoArray != null && loginHistoryInfoArray.length() > 0) {
                            try {
                                setDefLoginInfo((JSONObject) loginHistoryInfoArray.get(0));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills zone, account and, when the row has one, password from a history row. A zone below 1
     * falls back to the language default; zone 86 with country text "中国" gives countryCode "+86",
     * and the row's regionCode is copied as it is. A missing key throws JSONException, and the
     * fields already set stay set.
     */
    private void setDefLoginInfo(JSONObject loginInfo) {  //显示登录默认信息
        try {
            if (loginInfo.getInt("zone") < 1) {
                initZoneStatus();
            } else {
                zoneTextView.setText(loginInfo.getString("country"));
                countryCode = String.format(Locale.getDefault(), "+%d", loginInfo.getInt("zone"));
                regionCode = loginInfo.getString("regionCode"); // 设置区域码，例如 "CN"
                tvTitleChildZone.setText(countryCode);
            }
            phoneNumberEt.setText(loginInfo.getString("account"));
            if (loginInfo.has("password")) {
                pswEt.setText(loginInfo.getString("password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //顶部返回按钮
    public void onClickBackImg(View v) {
        // Plain finish with no result set, so a caller waiting for the 10003 result code does not
        // receive it.
        this.finish();
    }

    /**
     * Chooses the default country from the app language: any language string that contains "zh"
     * gives "+86" and "CN", and every other language gives "+1" and "US". It sets the country name
     * and code fields but not the prefix view.
     */
    public void initZoneStatus() {  //初始化区域信息
        if (LanguageChange.getLanguage().contains("zh")) {
            zoneTextView.setText("中国");
            countryCode = "+86";
            regionCode = "CN";
        } else {
            zoneTextView.setText("United States");
            countryCode = "+1";
            regionCode = "US";
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        //修改界面标题
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.login));
        // Looks up every view the other methods use and attaches the listeners. The "unknown" zone
        // text set below is replaced at once by initZoneStatus, whose code is then copied into the
        // prefix view.
        twoOptionSwitch = findViewById(R.id.optionSwitch);
        //设置"注册"文本框
        registerTv = findViewById(R.id.registerTv);
        //验证码，密码标志字样
        passwordOrCode = findViewById(R.id.tv_password_or_code);
        //验证码和密码输入框通过文本框标志更改改变
        pswEt = findViewById(R.id.pswEt);
        //区域码前缀文本框
        tvTitleChildZone = findViewById(R.id.tv_title_child_zone);
        //用户电话号
        phoneNumberEt = findViewById(R.id.phoneNumberEt);
        //国家区域
        zoneTextView = findViewById(R.id.zoneTextView);
        //密码显示控制图片控件
        eyeImg = findViewById(R.id.eyeImg);
        //忘记密码标志文本框
        forgetPswTv = findViewById(R.id.forgetPswTv);
        //获取验证码控制文本框
        getvcodeBtn = findViewById(R.id.tv_get_verification_code);
        //密码登录与验证码登录变换按钮
        pswTv = findViewById(R.id.pswTv);
        vCodeTv = findViewById(R.id.vCodeTv);
        ll_code_select = findViewById(R.id.ll_code_select);

        rlEmail = findViewById(R.id.rl_email);
        rlZone = findViewById(R.id.rl_zone);
        rlPhone = findViewById(R.id.rl_phone);
        rlPassword = findViewById(R.id.rl_password);

        rlVCode = findViewById(R.id.rl_vCode);
        tvEmailInput = findViewById(R.id.tv_email_input);
        etVerificationCode = findViewById(R.id.et_verification_code);

        //注册控件监听
        registerTv.setOnClickListener(this);
        forgetPswTv.setOnClickListener(this);
        findViewById(R.id.accountDropDownView).setOnClickListener(this); //点击图标可展开登录的下拉列表

        zoneTextView.setText(getString(R.string.unknow));
        twoOptionSwitch.setOption1Text(getString(R.string.string_email_login));
        twoOptionSwitch.setOption2Text(getString(R.string.string_phone_login));
        twoOptionSwitch.setOnOptionSelectedListener(this);
        tvTitleVerificationCode = findViewById(R.id.tv_title_verification_code);
        tvSequenceId = findViewById(R.id.tv_sequence_id);
        initZoneStatus();
        tvTitleChildZone.setText(countryCode);  //根据不同的地区显示不同的国家代码

        // Keeps track of the last focused input, so hiddenSoftKeyBoard knows which window token to
        // hide the keyboard from.
        phoneNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusView = v;
                }
            }
        });
        phoneNumberEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String temp = s.toString();
                if (temp.contains("(")) {
                    String keyword = "(";
                    int index = temp.indexOf(keyword);

                    CharSequence newChar = s.subSequence(0, index);
                    phoneNumberEt.setText(newChar);
                    phoneNumberEt.clearFocus();
                    ForgetPasswordActivity.hiddenSoftKeyBoard(LoginActivity.this, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same focus tracking as the phone field.
        pswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusView = v;
                }
            }
        });
        pswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the start mode: password verification, and the phone tab for Chinese or the email tab
     * for any other language. pswTv always names the mode the user can switch to, so in password
     * mode it shows the code-login text.
     */
    public void initAction() {
        verifyType = TechCircleAction.LoginVerifyType.PASSWORD;
        pswTv.setText(getString(R.string.vCodeLogin));
        if (LanguageChange.getLanguage().contains("zh")) {
            twoOptionSwitch.setOption(1, false);
            accountType = TechCircleAction.LoginAccountType.PHONE;
        } else {
            twoOptionSwitch.setOption(0, false);
            accountType = TechCircleAction.LoginAccountType.EMAIL;
        }
        showItemAccountType();
        showItemVerifyTypeLayout();
    }


    /**
     * Thin wrapper over setVisibility, used for every row switch.
     */
    public void showItemLayout(RelativeLayout relativeLayout, int visibility) {
        relativeLayout.setVisibility(visibility);
    }

    /**
     * Phone mode shows the zone and phone rows; email mode shows the email row and prefills it
     * with the email that onClickLogin saved under save_login_email after the last email login. An
     * empty saved value leaves the field as it is.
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
            String lastLoginEmail = SharedDataManager.crop().getSharedData(AppContext.getInstance()).get("save_login_email", "");
            if (!TextUtils.isEmpty(lastLoginEmail)) {
                tvEmailInput.setText(lastLoginEmail);
            }
        }
    }

    /**
     * Shows exactly one of the password and code rows, chosen by verifyType.
     */
    public void showItemVerifyTypeLayout() {
        if (verifyType == TechCircleAction.LoginVerifyType.CODE) {
            showItemLayout(rlPassword, View.GONE);
            showItemLayout(rlVCode, View.VISIBLE);
        } else {
            showItemLayout(rlPassword, View.VISIBLE);
            showItemLayout(rlVCode, View.GONE);
        }
    }


    /**
     * Shows both the password and code rows at once and forces password mode, so the next
     * onClickLogin sends the password hash together with the code while isSysNeedRecheckAccount is
     * set.
     */
    public void sysNeedRecheckAccount() {  //系统需要重新检查账号，显示所有控件
        showItemLayout(rlPassword, View.VISIBLE);
        showItemLayout(rlVCode, View.VISIBLE);
        verifyType = TechCircleAction.LoginVerifyType.PASSWORD;
        pswTv.setText(getString(R.string.vCodeLogin));
    }

    /**
     * Switching to email clears the password field; switching to phone clears the email and code
     * fields. The rows are then redrawn for the new account type with the current verify type.
     */
    @Override
    public void onOptionSelected(int position, String option) {
        if (position == 0) {
            //邮箱
            accountType = TechCircleAction.LoginAccountType.EMAIL;
            pswEt.setText("");
        } else {
            //手机
            tvEmailInput.setText("");
            etVerificationCode.setText("");
            accountType = TechCircleAction.LoginAccountType.PHONE;
        }
        showItemAccountType();
        showItemVerifyTypeLayout();
    }

    /**
     * Last input that gained focus, set by the focus listeners of the phone and password fields;
     * null until one of them is focused.
     */
    private View currentFocusView;

    /**
     * Clears focus and hides the keyboard for the tracked input. It does nothing when no input has
     * been focused yet, and any exception is only printed.
     */
    private void hiddenSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && currentFocusView != null) {
                currentFocusView.clearFocus();
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the clicked view by id. The register screen receives the FIRST_IN value this screen
     * got, and forgot-password is started for a result that onActivityResult reads.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.registerTv) {
            //界面跳转至注册界面
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("FIRST_IN", isFirstIn);
            startActivity(intent);
        } else if (id == R.id.forgetPswTv) {
            startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQ_FORGET_PWD_ACTIVITY);
        } else if (id == R.id.zoneTextView) {
            onCountyZone(v);
        } else if (id == R.id.accountDropDownView) {
            proAccountDropDown();
        }
    }


    /**
     * Builds a pop-up list from the login history, loading it from SQLite on the calling thread if
     * the background load has not finished yet. Rows that fail to parse are skipped, and an empty
     * history only shows a toast.
     */
    private void proAccountDropDown() {  //处理账户下拉列表
        if (loginHistoryInfoArray == null) {
            loginHistoryInfoArray = SqliteHelper.getInstance()
                    .getLoginInfoList();
        }
        if (loginHistoryInfoArray == null || loginHistoryInfoArray.length() <= 0) {
            ToastUtil.showTipMessage(this, getString(R.string.noLoginHistoryInfo));
            return;
        }
        MyPopupMenuView popupMenu = new MyPopupMenuView(this);
        popupMenu.setOptionMenuTextSize(20f);
        List<OptionMenu> options = new ArrayList<>();
        for (int i = 0; i < loginHistoryInfoArray.length(); i++) {
            try {
                JSONObject optInfo = loginHistoryInfoArray.getJSONObject(i);
                if (optInfo.getInt("zone") < 1) {
                    // Unknown zones show the default-zone text padded to five characters before
                    // the account.
                    String showStr = String.format(Locale.getDefault(),
                            "%-5s %s",
                            getString(R.string.defaultZone),  //显示"未知"
                            optInfo.getString("account"));
                    options.add(new OptionMenu(showStr));
                } else {
                    // For example, zone 86 and account "13800000000" give "+86    13800000000";
                    // the account is always the last space-separated token, which the click
                    // handler below relies on.
                    String showStr = String.format(Locale.getDefault(),
                            "+%-5d %s",
                            optInfo.getInt("zone"),
                            optInfo.getString("account"));
                    options.add(new OptionMenu(showStr));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (options.size() > 0) {
            popupMenu.setMenuItems(options);
            //纵向排列
            popupMenu.setOrientation(LinearLayout.VERTICAL);
            popupMenu.show(findViewById(R.id.accountDropDownView));  //view为一个已经显示的view，由该view显示下拉列表
            popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu menu) {
                    // Takes the text after the last space of the trimmed title as the account.
                    // Only the phone field changes here; the zone fields keep their current
                    // values.
                    String[] bufs = menu.getTitle().toString().trim().split(" ");
                    phoneNumberEt.setText(bufs[bufs.length - 1]);
                    phoneNumberEt.clearFocus();
                    return true;
                }
            });
        }
    }

    /**
     * Returns one "account(zone)" string per history row, such as "13800000000(+86)", or
     * "account(default-zone text)" when the zone is below 1. A row that fails to parse leaves a
     * null slot at its index, and a missing history gives an empty array.
     */
    private String[] getDataForEditAccountDropDown() {  //获取EditText可下拉数据
        String[] datas;
        if (loginHistoryInfoArray == null) {
            loginHistoryInfoArray = SqliteHelper.getInstance()
                    .getLoginInfoList();
        }
        if (loginHistoryInfoArray == null) {
            datas = new String[0];
        } else {
            datas = new String[loginHistoryInfoArray.length()];
        }
        if (datas.length < 1) {
            return datas;
        }
        for (int i = 0; i < loginHistoryInfoArray.length(); i++) {
            try {
                JSONObject optInfo = loginHistoryInfoArray.getJSONObject(i);
                if (optInfo.getInt("zone") < 1) {
                    datas[i] = String.format(Locale.getDefault(),
                            "%s(%s)",
                            optInfo.getString("account"),
                            getString(R.string.defaultZone));
                } else {
                    datas[i] = String.format(Locale.getDefault(),
                            "%s(+%d)",
                            optInfo.getString("account"),
                            optInfo.getInt("zone"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /*设置国家区域码后返回国家名字*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 35 comes from onCountyZone. The name shown follows the app language, while
        // the code becomes "+" plus the country number, for example 86 giving "+86", and it is
        // paired with the region code. This branch returns before super.onActivityResult is
        // called.
        if (35 == requestCode && RESULT_OK == resultCode && null != data) {
            CountryZoneInfo info = data.getParcelableExtra("country_zone_ret_key");
            if (null != info) {
                zoneTextView.setText(getString(R.string.countryZoneValue,
                        (LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO() ? info.getCountryCn() : info.getCountryEn())));

                countryCode = "+" + info.getCountryNo();
                regionCode = info.getCountryCode(); // 设置区域码
                tvTitleChildZone.setText(countryCode);  //根据不同的地区显示不同的国家代码
            }
            return;
        } else if (REQ_FORGET_PWD_ACTIVITY == requestCode && RESULT_OK == resultCode && null != data) {
            if (data.getExtras() != null) {                 //重置密码后返回的账号信息
                if (data.getExtras().getString("user_loginAccountType").equals(TechCircleAction.AccountTypeChar.EMAIL.getValue())) {
                    twoOptionSwitch.setOption(0, false);
                    accountType = TechCircleAction.LoginAccountType.EMAIL;
                    String email = data.getExtras().getString("user_email");
                    tvEmailInput.setText(email);
                } else {
                    twoOptionSwitch.setOption(1, false);
                    accountType = TechCircleAction.LoginAccountType.PHONE;
                    String phone = data.getExtras().getString("user_phone");
                    phoneNumberEt.setText(phone);
                    countryCode = data.getExtras().getString("user_countrycode");
                    regionCode = data.getExtras().getString("user_regioncode");
                    String country = data.getExtras().getString("user_country");
                    zoneTextView.setText(country);
                    tvTitleChildZone.setText(countryCode);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 选择区域码
     *
     * @param view
     */
    public void onCountyZone(View view) {
        // Hides the keyboard first so it does not cover the picker; the result comes back under
        // request code 35.
        hiddenSoftKeyBoard();
        Intent intent = new Intent(this, CountryZoneActivity.class);
        startActivityForResult(intent, 35);
    }


    /**
     * 选择密码验证，还有验证码验证
     *
     * @param view
     */
    public void onClickPsw(View view) {
        // Switches between password and code verification and redraws the rows. pswTv is set to
        // name the other mode, and the label, hint, cursor and masking of the password field are
        // applied again. The masking follows isPasswordShown, so a password the user unmasked
        // stays visible after switching back.
        if (verifyType == TechCircleAction.LoginVerifyType.CODE) {
            verifyType = TechCircleAction.LoginVerifyType.PASSWORD;
            pswTv.setText(getString(R.string.vCodeLogin));
        } else {
            verifyType = TechCircleAction.LoginVerifyType.CODE;
            pswTv.setText(getString(R.string.pswLogin));
        }
        showItemVerifyTypeLayout();
        passwordOrCode.setText(getString(R.string.password));
        // Opaque blue made from RGB values 55, 155, 255.
        pswTv.setTextColor(Color.argb(255, 55, 155, 255));
        CharSequence text = pswEt.getText();
        if (!TextUtils.isEmpty(text)) {
            pswEt.setSelection(text.length());
        } else {
            pswEt.setHint(getString(R.string.loginInputPsw));
        }

        if (isPasswordShown) {
            pswEt.setTransformationMethod(null);
        } else {
            pswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        eyeImg.setVisibility(View.VISIBLE);
    }


    /*点击获取用户验证码，查看号码正确后向服务器请求验证码*/
    public void onClickGetVCode(final View v) {
        // Checks the account, disables the button and starts the countdown before sending the
        // request, so repeated taps cannot send a second one while it is in flight. A phone must
        // be letters and digits only and at least six characters long; "12345" is rejected and
        // "123456" is accepted.
        String vcodeType = "";
        tvSequenceId.setText("");           //先清空之前的返回的sequeceId
        tvSequenceId.setVisibility(View.GONE);     //设置控件隐藏不可见
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            vcodeType = TechCircleAction.AccountTypeChar.EMAIL.getValue();
            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputMailbox));
                return;
            }
        } else {
            vcodeType = TechCircleAction.AccountTypeChar.PHONE.getValue();
            String phone = phoneNumberEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputphoneNumber));
                return;
            }
            if (!phone.matches("[A-Za-z0-9]+")) {
                ToastUtil.showTipMessage(this, getString(R.string.phoneMatch));
                return;
            }
            if (phone.length() < 6) {
                ToastUtil.showTipMessage(this, getString(R.string.phoneMatch));
                return;
            }
            // userAccount holds the full number, for example "+86" plus "13800000000" gives
            // "+8613800000000". The request below instead sends the number and the code
            // separately, with the "+" removed from the code.
            userAccount = countryCode + phone;
        }
        //获取验证码时候，禁止再次获取
        getvcodeBtn.setEnabled(false);
        cutDowm();
        //发送获取指定号码验证码请求
        RongYunServer.getInstance().getCaptchaV4(vcodeType, TechCircleAction.BusinessType.LOGIN.getValue(),
                tvEmailInput.getText().toString(), phoneNumberEt.getText().toString(),
                countryCode.substring(1), regionCode, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object data) {
                        try {
                            // The countdown runs on when the code was sent.
                            if (!(data instanceof JSONObject && successCode.equals(((JSONObject) data).optString("code")))) {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                getvcodeBtn.setEnabled(true);
                                getvcodeBtn.setText(getString(R.string.getCode));
                            }
                            if (data instanceof JSONObject) {
                                try {
                                    // When SMS cannot be used, a dialog offers email or password
                                    // login instead. The email choice switches the tab to email
                                    // and fills the email field with the text found inside
                                    // parentheses in the server message. The password choice taps
                                    // pswTv. This branch returns before the reply is parsed as a
                                    // bean.
                                    if (((JSONObject) data).has("status") && "SMS_NOT_AVAILABLE".equals(((JSONObject) data).getString("status"))) {
                                        // 使用YesNoDlg显示提示
                                        YesNoDlg mdialog = new YesNoDlg(LoginActivity.this);
                                        mdialog.setTitle(getString(R.string.tip));
                                        mdialog.show();
                                        mdialog.setMsg(((JSONObject) data).getString("content"));
                                        mdialog.setBtnTitles(getString(R.string.String_email_log_in), getString(R.string.String_password_log_in));
                                        mdialog.setCallback(new IDlgBtnSelCallback() {
                                            @Override
                                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                                mdialog.dismiss();
                                                if (btnIndex == 0) {
                                                    twoOptionSwitch.setOption(0, false);
                                                    accountType = TechCircleAction.LoginAccountType.EMAIL;
                                                    try {
                                                        String content = ((JSONObject) data).getString("content");
                                                        String extractedContent = extractContentInParentheses(content);
                                                        tvEmailInput.setText(extractedContent);
                                                    } catch (JSONException e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                } else if (btnIndex == 1) {
                                                    pswTv.performClick();
                                                }
                                            }
                                        });

                                        mdialog.setBottomCloseButtonShow(View.GONE);
                                        return;
                                    }
                                } catch (Exception excp) {
                                    excp.printStackTrace();
                                }
                            }
                            // Other replies are mapped with Gson onto CaptchaV3ResultBean. On
                            // success the message shown is the server message followed by the
                            // target email or phone and, when the server gave one, the sequence
                            // id, which is also shown in its own view.
                            CaptchaV3ResultBean bean = new Gson().fromJson(data.toString(), CaptchaV3ResultBean.class);
                            String code = bean.getCode();
                            if (successCode.equals(code)) {
                                String str = "";
                                if (accountType == TechCircleAction.LoginAccountType.EMAIL) {

                                    if (bean.getData().getSequence() != null) {
                                        str = bean.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_email,
                                                tvEmailInput.getText().toString(), bean.getData().getSequence());
                                    } else {
                                        str = bean.getMessage() + tvEmailInput.getText().toString();
                                    }
                                } else {
                                    if (bean.getData().getSequence() != null) {
                                        str = bean.getMessage() + getResources().getString(R.string.String_code_has_been_sent_to_your_phone,
                                                phoneNumberEt.getText().toString(), bean.getData().getSequence());
                                    } else {
                                        str = bean.getMessage() + phoneNumberEt.getText().toString();
                                    }

                                }

                                final YesNoDlg dialog = new YesNoDlg(LoginActivity.this);
                                dialog.setTitle(getString(R.string.tip));
                                dialog.show();
                                dialog.setMsg(str, 3);
                                dialog.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                                dialog.setNoBtn(View.GONE);
                                dialog.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        dialog.dismiss();
                                    }
                                });
                                if (bean.getData().getSequence() != null) {
                                    tvSequenceId.setVisibility(View.VISIBLE);
                                    tvSequenceId.setText(getResources().getString(R.string.String_sequence_id, bean.getData().getSequence()));

                                }
                            } else {
                                ToastUtil.showTipMessage(LoginActivity.this, bean.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String mistake) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        getvcodeBtn.setEnabled(true);
                        getvcodeBtn.setText(getString(R.string.getCode));
                        final YesNoDlg dialog = new YesNoDlg(LoginActivity.this);
                        dialog.setTitle(getString(R.string.tip));
                        dialog.show();
                        dialog.setMsg(mistake);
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

    // Function to extract content within parentheses
    public static String extractContentInParentheses(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }

        Pattern pattern = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }


    /**
     * 点击验证密码是否验证通过，通过后向服务器发送登录请求
     *
     * @param view
     */
    public void onClickLogin(View view) {
        // Checks the form for the current modes, hashes the password, shows a progress dialog and
        // sends userLoginV3. A good reply then starts the session handling and the wait for the
        // connection outcome. Each check that fails shows a toast and stops before any request is
        // sent.
        String vCode = "";
        String vcodeType;
        String decodePwd = "";
        String verType = "";
        if (accountType == TechCircleAction.LoginAccountType.EMAIL) {
            userAccount = tvEmailInput.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputMailbox));
                return;
            }
            vcodeType = TechCircleAction.AccountTypeChar.EMAIL.getValue();
        } else {
            // In phone mode the zone must not equal the default-zone text. Unlike onClickGetVCode,
            // this check does not require at least six characters.
            if (countryCode.equals(getString(R.string.defaultZone))) {
                ToastUtil.showTipMessage(this, getString(R.string.inputZone));
                return;
            }
            CharSequence phone = phoneNumberEt.getText();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputphoneNumber));
                return;
            }
            if (!phone.toString().matches("[A-Za-z0-9]+")) {
                ToastUtil.showTipMessage(this, getString(R.string.phoneMatch));
                return;
            }
            userAccount = phone.toString();
            vcodeType = TechCircleAction.AccountTypeChar.PHONE.getValue();
        }
        if (verifyType == TechCircleAction.LoginVerifyType.CODE) {//填写的是验证码
            verType = TechCircleAction.VerifyTypeChar.CODE.getValue();
            vCode = etVerificationCode.getText().toString();
            if (TextUtils.isEmpty(vCode)) {
                ToastUtil.showTipMessage(this, getString(R.string.inputVCode));
                return;
            }
        } else {//填写的密码
            verType = TechCircleAction.VerifyTypeChar.PASSWORD.getValue();
            // The code is sent together with the password only after the server has asked for an
            // account recheck.
            if (isSysNeedRecheckAccount) {    //重新检查账号时一并提交验证码
                vCode = etVerificationCode.getText().toString();
            }
            String pwd;
            pwd = pswEt.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.showTipMessage(this, getString(R.string.loginInputPsw));
                return;
            }
            // The server gets the lowercase or uppercase hex MD5 of the password bytes that
            // ToolsHexString produces, never the typed text; a 16-byte digest becomes 32 hex
            // characters.
            decodePwd = ToolsHexString.byteArrayToHexString(ToolsMD5.md5(pwd.getBytes()));
        }

        showProcessState(getString(R.string.logining));
        RongYunServerHttp.getInstance().userLoginV3(vcodeType, verType, "",
                tvEmailInput.getText().toString(), phoneNumberEt.getText().toString(),
                countryCode.substring(1), regionCode, decodePwd, vCode, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object data) {
                        FLog.testLog(TAG, "=====userLoginV3===>>>");
                        try {
                            dismissProcessState();
                            // With the status SYS_NEED_RECHECK_ACCOUNT, nothing is stored. The
                            // flag is set, and closing the dialog shows both the password and code
                            // rows, so the user can submit again with the code.
                            if (data instanceof JSONObject && "SYS_NEED_RECHECK_ACCOUNT".equals(((JSONObject) data).getString("status"))) {
                                isSysNeedRecheckAccount = true;   //当前需要重新检查账号
                                YesNoDlg mdialogs = new YesNoDlg(LoginActivity.this);
                                mdialogs.setTitle(getString(R.string.tip));
                                mdialogs.show();
                                mdialogs.setMsg(((JSONObject) data).getString("content"));
                                mdialogs.setBtnTitles(getString(R.string.OK), getString(R.string.close));
                                mdialogs.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        mdialogs.dismiss();
                                        sysNeedRecheckAccount();    //系统需要显示重新检查账号的所有控件
                                    }
                                });
                                return;
                            }
                            // Set before the IM connection starts, so a quick answer is not missed.
                            isWaitingRong = true;
                            isNotify = false;
                            // Starts storing the session and connecting on the executor; the
                            // receiver is already armed by the two assignments above.
                            afterLoginProcess(LoginActivity.this, (JSONObject) data, false);
                            // Waits off the UI thread so the progress state does not block the
                            // screen. The loop repeats the wait until the receiver sets isNotify,
                            // so an interrupt or a spurious wake-up does not end it early.
                            AppContext.getExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    //等待融云连接结果 (checked under the lock, so a notify
                                    // between the check and the wait is not lost)
                                    synchronized (loginLock) {
                                        while (!isNotify) {
                                            try {
                                                loginLock.wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Decides on the outcome held by UserLoginManager. On
                                            // success it sets result code 10003 with "result" =
                                            // "ok". A plain login either opens MainActivity and
                                            // closes the other activities on a first entry, or
                                            // just finishes. A deep-link login instead continues
                                            // with dealwithlogin.
                                            dismissProcessState();
                                            if (UserLoginManager.getInstance().isLogin()) {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", "ok");
                                                setResult(10003, intent);
                                                if (action.equals("")) {
                                                    if (isFirstIn) {    //第一次进入登录界面可能为注册进入
                                                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);    //登录完成后跳转
                                                        startActivity(mainIntent);
                                                        AppContext.getInstance().closeActivitis();
                                                        AppContext.getInstance().clear();
                                                    }
                                                    finish();
                                                } else {
                                                    dealwithlogin(action);
                                                }
                                            } else {
                                                ToastUtil.showTipMessage(LoginActivity.this, getString(R.string.loginFail));
                                            }
                                        }
                                    });
                                }
                            });
                            // Remembers the email only after an email login; a phone login clears
                            // the saved value, so the email field is no longer prefilled.
                            if (vcodeType.equals(TechCircleAction.AccountTypeChar.EMAIL.getValue())) {
                                SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("save_login_email", tvEmailInput.getText().toString());
                            } else {
                                SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("save_login_email", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String mistake) {
                        FLog.testLog(TAG, "=====userLoginV2===>>>error:::" + mistake);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        getvcodeBtn.setEnabled(true);
                        getvcodeBtn.setText(getString(R.string.getCode));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessState(); //失败关闭提示框
                                YesNoDlg mdialogs = new YesNoDlg(LoginActivity.this);
                                mdialogs.setTitle(getString(R.string.tip));
                                mdialogs.show();
                                mdialogs.setMsg(mistake);
                                mdialogs.setBtnTitles(getString(R.string.OK), getString(R.string.close));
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
                });

    }

    /**
     * 获取国家名称
     *
     * @return
     */
    public String getUserCountry() {
        // Country name as shown, used as the country column of the login history.
        return zoneTextView.getText().toString();
    }

    /**
     * 获取区域码号码数值
     *
     * @return
     */
    public int getZone() {
        // Integer.parseInt accepts a leading plus, so "+86" gives 86; afterLoginProcess saves this
        // number as the history zone.
        return Integer.parseInt(countryCode);
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * 获取用户手机号码
     *
     * @return
     */
    public String getAccount() {
        CharSequence account = phoneNumberEt.getText();
        return account.toString();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        // Returns the plain text of the password field.
        CharSequence password = pswEt.getText();

        return password.toString();
    }

    /**
     * 获取登录类型，验证码登录，密码登录，匿名登录
     *
     * @return
     */
    public int getLoginType() {
        // Returns LOGIN_TYPE_USER_PSW, because nothing in this class reassigns loginType.
        return loginType;
    }

    /**
     * Stores a login reply and connects to the messaging service, all on the executor so the
     * caller returns at once. Both this screen and the register screen use it; the connection
     * outcome later reaches this screen's receiver as one of the three broadcasts it waits for.
     */
    public static void afterLoginProcess(Context context, JSONObject data, boolean isUpdateInfo) {
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // A null reply is ignored, so no session is stored and no connection is started.
                if (data == null) {
                    return;
                }

                RongYunUserInfoManager mRongYunUserInfoManager = RongYunUserInfoManager.getInstance(context);
                //先找到RongYunUserInfoManager，判断是否存有用户信息，如果有就先删除，然后再重新存储
                if (mRongYunUserInfoManager.isUserInfoExists()) {
                    mRongYunUserInfoManager.deleteUserInfo();
                }
                mRongYunUserInfoManager.saveUserInfo(data.toString());
                String iconURL = mRongYunUserInfoManager.getIcon();
                // A bare "avatar.jpg" icon is replaced with the full default avatar address.
                if (!TextUtils.isEmpty(iconURL) && iconURL.equals("avatar.jpg")) {
                    mRongYunUserInfoManager.setIcon("http://www.avatar-host.example:20080/img/avatar.jpg");
                }
                // The role type starts as regular user and stays so when there are no role ids.
                // Otherwise it starts at 0 and takes the last SALE or TECH id found while walking
                // the list. For example, [SALE, TECH] gives TECH, and a list holding neither gives
                // 0.
                int type = TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue();
                List<Integer> loginRoles = mRongYunUserInfoManager.getRoleIds();
                if (loginRoles == null) {
                    type = TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue();
                } else {
                    type = 0;
                    for (Integer role : loginRoles) {
                        if (role == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
                            type = role;
                            continue;
                        } else if (role == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
                            type = role;
                            continue;
                        }
                    }
                }
                FLog.testLog(TAG, "===========登录信息==========>>>>：");
                // Whether the account is bound to a seller depends only on whether sellServerId is
                // present and not empty.
                if (TextUtils.isEmpty(JsonUtil.getString(data, "sellServerId"))) {
                    ConstDefine.isBindSeller = false;
                } else {
                    ConstDefine.isBindSeller = true;
                }

                LoginInfo loginInfo = new LoginInfo(JsonUtil.getInt(data, "userId"),
                        JsonUtil.getString(data, "nickName"), JsonUtil.getString(data, "icon"),
                        type, JsonUtil.getString(data, "token"),
                        JsonUtil.getString(data, "valid"),
                        JsonUtil.getString(data, "unionId"),
                        loginRoles != null ? mRongYunUserInfoManager.getRoleIdsString() : "",
                        JsonUtil.getString(data, "rongToken"));
                // Makes the new session visible to the rest of the app before the tokens are saved
                // and the connection starts.
                UserLoginManager.getInstance().setLoginInfo(loginInfo);

                //保存用户自己token，以备后台访问使用
                SharedDataManager.crop().getSharedData().put("login_token", loginInfo.getToken());  //用户acdp服务器token

                SharedDataManager.crop().getSharedData().put("rong_token", loginInfo.getRongToken());  //融云token

                // Only a call from this screen or the register screen writes the login history,
                // the role and the user info to SQLite, because the form values come from that
                // screen's getters. Other callers only store the session and connect.
                if (context instanceof LoginActivity || context instanceof RegisterActivity) {
                    int loginType;
                    int countryNo;
                    String account, password, country, regionCode;
                    if (context instanceof LoginActivity) {
                        LoginActivity loginActivity = (LoginActivity) context;
                        loginType = loginActivity.getLoginType();
                        countryNo = loginActivity.getZone();
                        account = loginActivity.getAccount();
                        password = loginActivity.getPassword();
                        country = loginActivity.getUserCountry();    //国家全称
                        regionCode = loginActivity.getRegionCode(); // 国家码
                    } else {
                        RegisterActivity registerActivity = (RegisterActivity) context;
                        loginType = registerActivity.getLoginType();
                        countryNo = registerActivity.getZone();
                        account = registerActivity.getAccount();
                        password = registerActivity.getPassword();
                        country = registerActivity.getUserCountry();    //国家全称
                        regionCode = registerActivity.getRegionCode(); // 国家码

                    }
                    LOGIN_USERID = loginInfo.getUserId();
                    SqliteHelper.getInstance().insertLoginInfo(loginType, countryNo,
                            country, regionCode, account, "", loginInfo.getUnionId(),
                            loginInfo.getRoleIds(), loginInfo.getUserId());
                    SqliteHelper.getInstance().insertRole(loginInfo.getUserId(), loginInfo.getRole());  //从这里保存下来用户的角色信息
                    //存储用户个人信息
                    SqliteHelper.getInstance().insertUserInfo(loginInfo.getUserId(), account, loginInfo.getNickName(), loginInfo.getAvatar());
                }
                // Starts the connection with the token from the reply; isUpdateInfo is passed
                // through unchanged.
                RongCloudWrapper.getInstance().connectRongCloud(loginInfo.getRongToken(), isUpdateInfo);
            }
        });
    }


    /**
     * 获取验证码定时器
     */
    private void cutDowm() {
        // Any earlier countdown is cancelled first, so only one timer updates the button. It runs
        // for 60 seconds with a 1-second tick, and the label is the re-get text followed by whole
        // seconds left, such as 59 after the first tick.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String res = getString(R.string.regetverification) + millisUntilFinished / 1000;
                getvcodeBtn.setText(res);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is enabled again and its label reset on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getvcodeBtn.setEnabled(true);
                        getvcodeBtn.setText(getString(R.string.getCode));
                    }
                });
            }
        }.start();
    }

    /**
     * 控制密码显示和不显示
     *
     * @param view
     */
    public void passwordCharactersVisibility(View view) {
        // Toggles masking. A null transformation shows the plain text, while a
        // PasswordTransformationMethod hides it, and the eye icon follows the state. The cursor is
        // then moved to the end of the text.
        isPasswordShown = !isPasswordShown;
        if (isPasswordShown) {
            pswEt.setTransformationMethod(null);
            eyeImg.setImageResource(R.drawable.eye_icon_visible);
        } else {
            eyeImg.setImageResource(R.drawable.eye_icon_invisible);
            pswEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        //设置光标至于最后
        CharSequence psw = pswEt.getText();
        if (!TextUtils.isEmpty(psw)) {
            pswEt.setSelection(psw.length());
        }
    }


    /**
     * One progress dialog created on first use and reused for every later message.
     */
    private BusinessStateDlg stateDlg;

    /**
     * Updates the message of the shared dialog and only calls show when it is not already showing,
     * so repeated calls do not stack dialogs.
     */
    private void showProcessState(String msg) {
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(this);
        }
        stateDlg.setMessage(msg);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created, as it checks for null first.
     */
    private void dismissProcessState() {
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }

    /*语言设置回调函数*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen language before any resource is loaded, so
        // getString returns text in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    /**
     * Copies one URI parameter into its field; keys other than action, redirect_url, mode and
     * showConfirm are ignored.
     */
    private void setParameterValue(String lpara, String rpara) {
        if ("action".equals(lpara)) {
            action = rpara;
        } else if ("redirect_url".equals(lpara)) {
            redirect_url = rpara;
        } else if ("mode".equals(lpara)) {
            mode = rpara;
        } else if ("showConfirm".equals(lpara)) {
            showConfirm = rpara;
        }
    }

    private void dealwithurl(String url) {
        try {
            String[] str = url.split("&");
            for (int i = 0; i < str.length; i++) {
                if (str[i].length() > 1) {
                    String leftpara = "";
                    String rightpara = "";

                    if (i == 0) {
                        leftpara = str[i].substring(str[i].indexOf("?") + 1, str[i].indexOf("="));
                        rightpara = str[i].substring(str[i].indexOf("=") + 1);
                    } else {
                        leftpara = str[i].substring(0, str[i].indexOf("="));
                        rightpara = URLDecoder.decode(str[i].substring(str[i].indexOf("=") + 1), "UTF-8");
                    }
                    setParameterValue(leftpara, rightpara);
                }
            }
            // An already logged-in user goes straight to the action, while everyone else is asked
            // by toast to log in first; onClickLogin then runs the action after a successful
            // login.
            if (UserLoginManager.getInstance().isLogin()) {
                dealwithlogin(action);
            } else {
                //提示用户登录
                ToastUtil.showTipMessage(mContext, mContext.getResources().getString(R.string.dialogmsg_loginacdp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only "web_open_action_auth"; any other action does nothing. It fetches the user's
     * open id and profile, and if the status is "ok" and redirect_url is accepted by ShopActivity,
     * asks the user to confirm the authorisation.
     */
    private void dealwithlogin(String actionstr) {
        if ("web_open_action_auth".equals(actionstr)) {
            RongYunServerHttp.getInstance().getUserOpenid(UserLoginManager.getInstance().getLoginInfo().getUserId(),
                    new IRSHttpReqCallback() {
                        @Override
                        public void onResult(Object data) {
                            try {
                                JSONObject json = (JSONObject) data;
                                String nickName = "";
                                String openId = "";
                                int sex = -1;
                                String icon = "";
                                String mobile = "";
                                String accessToken = "";

                                String userName = "";
                                String zone = "";
                                String email = "";
                                String status = "";
                                String address = "";
                                String realname = "";

                                // Each field keeps its default, an empty string or -1 for sex,
                                // when the reply lacks it.
                                if (json.has("nickName")) {
                                    nickName = (String) json.get("nickName");
                                }
                                if (json.has("openId")) {
                                    openId = (String) json.get("openId");
                                }
                                if (json.has("sex")) {
                                    sex = (int) json.get("sex");
                                }
                                if (json.has("icon")) {
                                    icon = (String) json.get("icon");
                                }
                                if (json.has("mobile")) {
                                    mobile = (String) json.get("mobile");
                                }
                                if (json.has("accessToken")) {
                                    accessToken = (String) json.get("accessToken");
                                }

                                if (json.has("userName")) {
                                    userName = (String) json.get("userName");
                                }
                                if (json.has("zone")) {
                                    zone = (String) json.get("zone");
                                }
                                if (json.has("email")) {
                                    email = (String) json.get("email");
                                }
                                if (json.has("status")) {
                                    status = (String) json.get("status");
                                }
                                if (json.has("address")) {
                                    address = (String) json.get("address");
                                }
                                if (json.has("realname")) {
                                    realname = (String) json.get("realname");
                                }
                                //正常
                                if ("ok".equals(status) && ShopActivity.isShopRedirectUrl(redirect_url)) {
                                    // Appends the profile as query parameters to redirect_url and
                                    // GBK-encodes the whole string. The field itself is then
                                    // replaced by the ready "&redirect_url=" fragment that the
                                    // confirm button puts into its URI.
                                    String params = "&accessToken=" + accessToken + "&openId=" + openId + "&userName=" + userName + "&address=" + address + "&sex="
                                            + sex + "&mobile=" + mobile + "&email=" + email + "&realname=" + realname + "&zone=" + zone + "&nickName=" + nickName + "&icon=" + icon;
                                    String strUrlencode = URLEncoder.encode(redirect_url + params, "GBK");
                                    redirect_url = "&redirect_url=" + strUrlencode;
                                    try {
                                        final YesNoDlg mdialog = new YesNoDlg(LoginActivity.this);
                                        mdialog.setTitle(mContext.getResources().getString(R.string.dialogmsg_authorizeloginacdp));
                                        mdialog.show();
                                        mdialog.setMsg(mContext.getResources().getString(R.string.dialogmsg_sureacdplogin));
                                        mdialog.setBtnTitles(mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel));
                                        mdialog.setCallback(new IDlgBtnSelCallback() {
                                            @Override
                                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                                // Button 0 opens the success URI with showConfirm,
                                                // the encoded redirect and mode in a new task;
                                                // button 1 only closes the dialog.
                                                if (btnIndex == 0) {
                                                    Intent i = new Intent();
                                                    i.setData(Uri.parse("appstore://store.example?action=web_open_action_auth_sucess&showConfirm=" + showConfirm + redirect_url + "&mode=" + mode));
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(i);
                                                    mdialog.dismiss();
                                                } else if (btnIndex == 1) {
                                                    //取消返回
                                                    mdialog.dismiss();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String mistake) {
                        }
                    });
        }
    }
}
