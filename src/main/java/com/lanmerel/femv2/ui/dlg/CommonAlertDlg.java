/*
 * A two-button alert with a title and optional content, built through a Builder that writes fields
 * on one dialog instance. onCreate binds the views on the first show. Each show then copies the
 * title, button labels, content and listeners onto the views and stops outside taps from closing
 * the dialog. Neither button dismisses the dialog; the listeners get the dialog and close it
 * themselves.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class CommonAlertDlg extends Dialog {

    private String mTitle;
    private TextView mTvTitleName;
    private TextView mTvContent;
    private TextView mTvNegative;
    private TextView mTvPositive;
    private OnPositiveClickListener mPositiveListener;
    private OnNegativeClickListener mNegativeListener;
    private String tvContentText;
    private String positiveButtonName;
    private String negativeButtonName;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    public CommonAlertDlg(Context context) {
        super(context, R.style.CustomCommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_alert_layout);
        mTvTitleName = (TextView) findViewById(R.id.tv_title_name);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvNegative = (TextView) findViewById(R.id.tv_cancel);
        mTvPositive = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    public void show() {
        // The order matters: super.show() runs onCreate on the first show, so the views exist
        // before show(this) writes to them.
        super.show();
        show(this);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    private void show(final CommonAlertDlg commonAlertDlg) {
        // A null or empty title leaves the layout's title text in place.
        if (!TextUtils.isEmpty(commonAlertDlg.mTitle)) {
            commonAlertDlg.mTvTitleName.setText(commonAlertDlg.mTitle);
        }
        // Labels are set unconditionally, so a button whose text was never given through the
        // builder shows blank text.
        commonAlertDlg.mTvNegative.setText(commonAlertDlg.negativeButtonName);
        commonAlertDlg.mTvPositive.setText(commonAlertDlg.positiveButtonName);
        commonAlertDlg.mTvNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing; the dialog stays open.
                if (commonAlertDlg.mNegativeListener != null) {
                    commonAlertDlg.mNegativeListener.cancel(commonAlertDlg);
                }
            }
        });

        commonAlertDlg.mTvPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commonAlertDlg.mPositiveListener != null) {
                    commonAlertDlg.mPositiveListener.onSureClick(commonAlertDlg);
                }
            }
        });
        // Content is only ever made visible here, never hidden. Empty text skips the whole step,
        // so the view keeps whatever text and visibility it already had.
        if (!TextUtils.isEmpty(commonAlertDlg.tvContentText)) {
            mTvContent.setText(commonAlertDlg.tvContentText);
            mTvContent.setVisibility(View.VISIBLE);
        }
        // Outside taps no longer close the dialog; cancelling with the back key is not changed
        // here.
        setCanceledOnTouchOutside(false);
    }

    public interface OnPositiveClickListener {
        void onSureClick(CommonAlertDlg dialog);
    }

    public interface OnNegativeClickListener {
        void cancel(CommonAlertDlg dialog);
    }

    /**
     * Setters write straight into one dialog instance, and create returns that instance, so values
     * set after a show apply on the next show.
     */
    public static class Builder {
        private CommonAlertDlg mCommonAlertDlg;

        public Builder(Context context) {
            mCommonAlertDlg = new CommonAlertDlg(context);
        }

        public Builder setTitle(String title) {
            mCommonAlertDlg.mTitle = title;
            return this;
        }

        public Builder setPositiveButton(String text, CommonAlertDlg.OnPositiveClickListener listener) {
            mCommonAlertDlg.positiveButtonName = text;
            mCommonAlertDlg.mPositiveListener = listener;
            return this;
        }


        public Builder setNegativeButton(String text, CommonAlertDlg.OnNegativeClickListener listener) {
            mCommonAlertDlg.negativeButtonName = text;
            mCommonAlertDlg.mNegativeListener = listener;
            return this;
        }

        public Builder setTvContent(String tvContent) {
            mCommonAlertDlg.tvContentText = tvContent;
            return this;
        }

        /**
         * Registered on the dialog straight away, so it fires on any dismissal of this instance.
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mCommonAlertDlg.setOnDismissListener(listener);
            return this;
        }

        public void show() {
            mCommonAlertDlg.show();
        }

        public CommonAlertDlg create() {
            return mCommonAlertDlg;
        }

        public void dismiss() {
            mCommonAlertDlg.dismiss();
        }

        public boolean isShowing() {
            return mCommonAlertDlg.isShowing();
        }

    }

}
