/*
 * Mirrors a JSON advert detail through Gson field names, with optional broker, gps, keys and text
 * groups, and turns it into display strings. Accessors come in two kinds: plain getters that
 * dereference advertText, advertGps or advertKeys directly, and Safe or is-variants that tolerate
 * a missing group and pass values through StringTools.safeFormat. Key codes such as disposition,
 * offer type and estate type become names through the KeysService maps loaded at application
 * start. getFullPrice and getDetailedInfo combine many fields into one text, using "" or a
 * resource string when data is missing.
 */
package cz.zenneren.android.allegroreality.adverts;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.tools.StringTools;

public class AdvertDetailObject {

	public static String ADVERT_NAME = "ADVERT_NAME";
	public static String ADVERT_PRICE = "ADVERT_PRICE";

	/**
	 * May be absent from the JSON; the broker accessors then give "" or null instead of throwing.
	 */
	@SerializedName("broker")
	public AdvertBroker broker;
	public class AdvertBroker{
		@SerializedName("name")
		public String name;
		@SerializedName("image")
		public String image;
	}

	@SerializedName("status")
	public String status;

	/**
	 * Needed by getLat and getLng and by the map intents in AppFactory; a missing gps group makes
	 * them throw.
	 */
	@SerializedName("gps")
	public AdvertGps advertGps;
	public class AdvertGps{
		@SerializedName("lat")
		public double lat;
		@SerializedName("lng")
		public double lng;
	}

	/**
	 * Holds codes, not display text; the *Value methods resolve them through KeysService.
	 */
	@SerializedName("keys")
	public AdvertKeys advertKeys;
	public class AdvertKeys{
		@SerializedName("offertype")
		public String offerType;
		@SerializedName("estatetype")
		public String estateType;
		@SerializedName("disposition")
		public String disposition;
	}

	/**
	 * Most accessors read from this group; plain getters assume it is present.
	 */
	@SerializedName("text")
	public AdvertText advertText;
	public class AdvertText{
		@SerializedName("id")
		public String id;
		@SerializedName("balcony")
		public String balcony;
		@SerializedName("terrace")
		public String terrace;
		@SerializedName("equipped")
		public String equipped;
		@SerializedName("available")
		public String available;
		@SerializedName("cellar")
		public String cellar;
		@SerializedName("neighbourhood")
		public String neighbourhood;
		@SerializedName("elevator")
		public String elevator;
		@SerializedName("etage")
		public String etage;
		@SerializedName("type")
		public String type;
		@SerializedName("name")
		public String name;
		@SerializedName("address")
		public String address;
		@SerializedName("url")
		public String url;
		@SerializedName("text")
		public String text;
		@SerializedName("price")
		public String price;
		@SerializedName("currency")
		public String currency;
		@SerializedName("priceMin")
		public String priceMin;
		@SerializedName("priceMax")
		public String priceMax;
		@SerializedName("priceHidden")
		public String priceHidden;
		/**
		 * Primitive doubles, so a value missing in the JSON stays 0.0, and getFullPrice treats
		 * zero charges as none.
		 */
		@SerializedName("charges")
		public double charges;
		@SerializedName("surface")
		public double surface;
		@SerializedName("surfaceMin")
		public double surfaceMin;
		@SerializedName("surfaceMax")
		public double surfaceMax;
		@SerializedName("email")
		public String email;
		@SerializedName("phone")
		public String phone;
		@SerializedName("skype")
		public String skype;
		@SerializedName("icq")
		public String icq;
	}

	@SerializedName("images")
	public String[] images;

	@SerializedName("mainImage")
	public String mainImage;

	/**
	 * Plain getters like this throw a NullPointerException when the text group is missing; use the
	 * getSafe variants where that can happen.
	 */
	public String getType(){
		return this.advertText.type;
	}
	
	public String getId(){
		return this.advertText.id;
	}
	
	public String getName(){
		return this.advertText.name;
	}
	
