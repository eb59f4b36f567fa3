/*
 * Stores a latitude/longitude box as its four edges, which the constructor normalises so north is
 * at least south and east at least west, whatever corner order is given. It travels between
 * components as a Parcelable, and newMapRectangle1KM builds a box centred on a point.
 */
package cz.zenneren.android.allegroreality.modules.map.objects;

import android.os.Parcel;
import android.os.Parcelable;

import cz.zenneren.android.allegroreality.modules.MapTools;

/**
 * The searched area (Parcelable only). The constructor takes two opposite corners in any order:
 * the larger latitude is north, the larger longitude east.
 */
public class MapRectangle implements Parcelable {

	private final double northLat;
	private final double eastLng;
	private final double southLat;
	private final double westLng;

	/**
	 * Example: corners (50.1, 14.5) and (50.0, 14.3) give north 50.1, south 50.0, east 14.5 and
	 * west 14.3.
	 */
	public MapRectangle(double lat1, double lng1, double lat2, double lng2) {
		northLat = Math.max(lat1, lat2);
		southLat = Math.min(lat1, lat2);
		eastLng = Math.max(lng1, lng2);
		westLng = Math.min(lng1, lng2);
	}

	/**
	 * The point ± MapTools.DISTANCE_1KM in both directions.
	 */
	public static MapRectangle newMapRectangle1KM(double lat, double lng) {
		return new MapRectangle(lat + MapTools.DISTANCE_1KM, lng + MapTools.DISTANCE_1KM,
				lat - MapTools.DISTANCE_1KM, lng - MapTools.DISTANCE_1KM);
	}

	public double getNorthLat() {
		return northLat;
	}

	public double getEastLng() {
		return eastLng;
	}

	public double getSouthLat() {
		return southLat;
	}

	public double getWestLng() {
		return westLng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(northLat);
		dest.writeDouble(eastLng);
		dest.writeDouble(southLat);
		dest.writeDouble(westLng);
	}

	public static final Parcelable.Creator<MapRectangle> CREATOR = new Parcelable.Creator<MapRectangle>() {
		@Override
		public MapRectangle createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote: north, east, south, west. As lat1, lng1,
			// lat2, lng2 these are two opposite corners, so the constructor rebuilds the same
			// edges.
			return new MapRectangle(source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble());
		}

		@Override
		public MapRectangle[] newArray(int size) {
			return new MapRectangle[size];
		}
	};
}
