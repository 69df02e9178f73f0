package com.lanmerel.femv2.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless wheel picker: the items repeat above and below, the one in the middle band is the
 * selection. It is dragged or flung vertically and always comes to rest on an item.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final float DEFAULT_TEXT_SIZE_SP = 16f;
    private static final int CENTER_TEXT_COLOR = 0xFF313131;
    private static final int OUTER_TEXT_COLOR = 0xFFAFAFAF;
    private static final int LINE_COLOR = 0xFFD5D5D5;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private int itemHeight;
    /**
     * Scroll distance in pixels. Wheel slot k (any integer) is drawn at
     * centre + k * itemHeight - offset and shows items[k mod size].
     */
    private int offset;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        centerPaint.setColor(CENTER_TEXT_COLOR);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(OUTER_TEXT_COLOR);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        applyTextSize(DEFAULT_TEXT_SIZE_SP);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset += (int) distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                // The fling is stretched to end exactly on an item.
                scroller.setFinalY(nearestSlot(scroller.getFinalY()) * itemHeight);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a neighbouring row rolls that row into the middle.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                smoothScrollTo((nearestSlot(offset) + rows) * itemHeight);
                return true;
            }
        });
    }

    public void setItems(List<String> list) {
        int selected = getSelectedIndex();
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setSelectedIndex(selected);
        requestLayout();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        int selected = getSelectedIndex();
        applyTextSize(size);
        setSelectedIndex(selected);
        requestLayout();
    }

    /**
     * Selects the item at position without animation. An index outside the list wraps around.
     */
    public void setInitPosition(int position) {
        setSelectedIndex(position);
    }

    /**
     * The item now in the middle band, or "" while there are no items.
     */
    public String getContent() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(getSelectedIndex());
    }

    private void applyTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px * 1.1f);
        outerPaint.setTextSize(px);
        itemHeight = Math.max(1, (int) (px * 2.2f));
    }

    private int getSelectedIndex() {
        // Without items the raw slot is kept, so a position set before setItems survives.
        if (items.isEmpty()) {
            return nearestSlot(offset);
        }
        return wrap(nearestSlot(offset), items.size());
    }

    private void setSelectedIndex(int index) {
        scroller.forceFinished(true);
        offset = (items.isEmpty() ? index : wrap(index, items.size())) * itemHeight;
        invalidate();
    }

    private static int wrap(int value, int size) {
        int r = value % size;
        return r < 0 ? r + size : r;
    }

    private int nearestSlot(int pixelOffset) {
        return Math.round(pixelOffset / (float) itemHeight);
    }

    private void smoothScrollTo(int target) {
        scroller.forceFinished(true);
        scroller.startScroll(0, offset, 0, target - offset, 250);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // Released without a fling: settle on the nearest item.
            smoothScrollTo(nearestSlot(offset) * itemHeight);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, centerPaint.measureText(item));
        }
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (items.isEmpty()) {
            return;
        }
        int centerSlot = nearestSlot(offset);
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int slot = centerSlot - range; slot <= centerSlot + range; slot++) {
            float y = centerY + slot * (float) itemHeight - offset;
            float distance = Math.abs(y - centerY);
            Paint paint;
            if (distance < half) {
                paint = centerPaint;
            } else {
                paint = outerPaint;
                // Rows fade out towards the top and bottom edges.
                float fade = 1f - Math.min(1f, distance / (centerY + half));
                paint.setAlpha((int) (255 * Math.max(0.15f, fade)));
            }
            String text = items.get(wrap(slot, items.size()));
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }
}
