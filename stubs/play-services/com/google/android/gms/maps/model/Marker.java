// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, known by its id ("m0", "m1", ...), unique on its map.
 */
public final class Marker {

	private final String id;

	public Marker(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