	/**
	 * Returns "" without a text group; otherwise the name goes through safeFormat.
	 */
	public String getSafeName(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.name) : "";
	}
	
	public String getText(){
		return this.advertText.text;
	}	

	public String getSafeText(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.text) : "";
	}
	
	public String getAddress(){
		return this.advertText.address;
	}
	
	public String getSafeAddress(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.address) : "";
	}
	
	public String getPrice(){
		return this.advertText.price;
	}

	public String getPriceMin(){
		return this.advertText.priceMin;
	}

	public String getPriceMax(){
		return this.advertText.priceMax;
	}

	/**
	 * Gives 0 for a missing group, a null or empty price, or text that Double.parseDouble rejects.
	 * For example, "2500000" yields 2500000.0, while "2 500 000" throws inside and yields 0.
	 */
	public double getPriceDouble(){
		try {
			if (this.advertText != null && this.advertText.price != null && !this.advertText.price.equals("")) {
				return Double.parseDouble(this.advertText.price);
			}
		}
		catch(Exception ex){
			return 0;
		}
		return 0;
	};	
	
	public double getPriceMinDouble(){
		try {
			if (this.advertText != null && this.advertText.priceMin != null && !this.advertText.priceMin.equals("")) {
				return Double.parseDouble(this.advertText.priceMin);
			}
		}
		catch(Exception ex){
			return 0;
		}
		return 0;
	}

	public double getPriceMaxDouble(){
		try {
			if (this.advertText != null && this.advertText.priceMax != null && !this.advertText.priceMax.equals("")) {
				return Double.parseDouble(this.advertText.priceMax);
			}
		}
		catch(Exception ex){
			return 0;
		}
		return 0;
	}
	
	public double getCharges(){
		return this.advertText.charges;
	}
	
	public double getSurface(){
		return this.advertText.surface;
	}

	public double getSurfaceMin(){
		return this.advertText.surfaceMin;
	}

	public double getSurfaceMax(){
		return this.advertText.surfaceMax;
	}

	public String getUrl(){
		return this.advertText.url;
	}

	/**
	 * Returns "" only when the text group is missing; a missing email field still gives null.
	 */
	public String getEmail(){
		return this.advertText != null ? this.advertText.email : "";
	}

	public String getSafeEmail(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.email) : "";
	}
	
	/**
	 * True when the safe-formatted email is non-empty, so it can gate showing an email action.
	 */
	public boolean isEmail(){
		return !getSafeEmail().equals("") ? true : false;
	}
	
	public String getPhone(){
		return this.advertText != null ? this.advertText.phone : "";
	}

	public String getSafePhone(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.phone) : "";
	}

	/**
	 * Falls back to the fixed currency string when the field is null or empty.
	 */
	public String getCurrency(){
		return this.advertText != null && this.advertText.currency != null && !this.advertText.currency.equals("") ? this.advertText.currency : "Kč";
	}

	public boolean isPhone(){
		return !getSafePhone().equals("") ? true : false;
	}

	public String getIcq(){
		return this.advertText != null ? this.advertText.icq : "";
	}

	public String getSafeIcq(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.icq) : "";
	}
	
	public boolean isIcq(){
		return !getSafeIcq().equals("") ? true : false;
	}

	public String getSkype(){
		return this.advertText != null ? this.advertText.skype : "";
	}

	public String getSafeSkype(){
		return this.advertText != null ? StringTools.safeFormat(this.advertText.skype) : "";
	}

	public boolean isSkype(){
		return !getSafeSkype().equals("") ? true : false;
	}
	
	public String getEtage(){
		return this.advertText.etage;
	}

	/**
	 * Returns head followed by the raw value when safeFormat of the value is non-empty, otherwise
	 * "", so empty fields add no label.
	 */
	private String getSafeInfo(String head, String value){
		return !StringTools.safeFormat(value).equals("") ? head + value : "";
	}

	public String getSafeEtage(){
		return this.advertText != null ? getSafeInfo("Podlaží: ", this.advertText.etage) : "";
	}

	public String getBalcony(){
		return this.advertText.balcony;
	}

	public String getSafeBalcony(){
		return this.advertText != null ? getSafeInfo("Balkón: ", this.advertText.balcony) : "";
	}	
	
	public String getTerrace(){
		return this.advertText.terrace;
	}

	public String getSafeTerrace(){
		return this.advertText != null ? getSafeInfo("Terasa: ", this.advertText.terrace) : "";
	}	

	public String getEquipped(){
		return this.advertText.equipped;
	}

	public String getSafeEquipped(){
		return this.advertText != null ? getSafeInfo("Zařízený: ", this.advertText.equipped) : "";
	}	

	public String getAvailable(){
		return this.advertText.available;
	}

	public String getSafeAvailable(){
		return this.advertText != null ? getSafeInfo("Volný: ", this.advertText.available) : "";
	}

	public String getCellar(){
		return this.advertText.cellar;
	}

	public String getSafeCellar(){
		return this.advertText != null ? getSafeInfo("Sklep: ", this.advertText.cellar) : "";
	}

	public String getElevator(){
		return this.advertText.elevator;
	}

	public String getSafeElevator(){
		return this.advertText != null ? getSafeInfo("Výtah: ", this.advertText.elevator) : "";
	}

	public String getNeighbourhood(){
		return this.advertText.neighbourhood;
	}

	public String getSafeNeighbourhood(){
		return this.advertText != null ? getSafeInfo("Okolí: ", this.advertText.neighbourhood) : "";
	}

	/**
	 * Requires the gps group; there is no null check here.
	 */
	public double getLat(){
		return this.advertGps.lat;
	}

	public double getLng(){
		return this.advertGps.lng;
	}
	
	public String getDisposition(){
		return this.advertKeys.disposition;
	}

	public String getOfferType(){
		return this.advertKeys.offerType;
	}

	public String getEstateType(){
		return this.advertKeys.estateType;
	}

	/**
	 * Unlike getBrokerImage, this gives "" rather than null without a broker.
	 */
	public String getBrokerName(){
		return broker != null ? broker.name : "";
	}

	public String getSafeBrokerName(){
		return broker != null ? StringTools.safeFormat(broker.name) : "";
	}

	public boolean isBrokerName(){
		return !getSafeBrokerName().equals("") ? true : false;
	}

	/**
	 * Gives null, not "", when the broker is missing.
	 */
	public String getBrokerImage(){
		return broker != null ? broker.image : null;
	}

	/**
	 * Case-insensitive match on the status text; a null status counts as inactive.
	 */
	public boolean isActive(){
		return this.status != null && this.status.equalsIgnoreCase("active");
	}
	
	/**
	 * Goes through getType, so it needs the text group.
	 */
	public ClientEnum getClientEnum(){
		return ClientEnum.getEnumSimple(getType());
	}

	/**
	 * Looks the disposition code up in the key map; a null or unknown code gives "".
	 */
	public String getDispositionValue(){
		KeysObject disposition = AllegroRealityApp.getKeysService().getDispositionKeys().getKeysMap().get(getDisposition());
		return disposition != null ? StringTools.safeFormat(disposition.name) : "";
	}

	/**
	 * With the flag false, the "ostatni" code gives ""; a null disposition always gives "",
	 * whatever the flag.
	 */
	public String getDispositionValue(boolean isOstarni){
		if(getDisposition() != null && ((isOstarni) || (!isOstarni && !getDisposition().equals("ostatni")))){
			KeysObject disposition = AllegroRealityApp.getKeysService().getDispositionKeys().getKeysMap().get(getDisposition());
			return disposition != null ? StringTools.safeFormat(disposition.name) : "";
		}
		return "";
	}

	public String getOfferTypeValue(){
		KeysObject offerType = AllegroRealityApp.getKeysService().getOfferTypeKeys().getKeysMap().get(getOfferType());
		return offerType != null ? StringTools.safeFormat(offerType.name) : "";
	}	
		
	public String getEstateTypeValue(){
		KeysObject estateType = AllegroRealityApp.getKeysService().getEstateTypeKeys().getKeysMap().get(getEstateType());
		return estateType != null ? StringTools.safeFormat(estateType.name) : "";
	}

	public String getGenitiveEstateTypeValue(){
		KeysObject estateType = AllegroRealityApp.getKeysService().getEstateTypeKeys().getKeysMap().get(getEstateType());
		return estateType != null ? StringTools.safeFormat(estateType.genitiveName) : "";
	}
	
	/**
	 * The cast drops the fraction, so a surface of 75.9 shows as 75, followed by "m" and a
	 * superscript 2 rendered from HTML; the "-" argument is passed to safeFormat as a fallback.
	 */
	private Spanned getSurfaceString(){
		return Html.fromHtml(StringTools.safeFormat(Integer.toString((int) getSurface()),"-") + "m" + "<sup><small>2</small></sup>");
	}	
	
	/**
	 * Returns null if asUpperCaseFirstChar returns null. Otherwise every "m2" in the name becomes
	 * HTML superscript markup before parsing, so "byt 75 m2" ends with a raised 2.
	 */
	public Spanned getBaseDescription(){
		Spanned ret = null;
		
		String sDesc = StringTools.asUpperCaseFirstChar(getSafeName());
		
		if(sDesc != null)
		{
			sDesc = sDesc.replaceAll("m2", "m<sup><small>2</small></sup>");	
			ret  = Html.fromHtml(sDesc);
		}
		
		return ret; 
	}
	
	/**
	 * A usable price ("" and "0" don't count) wins. Otherwise && binds tighter than ||, so the
	 * branch runs when either the min or the max is usable. The min is formatted first, and the
	 * max is then appended with " - ", so fullPrice may still be null when handed to appendString.
	 * Non-zero charges add " (+ …)". With nothing usable, the no-price resource string is returned
	 * and charges are ignored.
	 */
	public String getFullPrice(){
		String fullPrice = null;

		if ((this.getPrice() != null && !this.getPrice().equals("")) && !this.getPrice().equals("0")) {
			fullPrice = StringTools.currencyFormattedWithoutDecimals(this.getPriceDouble(), this.getCurrency());
		} else if ((this.getPriceMin() != null && !this.getPriceMin().equals("")) && !this.getPriceMin().equals("0") ||
				(this.getPriceMax() != null && !this.getPriceMax().equals("")) && !this.getPriceMax().equals("0")) {
			if (this.getPriceMin() != null && !this.getPriceMin().equals("") && !this.getPriceMin().equals("0")) {
				fullPrice = StringTools.currencyFormattedWithoutDecimals(this.getPriceMinDouble(), this.getCurrency());
			}
			if (this.getPriceMax() != null && !this.getPriceMax().equals("") && !this.getPriceMax().equals("0")) {
				fullPrice = StringTools.appendString(fullPrice, StringTools.currencyFormattedWithoutDecimals(this.getPriceMaxDouble(), this.getCurrency()), " - ");
			}
		}

		if (fullPrice != null) {
			if (this.getCharges() != 0) {
				fullPrice += " (+ " + StringTools.currencyFormattedWithoutDecimals(this.getCharges(), this.getCurrency()) + ")";
			}
		} else {
			fullPrice = AppFactory.getResourceString(R.string.advert_noPrice);
		}

		return fullPrice;
	}
	
	/**
	 * Adds the labelled details in a fixed order, separated by newlines; each missing field
	 * contributes "" through getSafeInfo.
	 */
	public String getDetailedInfo(){
		String info = getSafeEtage();
		info = StringTools.appendString(info, getSafeBalcony(),"\n");
		info = StringTools.appendString(info, getSafeTerrace(),"\n");
		info = StringTools.appendString(info, getSafeEquipped(),"\n");
		info = StringTools.appendString(info, getSafeAvailable(),"\n");
		info = StringTools.appendString(info, getSafeCellar(),"\n");		
		info = StringTools.appendString(info, getSafeElevator(),"\n");		
		 		
		return StringTools.appendString(info, getSafeNeighbourhood(),"\n");
	}
}
