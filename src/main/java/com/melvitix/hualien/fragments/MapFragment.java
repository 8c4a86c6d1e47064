/*
 * An activity that shows a Google map with a marker for the place passed in the intent and draws a
 * driving route to it from the device's location. onCreate reads title, address, category and a
 * "lat,lng" point from the intent. Only when network, location service and Google Play services
 * are all available does it build the map, marker and location listener. DrawLineAsync requests
 * the route once a location is known: either the last known location found in initMap, or the
 * first fix delivered to MyLocationListener, which then stops updates and redraws. Location
 * updates are removed on pause, finish and destroy, and requested again on resume while no
 * location is known.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MapFragment extends SherlockFragmentActivity {
	private GoogleMap map = null;
	private LocationManager location_manager = null;
	private MyLocationListener listener = null;
	private Location mylocation = null;
	private ProgressDialog dialog = null;
	private DrawLineAsync async = null;
	/**
	 * Holds the activity so the inner classes and listeners can pass it as a Context.
	 */
	private MapFragment context = this;
	
	private String target_name = null;
	private String target_address = null;
	private String target_category = null;
	/**
	 * Parsed from the "point" extra; stays null when the services check fails and the map is never
	 * set up.
	 */
	private Double target_nlat = null;
	private Double target_elng = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		int padding = 40;
		((ImageView)findViewById(android.R.id.home)).setPadding(padding, 0, 0, 0);
		
		TextView txt = (TextView)findViewById(R.id.nav_bar_title);
		// Falls back to a default title resource when the caller passed no "mapTitle".
		int mapTitle = getIntent().getIntExtra("mapTitle", R.string.target_localtion);
		String navMapTitle = getResources().getString(mapTitle);
		txt.setText(navMapTitle);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		setContentView(R.layout.map_fragment);
		
		target_name = getIntent().getStringExtra("title");
		target_address = getIntent().getStringExtra("address");
		// Category defaults to "0", which setTargetMarker maps to the attraction icon.
		target_category = getIntent().getExtras().getString("category", "0");
		String target_point = getIntent().getStringExtra("point");
		
		dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		// The dialog is shown only from onPreExecute, so async is already set when the user
		// cancels it; cancelling stops the route task.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface diag) {
            	async.cancel(true);
            }
        });
		
		if(Utils.checkInternet(context) && Utils.CheckLocationService(context)){
			int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	        if (code == ConnectionResult.SUCCESS) {
	        	// Expects the point in the form "lat,lng"; for example "23.97,121.60" gives 23.97
	        	// and 121.60.
	        	String[] array = target_point.split(",");
	        	
	        	target_nlat = Double.valueOf(array[0]);
	        	target_elng = Double.valueOf(array[1]);
	        	
	        	listener = new MyLocationListener();
		        // The listener is created first because it is handed to the manager here and later
		        // passed to removeUpdates.
		        location_manager = Utils.GetLocationManager(context, listener);
		        // initMap must run before setTargetMarker, which draws on the map it assigns.
		        initMap();
		        setTargetMarker();
	        }else{
	        	Utils.ShowErrorDialog(context, 
	        			getResources().getString(R.string.error_dialog_title),
	        			getResources().getString(R.string.error_map_service_is_disabled));
	        }
        }else{
        	// Replaces the map layout; location_manager stays null, so the removeUpdates calls in
        	// the lifecycle methods are skipped.
        	setContentView(R.layout.content_frame);
        	Utils.ShowErrorDialog(context, 
        			getResources().getString(R.string.error_dialog_title),
        			getResources().getString(R.string.error_location_service_is_disabled));
        }
	}

	@Override
	public void finish() {
		super.finish();
		if(location_manager != null){
			location_manager.removeUpdates(listener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		// The action bar home icon acts as a back button and closes the activity.
		if(item.getItemId() == android.R.id.home){
			finish();
			returnValue = true;
		}else{
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(location_manager != null){
			location_manager.removeUpdates(listener);
		}
		//路線仍在載入時，取消工作並關閉對話框，不再畫到已關閉的畫面上
		if(async != null){
			async.cancel(true);
		}
		// The dialog is created in onCreate before any branch, so it is never null here.
		dialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(location_manager != null){
			location_manager.removeUpdates(listener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//尚未定位時，回到畫面後繼續等定位更新
		if(location_manager != null && mylocation == null){
			Utils.GetLocationManager(context, listener);
		}
	}
	
	private void initMap(){
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		map = fragment.getMap();
		
		//地圖類型
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		//顯示 MyLocation 圖
		map.setMyLocationEnabled(true);
		
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        
        // The network provider is preferred over GPS; if neither is enabled, mylocation stays null
        // and the route waits for a location update.
        if(location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
        	mylocation = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }else if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
        	mylocation = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        
        //沒有最後位置時，等定位更新後再畫路線
        if(mylocation != null){
        	async = new DrawLineAsync();
        	async.execute("");
        }
	}
	
	private void setTargetMarker(){
		int icon_category = R.drawable.icon_map_att;
		// "0" maps to the attraction icon, "1" to food, "2" to stay and "3" to gift; any other
		// value keeps the attraction default.
		if(target_category.equals("0")){
			icon_category = R.drawable.icon_map_att;
		}else if(target_category.equals("1")){
			icon_category = R.drawable.icon_map_food;
		}else if(target_category.equals("3")){
			icon_category = R.drawable.icon_map_gift;
		}else if(target_category.equals("2")){
			icon_category = R.drawable.icon_map_stay;
		}
		
		//顯示標記
    	map.addMarker(new MarkerOptions()
    			.position(new LatLng(target_nlat, target_elng))
    			.title(target_name)
    			.snippet(target_address)
    			.icon(BitmapDescriptorFactory.fromResource(icon_category)));
        
		//移動地圖至所點選地點位置，並改變放大比例(放大比率:0~21，愈大表示地圖拉近愈多)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(target_nlat, target_elng), 15));
	}
	
	//畫線
	private void DrawLine(List<LatLng> Pointlists){
		// With n points, n-1 two-point segments are drawn; for example, 3 points give 2 polylines.
		// The later width(10) call is the width in effect.
		if(Pointlists != null && Pointlists.size() != 0){
			for (int i = 0; i < Pointlists.size() - 1; i++) {
				map.addPolyline(new PolylineOptions()
				.add(Pointlists.get(i), Pointlists.get(i + 1))
				.width(5).color(Color.BLUE).width(10));
			}
		}else{
			// A null or empty list, for example when no route was found, shows an error dialog
			// instead of drawing.
			Utils.ShowErrorDialog(context, 
					getResources().getString(R.string.error_dialog_title),
					getResources().getString(R.string.error_directions));
		}
	}
	
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * One inflated view is reused for every marker's info window and refilled by render each
		 * time.
		 */
		private final View mWindow = getLayoutInflater().inflate(R.layout.custom_map_info_window, null);

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a view here replaces the whole info window, so getInfoContents is not
			// consulted.
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Use this if you want to only change the Title, Snippet, or both
			// the Title and Snippet but keep the same background and borders.
			return null;
		}

		private void render(Marker marker, View view) {
			String title = marker.getTitle(); 
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleUi.setText(titleText);
			} else {
				// Clearing the text keeps the reused view from showing a previous marker's title.
				titleUi.setText("");
			}
			
			String snippet = marker.getSnippet();
			TextView snippetUi =  ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}
	
	class DrawLineAsync extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread.
		 */
		List<LatLng> Pointlists = null;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the progress dialog when the task is cancelled, since onPostExecute will not
			// run to dismiss it.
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
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			// Builds the origin as "lat,lng", for example 23.9 and 121.6 give "23.9,121.6";
			// mylocation must be non-null before the task starts.
			nameValuePairs.add(new BasicNameValuePair("origin", mylocation.getLatitude() + "," + mylocation.getLongitude()));
			nameValuePairs.add(new BasicNameValuePair("destination", String.valueOf(target_nlat) + "," + String.valueOf(target_elng)));
			nameValuePairs.add(new BasicNameValuePair("sensor", "false"));
			
			Pointlists = Utils.getRoute(nameValuePairs);
			return null;
		}
 
		@Override
		protected void onPostExecute(String unused) {
			DrawLine(Pointlists);
			dialog.dismiss();
		}
	}
	
	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Updates are removed first so only the first fix triggers a route; clear() also
			// removes the marker, so it is added again before the new route is drawn.
			location_manager.removeUpdates(listener);
			mylocation = location;
			map.clear();
			setTargetMarker();
			async = new DrawLineAsync();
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
}
