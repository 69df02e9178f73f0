/*
 * Base for the app's dialogs. It keeps an id and a type so one callback can tell dialogs apart,
 * and it forwards button taps to that callback with the tapped index and any strings. Construction
 * runs init, which takes the context as the callback when it implements IDlgBtnSelCallback;
 * setCallback can replace it afterwards.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmerel.femv2.R;

/**
 * The type codes come to: alert 0, two buttons 16, three buttons 17, multiple choice 18, loading
 * 32, file save 48, file select 49, storage location 256 and connection type 257. The dialog's
 * type is reported back through the callback.
 */
public abstract class BasicDlg extends Dialog {
    /**
     * 单个确认按钮
     */
    public static final int DLG_TYPE_ALERT = 0;
    /**
     * 两个按钮
     */
    public static final int DLG_TYPE_YES_NO = 1<<4;
    /**
     * 三个按钮
     */
    public static final int DLG_TYPE_THREE = (1<<4)+1;
    /**
     * 多个选择
     */
    public static final int DLG_TYPE_MORE = (1<<4)+2;

    /**
     * 加载窗口
     */
    public static final int DLG_TYPE_LOAD = 1<<5;

    /**
     * 保存文件窗口
     */
    public static final int DLG_TYPE_FILE_SAVE = 48;
    /**
     * 选择文件窗口
     */
    public static final int DLG_TYPE_FILE_SELECT = 49;
    /**
     * 选择文件的存储位置
     */
    public static final int DLG_TYPE_FILE_DEV = 1<<8;

    /**
     * 设备连接类型
     */
    public static final int DLG_TYPE_DEV_CONN_TYPE = 257;

    public static final int DLG_BTN_INDEX_0 = 0;
    public static final int DLG_BTN_INDEX_1 = 1;
    public static final int DLG_BTN_INDEX_2 = 2;

    /**
     * OK and cancel are aliases for the first two button indexes, so a two-button dialog reports
     * OK as 0 and cancel as 1.
     */
    public static final int DLG_BTN_INDEX_OK = DLG_BTN_INDEX_0;
    public static final int DLG_BTN_INDEX_CANCEL = DLG_BTN_INDEX_1;

    protected static final int DEF_THEME_RES_ID = R.style.CustomDialogEx;

    protected IDlgBtnSelCallback mCallback;
    //区分不同的对话框
    protected long mId;
    //标识对话框的类型
    protected int mType;
    //当前选中的按钮的
    protected int mSelectedIndex;

    protected Context mContext;

    public BasicDlg(Context context) {
        this(context,DEF_THEME_RES_ID);
    }

    public BasicDlg(Context context, int themeResId) {
        super(context, themeResId);
        // init runs inside the constructor, before a subclass's own field initializers. A subclass
        // field with an initializer would therefore overwrite whatever its init override assigned.
        init(context);
    }

    protected BasicDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void init(Context context){
        mContext = context;
        if(mContext instanceof IDlgBtnSelCallback){
            mCallback = (IDlgBtnSelCallback)mContext;
        }
    }

    /**
     * Each onBtnTap overload does nothing when there is no callback. This one reports an explicit
     * id and type, the next uses mId and mType, and the last also takes mSelectedIndex as the
     * button index.
     */
    protected void onBtnTap(long id,int type,int btnIndex,String... items){
        if(mCallback != null){
            mCallback.dlgTapBtn(id,type,btnIndex,items);
        }
    }

    protected void onBtnTap(int btnIndex,String... items){
        if(mCallback != null){
            mCallback.dlgTapBtn(mId,mType,btnIndex,items);
        }
    }

    protected void onBtnTap(String... strings){
        if (mCallback != null) {
            mCallback.dlgTapBtn(mId,mType, mSelectedIndex, strings);
        }
    }

    public void setCallback(IDlgBtnSelCallback callback){
        this.mCallback = callback;
    }

    public void setId(long id){
        this.mId = id;
    }
}
