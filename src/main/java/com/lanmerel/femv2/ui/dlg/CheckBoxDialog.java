/*
 * A confirm dialog with an optional check box, configured only through its Builder. The builder
 * writes private fields on one dialog instance, onCreate binds the layout views, and each show
 * copies the stored settings onto those views and attaches the click and check listeners. Settings
 * changed after a show take effect on the next show. Neither button closes the dialog itself; the
 * listeners receive the dialog and decide what to do.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.StringUtils;

public class CheckBoxDialog extends Dialog {

    private String mTitle;
    private TextView mTvTitleName;
    private TextView mTvContent;
    private TextView mTvCancel;
    private TextView mTvSure;
    private boolean titleGong = false;
    private OnSureClickListener mPositiveListener;
    private OnNegativeClickListener mNegativeListener;
    private String positiveText;
    private String negativeText;
    /**
     * Sizes and colors left at 0 keep the layout's own values; the color fields hold color
     * resource ids, not color values.
     */
    private int cancelTextSize;
    private int cancelTextColor;
    private int titleTextSize;
    private int titleTextColor;
    private int sureTextSize;
    private int sureTextColor;
    private CharSequence tvContentText;
    private boolean isTvContentShow;
    private Typeface mTypeface;
    private boolean isChecked = false;
    private boolean isCheckboxShow = false;
    private CheckBox checkBox;
    private OnCheckClickListener mCheckClickListener;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    /**
     * Views are not bound here. They exist only after onCreate, which Dialog runs on the first
     * show.
     */
    public CheckBoxDialog(Context context) {
        super(context, R.style.checkboxDlgStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_dialog);
        mTvTitleName = (TextView) findViewById(R.id.tv_title_name);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        checkBox = (CheckBox) findViewById(R.id.cb_show);
    }

    @Override
    public void show() {
        // super.show() must come first. It triggers onCreate on the first show; otherwise the view
        // fields would still be null when the settings are applied.
        super.show();
        show(this);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Works on the passed dialog's fields, which are this instance's own because show() passes
     * this. The listeners are set again on every show, replacing the earlier ones.
     */
    private void show(final CheckBoxDialog checkboxDlg) {
        if (checkboxDlg.titleGong) {
            checkboxDlg.mTvTitleName.setVisibility(View.GONE);
        }
        if (checkboxDlg.titleTextColor > 0) {
            checkboxDlg.mTvTitleName.setTextColor(getContext().getResources().getColor(checkboxDlg.titleTextColor));
        }
        if (checkboxDlg.titleTextSize > 0) {
            // setTextSize with a bare number uses sp, so setTitleTextSize(18) gives an 18sp title.
            checkboxDlg.mTvTitleName.setTextSize(checkboxDlg.titleTextSize);
        }
        if (checkboxDlg.cancelTextSize > 0) {
            checkboxDlg.mTvCancel.setTextSize(checkboxDlg.cancelTextSize);
        }
        if (checkboxDlg.cancelTextColor > 0) {
            checkboxDlg.mTvCancel.setTextColor(getContext().getResources().getColor(checkboxDlg.cancelTextColor));
        }
        if (checkboxDlg.sureTextSize > 0) {
            checkboxDlg.mTvSure.setTextSize(checkboxDlg.sureTextSize);
        }
        if (checkboxDlg.sureTextColor > 0) {
            checkboxDlg.mTvSure.setTextColor(getContext().getResources().getColor(checkboxDlg.sureTextColor));
        }
        if (mTypeface != null) {
            checkboxDlg.mTvSure.setTypeface(mTypeface);
        }
        // A null or empty title keeps whatever text the layout supplies.
        if (!StringUtils.isEmpty(checkboxDlg.mTitle)) {
            checkboxDlg.mTvTitleName.setText(checkboxDlg.mTitle);
        }
        // The cancel button only notifies mNegativeListener; if no listener is set, tapping it
        // does nothing.
        checkboxDlg.mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkboxDlg.mNegativeListener != null) {
                    checkboxDlg.mNegativeListener.cancel(checkboxDlg);
                }
            }
        });
        if (!StringUtils.isEmpty(checkboxDlg.negativeText)) {
            checkboxDlg.mTvCancel.setText(checkboxDlg.negativeText);
        }

        checkboxDlg.mTvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkboxDlg.mPositiveListener != null) {
                    // The sure button always reports index 1.
                    checkboxDlg.mPositiveListener.onSureClick(checkboxDlg, 1);
                }
            }
        });
        if (!StringUtils.isEmpty(checkboxDlg.positiveText)) {
            checkboxDlg.mTvSure.setText(checkboxDlg.positiveText);
        }
        CharSequence charSequence = checkboxDlg.tvContentText;
        if (charSequence != null) {
            mTvContent.setText(charSequence);
        }
        // Visibility depends only on isTvContentShow, which defaults to false. Text set through
        // setTvContent(CharSequence) without setTvContent(true) is assigned but stays hidden.
        if (checkboxDlg.isTvContentShow) {
            mTvContent.setVisibility(View.VISIBLE);
        } else {
            mTvContent.setVisibility(View.GONE);
        }
        // The saved state is applied before the change listener is attached, so on the first show
        // restoring it does not reach mCheckClickListener. User toggles do not update isChecked,
        // so a later show resets the box to the builder's value.
        if (isChecked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        if (isCheckboxShow) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The listener only reports the new state; it does not close the dialog.
        checkBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckClickListener != null) {
                    mCheckClickListener.onCheck(isChecked);
                }
            }
        });
    }

    public interface OnSureClickListener {
        void onSureClick(CheckBoxDialog dialog, int index);
    }

    public interface OnNegativeClickListener {
        void cancel(CheckBoxDialog dialog);
    }

    public interface OnCheckClickListener {
        void onCheck(boolean state);
    }

    /**
     * Each builder owns one dialog instance. create returns that same instance rather than a new
     * one, and every setter changes it directly.
     */
    public static class Builder {
        private CheckBoxDialog mcheckboxDlg;

        public Builder(Context context) {
            mcheckboxDlg = new CheckBoxDialog(context);
        }

        public Builder setTitle(String title) {
            mcheckboxDlg.mTitle = title;
            return this;
        }

        /**
         * Sets only the listener, so the button keeps its layout text.
         */
        public Builder setPositiveButton(CheckBoxDialog.OnSureClickListener listener) {
            mcheckboxDlg.mPositiveListener = listener;
            return this;
        }

        public Builder setCheckClickListener(CheckBoxDialog.OnCheckClickListener listener) {
            mcheckboxDlg.mCheckClickListener = listener;
            return this;
        }

        public Builder setCheckBoxStatus(boolean status) {
            mcheckboxDlg.isChecked = status;
            return this;
        }

        public Builder setPositiveButton(String text, CheckBoxDialog.OnSureClickListener listener) {
            mcheckboxDlg.mPositiveListener = listener;
            mcheckboxDlg.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text, CheckBoxDialog.OnNegativeClickListener listener) {
            mcheckboxDlg.negativeText = text;
            mcheckboxDlg.mNegativeListener = listener;
            return this;
        }

        public Builder setTitleGong(boolean gong) {
            mcheckboxDlg.titleGong = gong;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            mcheckboxDlg.cancelTextColor = color;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            mcheckboxDlg.titleTextColor = color;
            return this;
        }

        public Builder setSureTextColor(int color) {
            mcheckboxDlg.sureTextColor = color;
            return this;
        }

        public Builder setCancelTextSize(int size) {
            mcheckboxDlg.cancelTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            mcheckboxDlg.titleTextSize = size;
            return this;
        }

        public Builder setSureTextSize(int size) {
            mcheckboxDlg.sureTextSize = size;
            return this;
        }

        /**
         * Two overloads share this name: this one stores the text, and the boolean one controls
         * whether the content view is shown.
         */
        public Builder setTvContent(CharSequence tContent) {
            mcheckboxDlg.tvContentText = tContent;
            return this;
        }

        public Builder setTvContent(boolean isShow) {
            mcheckboxDlg.isTvContentShow = isShow;
            return this;
        }

        /**
         * Registered on the dialog straight away, so it fires whenever this instance is dismissed,
         * by any path.
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mcheckboxDlg.setOnDismissListener(listener);
            return this;
        }

        public void show() {
            mcheckboxDlg.show();
        }

        public CheckBoxDialog create() {
            return mcheckboxDlg;
        }

        public void dismiss() {
            mcheckboxDlg.dismiss();
        }

        public boolean isShowing() {
            return mcheckboxDlg.isShowing();
        }

        /**
         * Controls check box visibility; the box is hidden unless this is called with true.
         */
        public Builder sheCheckboxShowState(boolean status) {
            mcheckboxDlg.isCheckboxShow = status;
            return this;
        }

        /**
         * Returns the dialog's window, which Dialog creates in its constructor, so it can be
         * adjusted before the first show.
         */
        public Window getWindow() {
            return mcheckboxDlg.getWindow();
        }

    }
}
