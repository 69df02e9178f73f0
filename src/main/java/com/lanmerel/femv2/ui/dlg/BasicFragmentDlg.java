/*
 * Fragment-based counterpart of BasicDlg's shared state (id, type, selected index and callback).
 * Its init takes the given context as the callback only if the context implements
 * IDlgBtnSelCallback.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.lanmerel.femv2.R;

public class BasicFragmentDlg extends DialogFragment {
    protected static final int DEF_THEME_RES_ID = R.style.CustomDialogEx;
    protected IDlgBtnSelCallback mCallback;
    //区分不同的对话框
    protected long mId;
    //标识对话框的类型
    protected int mType;
    //当前选中的按钮的
    protected int mSelectedIndex;
    protected Context mContext;

    protected void init(Context context){
        mContext = context;
        if(mContext instanceof IDlgBtnSelCallback){
            mCallback = (IDlgBtnSelCallback)mContext;
        }
    }
}
