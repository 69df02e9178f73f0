/*
 * Decides, per gesture, whether this container takes a drag away from its children. A drag that
 * moves farther vertically than horizontally beyond the touch slop is intercepted, while a mostly
 * horizontal one is left to the child. The down event records the origin, and each move before the
 * decision measures its distance from that origin. Up or cancel clears the horizontal flag for the
 * next gesture.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeConflictResolverLayout extends FrameLayout {

    private float startX;
    private float startY;
    /**
     * Platform minimum distance in pixels before a move counts as a drag; read once per instance
     * in init().
     */
    private int touchSlop;
    /**
     * Set once a gesture is judged horizontal, so later moves skip the test and fall through to
     * the default interception result.
     */
    private boolean isHorizontalScroll = false;

    public SwipeConflictResolverLayout(Context context) {
        super(context);
        init();
    }

    public SwipeConflictResolverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeConflictResolverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                isHorizontalScroll = false;
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (!isHorizontalScroll) {
                    float dx = Math.abs(ev.getX() - startX);
                    float dy = Math.abs(ev.getY() - startY);
                    
                    // Example with a slop of 8: dx 12 and dy 3 stays with the child, while dx 3
                    // and dy 12 returns true, after which the framework cancels the child and
                    // routes the rest of the gesture to this layout.
                    if (dx > touchSlop || dy > touchSlop) {
                        if (dx > dy) {
                            // 水平滑动，不拦截
                            isHorizontalScroll = true;
                            return false;
                        } else {
                            // 垂直滑动，拦截事件
                            return true;
                        }
                    }
                }
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalScroll = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
