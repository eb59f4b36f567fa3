/*
 * Lists the sort orders offered to the user, each pairing a caption string resource with the query
 * fragment that selects that order in a request. getName returns the constant name and getEnum
 * parses it back, throwing for unknown or null input instead of falling back.
 */
package cz.zenneren.android.allegroreality.modules;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.StringTools;

public enum SortEnum {
	_AGE_ASC (R.string._AGE_ASC, "orderKey=age&orderDirection=asc"),
	_AGE_DESC (R.string._AGE_DESC, "orderKey=age&orderDirection=desc"),
	_PRICE_ASC (R.string._PRICE_ASC, "orderKey=price&orderDirection=asc"),
	_PRICE_DESC (R.string._PRICE_DESC, "orderKey=price&orderDirection=desc"),
	_SURFACE_ASC (R.string._SURFACE_ASC, "orderKey=surface&orderDirection=asc"),
	_SURFACE_DESC (R.string._SURFACE_DESC, "orderKey=surface&orderDirection=desc"),
	_DISTANCE_ASC (R.string._DISTANCE_ASC, "orderKey=distance&orderDirection=asc"),
	_DISTANCE_DESC (R.string._DISTANCE_DESC, "orderKey=distance&orderDirection=desc");
	
	public static String SORT_BY_ENUM = "SORT_BY_ENUM";
	private final int captionId;
	private final String requestPart;
	
	private SortEnum(int captionId, String requestPart) {
		this.captionId = captionId;
		this.requestPart = requestPart;
	}
	
	public String getRequestPart() {
		return requestPart;
	}
	
	public String getRequestPart(LatLng latLng) {
		String rp = requestPart;
		
		// Only the two distance orders take a position, and only when latLng is non-null.
		// Otherwise the plain fragment is returned, so _PRICE_ASC, for example, ignores any
		// latLng.
		if ((this == _DISTANCE_ASC || this == _DISTANCE_DESC) && latLng != null) {
			rp = StringTools.appendString(rp, "orderLat=" + latLng.latitude, "&");
			rp = StringTools.appendString(rp, "orderLng=" + latLng.longitude, "&");
		}
		
		return rp;
	}

	public int getCaptionId() {
		return captionId;
	}
	
	public static SortEnum getEnum(String type) {
		return SortEnum.valueOf(type);
	}
	
	public static String getName(SortEnum sortEnum) {
		return sortEnum.toString();
	}
}
