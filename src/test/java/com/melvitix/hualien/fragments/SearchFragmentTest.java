/*
 * Checks search results over scenic spots and shops under Robolectric in zh-TW. A search runs
 * either through the search menu screen (keyword box, town spinner, search button) or through
 * search, which starts SearchResultFragment directly with "keyword" and "area" extras; both paths
 * wait until the list adapter is set. names joins each row's first |-separated field, the place
 * name, so whole result sets can be compared at once.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Keyword and town search over scenic spots and shops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SearchFragmentTest {

	private static SearchResultFragment search(String keyword, int town) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultFragment.class);
		intent.putExtra("keyword", keyword);
		// The town goes in as a string extra, not an int.
		intent.putExtra("area", String.valueOf(town));
		final SearchResultFragment result = AppRun.start(SearchResultFragment.class, intent);
		AppRun.waitUntil(() -> result.getListAdapter() != null);
		return result;
	}

	private static String names(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(ListRows.text(list, i).split("\\|")[0]).append(' ');
		return out.toString().trim();
	}

	@Test
	public void keywordAndTownListMatches() {
		AppRun.setLocation(ListRows.LAT, ListRows.LNG);
		MainActivity main = AppRun.main();
		AppRun.clickMenu(main, 11);
		((TextView) main.findViewById(R.id.search_keyword_edit)).setText(" 潭 ");
		((Spinner) main.findViewById(R.id.search_area_spinner)).setSelection(0);
		main.findViewById(R.id.search_btn).performClick();
		final SearchResultFragment result = AppRun.next(main, SearchResultFragment.class);
		AppRun.waitUntil(() -> result.getListAdapter() != null);
		assertEquals("3筆搜尋結果", ListRows.text(result, R.id.search_count_view));
		ListView list = result.getListView();
		assertEquals("七星潭|4.8 km|花蓮縣新城鄉中正路38號", ListRows.text(list, 0));
		ListRows.assertNearestFirst(list);
		// The shop 鯉魚潭山莊 may sort second or third, since only nearest-first order is fixed, so the
		// click follows where it landed.
		int shop = names(list).split(" ")[1].equals("鯉魚潭山莊") ? 1 : 2;
		ListRows.click(list, shop);
		ShopContentFragment detail = AppRun.next(result, ShopContentFragment.class);
		assertEquals("鯉魚潭山莊", ListRows.text(detail, R.id.shop_content_title_view));
	}

	@Test
	public void keywordInNameOrIntroWithinTown() {
		AppRun.setLocation(24.0290, 121.6280); // 55 m from 七星潭
		// 海灣 appears only in 七星潭's intro, yet it matches.
		ListView bay = search("海灣", 0).getListView(); // in the intro only
		assertEquals(1, bay.getAdapter().getCount());
		// Under 1 km the distance shows in metres with one decimal: 55.6 m here.
		assertEquals("七星潭|55.6 m|花蓮縣新城鄉中正路38號", ListRows.text(bay, 0));
		// Town 5 keeps only places in 壽豐鄉, here one spot and one shop.
		assertEquals("鯉魚潭 鯉魚潭山莊", names(search("潭", 5).getListView())); // 壽豐鄉
		Locale.setDefault(Locale.GERMANY); // a device writing 1,5: distances still sort
		// An empty keyword lists every place in town 5: 7 of them.
		SearchResultFragment all = search("", 5);
		assertEquals("7筆搜尋結果", ListRows.text(all, R.id.search_count_view));
		assertTrue(names(all.getListView()).contains("理想大地渡假飯店"));
	}
}
