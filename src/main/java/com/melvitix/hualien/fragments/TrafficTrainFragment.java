/*
 * Train information screen run as an activity. onCreate styles the action bar, loads the
 * traffic_train layout and binds five buttons: one opens a web page, three dial fixed numbers
 * through Utils.CallPhone, and one opens MapFragment with a title, an address and a point. The
 * home icon finishes the activity.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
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

public class TrafficTrainFragment extends SherlockFragmentActivity{

	/**
	 * Kept so the anonymous listeners can pass this activity where a Context is needed.
	 */
	private TrafficTrainFragment context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.traffic_btn_01);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.traffic_train);
		ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_train_content_btn01);
		btn01.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://twtraffic.tra.gov.tw/twrail/mobile/home.aspx");				
			}
			
		});
		ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_train_content_btn02);
		btn02.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The phone buttons pass the context of the clicked view rather than the context
				// field.
				Utils.CallPhone(v.getContext(), "0800765888");
			}
			
		});
		ImageButton btn03 = (ImageButton) findViewById(R.id.traffic_train_content_btn03);
		btn03.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(), "0221910096");
			}
			
		});
		ImageButton btn04 = (ImageButton) findViewById(R.id.traffic_train_content_btn04);
		btn04.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(), "038355941");
			}
			
		});
		ImageButton btn05 = (ImageButton) findViewById(R.id.traffic_train_content_btn05);
		btn05.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// MapFragment gets mapTitle as an int resource id, but title and address as
				// already-resolved Strings, so each extra must be read with the getter matching
				// its type.
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_01);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_03));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_04));
				// The two parts are joined with a comma into a single String, giving "
				// 23.99331,121.601504", with each part kept exactly as written.
				intent.putExtra("point", String.format("%s,%s", " 23.99331","121.601504"));
				startActivity(intent);
			}
			
		});		
	}
	
	/**
	 * Returning true for the home id marks the event as handled; any other id falls through to the
	 * superclass.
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
