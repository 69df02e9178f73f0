/*
 * A CheckedTextView subclass whose constructors all reach initialize, which has an empty body. It
 * therefore behaves as a plain CheckedTextView, and the four-argument constructor passes only the
 * first three arguments on.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class MyOptionItemView extends CheckedTextView {

    public MyOptionItemView(Context context) {
        this(context, null);
    }

    public MyOptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    public MyOptionItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);

    }

    private void initialize(Context context, AttributeSet attrs, int defStyle){

    }

}
