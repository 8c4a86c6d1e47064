/*
 * Stand-in for drag-sort-listview's SimpleFloatViewManager (com.mobeta.android.dslv), which no
 * package registry serves. This stand-in draws no floating row, so there is nothing to destroy.
 */
package com.mobeta.android.dslv;

import android.view.View;

public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {

	@Override
	public void onDestroyFloatView(View floatView) {
	}
}
