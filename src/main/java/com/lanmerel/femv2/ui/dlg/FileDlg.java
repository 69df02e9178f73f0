/*
 * A base for dialogs that browse a path. It holds the root and relative path, the breadcrumb
 * layout with its list of crumb TextViews, and a layout inflater. Its init creates the inflater
 * and the empty crumb list; mDirListLayout is left for a subclass to assign.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FileDlg extends BasicDlg {
    protected String mRootPath;
    protected LinearLayout mDirListLayout;
    protected ArrayList<TextView> mDirItems;
    protected LayoutInflater mLayoutInflater;
    protected String mTitle;
    protected String mRelativePath;

    public FileDlg(Context context) {
        super(context);
    }

    public FileDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FileDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mLayoutInflater = getLayoutInflater();
        mDirItems = new ArrayList<TextView>();
    }
}
