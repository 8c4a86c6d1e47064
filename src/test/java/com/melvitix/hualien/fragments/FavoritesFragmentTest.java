/*
 * Adds one scenic spot and one shop to favourites from their detail screens, with the location set
 * near Hualien station. It then checks the Favorites table, the list's order and distance texts,
 * deletion, and opening the remaining row. addFirstRow opens a menu row, waits for its list, taps
 * the first row and taps the love button twice. The second test switches to FavoritesFragment with
 * the stub server running and recreates the activity while the loading dialog shows. It then
 * checks that the dialog has closed.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Favourites added on the spot and shop screens (a second love tap adds nothing), listed nearest first, deleted, opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class FavoritesFragmentTest {

	/**
	 * menuRow must place a support ListFragment in content_frame, or the cast fails. loveBtn is
	 * the love button id on the detail activity the row opens.
	 */
	private static void addFirstRow(MainActivity main, int menuRow, Class<? extends android.app.Activity> detail, int loveBtn) {
		AppRun.clickMenu(main, menuRow);
		final android.support.v4.app.ListFragment list = (android.support.v4.app.ListFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// Rows load asynchronously, so the tap waits for at least one.
		AppRun.waitUntil(() -> list.getListAdapter().getCount() > 0);
		ListRows.click(list.getListView(), 0);
		View love = AppRun.next(main, detail).findViewById(loveBtn);
		love.performClick();
		// The repeat tap checks that a second add creates nothing; the counts below expect exactly
		// one row each.
		love.performClick();
	}

	@Test
	public void addedListedDeletedOpened() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		addFirstRow(main, 4, ScenicContentFragment.class, R.id.scenic_content_love_btn); // 石藝大街
		addFirstRow(main, 5, ShopContentFragment.class, R.id.shop_content_love_btn); // 曾記麻糬
		// The shop is stored as id 21 type "3" and the scenic spot as id 101 type "0", as the
		// deletion below shows.
		assertEquals(1, ListRows.favorites(21, "3"));
		assertEquals(1, ListRows.favorites(101, "0"));

		AppRun.clickMenu(main, 9);
		final FavoritesFragment favorites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final ListView list = favorites.getListView();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("2個收藏", ListRows.text(main, R.id.favorites_count_view));
		// Nearest first: the shop at 1.5 km comes before the spot at 1.9 km.
		assertEquals("曾記麻糬|1.5 km|花蓮縣花蓮市民權路274號", ListRows.text(list, 0));
		assertEquals("石藝大街|1.9 km|花蓮縣花蓮市和平路138號", ListRows.text(list, 1));

		// Deleting row 0, the shop, updates the count label and the adapter at once, without
		// waiting for a new fix.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favorites_del_btn).performClick();
		assertEquals("1個收藏", ListRows.text(main, R.id.favorites_count_view));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, ListRows.favorites(21, "3"));
		assertEquals(1, ListRows.favorites(101, "0"));
		// The first fix re-sorts the list without the deleted row.
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		AppRun.settle(300);
		// The fix must not bring the deleted row back.
		assertEquals(1, list.getAdapter().getCount());

		ListRows.click(list, 0);
		ScenicContentFragment spot = AppRun.next(main, ScenicContentFragment.class);
		assertEquals("石藝大街", ListRows.text(spot, R.id.scenic_content_title_view));
		// Opened from favourites, the spot screen hides its nearby section.
		assertEquals(View.GONE, ListRows.shown(spot, R.id.nearByLayout));
	}

	/** Turning the device while the list loads: the loading dialog and the task end with the old activity. */
	@Test
	public void rotatedWhileLoading() {
		StubServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		AppRun.settle(300);
		controller.get().switchContent(new FavoritesFragment()); // as menu row 9 does
		controller.get().getSupportFragmentManager().executePendingTransactions();
		Dialog loading = AppRun.dialog();
		assertTrue(loading.isShowing());
		// recreate destroys the old activity while the list is still loading.
		controller.recreate();
		AppRun.settle(300);
		assertFalse(loading.isShowing());
	}
}
