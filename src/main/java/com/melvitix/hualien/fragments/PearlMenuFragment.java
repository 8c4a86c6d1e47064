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

/**
 * 特色選單: one button per speciality page (Pearl01, 03-10 and Aboriginel01-10); each starts its
 * own activity with no extras.
 */
public class PearlMenuFragment extends SherlockFragment  {

	// Button ids and the activities they start, in the same order.
	private static final int[] BUTTON_IDS = {
		R.id.pearl_menu_btn_01, R.id.pearl_menu_btn_03, R.id.pearl_menu_btn_04,
		R.id.pearl_menu_btn_05, R.id.pearl_menu_btn_06, R.id.pearl_menu_btn_07,
		R.id.pearl_menu_btn_08, R.id.pearl_menu_btn_09, R.id.pearl_menu_btn_10,
		R.id.abor_menu_btn_01, R.id.abor_menu_btn_02, R.id.abor_menu_btn_03,
		R.id.abor_menu_btn_04, R.id.abor_menu_btn_05, R.id.abor_menu_btn_06,
		R.id.abor_menu_btn_07, R.id.abor_menu_btn_08, R.id.abor_menu_btn_09,
		R.id.abor_menu_btn_10 };
	/**
	 * Both arrays hold 19 entries. Button i opens TARGETS[i], so a page is added or removed at the
	 * same index in both. Neither array has a pearl 02 entry.
	 */
	private static final Class<?>[] TARGETS = {
		Pearl01Fragment.class, Pearl03Fragment.class, Pearl04Fragment.class,
		Pearl05Fragment.class, Pearl06Fragment.class, Pearl07Fragment.class,
		Pearl08Fragment.class, Pearl09Fragment.class, Pearl10Fragment.class,
		Aboriginel01Fragment.class, Aboriginel02Fragment.class, Aboriginel03Fragment.class,
		Aboriginel04Fragment.class, Aboriginel05Fragment.class, Aboriginel06Fragment.class,
		Aboriginel07Fragment.class, Aboriginel08Fragment.class, Aboriginel09Fragment.class,
		Aboriginel10Fragment.class };

	public PearlMenuFragment() {
		// Retained across configuration changes; onCreateView rebuilds the view and listeners.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pearl_menu, container, false);
		 
		// Reset the shared action bar: custom title and standard navigation (Scenic and Shop
		// leave list navigation on).
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setCustomView(R.layout.my_custom_title_one_button);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The title view lives in the custom view, so it is looked up only after setCustomView has
		// replaced it.
		TextView txt = (TextView) ab.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			// A final copy is kept per iteration so each listener opens its own class; the loop
			// index cannot be captured.
			final Class<?> target = TARGETS[i];
			// Every id must exist in pearl_menu, or findViewById returns null and
			// setOnClickListener throws.
			ImageButton btn = (ImageButton) view.findViewById(BUTTON_IDS[i]);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// getActivity() is read at click time, so after a rotation the retained
					// fragment uses the new activity.
					Intent intent = new Intent(getActivity(), target);
					startActivity(intent);
				}
				
			});
		}
		
		return view;
	}
	
}
