/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), which no package
 * registry serves. It draws nothing; it keeps the markers, polylines and camera update it is
 * handed, readable through the get accessors.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraUpdate mCameraUpdate;

	GoogleMap() {
	}

	/** Nothing is drawn, so the map type, location layer and info windows are not kept. */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	/**
	 * Only the latest update is kept; no camera position changes here.
	 */
	public void moveCamera(CameraUpdate update) {
		mCameraUpdate = update;
	}

	/** Removes every marker and polyline. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public CameraUpdate getCameraUpdate() {
		return mCameraUpdate;
	}
}
