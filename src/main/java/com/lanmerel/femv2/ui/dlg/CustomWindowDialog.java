/*
 * Wraps a platform Dialog in a fluent builder for its window. Gravity, dim amount, animation,
 * cancel behaviour and the content view are kept in fields and written to the window in onCreate,
 * which runs when the dialog is first created on show. Those setters also push the value to the
 * live window when the dialog is already showing, so they can be called before or after show. The
 * size, alpha and flag setters write straight to the window attributes and keep no field. Show and
 * dismiss print exceptions instead of throwing them, and findViewById looks only inside the
 * recorded content view.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * 使用场景：
 * 1. 底部弹出菜单
 * 2. 顶部提示框
 * 3. 自定义位置弹窗
 * 4. 全屏覆盖层
 * 5. 居中弹窗（带自定义动画）
 */
public class CustomWindowDialog extends Dialog {

    // 窗口参数
    private int gravity = Gravity.CENTER;      // 窗口位置
    /**
     * 0 leaves what is behind the dialog unchanged and 1 makes it fully dark; onCreate writes it
     * to the window's dimAmount.
     */
    private float dimAmount = 0.5f;             // 背景变暗程度 0-1
    /**
     * 0 means no animation is set here, so onCreate leaves the theme's window animation as it is.
     */
    private int animationStyle = 0;             // 动画样式
    private boolean cancelable = true;          // 是否可取消（按返回键）
    /**
     * onCreate applies this before cancelable; see the note on onCreate for why that order
     * matters.
     */
    private boolean canceledOnTouchOutside = true;  // 点击外部是否关闭

    // 内容视图
    private View contentView;
    /**
     * Stored by withOnDismissListener and withOnShowListener, which also register the listener
     * with the Dialog.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnShowListener onShowListener;

    /**
     * 构造函数
     */
    public CustomWindowDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public CustomWindowDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Both constructors call this; it does nothing, so the field initialisers above are the
     * defaults.
     */
    private void init() {
    }

    /**
     * Applies the stored settings when the dialog is created during its first show. The
     * transparent background means only the content view's own background is drawn. In Dialog,
     * setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable runs after it and
     * the stored cancelable value wins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // 设置窗口背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 设置动画
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }

            // 设置位置和背景变暗
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.dimAmount = dimAmount;
            // The attributes object is changed in place and passed back through setAttributes,
            // which is what makes the window take the new gravity and dim.
            window.setAttributes(params);

            // 设置是否可点击外部取消
            setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        // 设置是否可取消
        setCancelable(cancelable);

        // 设置内容视图
        if (contentView != null) {
            // Content given to withContentView before the first show is installed here; if
            // contentView is null the dialog gets no content from this class.
            setContentView(contentView);
        }
    }

    /**
     * Exceptions from the platform show are printed and swallowed, so the call alone does not tell
     * the caller whether the dialog appeared; check isShowing.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with show, a failure inside the platform dismiss is printed rather than thrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setContentView override records the view, so getContentView and findViewById search the
     * same tree the dialog displays.
     */
    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so its root's layout_ attributes are not kept and
        // the view is added with the dialog's default layout params.
        contentView = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    /**
     * 设置内容视图
     */
    public CustomWindowDialog withContentView(View view) {
        this.contentView = view;
        // Before the dialog shows, only the field changes and onCreate installs the view; while
        // showing, it is installed at once through the recording override.
        if (isShowing()) {
            setContentView(view);
        }
        return this;
    }

    public CustomWindowDialog withContentView(int layoutResId) {
        // Inflating now means findViewById already finds children before the dialog is shown.
        this.contentView = getLayoutInflater().inflate(layoutResId, null);
        if (isShowing()) {
            setContentView(this.contentView);
        }
        return this;
    }

