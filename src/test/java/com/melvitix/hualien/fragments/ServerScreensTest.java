/*
 * Exercises screens filled with server data: news with ads, activities, coupons and trails, each
 * with its detail screen. Data comes from a folder named by the stubs.dir system property;
 * serverData points it at a new temp folder holding one JSON file, and realServerData puts the
 * saved value back after every test. openList and clickRow drive the menu and the lists, and click
 * returns the next started intent so links, calls and map extras can be checked. Further tests
 * cover rotating or leaving while a list loads, and the offline dialog.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ADImageViewPagerAdapter;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** News, activities, coupons and trails: server lists and their detail screens (zh-tw). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class ServerScreensTest {

	/**
	 * Read when the test instance is made, before any test changes the property.
	 */
	private final String stubsDir = System.getProperty("stubs.dir");

	@After
	public void realServerData() {
		// @After runs even when the test fails, so later tests see the usual data again.
		System.setProperty("stubs.dir", stubsDir);
	}

	/** From now on the server stand-in answers from a data folder holding only this file. */
	static void serverData(String file, String json) throws Exception {
		// The temp folder is made under target, with server/data inside, where the data file goes.
		File stubs = Files.createTempDirectory(new File("target").toPath(), "stubs").toFile();
		File data = new File(stubs, "server/data");
		data.mkdirs();
		Files.write(new File(data, file).toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubs.dir", stubs.getPath());
	}

	/** Clicks the menu row and waits for the list the server fills. */
	private static ListView openList(MainActivity main, int row) {
		AppRun.clickMenu(main, row);
		final ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Waits for the adapter and for at least one row laid out, so getChildAt works right
		// after.
		AppRun.waitUntil(() -> list.getListAdapter() != null && list.getListView().getChildCount() > 0);
		return list.getListView();
	}

	private static <T extends android.app.Activity> T clickRow(MainActivity main, ListView list, int position, Class<T> type) {
		// The position is passed as both position and id.
		list.performItemClick(list.getChildAt(position), position, position);
		return AppRun.next(main, type);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Each call takes the next started intent from the activity's queue, so each button's
		// intent is checked on its own.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newsShowsAdsListAndItem() {
		MainActivity main = AppRun.main();
		ListView list = openList(main, 1);
		View screen = main.findViewById(R.id.content_frame);
		// The pager first holds some other adapter; the test waits until the ads have arrived, 3
		// of them.
		AppRun.waitUntil(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() instanceof ADImageViewPagerAdapter);
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("花蓮夏日音樂節將於南濱公園舉行", text(list.getChildAt(0), R.id.news_title));

		NewsContentFragment item = clickRow(main, list, 0, NewsContentFragment.class);
		assertEquals(main.getString(R.string.news_content_title), AppRun.title(item).toString());
		assertEquals("花蓮夏日音樂節將於南濱公園舉行", text(item.getWindow().getDecorView(), R.id.news_title));
		assertTrue(text(item.getWindow().getDecorView(), R.id.news_text).startsWith("花蓮夏日音樂節"));
		// This news item has an image, so the image view shows.
		assertEquals(View.VISIBLE, item.findViewById(R.id.news_imageView1).getVisibility());
		Intent browser = click(item, R.id.news_weblink_btn);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news-portal.example:8080/news/101", browser.getDataString());

		// 103 has no url: no link row
		item = clickRow(main, list, 2, NewsContentFragment.class);
		assertEquals(View.GONE, item.findViewById(R.id.news_weblink_layout).getVisibility());
	}

	@Test
	public void noAdsShowTheDefaultAd() throws Exception {
		MainActivity main = AppRun.main();
		// With an empty ad list, the pager falls back to a resource adapter with a single page.
		serverData("homead.json", "[]");
		AppRun.clickMenu(main, 1);
		View screen = main.findViewById(R.id.content_frame);
		AppRun.waitUntil(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() != null);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertTrue(pager.getAdapter() instanceof ResourceImageViewPagerAdapter);
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void activitiesShowDatesAndItem() {
		MainActivity main = AppRun.main();
		ListView list = openList(main, 2);
		assertEquals(3, list.getAdapter().getCount());
		// Three date forms: start with a time range, start with a start time only, and a date
		// alone.
		assertEquals("2014/07/01  09:00 ~ 17:00", text(list.getChildAt(0), R.id.act_date));
		assertEquals("2014/11/15  06:00", text(list.getChildAt(1), R.id.act_date));
		assertEquals("2014/08/02", text(list.getChildAt(2), R.id.act_date));

		ActContentFragment item = clickRow(main, list, 1, ActContentFragment.class);
		assertEquals(main.getString(R.string.act_content_title), AppRun.title(item).toString());
		assertEquals("太平洋縱谷馬拉松", text(item.getWindow().getDecorView(), R.id.act_title));
		// The detail screen shows start ~ end, then the time; here both dates are the same.
		assertEquals("2014/11/15 ~ 2014/11/15  06:00", text(item.getWindow().getDecorView(), R.id.act_start_date));
		assertEquals("http://api.example:8080/act/302", click(item, R.id.act_weblink_btn).getDataString());
	}

	@Test
	public void noActivitiesShowEmptyDataToast() throws Exception {
		MainActivity main = AppRun.main();
		serverData("activity.json", "[]");
		AppRun.clickMenu(main, 2);
		// An empty activity list shows the empty-data toast and no list.
		AppRun.waitUntil(() -> main.getString(R.string.error_empty_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void couponsShowItemWithButtons() {
		MainActivity main = AppRun.main();
		ListView list = openList(main, 3);
		assertEquals(3, list.getAdapter().getCount());
		// Coupon text is the description, a newline, then the validity line; this coupon has a
		// quantity note instead of a date range.
		assertEquals("全品項九折\n有效期間： 數量有限，送完為止", text(list.getChildAt(1), R.id.coupon_text));

		CouponContentFragment item = clickRow(main, list, 0, CouponContentFragment.class);
		View root = item.getWindow().getDecorView();
		assertEquals("有效期間： 2014/07/01~2014/12/31", text(root, R.id.coupon_content_date));
		assertEquals("每人限用一次", text(root, R.id.coupon_content_res));
		assertEquals("tel:038342933", click(item, R.id.coupon_content_tel_btn).getDataString());
		assertEquals("http://coupon-server.example:8080/shop/501", click(item, R.id.coupon_content_web_btn).getDataString());
		Intent map = click(item, R.id.coupon_content_map_btn);
		assertEquals(MapFragment.class.getName(), map.getComponent().getClassName());
		// mapTitle carries a string resource id; point is "lat,lng".
		assertEquals(R.string.shop_map_title, map.getIntExtra("mapTitle", 0));
		assertEquals("公正包子店", map.getStringExtra("title"));
		assertEquals("0", map.getStringExtra("category"));
		assertEquals("23.9770,121.6040", map.getStringExtra("point"));
	}

	/** Taps the menu row and places its screen, before any answer is handled; its loading dialog shows. */
	private static void loading(MainActivity main, int row) {
		// Clicks the menu list itself so nothing waits; executePendingTransactions attaches the
		// screen at once, letting its loading dialog be checked before any answer is handled. Row
		// 0 opens no loading dialog, so it is exempt.
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(menu.getChildAt(row), row, row);
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(row == 0 || (AppRun.dialog() instanceof ProgressDialog && AppRun.dialog().isShowing()));
	}

	@Test
	public void turningOrLeavingWhileLoading() {
		// The activity is built here with Robolectric directly, with StubServer started first; the
		// controller is kept so it can recreate the activity.
		StubServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		AppRun.settle(300);
		// news, activities, coupons: a rotation closes the dialog of the gone window
		for (int row : new int[] { 1, 2, 3 }) {
			loading(controller.get(), row);
			// recreate rebuilds the activity as a rotation would, while the list is still loading.
			controller.recreate();
			AppRun.settle(500);
			// No ProgressDialog may still be showing after the rebuild.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			}
		}
		// home before the list's answer: the answer reaches no detached screen
		loading(controller.get(), 2);
		loading(controller.get(), 0);
		AppRun.settle(500);
		assertEquals(3, openList(controller.get(), 2).getAdapter().getCount());
	}

	/** Menu row travel info (7 in zh-tw, 5 in en-us), then its trails button. */
	private static TravelInfoTrailFragment openTrails(int row) {
		MainActivity main = AppRun.main();
		AppRun.clickMenu(main, row);
		main.findViewById(R.id.travel_info_btn01).performClick();
		return AppRun.next(main, TravelInfoTrailFragment.class);
	}

	private static void waitForRows(TravelInfoTrailFragment trails, int count, String first) {
		// Checks the first name as well as the count, since a tab switch can leave the old rows
		// with the same count: tabs 1 and 2 both have 3 rows.
		AppRun.waitUntil(() -> trails.getListView().getChildCount() == count
				&& first.equals(text(trails.getListView().getChildAt(0), R.id.trail_name)));
	}

	@Test
	public void trailTabsLoadTheirType() {
		TravelInfoTrailFragment trails = openTrails(7);
		waitForRows(trails, 3, "砂卡礑步道");
		View closed = trails.getListView().getChildAt(2);
		// A closed trail shows infor_close_icon01 and the trail_close text; an open one shows
		// infor_open_icon01.
		assertEquals(R.drawable.infor_close_icon01, shadowOf(((ImageView) closed.findViewById(R.id.trail_status)).getDrawable()).getCreatedFromResId());
		assertEquals(trails.getString(R.string.trail_close), text(closed, R.id.trail_status_desc));
		assertEquals(R.drawable.infor_open_icon01, shadowOf(((ImageView) trails.getListView().getChildAt(0).findViewById(R.id.trail_status)).getDrawable()).getCreatedFromResId());

		trails.findViewById(R.id.travel_info_list_tab2).performClick();
		waitForRows(trails, 3, "白楊步道");
		trails.findViewById(R.id.travel_info_list_tab3).performClick();
		waitForRows(trails, 2, "錐麓古道");
		trails.findViewById(R.id.travel_info_list_tab4).performClick();
		waitForRows(trails, 3, "布洛灣台地步道");
	}

	@Test
	public void noNetworkShowsTheDialog() {
		MainActivity main = AppRun.main();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		String offline = main.getString(R.string.error_internet_is_offline);
		for (int row : new int[] { 1, 2, 3 }) {
			AppRun.clickMenu(main, row);
			assertEquals(offline, AppRun.alertMessage().toString());
			// Dismissed so the next row's message is read from its own dialog.
			AppRun.dialog().dismiss();
		}
		// The trails screen checks the network as well and shows the same message.
		AppRun.clickMenu(main, 7);
		main.findViewById(R.id.travel_info_btn01).performClick();
		AppRun.next(main, TravelInfoTrailFragment.class);
		assertEquals(offline, AppRun.alertMessage().toString());
	}
}
