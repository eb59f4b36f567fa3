// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Supplies locations to the map's my-location layer while it is enabled.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
