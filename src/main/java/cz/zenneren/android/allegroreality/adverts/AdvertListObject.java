/*
 * Gson-mapped single advert from a list response, with helpers that turn its raw string fields
 * into display text and compare it with other adverts for sorting. Disposition, offer type and
 * estate type codes are looked up in the app's key maps and shown as the key's name, or as an
 * empty string when the code has no entry. Prices are kept as strings and parsed on demand. The
 * favorite flag selects the list icon and decides whether addRemoveFavorites inserts into or
 * deletes from FavDataService storage.
 */
package cz.zenneren.android.allegroreality.adverts;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.services.FavDataService;
import cz.zenneren.android.allegroreality.tools.StringTools;

import java.util.Date;

public class AdvertListObject {
	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

	@SerializedName("type")
	public String type;

	@SerializedName("price")
	public String price;

	@SerializedName("priceMin")
	public String priceMin;

	@SerializedName("priceMax")
	public String priceMax;

	@SerializedName("priceHidden")
	public String priceHidden;

	@SerializedName("currency")
	public String currency;

	@SerializedName("address")
	public String address;

	@SerializedName("image")
	public String image;

	@SerializedName("gpsLat")
	public double gpsLat;

	@SerializedName("gpsLng")
	public double gpsLng;

	@SerializedName("disposition")
	public String disposition;

	@SerializedName("surface")
	public String surface;

	@SerializedName("surfaceMin")
	public String surfaceMin;

	@SerializedName("surfaceMax")
	public String surfaceMax;

	@SerializedName("short")
	public String shortText;

	@SerializedName("text")
	public String text;

	/**
	 * createdCompareTo multiplies this by 1000 to build a Date, so it is treated as seconds since
	 * the epoch.
	 */
	@SerializedName("created")
	public long created;

	@SerializedName("url")
	public String url;

	@SerializedName("offertype")
	public String offerType;

	/**
	 * getFullPrice appends a nonzero value in parentheses after the price, in the same currency.
	 */
	@SerializedName("charges")
	public double charges;

	@SerializedName("estatetype")
	public String estateType;

	/**
	 * Set through AdvertObject.setFavorite; read by getFavImageId and addRemoveFavorites.
	 */
	private boolean favorite = false;

	public LatLng getLatLng() {
		return new LatLng(gpsLat, gpsLng);
	}

	public ClientEnum getClientEnum() {
		return ClientEnum.getEnumSimple(type);
	}

	/**
	 * Looks up every code, with no exclusion; a code missing from the disposition key map gives an
	 * empty string.
	 */
	public String getDispositionValue() {
		KeysObject dispKeysObject = AllegroRealityApp
				.getKeysService().getDispositionKeys().getKeysMap()
				.get(this.disposition);
		return dispKeysObject != null ? StringTools
				.safeFormat(dispKeysObject.name) : "";
	}

	/**
	 * A null disposition gives an empty string, and with withOstatni false so does the code
	 * "ostatni"; any other code uses the same lookup as the no-argument version.
	 */
	public String getDispositionValue(boolean withOstatni) {
		String result = "";
		if ((this.disposition != null)
				&& (withOstatni
						|| (!withOstatni && !this.disposition
								.equals("ostatni")))) {
			KeysObject dispKeysObject = AllegroRealityApp
					.getKeysService().getDispositionKeys().getKeysMap()
					.get(this.disposition);
			result = dispKeysObject != null ? StringTools
					.safeFormat(dispKeysObject.name) : "";
		}

		return result;
	}

	public String getOfferTypeValue() {
		KeysObject offerTypeKeysObject = AllegroRealityApp
				.getKeysService().getOfferTypeKeys().getKeysMap()
				.get(this.offerType);

		return offerTypeKeysObject != null ? StringTools
				.safeFormat(offerTypeKeysObject.name) : "";

	}

	public String getEstateTypeValue() {
		KeysObject estateTypeKeysObject = AllegroRealityApp
				.getKeysService().getEstateTypeKeys().getKeysMap()
				.get(this.estateType);
		return estateTypeKeysObject != null ? StringTools
				.safeFormat(estateTypeKeysObject.name) : "";

	}

	/**
	 * Same estate type lookup as getEstateTypeValue, but returns the key's genitiveName.
	 */
	public String getGenitiveEstateTypeValue() {
		KeysObject estateTypeKeysObject = AllegroRealityApp
				.getKeysService().getEstateTypeKeys().getKeysMap()
				.get(this.estateType);
		return estateTypeKeysObject != null ? StringTools
				.safeFormat(estateTypeKeysObject.genitiveName) : "";

	}

	/**
	 * Appends "m" and an HTML superscript 2 to the formatted surface, so "75" renders as 75m².
	 */
	private Spanned getSurfaceString() {
		String result = StringTools.safeFormat(this.surface, "-");
		result += "m";
		result += "<sup><small>2</small></sup>";
		return Html.fromHtml(result);

	}

	/**
	 * Returns null when asUpperCaseFirstChar gives null; every literal "m2" in the name is
	 * rewritten to m with an HTML superscript 2 before parsing as HTML.
	 */
	public Spanned getBaseDescription() {

		Spanned result = null;

		String baseDesc = StringTools.asUpperCaseFirstChar(this.name);

		if (baseDesc != null) {
			result = Html.fromHtml(baseDesc.replaceAll("m2",
					"m<sup><small>2</small></sup>"));
		}

		return result;

	}

