/*
 * Lists the scenic spots stored in the bundled Hualien.db database for the app's language. The
 * area picked in the action bar spinner can narrow the list, and the rows are ordered by distance
 * from the device when a location is known. Each spinner selection reloads scenicLists from SQLite
 * on the UI thread and then starts a StartAsync task. The task copies the rows, builds sortedData
 * in the background and installs a new ScenicAdapter. A location update also starts a new task
 * over the current rows. Tapping a row sends its ScenicModel in an Intent to
 * ScenicContentFragment.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment's state lives in fields shared by the navigation callback, the location listener,
 * the async task and the adapter, all of which are inner classes.
 */
public class ScenicFragment extends SherlockListFragment{
	private LocationManager location_manager = null;
	private MyLocationListener listener = null;
	/**
	 * Holds the last known fix taken in onCreate and is replaced by each update; while it is null,
	 * SortDistance gives every row a distance of 0.
	 */
	private Location mylocation = null;
	//------database-----start
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	//------database-----end
	private List<ScenicModel> scenicLists = new ArrayList<ScenicModel>();
	/**
	 * Written in doInBackground and read in onPostExecute; it stays null until the first load that
	 * finds rows.
	 */
	private List<Map<String,Object>> sortedData = null;
	private ScenicAdapter adapter = null;
	/**
	 * Holds the most recently started task, so cancelling the loading dialog stops only that task.
	 */
	private StartAsync async = null;
	private ProgressDialog dialog = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	//--------rotate the screen----restore-----start
	public ScenicFragment(){
		// Keeps the instance across configuration changes such as rotation, so the loaded rows,
		// the sorted data and the adapter survive it.
		setRetainInstance(true);
	}
	
	//--------rotate the screen----restore-----end
	

