package com.lanmerel.femv2.support;

import android.content.Context;

import me.kareluo.ui.PopupMenuView;

/**
 * Popup menu backed by a MyOptionMenuView, so the item text size can be set and the items can be
 * reached (for example to highlight one) through getMyOptionMenuView().
 */
public class MyPopupMenuView extends PopupMenuView {

    private final MyOptionMenuView mMyOptionMenuView;

    public MyPopupMenuView(Context context) {
        this(new MyOptionMenuView(context));
    }

    private MyPopupMenuView(MyOptionMenuView optionMenuView) {
        super(optionMenuView);
        mMyOptionMenuView = optionMenuView;
    }

    /**
     * Text size of the items in sp. It may be called before or after setMenuItems.
     */
    public void setOptionMenuTextSize(float textSize) {
        mMyOptionMenuView.setOptionMenuTextSize(textSize);
    }

    public MyOptionMenuView getMyOptionMenuView() {
        return mMyOptionMenuView;
    }
}