	/**
	 * A price that is null, empty or "0" counts as absent. A single price wins over the range;
	 * otherwise min and max, each when present, are joined by " - ", so only priceMax gives just
	 * the max. Nonzero charges are appended as " (+ …)"; with no price at all the advert_noPrice
	 * resource text is returned and charges are not shown.
	 */
	public String getFullPrice() {
		String priceText = null;
		String priceContent = null;
		if ((this.price != null) && (!this.price.equals(""))
				&& (!this.price.equals("0"))) {
			priceContent = StringTools.currencyFormattedWithoutDecimals(
					getPrice(), getCurrency());
		} else if (((this.priceMin != null) && (!this.priceMin.equals("")) && (!this.priceMin
				.equals("0")))
				|| ((this.priceMax != null) && (!this.priceMax.equals("")) && (!this.priceMax
						.equals("0")))) {

			if ((this.priceMin != null) && (!this.priceMin.equals(""))
					&& (!this.priceMin.equals("0"))) {
				priceContent = StringTools.currencyFormattedWithoutDecimals(
						getPriceMin(), getCurrency());

			}
			if ((this.priceMax != null) && (!this.priceMax.equals(""))
					&& (!this.priceMax.equals("0"))) {
				priceContent = StringTools.appendString(priceContent,
						StringTools.currencyFormattedWithoutDecimals(
								getPriceMax(), getCurrency()), " - ");
			}

		}

		if (priceContent != null) {
			priceText = priceContent;
			if (this.charges != 0) {
				priceText += " (+ "
						+ StringTools.currencyFormattedWithoutDecimals(
								this.charges, getCurrency()) + ")";
			}

		} else {
			priceText = AppFactory.getResourceString(R.string.advert_noPrice);
		}

		return priceText;

	}

	public boolean isFavorite() {
		return favorite;
	}

	public int getFavImageId() {
		return isFavorite() ? R.drawable.list_fav_active
				: R.drawable.list_fav_inactive;

	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Null or empty currency falls back to "Kč".
	 */
	public String getCurrency() {
		return ((this.currency != null) && (!this.currency.equals(""))) ? this.currency
				: "Kč";
	}

	/**
	 * Null or empty gives 0; any other non-numeric text makes parseDouble throw
	 * NumberFormatException.
	 */
	public double getPrice() {
		return ((this.price != null) && (!this.price.equals(""))) ? Double
				.parseDouble(this.price) : 0;
	}

	public double getPriceMin() {
		return ((this.priceMin != null) && (!this.priceMin.equals(""))) ? Double
				.parseDouble(this.priceMin) : 0;
	}

	public double getPriceMax() {
		return ((this.priceMax != null) && (!this.priceMax.equals(""))) ? Double
				.parseDouble(this.priceMax) : 0;
	}

	/**
	 * The direction comes from the favorite flag already set: true inserts only when
	 * FavDataService does not already hold this advert, so repeated calls do not duplicate it;
	 * false deletes by id and type.
	 */
	public void addRemoveFavorites(Context context) {
		if (isFavorite()) { // pridat
			if (!FavDataService.isAdvertFavorite(context, this)) {
				FavDataService.insertAdvert(context, this);
			}
		} else { // vymazat
			FavDataService.deleteAdvert(context, this.id, this.type);
		}
	}

	/**
	 * Both values are scaled from seconds to milliseconds for Date; a negative result means this
	 * advert was created earlier.
	 */
	public int createdCompareTo(long _created) {
		Date me = new Date(this.created * 1000);
		Date toMe = new Date(_created * 1000);

		return me.compareTo(toMe);
	}

	/**
	 * price falls back to priceMax when it is null or empty. If both are present and positive,
	 * they compare numerically. A missing own price against a present one, or a 0 or negative one
	 * against a positive one, gives defaultValue, and the reverse gives -defaultValue; two missing
	 * or two non-positive prices give 0. A parse failure or null toMe gives 0.
	 */
	public int priceCompareTo(AdvertListObject toMe, int defaultValue) {
		int result = 0;
		if (toMe != null) {
			// without a usable own price the given default is returned
			result = defaultValue;
			try {

				String priceA = this.price;
				String priceB = toMe.price;

				if ((this.price == null) || (this.price.equals(""))) {
					priceA = this.priceMax;
				}
				if ((toMe.price == null) || (toMe.price.equals(""))) {
					priceB = toMe.priceMax;
				}
				if ((priceA != null) && (!priceA.equals(""))) {
					double priceADouble = Double.parseDouble(priceA);
					if ((priceB != null) && (!priceB.equals(""))) {
						double priceBDouble = Double.parseDouble(priceB);
						if ((priceADouble > 0) && (priceBDouble > 0)) {
							result = Double.compare(priceADouble, priceBDouble);
						} else {
							// Worked case with defaultValue 1: own price 0 against another price
							// of 500 gives 1, so this advert sorts after the priced one.
							result = (priceADouble > 0) ? -defaultValue : (priceBDouble > 0) ? defaultValue : 0;
						}

					} else {
						result = -defaultValue;
					}

				} else if ((priceB == null) || (priceB.equals(""))) {
					result = 0;
				}

			} catch (Exception e) {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Uses straight-line distance in degrees of latitude and longitude from myPosition, not ground
	 * distance. A null position or toMe gives 0, which leaves the pair's order unchanged.
	 */
	public int positionCompareTo(AdvertListObject toMe, LatLng myPosition) {
		int result = 0;

		if ((myPosition != null) && (toMe != null)) {
			double myLatitude = myPosition.latitude;
			double myLongitude = myPosition.longitude;

			double dif1 = Math.sqrt(Math.pow(Math.abs(this.gpsLat
					- myLatitude), 2)
					+ Math.pow(Math.abs(this.gpsLng - myLongitude), 2));
			double dif2 = Math.sqrt(Math.pow(
					Math.abs(toMe.gpsLat - myLatitude), 2)
					+ Math.pow(Math.abs(toMe.gpsLng - myLongitude), 2));

			result = Double.compare(dif1, dif2);
		}
		return result;
	}

}
