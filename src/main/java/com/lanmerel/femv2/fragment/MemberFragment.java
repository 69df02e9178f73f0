/*
 * Runs the account page: a pull-to-zoom header with avatar, name, logout link and unread-message
 * dot, above a menu of rows that each open another activity. onCreateView only inflates the root.
 * onActivityCreated stores the activity as mContext and calls initView, which builds the header
 * and content and attaches every click listener. updateUI refreshes the login state, avatar and
 * unread dot. It runs on each onResume and whenever the fragment is shown again after being
 * hidden, reading from UserLoginManager, RongYunUserInfoManager and SqliteHelper. setLogStatus
 * switches the header between its logged-in and logged-out looks, and the menu handlers check
 * login or device info before starting their activity.
 */
package com.lanmerel.femv2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.AboutActivity;
import com.lanmerel.femv2.activity.AuthorizeShareInformationActivity;
import com.lanmerel.femv2.activity.DeviceAuthInfo;
import com.lanmerel.femv2.activity.DeviceAuthorizeMigrationActivity;
import com.lanmerel.femv2.activity.GetVINCodeActivity;
import com.lanmerel.femv2.activity.MyFileManagerActivity;
import com.lanmerel.femv2.activity.SettingActivity;
import com.lanmerel.femv2.activity.tech.DeviceListActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.activity.tech.UpdatePasswordActivity;
import com.lanmerel.femv2.activity.tech.UserInfoSettingActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.ui.CircleImageView;
import com.lanmerel.femv2.ui.pulltozoomview.PullToZoomScrollViewEx;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.UIHelper;
import com.lanmerel.log.FLog;

public class MemberFragment extends Fragment {
    static String TAG = MemberFragment.class.getSimpleName();
    /**
     * Holds the host activity from onActivityCreated on. Every click handler uses it for intents,
     * toasts and strings.
     */
    Context mContext ;
    TextView tv_user_name,logoutText;
    CircleImageView mIconImg;
    PullToZoomScrollViewEx scrollView ;
    View headView,zoomView,contentView,root;
    /**
     * First taken from the head view in initView, then reassigned from the pull root view.
     * updateUI works with whichever view the second lookup returned.
     */
    View pushmsg_red_point;

    private SqliteHelper sqliteHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView, run later from onActivityCreated, finds the scroll
        // view through it.
        root = inflater.inflate(R.layout.fragment_member, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so initView has already created the views updateUI
        // writes to.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing or hiding a fragment by transaction does not call onResume, so the header is
        // refreshed here when it becomes visible again.
        if(hidden==false){
            updateUI();
        }
    }

