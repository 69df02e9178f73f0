/*
 * Shows the logged-in account's friends, sorted by initial and then by name, with a letter header
 * at each new initial. A group-chat entry sits above them for accounts that are not user accounts.
 * getListData builds the list through the initial, sort and header passes. onCreate shows that
 * list at once, then rebuilds it with the refresh flag on the shared executor and swaps it in on
 * the UI thread. The search box filters the current list by name. In select mode a tapped friend,
 * or a group returned from GroupListActivity, is sent back as a result with its id, name and
 * conversation type, and the screen finishes.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.GroupListActivity;
import com.lanmerel.femv2.adapter.RongContactListAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.ContactInfo;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.GetInitial;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongContactListActivity extends BaseActivity {
    private static final String TAG = RongContactListActivity.class.getSimpleName();

    /**
     * Conversation types written under SELECT_CONVERSATION_TYPE_KEY in the result: group from
     * onActivityResult, user from the friend click.
     */
    public static final int CONVERSATION_TYPE_GROUP = 0;
    public static final int CONVERSATION_TYPE_USER = 1;

    public static final String SELECT_CONVERSATION_TYPE_KEY = "select_conversation_type_key";

    private static final int GROUP_SELECT_REQ_CODE = 100;

    public static final String ACTIVITY_TYPE_KEY = "activity_type_key";

    /**
     * Read from ACTIVITY_TYPE_KEY in onCreate, defaulting to conversation mode; only select mode
     * sets a result.
     */
    public static final int ACTIVITY_TYPE_CONVERSATION = 0;
    public static final int ACTIVITY_TYPE_SELECT = 1;

    private int activityType;

    public static final String SELECT_NAME_KEY = "select_name_key";

    public static final String SELECT_ID_KEY = "select_id_key";

    public static final String GROUP_TYPE_KEY = "group_type_key";

    public static final int CONVERSATION_TYPE_DEF = 1;

    public static final String TITLE = "title";

    public static final String ORIENTATION = "orientation";

    private SearchEditText searchEt;

    private ListView listView;

    private RongContactListAdapter adapter;

    /**
     * The full sorted list that the search filters. The background reload replaces it whole, and
     * the filter never narrows it in place.
     */
    private List<ContactInfo> contactInfoList = new ArrayList<>();

    private static final int SALE_GROUP_SELECT_REQ_CODE = 101;
    private static final int TECH_GROUP_SELECT_REQ_CODE = 102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_contact_list);

        // Any exception while reading the title or mode is printed and skipped; activityType then
        // keeps its field default of 0, conversation mode.
        try {
            TextView tvTitle = (TextView) findViewById(R.id.activity_title);
            tvTitle.setText(getIntent().getStringExtra(TITLE));

            activityType = getIntent().getIntExtra(ACTIVITY_TYPE_KEY, ACTIVITY_TYPE_CONVERSATION);
            if (ACTIVITY_TYPE_SELECT == activityType) {
                // Set up front so that leaving select mode without a pick, by back or
                // onClickBackImg, reports a cancel.
                setResult(Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchEt = (SearchEditText) findViewById(R.id.filterEdit);
        setSearchEditTextChangeListener(searchEt);

        listView = (ListView) findViewById(R.id.listView);

        // First fill from getListData(false) on the UI thread, so the list shows before the reload
        // further down.
        contactInfoList = getListData(false);
        adapter = new RongContactListAdapter(this, contactInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactInfo contactInfo = (ContactInfo) adapter.getItem(position);
                // The group entry opens the group list to pick from; a friend is the pick itself.
                if (1 == contactInfo.getType()) {
                    Intent intent = new Intent(RongContactListActivity.this, GroupListActivity.class);
                    // Passes whether this screen is in select mode, as a boolean under the same
                    // key.
                    intent.putExtra(ACTIVITY_TYPE_KEY, ACTIVITY_TYPE_SELECT == activityType);
                    startActivityForResult(intent, GROUP_SELECT_REQ_CODE);
                } else if (ACTIVITY_TYPE_SELECT == activityType) {
                    Intent intent = new Intent();
                    // The id goes back as a String, the same type the group path forwards from
                    // GroupListActivity's result.
                    intent.putExtra(SELECT_ID_KEY, String.valueOf(contactInfo.getId()));
                    intent.putExtra(SELECT_NAME_KEY, contactInfo.getName());
                    intent.putExtra(SELECT_CONVERSATION_TYPE_KEY, CONVERSATION_TYPE_USER);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        //刷新数据
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // getListData builds a new list; the field and the adapter keep the old one until
                // they are handed the new one on the UI thread.
                final List<ContactInfo> newList = getListData(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field and adapter are only reset on the UI thread. The loading above
                        // runs on the shared executor.
                        contactInfoList = newList;
                        adapter.resetData(contactInfoList);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // A group pick is forwarded only in select mode. Its id and name are copied from
                // GroupListActivity's result and tagged CONVERSATION_TYPE_GROUP, then this screen
                // closes as well.
                case GROUP_SELECT_REQ_CODE:
                    switch (activityType) {
                        case ACTIVITY_TYPE_CONVERSATION:
                            break;
                        case ACTIVITY_TYPE_SELECT:
                            Intent intent = new Intent();
                            intent.putExtra(SELECT_ID_KEY, data.getStringExtra(SELECT_ID_KEY));
                            intent.putExtra(SELECT_NAME_KEY, data.getStringExtra(SELECT_NAME_KEY));
                            intent.putExtra(SELECT_CONVERSATION_TYPE_KEY, CONVERSATION_TYPE_GROUP);

                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                    }
                    break;
                // Other request codes, and any result that is not OK, go to the default handling.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClickBackImg(View v) {
        finish();
    }

    /**
     * Returns null after a toast when no login info exists. Otherwise friends get initials, are
     * sorted and get header flags, and are appended after the group entries.
     */
    private List<ContactInfo> getListData(boolean blRefresh) {
        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
        if (null == loginInfo) {
            ToastUtil.showTipMessage(this, getString(R.string.askLoginTech));
            return null;
        }
        List<ContactInfo> userInfoList = getContactUserInfoList(loginInfo.getUserId(), blRefresh);
        List<ContactInfo> groupInfoList = getContactGroupInfoList();

        userInfoList = setTitleForContactInfoList(userInfoList);
        userInfoList = resortContactInfo(userInfoList);
        // Header flags are set on the friend list alone, so the group entry does not take part in
        // the letter runs here.
        userInfoList = setTitleCanShowForContactInfoList(userInfoList);

        // A new list, returned: the list the adapter shows is not changed under it.
        List<ContactInfo> resultList = new ArrayList<>(groupInfoList);
        resultList.addAll(userInfoList);

        return resultList;
    }

    private List<ContactInfo> getContactGroupInfoList() {
        List<ContactInfo> contactInfoList = new ArrayList<>();

        if (UserLoginManager.getInstance().isLogin()) {
            LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
            if (!loginInfo.isUser()) {
                // The group entry has id 0, its icon's resource id as a string, and type 1, which
                // the item click treats as the entry that opens the group list.
                ContactInfo contactInfo = new ContactInfo(0, getString(R.string.groupchat), String.valueOf(R.mipmap.group_chat), 1);
                contactInfo.setCount(0);
                contactInfoList.add(contactInfo);
            }
        }

        return contactInfoList;
    }

    private List<ContactInfo> getContactUserInfoList(int userId, boolean blRefresh) {
        List<ContactInfo> convertList = new ArrayList<>();

        // Friends arrive grouped under string keys. The keys are dropped and every list is
        // flattened into type 0 items in the map's iteration order, which the later sort
        // overrides.
        Map<String, List<UserInfo>> mapGroup = UserInfoManager.getFriendsSyn(userId, blRefresh);
        if (null != mapGroup) {
            Iterator<String> iterator = mapGroup.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<UserInfo> userInfoList = mapGroup.get(key);
                // 转换成ContactInfo
                for (UserInfo userInfo : userInfoList) {
                    ContactInfo contactInfo = new ContactInfo(
                            userInfo.getUserId(),
                            userInfo.getNickName(),
                            userInfo.getAvatar(),
                            0,
                            userInfo.getAccount());

                    convertList.add(contactInfo);
                }
            }
        }

        return convertList;
    }

    //根据名称过滤联系人搜索结果
    private List<ContactInfo> filterContactInfoByName(List<ContactInfo> datas, String name) {
        List<ContactInfo> resultList = new ArrayList<>();

        for (ContactInfo contactInfo : datas) {
            // Case-sensitive substring match on the name, keeping the input order.
            if (contactInfo.getName().contains(name)) {
                resultList.add(contactInfo);
            }
        }

        return resultList;
    }

    //根据名称排序联系人
    private List<ContactInfo> resortContactInfo(List<ContactInfo> datas) {
        if (null == datas || 1 > datas.size()) {
            return datas;
        }

        // Sorts by initial, then by name within each run of equal initials. Bo(B), Al(A), Ann(A)
        // becomes Al, Ann, Bo after the initial sort; then the A run [Al, Ann] and the B run [Bo]
        // are each name-sorted and appended.
        datas = resortContactInfoByFirstChar(datas);

        List<ContactInfo> resultList = new ArrayList<>(datas.size());
        List<ContactInfo> tempList = new ArrayList<>(datas.size());

        char firstChar = datas.get(0).getFirstChar();
        // This flag is recomputed later by setTitleCanShowForContactInfoList.
        datas.get(0).setShowTitle(true);

        for (ContactInfo contactInfo : datas) {
            // A new initial closes the run held in tempList. The run is name-sorted, copied out
            // and cleared, and then the current item starts the next run.
            if (firstChar != contactInfo.getFirstChar() && 0 < tempList.size()) {
                if (1 < tempList.size()) {
                    tempList = resortContactInfoByName(tempList);
                }

                resultList.addAll(tempList);
                tempList.clear();
                firstChar = contactInfo.getFirstChar();
            }

            tempList.add(contactInfo);
        }

        // The last run has no following initial to close it, so it is flushed here.
        if (0 < tempList.size()) {
            if (1 < tempList.size()) {
                tempList = resortContactInfoByName(tempList);
            }

            resultList.addAll(tempList);
        }

        return resultList;
    }

    private List<ContactInfo> resortContactInfoByName(List<ContactInfo> datas) {
        if (null == datas || 1 > datas.size()) {
            return datas;
        }

        Collections.sort(datas, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo lhs, ContactInfo rhs) {
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive.
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return datas;
    }

    private List<ContactInfo> resortContactInfoByFirstChar(List<ContactInfo> datas) {
        if (null == datas || 1 > datas.size()) {
            return datas;
        }

        Collections.sort(datas, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo lhs, ContactInfo rhs) {
                // The difference of two chars always fits in an int, so it cannot overflow: 'A'
                // minus 'C' gives -2.
                return lhs.getFirstChar() - rhs.getFirstChar();
            }
        });

        return datas;
    }

    private List<ContactInfo> setTitleForContactInfoList(List<ContactInfo> datas) {
        if (null != datas && 1 <= datas.size()) {
            for (ContactInfo contactInfo : datas) {
                if (0 == contactInfo.getType()) {
                    // Only type 0 items, the friends, get an initial; the list is changed in place
                    // and returned.
                    contactInfo.setFirstChar(GetInitial.getGBKpy(contactInfo.getName(), null));
                }
            }
        }

        return datas;
    }

    private List<ContactInfo> setTitleCanShowForContactInfoList(List<ContactInfo> datas) {
        // The first item always gets a header. A later item gets one only if it is type 0 and its
        // initial differs from the last header's; every other item is cleared. Initials A, A, B
        // give true, false, true.
        if (null != datas && 1 <= datas.size()) {
            char firstChar = datas.get(0).getFirstChar();
            datas.get(0).setShowTitle(true);

            for (ContactInfo contactInfo : datas) {
                if (firstChar != contactInfo.getFirstChar() && 0 == contactInfo.getType()) {
                    contactInfo.setShowTitle(true);
                    firstChar = contactInfo.getFirstChar();
                } else {
                    // The identity check keeps the first item's header from being cleared when the
                    // first item reaches this branch.
                    if (datas.get(0) != contactInfo) {
                        contactInfo.setShowTitle(false);
                    }
                }
            }
        }

        return datas;
    }

    private void setSearchEditTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<ContactInfo> datas;
                try {
                    // Empty text restores the full list. Its headers are recomputed because
                    // filtering sets flags on the same ContactInfo objects that the full list
                    // holds.
                    if (StringUtils.isEmpty(s.toString())) {
                        datas = setTitleCanShowForContactInfoList(contactInfoList);

                        adapter.resetData(contactInfoList);
                    } else {
                        // The filtered list gets its own headers, so each shown letter run starts
                        // with one.
                        datas = filterContactInfoByName(contactInfoList, s.toString());
                        datas = setTitleCanShowForContactInfoList(datas);

                        adapter.resetData(datas);
                    }
                } catch (Exception e) {
                    // On failure the stack trace is printed and the adapter keeps what it showed.
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
