/*
 * Tests the traffic screens, whose phone rows come from the Traffic table. In zh-TW the fourth
 * home button leads to the tour bus, bus and taxi screens. Along the way it checks titles, an
 * image viewer, a MapFragment intent with its title extra, and tel: dial intents. The second test,
 * in the default locale, inserts a Traffic row for list 6 with a malformed number. It starts
 * TrafficListFragment for that list and checks that the English name shows and that the call
 * button starts nothing.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvitix.hualien.fragments.ImageViewerFragment;
import com.melvitix.hualien.fragments.MapFragment;
import com.melvitix.hualien.fragments.TrafficBusFragment;
import com.melvitix.hualien.fragments.TrafficListFragment;
import com.melvitix.hualien.fragments.TrafficTaiwanBusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Traffic menu: tour bus, bus maps, phone lists from the Traffic table. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMenuTest {

	@Test
	@Config(qualifiers = "zh-rTW")
	public void homeButtonOpensTrafficScreensAndPhoneLists() {
		MainActivity main = AppRun.main();
		main.findViewById(R.id.index_menu_04_btn).performClick();
		// Gives the transaction 300 ms to place the traffic menu before its buttons are looked up.
		AppRun.settle(300);
		main.findViewById(R.id.traffic_menu_btn_10).performClick();
		TrafficTaiwanBusFragment tour = AppRun.next(main, TrafficTaiwanBusFragment.class);
		assertEquals(main.getString(R.string.traffic_btn_04), AppRun.title(tour).toString());
		tour.findViewById(R.id.traffic_tw_content_btn02).performClick();
		ImageViewerFragment routes = AppRun.next(tour, ImageViewerFragment.class);
		assertEquals(main.getString(R.string.taiwan_bus_title), AppRun.title(routes).toString());
		// The tour screen's call button is clicked after the viewer opened, and its dial intent is
		// read from the tour screen's own shadow.
		tour.findViewById(R.id.traffic_tw_content_btn03).performClick();
		assertEquals("tel:038358101", shadowOf(tour).getNextStartedActivity().getDataString());

		main.findViewById(R.id.traffic_menu_btn_03).performClick();
		TrafficBusFragment bus = AppRun.next(main, TrafficBusFragment.class);
		bus.findViewById(R.id.traffic_bus_content_btn18).performClick();
		Intent intent = shadowOf(bus).getNextStartedActivity();
		assertEquals(MapFragment.class.getName(), intent.getComponent().getClassName());
		assertEquals(main.getString(R.string.traffic_string_17), intent.getStringExtra("title"));

		main.findViewById(R.id.traffic_menu_btn_05).performClick();
		TrafficListFragment taxis = AppRun.next(main, TrafficListFragment.class);
		assertEquals(main.getString(R.string.traffic_btn_06), AppRun.title(taxis).toString());
		// The taxi list should hold three rows from the bundled Traffic table.
		assertEquals(3, taxis.getListView().getAdapter().getCount());
		// getChildAt(0) needs the list already laid out; the first visible row is the first
		// adapter row here.
		View row = taxis.getListView().getChildAt(0);
		assertEquals("花蓮大車隊", ((TextView) row.findViewById(R.id.traffic_cell_title)).getText().toString());
		row.findViewById(R.id.traffic_cell_btn).performClick();
		assertEquals("tel:038353399", shadowOf(taxis).getNextStartedActivity().getDataString());
	}

	@Test
	public void englishListShowsEnglishNameAndDialsNoInvalidNumber() {
		// The fourth value is the text checked below as the row title. "03-833" is the number that
		// must not produce a dial intent.
		AppRun.db().execSQL("INSERT INTO Traffic VALUES (?, ?, ?, ?)", new Object[] { "6", "錯號", "03-833", "Bad number" });
		TrafficListFragment list = AppRun.start(TrafficListFragment.class, new Intent().putExtra("listId", "6"));
		View row = list.getListView().getChildAt(0);
		assertEquals("Bad number", ((TextView) row.findViewById(R.id.traffic_cell_title)).getText().toString());
		row.findViewById(R.id.traffic_cell_btn).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
