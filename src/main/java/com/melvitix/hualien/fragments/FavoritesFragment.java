/*
 * Lists the saved favourites from the bundled Hualien database, looking each one up in the Scenic
 * or Shop table, ordering them by distance from the device and showing a delete button on every
 * row. onCreate fills favoritesLists through initListResult. StartAsync then turns that list into
 * sortedData via SortDistance, and FavoritesAdapter reads sortedData. The first location fix from
 * MyLocationListener reruns the task with the new position. Tapping a row copies the favourite
 * into a scenic or shop model and opens the matching content screen, while the delete button
 * removes the favourite from the database and from both lists. Category "0" marks a scenic spot
 * everywhere here; any other value is a shop category.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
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

public class FavoritesFragment extends SherlockListFragment {

	/**
	 * Shows the favourites count; it is set in onCreateView and updated after each delete.
	 */
	private TextView countView;
	
	private LocationManager location_manager = null;

	private MyLocationListener listener = null;
	/**
	 * Last known fix or the newest update. It stays null when location service is off or no
	 * provider has a fix, and then every distance is zero.
	 */
	private Location mylocation = null;

	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;

	/**
	 * Lets the adapter's delete listener call setCountTitle on this fragment.
	 */
	private FavoritesFragment favorites = this;
	/**
	 * Favourites in database order, rebuilt from scratch by initListResult.
	 */
	private List<FavoritesModel> favoritesLists = new ArrayList<FavoritesModel>();
	/**
	 * Rows of the list, each a map with "Favorites" (the model) and "ItemDistance". The adapter
	 * reads this field directly, and it stays null until the first task finishes.
	 */
	private List<Map<String, Object>> sortedData = null;

	private FavoritesAdapter adapter = null;

	private StartAsync async = null;
	private ProgressDialog dialog = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
    /**
     * A retained instance keeps the loaded lists and any running task when the activity is
     * re-created, so onCreate does not run again for a configuration change.
     */
    public FavoritesFragment() {
    	
    	//設置碎片是否保存實例
        setRetainInstance(true);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.favorites_list, container, false);
    	countView = (TextView) v.findViewById(R.id.favorites_count_view);
        // The count comes from favoritesLists, which onCreate has already filled, because onCreate
        // runs before onCreateView.
        countView.setText(String.format("%s%s", String.valueOf(favoritesLists.size()), getResources().getString(R.string.favoritesCount)));
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.my_custom_title_one_button);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView txt = (TextView) actionBar.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_love);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		// StartAsync.onPreExecute shows this dialog; cancelling it with back also cancels the
		// running task.
		dialog = new ProgressDialog(getSherlockActivity());
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (async != null) {
					async.cancel(true);
				}
			}
		});
		// The network provider is preferred over GPS for the starting last-known location, and
		// either may return null.
		if (Utils.CheckLocationService(getActivity())) {
			listener = new MyLocationListener();
			// The listener passed here is the one removed in onPause and in onListItemClick.
			location_manager = Utils.GetLocationManager(getActivity(), listener);
			if (location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				mylocation = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			else if (location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				mylocation = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		
		// Loading runs synchronously on the main thread before the task starts, so the task only
		// computes distances and sorts.
		initListResult();
		async = new StartAsync();
		async.execute("");
	}

	@Override
	public void onPause() {
		super.onPause();
		// location_manager is null when location service was off in onCreate.
		if (location_manager != null) {
			// stop receiving location updates
			location_manager.removeUpdates(listener);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The loading dialog belongs to the activity being left, and the task's result would
		// reach a fragment with no activity: both end here.
		if (async != null)
			async.cancel(true);
		dialog.dismiss();
	}
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Returning false leaves menu handling to the activity.
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Updates stop before leaving, so a later fix does not rerun the sort while the detail
		// screen is open.
		if (location_manager != null) {
			// stop receiving location updates
			location_manager.removeUpdates(listener);
		}
		
		// Each list item is a map built by SortDistance, with the model stored under "Favorites".
		@SuppressWarnings("unchecked")
		FavoritesFragment.FavoritesModel model = (FavoritesFragment.FavoritesModel) ((Map<String, Object>) lv.getItemAtPosition(position)).get("Favorites");
		Intent intent = null;
		
		// A scenic spot opens ScenicContentFragment with a ScenicModel. Website, traffic, ticket
		// and area name are copied only in this branch, and "favorites" is passed as the string
		// "true".
		if (model.s_category.equals("0")) {
			intent = new Intent(getActivity(), ScenicContentFragment.class);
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

		} else {
			// A shop keeps the category the favourite was saved under, and adds town and fax to
			// the copied fields.
			intent = new Intent(getActivity(), ShopContentFragment.class);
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
	
	//查詢Favorites資料庫
	public void initListResult() {
		// Fills favoritesLists from the Favorites table, where column 0 is the item id and column
		// 1 its type. The database opened here is closed at the end, and initScenicModel and
		// initShopModel rely on db being open, so they run inside this method.
		AssetsDatabaseManager.initManager(getActivity().getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		//檢查收藏清單是否為空
		if (favoritesLists.size() != 0)
			favoritesLists.clear();

		String sql = "SELECT * FROM Favorites";
		Cursor cursor = db.rawQuery(sql, null);
		// With zero rows favoritesLists stays empty, and StartAsync then shows the empty-data
		// toast.
		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				//判斷為景點資料或商家資料
				if (cursor.getString(1).equals("0")) {
					// A favourite whose target row is missing adds nothing, so the list can be
					// shorter than the Favorites table.
					initScenicModel(cursor.getInt(0));
				} else {
					initShopModel(cursor.getInt(0), cursor.getString(1));
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}
	
	// 取得Scenic資料庫內容
	public void initScenicModel(int id) {
		// Fields are read from fixed column positions of Scenic, so a change in that table's
		// column order shifts them; s_traffic passes through Utils.ToDBC first.
		String sql = "SELECT * FROM Scenic WHERE s_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});

		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			FavoritesModel fav = new FavoritesModel();
			fav.s_id = cursor.getInt(0);
			fav.s_category = "0";
			fav.s_name = cursor.getString(1);
			fav.s_intro = cursor.getString(2);
			fav.s_open_time = cursor.getString(3);
			fav.s_address = cursor.getString(4);
			fav.s_tel = cursor.getString(5);
			fav.s_website = cursor.getString(6);
			fav.s_latitude = cursor.getString(7);
			fav.s_longitude = cursor.getString(8);
			fav.s_traffic = Utils.ToDBC(cursor.getString(9));
			fav.s_ticket = cursor.getString(10);
			fav.s_language = cursor.getString(11);
			fav.s_area_name = cursor.getString(12);
			fav.s_tn_img = cursor.getString(14);
			fav.s_image1 = cursor.getString(15);
			fav.s_image2 = cursor.getString(16);
			fav.s_image3 = cursor.getString(17);
			
			favoritesLists.add(fav);
		}
		cursor.close();
	}
	//取得Shop資料庫內容
	public void initShopModel(int id, String type) {
		Cursor cursor;
		String[] categoryItem;
		String language = getResources().getString(R.string.language);
		// The match uses both id and the language string resource, so only the row for the current
		// locale is taken.
		String sql = "SELECT * FROM Shop WHERE s_id = ? AND s_language = ?";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(id), language});
		int rows_num = cursor.getCount();
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				FavoritesModel fav = new FavoritesModel();
				boolean isData = false;
				// Column 2 holds comma-separated categories, and a row is kept only if one of them
				// equals type exactly. Example: with type "3", the value "1,3" splits into "1" and
				// "3" and matches, while "13" does not.
				categoryItem = cursor.getString(2).split(",");
				for (int j = 0; j < categoryItem.length; j++) {
					if (type.equals(categoryItem[j])) {
						isData = true;
						break;
					}
				}

				// 判斷現在的資料是否為需要的類別
				if (!isData) {
					// A skipped row must still advance the cursor, or the next pass would test the
					// same row again.
					cursor.moveToNext();
					continue;
				}

				fav.s_id = cursor.getInt(0);
				fav.s_name = cursor.getString(1);
				// s_category takes the favourite's single type, not column 2, so the delete button
				// can match the Favorites row.
				fav.s_category = type;
				fav.s_intro = cursor.getString(3);
				fav.s_town = cursor.getString(4);
				fav.s_address = cursor.getString(5);
				fav.s_tel = cursor.getString(6);
				fav.s_fax = cursor.getString(7);
				fav.s_open_time = cursor.getString(8);
				fav.s_latitude = cursor.getString(9);
				fav.s_longitude = cursor.getString(10);
				fav.s_language = cursor.getString(11);
				fav.s_tn_img = cursor.getString(12);
				fav.s_image1 = cursor.getString(13);
				fav.s_image2 = cursor.getString(14);
				fav.s_image3 = cursor.getString(15);
				
				favoritesLists.add(fav);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	//設置列表文字標題
	public void setCountTitle(int num) {
		// Called after each delete with the remaining row count.
		countView.setText(String.format("%s%s", String.valueOf(num), getResources().getString(R.string.favoritesCount)));
	}
	
	// 利用距離排序
	public List<Map<String, Object>> SortDistance(List<FavoritesModel> list,
			Location myLocation) {
		// Pairs each favourite with a distance in one map per item and returns the new list; the
		// input list is left in its order.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		FavoritesModel fav;

		//當位置資訊為空值時使用預設距離
		if (myLocation == null) {
			// Without a location, every distance is the double 0 and the order is kept; the
			// adapter shows this as "0 m".
			for (int i = 0; i < list.size(); i++) {
				map = new HashMap<String, Object>();
				fav = list.get(i);
				double totalkm = 0;

				map.put("Favorites", fav);
				map.put("ItemDistance", totalkm);
				items.add(map);
			}
			return items;
		}

		for (int i = 0; i < list.size(); i++) {
			map = new HashMap<String, Object>();
			fav = list.get(i);
			double totalkm = 0;

			// Coordinates are stored as text, and a blank or unparsable value throws, leaving that
			// item at distance 0.
			try {
				double latitude = Double.parseDouble(fav.s_latitude.trim());
				double longitude = Double.parseDouble(fav.s_longitude.trim());
				totalkm = Utils.getDistance(myLocation.getLatitude(),
						myLocation.getLongitude(), latitude, longitude);
			} catch (Exception e) {
			}

			// The distance is stored as text rounded to one decimal, e.g. 1234.56 becomes
			// "1234.6"; the adapter parses it back.
			NumberFormat mFormatter = new DecimalFormat("###.#");
			map.put("Favorites", fav);
			map.put("ItemDistance", mFormatter.format(totalkm));
			items.add(map);
		}
		// Reorders items in place by the ItemDistance key through Utils.dataSorting.
		Utils.dataSorting(items, "ItemDistance");

		return items;
	}
	
	/**
	 * Sorts the favorites off the main thread and attaches a fresh adapter when done; it runs once
	 * on create and again on the first location fix.
	 */
	class StartAsync extends AsyncTask<String, String, String> {
		/**
		 * Holds the doInBackground result so onPostExecute can publish it on the main thread.
		 */
		private List<Map<String, Object>> sorted = null;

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

			// With no favourites, sorted stays null, which onPostExecute treats as an empty
			// result.
			if (favoritesLists.size() != 0) {
				sorted = SortDistance(favoritesLists, mylocation);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// The adapter's list is replaced here, on the main thread. With no favorites an
			// earlier result is emptied, so the adapter shows no rows.
			if (sorted != null)
				sortedData = sorted;
			else if (sortedData != null)
				sortedData.clear();
			// A new adapter is attached on each run instead of notifying the old one.
			if (sortedData != null) {
				adapter = new FavoritesAdapter(getActivity());
				setListAdapter(adapter);
			}

			if (favoritesLists.size() == 0) {
				Toast.makeText(getSherlockActivity(), R.string.error_empty_data, 
						      Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog when the task is cancelled, for example from onDetach.
			dialog.cancel();
		}
	}
	
	/**
	 * Takes a single fix: it removes itself on the first update, then re-sorts with the new
	 * location.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			location_manager.removeUpdates(listener);
			mylocation = location;
			
			// The sort is rerun only when there are favourites to order.
			if (favoritesLists.size() != 0) {
				async = new StartAsync();
				async.execute("");
			}
			 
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
	
	/**
	 * One flat model for both kinds. Website, traffic, ticket and area name are filled for scenic
	 * spots; town and fax are filled for shops.
	 */
	public class FavoritesModel implements Serializable {
		public int s_id;
		public String s_category;
		public String s_name;
		public String s_intro;
		public String s_open_time;
		public String s_address;
		public String s_tel;
		public String s_website;
		public String s_town;
		public String s_fax;
		public String s_latitude;
		public String s_longitude;
		public String s_traffic;
		public String s_ticket;
		public String s_language;
		public String s_area_name;
		public String s_tn_img;
		public String s_image1;
		public String s_image2;
		public String s_image3;

	}
	
	/**
	 * Reads the fragment's sortedData field on every call, so a row removed there disappears after
	 * notifyDataSetChanged.
	 */
	public class FavoritesAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Kept for the click listener, where this would refer to the listener.
		 */
		private FavoritesAdapter adapter = this;

		public FavoritesAdapter(Context ct) {
			mInflater = LayoutInflater.from(ct);
		}

		public int getCount() {
			return sortedData.size();
		}

		@Override
		public Object getItem(int position) {
			return sortedData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder cached on each row view, so findViewById runs only when a row is first inflated.
		 */
		class ViewTag {
			ImageView icon;
			TextView title;
			TextView distance;
			TextView address;
			ImageButton delBtn;

			public ViewTag(ImageView icon, TextView title, TextView distance,
					       TextView address, ImageButton delBtn) {
				this.icon = icon;
				this.title = title;
				this.distance = distance;
				this.address = address;
				this.delBtn = delBtn;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorites_list_item,
						null);

				ImageView icon = (ImageView) convertView
						.findViewById(R.id.favorites_list_img_view);
				TextView title = (TextView) convertView
						.findViewById(R.id.favorites_list_title_view);
				TextView distance = (TextView) convertView
						.findViewById(R.id.favorites_list_distance_view);
				TextView address = (TextView) convertView
						.findViewById(R.id.favorites_list_address_view);
				ImageButton delBtn = (ImageButton) convertView
						.findViewById(R.id.favorites_del_btn);

				viewTag = new ViewTag(icon, title, distance, address, delBtn);
				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}

			final FavoritesFragment.FavoritesModel appInfo = (FavoritesFragment.FavoritesModel) sortedData
					.get(position).get("Favorites");

			// The placeholder is set first because a recycled view may still show the previous
			// row's image.
			viewTag.icon.setImageResource(R.drawable.none_img);
			// The thumbnail loads only when its URL is non-empty and the device is online, and
			// fades in over 500 ms once a bitmap arrives.
			if (appInfo.s_tn_img != "" && !appInfo.s_tn_img.equals("")
					&& Utils.checkInternet(getSherlockActivity())) {
				imageLoader.displayImage(appInfo.s_tn_img, viewTag.icon,
						new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								FadeInBitmapDisplayer.animate(imageView, 500);
							}
						}
					});
			}
			viewTag.title.setText(appInfo.s_name);

			String distance;
			NumberFormat mFormatter;
			// The value is treated as metres: "1500" shows as "1.5 km" and "800" as "800 m".
			double totalkm = Float.parseFloat(String.valueOf(sortedData.get(
					position).get("ItemDistance")));
			mFormatter = new DecimalFormat("###.#");
			if (totalkm > 1000) {
				totalkm = totalkm / 1000;
				distance = String.format("%s km", mFormatter.format(totalkm));
			} else
				distance = String.format("%s m", mFormatter.format(totalkm));

			viewTag.distance.setText(distance);
			viewTag.address.setText(appInfo.s_address);
			// The row position is stored on the button and read back at click time, so the click
			// removes the index the row currently shows.
			viewTag.delBtn.setTag(position);
			
			viewTag.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int status = 0;
					AssetsDatabaseManager.initManager (v.getContext().getApplicationContext());
					dbManager = AssetsDatabaseManager.getManager();
					db = dbManager.getDatabase("Hualien.db");
					// The id is formatted into the where clause and the type is bound as an
					// argument; both must match the Favorites row of this item.
					String where = String.format("id=%s AND type=?", appInfo.s_id);
					
					status = db.delete("Favorites", where, new String[]{appInfo.s_category});
					// The row is removed from the lists only when the database delete hit at least
					// one row.
					if (status > 0) {
						favoritesLists.remove(appInfo);
						// Only the clicked row leaves sortedData; the adapter is then redrawn and
						// the count label updated to the new size.
						sortedData.remove(Integer.parseInt(v.getTag().toString()));
						adapter.notifyDataSetChanged();
						favorites.setCountTitle(sortedData.size());
					}
					dbManager.closeDatabase("Hualien.db");
				}
			});
			return convertView;
		}
	}
}
