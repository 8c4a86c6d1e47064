/*
 * Builds a detail screen from layout aboriginel04: a one-picture pager with an indicator inside a
 * custom scroll view, a back icon, and one button that dials a fixed number. onCreate sets up the
 * views in order: the action bar first, then the content, pager, adapter and indicator. OnTouch
 * reads the scroll view field that onCreate assigns.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;
import com.melvitix.hualien.util.MyScrollView;
import com.melvitix.hualien.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Aboriginel04Fragment extends SherlockFragmentActivity {
	private ViewPager imgPager;
	private CirclePageIndicator indicator;
	private List<ImageView> imageRes;
	/**
	 * Self reference shared by the adapter and the inner listener classes.
	 */
	private Aboriginel04Fragment context = this;
	private MyScrollView myScrollView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true); 
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView backIcon = (ImageView) findViewById(android.R.id.home);
		// Shifts the back icon 40 px right with left padding.
		backIcon.setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.aboriginel_title);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		setContentView(R.layout.aboriginel04);
		myScrollView = (MyScrollView) findViewById(
				R.id.pearl_content_scroll_layout);

		imgPager = (ViewPager) findViewById(
				R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator) findViewById(
				R.id.pearl_image_indicator_view);

		imageRes = new ArrayList<ImageView>();

		ImageView imageView1 = new ImageView(this); 
		// Each page is sized 640 by 426 pixels.
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(
				getResources().getDrawable(R.drawable.aboriginel04_pic));
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView1);

		if(imageRes.size() == 0) {
			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundDrawable(
					getResources().getDrawable(
							R.drawable.none_img03));
			imageRes.add(imgView);
			indicator.setVisibility(View.GONE);
		}

		// The pager is renamed to R.id.pager, so later lookups by its layout id will not find it.
		imgPager.setId(R.id.pager);
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(
				context, imageRes));

		// Must come after setAdapter, because setViewPager needs the pager to have an adapter.
		// Snap moves the dot only when a page settles.
		indicator.setViewPager(imgPager);
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		imgPager.setOnTouchListener(new OnTouch());

		ImageButton btn01 = (ImageButton) findViewById(
				R.id.abor04_btn1);
		btn01.setOnClickListener(new onButtonClick());		
	}

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		// Back icon finishes the activity and reports the item as handled.
		boolean ret = false;

		switch (item.getItemId()) {  
		case android.R.id.home:  
			finish();  
			ret = true;  
			break;  
		default:  
			ret = super.onOptionsItemSelected(item);  
		}  
		return ret;  
	}

	/**
	 * Dials a fixed number through Utils when the abor04_btn1 button is clicked. Other ids are
	 * ignored.
	 */
	class onButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.abor04_btn1) {
				Utils.CallPhone(v.getContext(), "038751119");
			}
		}
	}

	class OnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {  
			// Touching or dragging on the pager passes true to the scroll view's SetIsIntercept.
			// Lifting, cancel, or any other action passes false.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {  
			case MotionEvent.ACTION_DOWN:  
				myScrollView.SetIsIntercept(true);
				break;  
			case MotionEvent.ACTION_UP:  
				myScrollView.SetIsIntercept(false);
				break;  
			case MotionEvent.ACTION_MOVE:  
				myScrollView.SetIsIntercept(true);
				break;  
			default:  
				myScrollView.SetIsIntercept(false);
				break;  
			}  
			// False lets the pager's own touch handling run after this listener.
			return false; 
		}
	}
}
