/*
 * Draws a two-segment switch: a rounded background, a highlight covering one half, and two
 * centered labels whose colors follow the highlight. selectorPosition, a float from 0 to 1, places
 * the highlight, while currentOption holds the committed choice. Horizontal drags move
 * selectorPosition directly, and on release setOption or animateToOption settles it at 0 or 1.
 * Vertical drags are handed to the parent through requestDisallowInterceptTouchEvent. setOption is
 * the only path that changes currentOption or calls the listener.
 */
package com.lanmerel.femv2.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lanmerel.femv2.R;

public class TwoOptionSwitch extends View {
    /**
     * The x of the previous applied move, so that each move adds only its own increment to
     * selectorPosition.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Where the gesture began. Direction detection, the release threshold and dispatchTouchEvent
     * all measure from here.
     */
    private float startX = 0;
    private float startY = 0;
    private boolean isDragging = false;
    private boolean isHorizontalScroll = false;
    private int touchSlop;
    /**
     * Fraction of the full width that a drag must cover by release to switch options; at 400 px
     * wide, that is 80 px.
     */
    private final float swipeThreshold = 0.2f;

    // 默认配置
    private static final int DEFAULT_ANIMATION_DURATION = 300;
    private static final float DEFAULT_TEXT_SIZE = 16f; // sp
    private static final float DEFAULT_CORNER_RADIUS = 8f; // dp
    private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_UNSELECTED_TEXT_COLOR = 0xFF000000;
    private static final int DEFAULT_SELECTED_BG_COLOR = 0xFF2196F3;
    private static final int DEFAULT_UNSELECTED_BG_COLOR = 0xFFE0E0E0;

    // 配置属性
    private String option1Text = "选项1";
    private String option2Text = "选项2";
    private int selectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;
    private int unselectedTextColor = DEFAULT_UNSELECTED_TEXT_COLOR;
    private int selectedBackgroundColor = DEFAULT_SELECTED_BG_COLOR;
    private int unselectedBackgroundColor = DEFAULT_UNSELECTED_BG_COLOR;
    private float optionTextSize;
    private float cornerRadius;
    private int animationDuration = DEFAULT_ANIMATION_DURATION;

    // 状态
    private int currentOption = 0; // 0 表示 option1，1 表示 option2
    private boolean isAnimating = false;

    // 画笔和矩形
    private Paint paint;
    private Paint selectorPaint;
    private Paint textPaint;
    private Rect textBounds;

    // 动画相关
    private ValueAnimator animator;
    /**
     * Drawing maps this value to a left edge of selectorPosition times half the width, so 0.5
     * places the highlight centered across both labels.
     */
    private float selectorPosition = 0; // 0 到 1，表示滑块位置

