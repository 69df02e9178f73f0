/*
 * Shows a server-fetched list of support staff and lets the user switch the one assigned to them.
 * Each onResume refetches the list and marks the stored sell-server id in the adapter as current.
 * Tapping a row stores its union id in mSellServerId and reveals the save button. Saving calls
 * changeSeller, and on "UPDATED" it updates the stored id and the list, then shows a confirmation
 * dialog. Either the OK tap or a one-second timer posts a ChangeSellerBean on EventBus and
 * finishes with the new id as the result; they share one Handler so the tap can cancel the timer.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.SelectSupportAdapter;
import com.lanmerel.femv2.model.tech.ChangeCustomerBean;
import com.lanmerel.femv2.rongcloud.bean.ChangeSellerBean;
import com.lanmerel.femv2.ui.DividerItemDecoration;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.CustomWindowDialog;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择客服
 */

public class SelectSupportServiceActivity extends BaseActivity implements SelectSupportAdapter.OnClickListener{
    private final static String TAG = "SelectSupportServiceActivity";

    private TextView mTvSelect,mTitle,mSave;
    private RecyclerView rlCustomerList;
    private SelectSupportAdapter selectSupportAdapter;
    /**
     * mSellServerId holds the union id of the row tapped last; it stays null until a tap, and
     * saving sends no request while it is empty.
     */
    private String changeCustomerReason, mSellServerId;
    /**
     * The empty list is handed to the adapter when it is built; fetched data later goes in through
     * setData instead.
     */
    private List<ChangeCustomerBean> changeCustomerList;
    private String[] menuItems;
    private CustomWindowDialog mCustomWindowDialog;
    private YesNoDlg mDialog;
    private RongYunUserInfoManager userInfoManager;
    private BusinessStateDlg stateDlg;

