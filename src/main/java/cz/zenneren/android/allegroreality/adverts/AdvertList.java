/*
 * Holds adverts from a search response as AdvertObject wrappers, together with the total count the
 * response reported, which can differ from how many items are held. A list is filled from a
 * response array, refilled in place by clearAndAdd, sorted by a SortEnum-driven comparator and
 * indexed by case-insensitive AdvertKey, and it can fetch detail data for one item through
 * DataService.
 */
package cz.zenneren.android.allegroreality.adverts;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.services.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class AdvertList extends ArrayList<AdvertObject> {

	/**
	 * Total reported by the response, separate from size(); it stays 0 with the capacity and
	 * plain-array constructors.
	 */
	private int count;

	public AdvertList(int size) {
		super(size);

	}

	public AdvertList(AdvertListObject advertListObjects[]) {
		super();
		addArray(advertListObjects);

	}

	public AdvertList(AdvertListArrayObject advertListArrayObject) {
		super();
		addArray(advertListArrayObject.advertListObjects);
		this.count = advertListArrayObject.count;
	}

	/**
	 * A null argument leaves both the items and count untouched; otherwise the contents are fully
	 * replaced.
	 */
	public void clearAndAdd(AdvertListArrayObject advertListArrayObject) {
		if (advertListArrayObject != null) {
			this.clear();
			System.gc();
			addArray(advertListArrayObject.advertListObjects);
			this.count = advertListArrayObject.count;
		}
	}

	private void addArray(AdvertListObject[] advertListObjects) {
		if (advertListObjects != null) {
			for (AdvertListObject advertListObject : advertListObjects) {
				this.add(new AdvertObject(advertListObject));
			}
		}
	}

	/**
	 * An out-of-range index returns null; otherwise the detail loaded for the item's id and type
	 * is stored on that same item, so later detail lookups on it see the result.
	 */
	public AdvertObject loadAdvertDetail(Context context, int advertIndex) {
		AdvertObject result = null;
		if ((advertIndex >= 0) && (advertIndex < this.size())) {
			result = this.get(advertIndex);
			if (result != null) {
				String advertId = result.getId();
				String advertType = result.getType();

				AdvertDetailObject advertDetailObject = DataService
						.loadAdvertDetail(context, advertId, advertType);

				result.setAdvertDetailObject(advertDetailObject);

			}
		}
		return result;
	}

	public int getAdvertCount() {
		return count;
	}

	public int getListCount() {
		return this.size();
	}

	/**
	 * A fresh map is built each call; adverts whose id and type match ignoring case collapse to
	 * the last one in list order.
	 */
	public HashMap<AdvertKey, AdvertObject> getMap() {
		HashMap<AdvertKey, AdvertObject> result = new HashMap<AdvertKey, AdvertObject>(
				DataService.SEARCH_ADVERTS_COUNT);
		for (AdvertObject advertObject : this) {
			result.put(new AdvertKey(advertObject.getId(), advertObject
					.getType()), advertObject);
		}
		return result;

	}

	/**
	 * Sorts in place; myPosition is used only by the distance orders.
	 */
	public void sortBy(SortEnum sortEnum, @Nullable LatLng myPosition) {
		Collections.sort(this, new CustomComparator(sortEnum, myPosition));

	}

	private class CustomComparator implements Comparator<AdvertObject> {

		private SortEnum sortEnum = null;

		private LatLng myPosition;

		public CustomComparator() {
			super();
		}

		public CustomComparator(SortEnum sortEnum, LatLng myPosition) {
			super();
			this.sortEnum = sortEnum;
			this.myPosition = myPosition;
		}

		@Override
		public int compare(AdvertObject lhs, AdvertObject rhs) {
			int result = 0;
			// Descending cases swap lhs and rhs instead of negating, and price passes 1 or -1, so
			// adverts without a usable price end up last in both directions; an unmatched value
			// leaves 0, and the stable Collections.sort keeps their order.
			switch (sortEnum) {
			case _AGE_ASC:
				result = lhs.getAdvertListObject().createdCompareTo(
						rhs.getAdvertListObject().created);
				break;
			case _AGE_DESC:
				result = rhs.getAdvertListObject().createdCompareTo(
						lhs.getAdvertListObject().created);
				break;
			case _PRICE_ASC:
				result = lhs.getAdvertListObject().priceCompareTo(
						rhs.getAdvertListObject(), 1);
				break;
			case _PRICE_DESC:
				result = rhs.getAdvertListObject().priceCompareTo(
						lhs.getAdvertListObject(), -1);
				break;
			case _DISTANCE_ASC:
				result = lhs.getAdvertListObject().positionCompareTo(
						rhs.getAdvertListObject(), myPosition);
				break;
			case _DISTANCE_DESC:
				result = rhs.getAdvertListObject().positionCompareTo(
						lhs.getAdvertListObject(), myPosition);
				break;
			default:
				break;

			}

			return result;
		}

	}

}
