/*
 * Sets up an activity screen (a SherlockFragmentActivity) showing one fixed picture in a pager
 * with a circle indicator under the Aboriginal title. The action bar home icon ends the screen.
 * The pager's touch listener calls SetIsIntercept on the enclosing MyScrollView, passing true
 * while a finger is down or moving and false for any other action.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;
import com.melvitix.hualien.util.MyScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Aboriginel02Fragment extends SherlockFragmentActivity {

    /**
     * Refers to this activity so inner code can pass it as a Context.
     */
    private Aboriginel02Fragment context = this;
    private List<ImageView> imageRes;
    private ViewPager imgPager;
    private CirclePageIndicator indicator;
    /**
     * Set only after setContentView; the touch listener uses it, so the layout must contain this
     * id.
     */
    private MyScrollView myScrollView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs before setContentView, so these lookups find only views already present in the
        // window decor.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back)); 
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.aboriginel_title);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		// Later lookups resolve against the aboriginel02 layout.
		setContentView(R.layout.aboriginel02);

        myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);
        
        imgPager = (ViewPager) findViewById(R.id.pearl_image_pager_view);
        indicator = (CirclePageIndicator) findViewById(R.id.pearl_image_indicator_view);
        
        imageRes = new ArrayList<ImageView>();
        ImageView imageView = new ImageView(this);
		// Fixed 640 by 426 pixel params; the picture is a background drawable, so it fills the
		// view.
		imageView.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aboriginel02_pic));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRes.add(imageView);
        
        // With one image already added the list has size 1; an empty list would get a placeholder
        // page and a hidden indicator.
        if (imageRes.size() == 0){
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
            imageRes.add(imgView);
            indicator.setVisibility(View.GONE);
        }

        imgPager.setId(R.id.pager);
        // The adapter is set before setViewPager, which needs it for the page count; a single page
        // shows one dot.
        imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
        indicator.setViewPager(imgPager);
        // Snap makes the dot jump on page change instead of following the scroll.
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        imgPager.setOnTouchListener(new OnTouch());
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)  
    {   
        // Home finishes this activity; other items fall through to the superclass.
        switch (item.getItemId()) {   
	        case android.R.id.home:   
	            finish();   
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);   
        }   
    }		
	
    //點選監聽
    class OnTouch implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Masking strips pointer-index bits so multi-touch codes compare correctly, e.g.
            // 0x0106 masks to 6, ACTION_POINTER_UP.
            int action = e.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	// true for down and move, false for up, pointer-up and every other action.
            	myScrollView.SetIsIntercept(true);
            	break;
            case MotionEvent.ACTION_MOVE:
            	myScrollView.SetIsIntercept(true);
            	break;
            case MotionEvent.ACTION_UP:
            	myScrollView.SetIsIntercept(false);
            	break;
            case MotionEvent.ACTION_POINTER_UP:
            	myScrollView.SetIsIntercept(false);
            	break;
            default:
            	myScrollView.SetIsIntercept(false);
                break;
            }    
            // The event is not consumed, so the pager still performs its own swipe handling.
            return false;
        }
    }
}
