/*
 * Shows seven image buttons from the traffic_car layout and sends every click to a single listener
 * class that tells the buttons apart by view id. Buttons 01 to 04 open fixed web addresses through
 * Utils.OpenInternetBrowser, and buttons 05 to 07 dial fixed numbers through Utils.CallPhone.
 * onCreate also sets a back icon and a title on the action bar, and the home item finishes the
 * activity.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;

/**
 * Fragment of trafficCar list http://168.thb.gov.tw/navigate.do
 * https://play.google.com/store/apps/details?id=com.iisi.motc&feature=search_result
 * http://rtr.pbs.gov.tw/realtime/RoadAll.php
 * https://play.google.com/store/apps/details?id=tw.gov.npa.callservice
 * 0223113456 0223888099 0800000123
 */

public class TrafficCarFragment extends SherlockFragmentActivity {

	/**
	 * Gives the inner listener class a reference to the activity to pass as the browser call's
	 * Context.
	 */
	private TrafficCarFragment context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup Navigation bar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView icon = (ImageView)findViewById(android.R.id.home);
		// Padding is in pixels, so the back icon moves 40 pixels in on every screen density.
		icon.setPadding(40, 0, 0, 0);
		TextView txt = ((TextView) findViewById(R.id.nav_bar_title));
		txt.setText(R.string.traffic_btn_05);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		// Must come before the findViewById calls below, which search this layout for the seven
		// button ids.
		setContentView(R.layout.traffic_car);

		ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_car_content_btn01);
		// A new listener is made for each button; it keeps no state, so any one instance would
		// route every button the same way.
		btn01.setOnClickListener(new onButtonClick());
		ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_car_content_btn02);
		btn02.setOnClickListener(new onButtonClick());
		ImageButton btn03 = (ImageButton) findViewById(R.id.traffic_car_content_btn03);
		btn03.setOnClickListener(new onButtonClick());
		ImageButton btn04 = (ImageButton) findViewById(R.id.traffic_car_content_btn04);
		btn04.setOnClickListener(new onButtonClick());
		ImageButton btn05 = (ImageButton) findViewById(R.id.traffic_car_content_btn05);
		btn05.setOnClickListener(new onButtonClick());
		ImageButton btn06 = (ImageButton) findViewById(R.id.traffic_car_content_btn06);
		btn06.setOnClickListener(new onButtonClick());
		ImageButton btn07 = (ImageButton) findViewById(R.id.traffic_car_content_btn07);
		btn07.setOnClickListener(new onButtonClick());
	}

	/**
	 * Being an inner class rather than a static one lets it reach the enclosing activity's context
	 * field.
	 */
	class onButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Compares the clicked view's id with each button id in turn; a view with any other id
			// falls through every branch and nothing happens.
			if(v.getId() == R.id.traffic_car_content_btn01){
				Utils.OpenInternetBrowser(context, "http://168.thb.gov.tw/navigate.do");
			}else if(v.getId() == R.id.traffic_car_content_btn02){
				Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=com.iisi.motc&feature=search_result");
			}else if(v.getId() == R.id.traffic_car_content_btn03){
				Utils.OpenInternetBrowser(context, "http://rtr.pbs.gov.tw/realtime/RoadAll.php");
			}else if(v.getId() == R.id.traffic_car_content_btn04){
				Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=tw.gov.npa.callservice");
			}else if(v.getId() == R.id.traffic_car_content_btn05){
				// The three dial branches use the clicked view's context instead of the activity
				// field.
				Utils.CallPhone(v.getContext(),"0223113456");
			}else if(v.getId() == R.id.traffic_car_content_btn06){
				Utils.CallPhone(v.getContext(),"0223888099");
			}else if(v.getId() == R.id.traffic_car_content_btn07){
				Utils.CallPhone(v.getContext(),"0800000123");
			}
		}
	}
	/**
	 * Handles the callback when the user selects an item in the action bar.
	 *
	 * @param item
	 *            The menu item selected in the action bar.
	 * @return Returns false to allow normal menu processing to proceed, true to
	 *         consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns to whatever screen started this one.
			finish();
			return true;
		default:
			// Items other than home go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
