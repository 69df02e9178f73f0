package com.lanmerel.femv2.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;

/**
 * Loading dialog: a frame-animated image with an optional message under it. Build it with
 * createDialog, then chain setMessage(...).show().
 */
public class CustomProgressDialog extends Dialog {

    private ImageView mLoadingImg;
    private TextView mMessageTv;

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.mLoadingImg = (ImageView) dialog.findViewById(R.id.loadingImageView);
        dialog.mMessageTv = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.CENTER;
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Sets the text under the image. A null or empty message hides the text line, leaving only
     * the image.
     */
    public CustomProgressDialog setMessage(String message) {
        if (mMessageTv != null) {
            mMessageTv.setText(message);
            mMessageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Shows (true) or hides (false) the loading image. A hidden image also stops its animation.
     */
    public void dismissAndShowImg(boolean showImg) {
        if (mLoadingImg == null) {
            return;
        }
        mLoadingImg.setVisibility(showImg ? View.VISIBLE : View.GONE);
        if (showImg) {
            if (isShowing()) {
                startAnimation();
            }
        } else {
            stopAnimation();
        }
    }

    /**
     * The frame animation only runs once the window is attached, so it is started here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            startAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimation();
    }

    private void startAnimation() {
        AnimationDrawable animation = getAnimation();
        if (animation != null && mLoadingImg.getVisibility() == View.VISIBLE && !animation.isRunning()) {
            animation.start();
        }
    }

    private void stopAnimation() {
        AnimationDrawable animation = getAnimation();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    private AnimationDrawable getAnimation() {
        if (mLoadingImg == null) {
            return null;
        }
        Drawable background = mLoadingImg.getBackground();
        return background instanceof AnimationDrawable ? (AnimationDrawable) background : null;
    }
}
