/*
 * Stand-in for the me.kareluo.ui library (popup and option menu widgets). OptionMenuView is a
 * LinearLayout that shows one CheckedTextView per OptionMenu, in the order given, with a thin
 * divider between them. Tapping an item calls the click listener with its position and menu.
 * Items fill the width in a vertical menu and the height in a horizontal one.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.List;

public class OptionMenuView extends LinearLayout {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int DIVIDER_COLOR = 0xFFE0E0E0;

    private OnOptionMenuClickListener mListener;

    public OptionMenuView(Context context) {
        super(context);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(DIVIDER_COLOR);
        divider.setSize(1, 1);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Replaces the items with one CheckedTextView per menu. The listener is read at tap time, so
     * it may be set before or after this call.
     */
    public void setOptionMenus(List<OptionMenu> menus) {
        removeAllViews();
        if (menus == null) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            addView(createItemView(i, menus.get(i)), createItemLayoutParams());
        }
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(createItemLayoutParams());
        }
    }

    private LayoutParams createItemLayoutParams() {
        if (getOrientation() == VERTICAL) {
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private CheckedTextView createItemView(final int position, final OptionMenu menu) {
        CheckedTextView item = new CheckedTextView(getContext());
        item.setText(menu == null ? null : menu.getTitle());
        item.setTextColor(TEXT_COLOR);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int horizontal = dp(16);
        int vertical = dp(10);
        item.setPadding(horizontal, vertical, horizontal, vertical);
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            item.setBackgroundResource(value.resourceId);
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOptionMenuClick(position, menu);
                }
            }
        });
        return item;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Called when an item is tapped. The return value tells a hosting popup whether the click
     * was handled and it should close.
     */
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
