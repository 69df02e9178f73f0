/*
 * Shows the social tab of the main screen: an expandable friend list with a live search filter,
 * and rows for friend requests, finding technicians, a group list and two service groups. initView
 * builds the views and calls loadData. loadData sends two independent requests: friends for the
 * adapter and count, and pending friend checks for the badge and the SQLite cache. Visibility
 * changes run a login check and reload the data. The sales and tech rows fetch a member list, then
 * create a group chat through RongDirectCtrl. The host MainActivity's progress dialog marks that a
 * group creation is waiting for server data.
 */
package com.lanmerel.femv2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.FriendInfoActivity;
import com.lanmerel.femv2.activity.tech.GroupListActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.activity.tech.NewFriendActivity;
import com.lanmerel.femv2.activity.tech.SearchUserActivity;
import com.lanmerel.femv2.adapter.FriendListAdapter;
import com.lanmerel.femv2.model.tech.DelFriendEvent;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.module.PrivateGroupInfo;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.ui.dlg.PromptDlg;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.UIHelper;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and child-click listener, so one onClick switch serves every row
 * and onChildClick serves the friend entries.
 */
public class TechCircleFragment extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener{
    private static final String TAG = "TechCircleFragment";

    private LinearLayout mNewFriendLL;
    private LinearLayout mGroupChatLL;
    private LinearLayout mGroupSales;
    private LinearLayout mGroupTech;
    private LinearLayout mTechLL;
    private ExpandableListView mFriendListView;

    private FriendListAdapter mFriendListAdapter;
    private TextView mNetTipTv;
    private TextView mTipTv;
    private TextView mFriendCountTv;
    private SearchEditText mSearchEt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view itself, so
        // DelFriendEvent can reach onMainThread whenever the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.tech_circle_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        mNewFriendLL = view.findViewById(R.id.new_friend);
        mGroupChatLL = view.findViewById(R.id.group_char);
        mGroupSales = view.findViewById(R.id.group_private_sfaq);
        mGroupTech = view.findViewById(R.id.group_private_tfaq);
        mTechLL = view.findViewById(R.id.find_technician);
        mNewFriendLL.setOnClickListener(this);
        mGroupChatLL.setOnClickListener(this);
        mGroupSales.setOnClickListener(this);
        mGroupTech.setOnClickListener(this);
        mTechLL.setOnClickListener(this);

        mNetTipTv = view.findViewById(R.id.net_tip);
        mTipTv = view.findViewById(R.id.tip);
        mFriendListView = view.findViewById(R.id.friend_list);
        mFriendCountTv = view.findViewById(R.id.friend_count_tv);
        mSearchEt = view.findViewById(R.id.filter_edit);