    /**
     * Bound to the main looper and used only for the delayed auto-finish after a successful save.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_support_service);
        handler = new Handler(getMainLooper());
        initView();
    }

    public void initView(){
        mTitle = findViewById(R.id.activity_title);
        mTitle.setText(getResources().getString(R.string.string_select_customer_support));
        mSave = findViewById(R.id.tv_sure);

        changeCustomerList = new ArrayList<>();
        rlCustomerList = findViewById(R.id.rl_customer_list);
        selectSupportAdapter = new SelectSupportAdapter(this, changeCustomerList);
        rlCustomerList.setLayoutManager(new LinearLayoutManager(this));
        rlCustomerList.addItemDecoration(new DividerItemDecoration(1, getResources().getColor(R.color.divider_color)));
        rlCustomerList.setAdapter(selectSupportAdapter);
        selectSupportAdapter.setOnClickListener(this);

    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched before onSelectCustomerService because that call's callback reads
        // userInfoManager.
        userInfoManager = RongYunUserInfoManager.getInstance(getApplicationContext());

        // The staff list is requested again on every resume, not only on first creation.
        onSelectCustomerService();
        menuItems = getResources().getStringArray(R.array.arrays_change_customer_service_reason_list);
        // The current selection is marked only when user info exists and the stored id is
        // non-empty.
        if (userInfoManager.isUserInfoExists()) {
            String currentCustomerId = userInfoManager.getSellServerId();
            if (!TextUtils.isEmpty(currentCustomerId)) {
                selectSupportAdapter.setCurrentCustomerId(currentCustomerId);
            }
        }
    }

    public void onClickSave(View view) {
        // When no user info exists, reqId stays null and is passed to changeSeller as is.
        String reqId = null;
        if (userInfoManager.isUserInfoExists()) {
            reqId = userInfoManager.getUnionId();
        }

        showProcessState(this, getResources().getString(R.string.String_saving_customer));
        if (!TextUtils.isEmpty(mSellServerId)) {
            RongYunServerHttp.getInstance().changeSeller(reqId, mSellServerId, getResources().getString(R.string.string_first_select_customer_support), new IRSHttpReqCallback() {
                @Override
                public void onResult(Object result) {
                    if (result instanceof  String) {
                        String resultString = (String)result;
                        // Only the exact string "UPDATED" counts as success; any other string, or
                        // a result that is not a String, only closes the progress dialog.
                        if ("UPDATED".equals(resultString)) {
                            if (userInfoManager.isUserInfoExists()) {
                                // Stored locally so the next onResume marks this staff member as
                                // current.
                                userInfoManager.setSellServerId(mSellServerId);


                                selectSupportAdapter.setCurrentCustomerId(mSellServerId);
                                selectSupportAdapter.notifyDataSetChanged();
                                // The save button stays hidden until another row is tapped, since
                                // OnClick shows it again.
                                mSave.setVisibility(View.GONE);



                                mDialog = new YesNoDlg(SelectSupportServiceActivity.this);
                                mDialog.setTitle(getResources().getString(R.string.tip));
                                mDialog.show();
                                mDialog.setMsg(getResources().getString(R.string.String_you_have_chosen_customer_support));
                                mDialog.setBtnTitles(getResources().getString(R.string.OK), getResources().getString(R.string.close));
                                mDialog.setCallback(new IDlgBtnSelCallback() {
                                    @Override
                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                        mDialog.dismiss();
                                        // Removing every pending message on the shared handler
                                        // cancels the auto-finish, so the event, result and finish
                                        // each run once.
                                        handler.removeCallbacksAndMessages(null);

                                        ChangeSellerBean changeSellerBean = new ChangeSellerBean();
                                        changeSellerBean.setChange("ok");
                                        // Subscribers get a ChangeSellerBean with change "ok", and
                                        // the caller gets the new id under "seller_id".
                                        EventBus.getDefault().post(changeSellerBean);

                                        Intent intent = new Intent();
                                        intent.putExtra("seller_id", mSellServerId);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                                // Hiding the No button leaves a single-button dialog.
                                mDialog.setNoBtn(View.GONE);

                                // If OK is not tapped within 1000 ms, the same event, result and
                                // finish run on their own.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChangeSellerBean changeSellerBean = new ChangeSellerBean();
                                        changeSellerBean.setChange("ok");
                                        EventBus.getDefault().post(changeSellerBean);

                                        Intent intent = new Intent();
                                        intent.putExtra("seller_id", mSellServerId);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, 1000);
                            }
                        }
                    }
                    // Runs after the success branch too, so every result closes the progress
                    // dialog.
                    dismissProcessState();
                }

                @Override
                public void onError(final String errMsg) {
                    dismissProcessState();
                    // A failure shows the server's message in a single-button dialog whose button
                    // only closes it; the activity stays open.
                    mDialog = new YesNoDlg(SelectSupportServiceActivity.this);
                    mDialog.setTitle(getResources().getString(R.string.tip));
                    mDialog.show();
                    mDialog.setMsg(errMsg);
                    mDialog.setBtnTitles(getResources().getString(R.string.OK), getResources().getString(R.string.close));
                    mDialog.setCallback(new IDlgBtnSelCallback() {
                        @Override
                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setNoBtn(View.GONE);

                }
            });
        }

    }


    public void onSelectCustomerService(){
        // The result's text is parsed by Gson as a JSON array of ChangeCustomerBean.
        RongYunServerHttp.getInstance().queryByRoleid("1", new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                if(result != null){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ChangeCustomerBean>>() {
                    }.getType();
                    final List<ChangeCustomerBean> list = gson.fromJson(result.toString(), type);
                    // Select flags from the server are cleared when user info exists, so the mark
                    // depends only on setCurrentCustomerId.
                    if (userInfoManager.isUserInfoExists()) {
                        for (ChangeCustomerBean info : list) {
                            info.setSelect(false);
                        }
                    }
                    // setData is posted to the UI thread, so the adapter is changed there whatever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectSupportAdapter.setData(list);
                        }
                    });

                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    @Override
    public void OnClick(Object tag) {
        // The adapter passes the row's ChangeCustomerBean as the tag; only its union id is kept,
        // and nothing is sent until save.
        ChangeCustomerBean changeCustomerBean = (ChangeCustomerBean) tag;
        mSellServerId = changeCustomerBean.getUnionId();
        mSave.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the dialog lazily with the given context, then updates its message and shows it if
     * it is hidden.
     */
    public void showProcessState(Context context, String message) {
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(context);
        }
        stateDlg.setMessage(message);
        if (!stateDlg.isShowing()){
            stateDlg.show();
        }

    }

    /**
     * False when the dialog was never created or has been dismissed and cleared.
     */
    public boolean isStateDlgShowing() {
        return (stateDlg != null) && stateDlg.isShowing();
    }

    public void dismissProcessState() {
        try {
            if (stateDlg != null && stateDlg.isShowing()) {
                stateDlg.dismiss();
                // Setting it to null means the next showProcessState builds a new dialog; any
                // exception during dismiss is printed and swallowed.
                stateDlg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
