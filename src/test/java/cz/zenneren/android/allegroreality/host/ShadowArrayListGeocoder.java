package cz.zenneren.android.allegroreality.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue: replaces Robolectric's Geocoder shadow, whose getFromLocation answers with a sub-list,
 * while a device answers with an ArrayList (LocationTools.getAddressFromGPS casts to it). The host
 * has no reverse geocoding: it answers every place with {@link #addresses}, empty unless a run sets
 * it.
 */
@Implements(Geocoder.class)
public class ShadowArrayListGeocoder {

	public static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(addresses);
	}
}
