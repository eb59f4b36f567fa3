// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps;

/**
 * The map's controls and gestures. The stand-in has no buttons, tilt or zoom gestures, so only
 * the scroll setting (dragging the map) has an effect.
 */
public final class UiSettings {

	boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