	@Override
	public void onDetach() {
		//--------rotate the screen----clear cache memory----start
		imageLoader.clearMemoryCache();
		//--------rotate the screen----clear cache memory----end
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.list_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title view, list-mode navigation and spinner below are all set up on the activity's
		// action bar, so they replace whatever the activity had there.
		ActionBar actionBar = getSherlockActivity().getSupportActionBar(); 
		actionBar.setCustomView(R.layout.my_custom_title_one_button);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		//------------------select loading dialog---------start
		dialog = new ProgressDialog(getSherlockActivity());
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		// Cancelling the dialog with back cancels the running sort task as well.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(async != null)
					async.cancel(true);
			}
		});
		//------------------select loading dialog---------end
		
		if(Utils.CheckLocationService(getSherlockActivity())){
			// The location setup runs only when Utils reports that location service is available;
			// otherwise location_manager stays null and the later removeUpdates calls are skipped.
			listener = new MyLocationListener();
			location_manager = Utils.GetLocationManager(getSherlockActivity(), listener);
			// The network provider is preferred over GPS for the starting fix; the fix may still
			// be null if the provider has none.
			if(location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER ))
			{
				mylocation = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			else if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER ))
			{
				mylocation = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}
		
		SpinnerAdapter mSpinnerAdapter = 
				ArrayAdapter.createFromResource(getSherlockActivity(), 
						R.array.area, R.layout.my_spinner_item);

			
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
	          @Override
	          public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	        	  // Spinner position 0 means all areas, and positions 1 to 5 are used as the area
	        	  // value. The rows are reloaded synchronously before the task copies them.
	        	  initListResult(itemPosition);
	        	  async = new StartAsync();
	        	  async.execute("");
	        	  
	              return true;
	          }
	    };
	    
	    actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the listener from receiving updates while the fragment is paused.
		if(location_manager != null)
			location_manager.removeUpdates(listener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Stops location updates before leaving, so a late fix does not start a re-sort.
		if(location_manager != null)
			location_manager.removeUpdates(listener);
		Intent intent = new Intent(getSherlockActivity(), ScenicContentFragment.class);
		// Each list item is a map built by SortDistance, and its "Scenic" entry is the model.
		// ScenicModel is Serializable so it can travel as the "model" extra.
		ScenicModel model = (ScenicModel) ((Map<String, Object>)lv.getItemAtPosition(position)).get("Scenic");
		intent.putExtra("model", model);
		startActivity(intent);
	}

	/**
	 * Loads every Scenic row for the current language, narrowed to one area when area is 1 to 5,
	 * into scenicLists, replacing the previous contents.
	 */
	public void initListResult(int area){
		AssetsDatabaseManager.initManager(getSherlockActivity().getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		if(scenicLists.size() != 0)
		{
			scenicLists.clear();
		}
		String language = getResources().getString(R.string.language);
		
		// For example, a language string of zh-tw and area 3 give WHERE s_language = 'zh-tw' AND
		// s_area_name = '3'. Any area outside 1 to 5 leaves the area filter off.
		String sql = String.format("SELECT * FROM Scenic WHERE s_language = '%s'", language);
		switch(area)
		{
		case 0:
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			sql = String.format("%s AND s_area_name = '%s'",sql,area);
			break;
		}
		Cursor cursor = db.rawQuery(sql, null);
		int rows_num = cursor.getCount();

		if (rows_num != 0) {
			// Reads the rows by column index, so the mapping below depends on the column order of
			// the Scenic table.
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				ScenicModel scenic = new ScenicModel();
				// Get Database info
				scenic.s_id = cursor.getInt(0);
				scenic.s_name = cursor.getString(1);
				// The category is not read from the table and is set to "0" for every row; the
				// intro comes from column 2.
				scenic.s_category = "0";
				scenic.s_intro = cursor.getString(2);
				scenic.s_open_time = cursor.getString(3);
				scenic.s_address = cursor.getString(4);
				scenic.s_tel = cursor.getString(5);
				scenic.s_website = cursor.getString(6);
				scenic.s_latitude = cursor.getString(7);
				scenic.s_longitude = cursor.getString(8);
				// Only the traffic text is passed through Utils.ToDBC before it is stored.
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

				scenicLists.add(scenic);
				cursor.moveToNext();
			}

		}
		// The cursor and the database are closed once the rows are copied into models. No cursor
		// data is used after this line.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}
	/**
	 * Pairs each model with its distance in a map under the keys "Scenic" and "ItemDistance". With
	 * a location, the distances are formatted strings and the list is sorted by Utils.dataSorting.
	 * Without one, the order is kept and every distance is the Double 0.
	 */
	public List<Map<String,Object>> SortDistance(List<ScenicModel> list, Location myLocation)
	{
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		if(myLocation == null)
		{
			for(int i=0; i<list.size(); i++)
			{
				Map<String,Object> map = new HashMap<String,Object>();
				ScenicModel scenic = list.get(i);
		        double totalkm = 0;
		        map.put("Scenic", scenic);
		        map.put("ItemDistance", totalkm);  
		        items.add(map);
			}
			return items;
		}
		for(int i=0; i<list.size(); i++)
		{
			Map<String,Object> map = new HashMap<String,Object>();
			ScenicModel scenic = list.get(i);
	        // The stored latitude and longitude are text, so they are parsed to doubles here. The
	        // adapter reads the result as metres.
	        double totalkm = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), Double.valueOf(scenic.s_latitude), Double.valueOf(scenic.s_longitude));
	        // "###.#" keeps at most one decimal, e.g. 1234.56 becomes "1234.6", with a dot in any
	        // locale, because the sort and the adapter later parse this string back into a number.
	        NumberFormat mFormatter = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
	        map.put("Scenic", scenic);
	        map.put("ItemDistance", mFormatter.format(totalkm));  
	        items.add(map);
		}
		Utils.dataSorting(items,"ItemDistance");
		return items;
	}
	
	/**
	 * Handles one fix at a time: it stops updates on the first call, stores the fix, and re-sorts
	 * the current rows with it.
	 */
	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Removing updates first keeps later fixes from starting more sort tasks.
			location_manager.removeUpdates(listener);
			mylocation = location;
			// The new task replaces the reference to any earlier one, so the dialog's cancel
			// reaches only this task.
			async = new StartAsync();
			async.execute("");
		}
		@Override
		public void onProviderDisabled(String s) {
			
		}

		@Override
		public void onProviderEnabled(String s) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
		}
		
	}
	/**
	 * Holds one Scenic row as plain public fields, read by the adapter and passed to the content
	 * screen.
	 */
	public static class ScenicModel implements Serializable {
		public int s_id;
		public String s_name;
		public String s_category;
		public String s_intro;
		public String s_open_time;
		public String s_address;
		public String s_tel;
		public String s_website;
		public String s_latitude;
		public String s_longitude;
		public String s_traffic;
		public String s_ticket;
		public String s_language;
		public String s_area_name;
		public String s_recomd;
		public String s_tn_img;
		public String s_image1;
		public String s_image2;
		public String s_image3;
		public String s_listimg_id;

	}
	/**
	 * Sorts a copy of scenicLists by distance off the UI thread and then installs a new adapter,
	 * with a progress dialog shown while it runs.
	 */
	class StartAsync extends AsyncTask<String, String, String>{
		// The rows as they are when the task is made; the UI thread may reload scenicLists while
		// the sort runs.
		private List<ScenicModel> rows = new ArrayList<ScenicModel>(scenicLists);

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog when the task is cancelled.
			dialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			// With no rows and no earlier data, sortedData stays null and onPostExecute sets no
			// adapter.
			if(rows.size()!=0)
				sortedData = SortDistance(rows, mylocation);
			else
			{
				// An empty result gives an empty list in place of the previous data, leaving the
				// list of the shown adapter as it is; the error toast signals that nothing was found.
				if(sortedData != null)sortedData = new ArrayList<Map<String,Object>>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(sortedData != null)
			{
				adapter = new ScenicAdapter(getSherlockActivity(), sortedData);
				setListAdapter(adapter);
			}
			
			// The empty-data toast depends on scenicLists as it is when the task finishes, not on
			// the copied rows.
			if(scenicLists.size()==0)
			{
				Toast.makeText(getSherlockActivity(), R.string.error_empty_data, Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
		
	}
	/**
	 * Shows the maps from SortDistance as rows. It keeps the list object it is given and does not
	 * copy it.
	 */
	public class ScenicAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Map<String,Object>> dataArray;
		public ScenicAdapter(Context ct, List<Map<String,Object>> list){
			mInflater = LayoutInflater.from(ct);
			dataArray = list;
		}
		@Override
		public int getCount() {
			
			return dataArray.size();
		}
		@Override
		public Object getItem(int position) {
			
			return dataArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			// Inflates a row and finds its views only when there is no recycled view; recycled
			// rows reuse the ViewTag stored in their tag.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.scenic_list_item, null);
				viewTag = new ViewTag( 
						(ImageView)convertView.findViewById(R.id.scenic_list_img_view),
						(TextView) convertView.findViewById(R.id.scenic_list_title_view),
						(TextView) convertView.findViewById(R.id.scenic_list_distance_view),
						(TextView) convertView.findViewById(R.id.scenic_list_address_view),
						(TextView) convertView.findViewById(R.id.scenic_list_recomd_view)
						);
				convertView.setTag(viewTag);
			}
			else
				viewTag = (ViewTag) convertView.getTag();
			ScenicModel appInfo = (ScenicModel)dataArray.get(position).get("Scenic");
			String image_name;
			// For the zh-tw language, the image name comes from the id, for example s_id 12 gives
			// scenic_12; for other languages it comes from s_listimg_id.
			if(convertView.getResources().getString(R.string.language).equals("zh-tw"))
				image_name = "scenic_" + String.valueOf(appInfo.s_id);
			else
				image_name = "scenic_" + appInfo.s_listimg_id;
			
			int res = Utils.GetImageResId(ScenicFragment.this.getActivity(), image_name);
			// A resource id of 0 is taken as no matching drawable, and the none_img05 image is
			// shown instead.
			if(res != 0)
			{
				viewTag.icon.setImageResource(res);
			}else{
				int res1 = Utils.GetImageResId(ScenicFragment.this.getActivity(), "none_img05");
				viewTag.icon.setImageResource(res1);
			}
			
			viewTag.title.setText(appInfo.s_name);
			// ItemDistance is either a formatted string or the Double 0, and String.valueOf turns
			// 0 into "0.0". Values above 1000 are shown in kilometres, so "1234.6" becomes "1.2
			// km", while 850 shows "850 m" and exactly 1000 shows "1000 m".
			double totalkm = Float.parseFloat(String.valueOf(dataArray.get(position).get("ItemDistance")));
	        NumberFormat mFormatter = new DecimalFormat("###.#");
	        String distance;
	        if(totalkm>1000)
	        	distance = String.format("%s km", mFormatter.format(totalkm/1000));
	        else
	        	distance = String.format("%s m", mFormatter.format(totalkm));
			
			viewTag.distance.setText(distance);
			viewTag.address.setText(appInfo.s_address);
			viewTag.recomd.setText(appInfo.s_recomd);
			
			return convertView;
		}
		
		/**
		 * Holds the five child views of one row, so findViewById runs only when the row is
		 * inflated.
		 */
		class ViewTag {
			public ViewTag(ImageView icon,TextView title,TextView distance,TextView address,TextView recomd)
			{
				this.icon = icon;
				this.title = title;
				this.distance = distance;
				this.address = address;
				this.recomd = recomd;
			}
			ImageView icon;
			TextView title;
			TextView distance;
			TextView address;
			TextView recomd;
		}
	}
	
}
