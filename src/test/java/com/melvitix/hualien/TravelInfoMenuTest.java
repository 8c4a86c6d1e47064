/*
 * Walks the zh-TW travel info menu opened from row 7. The realtime screen's WebView loads a
 * bundled asset page and changes page when the action bar navigation item changes. The road
 * screen's buttons start a web view intent and a dial intent. The trail button starts
 * TravelInfoTrailFragment as its own activity.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melvitix.hualien.fragments.TravelInfoRealtimeFragment;
import com.melvitix.hualien.fragments.TravelInfoRoadFragment;
import com.melvitix.hualien.fragments.TravelInfoTrailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Travel info menu: real-time cameras, road info, trails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class TravelInfoMenuTest {

	@Test
	public void menuOpensCamerasRoadInfoAndTrails() throws Exception {
		MainActivity main = AppRun.main();
		AppRun.clickMenu(main, 7);
		main.findViewById(R.id.travel_info_btn03).performClick();
		TravelInfoRealtimeFragment cams = AppRun.next(main, TravelInfoRealtimeFragment.class);
		WebView web = (WebView) cams.findViewById(R.id.travel_realtime_view);
		assertEquals("file:///android_asset/cam01.html", shadowOf(web).getLastLoadedUrl());
		// The page comes from a file URL, and universal access from file URLs stays off.
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		// Navigation item 1 should load cam02.html; settle lets the selection callback run.
		cams.getSupportActionBar().setSelectedNavigationItem(1);
		AppRun.settle(100);
		assertEquals("file:///android_asset/cam02.html", shadowOf(web).getLastLoadedUrl());
		// Confirms the page the WebView points at is a real asset; open throws IOException when it
		// is missing.
		cams.getAssets().open("cam02.html").close();

		main.findViewById(R.id.travel_info_btn02).performClick();
		TravelInfoRoadFragment road = AppRun.next(main, TravelInfoRoadFragment.class);
		road.findViewById(R.id.travel_info_road_btn01).performClick();
		Intent intent = shadowOf(road).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://168.thb.gov.tw/navigate.do", intent.getDataString());
		road.findViewById(R.id.travel_info_road_btn08).performClick();
		assertEquals("tel:0223113456", shadowOf(road).getNextStartedActivity().getDataString());

		main.findViewById(R.id.travel_info_btn01).performClick();
		// The trail screen is started as an activity, so it is read from main's started-activity
		// queue, not from content_frame.
		assertEquals(TravelInfoTrailFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
