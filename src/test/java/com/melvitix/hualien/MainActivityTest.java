/*
 * Robolectric tests, run in zh-TW, of MainActivity's home buttons and sliding side menu. Each test
 * takes a started activity from AppRun.main and clicks buttons or menu rows. It then reads the
 * fragment in content_frame, the action bar title or navigation mode, and the rows the menu
 * adapter draws. The static loaded helper is also used by other tests to wait out a screen's
 * ProgressDialog before the next step.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.melvitix.hualien.fragments.IndexFragment;
import com.melvitix.hualien.fragments.NewsFragment;
import com.melvitix.hualien.fragments.PearlMenuFragment;
import com.melvitix.hualien.fragments.ScenicFragment;
import com.melvitix.hualien.fragments.ShopFragment;
import com.melvitix.hualien.fragments.TrafficMenuFragment;
import com.melvitix.hualien.fragments.TravelInfoMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home screen and side menu (zh-tw). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class MainActivityTest {

	/**
	 * The fragment currently in the content frame. findFragmentById gives null when none is
	 * placed.
	 */
	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The colour of a menu row's background layer. The cast expects a plain ColorDrawable; any
	 * other background drawable throws ClassCastException.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.background_layer).getBackground()).getColor();
	}

	/** Waits, as a user must, until the screen's modal loading dialog is gone. */
	static void loaded() {
		// True when the current dialog is not a ProgressDialog or is no longer showing. That
		// includes null, because instanceof is false for null, so other dialog kinds never block
		// the wait.
		AppRun.waitUntil(() -> {
			Dialog loading = AppRun.dialog();
			return !(loading instanceof ProgressDialog) || !loading.isShowing();
		});
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		MainActivity main = AppRun.main();
		assertEquals(main.getString(R.string.main_title), AppRun.title(main).toString());
		assertTrue(content(main) instanceof IndexFragment);
		// The three arrays are parallel: button i should open screens[i] with the title titles[i].
		int[] buttons = { R.id.index_menu_01_btn, R.id.index_menu_02_btn, R.id.index_menu_03_btn, R.id.index_menu_04_btn, R.id.index_menu_05_btn };
		Class<?>[] screens = { NewsFragment.class, ScenicFragment.class, ShopFragment.class, TrafficMenuFragment.class, PearlMenuFragment.class };
		int[] titles = { R.string.left_menu_news, R.string.left_menu_scenic, R.string.left_menu_shop, R.string.left_menu_traffic, R.string.left_menu_special };
		for (int i = 0; i < buttons.length; i++) {
			// Returns to menu row 0 before each button, so the home buttons are back on screen.
			AppRun.clickMenu(main, 0);
			main.findViewById(buttons[i]).performClick();
			// the title shows at once, until the screen is placed
			assertEquals(main.getString(titles[i]), AppRun.title(main).toString());
			// settle(0) and then loaded let the fragment transaction and its loading finish before
			// the class check.
			AppRun.settle(0);
			loaded();
			assertSame(screens[i], content(main).getClass());
			if (screens[i] == ScenicFragment.class || screens[i] == ShopFragment.class) {
				// the area / town list navigation shows instead of the title
				assertEquals(ActionBar.NAVIGATION_MODE_LIST, main.getSupportActionBar().getNavigationMode());
			} else {
				assertEquals(main.getString(titles[i]), AppRun.title(main).toString());
			}
		}
	}

	@Test
	public void menuRowOpensItsScreen() {
		MainActivity main = AppRun.main();
		ListView list = main.mFrag.getListView();
		assertEquals(14, list.getAdapter().getCount());
		// The icon order is not numeric: row 6 uses icon_menu_07, row 7 uses icon_menu_06, and row
		// 12 uses icon_menu_14.
		int[] icons = { R.drawable.icon_menu_00, R.drawable.icon_menu_01, R.drawable.icon_menu_02, R.drawable.icon_menu_03,
				R.drawable.icon_menu_04, R.drawable.icon_menu_05, R.drawable.icon_menu_07, R.drawable.icon_menu_06, R.drawable.icon_menu_08,
				R.drawable.icon_menu_09, R.drawable.icon_menu_10, R.drawable.icon_menu_11, R.drawable.icon_menu_14 };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imageView1);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		View footer = list.getAdapter().getView(13, null, list);
		assertEquals(View.GONE, footer.findViewById(R.id.imageView1).getVisibility());
		assertEquals(main.getString(R.string.left_menu_copyright), ((TextView) footer.findViewById(R.id.textView1)).getText().toString());

		// The action bar home item opens the sliding menu, checked on the next line.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		AppRun.clickMenu(main, 7);
		assertTrue(content(main) instanceof TravelInfoMenuFragment);
		assertEquals(main.getString(R.string.left_menu_travel_info), AppRun.title(main).toString());
		assertTrue(!main.getSlidingMenu().isMenuShowing());
		// getChildAt indexes visible children only, so adapter position 7 is shifted by the first
		// visible position. For example, with position 2 at the top, the row is child 5.
		View row = list.getChildAt(7 - list.getFirstVisiblePosition());
		assertEquals(main.getResources().getColor(R.color.left_menu_cell_click), background(row));

		// the copyright row opens nothing and keeps the highlight
		shadowOf(main).clickMenuItem(android.R.id.home);
		// Position 13 is the footer; the next two checks expect the same screen and the same
		// highlighted row 7.
		AppRun.clickMenu(main, 13);
		assertTrue(content(main) instanceof TravelInfoMenuFragment);
		assertEquals(main.getResources().getColor(R.color.left_menu_cell_click), background(row));
	}
}
