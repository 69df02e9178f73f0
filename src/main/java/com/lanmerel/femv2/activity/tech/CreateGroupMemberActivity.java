/*
 * Lets the logged-in user name a new group, optionally pick a picture, choose friends from a list,
 * and create the group. onCreate wires the views, then loads the friend list from UserInfoManager;
 * the callback flattens the grouped result into one list and posts it to the adapter through
 * mHandler. Submitting checks the name and selection, shows a blocking progress dialog, and asks
 * RongYunServer to create the group. With the returned groupId it then creates the group through
 * RongDirectCtrl, opens the group conversation and closes. picturePath is filled in only by the
 * image picker result.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.GroupMemberAdapter;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.utils.ImagePathUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CreateGroupMemberActivity extends BaseActivity implements View.OnClickListener {
    public ImageView mBackImg;
    public TextView mSubminTv;
    public EditText mNameEt;
    public Button mSelectBtn;
    public ImageView mIconImg;
    public ListView mFriendLv;
    private Timer mTimer = new Timer();
    private Handler mHandler;
    private GroupMemberAdapter mGroupMemberAdapter;
    private Context mContext;
    private String picturePath;
    private CustomProgressDialog mCustomProgressDialog;
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_create_group_member, null);
        setContentView(view);
        initView();
        // The handler is created on the main thread, so posts through it update views there; it
        // must exist before loadData, whose callback calls showMemberList.
        mHandler = new Handler();
        loadData();
    }

    private void loadData(){
        LoginInfo info = UserLoginManager.getInstance().getLoginInfo();
        if(info == null){
            ToastUtil.showTipMessage(this,getString(R.string.getUserLoginInfoFailed));
            return;
        }
        UserInfoManager.getFriends(info.getUserId(), new UserInfoManager.Callback() {
            @Override
            public void onSuccess(Object o, boolean fromNet) {
                List<UserInfo> userInfos = new ArrayList<>();
                // The friends arrive grouped in a map; every non-null list is appended in the
                // map's iteration order, and a null map yields an empty list that still replaces
                // the adapter's data.
                Map<Integer,List<UserInfo>> userInfoMap = (Map<Integer, List<UserInfo>>) o;
                if(userInfoMap != null){
                    for(List<UserInfo> infos : userInfoMap.values()){
                        if(infos!= null)
                            userInfos.addAll(infos);
                    }
                }
                showMemberList(userInfos);
            }

            @Override
            public void onError(String msg, boolean fromNet) {
                // Only server errors are shown: an empty local list also comes here first.
                if (fromNet) {
                    ToastUtil.showTipMessage(mContext, msg == null ? getString(R.string.loadDataFailed) : msg);
                }
            }
        });
    }

    public void showMemberList(final List<UserInfo> userInfos){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check guards outside callers of this public method; loadData always
                // passes a list.
                if(userInfos != null){
                    mGroupMemberAdapter.setData(userInfos);
                    mGroupMemberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.setting_img);
        mSubminTv = (TextView) findViewById(R.id.sumbit);
        mNameEt = (EditText) findViewById(R.id.group_name_et);
        mSelectBtn = (Button) findViewById(R.id.icon_select_bt);
        mIconImg = (ImageView) findViewById(R.id.icon_img);
        mFriendLv = (ListView) findViewById(R.id.friend_list);

        mBackImg.setOnClickListener(this);
        mSubminTv.setOnClickListener(this);
        mSelectBtn.setOnClickListener(this);

        mGroupMemberAdapter = new GroupMemberAdapter(mContext);
        mFriendLv.setAdapter(mGroupMemberAdapter);
    }

    private final static int REQUEST_IMAGE = 0x4002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker started with REQUEST_IMAGE is handled, and null data leaves the current
        // picture and path as they were.
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (data != null) {
                    Uri uri = data.getData();
                    // Picasso shows the placeholder while loading, while the resolved file path is
                    // kept separately for the create request.
                    Picasso.with(mContext)
                            .load(uri)
                            .placeholder(R.mipmap.pictures_no)
                            .into(mIconImg);
                    picturePath = ImagePathUtils.getPath(this, uri);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the chosen language makes this screen's resources resolve
        // in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase,LanguageChange.getLanguage()));
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDailog() {
        // Dismissing first keeps at most one progress dialog on screen, even if this is called
        // twice.
        dismissProgressDailog();
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
        mCustomProgressDialog.dismissAndShowImg(true);
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setMessage("").show();
    }

    /**
     * 取消进度条对话框
     */
    public void dismissProgressDailog() {
        // A dialog that exists but is not showing is left referenced; only a showing one is
        // dismissed and cleared.
        if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing())
        {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_img:
                finish();
                break;
            case R.id.sumbit:
                String groupName = mNameEt.getText().toString();
                List<UserInfo> userInfos = mGroupMemberAdapter.getSelectedFriends();
                // The name is checked before the selection, so an empty form shows only the name
                // tip.
                if(TextUtils.isEmpty(groupName)){
                    ToastUtil.showTipMessage(mContext,getString(R.string.inputGroupName));
                    return;
                }
                if(userInfos.size() <= 0){
                    ToastUtil.showTipMessage(mContext,getString(R.string.groupMemberNull));
                    return;
                }
                showProgressDailog();
                // Ids are sent as strings; the creator goes to the server separately from the
                // selected members.
                final String creatorId = String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId());
                final List<String> memberIds = new ArrayList<>();
                for (UserInfo userInfo : userInfos) {
                    memberIds.add(String.valueOf(userInfo.getUserId()));
                }
                // The members array is built before the callback adds the creator, so the server
                // request holds only the selected friends, and a missing picture is sent as an
                // empty string.
                RongYunServer.getInstance().createGroup(creatorId, groupName, picturePath == null ? "" : picturePath,
                        memberIds.toArray(new String[0]), new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object rslt) {
                        // The server result is read as a JSON object, and its groupId names the
                        // group in both the local creation and the conversation.
                        final String groupId = JsonUtil.getString((JSONObject) rslt, "groupId");
                        // The creator is added here so the locally created group contains the
                        // creator as well as the selected friends.
                        memberIds.add(creatorId);
                        RongDirectCtrl.createGroup(groupId, groupName, memberIds, new RongDirectCtrl.OnResult() {
                            @Override
                            public void success(Object obj) {
                                dismissProgressDailog();
                                // The group conversation opens under the same id and name used to
                                // create it, and finish removes this screen from the back stack.
                                RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.GROUP, groupId, groupName);
                                finish();
                            }

                            @Override
                            public void failed(Object obj) {
                                // A failed local creation is passed on with no message, so the
                                // generic create-failed tip is shown rather than a server text.
                                onError(null);
                            }
                        });
                    }

                    @Override
                    public void onError(String errMsg) {
                        dismissProgressDailog();
                        ToastUtil.showTipMessage(mContext, getString(R.string.createGroupFailed));
                    }
                });
                break;
            case R.id.icon_select_bt:
                // An openable image chooser returns its result to onActivityResult under
                // REQUEST_IMAGE.
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                Intent chintent = Intent.createChooser(intent, "");
                startActivityForResult(chintent, REQUEST_IMAGE);
                break;
        }
    }
}
