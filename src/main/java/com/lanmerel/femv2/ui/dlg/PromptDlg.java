/*
 * Shows a titled message dialog with up to two text buttons, built from the tip_dialog_ex layout.
 * The constructors inflate the layout and bind its views at once, so the fluent setters that
 * follow update live views directly. A button stays hidden until its setter runs, and the divider
 * between the buttons shows only when both have text. The static helpers build, configure and show
 * the dialog in one call, while GetPromptDlg configures it without showing it.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;

public class PromptDlg extends Dialog {

    /**
     * Theme that every static factory passes to the two-argument constructor.
     */
    private static final int DEF_THEME_RES_ID = R.style.CustomDialogEx;
    /**
     * Title and message start empty so init can hand them to setText before any setter has run.
     */
    private String mTitle = "";
    private TextView mTitleView;
    private String mMessage = "";
    private boolean mMsgCopyable = false;
    private TextView mMsgView;
    /**
     * Null means the left button is hidden, and the same rule holds for mRightButtonText; the
     * split view is visible only when both are non-null.
     */
    private String mLeftButtonText;
    private TextView mLeftButton;
    private String mRightButtonText;
    private TextView mRightButton;
    private View mBtSplitView;

    private Context mContext;

    public PromptDlg(Context context) {
        super(context);
        mContext = context;
        // Each constructor ends in init, so the views exist before any setter runs.
        init();
    }

    public PromptDlg(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    public PromptDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * Inflates the layout, caches its views and applies the current field values. Because the
     * constructors call it, the fields still hold their defaults here: the title and message are
     * empty and both button texts are null, so both buttons and the split view end up GONE.
     */
    private void init(){
        View layout = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog_ex, null);

        mTitleView = (TextView)layout.findViewById(R.id.titleTv);
        mMsgView = (TextView)layout.findViewById(R.id.tipTv);
        mBtSplitView = layout.findViewById(R.id.bt_split);
        mLeftButton = (TextView)layout.findViewById(R.id.leftBtn);
        mRightButton = (TextView)layout.findViewById(R.id.rightBtn);

        mTitleView.setText(mTitle);
        mMsgView.setText(mMessage);
        if(mLeftButtonText != null) {
            mLeftButton.setText(mLeftButtonText);
            mLeftButton.setVisibility(View.VISIBLE);
        }
        else
            mLeftButton.setVisibility(View.GONE);

        if(mRightButtonText != null) {
            mRightButton.setText(mRightButtonText);
            mRightButton.setVisibility(View.VISIBLE);
        }
        else
            mRightButton.setVisibility(View.GONE);

        mBtSplitView.setVisibility(mLeftButtonText != null && mRightButtonText != null ? View.VISIBLE : View.GONE);
        mMsgView.setTextIsSelectable(mMsgCopyable);
        setContentView(layout);
    }

    public PromptDlg setTitle(String title) {
        mTitle = title;
        if(mTitleView != null)
            mTitleView.setText(mTitle);
        return this;
    }

    public PromptDlg setMessage(String message) {
        mMessage = message;
        if(mMsgView != null)
            mMsgView.setText(mMessage);
        return this;
    }

    /**
     * Sets the left button's text and listener and makes the button visible. A null listener is
     * replaced by one that calls cancel(), so a tap always closes the dialog. The split view is
     * then recomputed, so adding the second button shows the divider.
     */
    public PromptDlg setLeftButton(String text, View.OnClickListener listener) {
        mLeftButtonText = text;
        if(mLeftButton != null) {
            mLeftButton.setText(mLeftButtonText);
            mLeftButton.setVisibility(View.VISIBLE);
            if(listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                };
            }
            mLeftButton.setOnClickListener(listener);
            mBtSplitView.setVisibility(mLeftButtonText != null && mRightButtonText != null ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Mirror of setLeftButton for the right button, with the same cancel() fallback for a null
     * listener.
     */
    public PromptDlg setRightButton(String text, View.OnClickListener listener) {
        mRightButtonText = text;
        if(mRightButton != null) {
            mRightButton.setText(mRightButtonText);
            mRightButton.setVisibility(View.VISIBLE);
            if(listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                };
            }
            mRightButton.setOnClickListener(listener);
            mBtSplitView.setVisibility(mLeftButtonText != null && mRightButtonText != null ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * When true, lets the user select the message text, applied straight to the live view.
     */
    public PromptDlg setMessageCopyable(boolean copyAble) {
        mMsgCopyable = copyAble;
        if(mMsgView != null)
            mMsgView.setTextIsSelectable(mMsgCopyable);
        return this;
    }


    /**
     * One-button form: the right button shows the app's OK string, the message is not selectable
     * and the dialog is cancelable.
     */
    public static PromptDlg showPromptDlg(Context context, String title, String msg) {
        return showPromptDlg(context, title, msg, AppContext.getInstance().getString(R.string.OK), false, true);
    }


    public static PromptDlg showPromptDlg(Context context, String title, String msg,  String rightText) {
        return showPromptDlg(context, title, msg, rightText, false, true);
    }

    /**
     * Builds, configures and shows a dialog whose only button is the right one. That button calls
     * dismiss rather than cancel, so a tap does not fire an OnCancelListener. setCancelable comes
     * last in the chain because Dialog.setCancelable returns void.
     */
    public static PromptDlg showPromptDlg(Context context, String title, String msg,  String rightText, boolean copyAble, boolean canCancel) {
        final PromptDlg promptDlg = new PromptDlg(context, DEF_THEME_RES_ID);
        promptDlg.setTitle(title)
                .setMessage(msg)
                .setMessageCopyable(copyAble)
                .setRightButton(rightText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDlg.dismiss();
                    }
                })
                .setCancelable(canCancel);
        promptDlg.show();
        return promptDlg;
    }

    /**
     * Single-button form on the left: it passes a null positive text, so no right button is added
     * and no divider shows.
     */
    public static PromptDlg showPromptDlg(Context context, String title, String msg, String negButton, boolean copyAble, boolean canCancel, View.OnClickListener listener) {
        return showPromptDlg(context, title, msg, negButton, null, copyAble, canCancel, listener, null);
    }

    /**
     * Full form. A button is added only when its text is non-null, and a null listener falls back
     * to cancel(). For example, negButton "No" and posButton "Yes" with both listeners null give
     * two buttons and a visible divider, and a tap on either one cancels the dialog.
     */
    public static PromptDlg showPromptDlg(Context context, String title, String msg, String negButton, String posButton, boolean copyAble, boolean canCancel, View.OnClickListener negListener, View.OnClickListener posListener) {
        PromptDlg dlg = new PromptDlg(context, DEF_THEME_RES_ID);
        dlg.setTitle(title)
                .setMessage(msg)
                .setMessageCopyable(copyAble)
                .setCancelable(canCancel);
        if(negButton != null)
            dlg.setLeftButton(negButton, negListener);
        if(posButton != null)
            dlg.setRightButton(posButton, posListener);
        dlg.show();
        return dlg;
    }

    /**
     * Same configuration as the nine-argument showPromptDlg, but the dialog is returned unshown,
     * so the caller must call show().
     */
    public static PromptDlg GetPromptDlg(Context context, String title, String msg, String negButton, String posButton, boolean copyAble, boolean canCancel, View.OnClickListener negListener, View.OnClickListener posListener) {
        PromptDlg dlg = new PromptDlg(context, DEF_THEME_RES_ID);
        dlg.setTitle(title)
                .setMessage(msg)
                .setMessageCopyable(copyAble)
                .setCancelable(canCancel);
        if(negButton != null)
            dlg.setLeftButton(negButton, negListener);
        if(posButton != null)
            dlg.setRightButton(posButton, posListener);
        return dlg;
    }
}
