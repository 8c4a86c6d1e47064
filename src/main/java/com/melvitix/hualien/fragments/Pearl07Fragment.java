/*
 * Builds a screen with a back button in the action bar, a swipeable pager of three fixed pictures
 * with a dot indicator, and ten buttons that each open one bicycle route picture. Touches on the
 * pager set the intercept flag of the enclosing MyScrollView so horizontal swipes reach the pager.
 * Each button click starts ImageViewerFragment with a drawable id and a title string id.
 * startScenicActivity and startShopActivity each open Hualien.db, copy one matching Scenic or Shop
 * row into a model, close the database and start the matching detail activity.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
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
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.MyScrollView;
import com.melvitix.hualien.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity: the action bar comes from SherlockFragmentActivity, and each navigation starts
 * another activity through an Intent.
 */
public class Pearl07Fragment extends SherlockFragmentActivity {
	/**
	 * Alias of this, so the inner listener classes can pass the activity as the Context for
	 * adapters and Intents.
	 */
	private Pearl07Fragment context = this;

	
     /**
      * Found after setContentView; it receives its adapter before the indicator is bound to it.
      */
     private ViewPager imgPager ;
     private CirclePageIndicator  indicator;
     
     /**
      * Reassigned on every call to startScenicActivity or startShopActivity and closed at the end
      * of that call, so no open database carries over between calls.
      */
     private AssetsDatabaseManager dbManager =null;
	 private SQLiteDatabase db =null;
	 
     /**
      * Pages in display order; index 0 is shown first because of setCurrentItem(0).
      */
     private List<ImageView> imageRes;
     
     /**
      * Found after setContentView; OnTouch reads it on every touch event on the pager.
      */
     private MyScrollView myScrollView =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
    	/*------------------------------------------------------------------*/
    	/* 自訂ABS ActionBar */
    	/*------------------------------------------------------------------*/

		getSupportActionBar().setHomeButtonEnabled(true);
		// With setHomeButtonEnabled, this makes a tap on the back icon arrive in
		// onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView view = (ImageView) findViewById(android.R.id.home);
		// Padding is in raw pixels, not dp, so the icon shift differs between screen densities.
		view.setPadding(40, 0, 0, 0);
		
		TextView txt = (TextView)findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// Views looked up after this call come from the pearl07 layout.
		setContentView(R.layout.pearl07);

		myScrollView =(MyScrollView) findViewById(R.id.pearl_content_scroll_layout);
		
		/*------------------------------------------------------------------*/
		/* 圖片 1.宣告ViewPager */
		/*------------------------------------------------------------------*/
    	imgPager = (ViewPager) findViewById(R.id.pearl_image_pager_view);
		
