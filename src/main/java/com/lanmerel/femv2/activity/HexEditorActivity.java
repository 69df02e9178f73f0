/*
 * Runs the hex programming screen: it swaps fragments in one container, reacts to EventBus events
 * and drives a HexPresenter through reading or writing hex data. A HexCarArg event loads the car
 * XML and then its tip and pin resources, and then shows the connection-type fragment. A
 * ConnTypeResult event sets the read tag and voltage index and starts the business after the
 * device and load checks. The pin-state fragment's own event then reads or writes according to
 * that tag. mDialog holds one alert or yes/no dialog at a time, and bsDlg is a shared progress
 * dialog created on first use.
 */
package com.lanmerel.femv2.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.fragment.HexDevConnTypeFragment;
import com.lanmerel.femv2.fragment.HexMainFragment;
import com.lanmerel.femv2.fragment.HexPinStateFragment;
import com.lanmerel.femv2.model.hex.ConnTypeResult;
import com.lanmerel.femv2.model.hex.DevConnInfo;
import com.lanmerel.femv2.model.hex.KeyPress;
import com.lanmerel.femv2.net.HostPot;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.support.HexCarArg;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.BasicDlg;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.MoreBtnDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.xml.XmlManager;
import com.lanmerel.femv2.xml.mode.PinConfig;
import com.lanmerel.femv2.xml.xml.XmlCarMode;
import com.lanmerel.log.FLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the Controller mode listener, currentMode only closes the business-state dialog, and
 * changeSuccess does nothing.
 */
public class HexEditorActivity extends BaseFragmentActivity implements IDlgBtnSelCallback, Controller.CurrentConnectModeListener {

    public static final String TAG = "HexEditorActivity";
    public static final String IS_JS_REQ = "IS_JS_REQ";
    private Dialog mDialog;
    private HexPresenter mPresenter;
    private FragmentManager fragmentManager;

    private String mCurrentFragmentClsName;
    /**
     * Tags of the fragments showFragment has added, in the order they were added; each tag is a
     * fragment class name, and the list is used to hide every fragment but the target.
     */
    private ArrayList<String> fragmentTags = new ArrayList(3);
    private CountDownLatch countDownLatch;
    private XmlCarMode carMode;

    private PinConfig pinConfig = null;
    private Map<String, TipMode> tipModeMap;

    public HexCarArg getHexCarArg() {
        return mHexCarArg;
    }

    /**
     * Set by the HexCarArg event; the resource callback in initTipModeMapAndPinConf reads it
     * later, so it must be set before that callback runs.
     */
    private HexCarArg mHexCarArg;

