/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps), which no package
 * registry serves. It keeps the target of a target update.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng mTarget;

	CameraUpdate(LatLng target) {
		mTarget = target;
	}

	/** The target of newLatLngZoom, or null for a bounds update. */
	public LatLng getTarget() {
		return mTarget;
	}
}
