/*
 * Shows a group's members in a filterable expandable list and lets privileged users act on them.
 * onCreate reads the group id, loads members through loadData, then asks
 * GroupInfoManager.synGroupInfo to sync and reloads when it succeeds. Tapping a member either
 * opens the user's own profile, for plain users, or builds a popup menu from the member's banned
 * and confinement flags in the local database. The chosen menu title is mapped back to a MENU_ITEM
 * index, which routes to a GroupInfoManager call; ban, confine, remove and add operations reload
 * the list when they succeed.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.FriendListAdapter;
import com.lanmerel.femv2.model.tech.BasicInfo;
import com.lanmerel.femv2.model.tech.GroupInfoManager;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.json.JSONObject;

public class GroupMemberListActivity extends BaseActivity
{
    private ExpandableListView  listView;
    private FriendListAdapter   adapter;
    private int                 groupId;
    /**
     * Request code for SearchUserActivity; onActivityResult handles only results carrying this
     * code.
     */
    private static final int    ADD_MEMBER_REQ = 101;
    /**
     * Filled from R.array.manage_group_member_menu_list, whose positions must line up with the
     * MENU_ITEM constants 0 to 7, because menu clicks are resolved by looking a title up in this
     * array.
     */
    private String[]            contextMenuItemTitles;
    private static final int MENU_ITEM_PROFILE = 0;
    private static final int MENU_ITEM_SET_OWNER = 1;
    private static final int MENU_ITEM_CONTACT = 2;
    private static final int MENU_ITEM_BANNED = 3;
    private static final int MENU_ITEM_LIFT_BANNED = 4;
    private static final int MENU_ITEM_CONFINED = 5;
    private static final int MENU_ITEM_LIFT_CONFINED = 6;
    private static final int MENU_ITEM_REMOVE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any menu can be built, since processUserTap indexes this array directly.
        contextMenuItemTitles = getResources().getStringArray(R.array.manage_group_member_menu_list);
        setContentView(R.layout.activity_group_member_list);
        ImageView rightImgView = findViewById(R.id.app_bar_right_iv);
        rightImgView.setImageDrawable(getDrawable(R.mipmap.add_member));
        rightImgView.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.activity_title);
        textView.setText(getString(R.string.groupMember));

        listView = findViewById(R.id.member_list_view);
        // The adapter starts with two empty maps and gets real data only when loadData's callback
        // calls setData.
        adapter  = new FriendListAdapter(this,
                new LinkedHashMap<>(), new LinkedHashMap<>());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                UserInfo userInfo = (UserInfo) adapter.getChild(groupPosition, childPosition);
                processUserTap(v, userInfo);

                return true;
            }
        });
        adapter.setListView(listView);

        // A missing extra gives group id 0 and does not finish; only an exception while reading
        // the intent closes the screen.
        try {
            groupId = getIntent().getIntExtra("group_id_key", 0);
        } catch (Exception e) {
            finish();
            return;
        }

        // Only plain users lose the add-member icon; with no login info the icon stays visible,
        // but onClickRightImgView still refuses to act.
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if (loginInfo != null){
            if (loginInfo.isUser())
                rightImgView.setVisibility(View.GONE);
        }

        SearchEditText editText = findViewById(R.id.filter_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the adapter with the full current text.
                adapter.filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadData();
        // The local tables show first; the server's member list then refreshes them.
        GroupInfoManager.synGroupInfo(groupId, new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isEmpty) {
                // The reload is posted to the UI thread, so the adapter is updated there whatever
                // thread the sync callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }

            @Override
            public void onFailed(String errorXml, boolean isNetError) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add-member pick is handled: the picked user's id is read from the
        // user_info_key BasicInfo extra and sent as AddGroupMember, with the logged-in user as the
        // operator.
        if (RESULT_OK == resultCode && ADD_MEMBER_REQ == requestCode) {
            LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
            final BasicInfo basicInfo = (BasicInfo)data.getParcelableExtra("user_info_key");
            processGroupMemberEvent("AddGroupMember", groupId,
                    basicInfo.getUserId(), loginInfo.getUserId());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickRightImgView(View v) {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        // Repeats the visibility rule, so plain users and logged-out sessions cannot open the
        // search even if the icon is shown.
        if (loginInfo == null || loginInfo.isUser()) return;

        Intent intent = new Intent(this, SearchUserActivity.class);
        intent.putExtra("next_step_key", 0);
        startActivityForResult(intent, ADD_MEMBER_REQ);
    }

    public void onClickBackImg(View v) {
        finish();
    }

    private void processUserTap(View v, final UserInfo userInfo) {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if (loginInfo == null) return;

        // A plain user gets no menu, and only a tap on their own row does anything, opening their
        // profile.
        if (loginInfo.isUser()) {
            if (loginInfo.getUserId() == userInfo.getUserId()) {
                showUserInfo(userInfo.getUserId());
            }
        } else {
            SqliteHelper db = SqliteHelper.getInstance();
            // The member's banned and confinement flags come from the local database, so the menu
            // reflects the last synced state.
            JSONObject memberLimitStatus = db.getGroupMemberLimitStatus(groupId, userInfo.getUserId());

            // Menu order is Profile, Set owner (admin only), Contact, then the restriction items,
            // then Remove (admin only). For example, an admin tapping a member with banned 1 and
            // confinement 0 gets Profile, Set owner, Contact, Confine, Lift ban, Remove.
            List<OptionMenu> menuItems = new ArrayList<>();
            menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_PROFILE]));
            if (loginInfo.isAdmin()) {
                menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_SET_OWNER]));
            }

            menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_CONTACT]));
            int banned = JsonUtil.getInt(memberLimitStatus, "banned");
            int confined = JsonUtil.getInt(memberLimitStatus, "confinement");

            // A confined member shows only Lift confinement, which hides both ban items; the ban
            // or lift-ban choice is offered only when confinement is 0 or less.
            if (confined > 0) {
                menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_LIFT_CONFINED]));
            } else {
                menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_CONFINED]));
                if (banned > 0) {
                    menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_LIFT_BANNED]));
                } else {
                    menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_BANNED]));
                }
            }

            if (loginInfo.isAdmin()){
                menuItems.add(new OptionMenu(contextMenuItemTitles[MENU_ITEM_REMOVE]));
            }

            MyPopupMenuView menuView = new MyPopupMenuView(this);
            menuView.setOptionMenuTextSize(20);
            menuView.setMenuItems(menuItems);
            menuView.setOrientation(LinearLayout.VERTICAL);
            View anchor = v.findViewById(R.id.popViewCenter);
            // The popup is anchored to the popViewCenter view inside the tapped row rather than to
            // the row itself.
            menuView.show(anchor);

            menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu menu) {
                    // The menu holds only a subset of the titles, so a click's position does not
                    // match a MENU_ITEM constant. The title is searched for in the full array
                    // instead; the first matching title wins, and a title that matches nothing
                    // leaves index 0, which opens the profile.
                    String sname = menu.getTitle().toString();
                    int index = 0;

                    for (int i = 0; i < contextMenuItemTitles.length; ++i) {
                        if (contextMenuItemTitles[i].equals(sname)) {
                            index = i;
                            break;
                        }
                    }

                    switch (index) {
                        case MENU_ITEM_REMOVE:
                            processGroupMemberEvent("RemoveGroupMember", groupId,
                                    userInfo.getUserId(), loginInfo.getUserId());
                            break;
                        case MENU_ITEM_PROFILE:
                            showUserInfo(userInfo.getUserId());
                            break;
                        case MENU_ITEM_CONFINED:
                            processGroupMemberEvent("ConfinedGroupMember", groupId,
                                    userInfo.getUserId(), loginInfo.getUserId());
                            break;
                        case MENU_ITEM_LIFT_CONFINED:
                            processGroupMemberEvent("LiftConfinedGroupMember", groupId,
                                    userInfo.getUserId(), loginInfo.getUserId());
                            break;
                        case MENU_ITEM_BANNED:
                            processGroupMemberEvent("BanGroupMember", groupId,
                                    userInfo.getUserId(), loginInfo.getUserId());
                            break;
                        case MENU_ITEM_LIFT_BANNED:
                            processGroupMemberEvent("LiftBanGroupMember", groupId,
                                    userInfo.getUserId(), loginInfo.getUserId());
                            break;
                        case MENU_ITEM_CONTACT:
                            startPrivateConversation(userInfo);
                            break;
                        case MENU_ITEM_SET_OWNER:
                            setGroupOwner(userInfo.getUserId(), groupId, loginInfo.getUserId());
                            break;
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Sends the named member operation to GroupInfoManager for the given member and operator.
     * Success reloads the list on the UI thread, and failure shows a network-retry toast.
     */
    private void processGroupMemberEvent(String api, int groupId, int userId, int operatorId){
        GroupInfoManager.groupMemberOperating(api, groupId, userId, operatorId, new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isEmpty) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }

            @Override
            public void onFailed(String errorXml, boolean isNetError) {
                ToastUtil.showTipMessage(GroupMemberListActivity.this, getString(R.string.netErrRetry));
            }
        });
    }

    private void startPrivateConversation(UserInfo userInfo) {
        // The conversation target is the member's id as a string, and the chat is titled with
        // their nickname.
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                String.valueOf(userInfo.getUserId()), userInfo.getNickName());
    }

    /**
     * Success and failure only show a toast; the member list is not reloaded after an owner
     * change.
     */
    private void setGroupOwner(int ownerId, int groupId, int operatorId){
        GroupInfoManager.setGroupOwner(ownerId, groupId, operatorId, new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isEmpty) {
                ToastUtil.showTipMessage(GroupMemberListActivity.this,
                        getString(R.string.setGroupOwnerSuccessfully));
            }

            @Override
            public void onFailed(String errorXml, boolean isNetError) {
                ToastUtil.showTipMessage(GroupMemberListActivity.this,
                        getString(R.string.setGroupOwnerFailed));
            }
        });
    }

    private void showUserInfo(int userId) {
        Intent intent = new Intent(this, FriendInfoActivity.class);
        // FriendInfoActivity receives the member id under user_id_key.
        intent.putExtra("user_id_key", userId);
        startActivity(intent);
    }

    /**
     * Fetches the members of the current groupId as a map from section key to user list and hands
     * it straight to the adapter. Called at start, after a sync and after each successful member
     * operation.
     */
    private void loadData() {
        GroupInfoManager.getGroupMembers(this.groupId, new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isEmpty) {
                // A null result keeps whatever the adapter already shows.
                if (obj == null) return;

                try {
                    Map<String, List<UserInfo>> userInfoList = (Map<String, List<UserInfo>>) obj;
                    adapter.setData(userInfoList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorXml, boolean isNetError) {

            }
        });
    }
}
