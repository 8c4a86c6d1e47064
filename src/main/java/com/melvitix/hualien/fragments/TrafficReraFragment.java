/*
 * Shows a contact screen as an activity. It sets a back icon and title on the action bar, loads
 * the traffic_rera layout, and wires one button to place a phone call and another to open a web
 * page. Tapping the home icon finishes the activity.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;

public class TrafficReraFragment extends SherlockFragmentActivity{

	/**
	 * Holds the activity itself so the anonymous click listener can pass it as a Context; inside
	 * the listener, this would refer to the listener instead.
	 */
	private TrafficReraFragment context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.traffic_btn_12);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.traffic_rera);
		ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_rera_content_btn01);
		btn01.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(), "0225172211");
			}
			
		});
		ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_rera_content_btn02);
		btn02.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://m.facebook.com/groupwagon");				
			}
			
		});
	}
	
	/**
	 * Only the home icon is handled here: it closes the screen and returns true to consume the
	 * event, while other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}		
	
}