    	indicator = (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
    	 
    	 // 2.自訂ViewPager轉換的圖 
    	 // 第一個參數: 螢幕解析度640,若換其他機型,該參數也要調整
    	 
    	imageRes = new ArrayList<ImageView>();
		ImageView imageView01 = new ImageView(this);
		// 640 by 426 raw pixels for every picture, so pages are not scaled to the screen width or
		// density.
		imageView01.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView01.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content07_pic01));
		imageView01.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView01);
		 
		ImageView imageView02 = new ImageView(this);
		imageView02.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView02.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content07_pic02));
		imageView02.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView02);
		 
		ImageView imageView03 = new ImageView(this);
		imageView03.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView03.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content07_pic03));
		imageView03.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView03);
    	 
    	 // An empty list gets one placeholder page, and the indicator is hidden because a single
    	 // page needs no dots.
    	 if(imageRes.size()==0)  //若本機無圖,則顯示下圖
    	 {
    		 	ImageView imgView = new ImageView(context);
	    	   	imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	    	    Drawable drawable = getResources().getDrawable(R.drawable.none_img03);
	    	    imgView.setBackgroundDrawable(drawable);
	    	    imageRes.add(imgView);
	    	    indicator.setVisibility(View.GONE);
    	 }
    	 //如果要用樣版,這裡改adapter即可
    	 imgPager.setId(R.id.pager);
		
		 // The adapter must be set before setViewPager, because CirclePageIndicator reads the
		 // pager's adapter when it is bound.
		 imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes)); 
		 indicator.setViewPager(imgPager);
		 // Snap moves the dot only once a page change completes, not while the user is dragging.
		 indicator.setSnap(true);
		 imgPager.setCurrentItem(0);
		 // Installed after the adapter, so the touch handling applies to the pages just added.
		 imgPager.setOnTouchListener(new OnTouch());
		 
		/*------------------------------------------------------------------*/
		/* 單車路線圖按鈕 */
		/*------------------------------------------------------------------*/
		 
		 ImageButton btn01 = (ImageButton)findViewById(R.id.pearl_content_btn01);
		 // All ten buttons share the same listener type, which tells them apart by view id; a new
		 // button needs both a line here and a branch in onClick.
		 btn01.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn02 = (ImageButton)findViewById(R.id.pearl_content_btn02);
		 btn02.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn03 = (ImageButton)findViewById(R.id.pearl_content_btn03);
		 btn03.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn04 = (ImageButton)findViewById(R.id.pearl_content_btn04);
		 btn04.setOnClickListener(new onButtonClick());
		 
		
		 ImageButton btn05 = (ImageButton)findViewById(R.id.pearl_content_btn05);
		 btn05.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn06 = (ImageButton)findViewById(R.id.pearl_content_btn06);
		 btn06.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn07 = (ImageButton)findViewById(R.id.pearl_content_btn07);
		 btn07.setOnClickListener(new onButtonClick());
		
		 ImageButton btn08 = (ImageButton)findViewById(R.id.pearl_content_btn08);
		 btn08.setOnClickListener(new onButtonClick());
		 
		 ImageButton btn09 = (ImageButton)findViewById(R.id.pearl_content_btn09);
		 btn09.setOnClickListener(new onButtonClick());
		
		 ImageButton btn10 = (ImageButton)findViewById(R.id.pearl_content_btn10);
		 btn10.setOnClickListener(new onButtonClick());
		 
		 
		 
	}
		 
  
	// 觸碰圖片時暫停外層ScrollView攔截,讓ViewPager可左右滑動
	class OnTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// ACTION_MASK removes the pointer index bits, so events from a second finger still
			// compare as their base action. CANCEL and pointer up or down fall to the default
			// branch and clear the flag.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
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
			
			// Returning false leaves the event unconsumed, so the ViewPager still receives it and
			// swipes.
			return false;
		}

	}
	
	/*------------------------------------------------------------------*/
	/* 自訂ActionBar左上方Home鍵 */
	/*------------------------------------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home icon is handled here; any other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes this activity and returns to the screen that started it.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
  
	/**
	 * Maps button N to drawable bcyN, for example btn07 to bcy07. Every branch uses the same title
	 * string biycle_00, and an id outside btn01 to btn10 does nothing.
	 */
	class onButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pearl_content_btn01)
			{
				// Each branch builds a new Intent, so the extras of one click never reach another.
				Intent intent = new Intent(context, ImageViewerFragment.class);
				// "image" carries an int resource id, not a bitmap, so the receiving activity must
				// resolve it from this app's resources.
				intent.putExtra("image", R.drawable.bcy01);
				// "titleId" is also a resource id, not text.
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}
			else if(v.getId() == R.id.pearl_content_btn02)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy02);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}
			else if(v.getId() == R.id.pearl_content_btn03)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy03);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

			
			else if(v.getId() == R.id.pearl_content_btn04)
			{
				
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy04);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

				
			else if(v.getId() == R.id.pearl_content_btn05)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy05);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

			
			else if(v.getId() == R.id.pearl_content_btn06)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy06);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

			
			else if(v.getId() == R.id.pearl_content_btn07)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy07);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

			
			else if(v.getId() == R.id.pearl_content_btn08)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy08);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

				
			else if(v.getId() == R.id.pearl_content_btn09)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				intent.putExtra("image", R.drawable.bcy09);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

				
			else if(v.getId() == R.id.pearl_content_btn10)
			{
				Intent intent = new Intent(context, ImageViewerFragment.class);
				// The last branch; any other view id falls through and does nothing.
				intent.putExtra("image", R.drawable.bcy10);
				intent.putExtra("titleId", R.string.biycle_00);
				startActivity(intent);
			}

		}
	}

	

	
	/**
	 * Looks up one scenic row by s_id and always starts ScenicContentFragment, even when no row
	 * matches.
	 */
	public void startScenicActivity(String s_id) {
		
		ScenicFragment.ScenicModel model = new ScenicFragment.ScenicModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		// initManager must run before getManager, and it receives the application so the manager
		// does not hold this activity.
		db = dbManager.getDatabase("Hualien.db");
		String sql = "SELECT * FROM Scenic WHERE s_id = ?";
		// The id is bound to the ? placeholder instead of being joined into the SQL text.
		Cursor cursor = db.rawQuery(sql, new String[] { s_id });
		int rows_num = cursor.getCount();  

  

		// With zero rows the model keeps its constructor defaults, but it is still sent on.
		if (rows_num != 0) {  
			cursor.moveToFirst();  	
			// Columns are read by position from SELECT *, so indexes 0 to 18 depend on the Scenic
			// table's column order.
			model.s_id = cursor.getInt(0);
			model.s_name = cursor.getString(1);
			// The category is fixed at "0" rather than read from the row.
			model.s_category ="0";
			model.s_intro = cursor.getString(2);
			model.s_open_time = cursor.getString(3);
			model.s_address = cursor.getString(4);			
			model.s_tel = cursor.getString(5);
			model.s_website = cursor.getString(6);
			model.s_latitude = cursor.getString(7);
			model.s_longitude = cursor.getString(8);
			// Traffic text goes through Utils.ToDBC before it is stored.
			model.s_traffic = Utils.ToDBC(cursor.getString(9));
			model.s_ticket = cursor.getString(10);
			model.s_language = cursor.getString(11);
			model.s_area_name = cursor.getString(12);
			model.s_recomd = cursor.getString(13);
			model.s_tn_img = cursor.getString(14);
			model.s_image1 = cursor.getString(15);
			model.s_image2 = cursor.getString(16);
			model.s_image3 = cursor.getString(17);
			model.s_listimg_id = cursor.getString(18);

			
		}  
		// The cursor and database close before the new activity starts; the model already holds
		// the values it read.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	
		Intent intent = new Intent(context, ScenicContentFragment.class);
		// putExtra needs the model to be Serializable or Parcelable. "favorites" is sent as the
		// string "true", not as a boolean.
		intent.putExtra("model", model);
		intent.putExtra("favorites", "true");
		startActivity(intent);
	}

	/**
	 * Starts ShopContentFragment for the first row with this s_id whose category list contains
	 * category; if none matches, nothing is started.
	 */
	public void startShopActivity(String s_id, String category) {
		

		ShopFragment.ShopModel model = new ShopFragment.ShopModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		String sql = "SELECT * FROM Shop WHERE s_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { s_id });
		int rows_num = cursor.getCount();  

  

		if (rows_num != 0) {  
			
			cursor.moveToFirst();  	

			// Walks every returned row and moves the cursor at the end of each pass.
			for (int i = 0; i < rows_num; i++) {   
				
				// Column 2 holds a comma list. For example, "3,5,12" splits to ["3","5","12"], and
				// category "5" matches the second entry.
				String[] category_str = cursor.getString(2).split(",");
				boolean IsData = false;
				for(int j=0; j<category_str.length;j++)
				{
					// The match is an exact string equality, so " 5" with a space would not match
					// "5"; category must be non-null.
					if(category.equals(category_str[j]))
					{
						IsData = true;
						break;
					}
				}
				if(IsData)
				{
					model.s_id = cursor.getInt(0);
					model.s_name = cursor.getString(1);
					// Stores only the requested category, not the row's full list.
					model.s_category = category;
					model.s_intro =cursor.getString(3);	
					model.s_town = cursor.getString(4);
					model.s_address = cursor.getString(5);			
					model.s_tel = cursor.getString(6);
					model.s_fax = cursor.getString(7);

					model.s_open_time = cursor.getString(8);				
					model.s_latitude = cursor.getString(9);
					model.s_longitude = cursor.getString(10);
					model.s_language = cursor.getString(11);
					model.s_tn_img = cursor.getString(12);
					model.s_image1 = cursor.getString(13);
					model.s_image2 = cursor.getString(14);
					model.s_image3 = cursor.getString(15);

					Intent intent = new Intent(context, ShopContentFragment.class);
					intent.putExtra("model", model);
					intent.putExtra("favorites", "true");
					// The activity starts while the cursor is still open; the cursor and database
					// close after the loop ends.
					startActivity(intent);
					
					// Stops after the first match, so at most one screen is launched.
					break;
				}
				cursor.moveToNext(); 
		
			}


			
		}  
		// Runs whether or not a match was found.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}
	
	
	
}
