/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which no package
 * registry serves. Only what the app calls: a behind view (the menu) under an above view (the
 * content); showing the menu slides the above view to the right.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final int mMinSwipe;
	private final int mMargin;
	private float mDownX, mDownY;
	private float mStartTranslation;
	private boolean mDragging;
	private boolean mTapToClose;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinSwipe = (int) (40 * density);
		mMargin = (int) (48 * density);
		mBehind = new FrameLayout(context);
		// The above view takes every touch it gets, so nothing reaches the menu under it.
		mAbove = new FrameLayout(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts view as the content (above view). */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params != null ? params
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts view as the menu (behind view). */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// The menu is as wide as the part the content leaves uncovered.
		mBehind.setPadding(0, 0, mBehindOffset, 0);
		applyPosition();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/**
	 * Moves the content to its open position at once, unlike the library, whose showMenu() scrolls
	 * there with an animation; showContent and toggle here jump the same way.
	 */
	public void showMenu() {
		mMenuShowing = true;
		applyPosition();
	}

	public void showContent() {
		mMenuShowing = false;
		applyPosition();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private int openOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void applyPosition() {
		mAbove.setTranslationX(mMenuShowing ? openOffset() : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mDragging) {
			applyPosition();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mAbove.getTranslationX();
			mDragging = false;
			// With the menu open, a touch on the uncovered strip of content belongs to us.
			mTapToClose = mMenuShowing && mDownX >= mStartTranslation;
			return mTapToClose;
		case MotionEvent.ACTION_MOVE:
			if (canStartSwipe() && isHorizontalSwipe(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean canStartSwipe() {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mMenuShowing) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMargin;
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mAbove.getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartSwipe() && isHorizontalSwipe(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				float t = Math.max(0, Math.min(openOffset(), mStartTranslation + dx));
				mAbove.setTranslationX(t);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging && dx >= mMinSwipe) {
				showMenu();
			} else if (mDragging && dx <= -mMinSwipe) {
				showContent();
			} else if (mTapToClose && Math.abs(dx) <= mTouchSlop) {
				showContent();
			} else {
				applyPosition();
			}
			mDragging = false;
			mTapToClose = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTapToClose = false;
			applyPosition();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mBehind) {
			// The menu is drawn only where the content has slid away from it.
			int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			if (edge <= 0) {
				return false;
			}
			canvas.save();
			canvas.clipRect(0, 0, edge, getHeight());
			boolean more = super.drawChild(canvas, child, drawingTime);
			// A half-open menu is darkened by the fade degree.
			int open = openOffset();
			float closed = open > 0 ? 1f - Math.min(1f, edge / (float) open) : 0f;
			int alpha = (int) (255 * mFadeDegree * closed);
			if (alpha > 0) {
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			}
			canvas.restore();
			return more;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
		if (edge > 0 && mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
