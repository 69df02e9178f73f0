/*
 * Base for dialogs that carry a title and a message. It holds the text and the views, which
 * subclasses bind from their own layouts. The fluent setters store the text and push it to a view
 * once one is bound.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SimpleDlg extends BasicDlg{
    protected TextView mTitleView;
    protected String mTitle = "";
    protected TextView mMsgView;
    protected String mMessage = "";

    protected ArrayList<String> mBtnTitles = new ArrayList<>();
    protected ArrayList<Integer> mBtnIndex = new ArrayList<>();

    public SimpleDlg(Context context) {
        super(context);
    }

    public SimpleDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SimpleDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * UpdateDlg overrides this and setMsg with its own return type, so its chains keep access to
     * its methods.
     */
    public SimpleDlg setTitle(String title) {
        mTitle = title;
        if(mTitleView != null)
            mTitleView.setText(title);
        return this;
    }

    public SimpleDlg setMsg(String msg) {
        mMessage = msg;
        if(mMsgView != null)
            mMsgView.setText(mMessage);
        return this;
    }

}
