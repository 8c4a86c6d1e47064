/*
 * Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps), which no
 * package registry serves. It draws no map: its view is a plain light area, and getMap() gives
 * this fragment's GoogleMap, which keeps what it is handed.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout area = new FrameLayout(inflater.getContext());
		area.setBackgroundColor(0xFFE8EEDC);
		return area;
	}

	/**
	 * Never null here, unlike the real getMap().
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
