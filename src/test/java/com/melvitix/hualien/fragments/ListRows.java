package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.util.Map;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** Test support for the list screens of scenic spots, shops, favourites and search: row texts, row items, clicks. */
final class ListRows {

	/** Hualien railway station. */
	static final double LAT = 23.9929, LNG = 121.6011;

	private ListRows() {
	}

	/** The texts of row i as the adapter draws it, joined with "|". */
	static String text(ListView list, int i) {
		StringBuilder out = new StringBuilder();
		collect(list.getAdapter().getView(i, null, list), out);
		// substring(1) drops the leading "|"; a row with no TextView gives an empty builder and
		// throws StringIndexOutOfBoundsException.
		return out.substring(1);
	}

	/**
	 * Depth-first in child order, so the joined texts follow the layout order.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView)
			out.append('|').append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The value under key in the item map of row i (the model the row opens). */
	@SuppressWarnings("unchecked")
	static <T> T item(ListView list, int i, String key) {
		return (T) ((Map<String, Object>) list.getAdapter().getItem(i)).get(key);
	}

	/** Taps row i. */
	static void click(ListView list, int i) {
		// Position and id are both i; the view passed is freshly built, not the child on screen.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Distance text "850 m" or "1.2 km" in metres; fails on any other form. */
	static double metres(String text) {
		// "1.2 km" gives 1200.0 and "850 m" gives 850.0.
		assertTrue(text, text.matches("[0-9.]+ k?m"));
		String[] part = text.split(" ");
		return Double.parseDouble(part[0]) * (part[1].equals("km") ? 1000 : 1);
	}

	/** The distances of all rows (item values, metres), checked nearest first. */
	static void assertNearestFirst(ListView list) {
		// Starting at -1 lets the first row pass even at distance 0.
		double last = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.valueOf accepts the item value whether it is stored as a number or as a
			// string.
			double d = Double.parseDouble(String.valueOf(ListRows.<Object>item(list, i, "ItemDistance")));
			assertTrue("row " + i + " nearer than row " + (i - 1), d >= last);
			last = d;
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static int imageRes(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The text the share button of a detail screen sends. */
	static String share(Activity activity) {
		activity.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Picks navigation item with its sort task held back until the rows on screen are drawn again (as a scroll would), then shows the result. */
	static void pickWhileSorting(MainActivity main, ListView list, int item) {
		// The sort task waits on a paused executor while the navigation pick settles.
		PausedExecutorService sort = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sort);
		main.getSupportActionBar().setSelectedNavigationItem(item);
		AppRun.settle(100);
		// runAll ends the background work; its result is posted to the main looper, so the rows
		// below are drawn before settle delivers it.
		sort.runAll();
		// null restores the default executor so later tasks are not held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (int i = 0; i < list.getCount(); i++)
			text(list, i);
		AppRun.settle(100);
	}

	/** Number of Favorites rows with this id and type. */
	static int favorites(int id, String type) {
		// queryNumEntries returns a long count, narrowed here to int.
		return (int) android.database.DatabaseUtils.queryNumEntries(AppRun.db(),
				"Favorites", "id = ? AND type = ?", new String[] { String.valueOf(id), type });
	}
}
