/*
 * Shows a detail screen with a three-page swipeable image gallery and a set of image buttons. One
 * button opens an external web page; each of the others opens a scenic-spot detail screen for a
 * fixed record. onCreate reads the language string once, builds the gallery and wires the buttons,
 * with most of them wired only under zh-tw. onButtonClick turns a tapped button into an s_id and
 * hands it to startScenicActivity. That method reads the Scenic row from the bundled Hualien.db
 * into a ScenicModel and starts ScenicContentFragment. OnTouch uses the scroll view found in
 * onCreate to toggle its intercept flag while the gallery is dragged.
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

public class Pearl10Fragment extends SherlockFragmentActivity {

	/**
	 * Holds this activity so inner listener classes and database calls can pass it as a Context.
	 */
	private Pearl10Fragment context = this;
	/**
	 * Set in onCreate from a string resource. It decides which buttons get listeners and, for
	 * buttons 02, 08 and 10, which of two s_id values is sent.
	 */
	private String language;
	/**
	 * Used only by OnTouch; assigned after setContentView, when the layout holding it exists.
	 */
	private MyScrollView myScrollView = null;

	private ViewPager imgPager;
	private List<ImageView> imageRes;
	private CirclePageIndicator indicator;

	/**
	 * Both are overwritten by every lookup call, and the database is closed again before that call
	 * returns.
	 */
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		// The back drawable replaces the home icon; taps on it are handled in
		// onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.btn_back));
		((ImageView) this.findViewById(android.R.id.home))
				.setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);
		txt.setTextColor(this.getResources().getColor(R.color.nav_title_color));

		// The pearl10 layout must be set before the findViewById calls below, which look up views
		// defined in it.
		setContentView(R.layout.pearl10);
		
		// 左右滑動auto fix
		myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);

		imgPager = (ViewPager) this
				.findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator) this
				.findViewById(R.id.pearl_image_indicator_view);
		
		language = this.getResources().getString(R.string.language);

		imageRes = new ArrayList<ImageView>();

		// Pages are added in display order, pic01 first. Each page is a 640 by 426 pixel ImageView
		// whose background drawable is stretched with FIT_XY.
		ImageView image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content10_pic01));	
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(image);
		
		image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content10_pic02));		
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(image);
		
		image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content10_pic03));		
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(image);
	
		if (imageRes.size() == 0) {
			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.none_img03));
			imageRes.add(imgView);
			indicator.setVisibility(View.GONE);
		}
		
		imgPager.setId(R.id.pager);
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));

		// Bind the circle indicator to the pager
		indicator.setViewPager(imgPager);
		// Snap makes the indicator dot jump when a page is selected instead of sliding along with
		// the swipe.
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		// The touch listener only sets the scroll view's flag and returns false, so swiping still
		// reaches the pager.
		imgPager.setOnTouchListener(new OnTouch());
		
		// Buttons 01, 02, 08 and 10 are wired for every language.
		ImageButton imgBtn01 = (ImageButton) findViewById(R.id.pearl_content_btn01);
		imgBtn01.setOnClickListener(new onButtonClick());
		
		ImageButton imgBtn02 = (ImageButton) findViewById(R.id.pearl_content_btn02);
		imgBtn02.setOnClickListener(new onButtonClick());

		ImageButton imgBtn08 = (ImageButton) findViewById(R.id.pearl_content_btn08);
		imgBtn08.setOnClickListener(new onButtonClick());

		ImageButton imgBtn10 = (ImageButton) findViewById(R.id.pearl_content_btn10);
		imgBtn10.setOnClickListener(new onButtonClick());

		// Buttons 03 to 07, 09 and 11 are wired only under zh-tw. Each of their branches uses one
		// fixed s_id, so they have no value for other languages.
		if (language.equals("zh-tw")) {
			ImageButton imgBtn03 = (ImageButton) findViewById(R.id.pearl_content_btn03);
			imgBtn03.setOnClickListener(new onButtonClick());

			ImageButton imgBtn04 = (ImageButton) findViewById(R.id.pearl_content_btn04);
			imgBtn04.setOnClickListener(new onButtonClick());

			ImageButton imgBtn05 = (ImageButton) findViewById(R.id.pearl_content_btn05);
			imgBtn05.setOnClickListener(new onButtonClick());

			ImageButton imgBtn06 = (ImageButton) findViewById(R.id.pearl_content_btn06);
			imgBtn06.setOnClickListener(new onButtonClick());

			ImageButton imgBtn07 = (ImageButton) findViewById(R.id.pearl_content_btn07);
			imgBtn07.setOnClickListener(new onButtonClick());

			ImageButton imgBtn09 = (ImageButton) findViewById(R.id.pearl_content_btn09);
			imgBtn09.setOnClickListener(new onButtonClick());

			ImageButton imgBtn11 = (ImageButton) findViewById(R.id.pearl_content_btn11);
			imgBtn11.setOnClickListener(new onButtonClick());
		}
	}

	/**
	 * Dispatches on view id. Button 01 opens a web page; every other button resolves an s_id and
	 * calls startScenicActivity. For example, btn10 sends "10" under zh-tw and "112" otherwise.
	 */
	class onButtonClick implements View.OnClickListener {

		public void onClick(View view) {
			if (view.getId() == R.id.pearl_content_btn01) {
				// This branch opens a page in the browser through Utils.OpenInternetBrowser and
				// does not touch the database.
				Utils.OpenInternetBrowser(context, "http://www.scenic-guide.example/page.htm");

			} else if (view.getId() == R.id.pearl_content_btn02) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "38";
				else
					sid = "139";
				
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn03) {
				startScenicActivity("43");
			} else if (view.getId() == R.id.pearl_content_btn04) {
				startScenicActivity("87");
			} else if (view.getId() == R.id.pearl_content_btn05) {
				startScenicActivity("1");
			} else if (view.getId() == R.id.pearl_content_btn06) {
				startScenicActivity("5");
			} else if (view.getId() == R.id.pearl_content_btn07) {
				startScenicActivity("3");
			} else if (view.getId() == R.id.pearl_content_btn08) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "11";
				else
					sid = "113";
					
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn09) {
				startScenicActivity("6");
			} else if (view.getId() == R.id.pearl_content_btn10) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "10";
				else
					sid = "112";
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn11) {
				startScenicActivity("9");
			} 
		}
	}

	// 左右滑動auto fix
	class OnTouch implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// The mask strips pointer-index bits, so multi-touch actions such as ACTION_POINTER_UP
			// fall into default.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// A finger landing or moving on the pager sets the flag to true; lifting the
				// finger clears it.
				myScrollView.SetIsIntercept(true);
				break;
			case MotionEvent.ACTION_UP:
				myScrollView.SetIsIntercept(false);
				break;
			case MotionEvent.ACTION_MOVE:
				myScrollView.SetIsIntercept(true);
				break;
			default:
				// Any other action, including ACTION_CANCEL, clears the flag, so an interrupted
				// gesture leaves it false.
				myScrollView.SetIsIntercept(false);
				break;
			}
			// False means the event is not consumed, so the ViewPager still processes the swipe
			// itself.
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closing this activity returns to the previous screen; true stops further handling of
			// the item.
			finish();
			ret = true;
			break;
		default:
			// Items other than home are delegated, and the superclass's result is returned.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Loads a ScenicModel for the given s_id from the Scenic table and launches
	 * ScenicContentFragment with it. The screen is launched even when the id finds no row.
	 */
	public void startScenicActivity(String id) {
		ScenicFragment.ScenicModel model = new ScenicFragment.ScenicModel();
		// The manager is initialised with the application and fetched again on every call; the
		// database is then opened by file name.
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		String sql = "SELECT * FROM Scenic WHERE s_id = ?";
		// The id fills the ? placeholder as a bound argument.
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();

			// Column positions come from SELECT *, so they depend on the Scenic table's column
			// order. The category column is not read; s_category is fixed to "0".
			model.s_id = cursor.getInt(0);
			model.s_name = cursor.getString(1);
			model.s_category = "0";
			model.s_intro = cursor.getString(2);
			model.s_open_time = cursor.getString(3);
			model.s_address = cursor.getString(4);
			model.s_tel = cursor.getString(5);
			model.s_website = cursor.getString(6);
			model.s_latitude = cursor.getString(7);
			model.s_longitude = cursor.getString(8);
			// The traffic column is the only value passed through Utils.ToDBC.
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

		// The cursor is closed first, then the database, both before the Intent is sent.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");

		Intent i = new Intent(context, ScenicContentFragment.class);
		i.putExtra("model", model);
		// The "favorites" extra is the string "true", not a boolean.
		i.putExtra("favorites", "true");
		startActivity(i);
	}
	
	/**
	 * Scans the rows returned for this s_id and starts ShopContentFragment for the first row whose
	 * comma-split category list contains type. Matching is exact and case-sensitive, with no
	 * trimming: type "3" matches "1,3" but not "1, 3".
	 */
	public void startShopActivity(String id, String type) {
		ShopFragment.ShopModel model = new ShopFragment.ShopModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		String sql = "SELECT * FROM Shop WHERE s_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			// The row count bounds the scan, and the cursor advances only on a mismatch, so each
			// row is tested once.
			for (int i = 0; i < rows_num; i++) {
				String raw_category = cursor.getString(2);
				String[] category = raw_category.split(",");
				boolean isData = false;
				for (int j = 0; j < category.length; j++) {
					if (type.equals(category[j])) {
						isData = true;
						break;
					}
				}
				if (isData) {
					model.s_id = cursor.getInt(0);
					model.s_name = cursor.getString(1);
					// s_category takes the requested type, so the detail screen sees only the
					// matching category, not the whole list.
					model.s_category = type;
					model.s_intro = cursor.getString(3);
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
					startActivity(intent);
					
					// Stops after the first match, so only one shop screen opens even if several
					// rows qualify.
					break;
				} else {
					cursor.moveToNext();
				}
			}
		}

		// With no matching row, no screen starts; the cursor and database are still closed here.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
		
	}
}
