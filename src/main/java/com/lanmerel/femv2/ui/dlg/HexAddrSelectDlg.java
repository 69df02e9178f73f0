/*
 * Two-field hex address range dialog that validates the start and end addresses before letting
 * Input2Dlg's OK path dismiss and report OK_POSITION. okTap runs its checks in order: both fields
 * must be filled, both lengths must lie within mMinLen..mMaxLen, each address must fall in the
 * mMinAddr..mMaxAddr range, and start must be strictly below end. The first failure shows a toast
 * and keeps the dialog open. Addresses are compared as integers obtained through string2int.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.HexKeyboard;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.Utility;

public class HexAddrSelectDlg extends Input2Dlg
    implements HexKeyboard.IHexKeyboardCallback {

    /**
     * Kept apart from the base class's hint strings because these bounds are converted through
     * string2int for the range checks in okTap.
     */
    private String mMinAddr;
    private String mMaxAddr;

    /**
     * Inclusive character-count bounds for each address field; with 4 and 8, '1F' fails and '001F'
     * passes.
     */
    private int mMinLen;
    private int mMaxLen;

    public HexAddrSelectDlg(Context context) {
        super(context);
    }

    public HexAddrSelectDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HexAddrSelectDlg(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HexAddrSelectDlg(Context context, String title, String startAddr, String
            endAddress, String minAddress, String maxAddress, int minLen, int maxLen,
                            boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        super(context, title, startAddr, endAddress, minAddress, maxAddress, cancelable, onClickListener);

        mMinAddr = minAddress;
        mMaxAddr = maxAddress;

        mMinLen = minLen;
        mMaxLen = maxLen;
    }

    @Override
    public void dismiss() {
        // Closes first, then releases the soft keyboard; the base class's okTap and cancelTap both
        // reach this through dismiss().
        super.dismiss();
        hiddenKeyboard();
    }

    @Override
    protected void okTap() {
        String startAddr = mFirstEditText.getText().toString();
        String endAddr = mSecondEditText.getText().toString();
        if (StringUtils.isEmpty(startAddr) || StringUtils.isEmpty(endAddr)) {
            ToastUtil.showTipMessage(mContext, mContext.getString(R.string.enterAppropriateAddress));
            return;
        }
        if (isLenOK(startAddr, mMinLen, mMaxLen) && isLenOK(endAddr, mMinLen, mMaxLen)) {
            if (!isValueOK(startAddr, string2int(mMinAddr), string2int(mMaxAddr))) {
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.startAddressInvalidate));
                return;
            }
            if (!isValueOK(endAddr, string2int(mMinAddr), string2int(mMaxAddr))) {
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.endAddressInvalidate));
                return;
            }
            // The comparison is strict, so a range whose start equals its end (a single address)
            // is rejected.
            if (string2int(startAddr) >= string2int(endAddr)) {
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.endAddrLessThanStartAddr));
                return;
            }

            super.okTap();
        } else
            ToastUtil.showTipMessage(mContext, mContext.getString(R.string.hexImput));
    }

    private boolean isLenOK(String addrStr, int min, int max) {
        return ((addrStr.length() <= max) && (addrStr.length() >= min));
    }

    private boolean isValueOK(String addrStr, int min, int max) {
        return ((string2int(addrStr) >= min) && (string2int(addrStr) <= max));
    }

    protected int string2int(String star_addrStr) {
        try {
            // A RuntimeException during conversion yields 0, which the range and order checks then
            // treat like any other value.
            return Utility.bs2int(ToolsHexString.hexStringToByteArray(star_addrStr));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onKeyEvent(int keyAction, int keyCode) {
        // Key events from the hex keyboard are only logged here.
        Log.e("HexAddrSelectDlg", "key:" + keyCode);
    }
}
