// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker icon: a drawable resource or a bitmap.
 */
public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/**
	 * The icon's bitmap, decoded from the resource if needed (null if it cannot be decoded). Used
	 * by the map to draw the marker.
	 */
	public Bitmap getBitmap(Resources resources) {
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
	}
}
