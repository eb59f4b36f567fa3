// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

/**
 * A box given by its south-west and north-east corners.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * @throws IllegalArgumentException when the southern latitude exceeds the northern one
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
