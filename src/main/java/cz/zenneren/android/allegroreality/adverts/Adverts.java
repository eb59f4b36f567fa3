/*
 * Holds the current search results with the map bounds they belong to, and links them to Google
 * Map markers. clearAndAdd must run before applyLocationMarkersToMap or
 * createAdvertObjectWrappers, because it builds the location grouping and the empty marker map
 * that both read. Adverts with identical coordinates share one envelope. Each drawn envelope gets
 * one marker, and its marker id is recorded so that a tapped marker resolves back to list indexes.
 */
package cz.zenneren.android.allegroreality.adverts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.MapOverlayMarkEnum;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.PictureFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Adverts {

	private AdvertList advertList;
	
	public Adverts(int capacity) {
		super();
		advertList = new AdvertList(capacity);
	}

	private LatLng northEast = null;

	private LatLng southWest = null;

	/**
	 * Groups list indexes by exact LatLng equality; two adverts at the same point share one
	 * envelope and one marker.
	 */
	private HashMap<LatLng, AdvertIdentsEnvelope> advertIdentsEnvelopeHashMap = null;

	/**
	 * Maps marker id to envelope; only applyLocationMarkersToMap fills it, and each draw resets
	 * it.
	 */
	private HashMap<String, AdvertIdentsEnvelope> markerEnvelopeHashMap = null;

	/**
	 * A null response keeps the old items but still rebuilds the groupings and resets the marker
	 * map.
	 */
	public void clearAndAdd(AdvertListArrayObject advertListArrayObject) {
		advertList.clearAndAdd(advertListArrayObject);
		System.gc();

		fillHashMap();
	}

	public AdvertDetailObject getAdvertDetailObject(int advertIndex) {
		return ((advertIndex >= 0) && (advertIndex < advertList.size())) ? advertList
				.get(advertIndex).getAdvertDetailObject() : null;
	}

	/**
	 * Linear scan that returns the first case-insensitive match; the result is null when nothing
	 * matches or when no detail has been loaded yet.
	 */
	public AdvertDetailObject getAdvertDetailObject(String advertId,
			String advertType) {
		AdvertDetailObject result = null;
		for (AdvertObject advertObject : advertList) {
			if (advertObject.equals(advertId, advertType)) {
				result = advertObject.getAdvertDetailObject();
				break;
			}
		}
		return result;
	}

	public AdvertListObject getAdvertListObject(int advertIndex) {
		return ((advertIndex >= 0) && (advertIndex < advertList.size())) ? advertList
				.get(advertIndex).getAdvertListObject() : null;
	}

	public AdvertObject getAdvertObject(int advertIndex) {
		return ((advertIndex >= 0) && (advertIndex < advertList.size())) ? advertList
				.get(advertIndex) : null;
	}

	/**
	 * Envelopes store list positions as they stand at this call; after sortBy or
	 * deleteAllNotFavorite changes advertList, those positions refer to other items until
	 * clearAndAdd runs again.
	 */
	private void fillHashMap() {
		advertIdentsEnvelopeHashMap = new HashMap<LatLng, AdvertIdentsEnvelope>(
				DataService.SEARCH_ADVERTS_COUNT);

		for (int i = 0; i < advertList.size(); i++) {
			AdvertObject advertObject = advertList.get(i);

			LatLng location = advertObject.getAdvertListObject().getLatLng();
			ClientEnum clientEnum = advertObject.getClientEnum();

			if (!advertIdentsEnvelopeHashMap.containsKey(location)) {
				AdvertIdentsEnvelope ale = new AdvertIdentsEnvelope(i,
						clientEnum, location);
				advertIdentsEnvelopeHashMap.put(location, ale);

			} else {

				// A later advert at a point already seen joins that point's envelope with its
				// index and client.
				advertIdentsEnvelopeHashMap.get(location).add(i, clientEnum);

			}

		}
		// Sized to the envelope count, since each envelope records at most one marker.
		markerEnvelopeHashMap = new HashMap<String, AdvertIdentsEnvelope>(
				advertIdentsEnvelopeHashMap.size());
	}

	// vykresleni markeru
	public void applyLocationMarkersToMap(Resources r, GoogleMap mMap) {
		List<AdvertIdentsEnvelope> advertEnvelopeList = new ArrayList<AdvertIdentsEnvelope>(
				advertIdentsEnvelopeHashMap.values());

		// Clears every marker on the map, including ones not added here, and then the id map, so
		// ids from an earlier draw no longer resolve.
		mMap.clear();
		markerEnvelopeHashMap.clear();
		System.gc();

		for (AdvertIdentsEnvelope item : advertEnvelopeList) {
			// Envelopes whose mark is _UNKNOWN get no marker.
			if (!item.getMapOverlayMarkEnum().equals(
					MapOverlayMarkEnum._UNKNOWN)) {

				MarkerOptions options = new MarkerOptions();
				options.position(item.getLatLng());

				boolean pridatMarker = true;
				// Non-simple marks use a bitmap generated for the envelope's item count; if none
				// is produced, the envelope is skipped and gets no map entry. Simple marks use a
				// fixed drawable resource.
				if (!MapOverlayMarkEnum.isEnumSimpleEnum(item
						.getMapOverlayMarkEnum())) {
					Bitmap bitmap = PictureFactory.getOverlayMarkerBitmap(r,
							item.getMapOverlayMarkEnum(), item.getItemCount());
					if (bitmap != null) {
						options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
					} else {
						pridatMarker = false;
					}
				} else {
					options.icon(BitmapDescriptorFactory.fromResource(item
							.getMapOverlayMarkEnum().getMarkerResId()));
				}

				if (pridatMarker) {
					Marker marker = mMap.addMarker(options);
					String id = marker.getId();
					markerEnvelopeHashMap.put(id, item);
				}

			}
		}
	}

	/**
	 * An unknown marker id gives an empty list; each non-null ident yields a wrapper for the
	 * advert at its stored list index.
	 */
	public List<AdvertObjectWrapper> createAdvertObjectWrappers(Marker marker) {
		List<AdvertObjectWrapper> result = new ArrayList<AdvertObjectWrapper>();

		AdvertIdentsEnvelope advertIdentsEnvelope = markerEnvelopeHashMap
				.get(marker.getId());
		if (advertIdentsEnvelope != null) {
			for (AdvertIdentsEnvelope.AdvertIdent advertItem : advertIdentsEnvelope
					.getAdvertIdents()) {
				if (advertItem != null) {
					result.add(new AdvertObjectWrapper(
							getAdvertObject(advertItem.getListId()), advertItem
									.getListId()));
				}
			}
		}

		return result;
	}

	/**
	 * Unlike getAdvertObject there is no range check, so an out-of-range index throws
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	public AdvertObjectWrapper createAdvertObjectWrapper(int advertItemIndex) {
		AdvertObjectWrapper result = null;

		AdvertObject advertObject = advertList.get(advertItemIndex);
		if (advertObject != null) {

			result = new AdvertObjectWrapper(advertObject, advertItemIndex);
		}

		return result;
	}

	public AdvertList getAdvertList() {
		return advertList;
	}

	public LatLng getNorthEast() {
		return northEast;
	}

	public void setNorthEast(LatLng northEast) {
		this.northEast = northEast;
	}

	public LatLng getSouthWest() {
		return southWest;
	}

	public void setSouthWest(LatLng southWest) {
		this.southWest = southWest;
	}

	/**
	 * Stores the bounds and persists them through LocationTools; the log line dereferences
	 * northEast, so it must not be null.
	 */
	public void setLocation(Context context, LatLng northEast, LatLng southWest) {
		setNorthEast(northEast);
		setSouthWest(southWest);
		Log.v("ALLEGRO_MAP:", "Set location Nlat: " + northEast.latitude);
		LocationTools.saveMapCoordinates(context, northEast, southWest);
	}

	public void setLocation(Context context, Bundle bundle) {
		setLocation(context,
				SearchFactory.getNorthEastFromBundle(bundle),
				SearchFactory.getSouthWestFromBundle(bundle));
	}

	/**
	 * Takes the currently visible region; null bounds leave the stored location unchanged.
	 */
	public void setLocation(Context context, GoogleMap mMap) {
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		if (bounds != null) {
			setLocation(context, bounds.northeast, bounds.southwest);
		}

	}

	/**
	 * Removes through the iterator to avoid ConcurrentModificationException; the reported count
	 * and the marker groupings are not updated.
	 */
	public void deleteAllNotFavorite() {
		Iterator<AdvertObject> iter = advertList.iterator();
		while (iter.hasNext()) {
			AdvertObject advertObject = iter.next();
			if (!advertObject.isFavorite()) {
				iter.remove();
			}
		}

	}

	/**
	 * Counts the items held, not the response total from getAdvertCount.
	 */
	public int getCount() {
		return (advertList != null ? advertList.getListCount() : 0);
	}

}