    /**
     * 设置动画样式
     */
    public CustomWindowDialog withAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
        Window window = getWindow();
        // While the dialog is not showing, the value waits in the field for onCreate; while it is
        // showing, it goes to the live window at once.
        if (window != null && isShowing()) {
            window.setWindowAnimations(animationStyle);
        }
        return this;
    }

    /**
     * 设置重力位置
     */
    public CustomWindowDialog withGravity(int gravity) {
        this.gravity = gravity;
        Window window = getWindow();
        // For example, withGravity(Gravity.BOTTOM) followed by showDialog() places the window at
        // the bottom when onCreate applies the field.
        if (window != null && isShowing()) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 设置背景变暗程度
     */
    public CustomWindowDialog withDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        Window window = getWindow();
        // For example, 0.8f on a dialog that is showing darkens the background immediately; the
        // value is not clamped to 0-1 here.
        if (window != null && isShowing()) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 设置是否可取消
     */
    public CustomWindowDialog withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Applied to the Dialog at once whether or not it is showing, and applied again from the
        // field in onCreate.
        setCancelable(cancelable);
        return this;
    }

    /**
     * 设置点击外部是否关闭
     */
    public CustomWindowDialog withCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // Passing true here also makes the Dialog cancelable; onCreate later reapplies both stored
        // values, with cancelable applied last.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * 设置监听器
     */
    public CustomWindowDialog withOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        setOnDismissListener(listener);
        return this;
    }

    public CustomWindowDialog withOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
        setOnShowListener(listener);
        return this;
    }

    /**
     * 设置窗口宽度
     */
    public CustomWindowDialog withWidth(int width) {
        // No field keeps the size, so onCreate does not reset it. The value is either pixels or a
        // LayoutParams constant such as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 设置窗口高度
     */
    public CustomWindowDialog withHeight(int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = height;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 设置窗口宽高
     */
    public CustomWindowDialog withSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 宽度匹配父窗口
     */
    public CustomWindowDialog withMatchWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 高度匹配父窗口
     */
    public CustomWindowDialog withMatchHeight() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 宽高都匹配父窗口（全屏）
     */
    public CustomWindowDialog withMatchParent() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 宽高都自适应内容
     */
    public CustomWindowDialog withWrapContent() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 显示窗口
     */
    public void showDialog() {
        // The isShowing check makes repeated calls do nothing instead of showing again.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * 关闭窗口
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 安全显示（捕获异常）
     */
    public void safeShow() {
        // Behaves like showDialog, but the catch also covers the isShowing check.
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全关闭（捕获异常）
     */
    public void safeDismiss() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取内容视图
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 查找内容视图中的子View
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Searches only the recorded content view, not the window's decor, and returns null before
        // any content is set. Because the cast is unchecked, a wrong T fails with
        // ClassCastException at the caller's assignment.
        if (contentView != null) {
            return (T) contentView.findViewById(id);
        }
        return null;
    }

    /**
     * 设置透明度（0-1）
     */
    public CustomWindowDialog withAlpha(float alpha) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Alpha fades the whole window, content included, from 0 (invisible) to 1 (opaque); it
            // is separate from dimAmount, which darkens what is behind the window.
            params.alpha = alpha;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * 设置窗口是否可获取焦点
     */
    public CustomWindowDialog withFocusable(boolean focusable) {
        Window window = getWindow();
        if (window != null) {
            // The parameter's sense is the inverse of the flag: focusable true clears
            // FLAG_NOT_FOCUSABLE.
            if (focusable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        return this;
    }

    /**
     * 设置窗口是否可触摸
     */
    public CustomWindowDialog withTouchable(boolean touchable) {
        Window window = getWindow();
        if (window != null) {
            // With FLAG_NOT_TOUCHABLE set, touches pass to the windows below instead of reaching
            // this one.
            if (touchable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
        return this;
    }

    /**
     * 设置窗口是否保持屏幕常亮
     */
    public CustomWindowDialog withKeepScreenOn(boolean keep) {
        Window window = getWindow();
        if (window != null) {
            if (keep) {
                // FLAG_KEEP_SCREEN_ON only has effect while this window is visible.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        return this;
    }
}
