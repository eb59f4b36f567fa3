/*
 * Bundles an advert with its index in the list and the list entry read from it at construction, so
 * a picked item carries its position with it.
 */
package cz.zenneren.android.allegroreality.adverts;

public class AdvertObjectWrapper {

	private AdvertListObject advertListObject = null;

	private AdvertObject advertObject = null;

	private int itemIndex;

	public AdvertObjectWrapper(AdvertObject advertObject, int itemIndex) {
		super();
		this.advertObject = advertObject;
		this.advertListObject = advertObject.getAdvertListObject();
		this.itemIndex = itemIndex;
	}

	public AdvertListObject getAdvertListObject() {
		return advertListObject;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public AdvertObject getAdvertObject() {
		return advertObject;
	}

}
