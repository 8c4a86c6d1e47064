/*
 * Shows every place passed in the "model" extra as a marker on one map and fits the camera to them
 * all, despite being an activity named like a fragment. onCreate first sets up the back-button
 * action bar and layout, then copies the extra into dataList. It draws markers only after Google
 * Play services reports SUCCESS and the map is fetched. setTargetMarker needs that map, so it runs
 * only on that branch; otherwise an error dialog is shown.
 */
package com.melvitix.hualien.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a list of places (extra "model", ArrayList of MapDataModel) as markers on
 * one map, the camera fitting all of them.
 */
public class MapListFragment extends SherlockFragmentActivity {

	/**
	 * Serves as the Context for the Play services check and the error dialog.
	 */
	private MapListFragment context = this;
	/**
	 * Stays null when Play services is unavailable, and setTargetMarker is never reached then.
	 */
	private GoogleMap map = null;
	private List<MapDataModel> dataList = new ArrayList<MapDataModel>();

	/**
	 * 地點: latitude and longitude are decimal degrees as text.
	 */
	public static class MapDataModel implements Serializable {
		/**
		 * Instances travel inside an Intent extra as Serializable.
		 */
		private static final long serialVersionUID = 1L;
		public String title;
		public String subject;
		public String latitude;
		public String longitude;
	}

	/**
	 * The Serializable extra is cast to a generic ArrayList, which the compiler cannot check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Home is a back button.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);
		txt.setText(R.string.aboriginel_title);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		// 設置 View
		setContentView(R.layout.map_fragment);

		// The starting intent must carry this extra; addAll copies its places into dataList.
		ArrayList<MapDataModel> model = (ArrayList<MapDataModel>) getIntent().getSerializableExtra("model");
		dataList.addAll(model);

		// Any result other than SUCCESS, such as a missing or outdated service, takes the
		// error-dialog branch.
		int checkPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (checkPlayServices == ConnectionResult.SUCCESS) {
			// 初始化地圖
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			// 顯示 marker
			setTargetMarker();
		} else {
			// 錯誤訊息
			Utils.ShowErrorDialog(context,
					getResources().getString(R.string.error_dialog_title),
					getResources().getString(R.string.error_map_service_is_disabled));
		}
	}

	/**
	 * Home shows the back icon set in onCreate, so it closes this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One marker per place (title, snippet = subject), then the camera fits them all.
	 */
	private void setTargetMarker() {

		// LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
		// the map without markers and the camera untouched.
		if (dataList.size() == 0)
			return;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (MapDataModel row : dataList) {
			// Text that is not a number throws NumberFormatException here.
			LatLng latLng = new LatLng(Double.parseDouble(row.latitude),
					Double.parseDouble(row.longitude));
			map.addMarker(new MarkerOptions()
					.position(latLng)
					.title(row.title)
					.snippet(row.subject)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_att)));
			// The bounds grow to cover every place's position.
			builder.include(latLng);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Keeps markers 60 pixels away from the edges of the fitted area.
		int padding = 60;
		// Passing the screen size allows the bounds update before the map view has been laid out.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
				metrics.widthPixels, metrics.heightPixels, padding));
	}
}
