package com.melvitix.hualien;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melvitix.hualien.fragments.IndexFragment;

/**
 * 主畫面: content_frame holds the current screen, the sliding menu behind it holds
 * LeftSliderMenu. The first screen is IndexFragment.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the Above View
		setContentView(R.layout.content_frame);

		// set the Behind View: the left menu
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment stays in mFrag; AppRun.clickMenu and AppStart reach the side menu's
		// list through it.
		mFrag = new LeftSliderMenu();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, mFrag)
				.commit();

		// 首頁 is menu row 0, highlighted by the adapter
		LeftSliderMenu.clickCellPosition = 0;
		titleId = R.string.main_title;
		setTitleLayoutOneButton();
		// switchContent also calls showContent, so the first screen appears with the menu closed.
		switchContent(new IndexFragment());
	}

	/**
	 * 切換畫面: replaces content_frame with fragment and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
		// Every switch ends with the content showing, so picking a menu row also closes the menu.
		getSlidingMenu().showContent();
	}
}
