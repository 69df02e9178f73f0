/*
 * Sets up a file-save dialog on top of FileDlg. The init override runs the base setup first, then
 * sets the dialog type and clears the relative path. It then installs the save layout, blocks
 * cancelling and sizes the window from the display metrics.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanmerel.femv2.R;

public class FileSaveDialog extends FileDlg {
    private DevSelectDlg.MyAdapter mAdapter;
    public FileSaveDialog(Context context){
        super(context);
    }
    public FileSaveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FileSaveDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Assigned after super.init, so this is the value in effect once init returns.
        mType = 256;

        View view = this.getLayoutInflater().inflate(R.layout.dlg_file_save, null);
        mRelativePath=null;
        setContentView(view);
        setCancelable(false);
        // 设置宽度
        Window window = getWindow();
        if (window != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics=new DisplayMetrics();
            // Without a window manager the sizing is skipped and the window keeps the theme's
            // size.
            if(windowManager!=null){
                windowManager.getDefaultDisplay().getMetrics(metrics);
                WindowManager.LayoutParams params = this.getWindow().getAttributes();
                params.width=ViewGroup.LayoutParams.FILL_PARENT;
                // This overwrites the FILL_PARENT set just above, so the width is the full screen
                // width: a 1080 px wide display gives 1080.
                params.width=(int)(metrics.widthPixels*1.0000000);//设置对话框宽度
                params.height=ViewGroup.LayoutParams.FILL_PARENT;
                // Also replaces FILL_PARENT: 95% of the screen height, truncated, so a 1920 px
                // display gives (int) 1824.0 = 1824.
                params.height=(int)(metrics.heightPixels*0.95);//设置对话框高度
                window.setAttributes(params);
            }
        }
    }

}
