/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps), which no package
 * registry serves. It keeps either a target and zoom or bounds with a view size and padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;
	private final int mWidth;
	private final int mHeight;
	private final int mPadding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mWidth = width;
		mHeight = height;
		mPadding = padding;
	}

	/** The target of newLatLngZoom, or null for a bounds update. */
	public LatLng getTarget() {
		return mTarget;
	}

	public float getZoom() {
		return mZoom;
	}

	/** The bounds of newLatLngBounds, or null for a target update. */
	public LatLngBounds getBounds() {
		return mBounds;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getPadding() {
		return mPadding;
	}
}
