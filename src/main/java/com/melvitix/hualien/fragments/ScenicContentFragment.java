/*
 * Shows one scenic spot, passed in as a serialized model under the "model" intent extra, with an
 * image pager, text rows that hide when blank, and buttons for sharing, the map, calling, saving a
 * favorite and jumping to other sections. onCreate works in order: it reads the favorite count and
 * every other spot of the same language from the bundled database, builds this spot's location,
 * starts an AsyncTask and then closes the database. The task ranks the other spots by distance on
 * a background thread and fills up to four "nearby" slots on the main thread. The fields
 * scenicLists, scenicLocation and sortedData carry data between these steps, so the first two must
 * be set before the task starts. Choosing a nearby spot finishes this screen and opens a new one
 * for that spot.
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
import com.melvitix.hualien.FragmentActivity;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ImageViewPagerAdapter;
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

/**
 * Activity built on the Sherlock support base; it needs the "model" extra and may take a
 * "favorites" extra whose value "true" hides the nearby and category sections.
 */
public class ScenicContentFragment extends SherlockFragmentActivity {
	
    /**
     * The manager hands out the named database; onCreate and the favorite handler each open it and
     * close it when done.
     */
    private AssetsDatabaseManager dbManager = null;
    private SQLiteDatabase db = null;
    /**
     * Holds this activity so the anonymous listeners and the inner task can pass it where a
     * Context is needed.
     */
    private ScenicContentFragment context = this;
	private ScenicFragment.ScenicModel model;
    /**
     * Every other spot in the current language; filled on the main thread by initNearByListResult
     * and only read by the background sort.
     */
    private List<ScenicFragment.ScenicModel> scenicLists = new ArrayList<ScenicFragment.ScenicModel>();
    /**
     * Stays null until doInBackground runs; afterwards holds one map per spot, with keys "Scenic"
     * and "ItemDistance", in the order Utils.dataSorting leaves them.
     */
    private List<Map<String, Object>> sortedData = null;
    private MyScrollView myScrollView = null;
    private ViewPager imgPager;	
	/**
	 * The non-empty URLs among s_image1 to s_image3, in that order; can end up empty, and the
	 * pager then gets an empty list.
	 */
	private List<String> imageRes;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Count of matching Favorites rows read in onCreate, or 1 after a successful insert; any
	 * nonzero value swaps in the remove drawable and makes further taps on the love button do
	 * nothing.
	 */
	private int isFavorites = 0;	
	/**
	 * Origin for the nearby distances, built from this spot's own coordinates near the end of
	 * onCreate.
	 */
	private Location scenicLocation = null;
	private CirclePageIndicator indicator;

