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
 * has no reverse geocoding: no address is found.
 */
@Implements(Geocoder.class)
public class ShadowArrayListGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>();
	}
}
