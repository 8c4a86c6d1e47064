/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model), which
 * no package registry serves. It keeps the drawable resource id it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