    @Override
	public void onPause() {
		// Drops the bitmaps the shared loader keeps in memory while the screen is in the
		// background, so the pager and thumbnail images must be decoded again when they are shown
		// next.
		imageLoader.clearMemoryCache();
		super.onPause();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Action bar setup needs no layout and runs before setContentView; the home icon gets 40
		// pixels of left padding.
		ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.scenic_action_bar);
        actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		final TextView txt = (TextView) actionBar.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_scenic);	
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		ImageButton shareBtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				String areaId = null;
				// Maps area values "1" to "5" to fixed page codes; any other value leaves areaId
				// null, and String.format then writes the text "null" into the link.
				if (model.s_area_name.equals("1")) {
					areaId = "005020001";
				} else if (model.s_area_name.equals("2")) {
					areaId = "005030001";
				} else if (model.s_area_name.equals("3")) {
					areaId = "005040001";
				} else if (model.s_area_name.equals("4")) {
					areaId = "005050001";
				} else if (model.s_area_name.equals("5")) {
					areaId = "005060001";
				}
				
				// The link carries the page code, the area value and the spot id, and goes out as
				// plain text with the spot name as subject through the system chooser.
				String url = String.format("http://tour-hualien.hl.gov.tw/Portal/Content.aspx?lang=0&p=%s&u=Intro&area=%s&id=%s", areaId, model.s_area_name, model.s_id);
	            Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_SUBJECT, model.s_name);
	            intent.putExtra(Intent.EXTRA_TEXT, url);
	            context.startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));				
			}
		});		
		
		String language = getResources().getString(R.string.language);
		// Sharing is hidden whenever the language resource reads "en-us".
		if(language.equals("en-us")){
			shareBtn.setVisibility(View.GONE);
		}
		        
        // Initialize the assets database manager.
        AssetsDatabaseManager.initManager(getApplicationContext());
    	dbManager = AssetsDatabaseManager.getManager();
    	
    	// Opened for the synchronous favorite and nearby queries below, then closed as the last
    	// step of onCreate.
    	db = dbManager.getDatabase("Hualien.db");
    	// Every later step dereferences model, so the "model" extra must be present.
    	model = (ScenicFragment.ScenicModel) getIntent().getSerializableExtra("model");

		// Must come before the findViewById calls that follow, which look up views in this layout.
		setContentView(R.layout.scenic_content);
		
		String is_favorites = getIntent().getStringExtra("favorites");
		// Only hides the two sections; the nearby task still runs and fills their views.
		if(is_favorites != null && is_favorites.equals("true")) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.nearByLayout);
			layout.setVisibility(View.GONE);	
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.categoryLayout);
			layout1.setVisibility(View.GONE);
		}
		
		myScrollView = (MyScrollView) findViewById(R.id.scenic_content_scroll_layout);
		
		imgPager = (ViewPager) findViewById(R.id.scenic_image_pager_view);
		indicator = (CirclePageIndicator)findViewById(R.id.scenic_image_indicator_view);		

		imageRes = new ArrayList<String>();
		// Each image field must be non-null, because length() is called on it; empty strings are
		// skipped.
		if (model.s_image1.length() != 0) {
			imageRes.add(model.s_image1);
		}		
		if (model.s_image2.length() != 0) {
			imageRes.add(model.s_image2);
		}
		if (model.s_image3.length() != 0) {
			imageRes.add(model.s_image3);
		}
		
		// With no images the frame shows a placeholder background and the indicator is hidden,
		// while the pager still gets the empty list.
		if (imageRes.size() == 0) {
			FrameLayout imgLayout = (FrameLayout) findViewById(R.id.scenic_content_img_layout);
			imgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
			indicator.setVisibility(View.GONE);
		}
		
		imgPager.setId(R.id.pager);
		
		imgPager.setAdapter(new ImageViewPagerAdapter(context, imageRes));					
		
		indicator.setViewPager(imgPager);
		indicator.setSnap(true);
		imgPager.setCurrentItem(0);

		
		// Touches on the pager set a flag on the scroll view during down and move, and clear it on
		// up and every other action.
		imgPager.setOnTouchListener(new OnTouch());
		
		TextView titleView = (TextView) findViewById(R.id.scenic_content_title_view);
		TextView textView = (TextView) findViewById(R.id.scenic_content_text_view);
		TextView addressView = (TextView) findViewById(R.id.scenic_content_address_view);
		TextView trafficView = (TextView) findViewById(R.id.scenic_content_traffic_view);
		TextView telView = (TextView) findViewById(R.id.scenic_content_tel_view);
		TextView opentimeView = (TextView) findViewById(R.id.scenic_content_opentime_view);
		TextView ticketView = (TextView) findViewById(R.id.scenic_content_ticket_view);

		titleView.setText(model.s_name);
		// Removes each literal "&nbsp;" entity from the intro text.
		textView.setText(model.s_intro.replace("&nbsp;", ""));
		addressView.setText(model.s_address);
		
		// Traffic, opening time and ticket rows hide when the value is null or only whitespace;
		// the text is set either way.
		if (model.s_traffic == null || model.s_traffic.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.scenic_content_traffic_layout);
			layout.setVisibility(View.GONE);			
		}
		trafficView.setText(Utils.ToDBC(model.s_traffic));
		
		if (model.s_open_time == null || model.s_open_time.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.scenic_content_opentime_layout);
			layout.setVisibility(View.GONE);
		}
		opentimeView.setText(model.s_open_time);
		
		if (model.s_ticket == null || model.s_ticket.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.scenic_content_ticket_layout);
			layout.setVisibility(View.GONE);
		}
		ticketView.setText(model.s_ticket);
		
		ImageButton mapBtn = (ImageButton) findViewById(R.id.scenic_content_map_btn);
		mapBtn.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFragment.class);
				// The map title goes over as a string resource id, not as text.
				intent.putExtra("mapTitle", R.string.scenic_map_title);
				intent.putExtra("title", model.s_name);
				intent.putExtra("address", model.s_address);
				intent.putExtra("category", model.s_category);
				// Joins the stored strings as "lat,lng", so latitude "23.9" and longitude "121.6"
				// give "23.9,121.6".
				intent.putExtra("point", String.format("%s,%s", model.s_latitude, model.s_longitude));				
				startActivity(intent);				
			}
		});
		
		// The phone row hides like the rows above, but the button listener is still attached.
		if (model.s_tel == null || model.s_tel.trim().length() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.scenic_content_tel_layout);
			layout.setVisibility(View.GONE);			
		}
		ImageButton phoneBtn = (ImageButton) findViewById(R.id.scenic_content_tel_btn);
		phoneBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Dashes are removed before validation, so "12-345" is checked as "12345"; a
				// number that fails the check is ignored without notice.
				String phoneNum = model.s_tel.replace("-", "");
				if (Utils.isPhoneNumberValid(phoneNum)) {
					Utils.CallPhone(v.getContext(), phoneNum);
				}
			}
		});
		telView.setText(model.s_tel);
		
		final ImageButton loveBtn = (ImageButton) findViewById(R.id.scenic_content_love_btn);
		loveBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Only adds; once isFavorites is nonzero, taps do nothing.
				if (isFavorites == 0) {
					// Reopened because the database was closed at the end of onCreate; this
					// handler closes it again after the insert.
					db = dbManager.getDatabase("Hualien.db");
					ContentValues cv = new ContentValues();
					cv.put("id", String.valueOf(model.s_id));
					cv.put("type", "0");
					// insert returns -1 on error, and only a successful insert switches the
					// drawable and marks the spot as saved.
					if(db.insert("Favorites", null, cv) != -1) {
						loveBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_del_love));	
						isFavorites = 1;
					}
					Toast.makeText(context, R.string.add_favorites, Toast.LENGTH_SHORT).show();
					dbManager.closeDatabase("Hualien.db");
				}
			}
		});
		
		// COUNT(*) always yields one row, so the value read is the number of saved rows for this
		// id with type '0'.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Favorites WHERE id = ? AND type = '0'", new String[] {String.valueOf(model.s_id)});
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			isFavorites = cursor.getInt(0);
		}
		cursor.close();
		
		if (isFavorites != 0) 
			loveBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_del_love));
		
		ImageButton foodBtn = (ImageButton) findViewById(R.id.scenic_content_category_btn1);
		foodBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The three category buttons open the main activity with tabs 1, 3 and 2, in that
				// order.
				Intent intent = new Intent(context, FragmentActivity.class);
				intent.putExtra("enableTab", 1);				
				startActivity(intent);				
			}
		});
		
		ImageButton giftBtn = (ImageButton) findViewById(R.id.scenic_content_category_btn2);
		giftBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(context, FragmentActivity.class);
				intent.putExtra("enableTab", 3);				
				startActivity(intent);				
			}
		});
		
		ImageButton stayBtn = (ImageButton) findViewById(R.id.scenic_content_category_btn3);
		stayBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(context, FragmentActivity.class);
				intent.putExtra("enableTab", 2);				
				startActivity(intent);				
			}
		});
		
		ImageButton serviceBtn = (ImageButton) findViewById(R.id.scenic_content_category_btn4);
		serviceBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Opens the traffic list with list id "4" and a translated title.
				Intent intent = new Intent(context, TrafficListFragment.class);
				intent.putExtra("listId", "4");
				intent.putExtra("listTitle", getResources().getString(R.string.traffic_btn_09));
				startActivity(intent);				
			}
		});
		
		// The Location serves only as a holder for the coordinates; Float.parseFloat rounds them
		// to float precision and throws on text that is not a number.
		scenicLocation = new Location("");
		scenicLocation.setLatitude(Float.parseFloat(model.s_latitude));
		scenicLocation.setLongitude(Float.parseFloat(model.s_longitude));
		
		// initialize list result
		initNearByListResult();
		// Starts only after scenicLists and scenicLocation are set, since doInBackground reads
		// both.
		StartAsync async = new StartAsync();
        async.execute("");
        
        // Safe to close here because the task works from scenicLists and never queries the
        // database.
        dbManager.closeDatabase("Hualien.db");
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Reloads scenicLists with every Scenic row in the current language except this spot, reading
	 * columns by position from 0 to 17 with 13 skipped, so those positions must match the table's
	 * column order.
	 */
	public void initNearByListResult() {
		if(scenicLists.size() != 0)
			scenicLists.clear();		
		
		String language = getResources().getString(R.string.language);
		
		// The language comes from a resource and the id is an int, so both are written straight
		// into the SQL text.
		String sql = String.format("SELECT * FROM Scenic WHERE s_language = '%s' AND s_id != %s", language, model.s_id);
		Cursor cursor = db.rawQuery(sql, null);

		int rows_num = cursor.getCount();

		// When there are no rows the list stays empty, the sort returns an empty list and no
		// nearby slot is filled.
		if (rows_num != 0) {
			cursor.moveToFirst();

			for (int i = 0; i < rows_num; i++) {
				ScenicFragment.ScenicModel scenic = new ScenicFragment.ScenicModel();
				scenic.s_id = cursor.getInt(0);
				scenic.s_name = cursor.getString(1);
				scenic.s_intro = cursor.getString(2);
				scenic.s_open_time = cursor.getString(3);
				scenic.s_address = cursor.getString(4);
				scenic.s_tel = cursor.getString(5);
				scenic.s_website = cursor.getString(6);
				scenic.s_latitude = cursor.getString(7);
				scenic.s_longitude = cursor.getString(8);
				// The traffic text goes through the same ToDBC conversion that onCreate uses.
				scenic.s_traffic = Utils.ToDBC(cursor.getString(9));
				scenic.s_ticket = cursor.getString(10);
				
				scenic.s_language = cursor.getString(11);
				scenic.s_area_name = cursor.getString(12);
				scenic.s_tn_img = cursor.getString(14);
				scenic.s_image1 = cursor.getString(15);
				scenic.s_image2 = cursor.getString(16);
				scenic.s_image3 = cursor.getString(17);
				


				scenicLists.add(scenic);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	@SuppressWarnings("deprecation")
	public List<Map<String, Object>> SortDistance(List<ScenicFragment.ScenicModel> list, Location myLocation) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			ScenicFragment.ScenicModel scenic = list.get(i);
			// Double.valueOf throws on a spot whose coordinates are not numeric, which would fail
			// the whole task.
			double totalkm = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), Double.valueOf(scenic.s_latitude), Double.valueOf(scenic.s_longitude));
			// Keeps at most one decimal place, so a distance of 12.34 becomes "12.3". Whole values
			// such as 5.0 become "5". The dot stays in any locale, as the sort parses the text.
			NumberFormat mFormatter = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
			map.put("Scenic", scenic);
			map.put("ItemDistance", mFormatter.format(totalkm));				
			items.add(map);
		}
		
		// Sorts by the formatted text key rather than by the raw double, so distances that round
		// to the same text sort as equal.
		Utils.dataSorting(items, "ItemDistance");
		
		return items;
	}
	
	/**
	 * Only doInBackground and onPostExecute do any work; the string parameter and the result are
	 * not used.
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
		protected String doInBackground(String... params) {
        	// Runs off the main thread; it writes sortedData, which onPostExecute and the slot
        	// click handlers later read on the main thread.
        	sortedData = SortDistance(scenicLists, scenicLocation);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (sortedData != null) {				
				// Only as many of the four slots are filled as there are other spots.
				if (sortedData.size() < 1) return;
				ImageButton neb1Btn = (ImageButton) findViewById(R.id.nearByBtn1);
				TextView neb1Text = (TextView) findViewById(R.id.nearByText1);
				final ProgressBar prog1 = (ProgressBar) findViewById(R.id.nearby_progress1);
				
				Map<String, Object> neb1Map = sortedData.get(0);
				ScenicFragment.ScenicModel neb1Model = (ScenicFragment.ScenicModel) neb1Map.get("Scenic");
							
				neb1Text.setText(neb1Model.s_name);
				
				// The thumbnail loads only when its URL is non-empty and the device is online;
				// otherwise the button keeps its layout image and the progress bar stays visible.
				if (neb1Model.s_tn_img != ""
						&& !neb1Model.s_tn_img.equals("")) {
					if (!Utils.checkInternet(context)) {
						
					} else {
						imageLoader.displayImage(neb1Model.s_tn_img, neb1Btn, new SimpleImageLoadingListener() {
			                @Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    // The progress bar hides only when a bitmap actually arrives, then
			                    // the image fades in over 500 ms.
			                    if(loadedImage != null){	
			                    	prog1.setVisibility(View.GONE);
			                    	ImageButton imageView = (ImageButton) view;
			                        FadeInBitmapDisplayer.animate(imageView, 500);
			                    }
			                }
			            });
					}
				}
				
				
				
				neb1Btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Finishing first keeps chained nearby taps from stacking screens; the
						// entry is read again from sortedData when the tap happens.
						finish();
						Intent intent = new Intent(context, ScenicContentFragment.class);
						Map<String, Object> neb1Map = sortedData.get(0);
						ScenicFragment.ScenicModel neb1Model = (ScenicFragment.ScenicModel) neb1Map.get("Scenic");
						intent.putExtra("model", neb1Model);
						startActivity(intent);
					}
				});
				
				// Slot two repeats the steps of slot one with index 1.
				if (sortedData.size() < 2) return;
				ImageButton neb2Btn = (ImageButton) findViewById(R.id.nearByBtn2);
				TextView neb2Text = (TextView) findViewById(R.id.nearByText2);
				final ProgressBar prog2 = (ProgressBar) findViewById(R.id.nearby_progress2);
				
				Map<String, Object> neb2Map = sortedData.get(1);
				ScenicFragment.ScenicModel neb2Model = (ScenicFragment.ScenicModel) neb2Map.get("Scenic");
							
				neb2Text.setText(neb2Model.s_name);
				
				if (neb2Model.s_tn_img != ""
						&& !neb2Model.s_tn_img.equals("")) {
					if (!Utils.checkInternet(context)) {
						
					} else {
						imageLoader.displayImage(neb2Model.s_tn_img, neb2Btn, new SimpleImageLoadingListener() {
			                @Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    if(loadedImage != null){	
			                    	prog2.setVisibility(View.GONE);
			                    	ImageButton imageView = (ImageButton) view;
			                        FadeInBitmapDisplayer.animate(imageView, 500);
			                    }
			                }
			            });
					}
				}
				
				neb2Btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {						
						finish();
						Intent intent = new Intent(context, ScenicContentFragment.class);
						Map<String, Object> neb2Map = sortedData.get(1);
						ScenicFragment.ScenicModel neb2Model = (ScenicFragment.ScenicModel) neb2Map.get("Scenic");
						intent.putExtra("model", neb2Model);
						startActivity(intent);
					}
				});
				
				// Slot three, index 2, same steps.
				if (sortedData.size() < 3) return;
				ImageButton neb3Btn = (ImageButton) findViewById(R.id.nearByBtn3);
				TextView neb3Text = (TextView) findViewById(R.id.nearByText3);
				final ProgressBar prog3 = (ProgressBar) findViewById(R.id.nearby_progress3);
				
				Map<String, Object> neb3Map = sortedData.get(2);
				ScenicFragment.ScenicModel neb3Model = (ScenicFragment.ScenicModel) neb3Map.get("Scenic");
							
				neb3Text.setText(neb3Model.s_name);
				
				if (neb3Model.s_tn_img != ""
						&& !neb3Model.s_tn_img.equals("")) {
					if (!Utils.checkInternet(context)) {
						
					} else {
						imageLoader.displayImage(neb3Model.s_tn_img, neb3Btn, new SimpleImageLoadingListener() {
			                @Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    if(loadedImage != null){	
			                    	prog3.setVisibility(View.GONE);
			                    	ImageButton imageView = (ImageButton) view;
			                        FadeInBitmapDisplayer.animate(imageView, 500);
			                    }
			                }
			            });
					}
				}
				
				neb3Btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ScenicContentFragment.class);
						Map<String, Object> neb3Map = sortedData.get(2);
						ScenicFragment.ScenicModel neb3Model = (ScenicFragment.ScenicModel) neb3Map.get("Scenic");
						intent.putExtra("model", neb3Model);
						startActivity(intent);
					}
				});
				
				// Slot four, index 3; the return checks above guarantee the index exists.
				if (sortedData.size() < 4) return;
				ImageButton neb4Btn = (ImageButton) findViewById(R.id.nearByBtn4);
				TextView neb4Text = (TextView) findViewById(R.id.nearByText4);
				final ProgressBar prog4 = (ProgressBar) findViewById(R.id.nearby_progress4);
				
				Map<String, Object> neb4Map = sortedData.get(3);
				ScenicFragment.ScenicModel neb4Model = (ScenicFragment.ScenicModel) neb4Map.get("Scenic");
							
				neb4Text.setText(neb4Model.s_name);
				
				if (neb4Model.s_tn_img != ""
						&& !neb4Model.s_tn_img.equals("")) {
					if (!Utils.checkInternet(context)) {
						
					} else {
						imageLoader.displayImage(neb4Model.s_tn_img, neb4Btn, new SimpleImageLoadingListener() {
			                @Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    if(loadedImage != null){	
			                    	prog4.setVisibility(View.GONE);
			                    	ImageButton imageView = (ImageButton) view;
			                        FadeInBitmapDisplayer.animate(imageView, 500);
			                    }
			                }
			            });
					}
				}
				
				neb4Btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(context, ScenicContentFragment.class);
						Map<String, Object> neb4Map = sortedData.get(3);
						ScenicFragment.ScenicModel neb4Model = (ScenicFragment.ScenicModel) neb4Map.get("Scenic");
						intent.putExtra("model", neb4Model);
						startActivity(intent);
					}
				});
			}	
			
			
	        
		}
	}
	
	/**
	 * Tells the scroll view when a gesture is in progress on the image pager.
	 */
	class OnTouch implements View.OnTouchListener {	
	
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // ACTION_MASK strips the pointer index bits, so multi-touch events still match the
	        // plain action constants.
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
	        // Returning false leaves the event to the pager, so paging still works.
	        return false;
	    }
	}
}
