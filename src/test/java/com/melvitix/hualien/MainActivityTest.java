package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitix.hualien.fragments.IndexFragment;
import com.melvitix.hualien.fragments.TravelInfoMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2, J3: home screen and side menu (zh-tw). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class MainActivityTest {

	@Test
	public void menuRowOpensItsScreen() {
		MainActivity main = AppRun.main();
		assertEquals(main.getString(R.string.main_title), AppRun.title(main).toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IndexFragment);
		assertEquals(14, main.mFrag.getListAdapter().getCount());
		main.toggle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		AppRun.clickMenu(main, 7);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TravelInfoMenuFragment);
		assertEquals(main.getString(R.string.left_menu_travel_info), AppRun.title(main).toString());
		assertTrue(!main.getSlidingMenu().isMenuShowing());
	}
}