    void updateUI(){
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        // loginInfo is fetched before the login check and is only dereferenced inside the
        // logged-in branch.
        if (UserLoginManager.getInstance().isLogin()) {
            setLogStatus(true, loginInfo.getNickName());
            tv_user_name.setText(loginInfo.getNickName());
            //设置绑定修改后的头像信息
            if (!TextUtils.isEmpty(loginInfo.getModifyAvatarUrl())){
                Glide.with(this).load(loginInfo.getModifyAvatarUrl()).error(R.mipmap.load_img_failed).into(mIconImg);
            }else {
                //修改为网络图片
                String strIcon = RongYunUserInfoManager.getInstance(getContext()).getIcon();
                if (!TextUtils.isEmpty(strIcon)){
                    // Only the exact bare name "avatar.jpg" is replaced with an absolute image
                    // address. The address is stored back into the manager, so this load and later
                    // reads see it. If loading fails, Glide shows load_img_failed.
                    if(strIcon.equals("avatar.jpg")){
                        RongYunUserInfoManager.getInstance(getContext()).setIcon("http://img.example:20080/img/avatar.jpg");
                    }
                }
                Glide.with(this).load(RongYunUserInfoManager.getInstance(getContext()).getIcon()).error(R.mipmap.load_img_failed).into(mIconImg);
            }
        } else {
            // The logged-out branch relies on setLogStatus to reset the avatar to the default
            // image.
            setLogStatus(false, null);
        }
        if(pushmsg_red_point!=null){
            //查询未读信息
            sqliteHelper = SqliteHelper.getInstance();
            // Counts rows in the pushmsg table where pushmsg_read equals "0". The format call
            // yields the clause "pushmsg_read=? " and "0" is bound to the placeholder.
            long count = sqliteHelper.selectCount(
                    "pushmsg", String.format("%s=? "
                            , "pushmsg_read")
                    , new String[]{"0"});
            // Any unread row shows the dot. INVISIBLE hides it while keeping its space, so the
            // header layout does not shift.
            if (count>0){
                pushmsg_red_point.setVisibility(View.VISIBLE);
            }else {
                pushmsg_red_point.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * The head, zoom and content views are inflated without a parent because
     * PullToZoomScrollViewEx attaches them itself. The menu rows are then looked up through
     * getPullRootView().
     */
    void initView(){
        scrollView = root.findViewById(R.id.scrollView);
        headView = LayoutInflater.from(mContext).inflate(R.layout.member_head_view,null,false);
        mIconImg = headView.findViewById(R.id.iv_user_head);
        tv_user_name = headView.findViewById(R.id.tv_user_name);
        pushmsg_red_point = headView.findViewById(R.id.pushmsg_red_point);
        logoutText = headView.findViewById(R.id.logout_text);
        zoomView = LayoutInflater.from(mContext).inflate(R.layout.member_zoom_view, null, false);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.member_content_view, null, false);
        // The header height comes from the y580 dimension, converted to pixels and cut to an int,
        // with the width matching the parent.
        scrollView.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT,(int) getActivity().getResources().getDimension(R.dimen.y580));
        //拉伸头部视图
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        // 设置滚动视图
        scrollView.setScrollContentView(contentView);
        // With no login info, a tap on the avatar opens the login screen; otherwise it opens the
        // user detail screen for that account.
        mIconImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","mIconImg");
                LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
                if (loginInfo == null) {
                    UIHelper.showActivity(mContext, LoginActivity.class);
                    return;
                }
                startDetailActivity(loginInfo);

            }
        });
        /*
        * 跳转到对应的页面
        * */
        scrollView.getPullRootView().findViewById(R.id.sysSetting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","sysSetting");
                startActivity(new Intent(mContext, SettingActivity.class));
            }
        });
        // The content view is attached inside the scroll view, so menu rows are found through
        // getPullRootView rather than root. Opening the device list needs login info; without it a
        // toast is shown instead.
        scrollView.getPullRootView().findViewById(R.id.mydeviceTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","mydeviceTv");
                if (UserLoginManager.getInstance().getLoginInfo() == null) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.errorUserInfo));
                    return;
                }
                startActivity(new Intent(mContext, DeviceListActivity.class));
            }
        });
        scrollView.getPullRootView().findViewById(R.id.userInfoTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","userInfoTv");
                LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
                if (loginInfo == null) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.errorUserInfo));
                    return;
                }
                startDetailActivity(loginInfo);
            }
        });
        scrollView.getPullRootView().findViewById(R.id.authorTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener", "authorTv");
                // The authorize, migration and share rows use the same check. Device info must
                // exist and both its ID and name must be non-null, and these are passed as the
                // dev_id and dev_name extras. If either check fails, the unConnectAbleDev toast is
                // shown.
                if (DeviceManager.getInstance().getDeviceInfo() != null) {
                    String devID = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
                    String devName = DeviceManager.getInstance().getDeviceInfo().getName();
                    if ((devID == null) || (devName == null)) {
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                    } else {
                        Intent intent = new Intent(getActivity(), DeviceAuthInfo.class);
                        intent.putExtra("dev_id", devID);
                        intent.putExtra("dev_name", devName);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                }
            }
        });
        scrollView.getPullRootView().findViewById(R.id.authorize_migration).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener", "authorize_migration");
                if (DeviceManager.getInstance().getDeviceInfo() != null) {
                    String devID = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
                    String devName = DeviceManager.getInstance().getDeviceInfo().getName();
                    if ((devID == null) || (devName == null)) {
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                    } else {
                        Intent intent = new Intent(getActivity(), DeviceAuthorizeMigrationActivity.class);
                        intent.putExtra("dev_id", devID);
                        intent.putExtra("dev_name", devName);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                }
            }
        });
        scrollView.getPullRootView().findViewById(R.id.tv_share_information).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener", "share_information");
                if (DeviceManager.getInstance().getDeviceInfo() != null) {
                    String devID = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
                    String devName = DeviceManager.getInstance().getDeviceInfo().getName();
                    if ((devID == null) || (devName == null)) {
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                    } else {
                        Intent intent = new Intent(getActivity(), AuthorizeShareInformationActivity.class);
                        intent.putExtra("dev_id", devID);
                        intent.putExtra("dev_name", devName);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.unConnectAbleDev));
                }
            }
        });
        scrollView.getPullRootView().findViewById(R.id.updatePswTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","updatePswTv");
                // Changing the password needs login info, like the device list and user info rows.
                if (UserLoginManager.getInstance().getLoginInfo() == null) {
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.errorUserInfo));
                    return;
                }
                startActivity(new Intent(mContext, UpdatePasswordActivity.class));
            }
        });
        scrollView.getPullRootView().findViewById(R.id.ftpTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","ftpTv");
                // Opens the file manager at the UserData folder with type 0 and the bottom input
                // layout hidden.
                Intent intent = new Intent(mContext, MyFileManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_hide_btm_input_layout", true);
                bundle.putInt("type", 0);
                bundle.putString("def_file_path", AppFolderDef.getPath("UserData"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // If the pull root view has no view with this id, the field becomes null, and updateUI
        // then skips the unread-dot check.
        pushmsg_red_point = scrollView.getPullRootView().findViewById(R.id.pushmsg_red_point);
        scrollView.getPullRootView().findViewById(R.id.vinnumber).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, GetVINCodeActivity.class));

            }
        });
        scrollView.getPullRootView().findViewById(R.id.aboutTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.log(TAG, "setOnClickListener","aboutTv");
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        // Sets the header once during setup. onResume then calls updateUI, which refreshes it
        // again, including the avatar.
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if (loginInfo == null) {
            setLogStatus(false, null);
        } else {
            setLogStatus(true, loginInfo.getNickName());
        }

        tv_user_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FLog.log(TAG, "setOnClickListener", "tv_user_name");
                // Stores is_login_from_member as true in shared data before opening the login
                // screen, so that screen can tell it was opened from here.
                SharedDataManager.crop().getSharedData(mContext).put("is_login_from_member", true);
                UIHelper.showActivity(mContext, LoginActivity.class);
            }
        });

        //退出登录
        logoutText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FLog.log(TAG, "setOnClickListener","logoutText");
                // Logs out, resets the header, clears ConstDefine.isBindSeller, then sends the
                // user_logout_event broadcast so other registered receivers can react.
                AppContext.techLogout();
                setLogStatus(false, null);
                ConstDefine.isBindSeller = false;
                mContext.sendBroadcast(new Intent("user_logout_event"));
            }
        });
        FLog.log(TAG, "initView", "end");
    }

    /**
     * Passes the logged-in user's id to the settings screen under the key user_id_key.
     */
    private void startDetailActivity(LoginInfo loginInfo) {
        FLog.log(TAG, "startDetailActivity");
        Intent intent = new Intent(mContext, UserInfoSettingActivity.class);
        intent.putExtra("user_id_key", loginInfo.getUserId());
        startActivity(intent);
    }

    /**
     * Logged out: hides the logout link, shows the loginNow text, makes the name clickable and
     * shows the default avatar. Logged in: shows the logout link and the nickname, and leaves the
     * avatar for updateUI to load.
     */
    private void setLogStatus(boolean logged, String nickName) {
        FLog.log(TAG, "setLogStatus");
        if (!logged) {
            logoutText.setVisibility(View.GONE);
            tv_user_name.setText(getString(R.string.loginNow));
            tv_user_name.setClickable(true);
            mIconImg.setImageResource(R.mipmap.pictures_no);
        } else {
            logoutText.setVisibility(View.VISIBLE);
            tv_user_name.setClickable(false);
            tv_user_name.setText(nickName);
        }
        FLog.log(TAG, "setLogStatus", "end");
    }


}
