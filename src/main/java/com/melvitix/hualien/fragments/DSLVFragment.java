/*
 * Lets the user arrange a travel plan's places into days in a drag-sortable list, then save that
 * order and mark places as visited. It loads a saved schedule from TravelSchedul. When none
 * exists, it builds one from the Favorites table, placing day headers and an "unscheduled" header
 * above the favorites. The rows live in `list`, and StartAsync pairs each one with a distance from
 * `mylocation` into `sortedData`, which the adapter, click handler, drop listener and saveSchedul
 * all index by list position. onCreate must read the intent's "model" before initListResult. Each
 * location fix reruns StartAsync and installs a new adapter.
 */
package com.melvitix.hualien.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSLVFragment extends SherlockListActivity {
	/**
	 * Created only in onPostExecute, so it stays null until the first StartAsync finishes; onDrop
	 * and ssProfile dereference it.
	 */
	private TravelAdapter adapter;
	private DragSortListView mDslv;
	private DragSortController mController;
	/**
	 * Place rows and header rows in display order; initListResult fills it, and onDrop replaces it
	 * with the dragged order.
	 */
	private List<TravelModel> list = new ArrayList<TravelModel>();
	/**
	 * Each entry is a map holding the row under "Travel" and a Double under "ItemDistance", which
	 * getView formats as metres; it stays null when no rows were loaded.
	 */
	private List<Map<String, Object>> sortedData = null;
	private DSLVFragment context = this;
	private LocationManager location_manager = null;
	private MyLocationListener listener = null;
	/**
	 * Seeded from the last known fix in onCreate and replaced on each update; while null, every
	 * distance is 0 and no distance ordering happens.
	 */
	private Location mylocation = null;
	/**
	 * Each database method opens through the manager and closes "Hualien.db" before returning, so
	 * these hold only the latest handles.
	 */
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	/**
	 * Taken from the intent extra "model"; its id keys every TravelSchedul query, and its day
	 * gives the number of day headers.
	 */
	private MyTravelFragment.MyTravelModel myTravel;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set when the schedule was built from favorites; the location listener then stops updates
	 * after its first fix.
	 */
	private boolean isEditonSchedul = false;

	public int dragStartMode = DragSortController.ON_LONG_PRESS;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	/**
	 * Turns on distance ordering in SortDistance; initListResult sets it for a favorites-built
	 * list and onDrop clears it.
	 */
	public boolean runSorting = false;

	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	protected int getItemLayout() {
		return R.layout.mytravel_edit_list_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title and the save and map buttons are looked up in this custom action bar view,
		// before the content layout is set.
		getSupportActionBar().setCustomView(R.layout.mytravel_edit_action_bar);
		getSupportActionBar().setHomeButtonEnabled(true);  
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = ((TextView)findViewById(R.id.nav_bar_title));
		txt.setText(R.string.edit_travel_title);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		ImageButton saveBtn = (ImageButton) findViewById(R.id.mytravel_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Writes the current on-screen order of sortedData back to TravelSchedul.
				saveSchedul();
				
				Toast.makeText(context, R.string.travel_save_msg, Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton mapBtn = (ImageButton) findViewById(R.id.mytravel_map_btn);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MyTravelMapFragment.class);
				intent.putExtra("TravelId", String.valueOf(myTravel.id));
				startActivity(intent);
			}
		});
		
		// When location is off, the manager and listener stay null, so onResume and onPause skip
		// them and punching is refused.
		if(Utils.CheckLocationService(context)){
			listener = new MyLocationListener();
			location_manager = Utils.GetLocationManager(context, listener);
			
			// The network provider is preferred over GPS for the first fix; the last known
			// location may still be null.
			if(location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {				
				mylocation = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}else if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mylocation = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}	
		}		

		// getListView below needs this layout, which holds the DragSortListView.
		setContentView(getLayout());

		mDslv = (DragSortListView) getListView();
		// One controller serves as both the float-view manager and the touch listener, so drag
		// gestures reach it.
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setDropListener(onDrop);
		mDslv.setDragScrollProfile(ssProfile);
		mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The position indexes sortedData directly, because adapter positions match it.
				// Header rows ignore clicks. Category "0" opens the scenic detail screen; any
				// other category opens the shop screen.
				TravelModel row = (TravelModel) sortedData.get(arg2).get("Travel");		
				if (!row.s_header_cell.equals("1")) {
					if (row.s_category.equals("0")) {
						Intent intent = new Intent(context, ScenicContentFragment.class);
						ScenicFragment.ScenicModel scenicModel = new ScenicFragment.ScenicModel();
						scenicModel.s_id = row.s_id;
						scenicModel.s_name = row.s_name;
						scenicModel.s_category = row.s_category;
						scenicModel.s_intro = row.s_intro;
						scenicModel.s_open_time = row.s_open_time;
						scenicModel.s_address = row.s_address;
						scenicModel.s_tel = row.s_tel;
						scenicModel.s_website = row.s_website;
						scenicModel.s_latitude = row.s_latitude;
						scenicModel.s_longitude = row.s_longitude;
						scenicModel.s_traffic = row.s_traffic;
						scenicModel.s_ticket = row.s_ticket;
						scenicModel.s_language = row.s_language;
						scenicModel.s_area_name = row.s_area_name;
						scenicModel.s_tn_img = row.s_tn_img;
						scenicModel.s_image1 = row.s_image1;
						scenicModel.s_image2 = row.s_image2;
						scenicModel.s_image3 = row.s_image3;
						intent.putExtra("model", scenicModel);
						intent.putExtra("favorites", "true");
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, ShopContentFragment.class);
						ShopFragment.ShopModel shopModel = new ShopFragment.ShopModel();
						shopModel.s_id = row.s_id;
						shopModel.s_name = row.s_name;
						shopModel.s_category = row.s_category;
						shopModel.s_intro = row.s_intro;
						shopModel.s_town = row.s_town;
						shopModel.s_address = row.s_address;
						shopModel.s_tel = row.s_tel;
						shopModel.s_fax = row.s_fax;
						shopModel.s_open_time = row.s_open_time;
						shopModel.s_latitude = row.s_latitude;
						shopModel.s_longitude = row.s_longitude;
						shopModel.s_language = row.s_language;
						shopModel.s_tn_img = row.s_tn_img;
						shopModel.s_image1 = row.s_image1;
						shopModel.s_image2 = row.s_image2;
						shopModel.s_image3 = row.s_image3;
						intent.putExtra("model", shopModel);
						intent.putExtra("favorites", "true");
						startActivity(intent);
					}
				}
			}
		});

		// Must come before initListResult, which reads myTravel.id and myTravel.day.
		myTravel = (MyTravelFragment.MyTravelModel) getIntent().getSerializableExtra("model");
		// Rows load synchronously here; distances are computed on a background task, and the
		// adapter is installed afterwards.
		initListResult();
		StartAsync async = new StartAsync();
		async.execute("");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:
        		imageLoader.clearMemoryCache();
        		setResult(Activity.RESULT_OK);
        		finish();
        		return true;
            default:
            		return super.onOptionsItemSelected(item);    		
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registers the listener again; the returned manager is discarded, and the one from
		// onCreate is kept for removeUpdates.
		if(location_manager != null){
			Utils.GetLocationManager(context, listener);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(location_manager != null){
			// Updates stop while the screen is hidden and resume in onResume.
			location_manager.removeUpdates(listener);
		}
	}
	
	public DragSortController getController() {
		return mController;
	}

	public DragSortController buildController(DragSortListView dslv) {
		MyDragSortController controller = new MyDragSortController(dslv);
		// The drag handle is the whole row layout, and dragging starts per dragStartMode, which is
		// a long press by default.
		controller.setDragHandleId(R.id.mytravel_edit_layout);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);

		return controller;
	}

	// Header rows stay in place, and nothing may be dropped above the first header
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Map<String, Object> item = sortedData.get(from);
			TravelModel row = (TravelModel) item.get("Travel");
			
			// Example: with rows [Day 1, A, Day 2, B], dragging B from 3 to 1 gives [Day 1, B, A,
			// Day 2]. A drop at 0 is refused, so no place can land above Day 1.
			if (!row.s_header_cell.equals("1") && to != 0 && from != to) {
				sortedData.remove(from);
				sortedData.add(to, item);
				adapter.notifyDataSetChanged();
				
				// A later location fix rebuilds from list, so list takes the arranged order and
				// is no longer reordered by distance.
				List<TravelModel> arranged = new ArrayList<TravelModel>();
				for(Map<String, Object> map : sortedData)
					arranged.add((TravelModel) map.get("Travel"));
				list = arranged;
				// Stops later fixes from reordering the list by distance and undoing the user's
				// arrangement.
				runSorting = false;
			}
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// At the edge of the scroll region (w above 0.8), the speed jumps to the row count
			// times 1000, e.g. 20 rows give 20000. Otherwise it grows linearly, e.g. w = 0.5 gives
			// 5.
			return w > 0.8f ? adapter.getCount() / 0.001f : 10.0f * w;
		}
	};

	/**
	 * Each call builds a new adapter over the current sortedData, so every finished StartAsync
	 * replaces the previous one.
	 */
	public void setListAdapter() {
		adapter = new TravelAdapter(context);
		setListAdapter(adapter);
	}
	
	public void initListResult() {
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		// Cleared so that rebuilding does not duplicate rows.
		if(list.size() != 0){
			list.clear();
		}
		
		// Whether saved rows exist for this travel decides between the saved path and the
		// favorites path.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM TravelSchedul WHERE travel_id = ?", new String[]{String.valueOf(myTravel.id)});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		
		// myTravel.day must be a numeric string, or parseInt throws.
		int days = Integer.parseInt(myTravel.day);
		if(count != 0){
			// Saved path: each day gets a header row followed by that day's rows. The query has no
			// ORDER BY, so rows follow the order it returns.
			for(int i=0;i<days;i++){
				TravelModel mdl = new TravelModel();
				mdl.s_name = String.valueOf(i + 1);
				mdl.s_header_cell = "1";
				mdl.s_header_unscheduled = "0";
				list.add(mdl);
				
				cursor = db.rawQuery(String.format("SELECT * FROM TravelSchedul WHERE travel_id = %s AND day = %s",myTravel.id, i+1), null);
				int schedul_num = cursor.getCount();
				if(schedul_num != 0){
					cursor.moveToFirst();
					for(int j=0; j<schedul_num; j++){
						// Column 5 is read as the unit type and column 1 as the unit id; type "0"
						// loads a scenic spot, and any other type loads a shop of that type.
						if(cursor.getString(5).equals("0")){
							initScenicModel(cursor.getInt(1));
						}else{
							initShopModel(cursor.getInt(1), cursor.getString(5));
						}
						
						cursor.moveToNext();
					}		
				}
				cursor.close();
			}
		}else{
			isEditonSchedul = true;
			cursor = db.rawQuery("SELECT * FROM Favorites", null);
			int rows_num = cursor.getCount();
			if(rows_num != 0){
				cursor.moveToFirst();
				for(int i=0; i<rows_num; i++){
					// Favorites are read with the id in column 0 and the type in column 1.
					if(cursor.getString(1).equals("0")){
						initScenicModel(cursor.getInt(0));
					}else{
						initShopModel(cursor.getInt(0), cursor.getString(1));
					}
					
					cursor.moveToNext();
				}
				
				// Day headers are inserted at indexes 0 to days-1, and the unscheduled header at
				// index days, so every favorite starts below it. Example: with 2 days and
				// favorites A and B, the list becomes [1, 2, Unscheduled, A, B].
				for(int i = 0; i < days; i++){
					TravelModel mdl = new TravelModel();
					mdl.s_name = String.valueOf(i + 1);
					mdl.s_header_cell = "1";
					mdl.s_header_unscheduled = "0";
					list.add(i, mdl);
				}
				TravelModel mdl = new TravelModel();
				mdl.s_name = getResources().getString(R.string.travel_header_unschedul);
				mdl.s_header_cell = "1";
				mdl.s_header_unscheduled = "1";
				list.add(days, mdl);			
				
				runSorting = true;
			}else{
				// With no favorites, the list stays empty; StartAsync then leaves sortedData null,
				// and no adapter is set.
				Toast.makeText(context, R.string.error_empty_favorites, Toast.LENGTH_SHORT).show();
			}
			cursor.close();
		}
	
		dbManager.closeDatabase("Hualien.db");		
	}
	
	/**
	 * Appends at most one row for the given id; an unknown id adds nothing. Column 13 is not read.
	 */
	public void initScenicModel(int id){		
		Cursor cursor = db.rawQuery("SELECT * FROM Scenic WHERE s_id = ?", new String[]{String.valueOf(id)});
		int rows_num = cursor.getCount();
		if(rows_num != 0){
			cursor.moveToFirst();
			
			TravelModel mdl = new TravelModel();
			mdl.s_id = cursor.getInt(0);
			mdl.s_category = "0";
			mdl.s_name = cursor.getString(1);
			mdl.s_intro = cursor.getString(2);
			mdl.s_open_time = cursor.getString(3);
			mdl.s_address = cursor.getString(4);
			mdl.s_tel = cursor.getString(5);
			mdl.s_website = cursor.getString(6);
			mdl.s_latitude = cursor.getString(7);
			mdl.s_longitude = cursor.getString(8);
			mdl.s_traffic = Utils.ToDBC(cursor.getString(9));
			mdl.s_ticket = cursor.getString(10);
			mdl.s_language = cursor.getString(11);
			mdl.s_area_name = cursor.getString(12);
			mdl.s_tn_img = cursor.getString(14);
			mdl.s_image1 = cursor.getString(15);
			mdl.s_image2 = cursor.getString(16);
			mdl.s_image3 = cursor.getString(17);
			mdl.s_header_cell = "0";
			mdl.s_header_unscheduled = "0";
			
			list.add(mdl);
		}
		cursor.close();
	}
	
	public void initShopModel(int id, String type){
		// Only shop rows in the app's current language resource are considered.
		String language = getResources().getString(R.string.language);
		
		Cursor cursor = db.rawQuery("SELECT * FROM Shop WHERE s_id = ? AND s_language = ?", new String[]{String.valueOf(id), language});
		int rows_num = cursor.getCount();
		if(rows_num != 0){
			cursor.moveToFirst();
			for(int i=0; i<rows_num; i++){
				TravelModel mdl = new TravelModel();
				
				// s_category holds a comma-separated list of categories
				String[] categoryItem = cursor.getString(2).split(",");
				boolean isData = false;
					
				for(int j=0; j < categoryItem.length; j++){

					// An exact match on one list element: category "2,5" matches type "5", but not
					// type "50".
					if(type.equals(categoryItem[j])){
						isData = true;
						break;
					}									
				}

				// Rows whose category list lacks the type are skipped, with the cursor still
				// advanced so the loop does not stall.
				if(!isData){
					cursor.moveToNext();
					continue;
				}
				
				mdl.s_id = cursor.getInt(0);
				mdl.s_name = cursor.getString(1);
				// The row is stored under the requested type, not the full list, so a shop in
				// several categories carries the type it was saved with.
				mdl.s_category = type;
				mdl.s_intro = cursor.getString(3);
				mdl.s_town = cursor.getString(4);
				mdl.s_address = cursor.getString(5);
				mdl.s_tel = cursor.getString(6);
				mdl.s_fax = cursor.getString(7);
				mdl.s_open_time = cursor.getString(8);
				mdl.s_latitude = cursor.getString(9);
				mdl.s_longitude = cursor.getString(10);
				mdl.s_language = cursor.getString(11);
				mdl.s_tn_img = cursor.getString(12);
				mdl.s_image1 = cursor.getString(13);
				mdl.s_image2 = cursor.getString(14);
				mdl.s_image3 = cursor.getString(15);
				mdl.s_header_cell = "0";
				mdl.s_header_unscheduled = "0";

				list.add(mdl);
				cursor.moveToNext();
			}		
		}
		cursor.close();
	}

	/**
	 * Returns new maps in the order of the given list, which shadows the field of the same name.
	 * Without a location, every distance is 0 and nothing is reordered.
	 */
	public List<Map<String, Object>> SortDistance(List<TravelModel> list, Location myLocation) {
		double totalkm = 0;

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		if (myLocation == null) {
			
			for (int i = 0; i < list.size(); i++) {
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				TravelModel mdl = list.get(i);
				map.put("Travel", mdl);
				map.put("ItemDistance", totalkm);
				
				items.add(map);
			}
			
			return items;

		} else {
			
			for (int i = 0; i < list.size(); i++) {
				
				Map<String, Object> map = new HashMap<String, Object>();

				TravelModel mdl = list.get(i);
				
				// Header rows carry distance 0.
				if (mdl.s_header_cell.equals("1")) {
					totalkm = 0;
				} else {
					try {
						double latitude = Double.parseDouble(mdl.s_latitude.trim());
						double longitude = Double.parseDouble(mdl.s_longitude.trim());

						totalkm = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), latitude, longitude);
					} catch (Exception e) {
						totalkm = 0;
					}
				}
				
				map.put("Travel", mdl);
				map.put("ItemDistance", totalkm);
				items.add(map);
				
			}
	
			if(runSorting){
				// With runSorting set (the list built from favorites, until a row is dragged), items
				// are reordered by distance, which moves header rows (distance 0) ahead of places;
				// the day headers then lose their position relative to the items they precede.
				Utils.dataSorting(items, "ItemDistance");
			}
			
			return items;
		}
	}
	
	public void saveSchedul(){
		
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		// All existing rows for this travel are removed first; a place already punched in keeps
		// its arrival flag "1" in the rows saved again.
		List<String> punched = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT unit_id, unit_type FROM TravelSchedul WHERE travel_id = ? AND arrival = '1'", new String[]{String.valueOf(myTravel.id)});
		while(cursor.moveToNext())
			punched.add(cursor.getInt(0) + "," + cursor.getString(1));
		cursor.close();
		db.delete("TravelSchedul", String.format("travel_id=%s", myTravel.id), null);
		
		// Rows before any header are saved as day 1. Each day header's s_name becomes the day for
		// the rows after it. The sort counter runs across the whole travel, not per day. Example:
		// [Day 1, A, Day 2, B, C] saves A (day 1, sort 1), B (day 2, sort 2) and C (day 2, sort
		// 3).
		String day = "1";
		int sort = 1;
		for(int i = 0; sortedData != null && i<sortedData.size(); i++){						
			TravelModel row = (TravelModel) sortedData.get(i).get("Travel");
			
			// Items below the "unscheduled" header are not saved
			if(row.s_header_unscheduled.equals("1")){
				break;
			}

			if(row.s_header_cell.equals("0")){
				ContentValues insertValues = new ContentValues();
				insertValues.put("travel_id",  myTravel.id);
				insertValues.put("unit_id", row.s_id);
				insertValues.put("sort", sort);
				insertValues.put("day", Integer.parseInt(day));
				// The key matches the "unit_id,unit_type" strings collected above.
				insertValues.put("arrival", punched.contains(row.s_id + "," + row.s_category) ? "1" : "0");
				insertValues.put("unit_type", row.s_category);
				
				db.insert("TravelSchedul", null, insertValues);	
				sort++;
			}else{
				day = row.s_name;					
			}
		}
		
		dbManager.closeDatabase("Hualien.db");
	}
	
	/**
	 * Reads the arrival flag in column 4 of the first matching row; with no row, the result is
	 * false. The database is opened and closed on each call, and getView calls this once per place
	 * row it binds.
	 */
	public boolean checkHasPunch(long travel_id, int unit_id, String unit_type){
		boolean hasPunch = false;
		
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		Cursor cursor = db.rawQuery("SELECT * FROM TravelSchedul WHERE travel_id = ? AND unit_id = ? AND unit_type = ?", new String[]{String.valueOf(travel_id), String.valueOf(unit_id), unit_type});
		int rows_num = cursor.getCount();
		if(rows_num != 0){
			cursor.moveToFirst();
			if(cursor.getString(4).equals("1")){
				hasPunch = true;
			}	
		}
		cursor.close();
		
		dbManager.closeDatabase("Hualien.db");
		
		return hasPunch;
	}

	/**
	 * Cached on each row view with setTag, so recycled rows skip findViewById for these five
	 * views.
	 */
	class ViewTag {
		ImageView icon;
		TextView title;
		TextView distance;
		TextView address;
		ImageButton punchBtn;

		public ViewTag(ImageView icon, TextView title, TextView distance, TextView address, ImageButton punchBtn) {
			this.icon = icon;
			this.title = title;
			this.distance = distance;
			this.address = address;
			this.punchBtn = punchBtn;
		}
	}
	
	public class TravelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public TravelAdapter(Context ct) {
			mInflater = LayoutInflater.from(ct);
		}

		public int getCount() {
			return sortedData.size();
		}

		public Object getItem(int position) {
			return sortedData.get(position);
		}

		/**
		 * Row ids are positions and change when rows move.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			TravelModel appInfo = (TravelModel) sortedData.get(position).get("Travel");
			ViewTag viewTag;
			
			// A recycled row may have shown the other kind of row, so both branches below set
			// every view's visibility again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mytravel_edit_list_item, null);
				viewTag = new ViewTag(
						(ImageView) convertView.findViewById(R.id.mytravel_edit_img_view),
						(TextView) convertView.findViewById(R.id.mytravel_edit_title_view), 
						(TextView) convertView.findViewById(R.id.mytravel_edit_distance_view),
						(TextView) convertView.findViewById(R.id.mytravel_edit_address_view),
						(ImageButton) convertView.findViewById(R.id.mytravel_edit_punch_btn));
				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}
			
			if(appInfo.s_header_cell.equals("0")){
				viewTag.icon.setVisibility(View.VISIBLE);
				viewTag.title.setVisibility(View.VISIBLE);
				viewTag.distance.setVisibility(View.VISIBLE);
				viewTag.address.setVisibility(View.VISIBLE);
				viewTag.punchBtn.setVisibility(View.VISIBLE);
				
				ImageView phone_img = (ImageView) convertView.findViewById(R.id.mytravel_edit_location_image);				
				phone_img.setVisibility(View.VISIBLE);					
				
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mytravel_edit_layout);
				layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				
				TextView headerText = (TextView) convertView.findViewById(R.id.mytravel_edit_day_header);
				headerText.setVisibility(View.GONE);
				headerText.setText("");
				
				// The placeholder is set first so a recycled row does not keep another place's
				// image; a remote image is fetched only with internet access.
				viewTag.icon.setImageResource(R.drawable.none_img);
				if (appInfo.s_tn_img != "" && !appInfo.s_tn_img.equals("")) {
					if (Utils.checkInternet(context)) {	
				    	imageLoader.displayImage(appInfo.s_tn_img, viewTag.icon, new SimpleImageLoadingListener() {
				        	@Override
				            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				                if (loadedImage != null) {
				                    ImageView imageView = (ImageView) view;
				                    FadeInBitmapDisplayer.animate(imageView, 500);
				                }
				            }
				        });
				     }
				}
				
				viewTag.title.setText(appInfo.s_name);
				
				// Above 1000 the value shows in kilometres with one decimal, e.g. 1534.2 becomes
				// "1.5 km". Otherwise it shows in metres, e.g. 850 becomes "850 m" and exactly
				// 1000 becomes "1000 m".
				double totalkm = (Double) sortedData.get(position).get("ItemDistance");
				String distance;					
				NumberFormat mFormatter = new DecimalFormat("###.#");
				if (totalkm > 1000) {
					distance = String.format("%s km", mFormatter.format((totalkm / 1000)));
				} else {
					distance = String.format("%s m", mFormatter.format((totalkm)));
				}
				
				viewTag.distance.setText(distance);				
				viewTag.address.setText(appInfo.s_address);
		
				if(checkHasPunch(myTravel.id, appInfo.s_id, appInfo.s_category)){
					viewTag.punchBtn.setImageResource(R.drawable.btn_has_punch);
				}else{
					viewTag.punchBtn.setImageResource(R.drawable.ui_btn_visit);
				}
				
				// The listener captures totalkm and appInfo at bind time, so the 500 m check uses
				// the distance last shown, not a fresh fix.
				viewTag.punchBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						if(!Utils.CheckLocationService(context)){
							Toast.makeText(context, R.string.travel_gps_msg, Toast.LENGTH_SHORT).show();
						}else{							
							if(mylocation == null){
								Toast.makeText(context, R.string.travel_gps_null_msg, Toast.LENGTH_SHORT).show();
							}else{
							
								AssetsDatabaseManager.initManager(context.getApplication());
								dbManager = AssetsDatabaseManager.getManager();
								db = dbManager.getDatabase("Hualien.db");
								
								Cursor cursor = db.rawQuery("SELECT * FROM TravelSchedul WHERE travel_id = ? AND unit_id = ? AND unit_type = ?", new String[]{String.valueOf(myTravel.id), String.valueOf(appInfo.s_id), appInfo.s_category});
								int rows_num = cursor.getCount();							
								// A place not yet saved to TravelSchedul cannot be punched, so the
								// schedule must be saved first. A row already marked "1" does
								// nothing.
								if(rows_num != 0){
									cursor.moveToFirst();	
									
									if(cursor.getString(4).equals("0")){
										
										// Punching in is only allowed within 500 m of the place
										if(totalkm > 500){
											Toast.makeText(context, R.string.travel_punch_not_scope, Toast.LENGTH_SHORT).show();
											cursor.close();
											dbManager.closeDatabase("Hualien.db");
											return;
										}else{											
											ContentValues values = new ContentValues();
											values.put("arrival", "1");									
													
											String where = "travel_id = ? AND unit_id = ? AND unit_type = ?";
											// Marks every schedule row for this place and type,
											// then swaps the button image without rebinding the
											// list.
											db.update("TravelSchedul", values, where, new String[]{String.valueOf(myTravel.id), String.valueOf(appInfo.s_id), appInfo.s_category});
													
											ImageButton btn = (ImageButton) v;
											btn.setImageResource(R.drawable.btn_has_punch);
										}									
									}
								}else{
									Toast.makeText(context, R.string.travel_edit_not_yet, Toast.LENGTH_SHORT).show();
								}
								cursor.close();
															
								dbManager.closeDatabase("Hualien.db");
							}
						}
					}
				});
			}else{
				viewTag.icon.setVisibility(View.GONE);
				viewTag.title.setVisibility(View.GONE);
				viewTag.distance.setVisibility(View.GONE);
				viewTag.address.setVisibility(View.GONE);
				viewTag.punchBtn.setVisibility(View.GONE);
				
				ImageView phone_img = (ImageView) convertView.findViewById(R.id.mytravel_edit_location_image);				
				phone_img.setVisibility(View.GONE);
				
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mytravel_edit_layout);
				TextView headerText = (TextView) convertView.findViewById(R.id.mytravel_edit_day_header);
				headerText.setVisibility(View.VISIBLE);
				
				String txt;					
				// Day headers read "the N day" for zh-tw and "the N" otherwise; the unscheduled
				// header shows its label and uses a second background.
				if(appInfo.s_header_unscheduled.equals("0")){
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.travel_edit_bk));
				    headerText.setTextColor(getResources().getColor(R.color.white));
				    if(convertView.getResources().getString(R.string.language).equals("zh-tw")){
				    	txt = String.format("%s%s%s", getResources().getString(R.string.travel_the), appInfo.s_name, getResources().getString(R.string.travel_day));
				    }else{
				    	txt = String.format("%s %s", getResources().getString(R.string.travel_the), appInfo.s_name);
				    }					
				}else{
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.travel_edit_bk2));
				    headerText.setTextColor(getResources().getColor(R.color.white));
				    txt = appInfo.s_name;
				}
				
				headerText.setText(txt);
		    }		    
			
			return convertView;
		}		
	}
	
	private class MyDragSortController extends DragSortController {
		public MyDragSortController(DragSortListView dslv) {
			// Starts with handle R.id.text, long-press drag and remove mode 0; buildController
			// then sets the handle and drag mode again.
			super(dslv, R.id.text, DragSortController.ON_LONG_PRESS, 0);
			setRemoveEnabled(false);
			mDslv = dslv;
		}

		/**
		 * The empty body means the base class's handling of a finished float view does not run.
		 */
		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}
	
	/**
	 * One class models both kinds of row. With s_header_cell "1", the row is a header whose s_name
	 * is a day number or the unscheduled label; s_header_unscheduled "1" marks the unscheduled
	 * header. Place rows use "0" for both.
	 */
	public class TravelModel implements Serializable {
		public int s_id;
		public String s_language;
		public String s_category;
		public String s_name;
		public String s_intro;
		public String s_open_time;
		public String s_address;
		public String s_tel;
		public String s_fax;
		public String s_website;
		public String s_latitude;
		public String s_longitude;
		public String s_traffic;
		public String s_ticket;
		public String s_area_name;
		public String s_town;
		public String s_header_cell;
		public String s_header_unscheduled;
		public String s_tn_img;
		public String s_image1;
		public String s_image2;
		public String s_image3;
	}
	
	class StartAsync extends AsyncTask<String, String, String> {  
		protected void onCancelled() {  
	        super.onCancelled();  
	    }

	    protected void onPreExecute() {  
	        super.onPreExecute();  
	    } 
	    
		protected void onProgressUpdate(String... values) {			
	        super.onProgressUpdate(values);  
	    }  
		
		@Override
		protected String doInBackground(String... arg0) {
			// Rebuilds sortedData from list off the UI thread; an empty list empties any existing
			// data instead.
			if(list.size() != 0){						
				sortedData = SortDistance(list, mylocation);
			}else{
				if(sortedData != null)
					sortedData.clear();
			}
			
			return null;
		}

		protected void onPostExecute(String unused) {					
			super.onPostExecute(unused);
			
			// Runs on the UI thread and installs a fresh adapter whenever data exists.
			if(sortedData != null)
				setListAdapter();
		}
	}
	
	class MyLocationListener implements LocationListener {  

        @Override  
        public void onLocationChanged(Location location) {
        	// When editing from favorites, updates stop after the first fix until the screen
        	// resumes; otherwise every fix recomputes distances.
        	if(isEditonSchedul)
				location_manager.removeUpdates(listener);	
            
            // Each fix replaces the stored location and starts a new task to recompute distances.
            mylocation = location;
            StartAsync async = new StartAsync();
    		async.execute("");
        }  
  
        /**
         * Provider and status changes are ignored; only new fixes matter.
         */
        @Override  
        public void onProviderDisabled(String arg0) {  
            
        }  
  
        @Override  
        public void onProviderEnabled(String arg0) {  
        
        }  
  
        @Override  
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {  
          
        }  
          
    }
}
