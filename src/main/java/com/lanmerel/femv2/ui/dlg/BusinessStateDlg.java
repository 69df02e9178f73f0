/*
 * Shows a busy or progress state: a message plus either a determinate progress bar or an animated
 * image, one visible at a time. The window width comes from a dimension resource chosen by
 * orientation, and height wraps the content. The image's frame animation starts on show and stops
 * on dismiss, on cancel, or when switching to the progress bar.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.StringUtils;

public class BusinessStateDlg extends BasicDlg {

    private TextView mMsgView;

    private ImageView mImageView;
    private ProgressBar progressBar;

    public BusinessStateDlg(Context context) {
        super(context);
    }

    public BusinessStateDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BusinessStateDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // This runs during construction and assigns fields that have no initializers, so the bound
        // views survive the subclass's own initialization.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_work_state, null);
        setContentView(contentView);

        mImageView = contentView.findViewById(R.id.hex_process_img);
        mMsgView = contentView.findViewById(R.id.hex_process_tv);
        progressBar = contentView.findViewById(R.id.progressBar);

        // Width is fixed once, at construction; this code does not recompute it if the orientation
        // changes while the dialog exists.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (ScreenUtil.isScreenLandscape(mContext)) {
            //横屏
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.x750);
        } else {
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.x550);
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Gravity is always centered, and y is only a vertical offset from that centered position.
     */
    public void setGravity(int y) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = y;
        window.setAttributes(lp);
    }

    public BusinessStateDlg setMessage(String msg){
        if(mMsgView != null){
            // Null or empty input clears the text rather than leaving the previous message in
            // place.
            mMsgView.setText(StringUtils.isEmpty(msg)?"":msg);
        }
        return this;
    }

    /**
     * The two indicators are exclusive: each show method hides the other one first, and hiding the
     * image also stops its animation.
     */
    public void showProgressBar() {
        hiddenCircleBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showCircleBar() {
        hiddenProgressBar();
        if (mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
        }
        startAnim();
    }

    public void setProgressBarPercent(int percent) {
        if (progressBar != null) {
            // ProgressBar keeps the value between its minimum and maximum, so out-of-range
            // percents are clamped.
            progressBar.setProgress(percent);
        }
    }

    private void hiddenProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void hiddenCircleBar() {
        stopAnim();
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
    }

    //停止动画
    private void stopAnim() {
        if (mImageView != null) {
            // The image's background must be an AnimationDrawable; any other background makes this
            // cast throw.
            AnimationDrawable anim = (AnimationDrawable) mImageView.getBackground();
            anim.stop();
        }
    }

    private void startAnim() {
        if (mImageView != null) {
            AnimationDrawable anim = (AnimationDrawable) mImageView.getBackground();
            anim.start();
        }
    }

    @Override
    public void show() {
        // The animation starts on every show, even if showProgressBar has hidden the image.
        startAnim();
        super.show();
    }

    @Override
    public void dismiss() {
        // Stopped before closing, so the frame animation does not keep running after the dialog is
        // gone.
        stopAnim();
        super.dismiss();
    }

    @Override
    public void cancel() {
        stopAnim();
        super.cancel();
    }
}
