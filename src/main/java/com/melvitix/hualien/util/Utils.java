package com.melvitix.hualien.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.melvitix.hualien.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 共用工具: 撥號、開網頁、對話框、網路與定位檢查、距離計算與排序、路線查詢
 */
public class Utils {

	// Google Directions web service; JsonDataConnection appends ?origin=..&destination=..&sensor=..
	private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

	/**
	 * 撥打電話, digits without dashes (e.g. "038355941")
	 */
	public static void CallPhone(Context context, String phoneNum) {
		// ACTION_CALL dials at once, with no confirmation, and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}

	/**
	 * 開啟瀏覽器; the url is passed as it is (some callers already %-encode their query).
	 */
	public static void OpenInternetBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 訊息對話框 with one OK button; also used for plain announcements.
	 */
	public static void ShowErrorDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
		builder.show();
	}

	/**
	 * 訊息對話框 with a button that opens url in the browser and a close button.
	 */
	public static void ShowWithOpenUrlDialog(final Context context, String title, String msg, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getResources().getString(R.string.menu_open_url), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OpenInternetBrowser(context, url);
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.menu_close), null);
		builder.show();
	}

	/**
	 * 檢查網路: true when the active network is connected. Cheap, safe inside getView.
	 */
	public static boolean checkInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return info != null && info.isConnected();
	}

	/**
	 * 全形轉半形: U+3000 becomes ' ', U+FF01..U+FF5E become ASCII.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// The full-width block sits 0xFEE0 above ASCII. For example U+FF21 'Ａ' becomes
				// U+0041 'A', and U+FF11 '１' becomes '1'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * 台灣電話號碼 without dashes: 0 then 8 or 9 digits (038355941, 0223113456, 0912345678, 0800765888).
	 */
	public static boolean isPhoneNumberValid(String phoneNum) {
		// matches() needs the whole string to fit, so "03-8355941" fails. Valid numbers are 9 or
		// 10 characters long.
		return phoneNum.matches("^0\\d{8,9}$");
	}

	/**
	 * 兩點距離 in metres (great-circle, haversine).
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		// This is the mean earth radius. With it, one degree of latitude comes to about 6371000 ×
		// π / 180 ≈ 111195 m.
		final double EARTH_RADIUS = 6371000.0; // 公尺
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// atan2(√a, √(1−a)) equals asin(√a), giving the central angle in radians.
		return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * 依距離排序 in place, nearest first. The value under key may be a String ("1234.6") or a
	 * Double; Collections.sort is stable, so equal values keep their order.
	 */
	public static void dataSorting(List<Map<String, Object>> items, final String key) {
		Collections.sort(items, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// String.valueOf turns both "1234.6" and a Double 1234.6 into a parsable string. A
				// missing key gives "null", and parseDouble then throws NumberFormatException.
				double l = Double.parseDouble(String.valueOf(lhs.get(key)));
				double r = Double.parseDouble(String.valueOf(rhs.get(key)));
				return Double.compare(l, r);
			}
		});
	}

	/**
	 * 定位服務: true when the network or the GPS provider is enabled.
	 */
	public static boolean CheckLocationService(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough; the GPS provider alone also returns true.
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns the system LocationManager after registering listener for continuous updates:
	 * network provider first, else GPS. Callers remove the updates themselves.
	 */
	public static LocationManager GetLocationManager(Context context, LocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// minTime 0 and minDistance 0 deliver every fix. If neither provider is enabled,
			// nothing is registered, but lm is still returned.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		} else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		}
		return lm;
	}

	/**
	 * 路線查詢 through the Directions web service (blocking, call off the UI thread).
	 * Returns the points of routes[0].overview_polyline, or null on any failure or a status
	 * other than OK.
	 */
	public static List<LatLng> getRoute(List<NameValuePair> params) {
		try {
			JsonDataConnection connection = new JsonDataConnection(DIRECTIONS_URL, "Get", params);
			JSONObject jsonObject = connection.ActionJsonDataConnection();
			// optString gives "" for a missing status, so an answer without one counts as a
			// failure.
			if (jsonObject == null || !"OK".equals(jsonObject.optString("status")))
				return null;
			JSONArray routes = jsonObject.getJSONArray("routes");
			if (routes.length() == 0)
				return null;
			String encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");

			// Encoded polyline: 5-bit chunks (+63), lat/lng deltas in 1e-5 degrees, zig-zag sign.
			List<LatLng> points = new ArrayList<LatLng>();
			int index = 0, lat = 0, lng = 0;
			// A string that ends in the middle of a value makes charAt throw; the catch below then
			// returns null.
			while (index < encoded.length()) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 carries 5 data bits, lowest chunk first. Bit 0x20
					// means another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag decoding: an odd result is negative, so 5 gives ~2 = −3 and 4 gives +2.
				// Each value is a delta added to the previous point.
				lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

				shift = 0;
				result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

				// Running totals are in 1e-5 degrees, so 2398000 becomes 23.98.
				points.add(new LatLng(lat / 1E5, lng / 1E5));
			}
			return points;
		} catch (Exception e) {
			Log.v("getRoute Exception", String.valueOf(e.getMessage()));
			return null;
		}
	}

	/**
	 * drawable id for name, 0 when there is none.
	 */
	public static int GetImageResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
