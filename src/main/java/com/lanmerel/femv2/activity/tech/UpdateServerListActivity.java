/*
 * Lets the user choose services from a list and sends the chosen ids back to the calling screen.
 * The caller passes two Parcelable arrays of TechInfo.Service in the intent: "selected_list" for
 * the current choices and "all_list" for every choice on offer. When "all_list" is missing,
 * onResume fetches the full list once from RongYunServer. The adapter tracks the checked rows, and
 * submit returns their ids as an Integer list under "selected_list" with RESULT_OK.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.UpdataServerListAdapter;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServerListActivity extends BaseActivity {

    public ImageView mBackImg;
    public Button mSubmitBtn;
    public ListView mServerLV;

    public Context mContext;

    List<TechInfo.Service> allServices;
    /**
     * Always a non-null list, so the adapter can receive it even when the intent carries no
     * "selected_list".
     */
    List<TechInfo.Service> selectedServices = new ArrayList<TechInfo.Service>();

    UpdataServerListAdapter mServerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that the back image, or any exit other than submit, reports RESULT_CANCELED
        // to the caller.
        this.setResult(RESULT_CANCELED);
        mContext = this;
        setContentView(R.layout.activity_update_server_list);

        initView();
        mServerListAdapter = new UpdataServerListAdapter(this);
        mServerLV.setAdapter(mServerListAdapter);


        // 获取传值
        Parcelable[]parcelable = getIntent().getParcelableArrayExtra("selected_list");
        Parcelable[]allparcelable = getIntent().getParcelableArrayExtra("all_list");
        if (parcelable != null) {
            for (Parcelable service : parcelable) {
                selectedServices.add((TechInfo.Service) service);
            }
        }

        if (allparcelable != null) {
            // A non-null allServices here is the signal onResume uses to skip the network fetch;
            // with 3 entries in "all_list", the adapter shows those 3 and no request is made.
            allServices = new ArrayList<TechInfo.Service>(allparcelable.length);
            for (Parcelable s : allparcelable) {
                allServices.add((TechInfo.Service) s);
            }
            mServerListAdapter.setData(allServices, selectedServices);
        }


    }

    @Override
    protected void onResume(){
        super.onResume();

        // The empty list is assigned before the request starts, so a later onResume sees a
        // non-null list and returns, and the fetch runs at most once per activity instance.
        if (allServices == null) {
            allServices = new ArrayList<TechInfo.Service>();
        }else {
            return;
        }

        showLoadingProgress();
        RongYunServer.getInstance().getServiceList(new IRSHttpReqCallback() {
            @Override
            public void onResult(Object o) {
                dismissLoadingProgress();

                JSONArray array = (JSONArray) o;
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // An element that is not a valid JSONObject service is logged and
                            // skipped, and the remaining elements are still added.
                            allServices.add(TechInfo.Service.obtain((JSONObject) array.get(i)));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when the result is null, so the adapter then gets an empty list
                // instead of never being set.
                mServerListAdapter.setData(allServices, selectedServices);
            }

            @Override
            public void onError(String s) {
                // On error the adapter is not updated and keeps any data set earlier.
                dismissLoadingProgress();
            }
        });
    }

    private void showLoadingProgress() {

    }

    private void dismissLoadingProgress() {

    }

    public void initView() {
        mBackImg = (ImageView) findViewById(R.id.setting_img);
        mSubmitBtn = (Button) findViewById(R.id.submit_server_bt);
        mServerLV = (ListView) findViewById(R.id.server_list);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_img:
                finish();
                break;
            case R.id.submit_server_bt:
                // The same key as the input is reused for the result, but it now carries integer
                // ids instead of Service parcelables.
                List<Integer> ids = mServerListAdapter.getSelectedIds();
                Log.e("", "ids:" + ids);
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("selected_list", (ArrayList<Integer>) ids);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before the activity is created, so
        // layouts and strings load in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));    //语言更改
    }
}
