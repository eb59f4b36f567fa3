/*
 * Wraps one list entry together with its separately loaded detail data. The id, type and AdvertKey
 * are taken once from the entry at construction, and the favorite flag is mirrored onto the entry.
 */
package cz.zenneren.android.allegroreality.adverts;

import cz.zenneren.android.allegroreality.modules.ClientEnum;

public class AdvertObject {

	public static String ADVERT_TYPE = "ADVERT_TYPE";

	private AdvertListObject advertListObject = null;

	private AdvertDetailObject advertDetailObject = null;

	/**
	 * Copied once in the constructor; setAdvertListObject later does not update id, type or
	 * advertKey.
	 */
	private String id;

	private String type;

	private AdvertKey advertKey;

	private boolean favorite = false;

	public AdvertObject(AdvertListObject advertListObject) {
		super();
		this.advertListObject = advertListObject;

		this.id = advertListObject.id;
		this.type = advertListObject.type;

		advertKey = new AdvertKey(id, type);
	}

	public AdvertListObject getAdvertListObject() {
		return advertListObject;
	}

	public void setAdvertListObject(AdvertListObject advertListObject) {
		this.advertListObject = advertListObject;
	}

	public AdvertDetailObject getAdvertDetailObject() {
		return advertDetailObject;
	}

	public void setAdvertDetailObject(AdvertDetailObject advertDetailObject) {
		this.advertDetailObject = advertDetailObject;

	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public ClientEnum getClientEnum() {
		return ClientEnum.getEnumSimple(getType());
	}

	/**
	 * Flips the flag and returns the new state, e.g. false becomes true; it goes through
	 * setFavorite so the list entry follows.
	 */
	public boolean toggleFav() {
		setFavorite(!this.favorite);
		return this.favorite;
	}

	public boolean isFavorite() {
		return this.favorite;
	}

	/**
	 * Keeps the list entry's flag in step, since getFavImageId and addRemoveFavorites read that
	 * copy.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
		if (advertListObject != null) {
			advertListObject.setFavorite(favorite);
		}

	}

	/**
	 * False until detail data has been attached.
	 */
	public boolean isActive() {
		return (advertDetailObject != null ? advertDetailObject.isActive(): false);
	}

	/**
	 * Case-insensitive on both parts, the same rule as AdvertKey.equals.
	 */
	public boolean equals(String advertId, String advertType) {
		return this.id.equalsIgnoreCase(advertId)
				&& this.type.equalsIgnoreCase(advertType);
	}

	public AdvertKey getAdvertKey() {
	
		return advertKey;
	}

}
