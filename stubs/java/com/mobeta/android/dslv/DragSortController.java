/*
 * Stand-in for drag-sort-listview's DragSortController (com.mobeta.android.dslv), which no
 * package registry serves. Set as the list's touch listener, it starts a drag when a touch goes
 * down on a row's drag handle (at once, after moving, or after a long press, by drag init mode)
 * and reports the row under the finger on release to the list's DropListener.
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;

public class DragSortController extends SimpleFloatViewManager implements View.OnTouchListener {

	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int ON_LONG_PRESS = 2;

	private final DragSortListView mListView;
	private int mDragHandleId;
	private int mDragInitMode;
	private boolean mSortEnabled = true;

	private final int mTouchSlop;
	private int mDownPosition = AdapterView.INVALID_POSITION;
	private float mDownX, mDownY;
	private boolean mDragging;

	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
		mListView = dslv;
		mDragHandleId = dragHandleId;
		mDragInitMode = dragInitMode;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	/** Rows are never removed by a gesture here, so removeMode and this setting are not kept. */
	public void setRemoveEnabled(boolean enabled) {
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = canDrag() ? handlePositionAt((int) mDownX, (int) mDownY)
					: AdapterView.INVALID_POSITION;
			if (mDownPosition != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
				mDragging = true;
			}
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			updateDragging(ev);
			return mDragging;
		case MotionEvent.ACTION_UP:
			updateDragging(ev);
			if (mDragging) {
				int from = mDownPosition;
				int to = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
				View row = mListView.getChildAt(from - mListView.getFirstVisiblePosition());
				reset();
				cancelListTouch(ev);
				mListView.finishDrag(from, to, row);
				return true;
			}
			reset();
			return false;
		case MotionEvent.ACTION_CANCEL:
			boolean was = mDragging;
			reset();
			return was;
		default:
			return mDragging;
		}
	}

	private boolean canDrag() {
		return mSortEnabled && mListView.isDragEnabled();
	}

	private void updateDragging(MotionEvent ev) {
		if (mDragging || mDownPosition == AdapterView.INVALID_POSITION || !canDrag()) {
			return;
		}
		// A long press counts only when a later move or release arrives. No timer fires while the
		// finger rests, unlike the library's gesture detector.
		if (mDragInitMode == ON_LONG_PRESS) {
			// Event times, not the clock, so held time is read from the events themselves.
			mDragging = ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout();
		} else if (mDragInitMode == ON_DRAG) {
			mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop;
		}
	}

	private void reset() {
		mDragging = false;
		mDownPosition = AdapterView.INVALID_POSITION;
	}

	/** The list saw the down but not this up: cancel its press so it does not click. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		mListView.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** The row whose drag handle is under (x, y), in list coordinates, or INVALID_POSITION. */
	private int handlePositionAt(int x, int y) {
		int position = mListView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			return position;
		}
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (row == null) {
			return AdapterView.INVALID_POSITION;
		}
		View handle = row.getId() == mDragHandleId ? row : row.findViewById(mDragHandleId);
		if (handle == null) {
			return AdapterView.INVALID_POSITION;
		}
		int left = 0, top = 0;
		View view = handle;
		while (view != null && view != mListView) {
			left += view.getLeft() - (view == handle ? 0 : view.getScrollX());
			top += view.getTop() - (view == handle ? 0 : view.getScrollY());
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		if (view == null) {
			return AdapterView.INVALID_POSITION;
		}
		boolean inside = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
		return inside ? position : AdapterView.INVALID_POSITION;
	}
}
