/*
 * Stand-in for the me.kareluo.ui library (popup and option menu widgets). PopupMenuView is a
 * PopupWindow whose content is an OptionMenuView: a white, rounded, elevated drop-down that closes
 * on a tap outside, on back, or when the menu click listener returns true. The inherited
 * PopupWindow methods (showAsDropDown, setOverlapAnchor, ...) work as usual.
 */
package me.kareluo.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView extends PopupWindow {

    private final OptionMenuView mOptionMenuView;
    private OptionMenuView.OnOptionMenuClickListener mListener;

    public PopupMenuView(OptionMenuView optionMenuView) {
        super(optionMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mOptionMenuView = optionMenuView;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        setBackgroundDrawable(background);
        setOutsideTouchable(true);
        setElevation(dp(4));
        mOptionMenuView.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                if (mListener != null && mListener.onOptionMenuClick(position, menu)) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void setMenuItems(List<OptionMenu> menus) {
        mOptionMenuView.setOptionMenus(menus);
    }

    public void setOrientation(int orientation) {
        mOptionMenuView.setOrientation(orientation);
    }

    /**
     * The popup closes after a click only when the listener returns true.
     */
    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        mListener = listener;
    }

    /**
     * Drops the menu down from the anchor, centred on it horizontally (PopupWindow moves it
     * above the anchor when there is no room below). Does nothing when already showing or when
     * the anchor is null.
     */
    public void show(View anchor) {
        if (anchor == null || isShowing()) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mOptionMenuView.measure(unspecified, unspecified);
        int xOffset = (anchor.getWidth() - mOptionMenuView.getMeasuredWidth()) / 2;
        showAsDropDown(anchor, xOffset, 0);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mOptionMenuView.getResources().getDisplayMetrics()));
    }
}
