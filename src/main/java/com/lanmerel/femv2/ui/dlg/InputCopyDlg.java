/*
 * Builds a dialog that shows a title, a formatted message embedding a code, an OK button and a
 * copy button, with content configured through the nested Builder. The Builder writes straight
 * into the dialog's fields, which are read only when show() runs, so every setter must be called
 * before show. onCreate inflates the layout and looks up the views, and the private
 * show(InputCopyDlg) then fills them and wires the buttons to the positive listener. Both buttons
 * report to that one listener: OK through onSureClick and copy through onCopy, which receives the
 * stored code.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.R;

/**
 * Dialog whose text and listeners are supplied by the Builder and applied on each call to show().
 */
public class InputCopyDlg extends Dialog {


    /**
     * Message text placed into the formatted string resource together with mCode; when empty, the
     * content view is left untouched.
     */
    private String tvContentText;
    /**
     * Code inserted into the message and handed to onCopy when the copy button is clicked.
     */
    private String mCode;
    private String mTitle;


    private TextView tvTitle;
    private TextView tvContent;
    private OnPositiveClickListener mPositiveListener;
    private OnNegativeClickListener mNegativeListener;
    private String positiveButtonName;
    private String negativeButtonName;
    private EditText etCode;

    private TextView btCopy;
    private TextView btOk;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputCopyDlg.this.cancel();
        }
    };


    /**
     * Always uses the custom dialog style; the Builder is the only code shown that constructs
     * instances.
     */
    public InputCopyDlg(Context context) {
        super(context, R.style.CustomCommonDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_copy_dialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btCopy = (TextView) findViewById(R.id.bt_copy);
        btOk = (TextView) findViewById(R.id.ok_btn);
    }

    @Override
    public void show() {
        super.show();
        show(this);
    }


    @Override
    public boolean isShowing() {
        return super.isShowing();
    }


    /**
     * Takes the dialog as a parameter and reads its fields through it, which is the same object as
     * this when called from show().
     */
    private void show(final InputCopyDlg inputCopyDlg) {
        // An empty or null title keeps whatever title the layout defines.
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        if (!TextUtils.isEmpty(tvContentText)) {
            Resources resources = getContext().getResources();
            // The resource string takes two format arguments, the message and then the code, e.g.
            // message "Sync code" and code "A1B2" fill its two placeholders in that order.
            String content = resources.getString(R.string.string_sync_code_style, tvContentText, mCode);
            tvContent.setText(parseContent(content));
            tvContent.setVisibility(View.VISIBLE);
        }

        // Set even when no name was given; a null name leaves the button with no text.
        btOk.setText(inputCopyDlg.positiveButtonName);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputCopyDlg.mPositiveListener != null) {
                    inputCopyDlg.mPositiveListener.onSureClick(inputCopyDlg);
                }
            }
        });

        // The copy button passes mCode to the same positive listener rather than copying anything
        // itself, so the listener decides what to do with the code.
        btCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputCopyDlg.mPositiveListener != null) {
                    inputCopyDlg.mPositiveListener.onCopy(mCode, inputCopyDlg);
                }
            }
        });


        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Turns the formatted string into styled text: newlines are first changed to <br>, because
     * HTML parsing collapses plain newlines into spaces, so "line1\nline2" keeps its line break as
     * "line1<br>line2".
     */
    private SpannableStringBuilder parseContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\n", "<br>");
        }
        Spanned htmlString = Html.fromHtml(content);
        SpannableStringBuilder textHint = new SpannableStringBuilder(htmlString);
        UnderlineSpan underLineSpan = new UnderlineSpan();
        textHint.setSpan(underLineSpan, 0, 0, Spannable.SPAN_PARAGRAPH);
        return textHint;
    }


    public interface OnNegativeClickListener {

        void cancel(InputCopyDlg inputCopyDlg);
    }

    public interface OnPositiveClickListener {

        void onSureClick(InputCopyDlg inputCopyDlg);
        void onCopy(String str, InputCopyDlg inputCopyDlg);

    }


    /**
     * Holds a single dialog created in the constructor; each setter mutates that instance and
     * returns the builder for chaining.
     */
    public static class Builder {
        private InputCopyDlg mInputCopyDlg;

        public Builder(Context context) {
            mInputCopyDlg = new InputCopyDlg(context);
        }

        public Builder setTitle(String title) {
            mInputCopyDlg.mTitle = title;
            return this;
        }

        public Builder setCode(String code) {
            mInputCopyDlg.mCode = code;
            return this;
        }


        public Builder setPositiveButton(String positiveButtonName, OnPositiveClickListener onPositiveClickListener) {
            mInputCopyDlg.positiveButtonName = positiveButtonName;
            mInputCopyDlg.mPositiveListener = onPositiveClickListener;
            return this;
        }



        public Builder setNegativeButton(String negativeButtonName, OnNegativeClickListener onNegativeClickListener) {
            mInputCopyDlg.negativeButtonName = negativeButtonName;
            mInputCopyDlg.mNegativeListener = onNegativeClickListener;
            return this;
        }

        public Builder setTvContent(String tvContent) {
            mInputCopyDlg.tvContentText = tvContent;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mInputCopyDlg.setOnDismissListener(onDismissListener);
            return this;
        }


        /**
         * Shows the same dialog instance and returns the builder, so dismiss() and isShowing() can
         * be chained or called on it later.
         */
        public Builder show() {
            mInputCopyDlg.show();
            return this;
        }


        /**
         * Returns the instance already built, not a new dialog, so repeated calls return the same
         * object.
         */
        public InputCopyDlg create() {
            return mInputCopyDlg;
        }

        public void dismiss() {
            mInputCopyDlg.dismiss();
        }

        public boolean isShowing() {
            return mInputCopyDlg.isShowing();
        }


    }


}
