/*
 * Shows a detail screen with a three-page swipeable image gallery and a row of image buttons, each
 * of which opens a scenic-spot detail screen for a fixed record. onCreate reads the language
 * string once, builds the gallery and wires the buttons. For shared buttons, onButtonClick uses
 * that language to choose between two s_id values and passes the result to startScenicActivity.
 * That method reads the matching Scenic row from the bundled Hualien.db into a ScenicModel and
 * starts ScenicContentFragment with it. OnTouch uses the scroll view found in onCreate to control
 * whether it intercepts touches while the gallery is dragged.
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

public class Pearl09Fragment extends SherlockFragmentActivity {

	/**
	 * Holds this activity so the inner listener classes and the database calls can pass it
	 * wherever a Context is needed.
	 */
	private Pearl09Fragment context = this;
	/**
	 * Assigned once in onCreate from a string resource; every click branch compares it to "zh-tw"
	 * with a case-sensitive equals, so it must be set before any listener can fire.
	 */
	private String language;
	/**
	 * Found in onCreate and used only by OnTouch to switch the scroll view's intercept flag during
	 * gallery drags.
	 */
	private MyScrollView myScrollView = null;

	private ViewPager imgPager;
	private List<ImageView> imageRes;
	private CirclePageIndicator indicator;

	/**
	 * Reassigned at the start of each lookup, and the named database is closed at its end, so each
	 * click obtains the database again.
	 */
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		// Swapping in the back drawable, together with setHomeButtonEnabled, makes a tap on this
		// icon reach onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.btn_back));
		((ImageView) this.findViewById(android.R.id.home))
				.setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);
		txt.setTextColor(this.getResources().getColor(R.color.nav_title_color));

		// The pearl09 layout supplies the scroll view, pager, indicator and buttons, so their
		// lookups below must come after this call.
		setContentView(R.layout.pearl09);

		// 左右滑動auto fix
		myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);

		imgPager = (ViewPager) this
				.findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator) this
				.findViewById(R.id.pearl_image_indicator_view);
		
		
		language = this.getResources().getString(R.string.language);

		imageRes = new ArrayList<ImageView>();

		// Each gallery page is a new ImageView of 640 by 426 pixels showing its drawable as a
		// background with FIT_XY; the order of add is the page order, so pic01 is page 0.
		ImageView image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content09_pic01));	
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(image);
		
		image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content09_pic02));		
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(image);
		
		image = new ImageView(this);
		image.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		image.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pearl_content09_pic03));		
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
		// With snap on, the indicator moves to a new page only once the selection settles instead
		// of tracking the drag.
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		imgPager.setOnTouchListener(new OnTouch());
				
		// Buttons 01, 02, 03, 05, 07 and 09 are wired in every language. Each gets its own
		// listener instance, but onClick dispatches only on view id, so they all behave alike.
		ImageButton imgBtn01 = (ImageButton) findViewById(R.id.pearl_content_btn01);
		imgBtn01.setOnClickListener(new onButtonClick());
		
		ImageButton imgBtn02 = (ImageButton) findViewById(R.id.pearl_content_btn02);
		imgBtn02.setOnClickListener(new onButtonClick());
		
		ImageButton imgBtn03 = (ImageButton) findViewById(R.id.pearl_content_btn03);
		imgBtn03.setOnClickListener(new onButtonClick());
		
		ImageButton imgBtn05 = (ImageButton) findViewById(R.id.pearl_content_btn05);
		imgBtn05.setOnClickListener(new onButtonClick());	
		
		ImageButton imgBtn07 = (ImageButton) findViewById(R.id.pearl_content_btn07);
		imgBtn07.setOnClickListener(new onButtonClick());
		
		ImageButton imgBtn09 = (ImageButton) findViewById(R.id.pearl_content_btn09);
		imgBtn09.setOnClickListener(new onButtonClick());

		// Buttons 04, 06 and 08 get listeners only under zh-tw, so taps on them do nothing in
		// other languages. Their handler branches use a single fixed s_id with no language switch.
		if (language.equals("zh-tw")) {
			ImageButton imgBtn04 = (ImageButton) findViewById(R.id.pearl_content_btn04);
			imgBtn04.setOnClickListener(new onButtonClick());
			
			ImageButton imgBtn06 = (ImageButton) findViewById(R.id.pearl_content_btn06);
			imgBtn06.setOnClickListener(new onButtonClick());
			
			ImageButton imgBtn08 = (ImageButton) findViewById(R.id.pearl_content_btn08);
			imgBtn08.setOnClickListener(new onButtonClick());
		}
	}

	/**
	 * Maps the tapped view's id to an s_id string. For a shared button, zh-tw takes the first
	 * value and any other language the second: for example, btn01 gives "17" under zh-tw and "132"
	 * otherwise. An id matching no branch does nothing.
	 */
	class onButtonClick implements View.OnClickListener {

		public void onClick(View view) {
			if (view.getId() == R.id.pearl_content_btn01) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "17";
				else
					sid = "132";
				
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn02) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "42";
				else
					sid = "143";
				
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn03) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "51";
				else
					sid = "152";
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn04) {
				startScenicActivity("88");
			} else if (view.getId() == R.id.pearl_content_btn05) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "92";
				else
					sid = "193";
				
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn06) {
				startScenicActivity("94");
			} else if (view.getId() == R.id.pearl_content_btn07) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "100";
				else
					sid = "201";
					
				startScenicActivity(sid);
			} else if (view.getId() == R.id.pearl_content_btn08) {
				startScenicActivity("99");
			} else if (view.getId() == R.id.pearl_content_btn09) {
				String sid = "";
				if (language.equals("zh-tw"))
					sid = "41";
				else
					sid = "142";
				startScenicActivity(sid);
			}
		}
	}

	// 左右滑動auto fix
	class OnTouch implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// Masking removes the pointer-index bits. A second finger's ACTION_POINTER_DOWN
			// therefore never equals ACTION_DOWN and falls into default, which clears the flag.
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
				// Default also covers ACTION_CANCEL, so the flag is cleared when a gesture is
				// aborted as well as on ACTION_UP.
				myScrollView.SetIsIntercept(false);
				break;
			}
			// Returning false leaves the event unconsumed, so the ViewPager's own touch handling
			// still scrolls the pages; this listener only changes the flag.
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// A tap on the back icon finishes this activity and reports the item as handled.
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Looks up one Scenic row by s_id, copies it into a new ScenicModel and opens
	 * ScenicContentFragment with that model and a "favorites" extra.
	 */
	public void startScenicActivity(String id) {
		ScenicFragment.ScenicModel model = new ScenicFragment.ScenicModel();
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		String sql = "SELECT * FROM Scenic WHERE s_id = ?";
		// The id is bound as a selection argument for the ? placeholder rather than being joined
		// into the SQL text.
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int rows_num = cursor.getCount();
		// With zero rows the model keeps its default field values, and the detail screen is still
		// started with it.
		if (rows_num != 0) {
			cursor.moveToFirst();

			// Values are read by column position from SELECT *, so these indices follow the Scenic
			// table's column order: 0 id, 1 name, 2 intro, up to 18. s_category is not read and is
			// set to "0".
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
			// Only the traffic text passes through Utils.ToDBC before it is stored.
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

		// The cursor is closed before the database, and both are closed before the Intent is
		// built, so the model holds only values already copied out.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");

		Intent i = new Intent(context, ScenicContentFragment.class);
		i.putExtra("model", model);
		// "favorites" is sent as the string "true", not a boolean, so the receiver has to read it
		// as a String.
		i.putExtra("favorites", "true");
		startActivity(i);
	}
	
	/**
	 * Walks the Shop rows for this s_id until one row's comma-separated category column contains
	 * type exactly. For example, "2,5" with type "5" matches, but "2, 5" splits to " 5" and does
	 * not.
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
			// The loop is bounded by the row count, moveToNext runs only on a mismatch, and break
			// follows the first match, so at most one shop screen is started.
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
					// The stored category is the requested type, not the raw comma-separated
					// column.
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
					
					break;
				} else {
					cursor.moveToNext();
				}
			}
		}

		// When no row matches, nothing is started; the cursor and database are closed either way.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
		
	}
}
