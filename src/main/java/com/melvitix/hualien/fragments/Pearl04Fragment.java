/*
 * Shows a detail screen with a swipeable pager of three fixed pictures above a scrolling body, and
 * image buttons that open entries from the bundled Hualien.db database. onCreate builds the pager
 * and wires the buttons. Each click maps the button id, and for some buttons the language string,
 * to a row id. startScenicActivity or startShopActivity then reads that row into a model and
 * starts ScenicContentFragment or ShopContentFragment with it. The OnTouch listener on the pager
 * sets a flag on the surrounding MyScrollView while a gesture runs, and the dbManager and db
 * fields are reassigned by both lookup methods on every call.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class Pearl04Fragment extends SherlockFragmentActivity {
	
	/**
	 * Holds the activity itself so the inner listener classes and lookup methods can pass it
	 * wherever a Context is required.
	 */
	private Pearl04Fragment context = this;
	private MyScrollView myScrollView = null;
	private ViewPager imgPager = null;
	private CirclePageIndicator indicator = null;
	private List<ImageView> imageRes = null;
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	/**
	 * Read once in onCreate from a string resource; it decides which buttons get listeners and
	 * which row ids buttons 01 to 03 use.
	 */
	private String language;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Makes the action bar icon act as a back control: a tap arrives in onOptionsItemSelected
        // as android.R.id.home, which finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true); 
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
        TextView txt = (TextView) findViewById(R.id.nav_bar_title); 
       	txt.setText(R.string.left_menu_special);
       	txt.setTextColor(getResources().getColor(R.color.nav_title_color));
        
        setContentView(R.layout.pearl04);
        
        myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);
    	imgPager = (ViewPager) findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator) findViewById(R.id.pearl_image_indicator_view);
		this.language = this.getResources().getString(R.string.language);
		
		// Pager圖片
        imageRes = new ArrayList<ImageView>();
        ImageView imageView = new ImageView(this);
		// Each page view gets fixed 640 by 426 layout params and shows its picture as the view
		// background.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(640, 426);
		imageView.setLayoutParams(param);
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content04_pic01));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView);
		
		imageView = new ImageView(this);
		AbsListView.LayoutParams param2 = new AbsListView.LayoutParams(640, 426);
		imageView.setLayoutParams(param2);
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content04_pic02));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView);
		
		imageView = new ImageView(this);
		AbsListView.LayoutParams param3 = new AbsListView.LayoutParams(640, 426);
		imageView.setLayoutParams(param3);
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content04_pic03));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView);
        
        // When the list is empty, one placeholder page is added and the dot indicator is hidden,
        // so the adapter never receives zero pages.
        if (imageRes.size() == 0) {
        	imageView = new ImageView(context);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
			imageRes.add(imageView);
			indicator.setVisibility(View.GONE);
        }
        
        
        // setSnap(true) makes the indicator move its dot only once a page settles instead of
        // tracking the drag; page 0 is shown first.
        imgPager.setId(R.id.pager);
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
		indicator.setViewPager(imgPager);
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		// Routes the pager's touches to OnTouch so the outer scroll view's intercept flag follows
		// the gesture.
		imgPager.setOnTouchListener(new OnTouch());
		
		ImageButton btn01 = (ImageButton) findViewById(R.id.pearl_content_btn01);
		btn01.setOnClickListener(new onButtonClick());
		
		ImageButton btn02 = (ImageButton) findViewById(R.id.pearl_content_btn02);
		btn02.setOnClickListener(new onButtonClick());
		
		ImageButton btn03 = (ImageButton) findViewById(R.id.pearl_content_btn03);
		btn03.setOnClickListener(new onButtonClick());
		
		// Buttons 04 to 06 get listeners only when the language is zh-tw; in any other language,
		// taps on them reach no handler in this class.
		if(language.equals("zh-tw")) {
			ImageButton btn04 = (ImageButton) findViewById(R.id.pearl_content_btn04);
			btn04.setOnClickListener(new onButtonClick());
			
			ImageButton btn05 = (ImageButton) findViewById(R.id.pearl_content_btn05);
			btn05.setOnClickListener(new onButtonClick());
			
			ImageButton btn06 = (ImageButton) findViewById(R.id.pearl_content_btn06);
			btn06.setOnClickListener(new onButtonClick());
		}
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits, so multi-touch actions such as a second
			// finger going down fall into the default case. The flag is true while a finger is
			// down or moving on the pager, and false on release, cancel or any other action.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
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
			
			// Returning false leaves the event unconsumed, so the ViewPager still runs its own
			// touch handling and can page.
			return false;
		}
	}
	
	class onButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Buttons 01 to 03 each use one row id for zh-tw and another for other languages.
			// Buttons 05 and 06 use a single id each. Button 04 is the only one that opens a Shop
			// row, and it must carry category "2".
			if(v.getId() == R.id.pearl_content_btn01) {
				String sid = "193";
				if(language.equals("zh-tw")) {
					sid = "92";
				}
				startScenicActivity(sid);
			}
			else if(v.getId() == R.id.pearl_content_btn02) {
				String sid = "167";
				if(language.equals("zh-tw")) {
					sid = "66";
				}
				startScenicActivity(sid);
			}
			else if(v.getId() == R.id.pearl_content_btn03) {
				String sid = "142";
				if(language.equals("zh-tw")) {
					sid = "41";
				}
				startScenicActivity(sid);
			}
			else if(v.getId() == R.id.pearl_content_btn04) {
				String sid = "94";
				startShopActivity(sid, "2");
			}
			else if(v.getId() == R.id.pearl_content_btn05) {
				String sid = "35";
				startScenicActivity(sid);
			}
			else if(v.getId() == R.id.pearl_content_btn06) {
				String sid = "88";
				startScenicActivity(sid);
			}
		}
	}
	
	/**
	 * Reads the Scenic row whose s_id equals id into a ScenicModel, then opens
	 * ScenicContentFragment with it as the "model" extra and the string "true" as "favorites". The
	 * manager is initialised with the application context on every call, and the database is
	 * opened, read and closed before the activity starts.
	 */
	public void startScenicActivity(String id) {
		ScenicFragment.ScenicModel scenic = new ScenicFragment.ScenicModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		// The id is bound through the ? placeholder, so it is passed as a value rather than
		// spliced into the SQL text.
		String sql = "SELECT * FROM Scenic WHERE s_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int rows_num = cursor.getCount();
		// With no matching row, none of the fields below are set and the screen still opens with
		// the bare model; if several rows share the id, only the first is read.
		if (rows_num != 0) {
			cursor.moveToFirst();
				// SELECT * is read by column position, so these indexes must follow the Scenic
				// table's column order. s_category is fixed to "0" rather than read, and column 9
				// passes through Utils.ToDBC before it is stored.
				scenic.s_id = cursor.getInt(0);
				scenic.s_name = cursor.getString(1);
				scenic.s_category = "0";
				scenic.s_intro = cursor.getString(2);
				scenic.s_open_time = cursor.getString(3);
				scenic.s_address = cursor.getString(4);
				scenic.s_tel = cursor.getString(5);
				scenic.s_website = cursor.getString(6);
				scenic.s_latitude = cursor.getString(7);
				scenic.s_longitude = cursor.getString(8);
				scenic.s_traffic = Utils.ToDBC(cursor.getString(9));
				scenic.s_ticket = cursor.getString(10);
				scenic.s_language = cursor.getString(11);
				scenic.s_area_name = cursor.getString(12);
				scenic.s_recomd = cursor.getString(13);
				scenic.s_tn_img = cursor.getString(14);
				scenic.s_image1 = cursor.getString(15);
				scenic.s_image2 = cursor.getString(16);
				scenic.s_image3 = cursor.getString(17);
				scenic.s_listimg_id = cursor.getString(18);
		}
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	 
		Intent intent = new Intent(context, ScenicContentFragment.class);
		intent.putExtra("model", scenic);
		intent.putExtra("favorites", "true");
		startActivity(intent);
	}
	
	/**
	 * Opens ShopContentFragment for the first Shop row with this s_id whose comma-separated
	 * category list in column 2 contains type exactly. For example, "1,2,5" splits into "1", "2"
	 * and "5", so type "2" matches but "25" would not. If no row matches, nothing is started; the
	 * cursor and database are closed in both cases.
	 */
	public void startShopActivity(String id, String type) {
		ShopFragment.ShopModel shop = new ShopFragment.ShopModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		String sql = "SELECT * FROM Shop WHERE s_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			// Each pass checks the current row and moves the cursor on when it fails. The break
			// after startActivity leaves this outer loop, so at most one screen opens.
			for (int i = 0; i < rows_num; i++) {
				String[] categoryItem = cursor.getString(2).split(",");
				boolean isData = false;
				for(int j=0; j<categoryItem.length; j++) {
					if(type.equals(categoryItem[j])) {
						isData = true;
						break;
					}
				}
				
				if(isData) {
					shop.s_id = cursor.getInt(0);
					shop.s_name = cursor.getString(1);
					// The category field stores the requested type rather than the whole list from
					// column 2. The other fields are read by position, and index 2 is skipped.
					shop.s_category = type;
					shop.s_intro = cursor.getString(3);
					shop.s_town = cursor.getString(4);
					shop.s_address = cursor.getString(5);
					shop.s_tel = cursor.getString(6);
					shop.s_fax = cursor.getString(7);
					shop.s_open_time = cursor.getString(8);
					shop.s_latitude = cursor.getString(9);
					shop.s_longitude = cursor.getString(10);
					shop.s_language = cursor.getString(11);
					shop.s_tn_img = cursor.getString(12);
					shop.s_image1 = cursor.getString(13);
					shop.s_image2 = cursor.getString(14);
					shop.s_image3 = cursor.getString(15);
					
					Intent intent = new Intent(context, ShopContentFragment.class);
					intent.putExtra("model", shop);
					intent.putExtra("favorites", "true");
					startActivity(intent);
					break;
				}
				else {
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}
	
}
