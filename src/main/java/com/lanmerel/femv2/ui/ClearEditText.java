/*
 * An EditText that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. It watches its own text to show or hide the icon. A compound drawable
 * takes no clicks, so onTouchEvent checks where a touch lifts. It can also run a one-second
 * sideways shake.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.lanmerel.femv2.R;

/**
 * 当输入框有内容时在右边出现一个删除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements
		TextWatcher {
	// 清空内容后的回调
	private CallBack mCall;
	// 删除按钮的引用
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}
	public void setListener(CallBack call) {
		mCall = call;
	}
	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}
	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,获取图片的顺序是左上右下（0,1,2,3,）
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					R.mipmap.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// icon would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// 默认设置隐藏图标
		setClearIconVisible(false);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
	}

	 /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 
     * 当我们按下的位置在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和  EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
     * 竖直方向没有考虑
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is non-null only while the icon shows, so a tap on an empty field
		// never counts as a clear.
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A hit lies strictly between the icon's left and right edges: with width 600,
				// right padding 20 and a 40-pixel icon, x must be over 540 and under 580.
				boolean isInnerWidth = (event.getX() > (getWidth() 
						- getPaddingRight() - mClearDrawable
						.getIntrinsicWidth())) && (event.getX() < ((getWidth() - getPaddingRight())));
				if (isInnerWidth) {
					// Emptying the text fires onTextChanged, which hides the icon before the
					// callback runs.
					this.setText("");
					if (null != mCall) {
						mCall.onCall();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 设置晃动动画
	 */

      public void setShakeAnimation(){
        this.setAnimation(shakeAnimation(5));
      }

	/**
	 * 晃动动画
	 * @param counts 1秒钟晃动多少下
	 */
	public static Animation shakeAnimation(int counts){
		// The cycle interpolator swings the 10-pixel shift between -10 and +10, so a count of 5
		// gives five swings over the 1000 ms.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	public interface CallBack {
		void onCall();
	}
}
