/*
 * Builds the traffic menu screen. onCreateView inflates the traffic_menu layout, retitles the host
 * activity's action bar, and wires each image button in the layout to one destination. Most
 * buttons start another activity by class. Five share TrafficListFragment and tell it which list
 * to show through the listId and listTitle extras, and one opens a web page through
 * Utils.OpenInternetBrowser. No state is kept between clicks; each listener builds a fresh Intent
 * when tapped.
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
import com.melvitix.hualien.util.Utils;

public class TrafficMenuFragment extends SherlockFragment  {

	/**
	 * Retaining the instance keeps this fragment object across configuration changes such as
	 * rotation, so the host does not recreate it; onCreateView still runs again to build the new
	 * view.
	 */
	public TrafficMenuFragment() {
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.traffic_menu, container, false);
		 
		// getSherlockActivity requires the host to be a SherlockFragmentActivity, and the custom
		// title layout must contain nav_bar_title, or the lookup below returns null.
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setCustomView(R.layout.my_custom_title_one_button);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView txt = (TextView) ab.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_traffic);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// Listeners run after onCreateView returns and call getActivity only at click time, so
		// they use whichever activity hosts the fragment at that moment.
		ImageButton btn01 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_01);
		btn01.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficTrainFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn02 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_02);
		btn02.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficAirFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn03 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_03);
		btn03.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficBusFragment.class);
				startActivity(intent);
			}
			
		});
		// From here on, variable numbers and layout ids do not line up (btn04 is wired to
		// traffic_menu_btn_10 and btn05 to traffic_menu_btn_04), so match buttons by id when
		// editing the layout.
		ImageButton btn04 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_10);
		btn04.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficTaiwanBusFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn05 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_04);
		btn05.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficCarFragment.class);
				startActivity(intent);
			}
			
		});
		ImageButton btn06 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_05);
		btn06.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// TrafficListFragment receives listId as a String, not an int. The five list
				// buttons pass "1" to "5", each paired with its own title string; for example,
				// btn06 sends "1" with traffic_btn_06.
				Intent intent = new Intent(getActivity(), TrafficListFragment.class);
				intent.putExtra("listId", "1");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_06));				
				startActivity(intent);
			}
			
		});
		ImageButton btn07 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_06);
		btn07.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficListFragment.class);
				intent.putExtra("listId", "2");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_07));				
				startActivity(intent);
			}
			
		});
		ImageButton btn08 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_07);
		btn08.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficListFragment.class);
				intent.putExtra("listId", "3");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_08));				
				startActivity(intent);
			}
			
		});
		ImageButton btn09 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_12);
		btn09.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficListFragment.class);
				intent.putExtra("listId", "4");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_09));				
				startActivity(intent);
			}
			
		});
		ImageButton btn10 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_09);
		btn10.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficListFragment.class);
				intent.putExtra("listId", "5");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_10));				
				startActivity(intent);
			}
			
		});
		ImageButton btn11 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_08);
		btn11.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This button does not start a screen of its own; it hands a fixed URL to
				// Utils.OpenInternetBrowser along with the current activity.
				Utils.OpenInternetBrowser(getActivity(), "http://www.hunters-tour.com.tw/front/subList.jsp?subName=%AA%E1%BD%AC%A6%E6%B5%7B&subSn=A0802&page=1&listCondition=Sort");		
			}
			
		});
		ImageButton btn12 = (ImageButton) view.findViewById(R.id.traffic_menu_btn_11);
		btn12.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TrafficReraFragment.class);
				startActivity(intent);
			}
			
		});		
		return view;
	}

	/**
	 * Both overrides only call through to the superclass, and nothing is written to the bundle
	 * because the fragment holds no fields of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
}
