// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a map. Its GoogleMap is made with the first view and kept for the
 * fragment's whole life; a re-created view shows the same map.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap();
		}
		return map.createView(inflater.getContext());
	}

	/**
	 * The fragment's map, or null before its view was first created.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
