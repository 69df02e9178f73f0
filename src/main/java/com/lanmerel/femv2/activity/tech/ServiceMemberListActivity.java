/*
 * Shows a searchable list of members loaded through UserInfoManager and returns the id of the one
 * the user taps. The MEMBER_TYPE extra decides which of the two loaders reloadData runs. Each
 * loader's success callback passes the list to showData, which sorts it by nickname and gives it
 * to the adapter. Text typed in the search field is passed to the adapter's filter on each change.
 * onItemClick returns the chosen id as a string under SELECT_USER_ID with RESULT_OK, and any other
 * exit leaves the preset RESULT_CANCELED.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.ServiceMemberAdapter;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceMemberListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    public static final String SELECT_USER_ID = "select_user_id";
    public static final String MEMBER_TYPE = "member_type";

    /**
     * 销售人员列表
     */
    public static final int MEMBER_TYPE_SALESMEN = 0;
    /**
     * 技术人员列表
     */
    public static final int MEMBER_TYPE_TECHNICIAN = 1;

    public SearchEditText edit;
    public ListView mListView;
    private ServiceMemberAdapter adapter;

    /**
     * Keeps its default of 0, the salesmen list, unless the intent supplies another value.
     */
    private int memberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_member_list);
        // The adapter must exist before initView runs, because initView attaches it to the
        // ListView and the search watcher calls it.
        adapter = new ServiceMemberAdapter(this);
        initView();
        setResult(Activity.RESULT_CANCELED);

        try {
            // getIntExtra falls back to 0 when the extra is absent, so a caller that omits
            // MEMBER_TYPE gets the salesmen list.
            memberType = getIntent().getIntExtra(MEMBER_TYPE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        reloadData();
    }

    private void reloadData() {
        // Only 0 selects salesmen. Every other value, including an unknown one such as 5, loads
        // the technician list.
        if (memberType == MEMBER_TYPE_SALESMEN) {
            initSalesmenData();
        } else {
            initTechnicianData();
        }
    }

    /**
     * 销售人员列表
     */
    private void initSalesmenData() {
        // This call differs from the one in initTechnicianData only in its first argument, 2 here
        // and 3 there.
        UserInfoManager.getManagerList(2, true, false, 3, new UserInfoManager.Callback() {
            @Override
            public void onSuccess(Object obj, boolean fromServer) {
                // The callback's Object is cast unchecked to a list of UserInfo. A null result is
                // ignored and leaves whatever the adapter already shows.
                List<UserInfo> userInfoList = (List<UserInfo>) obj;
                if (userInfoList != null) {
                    showData(userInfoList);
                }
            }

            @Override
            public void onError(String errorMsg, boolean isNetError) {
                // Only network failures produce a toast. Any other error is dropped silently.
                if (isNetError) {
                    ToastUtil.showTipMessage(ServiceMemberListActivity.this, getString(R.string.getUserInfoFailed));
                }
            }
        });
    }

    /**
     * 技术人员列表
     */
    private void initTechnicianData() {
        UserInfoManager.getManagerList(3, true, false, 3, new UserInfoManager.Callback() {
            @Override
            public void onSuccess(Object obj, boolean fromServer) {
                List<UserInfo> userInfoList = (List<UserInfo>) obj;
                if (userInfoList != null) {
                    showData(userInfoList);
                }
            }

            @Override
            public void onError(String errorMsg, boolean isNetError) {
                if (isNetError) {
                    ToastUtil.showTipMessage(ServiceMemberListActivity.this, getString(R.string.getUserInfoFailed));
                }
            }
        });
    }

    private void showData(List<UserInfo> userInfoList) {
        // Sorts the received list in place, so the adapter gets it already ordered.
        sortMemberList(userInfoList);
        adapter.setData(userInfoList);
    }

    private void sortMemberList(List<UserInfo> memberList) {
        if (memberList == null) {
            return;
        }

        Collections.sort(memberList, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo userInfo1, UserInfo userInfo2) {
                // String.compareTo orders by character code, so it is case-sensitive. For example,
                // "Zoe" sorts before "adam".
                return userInfo1.getNickName().compareTo(userInfo2.getNickName());
            }
        });
    }

    private void initView() {
        edit = (SearchEditText) findViewById(R.id.filter_edit);
        mListView = (ListView) findViewById(R.id.member_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);

        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters on every keystroke using the full current text. Clearing the field
                // passes an empty string to filterData.
                adapter.filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String title = getString(R.string.canSelectMemberList);

        TextView titleTv = (TextView) findViewById(R.id.activity_title);
        titleTv.setText(title);
    }

    public void onClickBackImg(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the adapter's getItem, and a null item makes the tap do
        // nothing.
        UserInfo userInfo = (UserInfo) adapter.getItem(position);
        if (userInfo != null) {
            Intent intent = new Intent();
            // The int id is sent as a String, for example 42 becomes "42", so callers must read
            // SELECT_USER_ID as a string extra.
            String userId = Integer.toString(userInfo.getId());
            intent.putExtra(SELECT_USER_ID, userId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
