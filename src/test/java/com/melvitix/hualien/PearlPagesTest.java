/*
 * Tests the specialities screens reached from menu row 6. Each button on a page activity starts a
 * detail, image viewer, map or dial intent, which the tests read back from the shadow activity.
 * The zh-TW test walks from the menu through four page screens, checking pager page counts, model
 * ids and names sent under the "model" extra, a drawable resource and a marker count. The
 * default-locale test starts Pearl01Fragment directly and checks that the same button sends an
 * English model, while two other buttons have no click listener.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.melvitix.hualien.fragments.Aboriginel01Fragment;
import com.melvitix.hualien.fragments.Aboriginel03Fragment;
import com.melvitix.hualien.fragments.ImageViewerFragment;
import com.melvitix.hualien.fragments.MapListFragment;
import com.melvitix.hualien.fragments.Pearl01Fragment;
import com.melvitix.hualien.fragments.Pearl07Fragment;
import com.melvitix.hualien.fragments.ScenicContentFragment;
import com.melvitix.hualien.fragments.ScenicFragment.ScenicModel;
import com.melvitix.hualien.fragments.ShopContentFragment;
import com.melvitix.hualien.fragments.ShopFragment.ShopModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The specialities menu, its pages, their detail rows, bike maps and the place map. */
@RunWith(RobolectricTestRunner.class)
public class PearlPagesTest {

	/**
	 * The page count of the ViewPager with id pager. The activity must contain that view with an
	 * adapter set, or this throws.
	 */
	private static int pages(android.app.Activity page) {
		return ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount();
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void menuOpensPagesAndTheRowsTheirButtonsName() {
		MainActivity main = AppRun.main();
		AppRun.clickMenu(main, 6);
		main.findViewById(R.id.pearl_menu_btn_01).performClick();
		Pearl01Fragment pearl = AppRun.next(main, Pearl01Fragment.class);
		assertEquals(3, pages(pearl));
		pearl.findViewById(R.id.pearl_content_btn03).performClick();
		Intent intent = shadowOf(pearl).getNextStartedActivity();
		assertEquals(ScenicContentFragment.class.getName(), intent.getComponent().getClassName());
		ScenicModel scenic = (ScenicModel) intent.getSerializableExtra("model");
		assertEquals(52, scenic.s_id);
		assertEquals("鳳林遊客中心", scenic.s_name);
		// The favorites extra is sent as the string "true", not as a boolean.
		assertEquals("true", intent.getStringExtra("favorites"));
		pearl.findViewById(R.id.pearl_content_btn05).performClick();
		intent = shadowOf(pearl).getNextStartedActivity();
		assertEquals(ShopContentFragment.class.getName(), intent.getComponent().getClassName());
		assertEquals(337, ((ShopModel) intent.getSerializableExtra("model")).s_id);

		// main still shows the specialities menu, so its other buttons are clicked directly
		// without reopening row 6.
		main.findViewById(R.id.pearl_menu_btn_07).performClick();
		Pearl07Fragment bikes = AppRun.next(main, Pearl07Fragment.class);
		bikes.findViewById(R.id.pearl_content_btn03).performClick();
		ImageViewerFragment viewer = AppRun.next(bikes, ImageViewerFragment.class);
		assertEquals(main.getString(R.string.biycle_00), AppRun.title(viewer).toString());
		ImageView image = (ImageView) viewer.findViewById(R.id.dmImageView);
		assertEquals(R.drawable.bcy03, shadowOf(image.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.abor_menu_btn_01).performClick();
		Aboriginel01Fragment abor = AppRun.next(main, Aboriginel01Fragment.class);
		assertEquals(3, pages(abor));
		abor.findViewById(R.id.pearl02_btn1).performClick();
		MapListFragment map = AppRun.next(abor, MapListFragment.class);
		// The map fragment is looked up in MapListFragment's own fragment manager; this page
		// should place 11 markers.
		assertEquals(11, ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());

		main.findViewById(R.id.abor_menu_btn_03).performClick();
		Aboriginel03Fragment abor03 = AppRun.next(main, Aboriginel03Fragment.class);
		// Aboriginel03Fragment has a single page, unlike the three of the other two page screens.
		assertEquals(1, pages(abor03));
		abor03.findViewById(R.id.abor03_btn2).performClick();
		intent = shadowOf(abor03).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:038641822", intent.getDataString());
	}

	@Test
	public void englishOpensEnglishRowsAndLeavesZhOnlyButtonsInactive() {
		Pearl01Fragment pearl = AppRun.start(Pearl01Fragment.class, new Intent());
		pearl.findViewById(R.id.pearl_content_btn03).performClick();
		ScenicModel scenic = (ScenicModel) shadowOf(pearl).getNextStartedActivity().getSerializableExtra("model");
		// The same button sends id 153 in English instead of 52 in zh-TW, so the row chosen
		// depends on the language.
		assertEquals(153, scenic.s_id);
		assertEquals("en-us", scenic.s_language);
		// performClick returns false when no click listener is set, so both buttons do nothing in
		// English.
		assertFalse(pearl.findViewById(R.id.pearl_content_btn05).performClick());
		assertFalse(pearl.findViewById(R.id.pearl_content_btn08).performClick());
		// Nothing more was started after the scenic intent was taken off the queue.
		assertNull(shadowOf(pearl).getNextStartedActivity());
	}
}
