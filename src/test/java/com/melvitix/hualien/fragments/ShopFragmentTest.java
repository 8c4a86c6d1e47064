/*
 * Robolectric tests, run under the zh-TW resource qualifiers, for the shop list and the shop
 * detail screen. Each test opens the list through openList, which waits for all 13 rows before it
 * returns. Tests then narrow the list by category tab or town, or open a row to get a
 * ShopContentFragment. The detail checks cover the shown fields, the four nearby slots, the call
 * intent and the favourite button. The device location, or no location, is set before MainActivity
 * is created.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shops by category tab and town, nearest first, and the shop screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class ShopFragmentTest {

	/**
	 * Reaches the list through menu entry 5, then takes whatever fragment fills content_frame as a
	 * ShopFragment. It waits for 13 rows, so the rows may arrive after the click returns, and
	 * callers can count and index them at once.
	 */
	private static ListView openList(MainActivity main) {
		AppRun.clickMenu(main, 5);
		final ShopFragment list = (ShopFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppRun.waitUntil(() -> list.getListAdapter().getCount() == 13);
		return list.getListView();
	}

	/**
	 * Appends each row's s_category in list order; with one-digit categories this gives one digit
	 * per row, e.g. 13 digits for the full list.
	 */
	private static String categories(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(ListRows.<ShopFragment.ShopModel>item(list, i, "Shop").s_category);
		return out.toString();
	}

	@Test
	public void tabAndTownOpenShop() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		final ListView list = openList(main);
		main.findViewById(R.id.shop_list_stay_tab).performClick();
		// The stay tab alone leaves 4 of the 13 shops; choosing a town below narrows those 4 to 2.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 4);
		main.getSupportActionBar().setSelectedNavigationItem(5); // 壽豐鄉
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		// A row reads name|distance|address, with the distance in km to one decimal.
		assertEquals("理想大地渡假飯店|10.2 km|花蓮縣壽豐鄉中正路182號", ListRows.text(list, 0));
		assertTrue(ListRows.text(list, 1).startsWith("鯉魚潭山莊|12.1 km|"));

		ListRows.click(list, 0);
		final ShopContentFragment shop = AppRun.next(main, ShopContentFragment.class);
		assertEquals("理想大地渡假飯店", ListRows.text(shop, R.id.shop_content_title_view));
		assertEquals(R.drawable.title_icon_hotel, ListRows.imageRes(shop, R.id.shop_content_title_image_view2));
		assertEquals(View.GONE, ListRows.shown(shop, R.id.shop_content_fax_layout));
		assertEquals(View.VISIBLE, ListRows.shown(shop, R.id.shop_content_opentime_layout));
		assertEquals("24小時", ListRows.text(shop, R.id.shop_content_opentime_view));
		// The nearby names are filled only after this progress bar is hidden, so they are read
		// after it is GONE.
		AppRun.waitUntil(() -> ListRows.shown(shop, R.id.shop_progress4) == View.GONE);
		assertEquals("鯉魚潭山莊 吉安芋頭冰店 公正包子店 曾記麻糬", ListRows.text(shop, R.id.nearByText1) + " " + ListRows.text(shop, R.id.nearByText2)
				+ " " + ListRows.text(shop, R.id.nearByText3) + " " + ListRows.text(shop, R.id.nearByText4));

		shop.findViewById(R.id.shop_content_tel_btn).performClick();
		// The call button starts an activity whose data is a tel: URI of the shop's digits.
		assertEquals(Uri.parse("tel:038479767"), shadowOf(shop).getNextStartedActivity().getData());
		shop.findViewById(R.id.shop_content_love_btn).performClick();
		// Adding a favourite swaps the button image to the delete one and stores a row for shop
		// 337 under category "2".
		assertEquals(R.drawable.btn_del_love, ListRows.imageRes(shop, R.id.shop_content_love_btn));
		assertTrue(ListRows.favorites(337, "2") > 0);
	}

	@Test
	public void tabsKeepShopsOfTheirCategory() {
		AppRun.locationOff();
		MainActivity main = AppRun.main();
		final ListView list = openList(main);
		// under "all" a shop of several categories shows by its first
		assertEquals("2111311121133", categories(list));
		// Picking a town with no shops must give an empty list, not the previous rows.
		ListRows.pickWhileSorting(main, list, 6); // 鳳林鎮 has no shop
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void commaDecimalDeviceSortsByDistance() {
		// With this default locale a distance is written with a comma, e.g. "1,5 km", so the order
		// and the nearby lookup must not rest on parsing a dot decimal.
		Locale.setDefault(Locale.GERMANY); // writes 1,5
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		ListView list = openList(main);
		assertTrue(ListRows.text(list, 0).startsWith("曾記麻糬|1,5 km|"));
		ListRows.assertNearestFirst(list);
		ListRows.click(list, 0);
		final ShopContentFragment shop = AppRun.next(main, ShopContentFragment.class);
		// A fourth nearby name shows that the nearby search also works with comma distances.
		AppRun.waitUntil(() -> ListRows.text(shop, R.id.nearByText4).length() > 0);
	}

	@Test
	public void nearbyShopOfSeveralCategoriesKeepsTheFirst() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		ListView list = openList(main);
		// The list already holds its 13 rows, but the detail screen's nearby search now finds only
		// shops 337 and 94.
		AppRun.db().delete("Shop", "s_id NOT IN (?, ?)", new String[] { "337", "94" }); // an update left one other shop
		ListRows.click(list, 4); // 理想大地渡假飯店
		final ShopContentFragment shop = AppRun.next(main, ShopContentFragment.class);
		AppRun.waitUntil(() -> ListRows.text(shop, R.id.nearByText1).length() > 0);
		// Only one other shop is left, so the second nearby slot stays empty.
		assertEquals("", ListRows.text(shop, R.id.nearByText2));
		shop.findViewById(R.id.nearByBtn1).performClick();
		ShopContentFragment nearby = AppRun.next(shop, ShopContentFragment.class); // 鯉魚潭山莊, "1,2"
		assertEquals("鯉魚潭山莊", ListRows.text(nearby, R.id.shop_content_title_view));
		// The food icon shows that the nearby shop is shown by the first of its categories.
		assertEquals(R.drawable.title_icon_food, ListRows.imageRes(nearby, R.id.shop_content_title_image_view2));
		assertTrue(ListRows.share(nearby).endsWith("p=006020001&disp=Detail&id=94"));
		nearby.findViewById(R.id.shop_content_love_btn).performClick();
		// The favourite is stored under that first category "1", and only once.
		assertEquals(1, ListRows.favorites(94, "1"));

		AppRun.clickMenu(main, 9);
		final FavoritesFragment favorites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppRun.waitUntil(() -> favorites.getListAdapter().getCount() == 1);
		// The favourites list shows the same name and distance row as the shop list.
		assertTrue(ListRows.text(favorites.getListView(), 0).startsWith("鯉魚潭山莊|12.1 km|"));
	}
}
