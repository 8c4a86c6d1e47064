/*
 * Builds the search form: a keyword box and a town spinner filled from R.array.search_area.
 * onCreateView also resets the shared action bar to the search title with standard navigation. A
 * click starts SearchResultFragment as an activity, passing the trimmed keyword and the spinner
 * position as String extras.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.melvitix.hualien.R;

/**
 * 搜尋: keyword and town form; SearchResultFragment does the query.
 */
public class SearchFragment extends SherlockFragment  {

	/**
	 * Because the instance is retained, it must not hold views from an earlier onCreateView.
	 */
	public SearchFragment() {
		// Retained across configuration changes; onCreateView rebuilds the view and listeners.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, container, false);
		 
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setCustomView(R.layout.my_custom_title_one_button);
		// Turns off any list navigation that an earlier screen left on the shared action bar.
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView txt = (TextView) ab.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_search);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		final EditText keywordEdit = (EditText) view.findViewById(R.id.search_keyword_edit);
		
		// 鄉鎮: position 0 is all towns, 1-13 are search_01..13 (SearchResultFragment's "area")
		final Spinner areaSpinner = (Spinner) view.findViewById(R.id.search_area_spinner);
		// Each spinner row is one string of the search_area array, in array order.
		ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.search_area, android.R.layout.simple_spinner_item);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(areaAdapter);
		
		ImageButton searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty keyword matches every row.
				Intent intent = new Intent(getActivity(), SearchResultFragment.class);
				// Trimming turns a keyword of only spaces into an empty one.
				intent.putExtra("keyword", keywordEdit.getText().toString().trim());
				// Sent as text, not an int: for example, choosing the third row sends "2".
				intent.putExtra("area", String.valueOf(areaSpinner.getSelectedItemPosition()));
				startActivity(intent);
			}
			
		});
		
		// Each click reads the fields when it happens, so edits made after creation are used.
		return view;
	}
	
}
