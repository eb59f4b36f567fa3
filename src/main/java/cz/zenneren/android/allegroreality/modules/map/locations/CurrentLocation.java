package cz.zenneren.android.allegroreality.modules.map.locations;

import android.content.Context;

/**
 * One position fix for "my position": MyLocation's lookup, reported once through
 * LocationResult.gotLocation (null when none was found).
 */
public class CurrentLocation extends MyLocation {

	public void getLocation(Context context, LocationResult locationResult) {
		init(context, locationResult);
	}
}
