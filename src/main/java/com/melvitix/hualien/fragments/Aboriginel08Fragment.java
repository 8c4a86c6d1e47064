/*
 * Shows one attraction page: a one-image ViewPager with a circle indicator inside a MyScrollView,
 * a title bar whose home icon closes the screen, and four image buttons that each dial a fixed
 * number through Utils.CallPhone. onCreate builds the image list, hands it to
 * ResourceImageViewPagerAdapter and binds the indicator to the pager before attaching the
 * listeners. OnTouch shares the myScrollView field with onCreate, so it relies on onCreate having
 * looked up the scroll view before any touch reaches the pager.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class Aboriginel08Fragment extends SherlockFragmentActivity {
	
	/**
	 * Outer-instance reference used where the activity is needed as a Context, such as in the
	 * adapter constructor.
	 */
	private Aboriginel08Fragment context= this;
	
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
		
		setContentView(R.layout.aboriginel08);
		
		myScrollView = (MyScrollView)findViewById(R.id.pearl_content_scroll_layout);
		
		imgPager = (ViewPager)findViewById(R.id.pearl_image_pager_view); 
		indicator =  (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
        imageRes = new ArrayList<ImageView>();

        ImageView imageView1 = new ImageView(this);
		// Size is in raw pixels, not dp, so the page keeps 640 by 426 pixels whatever the screen
		// density.
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.aboriginel08_pic));
		imageView1.setScaleType(ScaleType.FIT_XY);
		imageRes.add(imageView1);
			    
        //處理沒有圖片就顯示這一張
      	if ( imageRes.size() == 0 ) {
      		// Fallback for an empty list: a placeholder page keeps the adapter from having zero
      		// pages, and the indicator is hidden because a single page has nothing to navigate.
      		ImageView imgView = new ImageView(context);
      		imgView.setScaleType(ScaleType.FIT_XY);
      		imgView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.none_img03));
      		imageRes.add(imgView);
      		indicator.setVisibility(View.GONE);
      	} 
      	
	       
        // Gives the pager a new id; after this, lookups by pearl_image_pager_view no longer find
        // it.
        imgPager.setId(R.id.pager);
        imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes)); 
        indicator.setViewPager(imgPager);
        // In snap mode the indicator's dot moves only once a page change settles, instead of
        // following the drag.
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        
        // Lets the pager and the outer scroll view share gestures; see OnTouch.
        imgPager.setOnTouchListener(new OnTouch());
        
        //按鍵事件
        ImageButton btn01 = (ImageButton) findViewById(R.id.abor08_btn1);
        // All four buttons get instances of one listener class, which tells them apart by view id,
        // so a new button also needs its own branch in onButtonClick.
        btn01.setOnClickListener(new onButtonClick());
        ImageButton btn02 = (ImageButton) findViewById(R.id.abor08_btn2);
        btn02.setOnClickListener(new onButtonClick());
        ImageButton btn03 = (ImageButton) findViewById(R.id.abor08_btn3);
        btn03.setOnClickListener(new onButtonClick());
        ImageButton btn04 = (ImageButton) findViewById(R.id.abor08_btn4);
        btn04.setOnClickListener(new onButtonClick());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item is the back icon set in onCreate; it finishes this activity and consumes
	    // the event, while any other item goes to the superclass.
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
         * Always returns false, so the pager still handles the event; this method only toggles the
         * scroll view's intercept flag. Masking with ACTION_MASK drops the pointer-index bits, so
         * a second finger's ACTION_POINTER_DOWN, like ACTION_CANCEL, reaches the default branch
         * and lets the scroll view intercept again.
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
	
	class onButtonClick implements View.OnClickListener {
        /**
         * Maps the clicked view's id to one dial string; an id that matches no branch does
         * nothing.
         */
        public void onClick(View v) {
        	if ( v.getId() == R.id.abor08_btn1 ) {
        		Utils.CallPhone(v.getContext(),"0900000001");
			} else if ( v.getId() == R.id.abor08_btn2 ) {
				Utils.CallPhone(v.getContext(),"0900000002");
			} else if ( v.getId() == R.id.abor08_btn3 ) {
				Utils.CallPhone(v.getContext(),"0900000003");
			} else if ( v.getId() == R.id.abor08_btn4 ) {
				Utils.CallPhone(v.getContext(),"0900000004");
			}
        }
    }
}
