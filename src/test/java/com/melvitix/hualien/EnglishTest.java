/*
 * Runs with no locale qualifier, where the language string reads en-us. It first checks the home
 * screen: the title, a hidden first home button, no dialog after a second of settling, and the
 * application's noUpdate flag. It then opens every side-menu row in order and compares the
 * fragment class placed in content_frame with the expected class at that index. Each row's screen
 * must finish loading before the next row is clicked.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvitix.hualien.fragments.ActFragment;
import com.melvitix.hualien.fragments.FavoritesFragment;
import com.melvitix.hualien.fragments.IndexFragment;
import com.melvitix.hualien.fragments.MyTravelFragment;
import com.melvitix.hualien.fragments.PearlMenuFragment;
import com.melvitix.hualien.fragments.ScenicFragment;
import com.melvitix.hualien.fragments.SearchFragment;
import com.melvitix.hualien.fragments.ShopFragment;
import com.melvitix.hualien.fragments.TrafficMenuFragment;
import com.melvitix.hualien.fragments.TravelInfoMenuFragment;
import com.melvitix.hualien.fragments.UpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device language English (values-en, en-us): 12 menu rows, no news, no announcement check. */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {

	@Test
	public void englishMenuOpensItsScreens() {
		MainActivity main = AppRun.main();
		assertEquals("en-us", main.getString(R.string.language));
		assertEquals("Hualien Travel Guide", AppRun.title(main).toString());
		assertEquals(View.GONE, main.findViewById(R.id.index_menu_01_btn).getVisibility());
		AppRun.settle(1000);
		assertNull(AppRun.dialog());
		assertTrue(((GlobalVariable) main.getApplication()).noUpdate);

		// Expected screen per menu row by position. The last two rows both open UpdateFragment, so
		// the array has 12 entries and matches the adapter count asserted next.
		Class<?>[] screens = { IndexFragment.class, ActFragment.class, ScenicFragment.class, ShopFragment.class, PearlMenuFragment.class,
				TravelInfoMenuFragment.class, TrafficMenuFragment.class, FavoritesFragment.class, MyTravelFragment.class,
				SearchFragment.class, UpdateFragment.class, UpdateFragment.class };
		assertEquals(12, main.mFrag.getListAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// toggle is called before every row click, so each click is made with the menu acted
			// on afresh rather than left in the state the previous screen left it.
			main.toggle();
			AppRun.clickMenu(main, i);
			assertSame(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			// Waits until any loading ProgressDialog of the new screen has closed, so the next
			// click is not made over a modal dialog.
			MainActivityTest.loaded();
		}
	}
}
