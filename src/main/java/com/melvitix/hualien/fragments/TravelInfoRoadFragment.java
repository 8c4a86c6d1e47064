/*
 * Shows ten image buttons that each either open a road-information web page or app listing in a
 * browser, or start a phone call. onCreate turns the action-bar icon into a back control, loads
 * the layout, and gives every button its own onButtonClick listener. The listener picks the action
 * by comparing the clicked view's id with each button id. Tapping the action-bar icon finishes the
 * activity.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;

public class TravelInfoRoadFragment extends SherlockFragmentActivity {
	private TravelInfoRoadFragment context = this;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // layout setting
        getSupportActionBar().setHomeButtonEnabled(true);
        // Enabling the home button and swapping in the back drawable makes the action-bar icon
        // work as the back control that onOptionsItemSelected handles.
        getSupportActionBar().setIcon(this.getResources().getDrawable(R.drawable.btn_back));              
        
        final ImageView actionBarBack = (ImageView) findViewById(android.R.id.home);
        // setPadding takes raw pixels, so the 40-pixel left inset is not scaled by screen density.
        actionBarBack.setPadding(40, 0, 0, 0);
        
        final TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.travel_info_btn_02);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
       
        setContentView(R.layout.travel_info_road);
            
        // Every button gets a separate listener instance, but all of them run the same id
        // dispatch. A new button therefore needs both a registration here and a matching branch in
        // onClick.
        ImageButton btn01=(ImageButton) findViewById(R.id.travel_info_road_btn01);
        btn01.setOnClickListener(new onButtonClick());
        ImageButton btn02=(ImageButton) findViewById(R.id.travel_info_road_btn02);
        btn02.setOnClickListener(new onButtonClick());
        ImageButton btn03=(ImageButton) findViewById(R.id.travel_info_road_btn03);
        btn03.setOnClickListener(new onButtonClick());
        ImageButton btn04=(ImageButton) findViewById(R.id.travel_info_road_btn04);
        btn04.setOnClickListener(new onButtonClick());
        ImageButton btn05=(ImageButton) findViewById(R.id.travel_info_road_btn05);
        btn05.setOnClickListener(new onButtonClick());
        ImageButton btn06=(ImageButton) findViewById(R.id.travel_info_road_btn06);
        btn06.setOnClickListener(new onButtonClick());
        ImageButton btn07=(ImageButton) findViewById(R.id.travel_info_road_btn07);
        btn07.setOnClickListener(new onButtonClick());
        ImageButton btn08=(ImageButton) findViewById(R.id.travel_info_road_btn08);
        btn08.setOnClickListener(new onButtonClick());
        ImageButton btn09=(ImageButton) findViewById(R.id.travel_info_road_btn09);
        btn09.setOnClickListener(new onButtonClick());
        ImageButton btn10=(ImageButton) findViewById(R.id.travel_info_road_btn10);
        btn10.setOnClickListener(new onButtonClick());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		// android.R.id.home is the id delivered when the icon enabled in onCreate is tapped.
    		// Returning true marks the event handled, and any other item falls through to the
    		// superclass.
    		case android.R.id.home:
    			finish();
    			return true;
	           default:
	               return super.onOptionsItemSelected(item);
    	}        
 	}
	
    /**
     * This is a non-static inner class so that it can read the outer context field, which it
     * passes to the browser helper.
     */
    class onButtonClick implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		// The ids are compared in order. A view whose id matches none of the ten buttons is
    		// ignored without feedback. The first seven branches open a link through the activity
    		// context.
    		if (v.getId()==R.id.travel_info_road_btn01) { // 國道路況即時影像
    			Utils.OpenInternetBrowser(context, "http://168.thb.gov.tw/navigate.do");
    		} else if (v.getId()==R.id.travel_info_road_btn02) { // 國道路況App
    			Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=com.iisi.motc&feature=search_result");
    		} else if (v.getId()==R.id.travel_info_road_btn03) { // 省道路況即時影像
    			Utils.OpenInternetBrowser(context, "http://rtr.pbs.gov.tw/realtime/RoadAll.php");
    		} else if (v.getId()==R.id.travel_info_road_btn04) { // 省道路況App
    			Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=tw.gov.npa.callservice");
    		} else if (v.getId()==R.id.travel_info_road_btn05) { // 花蓮縣交通安全資訊網
    			Utils.OpenInternetBrowser(context, "http://thbu4.thb.gov.tw/mainpage.htm");
    		} else if (v.getId()==R.id.travel_info_road_btn06) { // 花蓮縣路況通報App
    			Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=tw.gov.npa.callservice&hl=zh_TW");
    		} else if (v.getId()==R.id.travel_info_road_btn07) { // 蘇花即時路況Facebook
    			Utils.OpenInternetBrowser(context, "https://m.facebook.com/Suhuahighway");
    		} else if (v.getId()==R.id.travel_info_road_btn08) { // 國道路況 02-23113456
    			// The three dialing branches pass digits with no separators. They use the clicked
    			// view's own context rather than the activity field.
    			Utils.CallPhone(v.getContext(), "0223113456");
    		} else if (v.getId()==R.id.travel_info_road_btn09) {	// 省道路況 02-23888099
    			Utils.CallPhone(v.getContext(), "0223888099");
    		} else if (v.getId()==R.id.travel_info_road_btn10) {	// 0800000123
    			Utils.CallPhone(v.getContext(), "0800000123");
    		}
    	}
    }
}
