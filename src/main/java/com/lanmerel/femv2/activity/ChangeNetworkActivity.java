package com.lanmerel.femv2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.http.HttpServerReq;
import com.lanmerel.log.FLog;

/**
 * Lets the user say which network the servers are reached through: the internet (0) or the
 * maker's intranet (1, where every request goes to the fixed host). The row position is the type.
 * The choice is stored under SharedDataManager.CHANGE_NETWORK and handed at once to ServerConf
 * and HttpServerReq.
 */
public class ChangeNetworkActivity extends BaseActivity {
    private static final String TAG = "ChangeNetworkActivity";
    private static final int NETWORK_INTERNET = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_network);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.change_network_title));

        final SharedDataManager.SharedData share = SharedDataManager.crop().getSharedData(this);
        ListView listView = findViewById(R.id.network_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.change_network_internet), getString(R.string.change_network_intranet)}));
        listView.setItemChecked(share.get(SharedDataManager.CHANGE_NETWORK, NETWORK_INTERNET), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FLog.log(TAG, "onItemClick", "network type " + position);
                share.put(SharedDataManager.CHANGE_NETWORK, position);
                ServerConf.setNetWorkType(position);
                HttpServerReq req = HttpServerReq.getInstance();
                if (req != null) {
                    req.changeNetwork(position);
                }
                finish();
            }
        });
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
