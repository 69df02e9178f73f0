package com.lanmerel.femv2.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.Business;
import com.lanmerel.femv2.device.business.FlowAfterBusiness;
import com.lanmerel.femv2.device.business.FlowBeforeBusiness;
import com.lanmerel.femv2.device.business.FlowHexBuiness;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.business.FunctionUrl;
import com.lanmerel.femv2.device.business.IFlowStub;
import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.model.hex.DevConnInfo;
import com.lanmerel.femv2.ui.dlg.DevConnTypeDlg;
import com.lanmerel.femv2.utils.HexParse;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.xml.xml.XmlCarMode;
import com.lanmerel.log.FLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the hex editor's device work: FlowBeforeBusiness (connect, license, device program),
 * then FlowHexBuiness (chip read/write), then FlowAfterBusiness, over one DeviceTcpHelper. The
 * flows report through an IFlowStub, whose codes are turned into calls on HexEditorActivity on
 * the main thread.
 */
public class HexPresenter {
    private static final String TAG = "HexPresenter";

    /** message: text of a progress screen */
    private static final int CODE_SHOW_PROGRESS = 0xF0000000;
    /** message: percent */
    private static final int CODE_PROGRESS_PERCENT = 0xF0000001;
    /** message: title, data: SparseArray of button titles */
    private static final int CODE_SHOW_MORE_DLG = 0xF0000002;
    /** data: HashMap of pin number to state */
    private static final int CODE_PIN_STATE = 0xF0000003;
    /** closes the progress / state dialog */
    private static final int CODE_DISMISS_STATE = 0xF0000004;
    /** business state over: dialog closed, pending verify dropped */
    private static final int CODE_END_STATE = 0xF0000005;
    /** ends the business */
    private static final int CODE_END_BUSINESS = 0xF0000006;
    /** data: List of HexMode read from the chip */
    private static final int CODE_EDITOR_DATA = 0xF0000007;
    private static final int CODE_RESULT = 1001;
    private static final int CODE_STATUS = 1002;
    private static final int CODE_ERROR = 1007;

    private HexEditorActivity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceTcpHelper mDevTcpHelper;
    private FlowBeforeBusiness mBeforeBusinessFlow;
    private FlowHexBuiness mBusinessFlow;
    private FlowAfterBusiness mAfterBusinessFlow;
    private HexFlowStub mFlowStub;

    // True from startBusiness until the business is finished or shut down.
    private AtomicBoolean mInBusiness = new AtomicBoolean(false);
    // True while FlowHexBuiness owns the connection.
    private AtomicBoolean mHexFlowRunning = new AtomicBoolean(false);
    // 0: pin check only, 1: read, 2: write
    private volatile int mReadWriteTag = 0;
    // Index chosen on the connection-type screen: 1 and 2 raise the chip id's voltage bits.
    private volatile int mHighVoltage = 0;
    // Bytes last sent by writeHexData, and the bytes the next read is checked against.
    private volatile byte[] mWrittenData;
    private volatile byte[] mVerifyData;

    public HexPresenter(HexEditorActivity activity) {
        mActivity = activity;
        mFlowStub = new HexFlowStub();
        mBeforeBusinessFlow = new FlowBeforeBusiness(mActivity, mFlowStub);
        mBusinessFlow = new FlowHexBuiness(mActivity, mFlowStub, this);
        mAfterBusinessFlow = new FlowAfterBusiness(mActivity, mFlowStub, this);
    }

    public IFlowStub getFlowStub() {
        return mFlowStub;
    }

    public boolean getInBussiness() {
        return mInBusiness.get();
    }

    public void setReadWriteTag(int tag) {
        mReadWriteTag = tag;
    }

    public int getReadWriteTag() {
        return mReadWriteTag;
    }

    public void setHighVoltage(int highVoltage) {
        mHighVoltage = highVoltage;
    }

    public int getHighVoltage() {
        return mHighVoltage;
    }

    public XmlCarMode getCarMode() {
        return mActivity.getCarMode();
    }

    /**
     * The activity's tips by supid; an empty map until the tip files are loaded.
     */
    public Map<String, TipMode> getTipModeMap() {
        Map<String, TipMode> map = mActivity.getTipModeMap();
        return map != null ? map : new HashMap<String, TipMode>();
    }

