/*
 * Shows one attraction page made of a one-image ViewPager with a circle indicator inside a
 * MyScrollView, under a title bar whose home icon closes the screen. onCreate builds the page
 * list, hands it to ResourceImageViewPagerAdapter and binds the indicator to the pager. The touch
 * listener then flips the scroll view's intercept flag during pager gestures, using the
 * myScrollView field that onCreate fills in.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;
import com.melvitix.hualien.util.MyScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Aboriginel10Fragment extends SherlockFragmentActivity {
	
	/**
	 * Outer-instance reference used as the Context for the placeholder view and the adapter.
	 */
	private Aboriginel10Fragment context= this;
	
	private List<ImageView> imageRes;
	private ViewPager imgPager; 
	private CirclePageIndicator indicator;
	
	//處理scroll點掉透過
	private MyScrollView myScrollView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    //啟用 Action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView iconView = (ImageView)findViewById(android.R.id.home);
	    //自己給定Icon左側的Padding左邊40,上方0,右邊0,下方0
	    iconView.setPadding(40, 0, 0, 0);
	    //添加新的Action bar asset
	    TextView txt= (TextView)findViewById(R.id.nav_bar_title);
	    txt.setText(R.string.aboriginel_title);
	    txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.aboriginel10);
		
		myScrollView = (MyScrollView)findViewById(R.id.pearl_content_scroll_layout);
		
		imgPager = (ViewPager)findViewById(R.id.pearl_image_pager_view); 
		indicator =  (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
		
		imageRes = new ArrayList<ImageView>();
        ImageView imageView1 = new ImageView(this);
		// Size is in raw pixels, not dp, so it is the same pixel count on every screen density.
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.aboriginel10_pic));
		imageView1.setScaleType(ScaleType.FIT_XY);
		imageRes.add(imageView1);
			    
        //處理沒有圖片就顯示這一張
      	if ( imageRes.size() == 0 ) {
      		// Fallback for an empty list: one placeholder page keeps the pager non-empty, and the
      		// indicator is hidden because a single page has nothing to show.
      		ImageView imgView = new ImageView(context);
      		imgView.setScaleType(ScaleType.FIT_XY);
      		imgView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.none_img03));
      		imageRes.add(imgView);
      		indicator.setVisibility(View.GONE);
      	} 	
        // Replaces the pager's id; lookups by pearl_image_pager_view no longer match it
        // afterwards.
        imgPager.setId(R.id.pager);
        imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes)); 
        indicator.setViewPager(imgPager);
        // With snap on, the indicator's dot jumps once a page change completes rather than
        // tracking the finger.
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        
        imgPager.setOnTouchListener(new OnTouch());
        
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item is the back icon; it finishes the activity and reports the event handled,
	    // while any other item goes to the superclass.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**處理ViewPager滑動和ScrollView衝突**/
	class OnTouch implements View.OnTouchListener {
        /**
         * Returns false on every action so the pager keeps handling the touch itself. After
         * ACTION_MASK removes the pointer-index bits, DOWN and MOVE block the scroll view from
         * intercepting, while UP, CANCEL and multi-touch actions such as ACTION_POINTER_DOWN fall
         * through to release it.
         */
        public boolean onTouch(View v, MotionEvent event) {
        	
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                
                case MotionEvent.ACTION_DOWN:
                    //通知子控件該Activity中的任何ScrollView 不要攔截觸摸事件  
                	myScrollView.SetIsIntercept(true);
                    break;
                case MotionEvent.ACTION_UP:
                	//通知ScrollView可以攔截觸摸  
                	myScrollView.SetIsIntercept(false);
                	break;
                case MotionEvent.ACTION_MOVE:
                	//通知子控件該Activity中的任何ScrollView 不要攔截觸摸事件  
                	myScrollView.SetIsIntercept(true);
                	break;
                default:
                	myScrollView.SetIsIntercept(false);
                	break;
            }
            return false;
       }
    }
	
}
