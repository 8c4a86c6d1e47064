/*
 * Robolectric tests for the update screen, reached through menu entry 12 and run under the zh-TW
 * resource qualifiers. One test follows a successful update into the scenic, shop and traffic
 * screens and checks for the new rows there. It then runs the update a second time, expecting the
 * up-to-date toast. Another test serves only a version file, expects every download to fail and
 * then expects the next run to update again. The last test removes the active network.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The data update from the server, and the screens that show the new rows (zh-tw). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class UpdateFragmentTest {

	/**
	 * Reads the text of the TextView with this id under root; a view of another type would throw
	 * ClassCastException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the list fragment now in content_frame, so it must follow the clickMenu that opens
	 * that screen. Each adapter item is a Map whose value at key is a ScenicModel or, otherwise,
	 * is cast to a ShopModel.
	 */
	private static List<String> names(MainActivity main, String key) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = ((Map<?, ?>) adapter.getItem(i)).get(key);
			names.add(item instanceof ScenicFragment.ScenicModel ? ((ScenicFragment.ScenicModel) item).s_name : ((ShopFragment.ShopModel) item).s_name);
		}
		return names;
	}

	@Test
	public void updateReplacesRowsThenSaysUpToDate() {
		AppRun.setLocation(23.97, 121.60);
		final MainActivity main = AppRun.main();
		AppRun.clickMenu(main, 12);
		final View screen = main.findViewById(R.id.content_frame);
		// The alert text is the last status to settle, so the section texts and the traffic
		// progress bar are read only after it shows the finish message.
		AppRun.waitUntil(() -> text(screen, R.id.alertTextView).equals(main.getString(R.string.update_all_finish)));
		assertEquals(main.getString(R.string.update_scenic_finish), text(screen, R.id.scenicTextView));
		assertEquals(main.getString(R.string.update_shop_finish), text(screen, R.id.shopTextView));
		assertEquals(main.getString(R.string.update_traffic_finish), text(screen, R.id.trafficTextView));
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.trafficProgressBar)).getProgress());

		AppRun.clickMenu(main, 4);
		// The "(new)" names appear only in the downloaded data, so they prove the stored rows were
		// replaced.
		assertTrue(names(main, "Scenic").contains("吉安知卡宣綠森林(new)"));
		AppRun.clickMenu(main, 5);
		assertTrue(names(main, "Shop").contains("鳳林客家小館(new)"));
		AppRun.clickMenu(main, 8);
		main.findViewById(R.id.traffic_menu_btn_05).performClick();
		// Traffic button 05 opens a TrafficListFragment whose 4 rows come from the updated traffic
		// data.
		TrafficListFragment taxis = AppRun.next(main, TrafficListFragment.class);
		assertEquals(4, taxis.getListView().getCount());

		// same version as the server's now
		AppRun.clickMenu(main, 12);
		AppRun.waitUntil(() -> main.getString(R.string.update_is_new_ver).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedDownloadsShowTheirErrorsAndKeepTheOldVersion() throws Exception {
		// Saved so that the finally block can put it back; the next update run and later tests
		// then read the usual server data again.
		String stubsDir = System.getProperty("stubs.dir");
		// Only dbver.json is handed to the server helper, so the test expects all three downloads
		// to fail.
		ServerScreensTest.serverData("dbver.json", new String(Files.readAllBytes(new File(stubsDir, "server/data/dbver.json").toPath()), StandardCharsets.UTF_8));
		final MainActivity main = AppRun.main();
		final View screen = main.findViewById(R.id.content_frame);
		try {
			AppRun.clickMenu(main, 12);
			// Waiting inside try restores the property even when this wait fails.
			AppRun.waitUntil(() -> text(screen, R.id.trafficTextView).equals(main.getString(R.string.update_traffic_error)));
		} finally {
			System.setProperty("stubs.dir", stubsDir);
		}
		assertEquals(main.getString(R.string.update_scenic_error), text(screen, R.id.scenicTextView));
		assertEquals(main.getString(R.string.update_shop_error), text(screen, R.id.shopTextView));
		// After failed downloads the finish alert stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.alertTextView).getVisibility());

		// the server answers again: the update runs again instead of saying up to date
		AppRun.clickMenu(main, 12);
		// content_frame is looked up again, since the second menu click may have replaced the
		// screen's views.
		AppRun.waitUntil(() -> text(main.findViewById(R.id.content_frame), R.id.alertTextView).equals(main.getString(R.string.update_all_finish)));
	}

	@Test
	public void noNetworkShowsTheDialog() {
		MainActivity main = AppRun.main();
		// With no active network the update shows a dialog instead of running.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.clickMenu(main, 12);
		assertEquals(main.getString(R.string.update_network_not_wifi), AppRun.alertMessage().toString());
	}
}
