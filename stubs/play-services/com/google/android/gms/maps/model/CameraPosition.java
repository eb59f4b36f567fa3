// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

/**
 * Handed to the camera-change listener. The app reads nothing from it; the camera's effect is
 * read through GoogleMap.getProjection().
 */
public final class CameraPosition {
}
