// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

/**
 * The part of the world that the map view shows.
 */
public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
