/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model),
 * which no package registry serves.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** Throws IllegalArgumentException for id 0 (no such resource). */
	public static BitmapDescriptor fromResource(int resourceId) {
		if (resourceId == 0) {
			throw new IllegalArgumentException("Unable to create a bitmap from resource id 0");
		}
		return new BitmapDescriptor(resourceId);
	}
}
