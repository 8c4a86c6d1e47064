/*
 * Searches the Scenic and Shop tables of the Hualien.db SQLite database for rows that match the
 * device language, an optional keyword and an optional town, then lists them by distance from the
 * device. onCreate reads the intent extras and takes a last known location if a provider is on. It
 * fills searchLists on the main thread through initResult, then starts a StartAsync task. That
 * task turns the list into sorted maps off the main thread and binds them to a SearchAdapter. A
 * location fix from MyLocationListener stops further updates and runs the task again, and tapping
 * a row copies its SearchModel into a scenic or shop model for the matching detail activity.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchResultFragment extends SherlockListActivity {
	
	/**
	 * Stays null when Utils.CheckLocationService returns false, which is why every removeUpdates
	 * call first checks it for null.
	 */
	private LocationManager location_manager = null;
	private MyLocationListener listener = null;
	/**
	 * May stay null if no provider is enabled or no last fix exists; SortDistance then gives every
	 * item a distance of zero.
	 */
	private Location mylocation = null;
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;	
	/**
	 * Holds the activity so that the anonymous and inner classes can pass it where a Context is
	 * needed.
	 */
	private SearchResultFragment context = this;
	
	/**
	 * Scenic rows are added first and shop rows after them; the list is filled once in initResult
	 * and read by every StartAsync run.
	 */
	private List<SearchModel> searchLists = new ArrayList<SearchModel>();
	/**
	 * Null until a task with a non-empty searchLists finishes doInBackground; each later run
	 * replaces it with a new list from SortDistance.
	 */
	private List<Map<String, Object>> sortedData = null;
	private SearchAdapter adapter = null;
	private ProgressDialog dialog = null;	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Always the most recently started task; the dialog's cancel listener cancels only this one.
	 */
	private StartAsync async = null;
	/**
	 * Null when the intent has no keyword extra, which turns off the text filter in both queries.
	 */
	private String keyword = null;
	/**
	 * Must hold a decimal integer, because both init methods pass it to Integer.parseInt, which
	 * throws on null or non-numeric text.
	 */
	private String area = null;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
        TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.left_menu_search);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
        		
		this.dialog = new ProgressDialog(context);
		this.dialog.setMessage(getString(R.string.loading));
		this.dialog.setCancelable(true);
		// Cancelling the dialog cancels the running task, whose onCancelled then closes the
		// dialog.
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                async.cancel(true);
            }
        });

		setContentView(R.layout.search_list);	
			
		// Both extras are read before initResult, which builds its queries from them.
		this.keyword = getIntent().getStringExtra("keyword");
		this.area = getIntent().getStringExtra("area");
		
		// Only a cached fix is read here, with the network provider tried before GPS;
		// getLastKnownLocation may return null.
		if (Utils.CheckLocationService(context))
		{
			this.listener = new MyLocationListener();
			// The listener passed here is the one removed again in onPause, onListItemClick and
			// the home action.
			this.location_manager = Utils.GetLocationManager(context, this.listener);
			if (this.location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				this.mylocation = this.location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else if (this.location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				this.mylocation = this.location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}

		// Runs the queries on the main thread and must finish before the task starts, since
		// doInBackground reads searchLists.
		initResult();
		async = new StartAsync();
		// The first sort uses whatever last known location was found, possibly none.
		async.execute("");
	}
	
	@Override
	public void onPause() {			
		super.onPause();
		
		// Stops location updates while the screen is not in front.
		if (this.location_manager != null){
			this.location_manager.removeUpdates(this.listener);	
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	 
	/**
	 * Shows the dialog, builds sortedData in the background, binds a fresh adapter and dismisses
	 * the dialog. It can run more than once, and each run sets a new adapter.
	 */
	class StartAsync extends AsyncTask<String, String, String> {		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			dialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog.show();
		}
		
		@Override
		protected void onProgressUpdate(String...values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(String... arg0) {	
			// A non-empty list is turned into sorted maps. An empty list clears any earlier
			// result, so stale rows are not shown, and leaves sortedData null on the first run.
			if (searchLists.size() != 0){ sortedData = SortDistance(searchLists, mylocation); }
			else if(sortedData != null){ sortedData.clear(); }
						
			return null;
		}
		
		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			
			// Null only when the first run found no rows, so no adapter is set at all.
			if(sortedData != null)
			{
				adapter = new SearchAdapter(context, sortedData);
				setListAdapter(adapter);
			}
			
			// Tells the user the search found nothing; the empty list stays on screen.
			if (searchLists.size() == 0){
				Toast.makeText(context, R.string.error_empty_data, Toast.LENGTH_SHORT).show();
			}
			
			dialog.dismiss();
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {			
		/* Stop location request */
		if (this.location_manager != null){
			this.location_manager.removeUpdates(this.listener);
		}		
		
		// Each list item is a map built by SortDistance, and its "Search" key holds the
		// SearchModel.
		SearchModel model = (SearchModel) ((Map<String, Object>) lv.getItemAtPosition(position)).get("Search");		
		// Category "0" is the value initScenicResult gives every scenic row; other categories open
		// the shop screen.
		if (model.s_category.equals("0")){
			Intent intent = new Intent(context, ScenicContentFragment.class);
			ScenicFragment.ScenicModel scenicModel = new ScenicFragment.ScenicModel();
			scenicModel.s_id = model.s_id;
			scenicModel.s_name = model.s_name;    
			scenicModel.s_category = "0";    
			scenicModel.s_intro = model.s_intro;
			scenicModel.s_open_time = model.s_open_time;		        
			scenicModel.s_address = model.s_address;
			scenicModel.s_tel = model.s_tel;
			scenicModel.s_website = model.s_website;
			scenicModel.s_latitude = model.s_latitude;
			scenicModel.s_longitude = model.s_longitude;		        
			scenicModel.s_traffic = model.s_traffic;
			scenicModel.s_ticket = model.s_ticket;
			scenicModel.s_language = model.s_language;     
			scenicModel.s_area_name = model.s_area_name; 		        		        
			scenicModel.s_tn_img = model.s_tn_img;
			scenicModel.s_image1 = model.s_image1;
			scenicModel.s_image2 = model.s_image2;
			scenicModel.s_image3 = model.s_image3;
			intent.putExtra("model", scenicModel);	
			intent.putExtra("favorites", "true");
			startActivity(intent);
		}else{
			Intent intent = new Intent(context, ShopContentFragment.class);
			ShopFragment.ShopModel shopModel = new ShopFragment.ShopModel();
			shopModel.s_id = model.s_id;
			shopModel.s_name = model.s_name;
			shopModel.s_category = model.s_category;
			shopModel.s_intro = model.s_intro;
			shopModel.s_town = model.s_town;
			shopModel.s_address = model.s_address;
			shopModel.s_tel = model.s_tel;
			shopModel.s_fax = model.s_fax;
			shopModel.s_open_time = model.s_open_time;
			shopModel.s_latitude = model.s_latitude;
			shopModel.s_longitude = model.s_longitude;
			shopModel.s_language = model.s_language;
			shopModel.s_tn_img = model.s_tn_img;
			shopModel.s_image1 = model.s_image1;
			shopModel.s_image2 = model.s_image2;
			shopModel.s_image3 = model.s_image3;
			intent.putExtra("model", shopModel);
			intent.putExtra("favorites", "true");
			startActivity(intent);
		}
	}
	
	/**
	 * Only the first fix is used: updates stop at once, the new position replaces mylocation and a
	 * new task re-sorts the same searchLists.
	 */
	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			location_manager.removeUpdates(listener);			
			mylocation = location;
			
			async = new StartAsync();
			async.execute("");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	/* Menu */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the home item; every other item is passed on to the superclass.
		boolean ret = true;
		
		switch (item.getItemId())
		{
			// Leaving through home stops location updates and frees the image loader's memory
			// cache before the activity finishes.
			case android.R.id.home: {
				if (location_manager != null){
					location_manager.removeUpdates(listener);
				}
				
				imageLoader.clearMemoryCache();			
				finish();
	    	}
			break;
			default: ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}
	/* Menu */	
	
	/* Init Search Result */
	public void initResult()
	{	
		// The manager is set up before getManager is called; the database stays open only for the
		// two queries below and is closed at the end.
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		initScenicResult();
		initShopResult();
				
		TextView searchCount = (TextView) findViewById(R.id.search_count_view);
		// The count is prefixed to a string resource; for example, 5 results give "5" followed by
		// the resource text.
		searchCount.setText(searchLists.size() + getResources().getString(R.string.search_result));
				
		dbManager.closeDatabase("Hualien.db");
	}
	
	/**
	 * Fills searchLists with Scenic rows matching language, keyword and town, marking each with
	 * category "0".
	 */
	public void initScenicResult()
	{
		String language = getResources().getString(R.string.language);
		String sql = null;
		String[] args = null;
		
		if (keyword != null)
		{
            // The percent signs let LIKE match the keyword anywhere. The same pattern is bound
            // twice, once for s_name and once for s_intro, while the language is written into the
            // SQL text.
            String keyformat = "%" + keyword + "%";
            sql = String.format("SELECT * FROM Scenic WHERE (s_name LIKE ? OR s_intro LIKE ?) AND s_language = '%s'", language);
            args = new String[]{keyformat, keyformat};
		}else{
			sql = String.format("SELECT * FROM Scenic WHERE s_language = '%s'", language);
		}
		
		String townName = null;
		// Areas 1 to 13 select a town name from string resources; any other number, such as 0,
		// leaves townName null and so applies no town filter.
		switch (Integer.parseInt(this.area))
		{
			case 1: townName = getResources().getString(R.string.search_01); break;
			case 2: townName = getResources().getString(R.string.search_02); break;			
			case 3: townName = getResources().getString(R.string.search_03); break;			
			case 4: townName = getResources().getString(R.string.search_04); break;
			case 5: townName = getResources().getString(R.string.search_05); break;
			case 6: townName = getResources().getString(R.string.search_06); break;
			case 7: townName = getResources().getString(R.string.search_07); break;
			case 8: townName = getResources().getString(R.string.search_08); break;
			case 9: townName = getResources().getString(R.string.search_09); break;
			case 10: townName = getResources().getString(R.string.search_10); break;
			case 11: townName = getResources().getString(R.string.search_11); break;
			case 12: townName = getResources().getString(R.string.search_12); break;
			case 13: townName = getResources().getString(R.string.search_13); break;
		}
		
		if (townName != null)
		{
			// The town condition is appended to either base query; this works because both end
			// with a WHERE condition.
			sql = String.format("%s AND s_town = '%s'", sql, townName);
		}
		
		// args is null when there is no keyword, matching a query with no placeholders.
		Cursor cursor = db.rawQuery(sql, args);
		
		// Columns are read by fixed position in the Scenic table; column 13 is skipped, and the
		// traffic text goes through Utils.ToDBC.
		int rows_num = cursor.getCount();
        if (rows_num != 0) 
        {
            cursor.moveToFirst();
            for (int i = 0; i < rows_num; i++) 
            {            	            	
            	SearchModel scenic = new SearchModel();
            	scenic.s_id = cursor.getInt(0);
            	scenic.s_name = cursor.getString(1);    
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
            	scenic.s_tn_img = cursor.getString(14);
            	scenic.s_image1 = cursor.getString(15);
            	scenic.s_image2 = cursor.getString(16);
            	scenic.s_image3 = cursor.getString(17);
            	/* Category "0" marks a scenic spot */
                scenic.s_category = "0";
            	
            	searchLists.add(scenic);
            	cursor.moveToNext();
            }
        }
        // Closed after the loop; the database itself is closed later by initResult.
        cursor.close();
	}
	
	/**
	 * Same filtering as initScenicResult but on the Shop table, whose column order differs.
	 */
	public void initShopResult()
	{
		String language = getResources().getString(R.string.language);
		String sql = null;
		String[] args = null;
		
		if (keyword != null)
		{
            String keyformat = "%" + keyword + "%";
            sql = String.format("SELECT * FROM Shop WHERE (s_name LIKE ? OR s_intro LIKE ?) AND s_language = '%s'", language);
            args = new String[]{keyformat, keyformat};
		}else{
			sql = String.format("SELECT * FROM Shop WHERE s_language = '%s'", language);
		}
		
		String townName = null;
		switch (Integer.parseInt(this.area))
		{
			case 1: townName = getResources().getString(R.string.search_01); break;
			case 2: townName = getResources().getString(R.string.search_02); break;			
			case 3: townName = getResources().getString(R.string.search_03); break;			
			case 4: townName = getResources().getString(R.string.search_04); break;
			case 5: townName = getResources().getString(R.string.search_05); break;
			case 6: townName = getResources().getString(R.string.search_06); break;
			case 7: townName = getResources().getString(R.string.search_07); break;
			case 8: townName = getResources().getString(R.string.search_08); break;
			case 9: townName = getResources().getString(R.string.search_09); break;
			case 10: townName = getResources().getString(R.string.search_10); break;
			case 11: townName = getResources().getString(R.string.search_11); break;
			case 12: townName = getResources().getString(R.string.search_12); break;
			case 13: townName = getResources().getString(R.string.search_13); break;
		}
		
		if (townName != null)
		{
			sql = String.format("%s AND s_town = '%s'", sql, townName);
		}
		
		Cursor cursor = db.rawQuery(sql, args);
		
		int rows_num = cursor.getCount();
        if (rows_num != 0) 
        {
            cursor.moveToFirst();
            for (int i = 0; i < rows_num; i++) 
            {            	            	
            	SearchModel shop = new SearchModel();
            	
            	/* A shop may list several categories; the first one is used */
            	shop.s_category = cursor.getString(2).split(",")[0];
            	// Shop column positions differ from Scenic: category is at 2, town at 4 and fax at
            	// 7, and there is no website, traffic, ticket or area column.
            	shop.s_id = cursor.getInt(0);
            	shop.s_name = cursor.getString(1);   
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
            	
            	// Shop rows follow the scenic rows already in the list.
            	searchLists.add(shop);
            	cursor.moveToNext();
            }
        }
        cursor.close();
	}
	/* Init Search Result */	
	
	public class SearchModel implements Serializable{	
		/**
		 * Holds the union of scenic and shop columns, with coordinates kept as text and parsed
		 * only in SortDistance.
		 */
		public int s_id;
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
		public String s_language;		
		public String s_area_name;
		public String s_town;
		public String s_category;		
		public String s_tn_img;
		public String s_image1;
		public String s_image2;
		public String s_image3;  
	}
	
	/*
	 *  [*] Class: SearchAdapter	 
	 */
    public class SearchAdapter extends BaseAdapter {    	
    	/* Private Members */
    	private LayoutInflater mInflater;
		/**
		 * Keeps the list passed in, not a copy.
		 */
		private List<Map<String, Object>> dataArray;
		 
		public SearchAdapter(Context ct, List<Map<String, Object>> list){
			this.mInflater = LayoutInflater.from(ct);
			this.dataArray = list;
		}
		 		
    	/*
    	 *  [*] Function: getCount
    	 */
    	public int getCount() {
			return dataArray.size();             
		}
		 
    	/*
    	 *  [*] Function: getItem
    	 */
    	public Object getItem(int position) {
			return dataArray.get(position);
		}
		 
    	/*
    	 *  [*] Function: getItemId
    	 */
    	public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
		 
    	/*
    	 *  [*] Function: getView
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) { 
			// Uses the view holder pattern: a row is inflated only when no recycled view is given,
			// and its child views are cached in the tag.
			ViewTag viewTag;
			
        	if (convertView == null){				
        		convertView = mInflater.inflate(R.layout.search_list_item, null);
				
        		viewTag = new ViewTag(
					(ImageView) convertView.findViewById(R.id.search_list_img_view),
					(TextView) convertView.findViewById(R.id.search_list_title_view),
					(TextView) convertView.findViewById(R.id.search_list_distance_view),
					(TextView) convertView.findViewById(R.id.search_list_address_view)
						);
        		convertView.setTag(viewTag);
			}else{
				viewTag = (ViewTag) convertView.getTag();
			}
        	
        	SearchModel appInfo = (SearchModel) dataArray.get(position).get("Search");
			
        	// The placeholder is set first so a recycled row never keeps the previous row's
        	// picture while loading or when there is no thumbnail.
        	viewTag.icon.setImageResource(R.drawable.none_img);
			// The thumbnail is loaded only for a non-empty URL and when Utils.checkInternet allows
			// it, and it fades in over 500 ms once loaded.
			if (appInfo.s_tn_img != "" && !appInfo.s_tn_img.equals("") && Utils.checkInternet(context)){
				imageLoader.displayImage(appInfo.s_tn_img, viewTag.icon, new SimpleImageLoadingListener() {
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    if (loadedImage != null) {
				        ImageView imageView = (ImageView) view;
				        FadeInBitmapDisplayer.animate(imageView, 500);
				    }
				}});
			}
			viewTag.title.setText(appInfo.s_name);  
			// ItemDistance is either a Double 0.0 or a formatted string, and String.valueOf
			// followed by parseFloat handles both; for example, "1534.2" gives 1534.2.
			double totalkm = Float.parseFloat(String.valueOf(dataArray.get(position).get("ItemDistance")));
			String distance = null;
			// Uses the default locale here, so the decimal separator shown follows the device. The
			// value is treated as metres: 1534.2 shows as "1.5 km", while 850 and exactly 1000
			// stay in metres.
			NumberFormat mFormatter = new DecimalFormat("###.#");
			if (totalkm > 1000){
				distance = String.format("%s km", mFormatter.format(totalkm / 1000));				
			}else{
				distance = String.format("%s m", mFormatter.format(totalkm));
			}
			viewTag.distance.setText(distance);
			viewTag.address.setText(appInfo.s_address);
			
			return convertView; 
		}
    	
    	/*
    	 *  [*] Function: ViewTag
    	 */
    	class ViewTag{
			
    		/**
    		 * Cached child views of one row, stored as the row view's tag.
    		 */
    		ImageView icon;
    		TextView title;    		
    		TextView distance;
    		TextView address;
			 
    		public ViewTag(ImageView icon, TextView title, TextView distance, TextView address){				
    			this.icon = icon;
    			this.title = title;
    			this.distance = distance;
    			this.address = address;
			}
		}
	 }
	
	/* Distance Algorithm */
	public List<Map<String, Object>> SortDistance(List<SearchModel> list, Location myLocation)
	{
		// Builds a new list on each call, with one map per model holding the model under "Search"
		// and its distance under "ItemDistance".
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		/* Without a location every item gets distance 0 and keeps its order */
		if (myLocation == null){
			// With no location, the items keep the order of searchLists, scenic before shop, and
			// are not sorted.
			for (int i = 0 ; i < list.size() ; i++){
				Map<String, Object> map = new HashMap<String, Object>();
				SearchModel model = list.get(i);
				double totalkm = 0.0;
				map.put("Search", model);
				map.put("ItemDistance", totalkm);
				items.add(map);			
			}
			
			return items;
		}
		
		for(int i = 0 ; i < list.size() ; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			SearchModel model = list.get(i);
			// Each model's coordinates must parse as numbers; Double.valueOf throws on null or
			// non-numeric text.
			double totalkm = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), Double.valueOf(model.s_latitude), Double.valueOf(model.s_longitude));
			// Locale.US forces a dot separator so the adapter's parseFloat can read the value
			// back.
			NumberFormat mFormatter = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
			map.put("Search", model);
			// Stored as a formatted string with a dot in any locale, not a number, so the sort by
			// this key sees text such as "1534.2"; the adapter parses it back.
			map.put("ItemDistance", mFormatter.format(totalkm));
			items.add(map);			
		}
		// Called only for its effect on items; any return value is ignored.
		Utils.dataSorting(items, "ItemDistance");
		
		return items;
	}
	/* Distance Algorithm */
}
