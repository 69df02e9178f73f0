/*
 * Lists the user's groups in an expandable list and either opens a group chat or hands the tapped
 * group back to the caller. Every onResume calls reqGroupList. Its GroupInfoManager callback
 * refills mGroupInfoList and passes it to updateGroupList, which posts the adapter update to the
 * main looper through mHandler. The boolean intent extra activity_type_key turns on picker mode,
 * in which onChildClick sets RESULT_OK with the group's id and name and finishes instead of
 * starting a RongIM group conversation.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.GroupAllListAdapter;
import com.lanmerel.femv2.model.tech.GroupInfo;
import com.lanmerel.femv2.model.tech.GroupInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    private ExpandableListView groupListView;
    public ImageView mBackImg;
    public ImageView mAddGroupImg;
    private GroupAllListAdapter mGroupListAdapter;
    private List<GroupInfo> mGroupInfoList = new ArrayList<GroupInfo>();
    /**
     * Bound to the main looper in onCreate, so adapter and list-view updates queued from
     * GroupInfoManager callbacks run on the UI thread.
     */
    private Handler mHandler;
    /**
     * True when the caller asked for picker mode; read once in onCreate and checked on every child
     * tap.
     */
    private boolean isSelectOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can call updateGroupList, which dereferences it without a null
        // check.
        mHandler = new Handler(getMainLooper());
        setContentView(R.layout.activity_group_list);
        initView();
        isSelectOnly = getIntent().getBooleanExtra("activity_type_key", false);
        if (isSelectOnly) {
           // Picker mode defaults to a cancelled result, so leaving without tapping a group tells
           // the caller nothing was chosen.
           setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes groups created in CreateGroupMemberActivity show up on
        // return, not only on first launch.
        reqGroupList();
    }

    private void reqGroupList() {
        GroupInfoManager.getGroupList(new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isEmpty) {
                // The shared list is emptied and refilled, not appended to, so repeated resumes
                // never duplicate entries.
                mGroupInfoList.clear();
                mGroupInfoList.addAll((List<GroupInfo>) obj);
                updateGroupList(mGroupInfoList);
            }

            @Override
            public void onFailed(String errorXml, boolean isNetError) {

            }
        });
    }

    public void updateGroupList(final List<GroupInfo> infoList) {
        // A null list is dropped here, so the adapter keeps its previous data.
        if (infoList != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoList != null) {
                        mGroupInfoList = infoList;
                        mGroupListAdapter.setData(infoList);
                        // Both sections are collapsed and then expanded after setData, so sections
                        // 0 and 1 always end up open over the new data.
                        groupListView.collapseGroup(0);
                        groupListView.collapseGroup(1);
                        groupListView.expandGroup(0);
                        groupListView.expandGroup(1);
                    }
                }
            });
        }
    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.setting_img);
        mAddGroupImg = (ImageView) findViewById(R.id.add_group_img);

        mBackImg.setOnClickListener(this);
        mAddGroupImg.setOnClickListener(this);

        groupListView = (ExpandableListView) findViewById(R.id.group_list);
        groupListView.setOnChildClickListener(this);

        mGroupListAdapter = new GroupAllListAdapter(this);
        groupListView.setAdapter(mGroupListAdapter);

        // The add-group icon is visible only to admins; the login info must already be present
        // when this screen opens, since it is read without a null check.
        findViewById(R.id.add_group_img).setVisibility(
                    UserLoginManager.getInstance().getLoginInfo().isAdmin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_img:
                finish();
                break;
            case R.id.add_group_img:
                startActivity(new Intent(GroupListActivity.this, CreateGroupMemberActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language from LanguageChange before any resource is
        // loaded, so this screen's strings follow that setting.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter returns the GroupInfo at that section and row; a null result skips both
        // branches.
        GroupInfo groupInfo = (GroupInfo) mGroupListAdapter.getChild(groupPosition, childPosition);

        if (groupInfo != null) {
            String name = groupInfo.getGroupName();
            String id_str = String.valueOf(groupInfo.getGroupId());
            if (!isSelectOnly) {
                // An empty name falls back to the numeric id as the chat title, e.g. group 42 with
                // no name opens a conversation titled "42".
                intoGroupConversation(groupInfo.getGroupId(), TextUtils.isEmpty(name) ? id_str : name);
            } else {
                Intent data = new Intent();
                // The id goes back as a String, and the name is returned as stored, even if empty
                // or null.
                data.putExtra("select_id_key", String.valueOf(groupInfo.getGroupId()));
                data.putExtra("select_name_key", groupInfo.getGroupName());
                setResult(RESULT_OK, data);
                finish();
            }
        }

        // Returns true even when no group was found, so the list never applies its own child-click
        // handling.
        return true;
    }

    private void intoGroupConversation(int groupId, String title) {
        RongIM.getInstance().startConversation(GroupListActivity.this, Conversation.ConversationType.GROUP,
                String.valueOf(groupId),
                title);
    }
}
