/*
 * Holds an immutable latitude/longitude pair, with an optional provider, that travels between
 * screens as a Serializable extra under the MAP_LOCATION key. getLatLng turns it into the maps
 * LatLng, and getLocationFromIntent reads it back from such an intent.
 */
package cz.zenneren.android.allegroreality.modules.map.objects;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.modules.MapTools;

import java.io.Serializable;

/**
 * A position passed between screens in an Intent or Bundle (Serializable only).
 */
public class MapLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String MAP_LOCATION = "MAP_LOCATION";

	private final double latitude;
	private final double longitude;
	/**
	 * Null when the two-argument constructor was used.
	 */
	private final String provider;

	public MapLocation(double latitude, double longitude) {
		this(latitude, longitude, null);
	}

	public MapLocation(double latitude, double longitude, String provider) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.provider = provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public static MapLocation getPragueMapLocation() {
		return new MapLocation(MapTools.PRAGUE_LAT, MapTools.PRAGUE_LNG);
	}

	/**
	 * The position under MAP_LOCATION in the intent, or null.
	 */
	public static LatLng getLocationFromIntent(Intent intent) {
		// A missing extra gives null rather than a default position such as Prague's.
		return intent.hasExtra(MAP_LOCATION) ? ((MapLocation) intent.getSerializableExtra(MAP_LOCATION)).getLatLng() : null;
	}
}
