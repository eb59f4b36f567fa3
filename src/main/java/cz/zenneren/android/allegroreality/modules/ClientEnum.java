/*
 * Maps each listing source to its drawable resource ids and a background color value, and turns
 * strings back into constants. Both lookups uppercase the input, swallow a failed valueOf and fall
 * back to _BEZREALITKY, so they never return null. getEnumSimple adds the leading underscore
 * itself, while getEnum expects it in the input.
 */
package cz.zenneren.android.allegroreality.modules;

import cz.zenneren.android.allegroreality.R;

import java.util.Locale;

public enum ClientEnum {
	_BEZREALITKY (R.drawable.logo_bezrealitky, R.drawable.mark_bezrealitky, 0x4064933D, R.drawable.bezrealitky_big, R.drawable.bezrealitky_small),
	_WIKIREALITY (R.drawable.logo_wikireality, R.drawable.mark_wikireality, 0x402265A2, R.drawable.wikireality_big, R.drawable.wikireality_small),
	_IDEVELOPER (R.drawable.logo_ideveloper, R.drawable.mark_ideveloper, 0xA0FF0000, R.drawable.ideveloper_big, R.drawable.ideveloper_small);
	
	public static String LOGO_ID = "LOGO_ID";
	public static String MARK_ID = "MARK_ID";
	public static String CLIENT_ENUM_STR = "CLIENT_ENUM_STR";
	/**
	 * Drawable resource ids for the logo, map marker and the big and small icons; bkgColor holds a
	 * color value rather than a resource id.
	 */
	private final int logoId;
	private final int markerId;
	private final int bkgColor;
	private final int bigIcon;
	private final int smallIcon;
	
	private ClientEnum(int logoId, int markerId, int bkgColor, int bigIcon, int smallIcon) {
		this.logoId = logoId;
		this.markerId = markerId;
		this.bkgColor = bkgColor;
		this.bigIcon = bigIcon;
		this.smallIcon = smallIcon;
	}

	public int getLogoId() {
		return logoId;
	}

	public int getMarkerId() {
		return markerId;
	}
	
	public int getBkgColor() {
		return bkgColor;
	}

	public int getBigIcon() {
		return bigIcon;
	}

	public int getSmallIcon() {
		return smallIcon;
	}
	
	public String getName() {
		return name();
	}
	
	public static ClientEnum getEnumSimple(String clientEnum) {
		ClientEnum ce = null;
		if (clientEnum != null) {
			try {
				// Example: "wikireality" becomes "_WIKIREALITY" and matches. Locale.ENGLISH keeps
				// the case mapping the same whatever the device language.
				String ceStr = "_".concat(clientEnum.toUpperCase(Locale.ENGLISH));
				ce = valueOf(ceStr);
			} catch (Exception e) {
			}
		}
		if (ce == null) {
			ce = _BEZREALITKY;
		}
		return ce;
	}
	
	public static ClientEnum getEnum(String clientEnum) {
		ClientEnum ce = null;
		if (clientEnum != null) {
			try {
				// No underscore is added here, so "ideveloper" fails valueOf and yields
				// _BEZREALITKY, while "_ideveloper" yields _IDEVELOPER.
				ce = valueOf(clientEnum.toUpperCase(Locale.ENGLISH));
			} catch (Exception e) {
			}
		}
		if (ce == null) {
			ce = _BEZREALITKY;
		}
		return ce;
	}

	public static String getName(ClientEnum clientEnum) {
		return clientEnum.name();
	}
}
