/*
 * Lets the signed-in user pick a different sales-support contact and send a change request with a
 * written reason. On each resume it loads the staff list for role "1" from the server, marks the
 * entry whose union id matches the locally stored sell-server id, and hands the list to the
 * adapter. A tap on a list row reaches OnClick, which stores the chosen id in mSellServerId and
 * shows the save button only when that id differs from the current contact. The save button opens
 * an input dialog. Its text, the user's union id and mSellServerId go to applyChangeSeller while a
 * progress dialog covers the request.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.ChangeCustomerAdapter;
import com.lanmerel.femv2.adapter.TextAdapter;
import com.lanmerel.femv2.model.tech.ChangeCustomerBean;
import com.lanmerel.femv2.ui.DividerItemDecoration;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.CustomWindowDialog;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputDescriptionDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更改客服人员
 */
public class ChangeCustomerServiceActivity extends BaseActivity implements
        ChangeCustomerAdapter.OnClickListener {
    private TextView mTitle, mSave;
    private TextView mTvSelect;
    private RecyclerView rlCustomerList;
    /**
     * Empty list handed to the adapter at construction; server results reach the adapter later
     * through setData.
     */
    private List<ChangeCustomerBean> changeCustomerList;
    private ChangeCustomerAdapter changeCustomerAdapter;
    /**
     * Reason texts loaded in onResume; onSelectCustomerServiceReason builds the picker list from
     * them, so the picker relies on onResume having run first.
     */
    private String[] menuItems;
    private RongYunUserInfoManager userInfoManager;
    private CustomWindowDialog mCustomWindowDialog;
    /**
     * Holds the last reason tapped in the picker.
     */
    private String changeCustomerReason;
    private YesNoDlg mDialog;
    /**
     * Union id of the contact the user tapped, set only when it differs from the current contact;
     * onClickSave sends no request while it is empty.
     */
    private String mSellServerId;
    /**
     * Created lazily by showProcessState and set back to null after dismissal, so the next call
     * builds a new dialog.
     */
    private BusinessStateDlg stateDlg;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_customer_service);
        handler = new Handler(getMainLooper());
        initView();
    }

    /**
     * 初始化组件
     */
    public void initView() {
        mTitle = findViewById(R.id.activity_title);
        mTitle.setText(getResources().getString(R.string.string_change_customer_service));
        mSave = findViewById(R.id.tv_save);
        changeCustomerList = new ArrayList<>();
        rlCustomerList = findViewById(R.id.rl_customer_list);
        changeCustomerAdapter = new ChangeCustomerAdapter(this, changeCustomerList);
        rlCustomerList.setLayoutManager(new LinearLayoutManager(this));
        rlCustomerList.addItemDecoration(new DividerItemDecoration(1,
                getResources().getColor(R.color.divider_color)));
        rlCustomerList.setAdapter(changeCustomerAdapter);
        // Routes row taps to OnClick below.
        changeCustomerAdapter.setOnClickListener(this);
    }

    public void onClickBackImg(View unUsed) {
        finish();
    }

    @Override
    protected void onResume() {
        // Runs every time the screen returns, so the staff list is reloaded and the
        // current-contact mark refreshed each time.
        super.onResume();
        // Assigned before onSelectCustomerService because that request's callback, and OnClick,
        // read userInfoManager.
        userInfoManager = RongYunUserInfoManager.getInstance(getApplicationContext());
        onSelectCustomerService();
        menuItems = getResources().getStringArray(R.array.arrays_change_customer_service_reason_list);
        //取得本地存的销售服务Id
        if (userInfoManager.isUserInfoExists()) {
            String serverId = userInfoManager.getSellServerId();
            if (!TextUtils.isEmpty(serverId)) {
                // Lets the adapter mark the current contact; skipped when no id is stored.
                changeCustomerAdapter.setCurrentCustomerId(serverId);
            }
        }
    }

    /**
     * 更换客服人员
     *
     * @param view
     */
    public void onClickSave(View view) {
        // The button handler checks the typed reason first: an empty reason shows a tip toast and
        // returns before any progress dialog or request.
        InputDescriptionDlg mInputDlg = new InputDescriptionDlg(this,
                getResources().getString(R.string.String_enter_reason_for_changing), "",
                getResources().getString(R.string.String_we_will_review_the_sales_support),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Any button index other than CANCEL_POSITION proceeds with the request;
                        // CANCEL_POSITION only closes the dialog.
                        if (which != InputDescriptionDlg.CANCEL_POSITION) {
                            InputDescriptionDlg inputDlg = (InputDescriptionDlg) dialog;
                            String content = inputDlg.getInputStr();
                            // Stays null when no user info is stored and is passed to the request
                            // as null.
                            String unionId = null;
                            if (userInfoManager.isUserInfoExists()) {
                                unionId = userInfoManager.getUnionId();
                            }
                            if (TextUtils.isEmpty(content)) {
                                ToastUtil.showTipMessage(ChangeCustomerServiceActivity.this,
                                        getResources().getString(R.string.String_change_customer_service_reason));
                                return;
                            }
                            showProcessState(ChangeCustomerServiceActivity.this,
                                    getResources().getString(R.string.String_saving_customer));
                            // A request is sent only after a contact other than the current one
                            // has been tapped in the list.
                            if (!TextUtils.isEmpty(mSellServerId)) {
                                RongYunServerHttp.getInstance().applyChangeSeller(unionId, mSellServerId, content, new IRSHttpReqCallback() {
                                    @Override
                                    public void onResult(Object data) {
                                        if (data instanceof String) {
                                            String message = (String) data;
                                            // Only this exact server message counts as success:
                                            // the save button is hidden and a tip dialog is shown
                                            // whose button closes the screen. Any other string, or
                                            // a non-string result, only dismisses the progress
                                            // dialog.
                                            if ("Apply sended".equals(message)) {
                                                mSave.setVisibility(View.GONE);
                                                mDialog = new YesNoDlg(ChangeCustomerServiceActivity.this);
                                                mDialog.setTitle(getResources().getString(R.string.tip));
                                                mDialog.show();
                                                mDialog.setMsg(getResources().getString(R.string.String_your_request_change_your_sales_support), 3);
                                                mDialog.setBtnTitles(getResources().getString(R.string.OK), getResources().getString(R.string.close));
                                                mDialog.setCallback(new IDlgBtnSelCallback() {
                                                    @Override
                                                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                                        mDialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                                // Hides the second button so the dialog offers a
                                                // single button.
                                                mDialog.setNoBtn(View.GONE);
                                            }
                                        }
                                        // Reached for every result, after any success dialog has
                                        // been built.
                                        dismissProcessState();
                                    }

                                    @Override
                                    public void onError(String mess) {
                                        // The progress dialog is dismissed first, then the
                                        // server's message appears in a one-button dialog that
                                        // closes only itself, leaving the screen open so the user
                                        // can submit again.
                                        dismissProcessState();
                                        mDialog = new YesNoDlg(ChangeCustomerServiceActivity.this);
                                        mDialog.setTitle(getResources().getString(R.string.tip));
                                        mDialog.show();
                                        mDialog.setMsg(mess);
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
                    }
                });
        mInputDlg.setInputTextFocus(Gravity.TOP | Gravity.START);
        mInputDlg.setInputTextHeight(400);
        mInputDlg.setTitleGravity(Gravity.CENTER);
        mInputDlg.show();
    }

    /**
     * 选择更改客服理由
     *
     * @param view
     */
    public void onSelectCustomerServiceReason(View view) {
        // A picker that is still open is dismissed before a new one replaces it in
        // mCustomWindowDialog.
        if (mCustomWindowDialog != null) {
            mCustomWindowDialog.dismissDialog();
        }
        mCustomWindowDialog = new CustomWindowDialog(this, R.style.CustomDialogEx);
        mCustomWindowDialog.withContentView(R.layout.item_window_dialog_button);
        View contentView = mCustomWindowDialog.getContentView();
        TextView mTvTitle = contentView.findViewById(R.id.tv_title);
        List<String> menuList = Arrays.asList(menuItems);
        TextAdapter textAdapter = new TextAdapter(menuList);
        RecyclerView rlReasonList = contentView.findViewById(R.id.rl_reason_list);
        rlReasonList.setLayoutManager(new LinearLayoutManager(this));
        rlReasonList.addItemDecoration(new DividerItemDecoration(1,
                getResources().getColor(R.color.divider_color)));
        rlReasonList.setAdapter(textAdapter);
        textAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String content, int position) {
                // Stores the tapped reason; the label update is skipped while mTvSelect is unset.
                changeCustomerReason = content;
                if (mTvSelect != null) {
                    mTvSelect.setText(changeCustomerReason);
                    mTvSelect.setTextColor(getResources().getColor(R.color.color_blue));
                }
                mCustomWindowDialog.dismiss();
            }
        });
        TextView mTvCancel = contentView.findViewById(R.id.tv_close);
        mTvTitle.setText(getResources().getString(R.string.String_change_customer_service_reason));
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomWindowDialog.dismiss();
            }
        });

        // Bottom-anchored picker, 300 dp square, closable by the back key or an outside tap.
        mCustomWindowDialog.withGravity(Gravity.BOTTOM)
                .withAnimation(R.style.DialogAnimation)
                .withWidth(ScreenUtil.dp2px(300))
                .withHeight(ScreenUtil.dp2px(300))
                .withCancelable(true)
                .withCanceledOnTouchOutside(true);
        mCustomWindowDialog.showDialog();
    }

    /**
     * 获取客服人员
     */
    public void onSelectCustomerService() {
        // Role id sent to queryByRoleid to choose which staff list the server returns.
        String roleId = "1";
        RongYunServerHttp.getInstance().queryByRoleid(roleId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object data) {
                // A null result leaves the list as it was.
                if (data != null) {
                    Gson mGson = new Gson();
                    Type type = new TypeToken<List<ChangeCustomerBean>>() {
                    }.getType();
                    // Parses the result's string form as a JSON array of ChangeCustomerBean.
                    final List<ChangeCustomerBean> list = mGson.fromJson(data.toString(), type);
                    if (userInfoManager.isUserInfoExists()) {
                        String serverId = userInfoManager.getSellServerId();
                        // Sets select on each bean whose union id equals the stored id and clears
                        // it on the rest; with no stored id every bean is cleared. Example: stored
                        // id "A" and beans A and B give A true and B false. Without stored user
                        // info the parsed flags stay as they are.
                        for (ChangeCustomerBean bean : list) {
                            if (serverId == null || !serverId.equals(bean.getUnionId())) {
                                bean.setSelect(false);
                            } else {
                                bean.setSelect(true);
                            }
                        }
                    }
                    // The adapter is updated through runOnUiThread so the change happens on the
                    // main thread, whichever thread delivers the callback.
                    ChangeCustomerServiceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeCustomerAdapter.setData(list);
                        }
                    });
                }
            }

            // Errors are ignored; the list keeps its previous contents.
            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Row-tap callback, which assumes the object is a ChangeCustomerBean. Tapping the current
     * contact hides the save button with INVISIBLE, keeping its layout space, and leaves
     * mSellServerId unchanged. Tapping anyone else stores their union id and shows the button.
     * Nothing happens when no user info is stored.
     */
    @Override
    public void OnClick(Object clazz) {
        if (userInfoManager.isUserInfoExists()) {
            String serverId = userInfoManager.getSellServerId();
            ChangeCustomerBean mChangeCustomerBean = (ChangeCustomerBean) clazz;
            if (serverId != null && serverId.equals(mChangeCustomerBean.getUnionId())) {
                mSave.setVisibility(View.INVISIBLE);
            } else {
                mSellServerId = mChangeCustomerBean.getUnionId();
                mSave.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses an existing dialog and only updates its message, calling show only when it is not
     * already showing, so repeated calls do not stack dialogs.
     */
    public void showProcessState(Context context, String message) {
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(context);
        }
        stateDlg.setMessage(message);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    /**
     * False when no dialog has been created or it has been dropped.
     */
    public boolean isStateDlgShowing() {
        return stateDlg != null && stateDlg.isShowing();
    }

    /**
     * Dropping the reference after dismiss makes showProcessState build a fresh dialog next time;
     * any exception from dismiss is caught and printed.
     */
    public void dismissProcessState() {
        try {
            if (stateDlg != null && stateDlg.isShowing()) {
                stateDlg.dismiss();
                stateDlg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
