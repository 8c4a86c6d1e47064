/*
 * Shows the detail screen of one activity item passed in the launching intent as a serialized
 * ActFragment.ActModel under the key "model". onCreate fills the title, body, dates and web link
 * from that model, hides the link row when the model has no URL and hides the picture when it has
 * no image address. The picture loads through the shared ImageLoader only when Utils.checkInternet
 * reports a connection, and onPause clears that loader's memory cache.
 */
package com.melvitix.hualien.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ActContentFragment extends SherlockActivity {
	
	/*********************** Image Load Tool (Single) ***************************/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Outer-instance reference used as the Context inside the anonymous click listener.
	 */
	private ActContentFragment context= this;
	
	@Override
	public void onPause() {
	    // ImageLoader.getInstance() returns one loader shared by the whole app, so clearing its
	    // memory cache here also drops bitmaps cached for other screens.
	    imageLoader.clearMemoryCache();
	    super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//啟用 Action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView iconView = (ImageView)findViewById(android.R.id.home);
	    //自己給定Icon左側的Padding左邊40,上方0,右邊0,下方0
	    iconView.setPadding(40, 0, 0, 0);
		
		TextView txt= (TextView)findViewById(R.id.nav_bar_title);
	    txt.setText(R.string.act_content_title);
	    txt.setTextColor(getResources().getColor(R.color.nav_title_color));
	    
	    // The launching intent must carry this extra; every later step reads fields of the model
	    // without a null check.
	    final ActFragment.ActModel model = (ActFragment.ActModel) getIntent().getSerializableExtra("model");
	    
		setContentView(R.layout.act_content);
		
		ImageView actImageView = (ImageView)findViewById(R.id.act_imageView1);
		TextView dateView = (TextView)findViewById(R.id.act_date);
		TextView titleView = (TextView)findViewById(R.id.act_title);
		TextView textView = (TextView)findViewById(R.id.act_text);
		TextView startDateView = (TextView)findViewById(R.id.act_start_date);
		TextView urlview = (TextView)findViewById(R.id.act_url_title);
		RelativeLayout urlLayout = (RelativeLayout)findViewById(R.id.act_weblink_layout);
		
		// A URL made only of spaces counts as empty, so the whole link row is hidden; the click
		// handler below still opens n_url untrimmed.
		if ( model.n_url.trim().length() == 0  ) {
			urlLayout.setVisibility(View.GONE);
		}
		
		urlview.setText(model.n_url_title.trim());
		ImageButton urlBtn = (ImageButton)findViewById(R.id.act_weblink_btn);
		urlBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Utils.OpenInternetBrowser(context, model.n_url);
			}
		});
		
		//********************* Image Loader *********************
		if ( model.n_img!="" && !model.n_img.equals("") ) {
			//判斷有沒有網路
			 if (Utils.checkInternet(context)) {
				 	
		        	// Loading is asynchronous, so onCreate returns before the image arrives;
		        	// offline, the view stays visible but nothing is loaded into it.
		        	imageLoader.displayImage(model.n_img, actImageView,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Styling is applied only when a bitmap actually arrives:
									// centred fit, black background and a 500 ms fade-in.
									if (loadedImage != null) {
										ImageView imageView = (ImageView) view;
										imageView.setScaleType(ScaleType.FIT_CENTER);
										imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
										FadeInBitmapDisplayer.animate(imageView, 500);
										}
								}
							});
		       }
			
		} else {
			actImageView.setVisibility(View.GONE);
		}
		
		//公告日期
		String dateStr = String.format("%s %s", getResources().getString(R.string.create_date),model.n_create_date);
		// A begin time of "00:00" means no time of day is shown. With begin 09:00 and end 00:00
		// the text is "<begin date> ~ <end date>  09:00"; with end 17:00 it becomes "... 09:00 ~
		// 17:00"; with begin 00:00 it is just "<begin date>~<end date>" with no spaces.
		String startDateStr = "";
		if (!model.n_begin_time.equals("00:00")) {
			if (model.n_end_time.equals("00:00")) {
				startDateStr = String.format("%s ~ %s  %s", model.n_begin_date, model.n_end_date, model.n_begin_time);
			} else {
				startDateStr = String.format("%s ~ %s  %s ~ %s", model.n_begin_date, model.n_end_date, model.n_begin_time, model.n_end_time);
			}
		} else {
			startDateStr = String.format("%s~%s", model.n_begin_date, model.n_end_date);
		}
		
		dateView.setText(dateStr);
		titleView.setText(model.n_title);
		// Trims the text and strips literal "&nbsp;" entities, which would otherwise show as raw
		// text.
		textView.setText(model.n_text.trim().replace("&nbsp;", ""));
		startDateView.setText(startDateStr);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
