/*
 * An activity that shows a swipeable strip of three fixed images above a scrolling page of
 * buttons, and opens a new screen for each button tapped. onCreate builds the image pager and
 * attaches one shared click handler, onButtonClick, to each button. That handler either opens a
 * web page through Utils.OpenInternetBrowser or picks a scenic id, which can depend on the
 * language read once in onCreate, and passes it to startScenicActivity. startScenicActivity and
 * startShopActivity each open the bundled Hualien.db, read one record into a model, close the
 * database and start a detail activity with that model. OnTouch coordinates the pager's drags with
 * the surrounding scroll view.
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

public class Pearl08Fragment extends SherlockFragmentActivity {

	/* Context */
	private Pearl08Fragment context = this;

	/* UI */
	private List<ImageView> imageRes;
	/**
	 * Stored so the pager's OnTouch listener can change this scroll view's interception flag
	 * during a gesture.
	 */
	private MyScrollView myScrollView = null;
	private ViewPager imgPager;
	private CirclePageIndicator indicator;

	/* Language */
	private String language;

	/* Database */
	private AssetsDatabaseManager dbManager = null;
	/**
	 * Reassigned on every lookup and released through dbManager at the end of the same lookup, so
	 * it holds no usable connection between clicks.
	 */
	private SQLiteDatabase db = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Set navigation button */
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);

		/* Set navigation title */
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		setContentView(R.layout.pearl08);

		/* Load UI */
		myScrollView = (MyScrollView) findViewById(R.id.pearl_content_scroll_layout);
		imgPager = (ViewPager) findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator) findViewById(R.id.pearl_image_indicator_view);

		/* Set image to ViewPager */
		language = getResources().getString(R.string.language);
		imageRes = new ArrayList<ImageView>();
		ImageView imageView1 = new ImageView(this);
		// Each page gets a fixed 640 by 426 pixel size, and FIT_XY stretches the background image
		// to fill it.
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content08_pic01));
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView1);

		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content08_pic02));
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView2);

		ImageView imageView3 = new ImageView(this);
		imageView3.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content08_pic03));
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView3);

		// Fallback for an empty list: one placeholder page is shown and the dot indicator is
		// hidden, since there is nothing to page through.
		if (imageRes.size() == 0) {
			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
			imageRes.add(imgView);

			indicator.setVisibility(View.GONE);
		}

		imgPager.setId(R.id.pager);
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
		// Binding the indicator to the pager keeps its dots in step with the current page; snap
		// makes the highlighted dot jump to a page rather than follow the drag.
		indicator.setViewPager(imgPager);
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		// The touch listener goes on the pager itself, so only drags that start on the images
		// reach OnTouch.
		imgPager.setOnTouchListener(new OnTouch());

		/* Button */
		ImageButton btn01 = (ImageButton) findViewById(R.id.pearl_content_btn01);
		// Each button gets its own listener instance, but every instance dispatches on the clicked
		// view's id, so they all behave as one handler.
		btn01.setOnClickListener(new onButtonClick());
		ImageButton btn02 = (ImageButton) findViewById(R.id.pearl_content_btn02);
		btn02.setOnClickListener(new onButtonClick());
		ImageButton btn05 = (ImageButton) findViewById(R.id.pearl_content_btn05);
		btn05.setOnClickListener(new onButtonClick());
		ImageButton btn08 = (ImageButton) findViewById(R.id.pearl_content_btn08);
		btn08.setOnClickListener(new onButtonClick());
		ImageButton btn09 = (ImageButton) findViewById(R.id.pearl_content_btn09);
		btn09.setOnClickListener(new onButtonClick());
		ImageButton btn10 = (ImageButton) findViewById(R.id.pearl_content_btn10);
		btn10.setOnClickListener(new onButtonClick());
		ImageButton btn11 = (ImageButton) findViewById(R.id.pearl_content_btn11);
		btn11.setOnClickListener(new onButtonClick());
		ImageButton btn12 = (ImageButton) findViewById(R.id.pearl_content_btn12);
		btn12.setOnClickListener(new onButtonClick());

		/* Buttons 03, 04 and 07 are only wired for zh-tw */
		if (language.equals("zh-tw")) {
			// In any other language these three buttons keep no listener, so tapping them does
			// nothing.
			ImageButton btn03 = (ImageButton) findViewById(R.id.pearl_content_btn03);
			btn03.setOnClickListener(new onButtonClick());
			ImageButton btn04 = (ImageButton) findViewById(R.id.pearl_content_btn04);
			btn04.setOnClickListener(new onButtonClick());
			ImageButton btn07 = (ImageButton) findViewById(R.id.pearl_content_btn07);
			btn07.setOnClickListener(new onButtonClick());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes this activity and returns to the previous screen; any other item is passed
		// to the superclass and its result is returned.
		boolean b = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			b = true;
			finish();
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}

		return b;
	}

	public void startScenicActivity(String id) {
		/* Database */
		ScenicFragment.ScenicModel scenic = new ScenicFragment.ScenicModel();

		// The manager is initialised and fetched again on every lookup, and the database is opened
		// by file name each time.
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		/* Get scenic information from database */
		String sql = "SELECT * FROM Scenic WHERE s_id = ?";

		// The id is bound as a query argument rather than concatenated into the SQL text.
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		int rows_num = cursor.getCount();

		// When no row matches, the model keeps its default field values and the detail screen is
		// still started with it.
		if (rows_num != 0) {
			cursor.moveToFirst();

			// Columns are read by position, so the Scenic table's column order must match these
			// indices; the category is not read from the table and is always set to "0", and the
			// traffic text is passed through Utils.ToDBC before it is stored.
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

		// The cursor is closed and the database released before the new activity starts, so
		// nothing here stays open afterwards.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");

		/* Start Scenic */
		Intent intent = new Intent(context, ScenicContentFragment.class);
		// The whole model travels as an extra, so its class must be one that Intent.putExtra
		// accepts; "favorites" is passed as the string "true", not a boolean.
		intent.putExtra("model", scenic);
		intent.putExtra("favorites", "true");
		startActivity(intent);
	}

	/**
	 * Walks the rows with the given s_id and opens the first one whose column 2, a comma-separated
	 * category list, contains type exactly. For example, a list of "3,12" with type "12" splits to
	 * ["3","12"] and matches, but type "1" does not, and " 12" with a space would not match "12".
	 * When no row matches, nothing is started.
	 */
	public void startShopActivity(String id, String type) {
		/* Database */
		ShopFragment.ShopModel shop = new ShopFragment.ShopModel();

		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		/* Get shop information from database */
		String sql = "SELECT * FROM Shop WHERE s_id = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { id });
		int rows_num = cursor.getCount();

		if (rows_num != 0) {
			cursor.moveToFirst();

			for (int i = 0; i < rows_num; i++) {
				/* Match the requested type against the comma-separated categories */
				String catid = cursor.getString(2);
				String[] categoryItem = catid.split(",");
				boolean isData = false;

				for (int j = 0; j < categoryItem.length; j++) {
					if (type.equals(categoryItem[j])) {
						isData = true;
						break;
					}
				}

				if (isData) {
					shop.s_id = cursor.getInt(0);
					shop.s_name = cursor.getString(1);
					// The category stored in the model is the requested type, not the full list
					// read from column 2.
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

					// Stops after the first match, so at most one detail screen is started per
					// call.
					break;
				}

				// Only rows that fail the category test reach this line, which advances to the
				// next candidate.
				cursor.moveToNext();
			}
		}

		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}

	/* Keeps the scroll view from intercepting touches while the pager is dragged */
	class OnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer-index bits, so multi-touch events compare as their
			// base action.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The flag is true while a finger is down or moving, and false on release and on
				// every other action, including cancel.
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

			// Returning false leaves the event unconsumed, so the ViewPager still handles it and
			// swiping keeps working.
			return false;
		}
	}

	class onButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Buttons 01 and 02 open fixed web pages in the browser; the rest open scenic records
			// by id.
			if (v.getId() == R.id.pearl_content_btn01) {
				Utils.OpenInternetBrowser(context, "http://www.tarokoshuttle.com.tw/taroko/schedules/2012-06-19/48.html");
			} else if (v.getId() == R.id.pearl_content_btn02) {
				Utils.OpenInternetBrowser(context, "http://www.bus-timetable.example/1011217/hualtb.htm");
			} else if (v.getId() == R.id.pearl_content_btn03) {
				// Buttons 03 and 04 both open the same scenic record.
				startScenicActivity("59");
			} else if (v.getId() == R.id.pearl_content_btn04) {
				startScenicActivity("59");
			} else if (v.getId() == R.id.pearl_content_btn05) {
				// The record id depends on language: for example, "zh-tw" gives "61" and any other
				// value gives "162". The same pattern repeats for buttons 08 to 12.
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "61";
				} else {
					sid = "162";
				}

				startScenicActivity(sid);
			} else if (v.getId() == R.id.pearl_content_btn07) {
				// Uses one id whatever the language, though this branch is only reached in zh-tw,
				// the only language where button 07 has a listener.
				startScenicActivity("76");
			} else if (v.getId() == R.id.pearl_content_btn08) {
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "71";
				} else {
					sid = "172";
				}

				startScenicActivity(sid);
			} else if (v.getId() == R.id.pearl_content_btn09) {
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "73";
				} else {
					sid = "174";
				}

				startScenicActivity(sid);
			} else if (v.getId() == R.id.pearl_content_btn10) {
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "74";
				} else {
					sid = "175";
				}

				startScenicActivity(sid);
			} else if (v.getId() == R.id.pearl_content_btn11) {
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "75";
				} else {
					sid = "176";
				}

				startScenicActivity(sid);
			} else if (v.getId() == R.id.pearl_content_btn12) {
				String sid = "";
				if (language.equals("zh-tw")) {
					sid = "56";
				} else {
					sid = "157";
				}

				startScenicActivity(sid);
			}
		}
	}

}
