/*
 * Shows a full-screen, non-cancelable check of up to eight connector pins. For each pin in the
 * PinConfig it writes the pin name, adds an underscore placeholder when the pin has a mark, and
 * colours a status view from the pin's class and whether the status map has an entry for that pin
 * number. The check fails when any class-2 pin has an entry. Cancel reports CANCEL_POSITION to the
 * listener; Continue reports OK_POSITION on a pass and PIN_ERR + 1 otherwise. The constructors
 * without a map and config build no content.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.xml.mode.PinConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PinCheckDlg extends Dialog {
    protected Context mContext;
    protected DialogInterface.OnClickListener mClickListener;
    public static final int CANCEL_POSITION = 0;
    public static final int OK_POSITION = 1;
    /**
     * Continue reports PIN_ERR + 1, which is 4097, when the check fails.
     */
    public static final int PIN_ERR = 4096;
    public static final int PIN_OK = 0;

    public PinCheckDlg(Context context) {
        super(context, R.style.CustomDialogEx);
        mContext = context;
        init(null, null);
    }

    public PinCheckDlg(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init(null, null);
    }

    protected PinCheckDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init(null, null);
    }

    public PinCheckDlg(Context context, final Map<Integer, Byte> pinStatusMap, PinConfig config, DialogInterface.OnClickListener listener) {
        super(context, R.style.CustomDialogEx);
        mContext = context;
        mClickListener = listener;
        init(pinStatusMap, config);
    }

    public void init(final Map<Integer, Byte> pinStatusMap, final PinConfig config) {
        // Without both inputs nothing is inflated and no listeners are set, so the dialog has no
        // content and keeps its default cancelable state.
        if(pinStatusMap == null || config == null) {
            return;
        }

        View dlgView = getLayoutInflater().inflate(R.layout.hex_check_pin, null);
        Button cancelBtn = dlgView.findViewById(R.id.cancelBtn);
        Button continueBtn = dlgView.findViewById(R.id.continueBtn);
        LinearLayout tip = dlgView.findViewById(R.id.tip);
        // Keyed 1 to 8 to match pin numbers, so a pin's number indexes all three arrays directly.
        SparseArray<TextView> pinViews = new SparseArray<>(8);
        SparseArray<TextView> tempViews = new SparseArray<>(8);
        SparseArray<View> statusViews = new SparseArray<>(8);
        pinViews.put(1, dlgView.findViewById(R.id.pin1));
        pinViews.put(2, dlgView.findViewById(R.id.pin2));
        pinViews.put(3, dlgView.findViewById(R.id.pin3));
        pinViews.put(4, dlgView.findViewById(R.id.pin4));
        pinViews.put(5, dlgView.findViewById(R.id.pin5));
        pinViews.put(6, dlgView.findViewById(R.id.pin6));
        pinViews.put(7, dlgView.findViewById(R.id.pin7));
        pinViews.put(8, dlgView.findViewById(R.id.pin8));

        tempViews.put(1, dlgView.findViewById(R.id.pintemp1));
        tempViews.put(2, dlgView.findViewById(R.id.pintemp2));
        tempViews.put(3, dlgView.findViewById(R.id.pintemp3));
        tempViews.put(4, dlgView.findViewById(R.id.pintemp4));
        tempViews.put(5, dlgView.findViewById(R.id.pintemp5));
        tempViews.put(6, dlgView.findViewById(R.id.pintemp6));
        tempViews.put(7, dlgView.findViewById(R.id.pintemp7));
        tempViews.put(8, dlgView.findViewById(R.id.pintemp8));

        statusViews.put(1, dlgView.findViewById(R.id.pinstatus1));
        statusViews.put(2, dlgView.findViewById(R.id.pinstatus2));
        statusViews.put(3, dlgView.findViewById(R.id.pinstatus3));
        statusViews.put(4, dlgView.findViewById(R.id.pinstatus4));
        statusViews.put(5, dlgView.findViewById(R.id.pinstatus5));
        statusViews.put(6, dlgView.findViewById(R.id.pinstatus6));
        statusViews.put(7, dlgView.findViewById(R.id.pinstatus7));
        statusViews.put(8, dlgView.findViewById(R.id.pinstatus8));

        // A mutable holder lets the Continue listener, which needs an effectively final capture,
        // read the result the loop below produces.
        AtomicBoolean checkResult = new AtomicBoolean(true);

        List<PinConfig.Pin> pins = config.getPins();
        // The tip appears only when the status map holds exactly eight entries, whatever their
        // keys are.
        if(pinStatusMap.size() == 8) {
            tip.setVisibility(View.VISIBLE);
        }
        for(PinConfig.Pin pin: pins) {
            // Every pin is processed even after a failure, because setPinStatus also fills in the
            // views. The flag only ever goes from true to false.
            if(!setPinStatus(pinViews, tempViews, statusViews, pin, pinStatusMap) && checkResult.get()) {
                checkResult.set(false);
            }
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    mClickListener.onClick(PinCheckDlg.this, CANCEL_POSITION);
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    mClickListener.onClick(PinCheckDlg.this, checkResult.get() ? OK_POSITION : PIN_ERR + 1);
                }
            }
        });

        setContentView(dlgView);
        // The window is stretched to fill the screen in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        setCancelable(false);
    }

    private boolean setPinStatus(SparseArray<TextView> pinViews, SparseArray<TextView> tempViews, SparseArray<View> statusViews, PinConfig.Pin pinConfig, Map<Integer, Byte> pinStatusMap) {
        // The pin number is parsed from text. A non-numeric value throws NumberFormatException,
        // and a number outside 1 to 8 finds no view in the arrays.
        int pinNum = Integer.parseInt(pinConfig.getPinNum());
        pinViews.get(pinNum).setText(pinConfig.getPinName());
        final String mark = pinConfig.getMark();
        final int pinClass = pinConfig.getPinClase();
        boolean noMark = TextUtils.isEmpty(mark);
        // A pin counts as having an entry when its number is a key in the map; the Byte value
        // itself is never read.
        boolean hasDtc = pinStatusMap.containsKey(pinNum);

        // Setting place holders
        if(!noMark) {
            String str = "";
            for(int i = 0; i < pinConfig.getPinName().length(); i++) {
                str += "_";
            }
            tempViews.get(pinNum).setText(str);
            tempViews.get(pinNum).setVisibility(View.VISIBLE);
        }

        // Setting pin status
        switch(pinClass) {
            // Class 0, like any class other than 1 and 2, leaves the status view uncoloured and
            // passes.
            case 0:
                break;
            case 1:
                // Class 1 shows yellow when the pin has an entry but still passes the check.
                if(hasDtc) {
                    statusViews.get(pinNum).setBackgroundColor(Color.YELLOW);
                } else {
                    statusViews.get(pinNum).setBackgroundColor(Color.GREEN);
                }
                return true;
            case 2:
                // Class 2 with an entry is the only case shown red that fails the check.
                if(hasDtc) {
                    statusViews.get(pinNum).setBackgroundColor(Color.RED);
                    return false;
                } else {
                    statusViews.get(pinNum).setBackgroundColor(Color.GREEN);
                }
                break;
        }

        return true;
    };
}
