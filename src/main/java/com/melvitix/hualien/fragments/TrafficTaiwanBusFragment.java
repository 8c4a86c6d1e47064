/*
 * Runs as an activity listing bus options. onCreate sets the back icon and title, loads the
 * traffic_taiwanbus layout, and binds three buttons: one to a web page, one to a full-screen image
 * viewer and one to a phone call. The home icon closes the screen through onOptionsItemSelected.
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

public class TrafficTaiwanBusFragment extends SherlockFragmentActivity{

	private TrafficTaiwanBusFragment context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		// The back drawable replaces the app icon, and with the home button enabled a tap on it
		// reaches onOptionsItemSelected as android.R.id.home.
		ab.setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.traffic_btn_04);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.traffic_taiwanbus);
		ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_tw_content_btn01);
		btn01.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.OpenInternetBrowser(context, "http://www.tarokoshuttle.com.tw/index.html");				
			}
			
		});
		ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_tw_content_btn02);
		btn02.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ImageViewerFragment gets both values as int resource ids, the drawable in image
				// and the title string in titleId, rather than as a loaded bitmap or text, which
				// keeps the extras small.
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.taiwantrip_map);
				intent.putExtra("titleId", R.string.taiwan_bus_title);
				startActivity(intent);
			}
			
		});
		ImageButton btn03 = (ImageButton) findViewById(R.id.traffic_tw_content_btn03);
		btn03.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.CallPhone(v.getContext(), "038358101");
			}
			
		});		
	}
	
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
