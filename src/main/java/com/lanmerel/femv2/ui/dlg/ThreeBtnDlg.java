/*
 * Extends the yes/no dialog to three buttons using the dialog_three layout. Its init runs the
 * parent setup first, then installs its own layout and marks the dialog as the three-button type.
 * The left, center and right buttons pass DLG_BTN_INDEX_0, _1 and _2 to onBtnTap. Button labels
 * are set afterwards through setBtnTitles.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class ThreeBtnDlg extends YesNoDlg {
    public ThreeBtnDlg(Context context) {
        super(context);
    }

    public ThreeBtnDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ThreeBtnDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        // The parent setup runs first, so the content view, mType and mId assigned below are the
        // ones that remain.
        super.init(context);

        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_three, null);
        mTitleView = (TextView)layout.findViewById(R.id.titleTv);
        mMsgView = (TextView)layout.findViewById(R.id.tipTv);

        ((TextView)layout.findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnTap(DLG_BTN_INDEX_0);
            }
        });

        ((TextView)layout.findViewById(R.id.centerBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnTap(DLG_BTN_INDEX_1);
            }
        });

        ((TextView)layout.findViewById(R.id.rightBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnTap(DLG_BTN_INDEX_2);
            }
        });

        setContentView(layout);
        // Back presses and outside touches do not cancel this dialog.
        setCancelable(false);

        mType = DLG_TYPE_THREE;
        mId = 0;
    }

    /**
     * Looks the buttons up in the content view that init set and relabels them; a view that is not
     * found is skipped rather than causing a failure.
     */
    public ThreeBtnDlg setBtnTitles(String btn_1, String btn_2, String btn_3) {
        TextView tvBtn1 = (TextView)findViewById(R.id.leftBtn);
        TextView tvBtn2 = (TextView)findViewById(R.id.centerBtn);
        TextView tvBtn3 = (TextView)findViewById(R.id.rightBtn);
        if(tvBtn1 != null)
            tvBtn1.setText(btn_1);
        if(tvBtn2 != null)
            tvBtn2.setText(btn_2);
        if(tvBtn3 != null)
            tvBtn3.setText(btn_3);
        return this;
    }
}
