/*
 * Lists devices found by UDP discovery and binds the one the user taps, reacting to broadcasts
 * rather than polling. onCreate starts the UDP processor, reads the launch extras and registers
 * mReceiver for the discover, bind and unbind actions. It also sets the subnet broadcast address
 * through getIpAddress, and onResume seeds the list from the processor's current scan map.
 * Discovery broadcasts feed handlerView, which rebuilds the adapter's list and, in Wi-Fi setup
 * mode, rebinds the device that matches the passed MAC or name. Bind broadcasts update the shown
 * name, then open a first-run dialog, jump to MainActivity or empty the list. The isActivitylive
 * flag gates the receiver and the delayed jump.
 */
package com.lanmerel.femv2.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.activity.tech.RegisterActivity;
import com.lanmerel.femv2.adapter.DeviceAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.mode.DeviceInfos;
import com.lanmerel.femv2.device.udp.UDPProcessor;
import com.lanmerel.femv2.net.HostPot;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.BasicDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Acts as its own list click listener and as the callback for the language-change dialog that
 * startBindDevPro builds.
 */
public class BindDevActivity extends BaseActivity implements AdapterView.OnItemClickListener, IDlgBtnSelCallback {
    private static final String TAG = "BindDevActivity";
    /**
     * Set from the FIRST_IN extra; true shows the skip link and, after a successful bind, the
     * next-step dialog that leads to RegisterActivity.
     */
    private boolean isFirstIn = false;
    private Handler handler;
    private Context mContext;
    ListView mDevsLv;
    ImageView mRefreshImg;
    TextView mDevNameTv;
    private DeviceAdapter mAdapter;
    private List<DeviceInfo> mDeviceInfos;
    /**
     * Holds the last scan map given to handlerView; mDeviceInfos holds only the filtered entries
     * shown in the list.
     */
    private ConcurrentMap<String, DeviceInfo> mDeviceInfoMaps;
    /**
     * Next-step dialog for a first-run bind; the null check in the receiver keeps a second bind
     * event from building another one.
     */
    private Dialog bindDlg = null;
    private boolean isBinded = false;
    /**
     * In Wi-Fi setup mode, bindDevMac and bindDevName identify the device to rebind automatically
     * when it shows up in discovery results.
     */
    private boolean isSettingWifi = false;
    private String bindDevMac = null;
    private String bindDevName = null;
    public static final String IS_SETTING_WIFI = "is_setting_wifi";
    public static final String DEV_MAC = "dev_mac";
    public static final String DEV_NAME = "dev_name";
    /**
     * Set after the first successful bind in Wi-Fi setup mode, so repeated bind events schedule
     * only one jump to MainActivity.
     */
    private  boolean isjumpmainactivity=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the receiver is registered so broadcasts are handled from the start;
        // onDestroy and onClickBackImg clear it.
        isActivitylive = true;
        // The UDP processor must be running for discovery and bind broadcasts to arrive.
        DeviceManager.UDP().start();
        // Bound to the main looper, so runnables posted from the receiver update views on the UI
        // thread.
        handler = new Handler(this.getMainLooper());
        if (getIntent() != null) {
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
            isSettingWifi = getIntent().getBooleanExtra(IS_SETTING_WIFI, false);
            bindDevMac = getIntent().getStringExtra(DEV_MAC);
            bindDevName = getIntent().getStringExtra(DEV_NAME);
        }
        setContentView(R.layout.activity_bind_dev);
        iniView();
        mContext = this;
        mDeviceInfos = new ArrayList<>();
        mDeviceInfoMaps = new ConcurrentHashMap<>();
        mAdapter = new DeviceAdapter(this, mDeviceInfos);
        mDevsLv.setAdapter(mAdapter);
        mDevsLv.setOnItemClickListener(this);
        // The refresh image's background must be an AnimationDrawable; the animation keeps running
        // and is only shown or hidden later.
        AnimationDrawable anim = (AnimationDrawable) mRefreshImg.getBackground();
        anim.start();
        mRefreshImg.setVisibility(View.VISIBLE);
        if (!isFirstIn) {
            jumpTv.setVisibility(View.GONE);
        }
        AppContext.getInstance().put(this);
        if (bindDlg != null && bindDlg.isShowing()) {
            bindDlg.dismiss();
            bindDlg = null;
        }
        bindDlg = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_dev_discover_event");
        filter.addAction("udp_dev_bind_event");
        filter.addAction("udp_dev_unbind_event");
        // On S and later the receiver is registered as not exported, so it gets only broadcasts
        // sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        DeviceInfo info = DeviceManager.getInstance().getDeviceInfo();
        // A stored DeviceInfo is not enough on its own: its name is shown only while the device
        // connection reports mConnected, otherwise the label reads unbound.
        if (info != null) {
            if(DeviceManager.device().mConnected){
                mDevNameTv.setText(info.getName());
            }else{
                mDevNameTv.setText(getString(R.string.unBind));
            }
        } else {
            mDevNameTv.setText(getString(R.string.unBind));
        }
        // Called for its side effect of setting UDPProcessor.SCAN_ADDR_HOSTPOT; the return value
        // is ignored.
        getIpAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the map from the processor's latest scan, so devices found while paused appear;
        // while a device is connected the list is left as it is.
        mDeviceInfoMaps.clear();
        ConcurrentMap<String, DeviceInfo> relCm = DeviceManager.UDP().getScanDeviceList();
        if(relCm!=null&&relCm.size()>0) {
            mDeviceInfoMaps.putAll(relCm);
        }
        if(!DeviceManager.device().mConnected){
            handlerView(mDeviceInfoMaps);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivitylive = false;
        // Drops the pending delayed jump to MainActivity so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        AppContext.getInstance().popActivity(this);
        unregisterReceiver(mReceiver);
        this.finish();
    }

