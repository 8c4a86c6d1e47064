/*
 * Sets up an activity screen (a SherlockFragmentActivity despite the type's name) with a swipeable
 * pager of three fixed pictures and a circle indicator. The action bar home icon closes the
 * screen. A map button opens MapListFragment with eleven hard-coded places passed as an intent
 * extra. The pager's touch listener calls SetIsIntercept on the enclosing MyScrollView: true while
 * a finger is down or moving, false otherwise.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Aboriginel01Fragment extends SherlockFragmentActivity {

    /**
     * An alias of this, used where inner classes need the activity as a Context.
     */
    private Aboriginel01Fragment context = this;
    private List<ImageView> imageRes;
    private ViewPager imgPager;
    private CirclePageIndicator indicator;
    /**
     * Assigned in onCreate; OnTouch dereferences it, so the layout must contain
     * pearl_content_scroll_layout.
     */
    private MyScrollView myScrollView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These calls run before setContentView, so findViewById here can only reach views already
        // in the window decor, such as the action bar's home icon.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back)); 
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.aboriginel_title);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		// Views looked up after this line come from the aboriginel01 layout.
		setContentView(R.layout.aboriginel01);

        myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);
        
        imgPager = (ViewPager) findViewById(R.id.pearl_image_pager_view);
        indicator = (CirclePageIndicator) findViewById(R.id.pearl_image_indicator_view);
        
        imageRes = new ArrayList<ImageView>();
        ImageView imageView = new ImageView(this);
		// Each page gets fixed 640 by 426 pixel layout params; its picture is set as the
		// background, which fills the view's bounds.
		imageView.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content02_pic01));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRes.add(imageView);
        imageView = new ImageView(this);
		imageView.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content02_pic02));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRes.add(imageView);
        imageView = new ImageView(this);
		imageView.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content02_pic03));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRes.add(imageView);
        
        // With an empty list, one placeholder page is shown and the indicator is hidden, since a
        // single page needs no position dots.
        if (imageRes.size() == 0){
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
            imageRes.add(imgView);
            indicator.setVisibility(View.GONE);
        }

        imgPager.setId(R.id.pager);
        // The pager must have its adapter before setViewPager, as the indicator reads the page
        // count from it.
        imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
        indicator.setViewPager(imgPager);
        // With snap on, the indicator dot jumps to the new page instead of sliding along during a
        // swipe.
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        // This listener runs before the pager handles each touch.
        imgPager.setOnTouchListener(new OnTouch());
        
        //地圖顯示  Map Display
        ImageButton btn01 = (ImageButton) findViewById(R.id.pearl02_btn1);
        btn01.setOnClickListener(new View.OnClickListener() {
	            
                @Override
	            public void onClick(View v) {
                    // Each row holds a title and subject from string resources and a latitude and
                    // longitude as decimal-degree strings; several rows share one subject string,
                    // e.g. abor_string_14 appears on five rows.
                    ArrayList<MapListFragment.MapDataModel> data = new ArrayList<MapListFragment.MapDataModel>();
                    MapListFragment.MapDataModel row;
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_01);row.subject = getResources().getString(R.string.abor_string_12);row.latitude = "24.101804";row.longitude = "121.605745";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_02);row.subject = getResources().getString(R.string.abor_string_13);row.latitude = "23.783062";row.longitude = "121.564229";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_03);row.subject = getResources().getString(R.string.abor_string_14);row.latitude = "23.799322";row.longitude = "121.523404";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_04);row.subject = getResources().getString(R.string.abor_string_14);row.latitude = "23.672168";row.longitude = "121.429115";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_05);row.subject = getResources().getString(R.string.abor_string_14);row.latitude = "23.468738";row.longitude = "121.496852";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_06);row.subject = getResources().getString(R.string.abor_string_15);row.latitude = "23.707733";row.longitude = "121.546876";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_07);row.subject = getResources().getString(R.string.abor_string_16);row.latitude = "23.651463";row.longitude = "121.536264";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_08);row.subject = getResources().getString(R.string.abor_string_16);row.latitude = "23.498042";row.longitude = "121.446463";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_09);row.subject = getResources().getString(R.string.abor_string_12);row.latitude = "23.491755";row.longitude = "121.331848";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_10);row.subject = getResources().getString(R.string.abor_string_14);row.latitude = "23.222042";row.longitude = "121.312619";data.add(row);
                    row = new MapListFragment.MapDataModel();row.title = getResources().getString(R.string.abor_string_11);row.subject = getResources().getString(R.string.abor_string_14);row.latitude = "23.154132";row.longitude = "121.266078";data.add(row);
                
	                // The list of rows is passed in the intent as a Serializable extra under
	                // "model", so MapDataModel instances must be serializable or the intent can't
	                // be marshalled.
	                Intent intent = new Intent(context,MapListFragment.class);
                    intent.putExtra("model", data);
                    startActivity(intent);
	            }
	             
	        });
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)  
    {   
        // The home icon tap ends this activity; every other item goes to the default handling.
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
            // Masking removes the pointer-index bits, e.g. a second finger lifting gives 0x0106,
            // which masks to 6, ACTION_POINTER_UP.
            int action = e.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	// Down and move set true; up, pointer-up and any other action, such as cancel, set
            	// false.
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
            // Returning false does not consume the event, so the ViewPager still receives and
            // handles the swipe itself.
            return false;
        }
    }
}
