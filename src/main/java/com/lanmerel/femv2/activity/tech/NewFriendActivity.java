/*
 * Shows the logged-in user's list of pending friend requests and lets the user accept or reject
 * each one. loadData first fills the list from the local SQLite cache, then asks the server for
 * the current list; a non-empty server reply replaces the list and is written back to SQLite.
 * mFriendInfoList holds every request, and filterDataList holds the subset whose nickname matches
 * the search box; every later change goes through filterData, which hands that subset to the
 * adapter. The accept and reject callbacks call the server, drop the entry and refilter. Tapping a
 * row opens FriendInfoActivity for that user.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.FriendRelationAdapter;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, FriendRelationAdapter.UserEventCallback {

    private String TAG = "NewFriendActivity";

    private Context mContext;

    /**
     * Request code used when starting SearchUserActivity from onAddClick.
     */
    public static final int SEARCH_MEMBER_REQ_CODE = 1;
    public ListView mRelationLv;
    public SearchEditText mFilter;
    public ImageView mBackImg;
    FriendRelationAdapter mAdapter;
    /**
     * Full, unfiltered request list, rebuilt by loadData and shrunk by accept and reject; only
     * filterData derives what the list view shows from it.
     */
    List<TechInfo> mFriendInfoList;
    /**
     * Subset of mFriendInfoList matching the current search text, rebuilt in place on every
     * filterData call and used as the adapter's data.
     */
    List<TechInfo> filterDataList = new ArrayList<TechInfo>();
    Handler mHandler;
    LoginInfo loginInfo;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutInflater().inflate(R.layout.activity_new_friend, null));
        mFriendInfoList = new ArrayList<>();
        mHandler = new Handler(getMainLooper());
        // May be null, in which case loadData, onAcceptFriend and onRejectFriend all return
        // without doing anything.
        loginInfo = UserLoginManager.getInstance().getLoginInfo();

        initView();
        loadData();
    }

    public void onAddClick(View v) {
        Intent intent = new Intent(this, SearchUserActivity.class);
        intent.putExtra("next_step_key", 0);
        startActivityForResult(intent, SEARCH_MEMBER_REQ_CODE);
    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.setting_img);
        mFilter = (SearchEditText) findViewById(R.id.filter_edit);
        mRelationLv = (ListView) findViewById(R.id.friend_relation);
        mBackImg.setOnClickListener(this);

        mRelationLv.setOnItemClickListener(this);
        mAdapter = new FriendRelationAdapter(mContext);
        mRelationLv.setAdapter(mAdapter);

        // Refilters on each keystroke, so the list always reflects the box's current text.
        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadData() {
        if (loginInfo == null) {
            return;
        }

        // The cached list is shown at once, before the network request, so the screen is not empty
        // while waiting for the server.
        JSONArray jsonArray = SqliteHelper.getInstance().getMakeFriendList(loginInfo.getUserId());
        if (jsonArray != null) {
            mFriendInfoList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    TechInfo info = TechInfo.obtain(-1, (JSONObject) jsonArray.get(i));
                    mFriendInfoList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cached list goes to the adapter unfiltered; no search text has been applied yet.
            mAdapter.setData(mFriendInfoList);
            mAdapter.notifyDataSetChanged();
        }

        RongYunServer.getInstance().getFriendCheckList(String.valueOf(loginInfo.getUserId()), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                JSONArray jsonArray = (JSONArray) result;
                // An empty server reply keeps the cached list on screen and skips resetRelation,
                // so the local cache is left as it was.
                if (jsonArray.length() > 0) {
                    mFriendInfoList.clear();

                    // Maps each user id to its relation value, giving resetRelation the full
                    // server-side set for this user.
                    SparseIntArray sparseArray = new SparseIntArray(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            TechInfo info = TechInfo.obtain(-1, (JSONObject) jsonArray.get(i));
                            mFriendInfoList.add(info);

                            sparseArray.put(info.getUserId(), info.getRelation());

                            // Each entry is stored as soon as it parses; an entry that throws
                            // JSONException is skipped and also left out of the sparse array.
                            SqliteHelper.getInstance().insertUserRelation(loginInfo.getUserId(), info.getUserId(), info.getRelation());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Refiltering with the current box text keeps an active search applied to the
                    // freshly loaded data.
                    filterData(mFilter.getText().toString());

                    SqliteHelper.getInstance().resetRelation(loginInfo.getUserId(), sparseArray);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * An empty key copies the whole list; otherwise the match is a case-insensitive substring test
     * on the nickname, so the key "an" keeps "Daniel" because "DANIEL" contains "AN".
     */
    private void filterData(String key) {
        filterDataList.clear();

        //检索list
        if (TextUtils.isEmpty(key)) {
            filterDataList.addAll(mFriendInfoList);
        } else {
            for (TechInfo info : mFriendInfoList) {
                if (info.getNickName().toUpperCase().contains(key.toUpperCase())) {
                    filterDataList.add(info);
                }
            }
        }

        //设置数据源
        mAdapter.setData(filterDataList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_img) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's current data, which is the filtered list, so the id
        // comes from the row actually tapped.
        FriendRelationAdapter adapter = (FriendRelationAdapter) adapterView.getAdapter();
        TechInfo info = (TechInfo) adapter.getItem(position);
        int userId = info.getUserId();
        Intent intent = new Intent(mContext, FriendInfoActivity.class);
        intent.putExtra("user_id_key", userId);
        startActivity(intent);
    }

    @Override
    public void onAcceptFriend(final TechInfo friend) {
        if (loginInfo == null) {
            return;
        }

        RongYunServer.getInstance().acceptFriend(String.valueOf(loginInfo.getUserId()), String.valueOf(friend.getUserId()), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                ToastUtil.showTipMessage(NewFriendActivity.this, getString(R.string.addFriendSuccess));
                // Only the local list changes; no SQLite write happens on accept.
                mFriendInfoList.remove(friend);
                filterData(mFilter.getText().toString());
            }

            @Override
            public void onError(String error) {
                ToastUtil.showTipMessage(NewFriendActivity.this, getString(R.string.addFriendFail));
            }
        });
    }

    @Override
    public void onRejectFriend(final TechInfo friend) {
        if (loginInfo == null) {
            return;
        }

        RongYunServer.getInstance().rejectFriend(String.valueOf(loginInfo.getUserId()), String.valueOf(friend.getUserId()), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                // Rejection is also recorded locally as relation 0 for this pair, so the cache
                // agrees with the server.
                SqliteHelper.getInstance().insertUserRelation(loginInfo.getUserId(), friend.getUserId(), 0);

                ToastUtil.showTipMessage(NewFriendActivity.this, getString(R.string.refushFriendSuccess));
                mFriendInfoList.remove(friend);
                filterData(mFilter.getText().toString());
            }

            @Override
            public void onError(String error) {
                ToastUtil.showTipMessage(NewFriendActivity.this, getString(R.string.refushFriendFail));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language so resources for this screen
        // resolve in that locale.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
