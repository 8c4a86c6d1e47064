/*
 * Stand-in for Google Play services' Polyline (com.google.android.gms.maps.model), which no
 * package registry serves. A line placed by GoogleMap.addPolyline, holding its options' points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> mPoints;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}
}
