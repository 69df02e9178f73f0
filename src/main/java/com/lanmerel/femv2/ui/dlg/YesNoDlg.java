/*
 * Builds a two-button confirmation dialog on SimpleDlg, with an extra bottom area that closes it.
 * init inflates the layout, rebinds the title and message views, and passes the OK and No taps to
 * onBtnTap with the shared button indices. The setters then change the text, gravity, style and
 * visibility of the views and return this for chaining. The dialog is set not cancelable, and the
 * bottom area dismisses it directly.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class YesNoDlg extends SimpleDlg {

    /**
     * Bottom close area, also toggled by setBottomCloseButtonShow. It stays null if init throws
     * before binding it.
     */
    public LinearLayout llBottomLayout;

    public YesNoDlg(Context context) {
        super(context);
    }

    public YesNoDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected YesNoDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        try {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yesno, null);
            mTitleView = (TextView) view.findViewById(R.id.titleTv);
            mMsgView = (TextView) view.findViewById(R.id.tipTv);
            llBottomLayout = (LinearLayout)view.findViewById(R.id.ll_bottom_close);
            TextView okBtn = (TextView) view.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnTap(DLG_BTN_INDEX_OK);
                }
            });

            TextView noBtn = (TextView) view.findViewById(R.id.noBtn);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnTap(DLG_BTN_INDEX_CANCEL);
                }
            });

            // Calls dismiss directly, so no button index reaches onBtnTap.
            llBottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(view);
            setCancelable(false);
            mType = DLG_TYPE_YES_NO;
            mId = 0;
        }
        catch (Exception e) {
        }
    }

    @Override
    public YesNoDlg setTitle(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
        return this;
    }

    @Override
    public YesNoDlg setMsg(String message) {
        this.mMessage = message;
        if (mMsgView != null) {
            mMsgView.setText(mMessage);
        }
        return this;
    }
    /**
     * The message is stored even when the view is missing, but the gravity is applied only when
     * the view exists.
     */
    public YesNoDlg setMsg(String message, int gravity) {
        this.mMessage = message;
        if (mMsgView != null) {
            mMsgView.setText(mMessage);
            mMsgView.setGravity(gravity);
        }
        return this;
    }


    /**
     * A null builder changes nothing. Otherwise the message view is left-aligned at 17 sp, the
     * default unit of setTextSize. mMessage is not updated, so it still holds the last plain text.
     */
    public YesNoDlg setMsgSpannable(SpannableStringBuilder mSpannableString) {
        if (mSpannableString != null) {
            mMsgView.setText(mSpannableString);
            mMsgView.setGravity(Gravity.LEFT);
            mMsgView.setTextSize(17);
        }
        return this;
    }

    public YesNoDlg setMsgsStyles(int gravity) {
        if (mMsgView != null) {
            mMsgView.setGravity(gravity);
        }
        return this;
    }
    /**
     * The buttons are looked up on the dialog, so this works only after init has set the content
     * view.
     */
    public YesNoDlg setBtnTitles(String okTitle, String noTitle) {
        TextView okBtn = (TextView) findViewById(R.id.okBtn);
        TextView noBtn = (TextView) findViewById(R.id.noBtn);
        if (okBtn != null)
            okBtn.setText(okTitle);
        if (noBtn != null)
            noBtn.setText(noTitle);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE. The No button must exist in the content
     * view.
     */
    public YesNoDlg setNoBtn(int i ) {
        TextView noBtn = (TextView) findViewById(R.id.noBtn);
        noBtn.setVisibility(i);
        return this;
    }

    /**
     * Takes a View visibility constant. The OK button must exist in the content view.
     */
    public YesNoDlg setOKBtn(int i ) {
        TextView okBtn = (TextView) findViewById(R.id.okBtn);
        okBtn.setVisibility(i);
        return this;
    }

    /**
     * Requires init to have bound llBottomLayout.
     */
    public YesNoDlg setBottomCloseButtonShow(int visibility) {
        llBottomLayout.setVisibility(visibility);
        return this;
    }
}
