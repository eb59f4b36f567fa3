/*
 * Names the table and columns that store search settings, and ties each search type to the string
 * resource for its caption and the activity class for its settings screen. Code that offers search
 * types can read the label from getCaptionResId and the screen from getItemActivityClass. Adding a
 * type therefore means one new constant that carries both values.
 */
package cz.zenneren.android.allegroreality.database;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.search.AllSearchItemActivity;
import cz.zenneren.android.allegroreality.search.BaseSearchItemActivity;
import cz.zenneren.android.allegroreality.search.HousingSearchItemActivity;
import cz.zenneren.android.allegroreality.search.RentSearchItemActivity;
import cz.zenneren.android.allegroreality.search.SellSearchItemActivity;

public class Search {

	public static final String TABLE_NAME = "search_act";
	
	public static final String SEARCH_TYPE = "search_type";
	public static final String SOURCE_LOCATION = "source_location";
	public static final String ADVERTISER_TYPE = "advertiser_type";
	public static final String ESTATE_TYPE = "estate_type";
	public static final String TRADE_TYPE = "trade_type";
	public static final String DISPOSITION = "disposition";
	public static final String OWNERSHIP = "ownership";
	public static final String PRICE_FROM = "price_from";
	public static final String PRICE_TO = "price_to";
	public static final String SPACE_FROM = "space_from";
	public static final String SPACE_TO = "space_to";
	public static final String SORT = "sort";
	
	/**
	 * Spelled out as "_id" here, the same value that Favorites takes from BaseColumns.
	 */
	public static final String _ID = "_id"; // klic

	
	/**
	 * Declaration order fixes each constant's ordinal and the order returned by values(), so
	 * inserting or reordering entries changes both.
	 */
	public enum SearchTypeEnum{
		_ALL(R.string.search_btnAll, AllSearchItemActivity.class), 
		_RENT(R.string.search_btnRent, RentSearchItemActivity.class), 
		_SELL(R.string.search_btnSell, SellSearchItemActivity.class), 
		_HOUSING(R.string.search_btnHousing, HousingSearchItemActivity.class);

		private int captionResId;
		/**
		 * The bounded wildcard lets only subclasses of BaseSearchItemActivity be stored, and the
		 * compiler checks this.
		 */
		private Class<? extends BaseSearchItemActivity> itemActivityClass;
		
		SearchTypeEnum(int captionResId, Class<? extends BaseSearchItemActivity> itemActivityClass){
			this.captionResId = captionResId;
			this.itemActivityClass = itemActivityClass;
		};
		
		public int getCaptionResId() {
			return captionResId;
		}

		public Class<? extends BaseSearchItemActivity> getItemActivityClass() {
			return itemActivityClass;
		}
		
	}
		
}
