/*
 * Shows a non-cancelable progress dialog for a multi-file load: an overall bar with a percentage
 * label, an "index of total" counter, and two optional extras, the current file path and a
 * per-file bar. init inflates the layout, seeds the counters through setData(0, 0, 0), and sizes
 * the window, storing that size as the base. Each setter caches its value and skips identical
 * repeats. The visibility methods grow or shrink the window height as the optional views are shown
 * or hidden.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class LoadDlg extends SimpleDlg {
    private static final String TAG = "LoadDlg";

    protected ProgressBar mProgressBar;
    protected TextView mPercentageView;
    /**
     * -1 means "not yet set", so the first setData(0, 0, 0) differs from the cached values and
     * really writes 0 to the views.
     */
    protected int mPercentage = -1;
    protected TextView mFileCountView;
    protected int mCurrentIndex = -1;
    protected int mTotalCount = -1;

    protected TextView mCurrentFileView;
    protected ProgressBar mSubProgressBar;
    protected int mSubPercentage = -1;
    protected String mCurrentFilePath;
    protected int mWidth;
    protected int mHeight;

    public LoadDlg(Context context) {
        super(context);
    }

    public LoadDlg(Context context, int theme) {
        super(context, theme);
    }

    protected LoadDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.dialog_load, null);
        mMsgView = dlgView.findViewById(R.id.msgView);

        mProgressBar = dlgView.findViewById(R.id.progressBar);
        mPercentageView = dlgView.findViewById(R.id.percentage);
        mFileCountView = dlgView.findViewById(R.id.indexCount);
        // This runs before mCurrentFileView and mSubProgressBar are looked up, so only the overall
        // bar, the percentage and the counter are written here.
        setData(0, 0, 0);

        mCurrentFileView = dlgView.findViewById(R.id.currentFilePath);
        mSubProgressBar = dlgView.findViewById(R.id.subProgressBar);

        setContentView(dlgView);

        setCancelable(false);
        mType = DLG_TYPE_LOAD;

        Window win = LoadDlg.this.getWindow();
        if(win != null) {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager != null) {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // For example, a 1080x1920 screen gives 864 wide and 345 high, since 1920 * 0.18 =
                // 345.6 and the int cast truncates it.
                params.width = (int) (dm.widthPixels * 0.8);
                params.height = (int) (dm.heightPixels * 0.18);
                win.setAttributes(params);

                // Base size, adjusted when optional views are shown or hidden
                mWidth = params.width;
                mHeight = params.height;
            }
        }
    }

    /**
     * A repeat of the current value is ignored. Otherwise the bar moves, animated on API 24 and
     * later, and the value is formatted into the loadPercentage string.
     */
    public void setPercentage(int percentage) {
        if(mPercentage != percentage) {
            this.mPercentage = percentage;

            if (mProgressBar != null) {
                Log.e(TAG, "setPercentage:" + this.mPercentage);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressBar.setProgress(mPercentage, true);
                } else {
                    mProgressBar.setProgress(mPercentage);
                }
            }

            if (mPercentageView != null) {
                mPercentageView.setText(mContext.getString(R.string.loadPercentage, mPercentage));
            }
        }
    }

    public int getPercentage() {
        return mPercentage;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Same-value calls return early, so the counter text is reformatted only when the index
     * changes.
     */
    public void setCurrentIndex(int currentIndex) {
        if (mCurrentIndex == currentIndex) {
            return;
        }

        mCurrentIndex = currentIndex;
        setFileCount();
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        if (mTotalCount == totalCount) {
            return;
        }

        mTotalCount = totalCount;
        setFileCount();
    }

    /**
     * setCurrentIndex and setTotalCount each rewrite the counter, so once both have run it shows
     * the new index of the new total.
     */
    public void setData(int percentage, int currentIndex, int totalCount) {
        setPercentage(percentage);
        setCurrentIndex(currentIndex);
        setTotalCount(totalCount);
    }

    /**
     * Reads both cached fields, which lets either setter call it after changing only its own
     * field.
     */
    protected void setFileCount() {
        if(mFileCountView != null) {
            mFileCountView.setText(mContext.getString(R.string.loadCount, mCurrentIndex, mTotalCount));
        }
    }

    /**
     * The path is always cached, but text is written only while the view is visible. A null path
     * leaves the previous text in place.
     */
    public void setCurrentFile(String filePath) {
        mCurrentFilePath = filePath;
        if(mCurrentFilePath != null && mCurrentFileView != null) {
            if(mCurrentFileView.getVisibility() == View.VISIBLE) {
                mCurrentFileView.setText(mCurrentFilePath);
            }
        }
    }

    /**
     * Reapplies the cached path afterwards, so a path set while the view was hidden appears once
     * the view becomes visible.
     */
    public void setCurrentFileViewVisibility(int visibility) {
        setProgressBarVisibility(mCurrentFileView, visibility);
        setCurrentFile(mCurrentFilePath);
    }

    public void setSubProgressBarVisibility(int visibility) {
        // The per-file bar can change visibility only while the file path view is visible.
        if(mCurrentFileView == null || mCurrentFileView.getVisibility() != View.VISIBLE) {
            return;
        }

        setProgressBarVisibility(mSubProgressBar, visibility);
        if (mSubProgressBar != null && mSubProgressBar.getVisibility() == View.VISIBLE) {
            // Catches the bar up to any sub percentage that arrived while it was hidden, because
            // setSubPercentage does not touch a hidden bar.
            mSubProgressBar.setProgress(mSubPercentage);
        }
    }

    /**
     * The value is cached even when the bar is hidden; the bar itself is updated here only if it
     * is visible.
     */
    public void setSubPercentage(int subPercentage) {
        if(this.mSubPercentage == subPercentage) {
            return;
        }

        this.mSubPercentage = subPercentage;

        if (mSubProgressBar != null && mSubProgressBar.getVisibility() == View.VISIBLE) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSubProgressBar.setProgress(mSubPercentage, true);
            } else {
                mSubProgressBar.setProgress(mSubPercentage);
            }
        }
    }

    protected void setProgressBarVisibility(View view, int visibility) {
        if(view == null) {
            return;
        }

        // Returns early when nothing changes, or when the view is already hidden and another
        // hidden state is asked for. For example, INVISIBLE to GONE is ignored, so only moves into
        // or out of VISIBLE resize the window.
        if(view.getVisibility() == visibility || ((View.INVISIBLE == view.getVisibility() || View.GONE == view.getVisibility()) && visibility != View.VISIBLE)) {
            return;
        }

        view.setVisibility(visibility);
        // Width is reset to the base and height is recomputed from both views on each call, so
        // calls in any order end at the same size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mWidth;
        // Height is the base size plus 100 for each optional view that is visible. With a base of
        // 345 it is 445 with one shown and 545 with both.
        int shown = 0;
        if(mCurrentFileView != null && mCurrentFileView.getVisibility() == View.VISIBLE) {
            shown++;
        }
        if(mSubProgressBar != null && mSubProgressBar.getVisibility() == View.VISIBLE) {
            shown++;
        }
        params.height = mHeight + 100 * shown;
        getWindow().setAttributes(params);
    }
}
