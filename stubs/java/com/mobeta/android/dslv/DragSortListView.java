/*
 * Stand-in for drag-sort-listview's DragSortListView (com.mobeta.android.dslv), which no package
 * registry serves. A ListView that reports a finished drag of row "from" onto row "to" to its
 * DropListener; the drag itself is recognised by a DragSortController set as touch listener.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface FloatViewManager {
		void onDestroyFloatView(View floatView);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}

	private FloatViewManager mFloatViewManager;
	private DropListener mDropListener;
	private boolean mDragEnabled = true;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/** The list does not scroll while dragging, so the profile is not kept. */
	public void setDragScrollProfile(DragScrollProfile profile) {
	}

	/** Ends a drag of row from, released over row to (INVALID_POSITION: nowhere). */
	void finishDrag(int from, int to, View draggedRow) {
		if (mFloatViewManager != null) {
			mFloatViewManager.onDestroyFloatView(draggedRow);
		}
		if (mDropListener != null && to != INVALID_POSITION && to != from) {
			mDropListener.drop(from, to);
		}
	}
}
