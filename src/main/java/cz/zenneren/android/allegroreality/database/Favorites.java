/*
 * Names the favorites table and its columns as string constants, so database code for saved
 * adverts spells each name the same way.
 */
package cz.zenneren.android.allegroreality.database;

import android.provider.BaseColumns;

public class Favorites {

	public static final String TABLE_NAME = "favorites";

	/**
	 * Reuses the platform's standard row key, "_id", which Android cursor adapters look for when
	 * binding rows.
	 */
	public static final String _ID = BaseColumns._ID; // klic
	public static final String ADVERT_ID = "advert_id"; // advert ID
	public static final String ADVERT_TYPE = "advert_type";
	public static final String CHARGES = "charges";
	public static final String PICTURE = "picture";
	public static final String PICTURE_URL = "picture_url";
	public static final String CURRENCY = "currency";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String PRICE = "price";
	/**
	 * A minimum and a maximum price are kept next to the single price column.
	 */
	public static final String PRICE_MIN = "price_min";
	public static final String PRICE_MAX = "price_max";
	public static final String GPS_LAT = "gps_lat";
	public static final String GPS_LNG = "gps_lng";
	public static final String CREATED = "created";

}