    /**
     * Skip link, visible only when isFirstIn; it passes the flag on to RegisterActivity.
     */
    public void onClickJumpStep(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        startActivity(intent);
    }

    TextView jumpTv;

    public void iniView() {
        mDevNameTv = findViewById(R.id.dev_name_tv);
        mDevsLv = (ListView) findViewById(R.id.dev_lv);
        mRefreshImg = findViewById(R.id.loadingImageView);
        jumpTv = findViewById(R.id.jumpTv);
    }

    public void onClickBackImg(View view) {
        // When a bind has succeeded outside first setup, closes every activity tracked by
        // AppContext, not just this one.
        if (isBinded && !isFirstIn) {
            AppContext.getInstance().closeActivitis();
        }
        isActivitylive = false;
        BindDevActivity.this.finish();
    }

    /**
     * Fills the help message with three status words (Wi-Fi on or off, hotspot enabled or
     * disabled, active network state) and shows only the yes button, which dismisses the dialog.
     */
    public void onHelp(View view) {
        boolean isWifiOpen = NetworkUtil.isWifiOpenEnable(this);
        boolean isHostPotOpen = HostPot.isWifiApOpen(this);
        boolean isPointVpn = NetworkUtil.isActiveNetwork(this);

        YesNoDlg dlg = new YesNoDlg(this);
        dlg.setTitle(getString(R.string.string_about_help_hostpot_fail_title));

        String str = getResources().getString(R.string.string_about_help_hostpot_fail,
                isWifiOpen ? getResources().getString(R.string.string_wifi_open) : getResources().getString(R.string.string_wifi_close),
                isHostPotOpen ? getResources().getString(R.string.string_ap_enable) : getResources().getString(R.string.string_ap_disable),
                isPointVpn ? getResources().getString(R.string.string_mobile_network_disable) : getResources().getString(R.string.string_mobile_network_invalid));
        dlg.setMsgSpannable(parseContent(str));
        dlg.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                dlg.dismiss();
            }
        });
        dlg.setNoBtn(View.GONE);
        dlg.show();

    }

    private SpannableStringBuilder parseContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Newlines become <br> before Html.fromHtml, because HTML parsing would otherwise
            // collapse them into spaces.
            content = content.replace("\n", "<br>");
        }
        Spanned spanned = Html.fromHtml(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        builder.setSpan(new UnderlineSpan(), 0, 0, Spanned.SPAN_POINT_MARK_MASK);
        return builder;
    }

    public void onClickUnbind(View view) {
        // Does nothing without a host address; otherwise it sends the unbind request, forgets the
        // stored device and shows unbound at once, and the later unbind broadcast shows the
        // spinner again.
        if(TextUtils.isEmpty(DeviceManager.device().mHost)){
            return;
        }
        DeviceManager.UDP().unBindDev();
        DeviceManager.getInstance().setDeviceInfo(null);
        mDevNameTv.setText(getString(R.string.unBind));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clears every check mark before binding the tapped row; the tapped item is not re-checked
        // here.
        for(DeviceInfo info:mAdapter.getDatas()){
            info.setIsCheck(false);
        }
        DeviceInfo devInfo = mAdapter.getDatas().get(position);
        startBindDevPro(devInfo);
    }

    private Dialog mDialog;

    /**
     * Returns while the language dialog is still showing, and ignores devices with no name.
     * bindDevId is recorded before the name check so the dialog callback can save it. If the
     * device name calls for another language the user is asked first; otherwise the bind request
     * is sent and the result arrives as a bind broadcast.
     */
    private void startBindDevPro(DeviceInfo devInfo) {
        Log.i(TAG, "--startBindDevPro()--->>>>");
        if ((mDialog != null) && mDialog.isShowing()) {
            return;
        }
        bindDevId = devInfo.getDeviceID();
        if (StringUtils.isEmpty(devInfo.getName())) {
            return;
        }
        if(LanguageChange.isNeedChangeLang(devInfo.getName())){
            YesNoDlg dlg = new YesNoDlg(this);
            dlg.setMsg(getString(R.string.tipDeviceLangChangeToRestart));
            dlg.setCallback(this);
            dlg.show();
            mDialog = dlg;
            return;
        }
        DeviceManager.UDP().bindDev(devInfo);
    }

    private String bindDevId;

    /**
     * Rebuilds the shown list from the given map. Null or empty input returns before anything is
     * cleared, so the previous list stays on screen.
     */
    private synchronized void handlerView(ConcurrentMap<String, DeviceInfo> deviceInfoList) {
        try {
            if ((deviceInfoList == null) || (deviceInfoList.size() == 0)) {
                return;
            }
            // The copy is needed because onResume passes mDeviceInfoMaps itself, which is cleared
            // two lines below; iterating the original would then see nothing.
            ConcurrentMap<String, DeviceInfo> newDeviceInfoList = new ConcurrentHashMap<String,DeviceInfo>();
            newDeviceInfoList.putAll(deviceInfoList);
            mDeviceInfos.clear();
            mDeviceInfoMaps.clear();
            // Covers the source map emptying between the size check and the copy.
            if (newDeviceInfoList.size() < 1) {
                return;
            }
            mDeviceInfoMaps.putAll(newDeviceInfoList);
            Set<ConcurrentMap.Entry<String, DeviceInfo>> entrys = newDeviceInfoList.entrySet();
            for (ConcurrentMap.Entry<String, DeviceInfo> entry : entrys) {
                DeviceInfo device = entry.getValue();
                // Only names starting with ACDP or CCDP are listed; a device named CCDP-01
                // appears, while others stay only in mDeviceInfoMaps.
                if (device.getName().startsWith("ACDP") || device.getName().startsWith("CCDP")) {
                    mDeviceInfos.add(device);
                }
                // Matching by name still requires bindDevMac to be set. Automatic binds are spaced
                // at least 2000 ms apart: lastBindTime starts at 0, so the first match binds, a
                // match 1500 ms later is skipped and one 2500 ms later binds again.
                if (isSettingWifi && bindDevMac != null) {
                    if (((bindDevMac != null) && (bindDevMac.equals(device.getMac()))) || ((bindDevName != null) && (bindDevName.equals(device.getName())))) {
                        if ((System.currentTimeMillis() - lastBindTime) > 2000) {
                            this.startBindDevPro(device);
                            lastBindTime = System.currentTimeMillis();
                        }
                    }
                }
            }
            mAdapter.setData(mDeviceInfos);
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Read by the receiver and the delayed jump; false makes both return without touching the
     * views.
     */
    boolean isActivitylive = false;
    private long lastBindTime = 0;
    /**
     * Unbind events show the spinner again, bind events update the bound state, and any other
     * action is treated as a discovery result.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivitylive) {
                return;
            }
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("udp_dev_unbind_event")) {
                isBinded = false;
                mDevNameTv.setText(getString(R.string.unBind));
                mRefreshImg.setVisibility(View.VISIBLE);
                return;
            } else if (action.equals("udp_dev_bind_event")) {
                mRefreshImg.setVisibility(View.INVISIBLE);
                // A bind event without extras is treated as unbound. When the network status is NET_NONE,
                // the map is cleared; handlerView then returns at once on the empty map.
                if (bundle != null) {
                    isBinded = bundle.getBoolean("udp_dev_bind_state_key");
                } else {
                    mDevNameTv.setText(getString(R.string.unBind));
                    if (AppContext.getNetWorkStatus() == AppContext.NET_NONE) {
                        try {
                            mDeviceInfoMaps.clear();
                            handlerView(mDeviceInfoMaps);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                if (!isBinded) {
                    mDevNameTv.setText(getString(R.string.unBind));
                    return;
                }
                // After a successful bind the follow-up depends on the launch mode: first setup
                // shows the next-step dialog once, Wi-Fi setup jumps to MainActivity after 2000
                // ms, and otherwise the list is emptied.
                DeviceInfo info = DeviceManager.getInstance().getDeviceInfo();
                if (info != null) {
                    mDevNameTv.setText(info.getName());
                    DeviceManager.device().devName = info.getName();
                    if ((bindDlg == null) && isFirstIn) {
                        bindDlg = bindDeviceOk();
                        bindDlg.show();
                    } else if (isSettingWifi) {
                        // When first setup and Wi-Fi setup are both set and bindDlg already
                        // exists, a further bind event does nothing.
                        if(isFirstIn){
                            return;
                        }
                        if(isjumpmainactivity){
                            return;
                        }
                        isjumpmainactivity=true;
                        ToastUtil.showTipMessage(BindDevActivity.this, getString(R.string.bindDevSuccess));
                        if (isActivitylive) {
                            // The 2000 ms delay leaves the success toast on screen before the
                            // tracked activities close and MainActivity starts; isActivitylive is
                            // checked again because the activity may have finished meanwhile.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivitylive) {
                                        AppContext.getInstance().closeActivitis();
                                        Intent intent = new Intent(BindDevActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            },2000);
                        }
                    } else if (mAdapter != null) {
                        // The bound device is removed and the list is emptied, so nothing remains
                        // to tap until the next discovery rebuilds it.
                        mAdapter.removeDevice(info);
                        mDeviceInfos.clear();
                        mAdapter.setData(mDeviceInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A discovery event without extras reaches handlerView(null), which returns at
                // once, so the list stays as it is.
                if (bundle == null) {
                    handlerView(null);
                    return;
                }
                Serializable obj = bundle.getSerializable("udp_dev_discover_key");
                // Only a DeviceInfos payload is used; while a device is connected the list is not
                // refreshed and the spinner is hidden.
                if (obj instanceof DeviceInfos) {
                    ConcurrentMap<String, DeviceInfo> newDevs = ((DeviceInfos)obj).getMaps();
                    if(!DeviceManager.device().mConnected){
                        mRefreshImg.setVisibility(View.VISIBLE);
                        handlerView(newDevs);
                    }else{
                        mRefreshImg.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };
    /**
     * Builds the next-step dialog with the cancel button hidden; it cannot be cancelled, so the
     * button is the only way out. The button leads to RegisterActivity when isFirstIn and to
     * LoginActivity otherwise.
     */
    public Dialog bindDeviceOk() {
        final Dialog dlg = new Dialog(BindDevActivity.this, R.style.CustomDialog);
        View contentView = LayoutInflater.from(BindDevActivity.this).inflate(R.layout.tip_dialog, null);
        TextView tipTv = contentView.findViewById(R.id.tipTv);
        tipTv.setText(getString(R.string.devconnected));
        Button okBtn = contentView.findViewById(R.id.continueBtn);
        contentView.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
        okBtn.setText(getString(R.string.nextStep));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (isFirstIn) {
                    Intent intent = new Intent(BindDevActivity.this, RegisterActivity.class);
                    intent.putExtra("FIRST_IN", isFirstIn);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BindDevActivity.this, LoginActivity.class);
                    intent.putExtra("FIRST_IN", isFirstIn);
                    startActivity(intent);
                }
            }
        });
        dlg.setContentView(contentView);
        dlg.setCancelable(false);
        return dlg;
    }

    /**
     * Empty override, so the system back key does nothing; leaving goes through onClickBackImg.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Wraps the base context with the saved language so getString and the layouts use it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }


    @Override
    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
        // Handles the callback from the language dialog built in startBindDevPro. When btnIndex
        // is 0, bindDevId is saved under "last_bind_dev_id" before the language is switched.
        switch(dlgType){
            case BasicDlg.DLG_TYPE_YES_NO:
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
                if(btnIndex==0){
                    SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("last_bind_dev_id", bindDevId);
                    AppContext.getInstance().setLanguage(LanguageChange.CHANGE_LANGUAGE_CHINA);
                }
                break;
        }

    }

    public InetAddress getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf
	                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
		            try {
			            InetAddress inetAddress = enumIpAddr.nextElement();
			            String addresshost = inetAddress.getHostAddress();
			            // 192.168 subnet: broadcast on its .255 address
			            if (addresshost.contains("192.168")) {
				            UDPProcessor.SCAN_ADDR_HOSTPOT = addresshost.substring(0,addresshost.lastIndexOf(".")) +  ".255";
			                continue;
                        }
                         // Addresses containing :: are skipped; other addresses with colons go on
                         // to the interface-name check.
                         if (addresshost.contains(":")) {
                             if(addresshost.contains("::")){
                                 continue;
                            }
                        }
                         // Interfaces whose names contain wlan or ap are used, and the substring
                         // test also matches swlan; loopback addresses are excluded.
                         if (intf.getName().contains("swlan")||intf.getName().contains("wlan") || intf.getName().contains("ap")) {
                             if(!inetAddress.isLoopbackAddress()) {
                                 UDPProcessor.SCAN_ADDR_HOSTPOT = addresshost.substring(0,addresshost.lastIndexOf(".")) +  ".255";
                             }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("error", ex.toString());
        }
        return null;
    }

}
