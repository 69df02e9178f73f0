package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box: a search icon on the left (unless the layout sets its own) and a clear icon on the
 * right while there is text. Tapping the clear icon empties the box, which fires the callers'
 * TextWatchers with an empty filter.
 */
public class SearchEditText extends EditText {
    private Drawable mClearDrawable;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        if (left == null) {
            left = getResources().getDrawable(android.R.drawable.ic_menu_search);
            setIconBounds(left);
        }
        mClearDrawable = drawables[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        setIconBounds(mClearDrawable);
        setCompoundDrawables(left, drawables[1], null, drawables[3]);
        setSingleLine(true);
        setClearIconVisible(length() > 0);
    }

    /**
     * Icons are scaled to the text height so the box keeps its single-line height.
     */
    private void setIconBounds(Drawable drawable) {
        int size = (int) (getTextSize() * 1.4f);
        if (size <= 0) {
            size = drawable.getIntrinsicWidth();
        }
        drawable.setBounds(0, 0, size, size);
    }

    private void setClearIconVisible(boolean visible) {
        // TextView's constructor reports its initial text before init() has run.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            if (event.getX() > right - mClearDrawable.getBounds().width() && event.getX() < right) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(text.length() > 0);
    }
}
