/*
 * Shows one user's profile and lets the logged-in user edit their own, keeping the screen, a local
 * SQLite row and the remote user record in step. onCreate reads the target user id, decides
 * whether it is the caller's own page, and loadInfo first fills the views from the cached row and
 * then, on one's own page, refreshes from the server. Each field edit goes through a dialog or a
 * child activity, sends a type code and value to RongYunServer.updateUserInfo, and on success
 * updates the label, the shared detailInfo object and the matching SQLite column. A new avatar
 * travels from camera or album, through ResetAvatarActivity, to a PNG in the temp folder, an OSS
 * upload on a pooled thread, and a server update back on the UI thread. Most edit paths read
 * detailInfo, so they depend on a load having completed first.
 */
package com.lanmerel.femv2.activity.tech;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.model.tech.DetailInfo;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.oss.OSSFileUploadConfig;
import com.lanmerel.femv2.oss.OSSFileUploader;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.UserPersonalInfoV2Bean;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.ActionSheet;
import com.lanmerel.femv2.ui.CircleImageView;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.dlg.InputDlg;
import com.lanmerel.femv2.utils.BitmapUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ImagePathUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import io.rong.imkit.utils.PermissionCheckUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Function: 个人信息设置界面
 */
public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoSettingActivity";
    /**
     * Type codes sent as the type argument of RongYunServer.updateUserInfo; each code selects
     * which field of the user record the value replaces.
     */
    public static final String UPDATE_TYPE_ACCOUNT = "1";
    public static final String UPDATE_TYPE_SEX = "2";
    public static final String UPDATE_TYPE_AVATAR_NAME = "3";
    public static final String UPDATE_TYPE_NICK_NAME = "4";

    public static final String UPDATE_TYPE_SERVICE_TIME = "6";
    public static final String UPDATE_TYPE_SERVICE_INTRODUC = "7";

    public static final String UPDATE_TYPE_EMAIL = "10";

    public static final String UPDATE_TYPE_PASSWORD = "9";

    /**
     * Company, real name and address codes are also parsed to int for showEditTextDialog, whose
     * two switches match on 11, 12 and 13, so "11" becomes 11 and lands in the company case;
     * changing one of these strings means changing those cases too.
     */
    public static final String UPDATE_TYPE_COMPANY = "11";
    public static final String UPDATE_TYPE_REAL_NAME = "12";
    public static final String UPDATE_TYPE_ADDRESS = "13";

    public static final String UPDATE_TYPE_ZONE = "14";

    /**
     * Request code for ResetAvatarActivity; the matching branch in onActivityResult expects an
     * "avatar_path" string extra in the result.
     */
    private static final int RESET_AVATAR_REQ_CODE = 100;

    /**
     * Read with getInt in onCreate and in the technician-settings click, so callers must put an
     * int extra under this key.
     */
    public static final String USER_ID_KEY = "user_id_key";
    /**
     * Set to true in the result intent only after a friend deletion succeeds, alongside RESULT_OK.
     */
    public static final String DEL_USER_FLAG_KEY = "del_user_flag_key";

    /**
     * Kept as a field because the sheet's own click listeners dismiss it after launching a picker.
     */
    private ActionSheet actionSheet;

    /**
     * Target file for the camera capture; onActivityResult falls back to it when the camera
     * returns no data intent.
     */
    private String picPath;

    /**
     * Passed as the fourth argument of updateUserInfo by the nickname and avatar updates, while
     * updateInfo passes null there.
     */
    public final static String USER_CENTER = "UserCenter";

    /**
     * The profile currently on screen; null until an initViewData overload runs, and the delete,
     * sex, field and avatar updates all read its user id.
     */
    DetailInfo detailInfo;

    Context mContext;

    public RelativeLayout mTechSettingRl;

    public TextView mDelBtn;

    public RelativeLayout mIconRL;
    public CircleImageView mIconImg;

    public RelativeLayout mNickRL;
    public TextView mNickTV;

    public TextView mNumberTV;

    public TextView mSexTV;
    public RelativeLayout mSexRL;

    public RelativeLayout mailBoxRL;
    public RelativeLayout companyRL;
    public TextView companyTv;
    public RelativeLayout realNameRL;
    public TextView realNameTv;
    public RelativeLayout zone_rl;
    public RelativeLayout addressRL;
    public TextView addressTv;
    public RelativeLayout rlPhoneNumber;
    public TextView zone_tv;
    public TextView mailTv;

    Dialog mSexDialog;
    Dialog mNickDialog;
    Dialog editTextDialog;
    EditText mNickEt;

    CustomProgressDialog mProgressDialog;

    /**
     * Stays true when no login info exists, so the page then behaves as one's own.
     */
    boolean isMyInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so leaving by back or onClickBackImg reports cancellation unless the
        // delete callback replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        mContext = this;
        setContentView(R.layout.activity_user_info_setting);
        // Views must be bound before setOnClickListener and loadInfo dereference them.
        initView();
        TextView titleVew = findViewById(R.id.activity_title);
        titleVew.setText(getString(R.string.personalData));
        // getExtras() must be non-null for this to work; a bundle without the key yields 0.
        int userID = getIntent().getExtras().getInt(USER_ID_KEY);
        if (null != UserLoginManager.getInstance().getLoginInfo()) {
            isMyInfo = userID == UserLoginManager.getInstance().getLoginInfo().getUserId();
        }
        // Runs after isMyInfo is settled because it hides or shows the delete button and settings
        // row from that flag.
        setOnClickListener();
        // Loading comes last so initViewData can unlock the rows according to isMyInfo.
        loadInfo(userID);
    }

    /**
     * Binds the rows, labels and delete button that the listeners, setEditable and both
     * initViewData overloads use.
     */
    public void initView() {
        mIconRL = findViewById(R.id.icon_rl);
        mIconImg = findViewById(R.id.icon_img);
        mNickRL = findViewById(R.id.nick_name_rl);
        mNickTV = findViewById(R.id.nick_name_tv);
        mSexTV = findViewById(R.id.sex_tv);
        mSexRL = findViewById(R.id.sex_rl);
        mailBoxRL = findViewById(R.id.mail_rl);
        mailTv = findViewById(R.id.mail_tv);
        companyRL = findViewById(R.id.company_rl);
        companyTv = findViewById(R.id.company_tv);
        realNameRL = findViewById(R.id.realName_rl);
        realNameTv = findViewById(R.id.realName_tv);
        addressRL = findViewById(R.id.address_rl);
        zone_rl = (RelativeLayout) findViewById(R.id.zone_rl);
        addressTv = findViewById(R.id.address_tv);

        mNumberTV = findViewById(R.id.phone_number_tv);
        zone_tv = findViewById(R.id.zone_tv);
        mDelBtn = findViewById(R.id.delete_bt);
        rlPhoneNumber = findViewById(R.id.phone_number_rl);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the page with whatever result was last set.
     */
    public void onClickBackImg(View v) {
        finish();
    }

    /**
     * Routes every profile row and the delete button to onClick on this activity, which dispatches
     * by view id.
     */
    private void setOnClickListener() {
        mIconRL.setOnClickListener(this);
        mNickRL.setOnClickListener(this);
        mSexRL.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mailBoxRL.setOnClickListener(this);
        companyRL.setOnClickListener(this);
        realNameRL.setOnClickListener(this);
        addressRL.setOnClickListener(this);
        zone_rl.setOnClickListener(this);
        rlPhoneNumber.setOnClickListener(this);
        mTechSettingRl.setOnClickListener(this);

        // The delete button appears only when viewing someone else's profile, the technician
        // settings only on one's own.
        if (!isMyInfo) {
            mDelBtn.setVisibility(View.VISIBLE);
            mDelBtn.setEnabled(true);
            mTechSettingRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids from the sex dialog also arrive here because
        // showChangeSexDialog registers this activity on them.
        final int id = v.getId();
        if (id == R.id.delete_bt) {
            final LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
            // Without login info or a loaded profile the tap does nothing.
            if (null != loginInfo && null != detailInfo) {
                // The button stays disabled while the request runs so a second tap cannot send
                // another delete; onError re-enables it.
                findViewById(R.id.delete_bt).setEnabled(false);
                showProgressDiaglog("");
                final String srcUserId = String.valueOf(loginInfo.getUserId());
                final String targetUserId = String.valueOf(detailInfo.getUserId());
                RongYunServer.getInstance().delFriend(srcUserId, targetUserId, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object data) {
                        closeProgressDialog();
                        ToastUtil.showTipMessage(mContext, getString(R.string.delFriendSuccess), 1000);
                        // Records relation value 0 for this pair in the local table so the cached
                        // relation matches the server.
                        SqliteHelper.getInstance().insertUserRelation(loginInfo.getUserId(), detailInfo.getUserId(), 0);
                        Intent intent = new Intent();
                        intent.putExtra(DEL_USER_FLAG_KEY, true);
                        setResult(RESULT_OK, intent);
                        // The success toast stays on screen after the page closes.
                        finish();
                    }

                    @Override
                    public void onError(String reason) {
                        closeProgressDialog();
                        ToastUtil.showTipMessage(mContext, getString(R.string.delFriendFail));
                        findViewById(R.id.delete_bt).setEnabled(true);
                    }
                });
            }
        } else if (id == R.id.icon_rl) {
            showActionSheet();
        } else if (id == R.id.nick_name_rl) {
            showChangeNickDialog(mNickTV.getText().toString());
        } else if (id == R.id.sex_rl) {
            showChangeSexDialog();
        } else if (id == R.id.cancle_tv) {
            closeDialog(mNickDialog);
        } else if (id == R.id.submit_tv) {
            // 提交按钮由编辑对话框自身的监听处理
        } else if (id == R.id.man) {
            // The dialog closes before the request is sent; 1 is sent for the man choice and 2 for
            // the woman choice.
            closeDialog(mSexDialog);
            updateSex(1);
        } else if (id == R.id.woman) {
            closeDialog(mSexDialog);
            updateSex(2);
        } else if (id == R.id.mail_rl) {
            // Email and phone are edited in TechPersonalInfoModifyActivity under request code 200;
            // onActivityResult then reloads the logged-in user's data whatever the result code.
            Intent intent = new Intent(this, TechPersonalInfoModifyActivity.class);
            intent.putExtra("title", getString(R.string.String_update_email));
            intent.putExtra("type",TechCircleAction.ModifyType.EMAIL.getValue() );
            startActivityForResult(intent,200);
        } else if (id == R.id.phone_number_rl) {
            Intent intent = new Intent(this, TechPersonalInfoModifyActivity.class);
            intent.putExtra("title", getString(R.string.String_enter_new_phone_number));
            intent.putExtra("type",TechCircleAction.ModifyType.PHONE.getValue() );
            startActivityForResult(intent,200);
        } else if (id == R.id.company_rl) {
            // The field's current text is passed so the edit dialog opens pre-filled.
            showEditTextDialog(Integer.parseInt(UPDATE_TYPE_COMPANY), companyTv.getText());
        } else if (id == R.id.realName_rl) {
            showEditTextDialog(Integer.parseInt(UPDATE_TYPE_REAL_NAME), realNameTv.getText());
        } else if (id == R.id.address_rl) {
            showEditTextDialog(Integer.parseInt(UPDATE_TYPE_ADDRESS), addressTv.getText());
        } else if (id == R.id.tech_setting_rl) {
            // TechSettingActivity reads the user id as a numeric string.
            Intent intent = new Intent(this, TechSettingActivity.class);
            intent.putExtra(USER_ID_KEY, String.valueOf(getIntent().getExtras().getInt(USER_ID_KEY)));
            startActivity(intent);
        } else if (id == R.id.zone_rl) {
            // Request code 35 returns a CountryZoneInfo that onActivityResult sends as the new
            // zone.
            Intent intent = new Intent(this, CountryZoneActivity.class);
            startActivityForResult(intent, 35);
        }
    }

    /**
     * Builds a sheet with camera and album entries; both launch with request code 16386, which
     * onActivityResult turns into a file path. Any exception while building is printed and
     * swallowed, leaving no sheet.
     */
    private void showActionSheet() {
        try {
            actionSheet = new ActionSheet.DialogBuilder(UserInfoSettingActivity.this)
                    .setCancel(getString(R.string.cancel))
                    .setTitleTextColor(Color.parseColor("#ff69b4"))
                    .setCancelTextColor(Color.parseColor("#aaaaaa"))
                    .setSheetTextColor(Color.parseColor("#1e90ff"))
                    .addSheet(getString(R.string.camera), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] permissions = new String[1];
                            permissions[0] = Manifest.permission.CAMERA;
                            // The capture starts only when the permission check returns true;
                            // otherwise the sheet stays open so the user can tap again after
                            // granting.
                            if (PermissionCheckUtil.requestPermissions(UserInfoSettingActivity.this, permissions)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file name is the current time in milliseconds plus ".jpg",
                                // inside the app's camera folder.
                                picPath = FileUtils.combinePath(new String[]{AppFolderDef.getPath("camera"),
                                        System.currentTimeMillis() + ".jpg"});
                                Uri photoUri = Uri.fromFile(new File(picPath));
                                if (Build.VERSION.SDK_INT >= 24) {   //Android 7.0及以上通过MediaStore获取Uri
                                    ContentValues contentValues = new ContentValues(1);
                                    contentValues.put(MediaStore.Images.Media.DATA, new File(picPath).getAbsolutePath());
                                    photoUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                }
                                // With EXTRA_OUTPUT set the camera writes straight to that
                                // location and may return no data intent, which is why picPath is
                                // kept.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(intent, 16386);
                                actionSheet.dismiss();
                            }
                        }
                    })
                    .addSheet(getString(R.string.album), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent innerIntent = new Intent();
                            innerIntent.setType("image/*");
                            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                            Intent wrapperIntent = Intent.createChooser(innerIntent, "");
                            UserInfoSettingActivity.this.startActivityForResult(wrapperIntent, 16386);
                            actionSheet.dismiss();
                        }
                    })
                    .addCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionSheet.dismiss();
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label text is computed before the request so the success callback only has to apply it;
     * failure is left to updateInfo's toast.
     */
    private void updateSex(final int sex) {
        final String sexStr = DetailInfo.getSexStr(this, sex);
        updateInfo(UPDATE_TYPE_SEX, String.valueOf(sex), new Runnable() {
            @Override
            public void run() {
                mSexTV.setText(sexStr);
                detailInfo.setSex(sex);
                // Only the sex column of the cached row changes, so the local row stays consistent
                // with the screen without a full reload.
                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "sex", sex);
            }
        });
    }

    /**
     * Dispatches on the request code: 35 for zone, 200 for email or phone, RESET_AVATAR_REQ_CODE
     * for the cropped avatar and 16386 for the raw camera or album image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (35 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (null != data) {
                    final CountryZoneInfo info = data.getParcelableExtra("country_zone_ret_key");
                    if (null != info) {
                        // The server gets the country number with a leading plus, so "86" is sent
                        // as "+86", while SQLite stores Integer.valueOf("86") = 86; the page is
                        // then refreshed from the server.
                        updateInfo(UPDATE_TYPE_ZONE, "+" + info.getCountryNo(), new Runnable() {
                            @Override
                            public void run() {
                                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "zone", Integer.valueOf(info.getCountryNo()));
                                loadUserInfoFromServer();
                            }
                        });
                    }
                    return;
                }
            }
        } else if (requestCode == 200) {
            //我的信息
            int userId= UserLoginManager.getInstance().getLoginInfo().getUserId();
            // Reads the id from login info, so login info must be present when this result
            // arrives.
            loadInfo(userId);
        } else if (RESET_AVATAR_REQ_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                if (null != data) {
                    String avatarPath = data.getStringExtra("avatar_path");
                    // The file chosen in ResetAvatarActivity is decoded and re-saved as
                    // "<millis>.png" in the temp folder; newPath + name is plain concatenation,
                    // and that same string is both the upload source and the path shown later.
                    final Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                    final String name = String.format("%s.%s", String.valueOf(System.currentTimeMillis()), "png");
                    final String newPath = AppFolderDef.getPath("temp");
                    BitmapUtils.saveBitmap(bitmap, newPath, name);
                    try {
                        // The dialog is not cancelable; every outcome below (OSS failure, server
                        // error, server result) closes it.
                        showProgressDiaglog(getString(R.string.String_uploading_avatar));
                        // The upload is started from a pooled thread, and each branch of its
                        // callback hops to the UI thread with runOnUiThread before touching the
                        // dialog or views.
                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                //上传头像到oss
                                OSSFileUploader.getInstance().asyncUploadUserAvatar(name, newPath + name, new OSSFileUploader.OssUploadFileResult() {
                                    @Override
                                    public void callback(String code, String errorStr) {
                                        // Only the code "ok" counts as uploaded; the server record
                                        // then receives the remote URL, built as
                                        // ossUploadUserAvatar() + name.
                                        if ("ok".equals(code)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FLog.testLog(TAG, "=======更新用户头像到oss成功==========>>>>>");
                                                    //更新服务器上的头像地址
                                                    RongYunServer.getInstance().updateUserInfo(Integer.toString(detailInfo.getUserId()),
                                                            UPDATE_TYPE_AVATAR_NAME, OSSFileUploadConfig.ossUploadUserAvatar() + name, USER_CENTER, new IRSHttpReqCallback() {
                                                                @Override
                                                                public void onResult(Object data) {
                                                                    FLog.testLog(TAG, "=======更新用户头像成功==========>>>>>路径：："+OSSFileUploadConfig.ossUploadUserAvatar() + name);
                                                                    JSONObject result = (JSONObject) data;
                                                                    closeProgressDialog();
                                                                    try {
                                                                        // Only on status "ok" does the page show the new
                                                                        // local file, store the remote URL as the
                                                                        // RongYunUserInfoManager icon (which initViewData
                                                                        // loads on one's own page) and put the local path on
                                                                        // the login info.
                                                                        if (result.has("status") && result.getString("status").equals("ok")) {
                                                                            FLog.testLog(TAG, "==========头像加载显示======="+newPath + name);
                                                                            Glide.with(mContext).load(newPath + name).error(R.mipmap.load_img_failed).into(mIconImg);
                                                                            RongYunUserInfoManager.getInstance(mContext).setIcon(OSSFileUploadConfig.ossUploadUserAvatar() + name);
                                                                            UserLoginManager.getInstance().getLoginInfo().setModifyAvatarUrl(newPath + name);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(String reason) {
                                                                    closeProgressDialog();
                                                                }
                                                            });
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeProgressDialog();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (16386 == requestCode) {
            if (RESULT_OK == resultCode) {
                String path;
                if (data != null) {
                    path = ImagePathUtils.getPath(this, data.getData());
                } else {
                    path = picPath;
                }
                if (!StringUtils.isEmpty(path)) {
                    Intent intent = new Intent(UserInfoSettingActivity.this, ResetAvatarActivity.class);
                    intent.putExtra("avatar_path", path);
                    startActivityForResult(intent, RESET_AVATAR_REQ_CODE);
                }
            }
        }
    }

    /**
     * Rows are locked first so nothing can be edited until a profile has been shown.
     */
    private void loadInfo(int userId) {
        setEditable(false);
        JSONObject object = SqliteHelper.getInstance().getUserInfo(userId);
        if (null != object) {
            // A cached row fills the views at once; with no row the views keep their layout text
            // until a server reply arrives.
            initViewData(userId, object);
        }
        // The server request is keyed by the login token, not by userId, so the fresh data always
        // describes the logged-in account: it is asked for only on one's own page, and someone
        // else's page shows their cached row.
        if (isMyInfo) loadUserInfoFromServer();
    }


    /**
     * Does nothing without login info; the reply is mapped by Gson into UserPersonalInfoV2Bean,
     * shown, and then written back to SQLite.
     */
    private void loadUserInfoFromServer() {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if (loginInfo == null)
            return;
        RongYunServer.getInstance().getUserPersonalInfoForToken(loginInfo.getToken(), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object data) {
                JSONObject object = (JSONObject) data;
                Gson gson = new Gson();
                UserPersonalInfoV2Bean personalInfo = gson.fromJson(object.toString(), UserPersonalInfoV2Bean.class);
                initViewData(personalInfo);
                // Must follow initViewData because it writes the detailInfo object that call has
                // just rebuilt.
                updateDatabase(detailInfo);
            }

            @Override
            public void onError(String reason) {
                // On failure rows are locked even if cached data was shown editable; the toast
                // tells apart nothing loaded (detailInfo null) from a stale cache still on screen.
                setEditable(false);
                if (null == detailInfo) {
                    ToastUtil.showTipMessage(UserInfoSettingActivity.this, getString(R.string.getUserInfoFailed));
                } else {
                    ToastUtil.showTipMessage(UserInfoSettingActivity.this, getString(R.string.syncDataFailed));
                }
            }
        });
    }

    /**
     * Fetches by explicit user id and feeds the raw JSON through the cache-style parser, with the
     * same error handling as the token version.
     */
    private void loadUserInfoFromServer(final int userId) {
        RongYunServer.getInstance().getUserPersonalInfo(Integer.toString(userId), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object data) {
                initViewData(userId, (JSONObject)data);
                updateDatabase(detailInfo);
            }

            @Override
            public void onError(String reason) {
                setEditable(false);
                if (null == detailInfo) {
                    ToastUtil.showTipMessage(UserInfoSettingActivity.this, getString(R.string.getUserInfoFailed));
                } else {
                    ToastUtil.showTipMessage(UserInfoSettingActivity.this, getString(R.string.syncDataFailed));
                }
            }
        });
    }

    /**
     * A null profile writes nothing; the write runs on the app executor so disk work stays off the
     * UI thread.
     */
    private void updateDatabase(final DetailInfo info) {
        if (null == info) {
            return;
        }
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SqliteHelper.getInstance().updateUserInfo(info.getUserId(),
                            info.getNickName(),
                            info.getAvatar(),
                            info.getRealName(),
                            info.getSex(),
                            info.getContact(),
                            info.getEmail(),
                            info.getCompany(),
                            info.getAddress(),
                            Integer.valueOf(info.getZoneCode()));
                } catch (Exception e) {
                    Log.i(TAG, "e: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Parses a user row that may use either key spelling: snake_case is tried first and camelCase
     * when it yields an empty value, and avatar falls back to icon. For {"nickName":"Tom"},
     * nick_name comes back empty, so "Tom" is used.
     */
    private void initViewData(int userId, JSONObject object) {
        String avatarUrl = JsonUtil.getString(object, "avatar");
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = JsonUtil.getString(object, "icon");
        }
        String nickName = JsonUtil.getString(object, "nick_name");
        if (StringUtils.isEmpty(nickName)) {
            nickName = JsonUtil.getString(object, "nickName");
        }
        String realName = JsonUtil.getString(object, "real_name");
        if (StringUtils.isEmpty(realName)) {
            realName = JsonUtil.getString(object, "realName");
        }
        // The rebuilt object replaces the earlier one, so edit callbacks afterwards read this
        // user's id and fields.
        detailInfo = new DetailInfo(userId,
                nickName,
                avatarUrl,
                JsonUtil.getInt(object, "sex"),
                JsonUtil.getString(object, "email"),
                JsonUtil.getString(object, "address"),
                JsonUtil.getString(object, "company"),
                realName,
                JsonUtil.getString(object, "contact"),
                JsonUtil.getString(object, "zone"));

        mNickTV.setText(detailInfo.getNickName());
        mSexTV.setText(DetailInfo.getSexStr(this, detailInfo.getSex()));
        mNumberTV.setText(detailInfo.getContact());
        mailTv.setText(detailInfo.getEmail());
        companyTv.setText(detailInfo.getCompany());
        realNameTv.setText(detailInfo.getRealName());
        addressTv.setText(detailInfo.getAddress());
        zone_tv.setText(detailInfo.getZoneCode());
        // On one's own page the avatar shown comes from RongYunUserInfoManager's stored icon;
        // otherwise avatarUrl parsed above is used.
        Glide.with(mContext).load(isMyInfo ? RongYunUserInfoManager.getInstance(mContext).getIcon() : avatarUrl).error(R.mipmap.load_img_failed).into(mIconImg);
        // Rows unlock only on one's own page, so another user's profile stays read-only.
        setEditable(isMyInfo);
    }

    /**
     * Builds the profile from the token reply, taking the contact from the mobile field; the
     * avatar shown is the RongYunUserInfoManager icon, while the bean's icon is only kept in
     * detailInfo.
     */
    private void initViewData(UserPersonalInfoV2Bean personalInfo) {
        String avatarUrl = personalInfo.getIcon();
        String nickName = personalInfo.getNickName();
        // The token response carries no real name or zone here, so both are taken from the cached
        // row when one exists.
        JSONObject cached = SqliteHelper.getInstance().getUserInfo(personalInfo.getUserId());
        String realName = "";
        String zone = "";
        if (null != cached) {
            realName = JsonUtil.getString(cached, "real_name");
            if (StringUtils.isEmpty(realName)) {
                realName = JsonUtil.getString(cached, "realName");
            }
            zone = JsonUtil.getString(cached, "zone");
        }
        detailInfo = new DetailInfo(personalInfo.getUserId(),
                nickName,
                avatarUrl,
                personalInfo.getSex(),
                personalInfo.getEmail(),
                personalInfo.getAddress(),
                personalInfo.getCompany(),
                realName,
                personalInfo.getMobile(),
                zone);
        mNickTV.setText(detailInfo.getNickName());
        mSexTV.setText(DetailInfo.getSexStr(this, detailInfo.getSex()));
        mNumberTV.setText(detailInfo.getContact());
        mailTv.setText(detailInfo.getEmail());
        companyTv.setText(detailInfo.getCompany());
        realNameTv.setText(detailInfo.getRealName());
        addressTv.setText(detailInfo.getAddress());
        zone_tv.setText(detailInfo.getZoneCode());
        Glide.with(mContext).load(RongYunUserInfoManager.getInstance(mContext).getIcon()).error(R.mipmap.load_img_failed).into(mIconImg);
        // Unlocks the rows only when the page shows the caller's own profile.
        setEditable(isMyInfo);
    }

    /**
     * Enables or disables the eight editable rows and swaps each forward arrow with its spacer:
     * enabled shows arrows and hides spacers, disabled the reverse. The phone row and delete
     * button are not touched here.
     */
    private void setEditable(boolean enabled) {
        mIconRL.setEnabled(enabled);
        mNickRL.setEnabled(enabled);
        mSexRL.setEnabled(enabled);
        mailBoxRL.setEnabled(enabled);
        companyRL.setEnabled(enabled);
        realNameRL.setEnabled(enabled);
        addressRL.setEnabled(enabled);
        zone_rl.setEnabled(enabled);
        findViewById(R.id.forward).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward1).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward2).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward3).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward4).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward5).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward6).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward7).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.space0).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space1).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space2).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space3).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space4).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space5).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space6).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.space7).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示进度
     *
     * @param message
     */
    private void showProgressDiaglog(String message) {
        // Created lazily; closeProgressDialog drops the instance, so the next call builds a fresh
        // one.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.dismissAndShowImg(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message).show();
    }

    /**
     * 关闭进度
     */
    private void closeProgressDialog() {
        // A dialog that is not showing is kept and reused by the next showProgressDiaglog call.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /*关闭对话框*/
    private void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Submits only when the OK button is pressed, the shown nickname is non-empty and the input
     * differs from it; for label "Tom" and input "Tom" nothing is sent.
     */
    private void showChangeNickDialog(final String nickName) {
        InputDlg dlg = new InputDlg(UserInfoSettingActivity.this, getString(R.string.nickName), nickName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The input is read before dismissing so the typed value is captured.
                final String modifyName = ((InputDlg) dialog).getInputStr();
                dialog.dismiss();
                // Only which == OK_POSITION submits. Any other button just closes the dialog.
                if (which == InputDlg.OK_POSITION) {
                    String originName = mNickTV.getText().toString();
                    if (TextUtils.isEmpty(originName)) {
                        dialog.dismiss();
                        return;
                    }
                    if (originName.equals(modifyName)) {
                        dialog.dismiss();
                        return;
                    }
                    RongYunServer.getInstance().updateUserInfo(String.valueOf(detailInfo.getUserId()),
                            UPDATE_TYPE_NICK_NAME, modifyName, USER_CENTER, new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object data) {
                                    JSONObject result = (JSONObject) data;
                                    try {
                                        // On status "ok" the new name goes to five places: label,
                                        // detailInfo, SQLite nick_name column,
                                        // RongYunUserInfoManager and login info; otherwise, and on
                                        // onError, nothing changes and no message is shown.
                                        if (result.has("status") && result.getString("status").equals("ok")) {
                                            mNickTV.setText(modifyName);
                                            detailInfo.setNickName(modifyName);
                                            SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "nick_name", modifyName);
                                            RongYunUserInfoManager.getInstance(mContext).setNickName(modifyName);
                                            UserLoginManager.getInstance().getLoginInfo().setNickName(modifyName);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String reason) {
                                }
                            });
                }
            }
        });
        ((TextView) dlg.findViewById(R.id.title_tv)).setGravity(Gravity.CENTER);
        dlg.show();
    }


    /**
     * The Dialog instance is reused, but its content view is inflated anew each time and its
     * buttons report to onClick. The window width is 80% of the screen, so a 1080-pixel-wide
     * display gives 864.
     */
    private void showChangeSexDialog() {
        if (null == mSexDialog) {
            mSexDialog = new Dialog(this, R.style.CustomDialog);
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_sex, null);
        mSexDialog.setContentView(view);
        view.findViewById(R.id.man).setOnClickListener(this);
        view.findViewById(R.id.woman).setOnClickListener(this);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window dialogWindow = mSexDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        mSexDialog.show();
    }

    /**
     * Any earlier edit dialog is cancelled first, so at most one is referenced; type chooses the
     * title and the update branch, and txt1 pre-fills the input with the cursor at its end.
     */
    private void showEditTextDialog(final int type, CharSequence txt1) {
        closeEditTextDialog();
        editTextDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_nick_name, null);
        TextView titleTv = view.findViewById(R.id.titleTv);
        switch (type) {
            case 10:
                titleTv.setText(getString(R.string.mailbox));
                break;
            case 11:
                titleTv.setText(getString(R.string.company));
                break;
            case 12:
                titleTv.setText(getString(R.string.realName));
                break;
            case 13:
                titleTv.setText(getString(R.string.address));
                break;
            default:
                break;
        }
        // The nickname layout's input field serves every field type.
        final EditText input = view.findViewById(R.id.nick_name_et);
        if(!TextUtils.isEmpty(txt1)){
            input.setText(txt1);
            input.setSelection(txt1.length());
        }
        TextView cancelBtn = view.findViewById(R.id.cancle_tv);
        TextView submitBtn = view.findViewById(R.id.submit_tv);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inputText = input.getText().toString();
                // Empty input shows a toast and keeps the dialog open; whitespace-only input is
                // not empty here and is sent as typed.
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.showTipMessage(mContext, getString(R.string.updateContentCannotBeNull));
                    return;
                }
                // Each case pairs a type constant with its SQLite column: 10 with email, 11 with
                // company, 12 with real_name, 13 with address; the dialog is closed by updateInfo
                // on success or failure.
                switch (type) {
                    case 10:
                        updateInfo(UPDATE_TYPE_EMAIL, inputText, new Runnable() {
                            @Override
                            public void run() {
                                mailTv.setText(inputText);
                                detailInfo.setEmail(inputText);
                                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "email", inputText);
                            }
                        });
                        break;
                    case 11:
                        updateInfo(UPDATE_TYPE_COMPANY, inputText, new Runnable() {
                            @Override
                            public void run() {
                                companyTv.setText(inputText);
                                detailInfo.setCompany(inputText);
                                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "company", inputText);
                            }
                        });
                        break;
                    case 12:
                        updateInfo(UPDATE_TYPE_REAL_NAME, inputText, new Runnable() {
                            @Override
                            public void run() {
                                realNameTv.setText(inputText);
                                detailInfo.setRealName(inputText);
                                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "real_name", inputText);
                            }
                        });
                        break;
                    case 13:
                        updateInfo(UPDATE_TYPE_ADDRESS, inputText, new Runnable() {
                            @Override
                            public void run() {
                                addressTv.setText(inputText);
                                detailInfo.setAddress(inputText);
                                SqliteHelper.getInstance().updateUserInfo(detailInfo.getUserId(), "address", inputText);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // Cancel closes the dialog without any request.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditTextDialog();
            }
        });
        editTextDialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window dialogWindow = editTextDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        editTextDialog.show();
    }

    /**
     * Needs a loaded detailInfo for the user id; the reply's content is not inspected, so any
     * onResult runs onOkRunnable, and both outcomes close the edit dialog when one is open.
     */
    private void updateInfo(String type, String value, final Runnable onOkRunnable) {
        RongYunServer.getInstance().updateUserInfo(Integer.toString(detailInfo.getUserId()),
                type, value, null, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object data) {
                        closeEditTextDialog();
                        onOkRunnable.run();
                    }

                    @Override
                    public void onError(String reason) {
                        closeEditTextDialog();
                        ToastUtil.showTipMessage(mContext, getString(R.string.updateFail));
                    }
                });
    }

    /**
     * Cancelling and clearing the reference lets this run when no dialog is open and lets
     * showEditTextDialog start fresh.
     */
    private void closeEditTextDialog() {
        if (null != editTextDialog) {
            editTextDialog.cancel();
            editTextDialog = null;
        }
    }

    /**
     * Wraps the base context with the language from LanguageChange, so getString and layouts here
     * use that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
