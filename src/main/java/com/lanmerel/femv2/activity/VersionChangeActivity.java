/*
 * Lets the user choose between the Mini-ACDP and ACDP-II device types and applies the choice on
 * confirm. The stored current_version_number decides which marker shows at start, and tapping a
 * type calls changeVersion, which records the choice in selectDeviceType and currentVersion. On
 * confirm while a device is connected, a prompt appears only when Mini-ACDP is picked and the
 * current number is ACDP-II, or the reverse. Accepting unbinds the device, waits one second,
 * stores the new value, switches the Controller mode and closes the screen. While disconnected,
 * the choice is stored and applied without a prompt.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.SharedDataManager;

public class VersionChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until changeVersion runs; a confirm while connected with nothing picked does nothing
     * and leaves the screen open.
     */
    private String selectDeviceType;
    /**
     * Loaded from shared data in onCreate only to choose the start marker; onClick overwrites it
     * with ConstDefine.CURRENT_VERSION_NUMBER before comparing.
     */
    public int version ;
    private TextView title;
    private TextView btSure;
    /**
     * Starts as the stored value and follows each pick; only the disconnected confirm path reads
     * it.
     */
    private int currentVersion=-1;


    /**
     * Static, so every instance shares it; it is reassigned in each onCreate.
     */
    private static SharedDataManager.SharedData mShare;

    public  ImageView imageView1;
    public  ImageView imageView2;
    /**
     * These two strings serve both as the choice keys compared in changeVersion and onClick and as
     * the format arguments of the switch prompt.
     */
    public  String MiniACDP="Mini-ACDP";
    public  String ACDP_II="ACDP-II";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_change);

        mShare = SharedDataManager.crop().getSharedData(this);
        // The default -1 applies when nothing is stored, and the Mini-ACDP marker is then shown,
        // since only the ACDP-II value selects imageView2.
        currentVersion=version = mShare.get("current_version_number", -1);
        // Registered with AppContext here and removed in onDestroy and in onClickBackImg.
        AppContext.getInstance().put(this);
        imageView1 = findViewById(R.id.imageview1);
        imageView2 = findViewById(R.id.imageView2);
        title=findViewById(R.id.activity_title);
        title.setText(getResources().getString(R.string.string_setting_device_type_title));
        btSure=findViewById(R.id.bt_sure);
        btSure.setOnClickListener(this);

        if (version == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);

        }else{
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.GONE);
        }
    }


    public void changToAcdp1(View v){
        changeVersion(MiniACDP);
    }

    public void changToAcdp2(View v){
        changeVersion(ACDP_II);
    }

    public void onClickBackImg(View view){
        // Finishes the activity that AppContext returns from the pop rather than calling finish
        // directly; if the pop returns null, nothing closes.
        Activity a = AppContext.getInstance().popActivity(this);
        if(null != a){
            a.finish();
        }
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.bt_sure){
            version= ConstDefine.CURRENT_VERSION_NUMBER;

            //连接上状态
            if (DeviceManager.device().mConnected){

                // Picking the type that is already current fails both inner checks, so confirm
                // then does nothing.
                if (MiniACDP.equals(selectDeviceType)){
                    if (version == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                        //弹框
                        YesNoDlg mdialog = new YesNoDlg(this);
                        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
                        mdialog.show();
                        // The tip is formatted with the current type first and the picked type
                        // second.
                        mdialog.setMsg(getResources().getString(R.string.string_version_change_tip, ACDP_II, MiniACDP));
                        mdialog.setBtnTitles(getResources().getString(R.string.string_disconnect_and_change),
                                getResources().getString(R.string.cancel));

                        mdialog.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                if (btnIndex == 0) {
                                    mdialog.dismiss();

                                    // The device is unbound before the wait, and so before the new
                                    // value is stored and the mode applied.
                                    DeviceManager.UDP().unBindDev();
                                    imageView1.setVisibility(View.VISIBLE);
                                    imageView1.setImageResource(R.mipmap.icon_sure_select_device);
                                    imageView2.setVisibility(View.INVISIBLE);
                                    //延时1000ms后，切换到"Mini-ACDP"
                                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The sleep runs on a pool thread so the UI thread
                                                // is not blocked; an interrupt is rethrown as a
                                                // RuntimeException on that thread, and the switch is
                                                // then never stored.
                                                Thread.sleep(1000);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        //连接MiniACDP
                                                        mShare.put("current_version_number",ConstDefine.DeviceActionType.MINI_ACDP.getValue());
                                                        // Mode 1 goes with the Mini-ACDP value, the same
                                                        // pairing the disconnected path uses.
                                                        Controller.getInstance().changeCurrentVersionMode(1);
                                                        finish();

                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    });
                                }else if(btnIndex == 1) {
                                    // Cancel keeps the current type and moves the marker back to
                                    // imageView2, while selectDeviceType and currentVersion keep
                                    // the choice made in changeVersion.
                                    mdialog.dismiss();
                                    imageView2.setVisibility(View.VISIBLE);
                                    imageView2.setImageResource(R.mipmap.icon_sure_select_device);
                                    imageView1.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }else if (ACDP_II.equals(selectDeviceType)) {
                    if (version == ConstDefine.DeviceActionType.MINI_ACDP.getValue()) {
                        YesNoDlg mdialog = new YesNoDlg(this);
                        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
                        mdialog.show();
                        mdialog.setMsg(getResources().getString(R.string.string_version_change_tip, MiniACDP, ACDP_II));

                        mdialog.setBtnTitles(getResources().getString(R.string.string_disconnect_and_change),
                                getResources().getString(R.string.cancel));

                        mdialog.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                if (btnIndex == 0) {
                                    mdialog.dismiss();
                                    DeviceManager.UDP().unBindDev();

                                    imageView2.setVisibility(View.VISIBLE);
                                    imageView2.setImageResource(R.mipmap.icon_sure_select_device);
                                    imageView1.setVisibility(View.INVISIBLE);

                                    //延时1000ms后，切换到"ACDP-II"
                                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //连接ACDP-II
                                                        mShare.put("current_version_number",ConstDefine.DeviceActionType.ACDP_II.getValue());
                                                        // Mode 21 goes with the ACDP-II value, the same
                                                        // pairing the disconnected path uses.
                                                        Controller.getInstance().changeCurrentVersionMode(21);
                                                        finish();
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    });
                                }else if(btnIndex == 1) {
                                    // This mirrors the other cancel: the marker returns to
                                    // imageView1 and the choice fields stay set.
                                    mdialog.dismiss();
                                    imageView1.setVisibility(View.VISIBLE);
                                    imageView1.setImageResource(R.mipmap.icon_sure_select_device);
                                    imageView2.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }

            }else{ //断连接状态

                // While disconnected, the switch applies at once with no prompt. With nothing
                // picked, the loaded value is stored back and its mode applied (-1, marked as
                // Mini-ACDP, applies mode 1).
                mShare.put("current_version_number",currentVersion);
                if (currentVersion != ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                    Controller.getInstance().changeCurrentVersionMode(1);
                }else{
                    Controller.getInstance().changeCurrentVersionMode(21);
                }
                finish();
            }
        }
    }

    /**
     * Only the two known names change anything; any other string leaves the markers and both
     * choice fields as they are. The marker, currentVersion and selectDeviceType are updated
     * together, so both confirm paths see the same choice.
     */
    public void changeVersion(String type){
        if (MiniACDP.equals(type)){
            imageView1.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.mipmap.icon_sure_select_device);
            imageView2.setVisibility(View.INVISIBLE);
            currentVersion=ConstDefine.DeviceActionType.MINI_ACDP.getValue();
            selectDeviceType=MiniACDP;
        }else if (ACDP_II.equals(type)){
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setImageResource(R.mipmap.icon_sure_select_device);
            imageView1.setVisibility(View.INVISIBLE);
            currentVersion=ConstDefine.DeviceActionType.ACDP_II.getValue();
            selectDeviceType=ACDP_II;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops this activity from AppContext even when onClickBackImg has already popped it.
        AppContext.getInstance().popActivity(this);
    }

}
