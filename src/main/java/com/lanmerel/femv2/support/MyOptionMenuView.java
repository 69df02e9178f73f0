package com.lanmerel.femv2.support;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * Option menu whose item text size can be set. The size, in sp, applies to the current items and
 * to those set later; until it is set, items keep their default size.
 */
public class MyOptionMenuView extends OptionMenuView {

    private float mTextSize;

    public MyOptionMenuView(Context context) {
        super(context);
    }

    public void setOptionMenuTextSize(float textSize) {
        mTextSize = textSize;
        applyTextSize();
    }

    @Override
    public void setOptionMenus(List<OptionMenu> menus) {
        super.setOptionMenus(menus);
        applyTextSize();
    }

    private void applyTextSize() {
        if (mTextSize <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(mTextSize);
            }
        }
    }
}
