/*
 * Pairs an advert id with its type as a serializable key whose equality and hash both ignore
 * letter case, so keys built from differently cased strings find each other in a HashMap.
 */
package cz.zenneren.android.allegroreality.adverts;

import java.io.Serializable;
import java.util.Locale;

public class AdvertKey implements Serializable {

	private String advertId = null;

	private String advertType = null;

	public AdvertKey(String advertId, String advertType) {
		super();
		this.advertId = advertId;
		this.advertType = advertType;
	}

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

	@Override
	public boolean equals(Object o) {
		// Objects of the same class match when both id and type match ignoring case, e.g.
		// ("A1","Flat") equals ("a1","FLAT"); objects of any other class fall back to the identity
		// comparison from Object.
		return o.getClass().equals(getClass()) ? this.advertId
				.equalsIgnoreCase(((AdvertKey) o).advertId)
				&& this.advertType
						.equalsIgnoreCase(((AdvertKey) o).advertType) : super
				.equals(o);
	}

	@Override
	public int hashCode() {
		// Lower-cased, as equals ignores case.
		return this.advertId.toLowerCase(Locale.ENGLISH).hashCode() + this.advertType.toLowerCase(Locale.ENGLISH).hashCode();
	}

}
