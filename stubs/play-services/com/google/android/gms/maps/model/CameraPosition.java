// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

/**
 * The camera's target and zoom; equal by value. The app compares positions; the camera's effect is
 * read through GoogleMap.getProjection().
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom);
	}

	@Override
	public int hashCode() {
		return target.hashCode() * 31 + Float.floatToIntBits(zoom);
	}
}
