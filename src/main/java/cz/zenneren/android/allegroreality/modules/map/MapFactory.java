/*
 * Static helpers for a GoogleMap screen: picking and storing the map type, fitting the camera to a
 * bounding box, and editing search request query strings. changeMapType round-trips between
 * GoogleMap type constants and dialog positions 0 to 3. The request helpers also record the last
 * search request in DataService and preferences.
 */
package cz.zenneren.android.allegroreality.modules.map;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.SingleChoiceDialog;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.tools.StringTools;

public class MapFactory {
	
	// fallback bounding box used when the requested bounds are invalid
	public static final double CR_S_LAT = 46.28849411010742;
	public static final double CR_N_LAT = 52.69593048095703;
	public static final double CR_W_LNG = 12.056732177734375;
	public static final double CR_E_LNG = 18.834123611450195;
	
	/**
	 * Converts MapType to Menu Item index (0-based)
	 * @param mapType MapType
	 * @return menuItem index (0-based)
	 */
	private static int getMapTypeMenuIndex(int mapType) {
		int r = 0;
		
		switch (mapType) {
		case GoogleMap.MAP_TYPE_NORMAL:
			r = 0;
			break;
		case GoogleMap.MAP_TYPE_SATELLITE:
			r = 1;
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			r = 2;
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			r = 3;
			break;
		}
		
		return r;
	}
	
	/**
	 * Changes MapType in map and store it in preferences under given name via prefName
	 * @param context Context
	 * @param map GoogleMap
	 * @param prefName Preference name
	 */
	public static void changeMapType(final Context context, final GoogleMap map, final String prefName) {
		SingleChoiceDialog.OnSingleChoiceDialogListener listener = new SingleChoiceDialog.OnSingleChoiceDialogListener() {
			@Override
			public void onSingleChoiceDialog(Dialog dialog, int result, int checkedIndex) {
				// Close reports -1 and leaves the map type as it is.
				if (checkedIndex < 0) return;
				// An index above 3 falls back to the normal map type.
				int newMapType = GoogleMap.MAP_TYPE_NORMAL;
				
				switch (checkedIndex) {
				case 0:
					newMapType = GoogleMap.MAP_TYPE_NORMAL;
					break;
				case 1:
					newMapType = GoogleMap.MAP_TYPE_SATELLITE;
					break;
				case 2: 
					newMapType = GoogleMap.MAP_TYPE_TERRAIN;
					break;
				case 3:
					newMapType = GoogleMap.MAP_TYPE_HYBRID;
					break;
				}
				
				map.setMapType(newMapType);
				
				// The chosen type is written under prefName, so callers restore it by reading the
				// same preference name.
				Preferences.writePreference(context, prefName, newMapType);
			}
		};
		
		Dialogs.singleChoiceDialog(context, R.string.map_type, R.array.map_types, getMapTypeMenuIndex(map.getMapType()), listener);	
	}
	
	public static String appendLimitAndOffsetToRequest(String request, int offset, int mLimit) {
		
		// Adds limit before offset, each joined to the request by StringTools.appendString with &
		// as the separator.
		String r = StringTools.appendString(request, "limit=" + Integer.toString(mLimit), "&");
		r = StringTools.appendString(r, "offset=" + Integer.toString(offset), "&");
		
		return r;
	}
	
	/**
	 * Before appending, stores the bare request without limit and offset, so later pages can be
	 * built from it again.
	 */
	public static String appendLimitAndOffsetToRequest(Context context, String request, int offset, int mLimit) {
		
		DataService.searchAdvertsLastRequest = request;
		
		Preferences.writePreference(context, "SEARCH_HTTP_REQUEST", DataService.searchAdvertsLastRequest);
		
		// The start index is written through LocationTools rather than Preferences.
		LocationTools.writePreference(context, "SEARCH_ADVERTS_START_INDEX_NAME", DataService.searchAdvertsStartIndex);
		
		return appendLimitAndOffsetToRequest(request, offset, mLimit);
	}
	
	/**
	 * Changes the map showed state to the new bounding box given by the advert list
	 * @param advertList
	 * @param map
	 */
	@SuppressWarnings("deprecation")
	public static void showLocationOnMap(Adverts advertList, GoogleMap map) {
		
		LatLng northEast = advertList.getNorthEast();
		LatLng southWest = advertList.getSouthWest();	
		
		// Does nothing when the map or either corner is null.
		if(map != null && northEast != null && southWest != null) {
			
			LatLngBounds latLngBounds;
			
			try {
				// LatLngBounds throws when the southern latitude is greater than the northern one,
				// and the catch then falls back to the fixed bounding box above.
				latLngBounds = new LatLngBounds(southWest, northEast);
			} catch (Exception e) {
				latLngBounds = new LatLngBounds(new LatLng(CR_S_LAT, CR_W_LNG), new LatLng(CR_N_LAT, CR_E_LNG));
			}
			
			// Padding 0 fits the bounds exactly to the map view's edges.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
			
			map.animateCamera(cu);    
		}
	}
	
	/**
	 * Changes the map showed state to the new bounding box
	 * @param northEast
	 * @param southWest
	 * @param map
	 * @param animate
	 */
	@SuppressWarnings("deprecation")
	public static void showLocationOnMap(LatLng northEast, LatLng southWest, GoogleMap map, boolean animate) {
		
		if(map != null && northEast != null && southWest != null) {
			
			LatLngBounds latLngBounds;
			
			try {
				latLngBounds = new LatLngBounds(southWest, northEast);
			} catch (Exception e) {
				latLngBounds = new LatLngBounds(new LatLng(CR_S_LAT, CR_W_LNG), new LatLng(CR_N_LAT, CR_E_LNG));
			}
			
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
			
			// Animate moves the camera gradually; otherwise the view jumps straight to the bounds.
			if (animate) {
				map.animateCamera(cu);
			} else {
				map.moveCamera(cu);
			}
		}
	}
	
	public static String getRequestWithoutLocation(String request) {
		String r = "";
		
		String[] params = request.split("&");
		
		for (String param: params) {
			// Drops every parameter whose text contains gps in any letter case:
			// q=flat&gpsLat=50&limit=10 keeps q=flat and limit=10.
			if(!param.toLowerCase().contains("gps")) {
				r = StringTools.appendString(r, param, "&");
			}
		}
	
		return r;
	}
	
	public static void removeAllOverlays(GoogleMap map) {
		if (map!=null) {
			// Clearing removes everything drawn on the map; System.gc only asks the runtime to
			// collect.
			map.clear();
			System.gc();
		}
	}
}
