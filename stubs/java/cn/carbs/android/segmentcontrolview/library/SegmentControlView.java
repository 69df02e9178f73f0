/*
 * Stand-in for the SegmentControlView widget library (cn.carbs.android.segmentcontrolview), which
 * is not available to this build. It is a row of segments of which exactly one is selected, built
 * from plain TextViews: tapping a segment selects it and reports the new index to the listener.
 * The segment labels come from the layout, as android:entries (a string array) or as android:text
 * with the labels separated by '|'.
 */
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControlView extends LinearLayout {
    private static final int ACCENT_COLOR = 0xFF1E88E5;
    private static final int[] LABEL_ATTRS = {android.R.attr.entries, android.R.attr.text};

    private int mSelectedIndex;
    private OnSegmentChangedListener mListener;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] labels = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, LABEL_ATTRS);
            labels = a.getTextArray(0);
            if (labels == null && a.getText(1) != null) {
                labels = a.getText(1).toString().split("\\|");
            }
            a.recycle();
        }
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dp(1), ACCENT_COLOR);
        border.setCornerRadius(dp(4));
        setBackground(border);
        setPadding(dp(1), dp(1), dp(1), dp(1));
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                addSegment(labels[i], i);
            }
        }
        refresh();
    }

    /**
     * Selects a segment without telling the listener; an index outside the segments selects none.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        refresh();
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        mListener = listener;
    }

    private void addSegment(CharSequence label, final int index) {
        TextView tv = new TextView(getContext());
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setPadding(dp(8), dp(6), dp(8), dp(6));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == mSelectedIndex) {
                    return;
                }
                mSelectedIndex = index;
                refresh();
                if (mListener != null) {
                    mListener.onSegmentChanged(index);
                }
            }
        });
        addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean selected = i == mSelectedIndex;
            tv.setBackgroundColor(selected ? ACCENT_COLOR : Color.TRANSPARENT);
            tv.setTextColor(selected ? Color.WHITE : ACCENT_COLOR);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }
}
