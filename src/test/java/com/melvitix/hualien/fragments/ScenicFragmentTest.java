/*
 * Tests the scenic spot list and the spot screen under Robolectric in zh-TW, with one test in
 * English. openList clicks a menu row and waits until ScenicFragment's adapter holds an exact row
 * count; tests then filter by area through the action bar navigation and read rows through the
 * ListRows helpers. From the spot screen they follow the call, traffic, lodging, nearby-spot and
 * map buttons and check the intents or screens that open. Some tests delete Scenic rows mid-run to
 * reach empty or part-filled cases, and two set a German default locale to check distance sorting
 * where decimals are written with a comma.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.FragmentActivity;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scenic spots by area, nearest first, and the spot screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class ScenicFragmentTest {

	/**
	 * Waits for an exact count rather than a non-null adapter, so a half-filled list never passes.
	 */
	private static ListView openList(MainActivity main, int menuRow, final int rows) {
		AppRun.clickMenu(main, menuRow);
		final ScenicFragment list = (ScenicFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppRun.waitUntil(() -> list.getListAdapter().getCount() == rows);
		return list.getListView();
	}

	@Test
	public void areaListOpensSpot() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		// Menu row 4 shows all 44 spots; navigation item 4 narrows the list to 9, each with
		// s_area_name "4".
		final ListView list = openList(main, 4, 44);
		main.getSupportActionBar().setSelectedNavigationItem(4); // 太魯閣
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 9);
		// A row reads name|distance|address|recommendation.
		assertEquals("太魯閣遊客中心|18.5 km|花蓮縣秀林鄉光復街371號|推薦：遊客中心（太魯閣）", ListRows.text(list, 0));
		ListRows.assertNearestFirst(list);
		for (int i = 0; i < 9; i++)
			assertEquals("4", ListRows.<ScenicFragment.ScenicModel>item(list, i, "Scenic").s_area_name);

		ListRows.click(list, 0);
		final ScenicContentFragment spot = AppRun.next(main, ScenicContentFragment.class);
		assertEquals("太魯閣遊客中心", ListRows.text(spot, R.id.scenic_content_title_view));
		assertEquals("自花蓮火車站搭乘客運1121號,約20分鐘(於太魯閣遊客中心站下車)。", ListRows.text(spot, R.id.scenic_content_traffic_view));
		assertEquals("全票120元、半票60元", ListRows.text(spot, R.id.scenic_content_ticket_view));
		// This spot has no opening time, so that block is gone.
		assertEquals(View.GONE, ListRows.shown(spot, R.id.scenic_content_opentime_layout));
		assertEquals(3, ((android.support.v4.view.ViewPager) spot.findViewById(R.id.pager)).getAdapter().getCount());
		// nearby spots, their thumbnails from the server
		AppRun.waitUntil(() -> ListRows.shown(spot, R.id.nearby_progress4) == View.GONE);
		assertEquals("砂卡礑步道 長春祠 新城天主堂 布洛灣", ListRows.text(spot, R.id.nearByText1) + " " + ListRows.text(spot, R.id.nearByText2)
				+ " " + ListRows.text(spot, R.id.nearByText3) + " " + ListRows.text(spot, R.id.nearByText4));

		spot.findViewById(R.id.scenic_content_love_btn).performClick();
		// The love button switches to the remove icon, and spot 10 (the id in the share link
		// below) is now among the favourites with type "0".
		assertEquals(R.drawable.btn_del_love, ListRows.imageRes(spot, R.id.scenic_content_love_btn));
		assertTrue(ListRows.favorites(10, "0") > 0);

		spot.findViewById(R.id.scenic_content_tel_btn).performClick();
		Intent call = shadowOf(spot).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:038079190", call.getAction() + " " + call.getData());
		spot.findViewById(R.id.scenic_content_category_btn4).performClick();
		Intent traffic = shadowOf(spot).getNextStartedActivity();
		assertEquals(TrafficListFragment.class.getName(), traffic.getComponent().getClassName());
		// The traffic list gets the spot's area "4" as listId.
		assertEquals("4", traffic.getStringExtra("listId"));
		assertTrue(ListRows.share(spot).endsWith("p=005050001&u=Intro&area=4&id=10"));

		// Category button 3 opens a shop list in a FragmentActivity with 4 rows, each of category
		// "2".
		spot.findViewById(R.id.scenic_content_category_btn3).performClick(); // 住宿
		FragmentActivity shops = AppRun.next(spot, FragmentActivity.class);
		final ShopFragment stay = (ShopFragment) shops.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppRun.waitUntil(() -> stay.getListAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++)
			assertEquals("2", ListRows.<ShopFragment.ShopModel>item(stay.getListView(), i, "Shop").s_category);
	}

	@Test
	public void withLocationOffListStillShows() {
		// With location off, every distance is 0 and shows as 0 m; the list still has 44 rows, 七星潭
		// first and 石藝大街 last.
		AppRun.locationOff();
		MainActivity main = AppRun.main();
		ListView list = openList(main, 4, 44);
		assertEquals("七星潭|0 m|花蓮縣新城鄉中正路38號|推薦：海灣（北區）", ListRows.text(list, 0));
		assertTrue(ListRows.text(list, 43).startsWith("石藝大街|0 m|"));
		for (int i = 0; i < 44; i++)
			assertEquals(0.0, ListRows.<Double>item(list, i, "ItemDistance"), 0);
		AppRun.db().delete("Scenic", "s_area_name = ?", new String[] { "5" }); // an update left 海岸 without spots
		ListRows.pickWhileSorting(main, list, 5);
		// An area with no spots gives an empty list, not an error.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "en")
	public void areaFilterKeepsLanguage() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		// In English the scenic list is menu row 2, with 19 rows.
		final ListView list = openList(main, 2, 19);
		ListRows.assertNearestFirst(list);
		main.getSupportActionBar().setSelectedNavigationItem(5); // Coast
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			ScenicFragment.ScenicModel spot = ListRows.item(list, i, "Scenic");
			// Filtering by area 5 keeps the English rows: each has s_language en-us.
			assertEquals("en-us 5", spot.s_language + " " + spot.s_area_name);
		}
	}

	private static String id(ListView list, int i) {
		// Reads s_id of the row's model, so rows can be kept or deleted by id.
		return String.valueOf(ListRows.<ScenicFragment.ScenicModel>item(list, i, "Scenic").s_id);
	}

	@Test
	public void nearbySpotOpensItsMap() {
		Locale.setDefault(Locale.GERMANY); // a device writing 1,5: distances still sort
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		ListView list = openList(main, 4, 44);
		// an update left three spots: two nearby slots filled, the others empty
		AppRun.db().delete("Scenic", "s_id NOT IN (?, ?, ?)", new String[] { id(list, 0), id(list, 1), id(list, 2) });
		ListRows.click(list, 0);
		final ScenicContentFragment spot = AppRun.next(main, ScenicContentFragment.class);
		AppRun.waitUntil(() -> ListRows.text(spot, R.id.nearByText1).length() > 0);
		assertTrue(ListRows.text(spot, R.id.nearByText2).length() > 0 && ListRows.text(spot, R.id.nearByText3).isEmpty());
		// The first nearby button opens that spot's own screen, titled as the slot showed.
		spot.findViewById(R.id.nearByBtn1).performClick();
		ScenicContentFragment nearby = AppRun.next(spot, ScenicContentFragment.class);
		assertEquals(ListRows.text(spot, R.id.nearByText1), ListRows.text(nearby, R.id.scenic_content_title_view));
		nearby.findViewById(R.id.scenic_content_map_btn).performClick();
		MapFragment map = AppRun.next(nearby, MapFragment.class);
		GoogleMap shown = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Markers appear only after the map has loaded; a scenic spot uses icon_map_att.
		AppRun.waitUntil(() -> !shown.getMarkers().isEmpty());
		assertEquals(R.drawable.icon_map_att, shown.getMarkers().get(0).getIcon().getResourceId());
	}
}
