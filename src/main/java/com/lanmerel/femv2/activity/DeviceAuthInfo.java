/*
 * Screen that lists the authorizations of one device, whose id arrives in the "dev_id" intent
 * extra. On create it starts two loads on the shared executor: a read of the locally cached list
 * and a server request. A server reply passes through refreshFromSever and loadAuthFiles, which
 * store it in mDevInfoLs, rewrite the local cache and then post the adapter update to the UI
 * thread. A null local read falls back to a server load. The flags isRefresh and
 * needShowRefreshDialog are shared between these threads: isRefresh picks whether a list goes
 * through loadAuthFiles, and needShowRefreshDialog asks for one success alert. A BusinessStateDlg
 * is shown while loading.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.DeviceAuthInfoAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoList;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.device.mode.NewDeviceAuthInfo;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.DevAuthFileManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAuthInfo extends BaseActivity {
    private static final String TAG = DeviceAuthInfo.class.getSimpleName();
    private final long PROGRESS_DLG_MIN_SHOW_TIME = 1000; //进度条对话框最短显示时长
    public TextView devName, devId;
    public ListView listView;
    private Button add_bt;
    private Button refresh_bt;
    /**
     * Static, so shared by every instance; setting it asks for a server reload at the next
     * onResume, which clears it first so the reload happens once.
     */
    public static boolean needRefresh;
    DeviceAuthInfoAdapter mAdapter;

    /**
     * When true, a non-null list arriving in refreshUI is saved and written through loadAuthFiles.
     * refreshUI also sets it when the local read returns null.
     */
    private boolean isRefresh;
    private String currentDevId;

    /**
     * Latest list, assigned on executor threads (refreshFromSever, refreshUI) and read by the
     * adapter updates posted to the UI thread.
     */
    List<DeviceAuthInfoMode> mDevInfoLs;

    private CustomProgressDialog progressDialog;

    private long startLoadTime;

    /**
     * 正在加载中
     */
    private BusinessStateDlg stateDlg;

    /**
     * Set by the refresh button and the onResume reload so that the next successful load shows a
     * success alert; whichever path shows the alert clears it.
     */
    public boolean needShowRefreshDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_auth_info);

        initView();

        add_bt = findViewById(R.id.add_bt);
        refresh_bt = findViewById(R.id.refresh_bt);

        // Opens the add screen for the same device id.
        add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceAuthInfo.this, AuthorizationAddActivity.class);
                intent.putExtra("dev_id",currentDevId);
                startActivity(intent);
            }
        });
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request only queues work on the executor, so these flags are read later,
                // when the reply is handled.
                isRefresh = true;
                startLoadTime = System.currentTimeMillis();
                loadAuthInfoListFromServer(currentDevId);

                needShowRefreshDialog = true;
            }
        });

        Intent intent = getIntent();
        // Without an intent or a dev_id there is nothing to load, so the screen closes before any
        // view is filled or any load starts.
        if (intent == null) {
            finish();
            return;
        }

        currentDevId = intent.getStringExtra("dev_id");
        if (currentDevId == null) {
            finish();
            return;
        }

        String currentDevNametext = String.format(getString(R.string.currentDevName),intent.getStringExtra("dev_name"));
        String currentDevIdtext = String.format(getString(R.string.currentDevId),intent.getStringExtra("dev_id"));
        devName.setText(currentDevNametext);
        devId.setText(currentDevIdtext);
        // The adapter starts without a list; it is filled when a load completes.
        mAdapter = new DeviceAuthInfoAdapter(this,null);
        listView.setAdapter(mAdapter);

        // Initial load: the cache read runs with isRefresh false so a cached list is shown
        // directly, and a server request runs too; the one that finishes last decides what the
        // adapter shows.
        isRefresh = false;
        startLoadTime = System.currentTimeMillis();
        loadAuthInfoListFromLocal(currentDevId);
        getDeviceAuthInfoList();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(needRefresh){
            needRefresh = false;
            isRefresh = true;
            needShowRefreshDialog = true;
            startLoadTime = System.currentTimeMillis();
            loadAuthInfoListFromServer(currentDevId);
        }


    }

    public void initView(){
        devName = findViewById(R.id.textViewDevName);
        devId = findViewById(R.id.textViewDevId);
        listView = findViewById(R.id.listView);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * 从本地加载devId对应的授权文件列表
     * @param devId
     */
    private void loadAuthInfoListFromLocal(final String devId) {
        // The dialog is shown on the calling UI thread before the file read moves to the executor.
        showProcessState();

        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // A null result is passed on unchanged; refreshUI then falls back to a server
                // load.
                final DeviceAuthInfoList authInfoList = DevAuthFileManager.readNewDescInfo(devId);
                refreshUI(authInfoList == null ? null : authInfoList.getDeviceAuthInfoList());
            }
        });
    }

    /**
     * 从服务器加载devId对应的授权文件列表
     * @param devId
     */
    private void loadAuthInfoListFromServer(String devId) {
        // getDeviceAuthInfoList reads the device id from the currentDevId field.
        showProcessState();
        //从服务器加载
        getDeviceAuthInfoList();

    }

    /**
     * Runs on the executor thread with the parsed server list; a null list is ignored. Clearing
     * isRefresh means a cache read that finishes later is shown directly rather than written back.
     */
    private void refreshFromSever(List<DeviceAuthInfoMode> devAuthInfoLis) {
        if (devAuthInfoLis != null) {
            isRefresh = false;
            mDevInfoLs = devAuthInfoLis;
            loadAuthFiles(currentDevId);
        }
    }

    /**
     * 更新UI
     * @param devInfoLs
     */
    private void refreshUI(final List<DeviceAuthInfoMode> devInfoLs) {
        // Called from the executor. With isRefresh set, a non-null list is saved and written
        // through loadAuthFiles, and the else branch below still posts a second adapter update
        // with the same list.
        if (isRefresh && devInfoLs != null) {
            isRefresh = false;
            mDevInfoLs = devInfoLs;
            loadAuthFiles(currentDevId);
        }
        // A null list sets isRefresh and, on the UI thread, either shows a not-connected notice
        // when currentDevId is empty or starts a server load.
        if (devInfoLs == null){
            isRefresh = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            if (TextUtils.isEmpty(currentDevId)) {
                // Any button tap just dismisses this notice; no reload is started from it.
                final YesNoDlg mdialogs = new YesNoDlg(DeviceAuthInfo.this);
                mdialogs.setTitle(getString(R.string.tip));
                mdialogs.show();
                String string = getResources().getString(R.string.devunconnected);
                mdialogs.setMsg(string);
                mdialogs.setBtnTitles(getString(R.string.OK),getString(R.string.close));
                mdialogs.setOKBtn(View.GONE);
                mdialogs.setCallback(new IDlgBtnSelCallback() {
                    @Override
                    public void dlgTapBtn(final long id,final int type,int pos,String... param) {
                        mdialogs.dismiss();
                    }
                });
            }else{
                loadAuthInfoListFromServer(currentDevId);

            }
                }
            });


        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProcessState();
                if (devInfoLs != null) {
                    // Clearing the flag here stops the runnable posted by loadAuthFiles from
                    // showing a second success alert for the same refresh.
                    if (needShowRefreshDialog) {
                        needShowRefreshDialog = false;
                            final AlertDlg dlg = new AlertDlg(DeviceAuthInfo.this);
                            dlg.setCallback(null);
                            dlg.setMsg(getString(R.string.auth_add_refresh_success)).show();
                        }

                        mDevInfoLs = devInfoLs;
                    mAdapter.setDevAuthInfoLs(devInfoLs);
                    mAdapter.notifyDataSetChanged();
                } else {
                        final AlertDlg dlg = new AlertDlg(DeviceAuthInfo.this);
                        dlg.setCallback(null);
                        dlg.setMsg(getString(R.string.loadLicenseFailure)).show();
                }


                }
            });

        }

    }

    /**
     * 加载并显示授权文件
     *
     * @param devId
     */
    private void loadAuthFiles(String devId) {
        // Runs on whichever thread calls it (an executor thread for the shown callers); only the
        // final UI work is posted to the UI thread.
        JSONArray loadInfo = DevAuthFileManager.getDevAuthFileLoadInfo(devId);
        // Without load info (refused or none) no function is marked loaded; the list still shows.
        final JSONArray jsonArray = loadInfo == null ? new JSONArray() : loadInfo;
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject authText = (JSONObject) jsonArray.get(i);
                        String path = authText.getString("path");
                        if (!TextUtils.isEmpty(path)) {
                            String authFileName = path.substring(path.lastIndexOf(File.separator) + 1);
                            authFileName.substring(0,authFileName.indexOf("."));
                        }
                    }
                    // 将当前授权列表重新写入文本
                    DevAuthFileManager.writeNewDescInfo(currentDevId, new DeviceAuthInfoList(mDevInfoLs));

                    // 删除过期授权文件
                    DevAuthFileManager.deleteAuthFile();
                } catch (JSONException e) {
                    // An entry without a "path" key throws JSONException, which skips the cache
                    // rewrite and the file deletion; the list shown is unaffected.
                    e.printStackTrace();
                } finally {
                    // finally, so the dialog is dismissed and the adapter updated whether or not
                    // the cache write ran.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDevInfoLs != null && needShowRefreshDialog) {
                                needShowRefreshDialog = false;

                                final AlertDlg dlg = new AlertDlg(DeviceAuthInfo.this);
                                dlg.setCallback(null);
                                dlg.setMsg(getString(R.string.auth_add_refresh_success));
                                // Showing a dialog on a finishing activity can fail, so the alert
                                // is skipped then.
                                if (!isFinishing())
                                    dlg.show();
                            }

                            dismissProcessState();

                            mAdapter.setDevAuthInfoLs(mDevInfoLs);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
    }

    /**
     * 添加授权菜单
     *
     * @param v
     */
    public void refreshLicense(View v) {
        // Popup built from R.array.device_menu_list and anchored on textView14; entry 0 reloads
        // from the server and entry 1 opens the add screen.
        Log.e(TAG, "onClickRightImgView");
        List<OptionMenu> dataUnit = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.device_menu_list);
        for (String title : strings) {
            dataUnit.add(new OptionMenu(title));
        }
        MyPopupMenuView optionMenuView = new MyPopupMenuView(DeviceAuthInfo.this);
        optionMenuView.setOptionMenuTextSize(20);
        optionMenuView.setMenuItems(dataUnit);
        optionMenuView.setOrientation(LinearLayout.VERTICAL);
        View viewById = findViewById(R.id.textView14);
        optionMenuView.show(viewById);
        optionMenuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                switch (position) {
                    case 0://刷新授权列表
                        // This reload leaves needShowRefreshDialog unchanged, so it only shows the
                        // success alert if the flag was already set.
                        isRefresh = true;
                        startLoadTime = System.currentTimeMillis();
                        loadAuthInfoListFromServer(currentDevId);
                        break;
                    case 1://获取授权
                        Intent intent = new Intent(DeviceAuthInfo.this, AuthorizationAddActivity.class);
                        intent.putExtra("dev_id",currentDevId);

                        startActivity(intent);
                        break;
                }
                return true;
            }
        });
    }


    private void showProgressDlg() {
        // A new dialog is created on each call; dismissProgressDlg only closes the most recent
        // one.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void dismissProgressDlg() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * 提示正在加载中
     */
    public void showProcessState() {
        // One dialog is reused; calling again while it is visible only resets its message.
        if (stateDlg == null)
            stateDlg = new BusinessStateDlg(this);
        stateDlg.setCancelable(true);
        stateDlg.setMessage(getString(R.string.auth_add_refresh_doing));
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public void dismissProcessState() {
        // Results from the executor can arrive after finish(), so a finishing activity's dialog is
        // left alone.
        if (stateDlg != null && stateDlg.isShowing() && !isFinishing()) {
            stateDlg.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the app's selected language so that every resource lookup
        // here uses that locale.
        super.attachBaseContext(YhContextWrapper.wrap(context, LanguageChange.getLanguage()));
    }

    /**
     * from server
     */
    public void getDeviceAuthInfoList(){
        // The request and parsing run on the executor; only failure reporting and the final
        // adapter update reach the UI thread.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Any failed request or reply ends the same way.
                final Runnable serverError = new Runnable() {
                    @Override
                    public void run() {
                        // Posted through runOnUiThread, since dialogs and toasts must be used on
                        // the UI thread.
                        dismissProcessState();
                        Toast.makeText(DeviceAuthInfo.this,
                                getResources().getString(R.string.string_access_server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                };
                try {
                    String url = ServerConf.toDevServer("http://backend.example/");
                    String path = "ccdp/programgroup.do";
                    String method = "POST";
                    Map<String, String> header = new HashMap<>();
                    Map<String, String> params = new HashMap<>();
                    // The server method name and the device id travel as request parameters, with
                    // no extra headers.
                    params.put("method", "getModuleFunctionIds");
                    params.put("deviceId", currentDevId);
                    HttpResponse httpResponse = HttpUtils.doGet(url, path, method, header, params);
                    // Any status other than 200 ends in the error toast and keeps the current
                    // list.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        String result = EntityUtils.toString(httpResponse.getEntity());
                        Gson gson = new Gson();
                        // Gson returns null for an empty body; then devAuthInfoLis stays empty and
                        // is still passed on below.
                        NewDeviceAuthInfo newDeviceAuthInfo = gson.fromJson(result,NewDeviceAuthInfo.class);
                        List<DeviceAuthInfoMode> devAuthInfoLis= new ArrayList<>();

                        if (newDeviceAuthInfo != null) {
                            List<NewDeviceAuthInfo.ModulesBean> modules = newDeviceAuthInfo.getModules();
                            // If the reply has no modules array this call throws, and the catch
                            // below reports a server error.
                            if (modules.size() > 0) {
                                for (NewDeviceAuthInfo.ModulesBean modulesBean : modules) {
                                    // Each module keeps its function id, Chinese and English class
                                    // names, authorized time and authorized state.
                                    DeviceAuthInfoMode deviceAuthInfoMode = new DeviceAuthInfoMode(modulesBean.getFunctionId(),
                                            modulesBean.getClassName(), modulesBean.getAuthorizedTime(),
                                            modulesBean.getClassNameEn(), modulesBean.getAuthorized());

                                devAuthInfoLis.add(deviceAuthInfoMode);
                            }
                        }}
                            // Called with a list even when nothing was parsed, so an empty reply
                            // empties the shown list instead of keeping the old one.
                            refreshFromSever(devAuthInfoLis);
                        } else {
                        runOnUiThread(serverError);
                    }


                } catch (Exception e) {
                    // Network, I/O and parse failures all end in the same toast, with the list
                    // left as it was.
                    e.printStackTrace();
                    runOnUiThread(serverError);
                }
            }
        });
    }
}