    /**
     * Starts the business from the device connection. While FlowHexBuiness already runs, only the
     * pin check is asked again; its answer leads to the read or write chosen by the tag. While the
     * connection is still being prepared, the call is ignored, since the pin check follows anyway.
     */
    public void startBusiness() {
        if (mInBusiness.get()) {
            if (mHexFlowRunning.get()) {
                mBusinessFlow.checkPin();
            } else {
                FLog.log(TAG, "startBusiness: connection still being prepared");
            }
            return;
        }
        mInBusiness.set(true);
        mVerifyData = null;
        if (mDevTcpHelper != null) {
            mDevTcpHelper.close();
        }
        // A new helper also becomes DeviceTcpHelper.getInstance(), which the flows send through.
        mDevTcpHelper = new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, mBeforeBusinessFlow);
        mDevTcpHelper.setListener(mBeforeBusinessFlow);
        mBeforeBusinessFlow.start();
    }

    public void readHexData() {
        mVerifyData = null;
        mBusinessFlow.readHexData();
    }

    /**
     * Sends data to the chip; it is kept so that check() can compare the read-back.
     */
    public void writeHexData(byte[] data) {
        if (data == null || data.length == 0) {
            FLog.log(TAG, "writeHexData: no data");
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    mActivity.dismissBussinessStateDlg();
                }
            });
            return;
        }
        mWrittenData = Arrays.copyOf(data, data.length);
        mBusinessFlow.writeHexData(data);
    }

    /**
     * Called by the flow once all written data has been sent: reads the chip back, and the result
     * is compared with what was written instead of replacing the editor's rows.
     */
    public void check() {
        mVerifyData = mWrittenData;
        mWrittenData = null;
        mBusinessFlow.readHexData();
    }

    /**
     * A button of the dialog shown for CODE_SHOW_MORE_DLG. Its keys start at 0, the device
     * counts buttons from 1.
     */
    public void onMoreDlgClick(int btnIndex) {
        mBusinessFlow.clickTipBtn(btnIndex + 1);
    }

    /**
     * Shows the connection help of a chip: command is its ecu xml path, name its menu text.
     */
    public void showHelp(String command, String name) {
        try {
            DevConnInfo connInfo = new DevConnInfo(name, command);
            DevConnTypeDlg.newInstance(connInfo)
                    .show(mActivity.getSupportFragmentManager(), DevConnTypeDlg.class.getName());
        } catch (Exception e) {
            Log.e(TAG, "showHelp: " + e.getMessage());
        }
    }

    /**
     * Ends a running business: flows stopped, connection closed, activity told. Does nothing when
     * no business runs, so it may be called again after the flow finished by itself. Runs on the
     * main thread, after any step change already posted.
     */
    public void shutDown() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                finishBusiness();
            }
        });
    }

    private void finishBusiness() {
        if (!mInBusiness.getAndSet(false)) {
            return;
        }
        mHexFlowRunning.set(false);
        mBeforeBusinessFlow.stop();
        mBusinessFlow.stop();
        mAfterBusinessFlow.stop();
        Controller.getInstance().cleanAllTask();
        final DeviceTcpHelper helper = mDevTcpHelper;
        mDevTcpHelper = null;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (helper != null) {
                    helper.close();
                }
            }
        });
        mFlowStub.notifyEndBusiness2Activity();
    }

    private void onEditorData(final List<HexMode> list) {
        final byte[] expected = mVerifyData;
        mVerifyData = null;
        runOnActivity(new Runnable() {
            @Override
            public void run() {
                if (expected == null) {
                    mActivity.showEditorData(list);
                    return;
                }
                boolean same = Arrays.equals(expected, HexParse.parseString(list));
                ToastUtil.showTipMessage(mActivity, mActivity.getString(
                        same ? R.string.dataCheckSuccess : R.string.dataCheckFail));
            }
        });
    }

    private void runOnActivity(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private int parsePercent(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public class HexFlowStub implements IFlowStub {

        @Override
        public void sendAppDataToJavascript(int param, final String message, final Object data) {
            FLog.log(TAG, "sendAppData: " + param + ", " + message);
            switch (param) {
                case CODE_SHOW_PROGRESS:
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showProgress(message);
                        }
                    });
                    break;
                case CODE_PROGRESS_PERCENT:
                    final int percent = parsePercent(message);
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setProgressPercent(percent);
                        }
                    });
                    break;
                case CODE_SHOW_MORE_DLG:
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.dismissBussinessStateDlg();
                            mActivity.showMoreDlg(message, data instanceof SparseArray
                                    ? data : new SparseArray<String>());
                        }
                    });
                    break;
                case CODE_PIN_STATE:
                    runOnActivity(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            mActivity.dismissBussinessStateDlg();
                            mActivity.showCheckPinState(data instanceof HashMap
                                    ? (Map<Integer, Byte>) data : new HashMap<Integer, Byte>());
                        }
                    });
                    break;
                case CODE_DISMISS_STATE:
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.dismissBussinessStateDlg();
                        }
                    });
                    break;
                case CODE_END_STATE:
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.endBussinessState();
                        }
                    });
                    break;
                case CODE_END_BUSINESS:
                    runOnActivity(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.endBusiness();
                        }
                    });
                    break;
                case CODE_EDITOR_DATA:
                    if (data instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<HexMode> list = (List<HexMode>) data;
                        onEditorData(list);
                    }
                    break;
                case CODE_RESULT:
                case CODE_STATUS:
                    if (message != null && message.length() > 0) {
                        runOnActivity(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.updateBussinessState(message);
                            }
                        });
                    }
                    break;
                case CODE_ERROR:
                    device_exception(message);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void sendDeviceDataToJavascript(int param, String data) {
            FLog.log(TAG, "sendDeviceData: " + param + ", " + data);
        }

        @Override
        public void sendServerDataToJavascript(int param, String text, String data) {
            FLog.log(TAG, "sendServerData: " + param + ", " + text);
        }

        @Override
        public void changeFlow(final FlowStep step) {
            FLog.log(TAG, "changeFlow: " + step);
            // Flows call this from the TCP worker; stopping them closes dialogs, so it runs on the
            // main thread, in the order the calls came.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onChangeFlow(step);
                }
            });
        }

        private void onChangeFlow(FlowStep step) {
            if (step == FlowStep.RUN_PROGRAM_DATA_RSP) {
                if (!mInBusiness.get() || mDevTcpHelper == null) {
                    return;
                }
                final int mode = Controller.getInstance().getCurrentConnectMode();
                if (mode == 1 || mode == 22) {
                    mBeforeBusinessFlow.stop();
                    mDevTcpHelper.setListener(mBusinessFlow);
                    mHexFlowRunning.set(true);
                    mBusinessFlow.start();
                } else if (mode == 21) {
                    mBeforeBusinessFlow.stop();
                    final DeviceTcpHelper helper = mDevTcpHelper;
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            helper.connect_ACDP2_Net_6004();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mInBusiness.get() || mDevTcpHelper != helper) {
                                        return;
                                    }
                                    helper.setListener(mBusinessFlow);
                                    mHexFlowRunning.set(true);
                                    mBusinessFlow.start();
                                }
                            });
                        }
                    });
                }
            } else if (step == FlowStep.FINISH_BUSINESS) {
                mHexFlowRunning.set(false);
                mBusinessFlow.stop();
                // With a presenter the after flow only hands the device back to UDP and sends no
                // further step, so the business ends here.
                mAfterBusinessFlow.start();
                finishBusiness();
            } else if (step == FlowStep.QUIT_DEVICE_RSP) {
                mAfterBusinessFlow.stop();
            } else if (step == FlowStep.FINISH) {
                ConstDefine.LOAD_DEV_STATUE = 0;
                finishBusiness();
            }
        }

        @Override
        public void changeFlow(int type) {
        }

        @Override
        public FunctionUrl getFunctionUrl() {
            return null;
        }

        @Override
        public void device_exception(final String message) {
            FLog.log(TAG, "device_exception: " + message);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    mActivity.bussinessExcption(message);
                }
            });
        }

        @Override
        public void device_exception(Business.CommunicationCode code) {
            device_exception(code != null ? code.getDescription() : "");
        }

        /**
         * 1: the hex flow (FlowBusiness starts its hex exchange for this type).
         */
        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void notifyEndBusiness2Activity() {
            sendAppDataToJavascript(CODE_END_STATE, null, null);
        }
    }
}
