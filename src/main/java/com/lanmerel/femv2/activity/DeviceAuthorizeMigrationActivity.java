/*
 * Shows which authorized functions a device has, and lets the user reload that list or open the
 * migration and add screens for the device id passed in the launching intent. On creation it shows
 * the locally cached list and, at the same moment, fetches the module list from the server; both
 * run on the shared executor, and each hands its result to the adapter through runOnUiThread. A
 * server list is matched against the device's auth file load info in loadAuthFiles. That step
 * marks the matching functions, writes the list back to the local cache and calls
 * DevAuthFileManager.deleteAuthFile. A reload comes from the refresh button, from the popup menu,
 * or from onResume when the static needRefresh flag is set.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class DeviceAuthorizeMigrationActivity extends BaseActivity {
    private static final String TAG = DeviceAuthorizeMigrationActivity.class.getSimpleName();
    /**
     * Public and static, so it lives outside any one instance. onResume clears it and reloads from
     * the server with the success dialog armed.
     */
    public static boolean needRefresh;
    public TextView devName;
    public TextView devId;
    public ListView listView;
    /**
     * Holds the list last shown or being matched. Each local or server result replaces it.
     * loadAuthFiles changes the status of its entries in place before writing it back to the
     * cache.
     */
    private List<DeviceAuthInfoMode> mDevInfoLs;
    private Button migration_bt, refresh_bt;
    /**
     * Taken from the dev_id extra and non-null once onCreate passes its checks. Every fetch, cache
     * read and screen launch here uses it.
     */
    private String currentDevId;
    /**
     * Set true before a reload is asked for. refreshUI and refreshFromSever clear it once a
     * non-null list arrives. When refreshUI finds no cached list, it sets it again before
     * fetching.
     */
    private boolean isRefresh;
    // 进入刷新列表时间
    private long startLoadTime;
    private final long PROGRESS_DLG_MIN_SHOW_TIME = 1000;
    CustomProgressDialog progressDialog;
    private BusinessStateDlg stateDlg;
    DeviceAuthInfoAdapter mAdapter;

    /**
     * Arms a one-time success dialog. Whichever UI runnable reads it first (in refreshUI or in the
     * finally block of loadAuthFiles) clears it and shows the dialog, so one refresh shows it at
     * most once. The refresh button and onResume set it; the menu reload does not.
     */
    public boolean needShowRefreshDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needShowRefreshDialog = false;
        setContentView(R.layout.activity_device_authorize_migration);
        initView();
        migration_bt = findViewById(R.id.migration_bt);
        refresh_bt = findViewById(R.id.refresh_bt);
        migration_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the submit screen for the same device. This screen stays underneath it,
                // and onResume reloads the list only if needRefresh was set in the meantime.
                Intent intent = new Intent(DeviceAuthorizeMigrationActivity.this, AuthorizeMigrationSubmitActivity.class);
                intent.putExtra("dev_id", currentDevId);
                startActivity(intent);
            }
        });
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same reload as menu entry 0, but it also arms the success dialog.
                isRefresh = true;
                startLoadTime = System.currentTimeMillis();
                loadAuthInfoListFromServer(currentDevId);
                needShowRefreshDialog = true;
            }
        });
        Intent intent = getIntent();
        // With no intent or no dev_id extra, the screen closes before any loading starts, so later
        // code can rely on currentDevId.
        if (intent == null) {
            finish();
            return;
        }
        currentDevId = intent.getStringExtra("dev_id");
        if (currentDevId == null) {
            finish();
            return;
        }
        devName.setText(String.format(getString(R.string.currentDevName), intent.getStringExtra("dev_name")));
        devId.setText(String.format(getString(R.string.currentDevId), intent.getStringExtra("dev_id")));
        // The adapter starts with no list and is filled by setDevAuthInfoLs when a result arrives.
        mAdapter = new DeviceAuthInfoAdapter(DeviceAuthorizeMigrationActivity.this, null);
        listView.setAdapter(mAdapter);
        // With isRefresh false, the local list is shown without merging. The server result from
        // the fetch below then replaces it when it arrives.
        isRefresh = false;
        startLoadTime = System.currentTimeMillis();
        loadAuthInfoListFromLocal(currentDevId);
        getDeviceAuthInfoList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            isRefresh = true;
            needShowRefreshDialog = true;
            startLoadTime = System.currentTimeMillis();
            loadAuthInfoListFromServer(currentDevId);
        }
    }

    public void initView() {
        devName = findViewById(R.id.textViewDevName);
        devId = findViewById(R.id.textViewDevId);
        listView = findViewById(R.id.listView);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * Reads the cached list for the device on the executor. It passes that list, or null when
     * nothing is cached, to refreshUI while still on the worker thread.
     */
    private void loadAuthInfoListFromLocal(final String id) {
        showProcessState();
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                DeviceAuthInfoList devInfoLs = DevAuthFileManager.readNewDescInfo(id);
                final List<DeviceAuthInfoMode> infoLs;
                infoLs = devInfoLs == null ? null : devInfoLs.getDeviceAuthInfoList();
                refreshUI(infoLs);
            }
        });
    }


    /**
     * Shows the busy dialog on the calling thread, then starts the fetch, which reads currentDevId
     * itself.
     */
    private void loadAuthInfoListFromServer(final String id) {
        showProcessState();
        getDeviceAuthInfoList();
    }

    /**
     * Called on the worker thread with the parsed server list, which getDeviceAuthInfoList never
     * passes as null. An empty list still goes on to loadAuthFiles.
     */
    private void refreshFromSever(List<DeviceAuthInfoMode> devInfoLs) {
        if (devInfoLs != null) {
            isRefresh = false;
            mDevInfoLs = devInfoLs;
            loadAuthFiles(currentDevId);
        }
    }

    /**
     * Runs on the worker thread with the cache result. A null list starts a server fetch instead
     * and leaves the busy dialog up for it. A non-null list is posted to the adapter, and it first
     * goes through loadAuthFiles if isRefresh was already set.
     */
    private void refreshUI(final List<DeviceAuthInfoMode> devInfoLs) {
        if (isRefresh && devInfoLs != null) {
            isRefresh = false;
            mDevInfoLs = devInfoLs;
            loadAuthFiles(currentDevId);
        }
        if (devInfoLs == null) {
            // 本地无数据，从服务器加载
            isRefresh = true;
            getDeviceAuthInfoList();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProcessState();
                if (devInfoLs != null) {
                    if (needShowRefreshDialog) {
                        needShowRefreshDialog = false;
                        AlertDlg dlg = new AlertDlg(DeviceAuthorizeMigrationActivity.this);
                        dlg.setCallback(null);
                        dlg.setMsg(getString(R.string.auth_add_refresh_success)).show();
                    }

                    mDevInfoLs = devInfoLs;
                    mAdapter.setDevAuthInfoLs(devInfoLs);
                    mAdapter.notifyDataSetChanged();
                } else {
                    AlertDlg dlg = new AlertDlg(DeviceAuthorizeMigrationActivity.this);
                    dlg.setCallback(null);
                    dlg.setMsg(getString(R.string.loadLicenseFailure)).show();
                }
            }
        });
    }

    /**
     * Marks functions whose auth file is listed in the load info. The function id is the file name
     * up to its first dot: "/a/b/1001.bin" gives "1001". Entries with an empty path are skipped.
     */
    private void loadAuthFiles(final String id) {
        JSONArray loadInfo = DevAuthFileManager.getDevAuthFileLoadInfo(id);
        // Without load info (refused or none) no function is marked loaded; the list still shows.
        JSONArray fileArray = loadInfo == null ? new JSONArray() : loadInfo;
        try {
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) fileArray.get(i);
                String path = jsonObject.getString("path");
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // When the path has no separator, lastIndexOf gives -1 and the whole path becomes
                // the file name.
                String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
                String funcId = fileName.substring(0, fileName.indexOf("."));
                // Only the first entry with that function id is marked. A UI update is posted for
                // each match, and the finally block posts the full list again.
                for (DeviceAuthInfoMode mode : mDevInfoLs) {
                    if (mode.getFuncId().equals(funcId)) {
                        mode.setStatus(1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setDevAuthInfoLs(mDevInfoLs);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            }
            // 写到本地文件
            DevAuthFileManager.writeNewDescInfo(currentDevId, new DeviceAuthInfoList(mDevInfoLs));
            // Reached only when the loop ends without a JSONException. The cache is written even
            // when nothing matched, so an empty server list replaces the cached list with an empty
            // one.
            DevAuthFileManager.deleteAuthFile();
        } catch (JSONException e) {
            // A malformed entry stops the loop, so the cache is not written. The finally block
            // still shows whatever mDevInfoLs holds.
            e.printStackTrace();
        } finally {
            // Runs whether or not parsing failed, so the busy dialog is dismissed and the adapter
            // gets the current list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mDevInfoLs && needShowRefreshDialog) {
                        needShowRefreshDialog = false;
                        AlertDlg dlg = new AlertDlg(DeviceAuthorizeMigrationActivity.this);
                        dlg.setCallback(null);
                        dlg.setMsg(getString(R.string.auth_add_refresh_success));
                        // The dialog is shown only while the activity is not finishing, because
                        // this post can arrive after the user has left.
                        if (!isFinishing()) {
                            dlg.show();
                        }
                    }
                    dismissProcessState();
                    mAdapter.setDevAuthInfoLs(mDevInfoLs);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Opens a popup menu built from R.array.device_menu_list and anchored at textView14. Position
     * 0 reloads from the server without arming the success dialog, position 1 opens the add screen
     * for this device, and other positions do nothing. Returning true reports the click as
     * handled.
     */
    public void refreshLicense(View view) {
        Log.e(TAG, "onClickRightImgView");
        List<OptionMenu> items = new ArrayList<>();
        String[] menuList = getResources().getStringArray(R.array.device_menu_list);
        for (String str : menuList) {
            items.add(new OptionMenu(str));
        }
        MyPopupMenuView optionMenuView = new MyPopupMenuView(this);
        optionMenuView.setOptionMenuTextSize(20.0F);
        optionMenuView.setMenuItems(items);
        optionMenuView.setOrientation(1);
        optionMenuView.show(findViewById(R.id.textView14));
        optionMenuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                switch (position) {
                    case 0:
                        isRefresh = true;
                        startLoadTime = System.currentTimeMillis();
                        loadAuthInfoListFromServer(currentDevId);
                        break;
                    case 1:
                        Intent intent = new Intent(DeviceAuthorizeMigrationActivity.this, AuthorizationAddActivity.class);
                        intent.putExtra("dev_id", currentDevId);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Creates a new progress dialog on each call; dismissProgressDlg only dismisses the one
     * created most recently.
     */
    private void showProgressDlg() {
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void dismissProgressDlg() {
        if ((progressDialog != null) && (progressDialog.isShowing()))
            progressDialog.dismiss();
    }


    /**
     * Reuses one BusinessStateDlg for the activity. The local and server loads started together
     * share it, and a second call does not stack another dialog.
     */
    public void showProcessState() {
        if (stateDlg == null)
            stateDlg = new BusinessStateDlg(this);
        stateDlg.setCancelable(true);
        stateDlg.setMessage(getString(R.string.auth_add_refresh_doing));
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    /**
     * Does nothing when no dialog has been created or when it is already hidden.
     */
    public void dismissProcessState() {
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LanguageChange's current language before the activity
        // attaches to it.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    /**
     * 获取设备的权限列表
     */
    public void getDeviceAuthInfoList() {
        // Runs on a worker thread. Any exception, including a failed parse, is logged, and the
        // progress dialog is dismissed with an error toast.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Any failed request or reply ends the same way.
                final Runnable serverError = new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                        Toast.makeText(DeviceAuthorizeMigrationActivity.this,getResources().getString(R.string.string_access_server_error),Toast.LENGTH_SHORT).show();
                    }
                };
                try {
                    Map<String, String> bodyParams = new HashMap<>();
                    // The form parameters ask for the module function ids of currentDevId at
                    // ccdp/programgroup.do, with POST passed as the method argument.
                    bodyParams.put("method", "getModuleFunctionIds");
                    bodyParams.put("deviceId", currentDevId);
                    HttpResponse response = HttpUtils.doGet(ServerConf.toDevServer("http://server.example/"), "ccdp/programgroup.do", "POST", new HashMap<>(), bodyParams);
                    // Only status 200 counts as success; any other status goes to serverError.
                    if (response.getStatusLine().getStatusCode() == 200) {// http请求成功
                        String jsonData = EntityUtils.toString(response.getEntity());
                        NewDeviceAuthInfo newDeviceAuthInfo = new Gson().fromJson(jsonData, NewDeviceAuthInfo.class);
                        List<DeviceAuthInfoMode> devInfoLs = new ArrayList<>();
                        // A null parse result or an empty module list leaves devInfoLs empty, and
                        // that empty list still goes to refreshFromSever. A null module list makes
                        // size() throw, which ends in the catch.
                        if (newDeviceAuthInfo != null && newDeviceAuthInfo.getModules().size() > 0) {
                            List<NewDeviceAuthInfo.ModulesBean> modules = newDeviceAuthInfo.getModules();
                            for (NewDeviceAuthInfo.ModulesBean bean : modules) {
                                // Each module becomes one entry, in server order, built from its
                                // function id, both class names, authorized time and authorized
                                // value.
                                devInfoLs.add(new DeviceAuthInfoMode(bean.getFunctionId(), bean.getClassName(),
                                        bean.getAuthorizedTime(), bean.getClassNameEn(), bean.getAuthorized()));
                            }
                        }
                        refreshFromSever(devInfoLs);
                    } else {
                        DeviceAuthorizeMigrationActivity.this.runOnUiThread(serverError);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DeviceAuthorizeMigrationActivity.this.runOnUiThread(serverError);
                }
            }
        });
    }
}