    // 回调接口
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String text);
    }

    private OnOptionSelectedListener onOptionSelectedListener;

    public TwoOptionSwitch(Context context) {
        super(context);
        init(null);
    }

    public TwoOptionSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TwoOptionSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 获取 touchSlop
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();

        // 如果有属性集，从中获取自定义配置
        if (attrs != null) {
            // Attributes left unset keep the defaults. Text size and corner radius come back in
            // pixels, and their defaults are converted from sp and dp.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TwoOptionSwitch);

            option1Text = a.getString(R.styleable.TwoOptionSwitch_option1Text);
            if (option1Text == null) option1Text = "选项1";

            option2Text = a.getString(R.styleable.TwoOptionSwitch_option2Text);
            if (option2Text == null) option2Text = "选项2";

            selectedTextColor = a.getColor(R.styleable.TwoOptionSwitch_selectedTextColor, DEFAULT_SELECTED_TEXT_COLOR);
            unselectedTextColor = a.getColor(R.styleable.TwoOptionSwitch_unselectedTextColor, DEFAULT_UNSELECTED_TEXT_COLOR);
            selectedBackgroundColor = a.getColor(R.styleable.TwoOptionSwitch_selectedBackgroundColor, DEFAULT_SELECTED_BG_COLOR);
            unselectedBackgroundColor = a.getColor(R.styleable.TwoOptionSwitch_unselectedBackgroundColor, DEFAULT_UNSELECTED_BG_COLOR);

            optionTextSize = a.getDimension(R.styleable.TwoOptionSwitch_optionTextSize, sp(DEFAULT_TEXT_SIZE));
            cornerRadius = a.getDimension(R.styleable.TwoOptionSwitch_cornerRadius, dp(DEFAULT_CORNER_RADIUS));
            animationDuration = a.getInt(R.styleable.TwoOptionSwitch_animationDuration, DEFAULT_ANIMATION_DURATION);

            // TypedArray instances are pooled and must be returned once read.
            a.recycle();
        } else {
            // 不使用属性集时的默认值
            optionTextSize = sp(DEFAULT_TEXT_SIZE);
            cornerRadius = dp(DEFAULT_CORNER_RADIUS);
        }

        // 设置初始状态
        selectorPaint.setColor(selectedBackgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        float halfWidth = width / 2f;

        // 绘制背景
        paint.setColor(unselectedBackgroundColor);
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, paint);

        // 绘制滑块（当前选中项的背景）
        float selectorLeft = selectorPosition * halfWidth;
        // Example: at 400 px wide, a selectorPosition of 0.25 draws the highlight from 50 to 250
        // px.
        canvas.drawRoundRect(selectorLeft, 0, selectorLeft + halfWidth, height,
                cornerRadius, cornerRadius, selectorPaint);

        // 绘制选项1文字
        if (selectorPosition < 0.5f) {
            // Label colors flip when the highlight crosses the center, not when currentOption
            // changes, so a drag past halfway recolors the labels before release.
            textPaint.setColor(selectedTextColor);
        } else {
            textPaint.setColor(unselectedTextColor);
        }
        textPaint.setTextSize(optionTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(option1Text, 0, option1Text.length(), textBounds);
        // Centers the glyph box vertically: a height of 96 with bounds 30 tall and a bottom of 2
        // gives 48 + 15 − 2 = 61. The value comes from option1Text's bounds and is reused for
        // option2Text, so both labels share one baseline.
        float textY = height / 2f + textBounds.height() / 2 - textBounds.bottom;
        canvas.drawText(option1Text, halfWidth / 2, textY, textPaint);

        // 绘制选项2文字
        if (selectorPosition >= 0.5f) {
            textPaint.setColor(selectedTextColor);
        } else {
            textPaint.setColor(unselectedTextColor);
        }
        textPaint.getTextBounds(option2Text, 0, option2Text.length(), textBounds);
        canvas.drawText(option2Text, halfWidth * 1.5f, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                startX = x;
                startY = y;
                isDragging = false;
                isHorizontalScroll = false;
                // Claims the gesture at once so the parent cannot intercept before the direction
                // is known; returning true keeps the following events coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                float deltaX = x - lastX;
                // Direction is judged on total movement from the down point, while the selector
                // moves by deltaX, the change since the last applied move.
                float totalDeltaX = x - startX;
                float totalDeltaY = y - startY;
                if (!isHorizontalScroll && !isDragging) {
                    float absDx = Math.abs(totalDeltaX);
                    float absDy = Math.abs(totalDeltaY);
                    // This is decided once per gesture. Past touchSlop, a movement wider than it
                    // is tall locks into horizontal dragging; otherwise the parent is allowed to
                    // intercept and this move is declined.
                    if (absDx > touchSlop || absDy > touchSlop) {
                        if (absDx > absDy) {
                            // 水平滑动
                            isHorizontalScroll = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // 垂直滑动，让父布局处理
                            isHorizontalScroll = false;
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                if (isHorizontalScroll && Math.abs(deltaX) > 0) {
                    isDragging = true;
                    // 更新滑块位置
                    selectorPosition += deltaX / (getWidth() / 2f);
                    selectorPosition = Math.max(0, Math.min(1, selectorPosition));
                    lastX = x;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // 拖动结束，根据位置决定最终选项
                    float swipeDistance = x - startX;
                    float threshold = getWidth() * swipeThreshold;
                    if (swipeDistance < -threshold && currentOption != 0) {
                        setOption(0, true);
                    } else if (swipeDistance > threshold && currentOption != 1) {
                        setOption(1, true);
                    } else {
                        // 回弹到当前选中状态
                        animateToOption(currentOption, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击事件
                    int position = (x < getWidth() / 2) ? 0 : 1;
                    setOption(position, true);
                }
                isDragging = false;
                isHorizontalScroll = false;
                // 恢复父布局拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before onTouchEvent, so a mostly vertical move beyond the slop is declined here
        // without reaching onTouchEvent, and the parent may take the gesture. startX and startY
        // are the values onTouchEvent stored on the down event.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isHorizontalScroll && !isDragging) {
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                if (dy > dx && dy > touchSlop) {
                    // 垂直滑动大于水平滑动，交给父布局处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 公共方法：切换选项
    public void toggleOption() {
        setOption(currentOption == 0 ? 1 : 0, true);
    }

    // 公共方法：设置指定选项
    public void setOption(int position, boolean animate) {
        // Out-of-range or unchanged positions are ignored, so the listener fires only on a real
        // change. currentOption updates at once, so getCurrentOption already reports the new value
        // while the slide is still animating.
        if (position >= 0 && position <= 1 && position != currentOption) {
            currentOption = position;
            animateToOption(position, animate);

            if (onOptionSelectedListener != null) {
                onOptionSelectedListener.onOptionSelected(position, position == 0 ? option1Text : option2Text);
            }
        }
    }

    private void animateToOption(int position, boolean animate) {
        // Cancels a running animation so that two animators cannot write selectorPosition at once,
        // for example when a new tap arrives mid-slide.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        float targetPosition = (float) position;

        if (animate) {
            // Starts from the selector's present value, so a release mid-drag at 0.3 slides from
            // 0.3 to 0 rather than from a fixed end.
            animator = ValueAnimator.ofFloat(selectorPosition, targetPosition);
            animator.setDuration(animationDuration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    selectorPosition = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            selectorPosition = targetPosition;
            invalidate();
        }
    }

    // 公共方法：设置选项选择监听器
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.onOptionSelectedListener = listener;
    }

    // 公共方法：设置选项文本
    public void setOption1Text(String text) {
        this.option1Text = text;
        invalidate();
    }

    public void setOption2Text(String text) {
        this.option2Text = text;
        invalidate();
    }

    // 公共方法：设置颜色
    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        invalidate();
    }

    public void setUnselectedTextColor(int color) {
        this.unselectedTextColor = color;
        invalidate();
    }

    public void setSelectedBackgroundColor(int color) {
        this.selectedBackgroundColor = color;
        // onDraw takes the highlight color from selectorPaint rather than from this field, so the
        // paint must be updated here too.
        selectorPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedBackgroundColor(int color) {
        this.unselectedBackgroundColor = color;
        invalidate();
    }

    // 公共方法：设置文字大小
    public void setOptionTextSize(float size) {
        // Takes sp and converts it to pixels, unlike the XML attribute, which already supplies
        // pixels.
        this.optionTextSize = sp(size);
        invalidate();
    }

    // 公共方法：获取当前选中状态
    public int getCurrentOption() {
        return currentOption;
    }

    // 公共方法：获取当前选中文本
    public String getCurrentOptionText() {
        return currentOption == 0 ? option1Text : option2Text;
    }

    // 工具方法：dp转px
    private float dp(float dp) {
        // Multiplies by the display density: at a density of 2.5, 8 dp becomes 20 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    // 工具方法：sp转px
    private float sp(float sp) {
        // scaledDensity also includes the user's font scale setting.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Defaults to 200 × 48 dp. An exact size is used as given, an upper bound caps the default,
     * and an unspecified size takes the default. At density 2 with a width bound of 300 px, the
     * width is min(400, 300) = 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认宽高
        int defaultWidth = (int) dp(200);
        int defaultHeight = (int) dp(48);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(defaultWidth, widthSize);
        } else {
            width = defaultWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(defaultHeight, heightSize);
        } else {
            height = defaultHeight;
        }

        setMeasuredDimension(width, height);
    }

    // 公共方法：设置圆角半径
    public void setCornerRadius(float radiusDp) {
        this.cornerRadius = dp(radiusDp);
        invalidate();
    }

    // 公共方法：设置动画时长
    public void setAnimationDuration(int duration) {
        // Only read when the next animator is built, so a running animation keeps its old duration
        // and no redraw is needed.
        this.animationDuration = duration;
    }
}
