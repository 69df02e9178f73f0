/*
 * Shows a searchable list of country zones and returns the tapped one to the caller under
 * COUNTRY_ZONE_RET_KEY. Zone data first comes from locally stored JSON through the presenter. When
 * that parse yields null, the data is downloaded with getZoneList, parsed, saved through the
 * presenter and shown. originDataMap holds the full parsed set and temDataMap the set on display;
 * each change in the search text rebuilds temDataMap from originDataMap for the current language.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.CountryZoneAdapter;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.presenter.CountryZonePresenter;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;
import java.util.Map;

public class CountryZoneActivity extends BaseActivity {
    private static final String TAG = CountryZoneActivity.class.getSimpleName();
    public static final String COUNTRY_ZONE_RET_KEY = "country_zone_ret_key";

    CountryZoneAdapter adapter;
    private ListView listView;
    private BusinessStateDlg stateDlg;
    private CountryZonePresenter presenter;
    /**
     * Lock guarding the filter-and-reset step in onQueryTextChange.
     */
    private final Object searchLock = new byte[0];

    private Map<String, List<CountryZoneInfo>> originDataMap;
    private Map<String, List<CountryZoneInfo>> temDataMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so leaving without a pick returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        presenter = new CountryZonePresenter(this);
        setContentView(R.layout.activity_country_zone);
        TextView actTitle = findViewById(R.id.activity_title);
        actTitle.setText(getString(R.string.countryZone));
        ImageView backImg = (ImageView) findViewById(R.id.setting_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // Adapter created before any data is loaded; initZoneData fills it through resetData.
        adapter = new CountryZoneAdapter(this, temDataMap);
        listView.setAdapter(adapter);
        initZoneData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // 把返回数据存入Intent
                Object item = adapter.getItem(position);
                CountryZoneInfo info = (CountryZoneInfo) item;
                // The tapped item is cast to CountryZoneInfo and carried back as the result extra.
                intent.putExtra(COUNTRY_ZONE_RET_KEY, info);
                // 设置返回数据
                CountryZoneActivity.this.setResult(RESULT_OK, intent);
                CountryZoneActivity.this.finish();
                ForgetPasswordActivity.hiddenSoftKeyBoard(CountryZoneActivity.this, null);
            }
        });
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(TAG, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e(TAG, newText);
                // Filtering always starts from originDataMap, so each query applies to the full
                // set rather than to the previous result; on an exception the trace is printed and
                // the shown list stays unchanged.
                synchronized (searchLock) {
                    try {
                        temDataMap = presenter.filterData(newText, LanguageChange.getLanguageNO(), originDataMap);
                        adapter.resetData(temDataMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    private void initZoneData() {
        Map<String, List<CountryZoneInfo>> existZone = readDataFromLocal();
        // A null local parse sends the screen to the server, with a progress dialog shown during
        // the request.
        if (existZone == null) {
            showLoadingProgress();
            RongYunServer.getInstance().getZoneList(new IRSHttpReqCallback() {
                @Override
                public void onResult(Object data) {
                    dismissLoadingProgress();
                    if (data == null) {
                        loadDataFailed();
                    } else {
                        Map<String, List<CountryZoneInfo>> dataSet = presenter.initData(data.toString());
                        // Both maps point to the same full set until the first search.
                        temDataMap = originDataMap = dataSet;
                        // The raw response is saved through the presenter, and the next
                        // readCountryCodeListString can use it.
                        presenter.saveFile(data.toString());
                        adapter.resetData(temDataMap);
                    }
                }

                @Override
                public void onError(String message) {
                    dismissLoadingProgress();
                    loadDataFailed();
                }
            });
        } else {
            // readDataFromLocal has already assigned temDataMap, so the stored data is shown
            // without a request.
            adapter.resetData(temDataMap);
        }
    }

    /**
     * Shows a failure tip, waits one second, then closes the screen with the default cancelled
     * result.
     */
    private void loadDataFailed() {
        ToastUtil.showTipMessage(this, getString(R.string.downloadResFilesFailure));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Parses the stored JSON and assigns the result to both maps before returning it; initZoneData
     * treats a null return as no local data.
     */
    private Map<String, List<CountryZoneInfo>> readDataFromLocal() {
        String jsonInfo = presenter.readCountryCodeListString();
        Map<String, List<CountryZoneInfo>> dataSet = presenter.initData(jsonInfo);
        temDataMap = originDataMap = dataSet;
        return temDataMap;
    }

    private void showLoadingProgress() {
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(this);
        }
        stateDlg.setMessage(getString(R.string.loading));
        if (!stateDlg.isShowing()) stateDlg.show();
    }

    private void dismissLoadingProgress() {
        if (stateDlg != null && stateDlg.isShowing()) stateDlg.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's current language, so resources on this screen
        // resolve in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