    /**
     * Stays null until the first time showFragment shows HexMainFragment; showEditorData checks
     * for null, but endBussinessState and the write branch of the pin-state handler use it
     * directly.
     */
    private HexMainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLog.log(TAG,"onCreate");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        fragmentManager = getSupportFragmentManager();
        mPresenter = new HexPresenter(this);
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_hex_editor);
        // Cleared so that the early return in showFragment cannot skip the first HexMainFragment.
        this.mCurrentFragmentClsName = null;
        // The launch extras become the main fragment's arguments only here, when it is first
        // instantiated.
        showFragment(HexMainFragment.class.getName(), bundle);
        // Pairs with the unregister call in onDestroy; all three onMainThread handlers start
        // receiving events from this point.
        EventBus.getDefault().register(this);
        Controller.getInstance().registerCurrentConnectModeListener(TAG,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resource check runs on a pooled background thread and is skipped while
        // Update.updateResources is true.
        if (!Update.updateResources) {
            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Update.checkAndUpdateRes();
                }
            });
        }
    }

    // Instance state is deliberately not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Shows the fragment tagged with fragmentClsName in one transaction: it hides the other
     * tracked fragments, then either instantiates and adds the target or reuses the existing
     * instance. A null name does nothing, and asking for the fragment already marked current
     * returns before any transaction.
     */
    public void showFragment(String fragmentClsName, Bundle bundle) {
        if (fragmentClsName != null) {
            boolean result = mCurrentFragmentClsName != null && mCurrentFragmentClsName.equals(fragmentClsName);
            if (result) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = this.fragmentManager.findFragmentByTag(fragmentClsName);
            for (int i = 0; i < this.fragmentTags.size(); i++) {
                Fragment each = this.fragmentManager.findFragmentByTag(this.fragmentTags.get(i));
                // Hides a tracked fragment only when it exists, is added, and is not the target,
                // so the target is never hidden and then shown in the same transaction.
                if (!(each == null || !each.isAdded() || this.fragmentTags.get(i).equals(fragmentClsName))) {
                    transaction.hide(each);
                }
            }
            if (fragment == null) {
                // The bundle becomes the new fragment's arguments, and the add goes on the back
                // stack under the class-name tag.
                fragment = Fragment.instantiate(this, fragmentClsName, bundle);
                transaction.add(R.id.fragment_container, fragment, fragmentClsName);
                transaction.addToBackStack(fragmentClsName);
                if (!this.fragmentTags.contains(fragmentClsName)) {
                    this.fragmentTags.add(fragmentClsName);
                }
            } else {
                // An existing HexPinStateFragment gets the new pin data through setView, because
                // arguments are only applied when a fragment is instantiated.
                if (fragmentClsName.equals(HexPinStateFragment.class.getName())) {
                    HexPinStateFragment hexPinStateFragment = (HexPinStateFragment) fragment;
                    hexPinStateFragment.setView(bundle);
                }
            }
            if (null == mainFragment && fragmentClsName.equals(HexMainFragment.class.getName())) {
                mainFragment = (HexMainFragment) fragment;
            }
            this.mCurrentFragmentClsName = fragmentClsName;
            // commitAllowingStateLoss lets this run even after the activity has stopped;
            // onSaveInstanceState saves nothing here in any case.
            transaction.show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shares bsDlg with the business-state methods, so the progress bar and the circle bar replace
     * each other in the same dialog.
     */
    public void showProgress(String msg) {
        showBsDlg();
        bsDlg.setMessage(msg);
        bsDlg.showProgressBar();
    }

    public void setProgressPercent(int percent) {
        showBsDlg();
        bsDlg.setProgressBarPercent(percent);
    }

    MoreBtnDlg moreBtnDlg;

    /**
     * obj must be a SparseArray<String>, or this cast throws ClassCastException; the chosen index
     * returns through dlgTapBtn as DLG_TYPE_MORE.
     */
    public void showMoreDlg(String title, Object obj) {
        moreBtnDlg = new MoreBtnDlg(this, title, (SparseArray<String>) obj);
        moreBtnDlg.show();
    }

    private void dismissDlg(Dialog dlg) {
        if (null != dlg && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Any button tap dismisses the hint and then runs runnable, so the business continues
     * whichever button is pressed.
     */
    public void showHostPotHintDlg(Runnable runnable) {
        AlertDlg dlg = new AlertDlg(this);
        dlg.setMsg(getString(R.string.hostPotHint));
        dlg.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                dlg.dismiss();
                runnable.run();
            }
        });
        dlg.show();
    }

    /**
     * Any dialog already in mDialog is dismissed first, so at most one yes/no or alert dialog is
     * tracked at a time.
     */
    public void showExitActivityDlg() {
        dismissDlg(mDialog);
        YesNoDlg yesNoDlg = new YesNoDlg(this);
        yesNoDlg.setTitle(getString(R.string.tip)).setMsg(getString(R.string.quitOrNotWithHexProgrammer)).setBtnTitles(getString(R.string.sure), getString(R.string.cancel)).show();
        mDialog = yesNoDlg;
    }

    /**
     * The id is stored on the alert; callers in this class pass 0.
     */
    public void showAlertDlg(long id, String msg) {
        dismissDlg(mDialog);
        AlertDlg alert = new AlertDlg(this);
        alert.setTitle(getString(R.string.tip)).setMsg(msg).show();
        alert.setId(id);
        mDialog = alert;
    }

    /**
     * Returns false when there is no presenter.
     */
    public boolean isInBussiness() {
        return (mPresenter != null) && mPresenter.getInBussiness();
    }

    public void showEditorData(List<HexMode> hexModeList) {
        if (null != this.mainFragment) {
            mainFragment.openHexEditor(hexModeList);
            mainFragment.invalidateLoadPath();
        }
    }

    @Override
    protected void onDestroy() {
        // After unregistering and shutting the presenter down, all three dialogs are dismissed and
        // the controller's tasks are cleared.
        super.onDestroy();
        FLog.log(TAG,"onDestroy");
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.shutDown();
        }
        dismissDlg(this.mDialog);
        dismissDlg(this.bsDlg);
        dismissDlg(this.moreBtnDlg);
        Controller.getInstance().cleanAllTask();
    }

    public void endBusiness() {
        if (this.mPresenter != null) {
            this.mPresenter.shutDown();
        }
    }

    /**
     * Needs a bound device; otherwise it only shows a toast. On success it returns to the main
     * fragment, and startBussiness repeats the same device check.
     */
    public void checkPinInfo() {
        if (DeviceManager.getInstance().getDeviceInfo() == null) {
            ToastUtil.showTipMessage(this, getString(R.string.bindDevFirst));
        } else {
            showFragment(HexMainFragment.class.getName(),null);
            startBussiness();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(HexCarArg hexCarArg) {
        mHexCarArg = hexCarArg;
        initCarMode(hexCarArg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ConnTypeResult typeResult) {
        // The execution flag is set even when the selection is cancelled.
        Controller.getInstance().isExecutionOfBusiness = true;
        if (!typeResult.isCancel()) {
            // Tag 1 makes the later pin-state handler call readHexData, and the chosen index is
            // passed on as the high-voltage setting.
            mPresenter.setReadWriteTag(1);
            int currentIndex = typeResult.getIndex();
            mPresenter.setHighVoltage(currentIndex);
            checkPinInfo();
        } else {
            showFragment(HexMainFragment.class.getName(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(HexPinStateFragment hexPinStateFragment) {
        if (hexPinStateFragment.isBtnOk()) {
            boolean isPinNormal = hexPinStateFragment.isPinConnectOK();
            if (isPinNormal) {
                showFragment(HexMainFragment.class.getName(), null);
                showBussinessStateDlg();
                int result = mPresenter.getReadWriteTag();
                // Tag 0 has nothing to run and closes the dialog, 1 reads, and 2 writes the main
                // fragment's data; any other value leaves the circle dialog showing.
                switch (result){
                    case 0:
                        dismissBussinessStateDlg();
                        break;
                    case 1:
                        mPresenter.readHexData();
                        break;
                    case 2:
                        mPresenter.writeHexData(mainFragment.getWriteDevData());
                        break;
                }
            } else {
                ToastUtil.showTipMessage(this, getString(R.string.pinAbnormalNotWork));
            }
        } else {
            showFragment(HexMainFragment.class.getName(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(KeyPress keyPress) {
        showExitActivityDlg();
    }

    /**
     * super is not called, so Back never closes the screen directly; it only asks through the exit
     * dialog.
     */
    public void onBackPressed() {
        showExitActivityDlg();
    }

    public void initCarMode(HexCarArg mode) {
        if (mode == null) {
            return;
        }
        // Joins the ICProg folder with the part of the ECU string that starts at "Eeprom"; for
        // example "x/Eeprom/a.xml" gives the ICProg folder plus "Eeprom/a.xml". An ECU string
        // without "Eeprom" makes substring(-1) throw.
        final String path = FileUtils.combinePath(new String[]{AppFolderDef.getPath("ICProg"), mode.getEcu().substring(mode.getEcu().indexOf("Eeprom"))});
        final String relationPath = LocalResManager.getRelationPath(path);
        if (relationPath == null) {
            FLog.log(TAG, "initCarMode, relationPath is null");
            Log.e(TAG, "initCarMode, relationPath is null");
            return;
        }
        // Once the resource is in place, the car XML is parsed and the tip and pin resources are
        // loaded next. onError and onProgress are empty, so a failed check leaves carMode
        // unchanged and shows nothing.
        LocalResManager.getInstance().checkLocalResource(relationPath, new LocalResManager.Handler() {
            public void onResult() {
                carMode = XmlManager.readCarXml(path);
                initTipModeMapAndPinConf(mHexCarArg, carMode);
            }

            public void onError(String msg) {
            }

            public void onProgress(int progress) {
            }
        });
    }

    public XmlCarMode getCarMode() {
        return carMode;
    }

    /**
     * Hands readWriteTag to the presenter; the pin-state handler switches on it.
     */
    public void exeCheckPin(int readWriteTag) {
        mPresenter.setReadWriteTag(readWriteTag);
        checkPinInfo();
    }

    /**
     * With the Wi-Fi hotspot open, the hint dialog runs first and then makes the same version and
     * load-status choice as the branch without a hotspot.
     */
    private void startBussiness() {
        if (DeviceManager.getInstance().getDeviceInfo() == null) {
            ToastUtil.showTipMessage(this, getString(R.string.bindDevFirst));
            return;
        }
        if (HostPot.isWifiApOpen(this)) {
            showHostPotHintDlg(new Runnable() {
                @Override
                public void run() {
                    // Version MINI_ACDP skips the device-load check entirely.
                    if (ConstDefine.CURRENT_VERSION_NUMBER == ConstDefine.DeviceActionType.MINI_ACDP.getValue()) {
                        mPresenter.startBusiness();
                    } else {
                        checkDevLoadStatus();
                    }
                }
            });
        } else {
            if (ConstDefine.CURRENT_VERSION_NUMBER == ConstDefine.DeviceActionType.MINI_ACDP.getValue()) {
                mPresenter.startBusiness();
            } else {
                checkDevLoadStatus();
            }
        }
    }

    /**
     * Chooses by ConstDefine.LOAD_DEV_STATUE. Values 0 and 4 start at once. Value 1 starts at once
     * when the controller has started its business and is not before it; otherwise a tip dialog
     * starts the business on sure or finishes the flow on close. Value 3 shows a tip whose sure
     * button finishes the flow. Any other value starts.
     */
    public void checkDevLoadStatus() {
        if (ConstDefine.LOAD_DEV_STATUE == 0 || ConstDefine.LOAD_DEV_STATUE == 4) {
            mPresenter.startBusiness();
            return;
        }
        if (ConstDefine.LOAD_DEV_STATUE == 1) {
            if (Controller.getInstance().mIsStartBusiness && !Controller.getInstance().mIsBeforeBusiness) {
                mPresenter.startBusiness();
            } else {
                // The title string comes from the activity held in AppContext.currentActivity; the
                // final false is passed through to showTip.
                DialogUtils.getInstance().showTip(this, AppContext.getInstance().currentActivity.get().getString(R.string.string_try_load_dev_title), new DialogUtils.CallBack() {
                    @Override
                    public void onSure() {
                        mPresenter.startBusiness();
                    }
                    @Override
                    public void onClose() {
                        mPresenter.getFlowStub().changeFlow(FlowStep.FINISH);
                    }
                },false);
            }
        } else if (ConstDefine.LOAD_DEV_STATUE == 3) {
            DialogUtils.getInstance().showTip(this, AppContext.getInstance().currentActivity.get().getString(R.string.string_does_not_load_dev_title), new DialogUtils.CallBack() {
                @Override
                public void onSure() {
                    mPresenter.getFlowStub().changeFlow(FlowStep.FINISH);
                }
                @Override
                public void onClose() {}
            });
        } else {
            mPresenter.startBusiness();
        }
    }

    BusinessStateDlg bsDlg;

    /**
     * Creates bsDlg once and reuses it. Exceptions from creating or showing it are printed and
     * swallowed, so the callers go on to use bsDlg.
     */
    private void showBsDlg() {
        try {
            if (bsDlg == null) {
                bsDlg = new BusinessStateDlg(this);
            }
            if (!bsDlg.isShowing()) {
                bsDlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBussinessStateDlg() {
        showBsDlg();
        bsDlg.showCircleBar();
    }

    public void dismissBussinessStateDlg() {
        if (bsDlg != null && bsDlg.isShowing()) {
            bsDlg.dismiss();
        }
    }

    public void updateBussinessState(String msg) {
        showBussinessStateDlg();
        bsDlg.setMessage(msg);
    }

    public void endBussinessState() {
        dismissBussinessStateDlg();
        // Besides closing the dialog, this clears the main fragment's check-device flag.
        mainFragment.setCheckDevData(false);

    }

    public void bussinessExcption(String msg) {
        // The alert is shown before the progress dialog is closed; both are separate dialogs.
        showAlertDlg(0, msg);
        dismissBussinessStateDlg();
    }

    /**
     * pinMap must be a HashMap, or the cast throws. pinConfig stays null until the pin resource
     * has been parsed.
     */
    public void showCheckPinState(Map<Integer, Byte> pinMap) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pin_config_key", pinConfig);
        bundle.putSerializable("pin_dev_ret_key", (HashMap<Integer, Byte>) pinMap);
        showFragment(HexPinStateFragment.class.getName(), bundle);
    }

    /**
     * Returns false when arg or mode is null. It returns true as soon as the resource check
     * starts, not when it succeeds. The results arrive later in onResult, which fills tipModeMap
     * and pinConfig and then shows the connection-type fragment or an alert.
     */
    private boolean initTipModeMapAndPinConf(final HexCarArg arg, final XmlCarMode mode) {
        if (arg == null) {
            return false;
        }
        if (mode == null) {
            return false;
        }
        if (tipModeMap == null) {
            tipModeMap = new HashMap<String, TipMode>();
        }
        // Cleared so that tips from a previously loaded car do not remain; both tip files are then
        // read into this same map.
        tipModeMap.clear();
        final String[] tipPaths = new String[3];
        final String[] pinSegs = new String[2];
        final String[] pubTipSegs = new String[2];
        final String[] businessTipSegs = new String[2];
        final String path = FileUtils.combinePath(new String[]{AppFolderDef.getPath("ICProg"), arg.getEcu().substring(arg.getEcu().indexOf("Eeprom"))});
        // The N attribute is stripped of whitespace and split on commas. Entries 1, 2 and 3 name
        // the business-tip, public-tip and pin files, each relative to the car file's folder. For
        // example, "a, b.txt, c.txt, pin.xml" gives [a, b.txt, c.txt, pin.xml], and entry 0 is
        // unused. Fewer than four entries throw ArrayIndexOutOfBoundsException.
        String[] attrPaths = mode.getN().replaceAll("\\s+", "").split(",");
        File carFile = new File(path);
        businessTipSegs[0] = carFile.getParent();
        businessTipSegs[1] = attrPaths[1].trim();
        final String pathBusinessTip = FileUtils.combinePath(businessTipSegs);
        pubTipSegs[0] = carFile.getParent();
        pubTipSegs[1] = attrPaths[2].trim();
        final String pathPubTip = FileUtils.combinePath(pubTipSegs);
        pinSegs[0] = carFile.getParent();
        pinSegs[1] = attrPaths[3].trim();
        final String pinPath = FileUtils.combinePath(pinSegs);
        tipPaths[0] = LocalResManager.getRelationPath(pathBusinessTip);
        tipPaths[1] = LocalResManager.getRelationPath(pathPubTip);
        tipPaths[2] = LocalResManager.getRelationPath(pinPath);
        List<String> pathList = Arrays.asList(tipPaths);
        LocalResManager.getInstance().checkLocalResource(pathList, new LocalResManager.Handler() {
            public void onProgress(int percent) {
            }

            public void onError(String msg) {
            }

            // Runs after the resources are checked. A missing pin file, or one that parses to
            // null, shows the resource-error alert; otherwise the connection-type fragment opens
            // with the config from DevConnInfo.
            public void onResult() {
                XmlManager.readTxt(pathBusinessTip, tipModeMap);
                XmlManager.readTxt(pathPubTip, tipModeMap);
                File pinFile = new File(pinPath);
                if (pinFile.exists()) {
                    pinConfig = XmlManager.parserXml(pinFile);
                    if (pinConfig == null) {
                        showAlertDlg(0, getString(R.string.resFileErrorNeedUpdateRes));
                    } else {
                        DevConnInfo connInfo = new DevConnInfo(mHexCarArg.getName(), mHexCarArg.getEcu());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pin_config_key", connInfo.getConfig());
                        showFragment(HexDevConnTypeFragment.class.getName(), bundle);
                    }
                } else {
                    showAlertDlg(0, getString(R.string.resFileErrorNeedUpdateRes));
                }
            }
        });
        return true;
    }

    public Map<String, TipMode> getTipModeMap() {
        return this.tipModeMap;
    }

    @Override
    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
        // For DLG_TYPE_YES_NO, index 0 shuts the presenter down and closes the activity, and any
        // other index only closes the dialog. DLG_TYPE_MORE forwards the index from the
        // more-button dialog, and DLG_TYPE_ALERT closes the alert.
        switch (dlgType) {
            case BasicDlg.DLG_TYPE_YES_NO:
                if (btnIndex == 0) {
                    mPresenter.shutDown();
                    dismissDlg(mDialog);
                    finish();
                    return;
                } else {
                    dismissDlg(mDialog);
                    return;
                }
            case BasicDlg.DLG_TYPE_MORE:
                dismissDlg(moreBtnDlg);
                Log.e(TAG, "btnIndex:"+btnIndex);
                if (null != mPresenter) {
                    mPresenter.onMoreDlgClick(btnIndex);
                }
                return;
            case BasicDlg.DLG_TYPE_ALERT:
                dismissDlg(mDialog);
                return;
            default:
                return;
        }
    }

    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the selected language, so resources resolve in that language
        // for this activity.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    public PinConfig getPinConfig() {
        return pinConfig;
    }

    public void onClickBackImg(View view) {
        // Unlike the Back key, this shuts down and closes the screen without asking first.
        mPresenter.shutDown();
        finish();
    }

    @Override
    public void currentMode(int mode) {
        dismissBussinessStateDlg();
    }

    @Override
    public void changeSuccess(LinkedBlockingQueue<SendDataObject> sendQueue) {
    }
}
