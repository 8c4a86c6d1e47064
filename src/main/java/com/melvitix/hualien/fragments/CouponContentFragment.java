/*
 * Shows one coupon, received from the previous screen as a serialized CouponFragment.CouponModel
 * in the "model" intent extra. onCreate sets up the action bar and inflates coupon_content, then
 * fills its text views. It also loads the coupon image when the model has one and a connection
 * exists. Three buttons open the website, call the phone number, or open MapFragment with the
 * shop's name, address and coordinates. The home action finishes the activity, and onPause clears
 * the shared image memory cache.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 
 * Coupon 內容頁
 *
 */
public class CouponContentFragment extends SherlockActivity {
	
	/**
	 * Holds the activity itself so the anonymous listeners below can pass it where a Context is
	 * needed.
	 */
	private CouponContentFragment context = this;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void onPause(){
		// Frees in-memory bitmaps each time the screen is paused.
		imageLoader.clearMemoryCache();
		super.onPause();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// 0.設定上方title文字
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		
		ImageView view = (ImageView) findViewById(android.R.id.home);
		
		// Moves the back icon 40 pixels to the right.
		view.setPadding(40, 0, 0, 0);
		
		// get title id
		TextView txt = (TextView)findViewById(R.id.nav_bar_title);
		// set title content
		txt.setText(R.string.left_menu_coupon);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// 1. 取得前一頁帶過來的CouponModel物件
		final CouponFragment.CouponModel model =(CouponFragment.CouponModel) getIntent().getSerializableExtra("model");	
						
		//2. 渲染至畫面上
		setContentView(R.layout.coupon_content);
				
		ImageView imageView = (ImageView) findViewById(R.id.coupon_content_img);
		TextView  titleView = (TextView)  findViewById(R.id.coupon_content_title);
		TextView  dateView  = (TextView)  findViewById(R.id.coupon_content_date);
		TextView  nameView  = (TextView)  findViewById(R.id.coupon_content_name);
		TextView  telView   = (TextView)  findViewById(R.id.coupon_content_tel);
		TextView  addrView  = (TextView)  findViewById(R.id.coupon_content_address);
		TextView  textView  = (TextView)  findViewById(R.id.coupon_content_text);
		TextView  resView  	= (TextView)  findViewById(R.id.coupon_content_res);
		
		ImageButton webBtn  = (ImageButton) findViewById(R.id.coupon_content_web_btn);
		ImageButton telBtn  = (ImageButton) findViewById(R.id.coupon_content_tel_btn);
		ImageButton mapBtn  = (ImageButton) findViewById(R.id.coupon_content_map_btn);
		
		LinearLayout resLayout = (LinearLayout) findViewById(R.id.coupon_content_res_layout);
		
		// 2.1 若有圖片, 則渲染至内容頁的imageView內
		if(model.img != "" && !model.img.equals("")) {
			// 若外網連線OK, 則執行以下動作, 取得Coupon image by URL
			if(Utils.checkInternet(context)) {				
				imageLoader.displayImage(model.img, imageView, new SimpleImageLoadingListener() {
	                @Override
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                    if (loadedImage != null) {
	                        ImageView imageView = (ImageView) view;
	                        // Once the image arrives, it is scaled to fit inside the view and any
	                        // uncovered area shows black.
	                        imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
	                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                        FadeInBitmapDisplayer.animate(imageView, 500);
	                    }
	                }
	            });
			}
		}else {			
			// A coupon without an image hides the view entirely, so the view takes no space in the
			// layout.
			imageView.setVisibility(View.GONE);
		}
		
		String dateStr = null;
		// Type "0" shows a start~end range; every other type shows the fixed coupon_valid_date
		// text. For example, type "0" with start A and end B gives "<valid_date> A~B".
		if(model.type.equals("0")) {
			dateStr = String.format("%s %s~%s", getResources().getString(R.string.valid_date), model.date_start, model.date_end);
		} else {
			dateStr = String.format("%s %s", getResources().getString(R.string.valid_date), getResources().getString(R.string.coupon_valid_date));
		}
		dateView.setText(dateStr);
		titleView.setText(model.title);
		nameView.setText(model.name);
		telView.setText(model.tel);
		addrView.setText(model.address);
		// The server text may contain &nbsp; entities, which are stripped here rather than
		// rendered.
		textView.setText(model.text.trim().replace("&nbsp;", ""));
		// A blank restriction hides its whole row instead of leaving an empty label.
		if(model.restriction.trim().length() == 0) {
			resLayout.setVisibility(View.GONE);
		} else {
			resView.setText(model.restriction.trim().replace("&nbsp;", ""));
		}
		
		// web button onClick function
		webBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(model.website.trim().length() != 0) {				
					Utils.OpenInternetBrowser(context, model.website.trim());
				} else {
					// error message, url為空值
					Toast.makeText(context,R.string.error_url_is_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// call button onCilck function
		telBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(model.tel.trim().length() != 0) {
					// Dashes are removed before validation, so "12-345" becomes "12345". If
					// Utils.isPhoneNumberValid rejects the number, nothing happens and no message
					// is shown.
					String phoneNum = model.tel.replace("-", "");
					if(Utils.isPhoneNumberValid(phoneNum)) {
						Utils.CallPhone(v.getContext(), phoneNum);
					}
				}
			}
		});
				
		// map button onClick function
		mapBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				// mapTitle carries an int resource id rather than text. The point extra joins
				// latitude and longitude with a comma, so 23.9 and 121.6 give "23.9,121.6".
				intent.putExtra("mapTitle", R.string.shop_map_title);
				intent.putExtra("title", model.name);
				intent.putExtra("address", model.address);
				intent.putExtra("category", "0");
				intent.putExtra("point", String.format("%s,%s", model.latitude, model.longitude));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home icon acts as back: it closes this activity and returns to the one below it.
		case android.R.id.home:
			// 返回前一頁
			finish();
			result=true;
			break;

		default:
				// Any other menu item is handled by the superclass.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
