/*
 * A GridView that consumes every ACTION_MOVE before the grid sees it, so the grid cannot scroll by
 * dragging while down and up events still reach it.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomeGridView extends GridView {

	public CustomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * 重点在这里，触发了ACTION_MOVE事件后直接返回true
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
