/*
 * Shows one attraction page: a one-image ViewPager with a circle indicator inside a MyScrollView,
 * a title bar whose home icon closes the screen, and one button that dials a fixed number through
 * Utils.CallPhone. onCreate builds the image list, gives it to ResourceImageViewPagerAdapter,
 * binds the indicator to the pager and then attaches the touch and click listeners. OnTouch reads
 * the myScrollView field that onCreate sets, so onCreate must run before any touch reaches the
 * pager.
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

public class Aboriginel09Fragment extends SherlockFragmentActivity {
	
	/**
	 * Outer-instance reference passed as the Context to the placeholder view and the adapter.
	 */
	private Aboriginel09Fragment context= this;
	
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
		
		setContentView(R.layout.aboriginel09);
		
		myScrollView = (MyScrollView)findViewById(R.id.pearl_content_scroll_layout);
		
		imgPager = (ViewPager)findViewById(R.id.pearl_image_pager_view); 
		indicator =  (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
		
        imageRes = new ArrayList<ImageView>();
        ImageView imageView1 = new ImageView(this);
		// Raw pixel size, not dp, so the page does not scale with screen density.
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.aboriginel09_pic));
		imageView1.setScaleType(ScaleType.FIT_XY);
		   imageRes.add(imageView1);
			    
		    //處理沒有圖片就顯示這一張
		    if ( imageRes.size() == 0 ) {
		    	// Fallback for an empty list: a placeholder page keeps the pager from having no
		    	// pages, and the indicator is hidden since one page needs no dots.
		    	ImageView imgView = new ImageView(context);
		    	imgView.setScaleType(ScaleType.FIT_XY);
		    	imgView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.none_img03));
		    	imageRes.add(imgView);
		    	indicator.setVisibility(View.GONE);
		    } 
		    
		
		
        // Replaces the pager's id, so later lookups by pearl_image_pager_view no longer find it.
        imgPager.setId(R.id.pager);
        imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes)); 
        indicator.setViewPager(imgPager);
        // Snap mode moves the indicator's dot only after a page change settles.
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        
        // Coordinates the pager's horizontal swipes with the vertical scroll view; see OnTouch.
        imgPager.setOnTouchListener(new OnTouch());
        
        //按鍵事件
        ImageButton btn01 = (ImageButton) findViewById(R.id.abor09_btn1);
        // The listener tells buttons apart by view id, so adding a button means adding an id
        // branch in onButtonClick as well.
        btn01.setOnClickListener(new onButtonClick());
        
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item is the back icon configured above; it finishes the activity and consumes
	    // the event, and every other item is left to the superclass.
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
         * Returns false for every action, so the pager still processes the touch; only the
         * intercept flag changes. ACTION_MASK strips the pointer index, so for example
         * ACTION_POINTER_DOWN or ACTION_CANCEL falls to the default branch and lets the scroll
         * view intercept again.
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
        public void onClick(View v) {
        	// Only the abor09_btn1 id dials; any other view id is ignored.
        	if ( v.getId() == R.id.abor09_btn1 ) {
        		Utils.CallPhone(v.getContext(),"030000001");
			} 
        }
    }
}
