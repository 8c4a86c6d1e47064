/*
 * Builds the travel information menu. onCreateView inflates travel_info_menu, puts the travel info
 * title on the host's action bar in standard navigation mode, and wires three buttons that each
 * start a separate activity by class with no extras. The fragment instance is retained across
 * configuration changes, and no data is saved in the bundle.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.melvitix.hualien.R;

public class TravelInfoMenuFragment extends SherlockFragment  {

	public TravelInfoMenuFragment() {
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.travel_info_menu, container, false);
		 
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setCustomView(R.layout.my_custom_title_one_button);
		// Switching to standard navigation drops any drop-down list the action bar was showing,
		// leaving only the custom title view.
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView txt = (TextView) ab.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_travel_info);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// Each listener builds its Intent from getActivity() at click time; the three target
		// classes must be declared as activities in the manifest for startActivity to resolve
		// them.
		ImageButton btn01 = (ImageButton) view.findViewById(R.id.travel_info_btn01);
		btn01.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TravelInfoTrailFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn02 = (ImageButton) view.findViewById(R.id.travel_info_btn02);
		btn02.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TravelInfoRoadFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn03 = (ImageButton) view.findViewById(R.id.travel_info_btn03);
		btn03.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TravelInfoRealtimeFragment.class);
				startActivity(intent);
			}
			
		});
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
}