        mFriendListView.setOnChildClickListener(this);
        // The adapter starts with two empty TreeMaps; loadData later replaces the contents through
        // setData.
        mFriendListAdapter = new FriendListAdapter(getActivity(), new TreeMap<>(),new TreeMap<>());
        mFriendListAdapter.setListView(mFriendListView);
        mFriendListView.setAdapter(mFriendListAdapter);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filter runs on every keystroke, and the friend count changes to the number
                // of matches.
                filterData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The group chat row starts hidden, but setGroupVisibility on the next line shows it again
        // for a login whose isUser is false.
        mGroupChatLL.setVisibility(View.GONE); //目前是隐藏
        mNetTipTv.setVisibility(View.GONE);
        setGroupVisibility();
        loadData();
    }

    private void filterData(String key) {
        // The adapter's filterData returns the number of matching entries, which is formatted into
        // the friendCount string.
        int count = mFriendListAdapter.filterData(key);
        mFriendCountTv.setText(getString(R.string.friendCount,count));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown while not logged in but the IM client is still connecting, wait with a progress
        // dialog. Otherwise open login and move the main screen to tab 0, which hides this fragment
        // again; being hidden takes the branch below, which opens nothing.
        if(!hidden && !UserLoginManager.getInstance().isLogin()){
            if(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING == RongIMClient.getInstance().getCurrentConnectionStatus()){
                showProcessState(getString(R.string.logining));
            } else{
                UIHelper.showActivity(getContext(),LoginActivity.class);
                ((MainActivity)getActivity()).switchFragment(0);
            }
        } else{
            // Reached when the fragment is hidden or a login exists. It clears any "logging in"
            // dialog, refreshes the group rows and reloads data only while the fragment is
            // visible.
            dismissProcessState();
            setGroupVisibility();
            if(!isHidden()){
                loadData();
            }
        }
    }



    /**
     * With no login info the rows keep their current visibility. Example: logged in with isUser
     * true shows the sales and tech rows and hides group chat. With isUser false, the sales and
     * tech rows hide and group chat shows.
     */
    private void setGroupVisibility() {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null) {
            return;
        }
        boolean login = UserLoginManager.getInstance().isLogin();
        if(login) {
            mGroupSales.setVisibility(loginInfo.isUser() ? View.VISIBLE : View.GONE);
            mGroupTech.setVisibility(loginInfo.isUser() ? View.VISIBLE : View.GONE);
        } else{
            mGroupSales.setVisibility(View.GONE);
            mGroupTech.setVisibility(View.GONE);
        }
        mGroupChatLL.setVisibility(loginInfo.isUser() ? View.GONE : View.VISIBLE);
    }

    /**
     * When disconnected, shows the tip with a 40x40 icon and disables the rows handled by
     * setViewIsEnable. When connected, hides the tip and enables those rows again.
     */
    private synchronized void netWorkStatus(boolean isConnect) {
        if(isConnect){ // 连接成功，隐藏提示
            mNetTipTv.setVisibility(View.GONE);
            setViewIsEnable(true);
        } else{
            Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.rc_notification_network_available);
            drawable.setBounds(0,0,40,40);
            mNetTipTv.setCompoundDrawablePadding(16);
            mNetTipTv.setCompoundDrawables(drawable,null,null,null);
            mNetTipTv.setVisibility(View.VISIBLE); //提示网络不可用
            setViewIsEnable(false);
        }
    }

    /**
     * Only the new friend, group chat and technician rows are switched; the sales and tech rows
     * keep their state.
     */
    private void setViewIsEnable(boolean isEnable) {
        mNewFriendLL.setEnabled(isEnable);
        mGroupChatLL.setEnabled(isEnable);
        mTechLL.setEnabled(isEnable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.find_technician:
                Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                // The SearchUserActivity receives next_step_key with the value 1.
                intent.putExtra("next_step_key", 1);
                startActivity(intent);
                break;
            case R.id.group_char:
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;
            case R.id.new_friend:
                // Opening the request list hides the pending-request badge set by loadData.
                mTipTv.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
                break;
            case R.id.group_private_sfaq:
            case R.id.group_private_tfaq:
                boolean isSale = R.id.group_private_sfaq == view.getId();
                // The group id is this base plus the user's id. Example: user 42 tapping the sales
                // row gets group "100000042", and tapping the tech row gets "200000042".
                int baseGroupId = isSale ? 100000000 : 200000000;
                // The list type is 2 for the sales row and 3 for the tech row. The callback can
                // fire more than once, with fromServer telling a server result apart from others.
                UserInfoManager.getManagerList(isSale ? 2 : 3, true,true,7,new UserInfoManager.Callback() {
                    @Override
                    public void onSuccess(Object result, boolean fromServer) {
                        // A fromServer result while the loading dialog is up means an earlier empty
                        // result is waiting, so the group is created now. Without the dialog, the
                        // user only joins the existing group with these members.
                        if(fromServer) {
                            if(UserLoginManager.getInstance().getLoginInfo() == null) {
                                ToastUtil.showTipMessage(getContext(),getString(R.string.askLoginTech));
                            } else{
                                // This id must match the one createServiceGroup builds for the
                                // same base, so joining and creating target the same group.
                                String groupId = String.valueOf(baseGroupId + UserLoginManager.getInstance().getLoginInfo().getUserId());
                                if(isStateDlgShowing()) {
                                    // the user is waiting on the loading dialog, so create the group now
                                    dismissProcessState();
                                    createServiceGroup((List<String>)result, baseGroupId);
                                } else{
                                    RongDirectCtrl.joinGroup(groupId,"", (List<String>)result, new RongDirectCtrl.OnResult() {
                                        @Override
                                        public void success(Object result) {
                                        }

                                        @Override
                                        public void failed(Object result) {

                                        }
                                    });
                                }
                            }
                            return;
                        }
                        // A non-empty list creates the group at once. A null or empty list shows
                        // the loading dialog and waits for a later fromServer call.
                        if(result != null && ((List<String>)result).size() > 0){
                            createServiceGroup((List<String>)result, baseGroupId);
                        } else{
                            showProcessState(getString(R.string.loadingData));
                        }
                    }

                    @Override
                    public void onError(String info, boolean fromServer) {
                        if(fromServer){
                            // Only server-side errors show a dialog; the text names the sales or
                            // the technician list, depending on the row tapped.
                            showPromptErrDlg(isSale? R.string.tech_get_salesmen_list_failed : R.string.tech_get_technician_list_failed);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Needs a login and at least one member; otherwise a toast is shown and nothing is created.
     */
    private void createServiceGroup(List<String> data, int baseGroupId) {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if(loginInfo == null) {
            ToastUtil.showTipMessage(getContext(),getString(R.string.askLoginTech));
            return;
        }
        if(data == null || data.size() < 1) {
            ToastUtil.showTipMessage(getContext(), getString(R.string.tech_member_list_null));
            return;
        }
        String userId = String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId());
        String userName = UserLoginManager.getInstance().getLoginInfo().getNickName();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The parse turns the
        // string form of the user id back into an int.
        final String groupId = String.format(Locale.ENGLISH,"%d",baseGroupId + Integer.parseInt(userId));
        // The title defaults to the sales or tech FAQ title, chosen by the base. For a login whose
        // isUser is false it becomes the nickname instead.
        String title = getActivity().getString(100000000 == baseGroupId ? R.string.sfaqTitle : R.string.tfaqTitle);

        if(!loginInfo.isUser()) {
            title = loginInfo.getNickName();
        }
        final String groupName = title;
        // The creator is appended to the caller's member list itself, so the same list object now
        // includes the current user.
        data.add(userId);
        // Failures are ignored here; on success the group info is cached, the chat opens and the
        // other members get a refresh command.
        RongDirectCtrl.createGroup(groupId, groupName, data, new RongDirectCtrl.OnResult() {
            @Override
            public void success(Object result) {
                // Built from the current login info and sent as JSON in a CMD_REFESHGROUPINFO
                // command to the new group.
                PrivateGroupInfo pgi = new PrivateGroupInfo(groupId, groupName, "", userId, userName, UserLoginManager.getInstance().getLoginInfo().getAvatar());
                // Updates the local conversation record so the chat screen opened next shows the
                // group name.
                RongIMClient.getInstance().updateConversationInfo(Conversation.ConversationType.GROUP, groupId, groupName, "", null);
                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.GROUP, groupId, groupName);
                CommandMessage commandMessage =  CommandMessage.obtain("CMD_REFESHGROUPINFO", pgi.toJsonString());
                Message message = Message.obtain(groupId, Conversation.ConversationType.GROUP, commandMessage);
                RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
            }

            @Override
            public void failed(Object result) {

            }
        });

    }

    private void loadData() {
        // Without a login there is nothing to load, so any waiting dialog is cleared and both
        // requests are skipped.
        if(!UserLoginManager.getInstance().isLogin()){
            dismissProcessState();
            return;
        }
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        String userId = String.valueOf(loginInfo.getUserId());
        UserInfoManager.getFriends(loginInfo.getUserId(), new UserInfoManager.Callback() {
            @Override
            public void onSuccess(Object result, boolean fromServer) {
                dismissProcessState();
                // The result is used as a raw Map; the count shown afterwards is the adapter's
                // total, not a filtered count.
                mFriendListAdapter.setData((Map)result);
                mFriendCountTv.setText(getString(R.string.friendCount, mFriendListAdapter.getTotalCount()));
            }

            @Override
            public void onError(String info, boolean fromServer) {
                if(fromServer){
                    // Only server errors are reported, and a null message falls back to the
                    // generic load failure text.
                    ToastUtil.showTipMessage(getContext(), info == null ? getString(R.string.loadDataFailed) : info);
                }
            }
        });
        RongYunServer.getInstance().getFriendCheckList(userId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                // The result is used as a JSONArray; the badge shows its length, including "0" for
                // an empty array.
                JSONArray jsonArray = (JSONArray)result;
                if(mTipTv != null){
                    mTipTv.setText(String.valueOf(jsonArray.length()));
                    mTipTv.setVisibility(View.VISIBLE);
                }
                // Caches the users and relations from the same array for the logged-in user.
                insertUserInfo(loginInfo.getUserId(), jsonArray);
            }

            @Override
            public void onError(String reason) {

            }
        });
    }

    private void insertUserInfo(int userId, JSONArray jsonArray) {
        // A null or empty array writes nothing, so the relations stored earlier stay unchanged.
        if(jsonArray == null || jsonArray.length()<= 0) {
            return;
        }
        SparseIntArray map = new SparseIntArray();

        for(int i=0; i<jsonArray.length(); i++) {
            try {
                // An entry that cannot be read as an object is logged and skipped, and the loop
                // goes on with the next index.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 更新用户信息，存入缓存，
                SqliteHelper.getInstance().insertUserInfo(JsonUtil.getInt(jsonObject,"userId"), JsonUtil.getString(jsonObject,"nickName"), JsonUtil.getString(jsonObject,"icon"));
                // Relations are keyed by user id; if an id appears twice, the later entry's
                // relation wins.
                map.put(JsonUtil.getInt(jsonObject,"userId"), JsonUtil.getInt(jsonObject,"relation"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(map.size() > 0){
            // Stored relations are reset only when at least one entry parsed, so a fully
            // unreadable array leaves them as they were.
            SqliteHelper.getInstance().resetRelation(userId, map);
        }
    }

    private void showPromptErrDlg(int messageId) {
        Context context = getContext();
        // A detached fragment has no context, so the dialog is skipped instead of failing.
        if(context == null){
            return;
        }
        PromptDlg promptDlg = new PromptDlg(context);
        promptDlg.setMessage(context.getString(messageId));
        promptDlg.show();
    }

    private void showProcessState(String msg) {
        // All three dialog helpers use MainActivity's dialog. In any other host, or when detached,
        // they do nothing, and isStateDlgShowing reports false.
        if(getContext() instanceof MainActivity) {
            ((MainActivity)getContext()).showProcessState(msg);
        }
    }

    private boolean isStateDlgShowing() {
        if(getContext() instanceof MainActivity) {
            return ((MainActivity)getContext()).isStateDlgShowing();
        }
        return false;
    }

    private void dismissProcessState() {
        if(getContext() instanceof MainActivity) {
            ((MainActivity)getContext()).dismissProcessState();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // The child is cast to UserInfo, so the adapter's children must be UserInfo objects.
        UserInfo userInfo = (UserInfo)mFriendListAdapter.getChild(groupPosition,childPosition);
        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
        intent.putExtra("user_id_key", userInfo.getUserId());
        startActivity(intent);
        // Returning true marks the click as handled by the list.
        return true;
    }

    /**
     * Runs on the main thread, because loadData touches the views, and reloads the list after a
     * friend is deleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(DelFriendEvent event) {
        loadData();
    }
}
