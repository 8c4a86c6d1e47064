/*
 * A ScrollView whose touch interception can be switched off: while SetIsIntercept(true) is in
 * effect, onInterceptTouchEvent returns false, so gestures go to the child views.
 */
package com.melvitix.hualien.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private boolean is_intercept = false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The flag stays set until the next call, and false restores normal ScrollView interception.
	 */
	public void SetIsIntercept(boolean flag)
	{
		is_intercept = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// when set, touch events are left to the child views
		if (is_intercept)
		{
			return false;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}
}
