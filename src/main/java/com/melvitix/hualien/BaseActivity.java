/*
 * Base activity that gives subclasses a styled sliding side menu and a shared action-bar header.
 * onCreate sets the menu's shadow, offset, fade and touch mode, and the action-bar home button
 * then toggles that menu open or shut. Both header methods read the public titleId field, so
 * callers must set it to a string resource id before calling either one.
 */
package com.melvitix.hualien;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	protected ListFragment mFrag;
	
	/**
	 * String resource id that the header methods put into the nav_bar_title view; 0 or any id that
	 * is not a string makes setText throw Resources.NotFoundException.
	 */
	public int titleId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// customize the SlidingMenu
	        SlidingMenu sm = getSlidingMenu();
	        sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	        // The behind view fades by a factor of 0.35 while the menu slides, on a scale where 0
	        // is no fade and 1 is full fade.
	        sm.setFadeDegree(0.35f);
	        // A swipe is accepted anywhere on the content view, not only at the screen edge.
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home icon toggles the menu instead of navigating up.
        case android.R.id.home:
            toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning true shows the options menu, but no items are ever inflated into it.
    	return true;
    }
    
    /**
     * 一個按鈕的Header
     */
    public void setTitleLayoutOneButton(){
    	
        getSupportActionBar().setHomeButtonEnabled(true);
        // The menu-link icon replaces the app icon; the next line pads the home view 40 pixels on
        // the left, and its cast fails if that view is not an ImageView.
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_main_menu_link));
        ((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
        // This lookup assumes the current layout holds nav_bar_title; if it does not, txt is null
        // and setText throws.
        TextView txt = ((TextView)findViewById(R.id.nav_bar_title));
        txt.setText(titleId);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
    }
    
    /**
     * 兩個按鈕的Header
     */
    public void setTitleLayoutTwoButton(){
        // setDisplayOptions replaces every display flag and leaves only DISPLAY_SHOW_CUSTOM set,
        // so the mytravel_action_bar layout is displayed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.mytravel_action_bar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_main_menu_link));
        ((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
        TextView txt = ((TextView)findViewById(R.id.nav_bar_title));
        txt.setText(titleId);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
    }
    
}
