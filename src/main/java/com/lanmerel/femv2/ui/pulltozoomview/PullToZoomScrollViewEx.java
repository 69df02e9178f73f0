package com.lanmerel.femv2.ui.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view with a stretchable header: a zoom view (usually a background picture) with a header
 * view on top of it, followed by the scrolled content. Pulling down while the content is at the
 * top makes the header taller, so the zoom view grows; on release it springs back.
 */
public class PullToZoomScrollViewEx extends FrameLayout {
    /**
     * The header grows by half the finger travel.
     */
    private static final float FRICTION = 2f;
    private static final long RESET_DURATION = 200;

    private final ScrollView mRootView;
    private final LinearLayout mContentContainer;
    private final FrameLayout mHeaderContainer;
    private View mZoomView;
    private View mHeaderView;
    private View mScrollContentView;

    private final int mTouchSlop;
    private int mHeaderHeight = -1;
    private float mDownX;
    private float mDownY;
    private boolean mZooming;
    private ValueAnimator mResetAnimator;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = new ScrollView(context);
        mRootView.setOverScrollMode(OVER_SCROLL_NEVER);
        mRootView.setFillViewport(true);
        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mHeaderContainer.setClipChildren(true);
        mContentContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.addView(mContentContainer, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Resting size of the header area; the height is what pulling stretches from.
     */
    public void setHeaderViewSize(int width, int height) {
        mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        mHeaderHeight = height;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            mHeaderContainer.addView(headerView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The zoom view sits under the header view and always fills the header area.
     */
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        if (zoomView != null) {
            mHeaderContainer.addView(zoomView, 0, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setScrollContentView(View contentView) {
        if (mScrollContentView != null) {
            mContentContainer.removeView(mScrollContentView);
        }
        mScrollContentView = contentView;
        if (contentView != null) {
            mContentContainer.addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The ScrollView holding header and content.
     */
    public ScrollView getPullRootView() {
        return mRootView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                // Only a downward pull that starts with the content scrolled to the top zooms.
                if (dy > mTouchSlop && dy > Math.abs(dx) && mRootView.getScrollY() == 0) {
                    startZoom(ev.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return mZooming;
            case MotionEvent.ACTION_MOVE:
                if (mZooming) {
                    int base = mHeaderHeight;
                    int height = base + (int) (Math.max(0f, event.getY() - mDownY) / FRICTION);
                    setHeaderHeight(height);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    resetHeader();
                    return true;
                }
                break;
            default:
                break;
        }
        return mZooming;
    }

    private void startZoom(float y) {
        if (mResetAnimator != null) {
            mResetAnimator.cancel();
        }
        // Without an explicit size the header's current height is the resting one.
        if (mHeaderHeight <= 0) {
            mHeaderHeight = mHeaderContainer.getHeight();
        }
        mDownY = y;
        mZooming = true;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
    }

    private void resetHeader() {
        int from = mHeaderContainer.getHeight();
        if (from <= mHeaderHeight) {
            setHeaderHeight(mHeaderHeight);
            return;
        }
        mResetAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
        mResetAnimator.setDuration(RESET_DURATION);
        mResetAnimator.setInterpolator(new DecelerateInterpolator());
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}
