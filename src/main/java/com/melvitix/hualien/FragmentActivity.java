/*
 * Stand-alone screen that shows one ShopFragment under an action bar whose home icon is a back
 * button that closes the activity. It copies the integer "enableTab" intent extra onto the
 * fragment's enableTab field before committing the fragment into content_frame; the value is 0
 * when the extra is absent.
 */
package com.melvitix.hualien;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.fragments.ShopFragment;

/**
 * 風景區進來的Activity
 */
public class FragmentActivity extends SherlockFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.scenic_action_bar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.btn_back));
        ((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		
		int enableTab= this.getIntent().getIntExtra("enableTab",0);
        // set the Above View
        ShopFragment mContent = new ShopFragment();
        // Set before the transaction commits, so the value is already in place when the fragment
        // is attached.
        mContent.enableTab = enableTab;
        
        setContentView(R.layout.content_frame);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mContent)
                .commit();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The back icon finishes this activity instead of toggling a menu.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }	
}
