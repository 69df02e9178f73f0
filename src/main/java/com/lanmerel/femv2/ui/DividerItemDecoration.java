/*
 * Draws a solid line of fixed height and color under every RecyclerView item. getItemOffsets
 * reserves the space below each item and onDraw fills that gap, spanning the list's width inside
 * its horizontal padding.
 */
package com.lanmerel.femv2.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int mDividerHeight;
    /**
     *
     * @param dividerHeight	分隔线高度
     * @param color	分隔线颜色
     */
    public DividerItemDecoration(int dividerHeight, int color) {
        mDividerHeight = dividerHeight;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * outRect.bottom 预留给每项Item绘制分隔线位置
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, so the last item also gets a gap and a line.
        outRect.bottom = mDividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // With a child bottom of 200, a bottom margin of 8 and a height of 2, the line covers
            // y 208 to 210; onDraw paints it beneath the items.
            int top = view.getBottom() + params.bottomMargin;	//已包含分隔线所占距离
            int bottom = top + mDividerHeight;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
