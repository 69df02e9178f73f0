package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame that holds the scanner preview and CustomViewfinderView. The viewfinder reports its
 * framing rect on every draw; once it is known, hint TextViews in this layout are placed centred
 * just under the scan frame instead of where the frame layout put them.
 */
public class ScanLayout extends FrameLayout {
    private final Rect mFrame = new Rect();
    private boolean mHasFrame;

    public ScanLayout(Context context) {
        super(context);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the viewfinder's onDraw, so it only asks for a new layout when the frame really
     * changed. A null frame (preview not sized yet) is ignored.
     */
    public void notifySizeChangeOK(Rect frame) {
        if (frame == null || (mHasFrame && mFrame.equals(frame))) {
            return;
        }
        mFrame.set(frame);
        mHasFrame = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mHasFrame) {
            return;
        }
        int y = mFrame.bottom;
        int margin = mFrame.height() / 10;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView) || child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = mFrame.centerX() - w / 2;
            child.layout(x, y + margin, x + w, y + margin + h);
            y += margin + h;
        }
    }
}
