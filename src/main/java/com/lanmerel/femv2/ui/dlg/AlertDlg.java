/*
 * Builds a one-button alert that inflates its own layout, binds the title and message views, and
 * sends the acknowledge button either to a plain dismiss or to the shared button callback with the
 * OK index. The title, message, copyable and gravity setters each return the dialog, so calls can
 * be chained.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class AlertDlg extends SimpleDlg {

    public AlertDlg(Context context) {
        super(context);
    }

    public AlertDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlertDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mType = DLG_TYPE_ALERT;

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert, null);
        mTitleView = contentView.findViewById(R.id.titleTv);
        mMsgView = contentView.findViewById(R.id.tipTv);
        TextView ackBtn = contentView.findViewById(R.id.ackBtn);
        ackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, the button just closes the dialog. With one, the dialog
                // stays open, and closing it is left to whoever receives the OK tap.
                if(mCallback == null){
                    dismiss();
                }else {
                    onBtnTap(mId,mType,DLG_BTN_INDEX_OK);
                }
            }
        });

        setContentView(contentView);
        // Not cancelable, so the back key does not close it, and the acknowledge button is the
        // dialog's only way out.
        setCancelable(false);
        mType = DLG_TYPE_ALERT;
    }

    /**
     * Makes the message selectable so it can be copied; it does nothing if the message view is not
     * bound.
     */
    public AlertDlg setContentCopyable(boolean copyable){
        if(null != mMsgView){
            mMsgView.setTextIsSelectable(copyable);
        }
        return this;
    }

    @Override
    public AlertDlg setTitle(String title){
        // The value is always stored in mTitle, but the view is only updated when it is already
        // bound; setMsg follows the same rule.
        mTitle = title;
        if(mTitleView != null){
            mTitleView.setText(mTitle);
        }
        return this;
    }

    @Override
    public AlertDlg setMsg(String msg){
        mMessage = msg;
        if(mMsgView != null){
            mMsgView.setText(mMessage);
        }
        return this;
    }

    public AlertDlg setGravity(int gravity){
        if(null != mMsgView){
            mMsgView.setGravity(gravity);
        }
        return this;
    }

}
