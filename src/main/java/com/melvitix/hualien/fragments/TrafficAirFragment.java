/*
 * Shows a screen of air travel contacts where nine image buttons each open a fixed web page, dial
 * a fixed phone number or open a map screen. onCreate sets up the action bar with a back icon and
 * title, inflates the layout and gives each button its own onButtonClick, which picks the action
 * from the clicked view's id. The action bar home item closes the activity.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;

public class TrafficAirFragment extends SherlockFragmentActivity {
    /**
     * Holds the activity so the inner listener can pass it as a Context; inside onButtonClick,
     * this refers to the listener.
     */
    private TrafficAirFragment context = this;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
        ((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
        TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.traffic_btn_02);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
        
        setContentView(R.layout.traffic_air);
        
        // The button lookups need the traffic_air layout set above.
        ImageButton btn01 = (ImageButton) findViewById(R.id.traffic_air_content_btn01);
        // Each button gets its own listener instance, but all share the same dispatch by id.
        btn01.setOnClickListener(new onButtonClick());
        
        ImageButton btn02 = (ImageButton) findViewById(R.id.traffic_air_content_btn02);
        btn02.setOnClickListener(new onButtonClick());
        
        ImageButton btn03 = (ImageButton) findViewById(R.id.traffic_air_content_btn03);
        btn03.setOnClickListener(new onButtonClick());
        
        ImageButton btn04 = (ImageButton) findViewById(R.id.traffic_air_content_btn04);
        btn04.setOnClickListener(new onButtonClick());
        
        ImageButton btn05 = (ImageButton) findViewById(R.id.traffic_air_content_btn05);
        btn05.setOnClickListener(new onButtonClick());
        
        ImageButton btn06 = (ImageButton) findViewById(R.id.traffic_air_content_btn06);
        btn06.setOnClickListener(new onButtonClick());
        
        ImageButton btn07 = (ImageButton) findViewById(R.id.traffic_air_content_btn07);
        btn07.setOnClickListener(new onButtonClick());
        
        ImageButton btn08 = (ImageButton) findViewById(R.id.traffic_air_content_btn08);
        btn08.setOnClickListener(new onButtonClick());
        
        ImageButton btn09 = (ImageButton) findViewById(R.id.traffic_air_content_btn09);
        btn09.setOnClickListener(new onButtonClick());
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button
                finish();
                return true;
            
            default:
                return super.onOptionsItemSelected(item);
        }
        
    }    
    
    class onButtonClick implements View.OnClickListener{

        public void onClick(View v) {
            // Buttons 01, 02, 06 and 09 open pages through Utils.OpenInternetBrowser, and 03, 05,
            // 07 and 08 dial through Utils.CallPhone; an id that matches none does nothing.
            if(v.getId() == R.id.traffic_air_content_btn01){
                Utils.OpenInternetBrowser(context, "http://www.hulairport.gov.tw/content/schedule/schedule03.aspx");
            }
            else if(v.getId() == R.id.traffic_air_content_btn02){
                Utils.OpenInternetBrowser(context, "https://play.google.com/store/apps/details?id=com.tenki.taoyuanairport");
            }
            else if(v.getId() == R.id.traffic_air_content_btn03){
                Utils.CallPhone(v.getContext(), "038210768");
            }
            else if(v.getId() == R.id.traffic_air_content_btn04){
                // Starts MapFragment with mapTitle as a string resource id, title and address as
                // resolved strings, and point as one "latitude,longitude" text built from two
                // fixed values.
                Intent intent = new Intent(context, MapFragment.class);
                intent.putExtra("mapTitle", R.string.traffic_btn_02);
                intent.putExtra("title", getResources().getString(R.string.traffic_string_05));
                intent.putExtra("address", getResources().getString(R.string.traffic_string_06));
                intent.putExtra("point", String.format("%s,%s", "24.025848", "121.618284"));
                startActivity(intent);
            }
            else if(v.getId() == R.id.traffic_air_content_btn05){
                Utils.CallPhone(v.getContext(), "024498123");
            }
            else if(v.getId() == R.id.traffic_air_content_btn06){
                Utils.OpenInternetBrowser(context, "http://www.tna.com.tw");
            }
            else if(v.getId() == R.id.traffic_air_content_btn07){
                Utils.CallPhone(v.getContext(), "078057861");
            }
            else if(v.getId() == R.id.traffic_air_content_btn08){
                Utils.CallPhone(v.getContext(), "038210599");
            }
            else if(v.getId() == R.id.traffic_air_content_btn09){
                Utils.OpenInternetBrowser(context, "http://www.mandarin-airlines.com");
            }
        }
        
    }
    
}
