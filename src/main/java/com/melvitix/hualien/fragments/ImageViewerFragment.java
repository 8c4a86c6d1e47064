/*
 * Shows one drawable resource in a zoomable GestureImageView under a title string resource, with
 * both resource ids taken from the intent extras "image" and "titleId". The action bar's home icon
 * is a back arrow that closes the screen.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.polites.android.GestureImageView;

public class ImageViewerFragment extends SherlockFragmentActivity{
	
	private ImageViewerFragment context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable the home button in the action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		
		ImageView head = (ImageView) findViewById(android.R.id.home);
		// Insets the back icon 40 pixels from the left edge.
		head.setPadding(40, 0, 0, 0);
		
		TextView txt = (TextView)findViewById(R.id.nav_bar_title);
		int titleId = getIntent().getIntExtra("titleId", 0);
		txt.setText(titleId);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.image_viewer);
	    GestureImageView view = (GestureImageView) findViewById(R.id.dmImageView);
	    int imgId = getIntent().getIntExtra("image", 0);
		view.setImageResource(imgId);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Home closes this activity and returns to the screen that opened it; other items go to
		// the superclass.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			context.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
