/*
 * Asks the user to pick one of two update options and then confirm or decline, using the
 * dialog_update layout. init binds a title, a message, a current-version label and a radio group
 * of two buttons. Checking a button stores 0 or 1 in selectMothod. OK hands that value to the
 * OnSelectClick callback, while No calls its other method. Setters fill in the version labels, the
 * enable states and the initial choice.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class UpdateDlg extends SimpleDlg {

    public RadioButton updateOne;
    public TextView currentVersion;
    public RadioButton updateTwo;
    public RadioGroup radioGroup;
    /**
     * Holds 0 for the first radio button and 1 for the second. As an int field it starts at 0, so
     * tapping OK before any change reports 0.
     */
    public int selectMothod;
    /**
     * Receiver for both buttons. While it is null, taps do nothing, and neither handler dismisses
     * the dialog.
     */
    public OnSelectClick onSelectClick;

    public UpdateDlg(Context context) {
        super(context);
    }

    public UpdateDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        try {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
            mTitleView = (TextView) layout.findViewById(R.id.titleTv);
            mMsgView = (TextView) layout.findViewById(R.id.tipTv);
            updateOne = (RadioButton) layout.findViewById(R.id.rg_update_one);
            updateTwo = (RadioButton) layout.findViewById(R.id.rg_update_two);
            currentVersion = (TextView) layout.findViewById(R.id.tv_current_version);
            radioGroup = (RadioGroup) layout.findViewById(R.id.rg_update);

            ((TextView) layout.findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectClick != null) {
                        onSelectClick.onOkButton(selectMothod);
                    }
                }
            });

            ((TextView) layout.findViewById(R.id.noBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectClick != null) {
                        onSelectClick.onNoButton();
                    }
                }
            });

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any other id, such as -1 when the group is cleared, leaves the previous
                    // choice in place.
                    switch (checkedId) {
                        case R.id.rg_update_one:
                            selectMothod = 0;
                            break;
                        case R.id.rg_update_two:
                            selectMothod = 1;
                            break;
                    }
                }
            });

            setContentView(layout);
            // Back presses and outside touches do not cancel this dialog.
            setCancelable(false);

            mType = DLG_TYPE_YES_NO;
            mId = 0;
        } catch (Exception e) {
        }
    }

    public void setCurrentVersion(String s) {
        currentVersion.setText(s);
    }

    public void setUpdateOneVersion(String s) {
        updateOne.setText(s);
    }

    public void setUpdateTwoVersion(String s) {
        updateTwo.setText(s);
    }

    /**
     * 0 enables the first option and any other value disables it; setUpdateTwoEnable follows the
     * same rule for the second option.
     */
    public void setUpdateOneEnable(int method) {
        if (method == 0) {
            updateOne.setEnabled(true);
        } else {
            updateOne.setEnabled(false);
        }
    }

    public void setUpdateTwoEnable(int method) {
        if (method == 0) {
            updateTwo.setEnabled(true);
        } else {
            updateTwo.setEnabled(false);
        }
    }

    /**
     * 0 checks the first option and any other value checks the second. Inside the RadioGroup this
     * fires the checked-change listener, which sets selectMothod to match, e.g. setMethod(1)
     * leaves selectMothod at 1.
     */
    public void setMethod(int method) {
        if (method == 0) {
            updateOne.setChecked(true);
        } else {
            updateTwo.setChecked(true);
        }
    }

    /**
     * Both overrides narrow the return type to UpdateDlg, so chained calls can reach its own
     * methods.
     */
    @Override
    public UpdateDlg setTitle(String title) {
        mTitle = title;
        if (mTitleView != null)
            mTitleView.setText(mTitle);
        return this;
    }

    @Override
    public UpdateDlg setMsg(String msg) {
        mMessage = msg;
        if (mMsgView != null)
            mMsgView.setText(mMessage);
        return this;
    }

    /**
     * Relabels the OK and No buttons by looking them up in the content view; a view that is not
     * found is skipped.
     */
    public UpdateDlg setBtnTitles(String btn_1, String btn_2) {
        TextView tvBtn1 = (TextView) findViewById(R.id.okBtn);
        TextView tvBtn2 = (TextView) findViewById(R.id.noBtn);
        if (tvBtn1 != null)
            tvBtn1.setText(btn_1);
        if (tvBtn2 != null)
            tvBtn2.setText(btn_2);
        return this;
    }

    public void setOnSelectClick(OnSelectClick onSelectClick) {
        this.onSelectClick = onSelectClick;
    }

    public interface OnSelectClick {
        void onOkButton(int method);

        void onNoButton();
    }
}
