/*
 * Shows the details of one shop, passed in the launching intent as a serialized ShopModel, and
 * lists up to four other shops in the same language, nearest to it first. onCreate builds the
 * action bar with a share button, fills the image pager and text rows, and wires the map, call and
 * favourite buttons. It also reads the favourite state from the Hualien.db asset database and
 * loads the other shops through initNearByListResult before closing that database. StartAsync then
 * sorts them by distance through SortDistance off the UI thread and fills the nearby slots;
 * tapping a slot finishes this screen and opens the same activity for that shop. shopLists and
 * shopLocation must be filled before the task starts, because doInBackground reads them.
 */
package com.melvitix.hualien.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ImageViewPagerAdapter;
import com.melvitix.hualien.fragments.ShopFragment.ShopModel;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.MyScrollView;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopContentFragment extends SherlockFragmentActivity {
	
	/**
	 * Shared manager for the asset database; db is opened from it in onCreate and closed at the
	 * end of onCreate, so later users such as the favourite button must reopen it.
	 */
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	private ShopModel model;
	/**
	 * Kept so the anonymous listeners and StartAsync can pass this activity wherever a Context is
	 * needed.
	 */
	private ShopContentFragment context = this;
	/**
	 * Other shops of the current language, filled on the UI thread by initNearByListResult and
	 * read by StartAsync in the background.
	 */
	private List<ShopModel> shopLists = new ArrayList<ShopModel>();
	/**
	 * Stays null until doInBackground assigns it; onPostExecute and the nearby click listeners
	 * read it afterwards.
	 */
	private List<Map<String, Object>> sortedData = null;
	
	private MyScrollView myScrollView = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ViewPager imgPager;
	private CirclePageIndicator indicator;
	private List<String> imageRes;	
	/**
	 * Zero means not a favourite; otherwise it holds the row count read in onCreate, or 1 after a
	 * successful insert.
	 */
	private int isFavorites = 0;
	
	/**
	 * Point that distances to other shops are measured from; it falls back to 0,0 when the model's
	 * coordinates do not parse.
	 */
	private Location shopLocation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setCustomView(R.layout.scenic_action_bar);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(this.getResources().getDrawable(R.drawable.btn_back));
		ImageView img = (ImageView) findViewById(android.R.id.home);
		img.setPadding(40, 0, 0, 0);
		
		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_shop);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// The share button belongs to the action bar's custom view, so it is looked up there and
		// not in the content layout.
		ImageButton shareBtn = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Categories "1", "2" and "3" each map to a fixed page code, which is formatted
				// into the shared link together with the shop id.
				String categotyId = null;
				
				if(model.s_category.equals("1"))
					categotyId = "006020001";
				else if(model.s_category.equals("2"))
					categotyId = "006050001";
				else if(model.s_category.equals("3"))
					categotyId = "006060001";
				
				String url = String.format("http://tour-hualien.hl.gov.tw/Portal/Content.aspx?lang=0&p=%s&disp=Detail&id=%s", 
						categotyId, model.s_id);
				
				// Shares as plain text, with the shop name as subject and the link as body,
				// through a system chooser.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);   
				intent.setType("text/plain");   
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, model.s_name);   
				intent.putExtra(android.content.Intent.EXTRA_TEXT, url);   
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));   
			}
		});
		
		String language = getResources().getString(R.string.language);
		// The share button is hidden when the language resource is "en-us"; the rest of the screen
		// is the same.
		if(language.equals("en-us")) 
			shareBtn.setVisibility(View.GONE);
			

		// initManager must run before getManager; this db handle serves the favourite query and
		// initNearByListResult below and is closed at the end of onCreate.
		AssetsDatabaseManager.initManager(getApplicationContext());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		// Every step below dereferences model, so the launching intent must carry a "model" extra.
		model = (ShopModel) getIntent().getSerializableExtra("model");
		setContentView(R.layout.shop_content);

		String is_favorites = getIntent().getStringExtra("favorites");
		// When launched with favorites set to "true", the nearby section is hidden, although the
		// nearby list is still loaded and sorted.
		if(is_favorites != null) {
			if(is_favorites.equals("true")) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.nearByLayout);
				layout.setVisibility(View.GONE);
			}
		}

		myScrollView = (MyScrollView) findViewById(R.id.shop_content_scroll_layout);
		
		imgPager = (ViewPager) findViewById(R.id.shop_image_pager_view);
		indicator = (CirclePageIndicator) findViewById(R.id.shop_image_indicator_view);
		imageRes = new ArrayList<String>();

		// Only non-empty image paths go to the pager, kept in the order 1, 2, 3.
		if (model.s_image1.length() != 0)
			imageRes.add(model.s_image1);
		if (model.s_image2.length() != 0)
			imageRes.add(model.s_image2);
		if (model.s_image3.length() != 0)
			imageRes.add(model.s_image3);
		
		
		// With no images, a placeholder background is shown and the indicator hidden; the pager
		// still gets an adapter over the empty list.
		if(imageRes.size() == 0) {
			FrameLayout imgLayout = (FrameLayout) findViewById(R.id.shop_content_img_layout);
			imgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
			indicator.setVisibility(View.GONE);
		}
		
		imgPager.setId(R.id.pager);
		imgPager.setAdapter(new ImageViewPagerAdapter(context, imageRes));
		indicator.setViewPager(imgPager);
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);
		// Without this listener, vertical scroll handling in MyScrollView could take over
		// horizontal swipes on the pager.
		imgPager.setOnTouchListener(new OnTouch());

		TextView titleView = (TextView) findViewById(R.id.shop_content_title_view);
		TextView textView = (TextView) findViewById(R.id.shop_content_text_view);
		TextView addressView = (TextView) findViewById(R.id.shop_content_address_view);
		TextView telView = (TextView) findViewById(R.id.shop_content_tel_view);
		TextView faxView = (TextView) findViewById(R.id.shop_content_fax_view);
		TextView opentimeView = (TextView) findViewById(R.id.shop_content_opentime_view);

		titleView.setText(model.s_name);
		// Removes "&nbsp;" entities entirely instead of turning them into spaces, so
		// "Hot&nbsp;Spring" shows as "HotSpring".
		textView.setText(model.s_intro.trim().replace("&nbsp;", ""));
		addressView.setText(model.s_address);
		telView.setText(model.s_tel);
		
		
		ImageView titleView2 = (ImageView) findViewById(R.id.shop_content_title_image_view2);

		// Any category other than "1" to "3" keeps whatever image the layout defines.
		if(model.s_category.equals("1"))
			titleView2.setImageDrawable(getResources().getDrawable(R.drawable.title_icon_food));
		else if(model.s_category.equals("2"))
			titleView2.setImageDrawable(getResources().getDrawable(R.drawable.title_icon_hotel));
		else if(model.s_category.equals("3"))
			titleView2.setImageDrawable(getResources().getDrawable(R.drawable.title_icon_gift));
		
		
		// The fax row is hidden when the value is blank after trimming; the text is still set,
		// which is harmless when the row is gone.
		if (model.s_fax.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.shop_content_fax_layout);
			layout.setVisibility(View.GONE);
		}
		faxView.setText(model.s_fax);

		// Same rule as the fax row: a blank opening time hides its row.
		if (model.s_open_time.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.shop_content_opentime_layout);
			layout.setVisibility(View.GONE);
		}
		opentimeView.setText(model.s_open_time);

		ImageButton mapBtn = (ImageButton) findViewById(R.id.shop_content_map_btn);
		mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map screen receives the title as a string resource id and the position as
				// one "lat,lon" string, e.g. "23.97,121.60".
				Intent intent = new Intent(context, MapFragment.class);
				intent.putExtra("mapTitle", R.string.shop_map_title);
				intent.putExtra("title", model.s_name);
				intent.putExtra("address", model.s_address);
				intent.putExtra("category", model.s_category);
				intent.putExtra("point", String.format(
						"%s,%s", 
						model.s_latitude, model.s_longitude));
				startActivity(intent);
			}

		});

		ImageButton phoneBtn = (ImageButton) findViewById(R.id.shop_content_tel_btn);
		phoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dashes are stripped before validation, so "03-123-4567" becomes "031234567"; no
				// call is placed when Utils rejects the number.
				String phoneNum = model.s_tel.replace("-", "");
				if (Utils.isPhoneNumberValid(phoneNum))
					Utils.CallPhone(v.getContext(), phoneNum);
			}

		});

		final ImageButton loveBtn = (ImageButton) findViewById(R.id.shop_content_love_btn);
		loveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only adds to favourites. When isFavorites is nonzero the tap does nothing.
				if (isFavorites == 0) {
					// Reopened here because onCreate closed the database; it is closed again after
					// the insert.
					db = dbManager.getDatabase("Hualien.db");
					ContentValues cv = new ContentValues();
					
					cv.put("id", String.valueOf(model.s_id));
					cv.put("type", model.s_category);
					// insert returns -1 on failure, and only a successful insert switches the icon
					// and the flag, though the toast shows either way.
					if (db.insert("Favorites", null, cv) != -1) {
						loveBtn.setImageDrawable(getResources().getDrawable(
								R.drawable.btn_del_love));
						isFavorites = 1;
					}
					
					Toast.makeText(context, R.string.add_favorites,
							Toast.LENGTH_SHORT).show();
					
					dbManager.closeDatabase("Hualien.db");
				}
			}
		});
		
		// A COUNT query always yields one row, so isFavorites becomes the number of Favorites rows
		// for this id whose type is not '0'.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Favorites " +
				"WHERE id = ? AND type != '0'", 
				new String[] { String.valueOf(model.s_id) });
		if(cursor.getCount() != 0) {
			cursor.moveToFirst();
			isFavorites = cursor.getInt(0);
		}
		cursor.close();
		if (isFavorites != 0) {
			loveBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_del_love));
		}
		
		
		// Coordinates are trimmed before parsing; any parse failure, including a null field, lands
		// in the catch and sets 0,0.
		shopLocation = new Location("");
		
		try {
			double latitude = Double.parseDouble(model.s_latitude.trim());
			double longitude = Double.parseDouble(model.s_longitude.trim());
			
			shopLocation.setLatitude(latitude);
			shopLocation.setLongitude(longitude);
		} catch (Exception e) {
			shopLocation.setLatitude(0.0);
			shopLocation.setLongitude(0.0);
		}
		
		// initNearByListResult needs the open database, so it runs before closeDatabase; the task
		// only reads the in-memory list, so closing right after starting it is fine.
		initNearByListResult();
		StartAsync async = new StartAsync();
		async.execute("");
		
		dbManager.closeDatabase("Hualien.db");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The home button clears the image loader's memory cache before finishing.
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				imageLoader.clearMemoryCache();
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	// Keeps the scroll view from stealing touches while the image pager is being dragged.
	class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits, so secondary-pointer down and up events
			// fall to the default case and release the intercept flag.
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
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
			// Returning false lets the pager still receive and handle the event.
			return false;
		}

	}
	
	public void initNearByListResult() {
		// Clears earlier results so that calling this again does not duplicate shops.
		if (shopLists.size() != 0)
			shopLists.clear();
		
		String language = getResources().getString(R.string.language);
		// Selects shops of the current language and excludes the one being shown; the id is
		// formatted straight into the SQL text.
		String sql = String.format(
				"SELECT * FROM Shop WHERE s_language = '%s' AND s_id != %s", 
				language, model.s_id);
		Cursor cursor = db.rawQuery(sql, null);
		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			ShopModel shop;
			for (int i = 0; i < rows_num; i++) {
				shop = new ShopModel();
				// Columns are read by position 0 to 15, so this relies on the Shop table's column
				// order.
				shop.s_id = cursor.getInt(0);
				shop.s_name = cursor.getString(1);
				// A shop may list several categories; the first one is used, as in ShopFragment.
				shop.s_category = cursor.getString(2).split(",")[0];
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

				shopLists.add(shop);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	/**
	 * Returns one map per shop holding the model under "Shop" and its formatted distance under
	 * "ItemDistance", sorted by that distance; an empty input gives an empty list.
	 */
	public List<Map<String, Object>> SortDistance(List<ShopModel> list, Location myLocation) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			ShopModel shop = list.get(i);
			// Stays 0.0 when the shop's coordinates do not parse, so such a shop is formatted as
			// "0".
			double totalkm = 0.0;
			try {
				double latitude = Double.parseDouble(shop.s_latitude.trim());
				double longitude = Double.parseDouble(shop.s_longitude.trim());
				
				totalkm = Utils.getDistance(
						myLocation.getLatitude(), myLocation.getLongitude(), 
						latitude, longitude);
			} catch (Exception e) {
				
			}
			// Keeps at most one decimal digit and drops trailing zeros, so 12.345 km becomes
			// "12.3" and 3.0 km becomes "3", with a dot in any locale. Sorting parses this
			// formatted string, not the raw distance.
			NumberFormat mFormatter = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
			map.put("Shop", shop);
			map.put("ItemDistance", mFormatter.format(totalkm));
			items.add(map);
		}
		// The list is sorted in place by Utils.dataSorting and then returned.
		Utils.dataSorting(items, "ItemDistance");
		return items;
	}
	
	/**
	 * Runs the distance sort off the UI thread; only doInBackground and onPostExecute do any work,
	 * and the other overrides just call super.
	 */
	class StartAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Assigned on the worker thread; onPostExecute reads it on the UI thread after this
			// returns.
			sortedData = SortDistance(shopLists, shopLocation);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Fills the four nearby slots in sorted order; index 0 is the closest shop. With fewer
			// other shops, the slots past the last one stay empty.
			if(sortedData != null) {
				if (sortedData.size() < 1) return;
				ImageButton neb1Btn = (ImageButton) findViewById(R.id.nearByBtn1);
				TextView neb1Text = (TextView) findViewById(R.id.nearByText1);
				final ProgressBar prog1 = (ProgressBar) findViewById(R.id.shop_progress1);
				
				Map<String, Object> neb1Map = sortedData.get(0);
				ShopModel neb1Model = (ShopModel) neb1Map.get("Shop");
				
				neb1Text.setText(neb1Model.s_name);
				// A thumbnail loads only when the path is non-empty and Utils reports internet
				// access; otherwise the slot's progress bar stays visible.
				if(neb1Model.s_tn_img != "" && !neb1Model.s_tn_img.equals(""))
				{
					if(Utils.checkInternet(context))
					{
						imageLoader.displayImage(
								neb1Model.s_tn_img, 
								neb1Btn, 
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// The progress bar is hidden once loading completes, and
										// the fade-in runs only when a bitmap arrived.
										prog1.setVisibility(View.GONE);
										if (loadedImage != null) {
											FadeInBitmapDisplayer.animate((ImageButton) view, 500);
										}
									}
								});
					}
				}
				// The click finishes this screen before opening the chosen shop; the new intent
				// has no favorites extra, so its nearby section is shown.
				neb1Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ShopContentFragment.class);
						ShopModel neb1Model = (ShopModel) sortedData.get(0).get("Shop");
						intent.putExtra("model", neb1Model);
						startActivity(intent);
					}
				});
				
				// Slot 2 uses sortedData index 1 and follows the same steps as slot 1.
				if (sortedData.size() < 2) return;
				ImageButton neb2Btn = (ImageButton) findViewById(R.id.nearByBtn2);
				TextView neb2Text = (TextView) findViewById(R.id.nearByText2);
				final ProgressBar prog2 = (ProgressBar) findViewById(R.id.shop_progress2);

				Map<String, Object> neb2Map = sortedData.get(1);
				ShopModel neb2Model = (ShopModel) neb2Map.get("Shop");
				
				neb2Text.setText(neb2Model.s_name);
				if(neb2Model.s_tn_img != "" && !neb2Model.s_tn_img.equals(""))
				{
					if(Utils.checkInternet(context))
					{
						imageLoader.displayImage(
								neb2Model.s_tn_img, 
								neb2Btn, 
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prog2.setVisibility(View.GONE);
										if (loadedImage != null) {
											FadeInBitmapDisplayer.animate((ImageButton) view, 500);
										}
									}
								});
					}
				}
				neb2Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ShopContentFragment.class);
						ShopModel neb2Model = (ShopModel) sortedData.get(1).get("Shop");
						intent.putExtra("model", neb2Model);
						startActivity(intent);
					}
				});
				
				// Slot 3 uses index 2; with exactly two other shops, the method returns here and
				// slots 3 and 4 stay empty.
				if (sortedData.size() < 3) return;
				ImageButton neb3Btn = (ImageButton) findViewById(R.id.nearByBtn3);
				TextView neb3Text = (TextView) findViewById(R.id.nearByText3);
				final ProgressBar prog3 = (ProgressBar) findViewById(R.id.shop_progress3);

				Map<String, Object> neb3Map = sortedData.get(2);
				ShopModel neb3Model = (ShopModel) neb3Map.get("Shop");
				
				neb3Text.setText(neb3Model.s_name);
				if(neb3Model.s_tn_img != "" && !neb3Model.s_tn_img.equals(""))
				{
					if(Utils.checkInternet(context))
					{
						imageLoader.displayImage(
								neb3Model.s_tn_img, 
								neb3Btn, 
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prog3.setVisibility(View.GONE);
										if (loadedImage != null) {
											FadeInBitmapDisplayer.animate((ImageButton) view, 500);
										}
									}
								});
					}
				}
				neb3Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ShopContentFragment.class);
						ShopModel neb3Model = (ShopModel) sortedData.get(2).get("Shop");
						intent.putExtra("model", neb3Model);
						startActivity(intent);
					}
				});
				
				// Slot 4 uses index 3; any shops past the fourth are sorted but never shown.
				if (sortedData.size() < 4) return;
				ImageButton neb4Btn = (ImageButton) findViewById(R.id.nearByBtn4);
				TextView neb4Text = (TextView) findViewById(R.id.nearByText4);
				final ProgressBar prog4 = (ProgressBar) findViewById(R.id.shop_progress4);

				Map<String, Object> neb4Map = sortedData.get(3);
				ShopModel neb4Model = (ShopModel) neb4Map.get("Shop");
				
				neb4Text.setText(neb4Model.s_name);
				if(neb4Model.s_tn_img != "" && !neb4Model.s_tn_img.equals(""))
				{
					if(Utils.checkInternet(context))
					{
						imageLoader.displayImage(
								neb4Model.s_tn_img, 
								neb4Btn, 
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prog4.setVisibility(View.GONE);
										if (loadedImage != null) {
											FadeInBitmapDisplayer.animate((ImageButton) view, 500);
										}
									}
								});
					}
				}
				neb4Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ShopContentFragment.class);
						ShopModel neb4Model = (ShopModel) sortedData.get(3).get("Shop");
						intent.putExtra("model", neb4Model);
						startActivity(intent);
					}
				});
			}
		}
	}
}
