/*
 * Builds a screen of eighteen image buttons from the traffic_bus layout, each wired in onCreate to
 * one fixed action. Buttons 01 to 06 hand a web address to Utils.OpenInternetBrowser. Each odd
 * button from 07 to 17 dials a number through Utils.CallPhone. Each even button from 08 to 18
 * starts MapFragment with a title, an address and a coordinate string in its extras. The action
 * bar's home item closes the screen.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;

public class TrafficBusFragment extends SherlockFragmentActivity {

	/**
	 * Holds the activity itself so the anonymous listeners below can pass it as a Context, because
	 * inside them `this` is the listener, not the activity.
	 */
	private TrafficBusFragment context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup Navigation bar
		getSupportActionBar().setHomeButtonEnabled(true);
		// Together with setHomeButtonEnabled, this shows the back drawable as the home icon, and
		// taps on it arrive in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView icon = (ImageView)findViewById(android.R.id.home);
		// View.setPadding takes pixels, so the icon moves 40 pixels in from its left edge whatever
		// the screen density.
		icon.setPadding(40, 0, 0, 0);
		TextView txt = ((TextView) findViewById(R.id.nav_bar_title));
		// The same string resource is later passed as the mapTitle extra by every map button.
		txt.setText(R.string.traffic_btn_03);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		// The button lookups below search this layout, so it must be set first; an id missing from
		// traffic_bus would give null and a NullPointerException on setOnClickListener.
		setContentView(R.layout.traffic_bus);
		
		ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_bus_content_btn01);
		btn01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each browser button passes the activity and a fixed address; nothing is read
				// from the view that was clicked.
				Utils.OpenInternetBrowser(context, "http://www.yati.url.tw/hua6.html");
			}
		});
		ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_bus_content_btn02);
		btn02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://www.kingbus.com.tw/timeprice_ys02.php");
			}
		});
		ImageButton btn03 = (ImageButton) findViewById(R.id.traffic_bus_content_btn03);
		btn03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://www.kamalan.com.tw/run.php");
			}
		});
		ImageButton btn04 = (ImageButton) findViewById(R.id.traffic_bus_content_btn04);
		btn04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://www.capital-bus.com.tw/yilan/time.html");
			}
		});
		ImageButton btn05 = (ImageButton) findViewById(R.id.traffic_bus_content_btn05);
		btn05.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://www.fybus.com.tw/data/3/601b.htm");
			}
		});
		ImageButton btn06 = (ImageButton) findViewById(R.id.traffic_bus_content_btn06);
		btn06.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://diingdong.myweb.hinet.net/8119.htm");
			}
		});
		ImageButton btn07 = (ImageButton) findViewById(R.id.traffic_bus_content_btn07);
		btn07.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is passed as a plain digit string with no separators, and the clicked
				// view's own context is used for the call.
				Utils.CallPhone(v.getContext(),"038338146");
			}
		});
		
		ImageButton btn08 = (ImageButton) findViewById(R.id.traffic_bus_content_btn08);
		btn08.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An explicit intent to MapFragment; the receiver can only read these extras back
				// under the same four key strings.
				Intent intent = new Intent(context, MapFragment.class);
				// mapTitle is put as an int resource id, while title and address are resolved to
				// strings here, so the receiver must read mapTitle as an int.
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_07));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_08));
				// Joins two fixed strings with a comma and no space, giving
				// "23.975653,121.610345".
				intent.putExtra("point", String.format("%s,%s", "23.975653", "121.610345"));
				startActivity(intent);
			}
		});
		ImageButton btn09 = (ImageButton) findViewById(R.id.traffic_bus_content_btn09);
		btn09.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buttons 09 to 18 repeat the dial-then-map pattern of 07 and 08, changing only
				// the number, the two string ids and the point.
				Utils.CallPhone(v.getContext(),"089333443");
			}
		});
		ImageButton btn10 = (ImageButton) findViewById(R.id.traffic_bus_content_btn10);
		btn10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_09));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_10));
				// Gives "22.752708,121.148042"; the two parts keep the order in which they appear
				// in the format call.
				intent.putExtra("point", String.format("%s,%s", "22.752708", "121.148042"));
				startActivity(intent);
			}
		});
		ImageButton btn11 = (ImageButton) findViewById(R.id.traffic_bus_content_btn11);
		btn11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(),"0425234175");
			}
		});
		ImageButton btn12 = (ImageButton) findViewById(R.id.traffic_bus_content_btn12);
		btn12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_11));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_12));
				intent.putExtra("point", String.format("%s,%s", "24.137276", "120.684072"));
				startActivity(intent);
			}
		});
		ImageButton btn13 = (ImageButton) findViewById(R.id.traffic_bus_content_btn13);
		btn13.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(),"039606539");
			}
		});
		ImageButton btn14 = (ImageButton) findViewById(R.id.traffic_bus_content_btn14);
		btn14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_13));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_14));
				intent.putExtra("point", String.format("%s,%s", "25.049068", "121.518583"));
				startActivity(intent);
			}
		});
		ImageButton btn15 = (ImageButton) findViewById(R.id.traffic_bus_content_btn15);
		btn15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(),"0800000866");
			}
		});
		ImageButton btn16 = (ImageButton) findViewById(R.id.traffic_bus_content_btn16);
		btn16.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_15));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_16));
				intent.putExtra("point", String.format("%s,%s", "25.04137", "121.565221"));
				startActivity(intent);
			}
		});
		ImageButton btn17 = (ImageButton) findViewById(R.id.traffic_bus_content_btn17);
		btn17.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(),"0800010138");
			}
		});
		ImageButton btn18 = (ImageButton) findViewById(R.id.traffic_bus_content_btn18);
		btn18.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.traffic_btn_03);
				intent.putExtra("title", getResources().getString(R.string.traffic_string_17));
				intent.putExtra("address", getResources().getString(R.string.traffic_string_18));
				intent.putExtra("point", String.format("%s,%s", "25.050769", "121.514599"));
				startActivity(intent);
			}
		});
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
			// Closes this screen so the previous activity in the back stack shows again.
			finish();
			return true;
		default:
			// Any other item goes to the superclass for its normal handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
