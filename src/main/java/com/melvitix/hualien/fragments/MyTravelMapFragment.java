/*
 * Shows the places of one saved trip as markers on a Google map. onCreate reads a trip id from the
 * intent and runs initMap, initTravelResult and setTargetMarker in that order, but only when Utils
 * reports internet and location service available and Play services answer SUCCESS. The order
 * matters: the map must exist before markers are added, and schedulList must be filled before
 * markers are built from it. initTravelResult fills schedulList from two joined queries, and
 * setTargetMarker turns each row into an icon marker and fits the camera around them all. The
 * first location fix redraws the same markers, and finish, onPause and onDestroy each stop
 * location updates.
 */
package com.melvitix.hualien.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.fragments.MyTravelFragment.MySchedulModel;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MyTravelMapFragment extends SherlockFragmentActivity {

	private MyTravelMapFragment context = this;
	private GoogleMap map = null;
	private LocationManager location_manager = null;
	private MyLocationListener listener = null;

	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;

	/**
	 * Trip rows, filled once by initTravelResult and read by setTargetMarker on the first draw and
	 * again after a location fix; scenic rows come before shop rows.
	 */
	private List<MySchedulModel> schedulList = new ArrayList<MySchedulModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.btn_back));
		ImageView backView = (ImageView) findViewById(android.R.id.home);
		backView.setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		// The caller passes a string resource id for the title; without it the target-location
		// string is shown.
		int mapTitle = getIntent().getIntExtra("mapTitle",
				R.string.target_localtion);
		String navMapTitle = getResources().getString(mapTitle);
		txt.setText(navMapTitle);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		// 設置 View
		setContentView(R.layout.map_fragment);

		// TravelId arrives as a string extra, so a missing or non-numeric value throws here,
		// before any map work.
		int travelId = Integer.parseInt(getIntent().getStringExtra("TravelId"));

		// 網路檢測
		if (Utils.checkInternet(context) == true
				&& Utils.CheckLocationService(context) == true) {
			int checkPlayServices = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
			if (checkPlayServices == ConnectionResult.SUCCESS) {

				listener = new MyLocationListener();

				// The same listener object is later given to removeUpdates, so listener and
				// location_manager must stay paired.
				location_manager = Utils.GetLocationManager(context, listener);

				// 初始化地圖
				initMap();

				// 取得 DB 資料
				initTravelResult(travelId);

				// 顯示行程 marker
				setTargetMarker();

			} else {

				String title = getResources().getString(
						R.string.error_dialog_title);
				String message = getResources().getString(
						R.string.error_map_service_is_disabled);
				// 錯誤訊息
				Utils.ShowErrorDialog(context, title, message);
			}
		} else {

			// Layout
			setContentView(R.layout.content_frame);

			String title = getResources()
					.getString(R.string.error_dialog_title);
			String message = getResources().getString(
					R.string.error_location_service_is_disabled);
			// 錯誤訊息
			Utils.ShowErrorDialog(context, title, message);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// location_manager stays null when the checks in onCreate failed, so updates are only
		// removed if they were requested.
		if (location_manager != null) {
			location_manager.removeUpdates(listener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (location_manager != null) {
			location_manager.removeUpdates(listener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (location_manager != null) {
			location_manager.removeUpdates(listener);
		}
	}

	/**
	 * Columns are read by position, so each index depends on the column order of TravelSchedul
	 * followed by Scenic or Shop in the SELECT * result.
	 */
	private void initTravelResult(int id) {

		// 取得 DB 資料
		AssetsDatabaseManager.initManager(context.getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		// 取得行程裡 景點
		String sql1 = "SELECT * FROM TravelSchedul INNER JOIN Scenic ON (TravelSchedul.unit_id = Scenic.s_id) "
				+ "WHERE TravelSchedul.travel_id = ? AND TravelSchedul.unit_type='0'";
		Cursor cursor1 = db
				.rawQuery(sql1, new String[] { String.valueOf(id) });
		int rows_num = cursor1.getCount();
		if (rows_num != 0) {
			cursor1.moveToFirst();

			// Walks exactly getCount rows, advancing the cursor once per pass.
			for (int i = 0; i < rows_num; i++) {
				MySchedulModel mdl = new MySchedulModel();
				mdl.travel_id = cursor1.getInt(0);
				mdl.day = cursor1.getString(3);
				mdl.arrival = cursor1.getString(4);
				mdl.s_id = cursor1.getInt(6);
				mdl.s_name = cursor1.getString(7);
				mdl.s_intro = cursor1.getString(8);
				mdl.s_address = cursor1.getString(10);
				mdl.s_latitude = cursor1.getString(13);
				mdl.s_longitude = cursor1.getString(14);
				mdl.s_tn_img = cursor1.getString(20);
				mdl.s_category = "0";
				mdl.s_distance = "";
				mdl.s_header_cell = "0";
				mdl.s_header_unscheduled = "0";

				schedulList.add(mdl);

				cursor1.moveToNext();
			}
		}
		cursor1.close();

		// The language string comes from the current resources, so only shop rows written in the
		// app's display language are returned.
		String language = getResources().getString(R.string.language);

		// 取得行程裡 美食.住宿.紀念品
		String sql2 = "SELECT * FROM TravelSchedul INNER JOIN Shop ON (TravelSchedul.unit_id = Shop.s_id) "
				+ "WHERE TravelSchedul.travel_id = ? AND TravelSchedul.unit_type = Shop.s_category AND Shop.s_language = ?";
		Cursor cursor2 = db.rawQuery(sql2, new String[] { String.valueOf(id),
				language });
		rows_num = cursor2.getCount();
		if (rows_num != 0) {
			cursor2.moveToFirst();

			for (int i = 0; i < rows_num; i++) {
				MySchedulModel mdl = new MySchedulModel();
				mdl.travel_id = cursor2.getInt(0);
				mdl.day = cursor2.getString(3);
				mdl.arrival = cursor2.getString(4);
				mdl.s_id = cursor2.getInt(6);
				mdl.s_name = cursor2.getString(7);
				mdl.s_category = cursor2.getString(8);
				mdl.s_intro = cursor2.getString(9);
				mdl.s_address = cursor2.getString(11);
				mdl.s_latitude = cursor2.getString(15);
				mdl.s_longitude = cursor2.getString(16);
				mdl.s_tn_img = cursor2.getString(18);
				mdl.s_distance = "";
				mdl.s_header_cell = "0";
				mdl.s_header_unscheduled = "0";

				schedulList.add(mdl);

				cursor2.moveToNext();
			}
		}
		cursor2.close();

		// The database is closed only after both cursors are read and closed, since every value
		// has already been copied into the models.
		dbManager.closeDatabase("Hualien.db");

	}

	private void initMap() {

		// The map fragment lives in the map_fragment layout, so this must run after
		// setContentView.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
	}

	private void setTargetMarker() {

		// With no rows, neither markers nor a camera move are made.
		if (schedulList.size() == 0)
			return;

		List<Marker> markers = new ArrayList<Marker>();

		for (int i = 0; i < schedulList.size(); i++) {

			final MySchedulModel row = schedulList.get(i);

			// 設置 MarkerOption
			MarkerOptions options = new MarkerOptions();

			// 設置 Marker 圖示
			int days, type;
			// Day and category are stored as text and parsed here, so a non-numeric value throws.
			days = Integer.parseInt(row.day);
			type = Integer.parseInt(row.s_category);

			switch (type) {
			case 1:
				// 美食
				String imgStr1 = String.format("icon_map_day0%s_food", days);
				int id1 = getResources().getIdentifier(imgStr1, "drawable",
						getPackageName());
				options.icon(BitmapDescriptorFactory.fromResource(id1));
				break;
			case 2:
				// 住宿
				String imgStr2 = String.format("icon_map_day0%s_stay", days);
				int id2 = getResources().getIdentifier(imgStr2, "drawable",
						getPackageName());
				options.icon(BitmapDescriptorFactory.fromResource(id2));
				break;
			case 3:
				// 紀念品
				String imgStr3 = String.format("icon_map_day0%s_gift", days);
				int id3 = getResources().getIdentifier(imgStr3, "drawable",
						getPackageName());
				options.icon(BitmapDescriptorFactory.fromResource(id3));
				break;
			// Any category other than 1, 2 or 3, including the scenic "0", gets the attraction
			// icon.
			default:
				// 景點
				String imgStr4 = String.format("icon_map_day0%s_att", days);
				int id4 = getResources().getIdentifier(imgStr4, "drawable",
						getPackageName());
				options.icon(BitmapDescriptorFactory.fromResource(id4));
				break;
			}

			// 設置 Marker 位置
			float latitude, longtitude;
			// Coordinates are stored as text and parsed to float, so they keep float precision
			// before LatLng widens them to double.
			latitude = Float.parseFloat(row.s_latitude);
			longtitude = Float.parseFloat(row.s_longitude);
			LatLng latLng = new LatLng(latitude, longtitude);
			options.position(latLng);

			// 設置 Marker 標題
			options.title(row.s_name);
			options.snippet(row.s_address);

			// 設置 MarkerOptions
			Marker marker = map.addMarker(options);
			markers.add(marker);
		}

		// The bounds are grown to include each marker position, so the resulting box covers every
		// stop of the trip.
		if (markers.size() != 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Marker m : markers) {
				builder.include(m.getPosition());
			}
			LatLngBounds bounds = builder.build();

			// Passing the screen size in pixels with zero padding lets newLatLngBounds frame the
			// bounds without waiting for the map view to be laid out.
			int padding = 0;
			DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
					width, height, padding);
			map.moveCamera(cu);
		}
	}

	/**
	 * One inflated view is reused for every marker. Because getInfoWindow returns a view, it
	 * replaces the whole default window, and getInfoContents is not consulted.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private View mWindow = getLayoutInflater().inflate(
				R.layout.custom_map_info_window, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/**
		 * A null title or snippet is set to empty text, so the reused view does not keep the
		 * previous marker's text.
		 */
		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}

	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			// Updates are removed first, so only the first fix triggers a redraw. clear drops
			// every marker before setTargetMarker adds them again from schedulList, which keeps
			// them from being duplicated.
			location_manager.removeUpdates(listener);

			// 清除
			map.clear();

			// 重新顯示行程 marker
			setTargetMarker();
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
}
