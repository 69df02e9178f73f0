/*
 * Lets the user find another user by a text query, shows any local database hit at once, then
 * replaces it with the server's results. On submit, the query gets the zone text as a prefix
 * unless that text equals the default-zone string. The query is then checked in SqliteHelper and
 * always sent to RongYunServer. Each server result is written back into the local user table, and
 * the list is refreshed only while the activity is in front. Tapping a row either returns that
 * user to the caller or opens FriendInfoActivity, as chosen by the NEXT_STEP_KEY extra. The zone
 * prefix comes back from CountryZoneActivity under request code 35.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.SearchUserAdapter;
import com.lanmerel.femv2.model.tech.BasicInfo;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity{
    private final static String TAG = "SearchUserActivity";
    /**
     * Extra key under which the tapped BasicInfo is handed back to the caller when nextStep is
     * NEXT_STEP_NO.
     */
    public final static String USER_INFO_KEY = "user_info_key";
    /**
     * NEXT_STEP_NO and NEXT_STEP_ADD_NEW_FRIEND are the values read from the NEXT_STEP_KEY extra
     * and decide what a row tap does.
     */
    public final static int NEXT_STEP_NO = 0;
    public final static int NEXT_STEP_ADD_NEW_FRIEND = 1;
    public final static String NEXT_STEP_KEY = "next_step_key";


    private SearchUserAdapter adapter;
    private TextView zoneTextView;
    /**
     * One list holds the shown users for both the local hit and the server results; it is cleared
     * and refilled before each hand-off to the adapter.
     */
    private List<BasicInfo> userList = new ArrayList<>();


    private BusinessStateDlg stateDlg;
    private int nextStep;
    /**
     * True only between onResume and onPause; the server callback updates the on-screen list only
     * while it is true.
     */
    private boolean isFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A caller that sets no extra gets NEXT_STEP_NO, so a tap returns a result and closes.
        nextStep = getIntent().getIntExtra(NEXT_STEP_KEY, NEXT_STEP_NO);

        setContentView(R.layout.activity_search_user);
        adapter = new SearchUserAdapter(this);
        zoneTextView = findViewById(R.id.zoneTextView);

        TextView textView = findViewById(R.id.activity_title);
        textView.setText(getString(R.string.searchUser));
        int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);  //获取搜索图标的id
        final SearchView searchView = findViewById(R.id.searchView);
        // Only a language containing "zh" presets the zone to +86; otherwise the layout's own text
        // stays, and the submit handler compares it with the default-zone string.
        if (LanguageChange.getLanguage().contains("zh")) {
            zoneTextView.setText("+86");
        }
        ImageView imageView = searchView.findViewById(id);
        // Zero-by-zero layout params collapse the built-in magnifier icon so it takes no room in
        // the SearchView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        imageView.setLayoutParams(lp);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ForgetPasswordActivity.hiddenSoftKeyBoard(SearchUserActivity.this, null);

                ForgetPasswordActivity.hiddenSoftKeyBoard(SearchUserActivity.this, null);
                searchView.clearFocus();

                // Example: zone "+86" and query "123" become "+86123"; if the zone text still
                // equals the defaultZone string, the query is sent unchanged.
                if (!zoneTextView.getText().toString().equals(getString(R.string.defaultZone)))
                    query = zoneTextView.getText().toString()+query;

                JSONObject jsonObject = SqliteHelper.getInstance().getUserInfo(query);
                // getUserInfo answers {} when no row matches: that is no hit.
                if (null != jsonObject && jsonObject.length() > 0) {
                    // A local hit is shown at once with no progress dialog, and the server is
                    // still asked; its results then replace this single entry.
                    userList.clear();
                    BasicInfo basicInfo = new BasicInfo
                            (JsonUtil.getInt(jsonObject, "id"),
                                    JsonUtil.getString(jsonObject, "nick_name"), JsonUtil.getString(jsonObject, "avatar"));
                    userList.add(basicInfo);
                    adapter.setUserList(userList);

                    searchFromServer(query);
                }
                else {
                    // Without a local hit the "searching" dialog is shown; both server callbacks
                    // dismiss it.
                    showProcessState(getString(R.string.searching));
                    searchFromServer(query);
                }

                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView, so no search runs per
                // keystroke.
                return false;
            }
        });

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BasicInfo userInfo = (BasicInfo) adapter.getItem(position);
                switch (nextStep) {
                    case SearchUserActivity.NEXT_STEP_NO:
                        Intent intent = new Intent();
                        // The cast to Parcelable requires BasicInfo to implement it; the caller
                        // reads it back under USER_INFO_KEY.
                        intent.putExtra(SearchUserActivity.USER_INFO_KEY, (Parcelable) userInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SearchUserActivity.NEXT_STEP_ADD_NEW_FRIEND:
                        // This branch opens the friend screen with only the user id and keeps this
                        // activity open, so the user can go back and pick again.
                        intent = new Intent(SearchUserActivity.this, FriendInfoActivity.class);
                        intent.putExtra("user_id_key", userInfo.getUserId());
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void searchFromServer(String query) {
        // The callback casts the result to JSONArray, so the server layer must deliver one; both
        // paths dismiss the progress dialog, which does nothing if it was never shown.
        RongYunServer.getInstance().searchUser(query, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                dismissProcessState();

                JSONArray jsonArray = (JSONArray) result;
                // An empty array only shows a failure toast and leaves whatever is on screen,
                // including a local hit, in place.
                if (jsonArray.length() < 1) {
                    ToastUtil.showTipMessage(SearchUserActivity.this, getString(R.string.searchFriendFailed));
                    return;
                }

                // Results are gathered in a separate list, so userList is replaced only once,
                // after every entry has been handled.
                List<BasicInfo> tempList = new ArrayList<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    // A malformed entry is skipped with a stack trace and the loop goes on with
                    // the rest.
                    try {
                        JSONObject jsonObject = (JSONObject) (jsonArray.get(index));
                        BasicInfo basicInfo = new BasicInfo
                                (JsonUtil.getInt(jsonObject, "userId"),
                                        JsonUtil.getString(jsonObject, "userName"),
                                        JsonUtil.getString(jsonObject, "icon"));

                        tempList.add(basicInfo);

                        // Upsert by row count: the update returns how many rows changed, so 0 for
                        // unknown user 7 means no row exists and a full row is inserted; any
                        // higher count means the row exists, and its avatar is updated as well.
                        long numbers = SqliteHelper.getInstance().updateUserInfo(basicInfo.getUserId(), "nick_name", basicInfo.getNickName());
                        if (numbers < 1) {
                            SqliteHelper.getInstance().insertUserInfo(basicInfo.getUserId(), basicInfo.getNickName(), basicInfo.getAvatar());
                        } else {
                            SqliteHelper.getInstance().updateUserInfo(basicInfo.getUserId(), "avatar", basicInfo.getAvatar());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Results that arrive after onPause are still saved to the database but not put on
                // screen.
                if (isFront) {
                    userList.clear();
                    userList.addAll(tempList);
                    adapter.setUserList(userList);
                }
            }

            @Override
            public void onError(String errMsg) {
                dismissProcessState();
                ToastUtil.showTipMessage(SearchUserActivity.this, null == errMsg ?
                        getString(R.string.searchFriendFailed) : errMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 35 is the request code used in onCountyZone; every other result goes to the base class.
        if (requestCode == 35 && resultCode == RESULT_OK && data != null) {
            CountryZoneInfo countryZoneInfo = data.getParcelableExtra("country_zone_ret_key");
            if (null != countryZoneInfo) {
                // Locale.ENGLISH keeps the digits unlocalised, so country number "44" becomes
                // "+44" on every device language.
                zoneTextView.setText(String.format(Locale.ENGLISH,
                        "+%s", countryZoneInfo.getCountryNo()));
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Hides the keyboard and opens the country zone picker, whose answer arrives in
     * onActivityResult under code 35.
     */
    public void onCountyZone(View view) {
        ForgetPasswordActivity.hiddenSoftKeyBoard(SearchUserActivity.this, null);

        Intent intent = new Intent(this, CountryZoneActivity.class);
        startActivityForResult(intent, 35);

    }

    public void onClickBackImg(View view) {
        finish();
    }


    /**
     * Creates the dialog lazily, reuses it afterwards, and only changes the message when it is
     * already showing.
     */
    public  void showProcessState(String message) {
        if (null == stateDlg) {
            stateDlg = new BusinessStateDlg(this);
        }

        stateDlg.setMessage(message);
        if (!stateDlg.isShowing())
            stateDlg.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissProcessState() {
        if (null != stateDlg && stateDlg.isShowing())
            stateDlg.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language so resources for this screen resolve in
        // that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
