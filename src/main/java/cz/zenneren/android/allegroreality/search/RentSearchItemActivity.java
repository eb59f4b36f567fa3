/*
 * A search-form tab that only supplies data. It returns RENT_-prefixed key strings so its stored
 * filter values stay apart from other tabs, sets price limits of 30,000 and 29,000, and sets a
 * multiplier of 1000. Unlike the housing tab, it overrides no key lists and does not narrow any
 * choices.
 */
package cz.zenneren.android.allegroreality.search;

import android.os.Bundle;

public class RentSearchItemActivity extends BaseSearchItemActivity {

	private static String SEARCH_TRADE_TYPE = "RENT_SEARCH_TRADE_TYPE";
	private static String SEARCH_DISPOSITION = "RENT_SEARCH_DISPOSITION";
	private static String SEARCH_ESTATE_TYPE = "RENT_SEARCH_ESTATE_TYPE";
	private static String SEARCH_OWNERSHIP = "RENT_SEARCH_OWNERSHIP";
	private static String SEARCH_PRICE_FROM = "RENT_SEARCH_PRICE_FROM";
	private static String SEARCH_PRICE_TO = "RENT_SEARCH_PRICE_TO";
	private static String SEARCH_SPACE_FROM = "RENT_SEARCH_SPACE_FROM";
	private static String SEARCH_SPACE_TO = "RENT_SEARCH_SPACE_TO";
	private static String SEARCH_ADVERTISER_TYPE = "RENT_SEARCH_ADVERTISER_TYPE";
	private static String SEARCH_SORT = "RENT_SEARCH_SORT";
	
	private static int MAX_PRICE_TO = 30*1000;
	/**
	 * The lower-price cap sits exactly 1,000 below the upper cap, the same gap as in the housing
	 * tab.
	 */
	private static int MAX_PRICE_FROM = 29*1000;
	private static int MULTIPLICATOR = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getSEARCH_TRADE_TYPE() {
		return SEARCH_TRADE_TYPE;
	}

	@Override
	public String getSEARCH_DISPOSITION() {
		return SEARCH_DISPOSITION;
	}

	@Override
	public String getSEARCH_ESTATE_TYPE() {
		return SEARCH_ESTATE_TYPE;
	}

	@Override
	public String getSEARCH_OWNERSHIP() {
		return SEARCH_OWNERSHIP;
	}

	@Override
	public String getSEARCH_PRICE_FROM() {
		return SEARCH_PRICE_FROM;
	}

	@Override
	public String getSEARCH_PRICE_TO() {
		return SEARCH_PRICE_TO;
	}

	@Override
	public String getSEARCH_SPACE_FROM() {
		return SEARCH_SPACE_FROM;
	}

	@Override
	public String getSEARCH_SPACE_TO() {
		return SEARCH_SPACE_TO;
	}

	@Override
	public String getSEARCH_ADVERTISER_TYPE() {
		return SEARCH_ADVERTISER_TYPE;
	}

	@Override
	public int getMAX_PRICE_TO() {
		return MAX_PRICE_TO;
	}

	@Override
	public int getMAX_PRICE_FROM() {
		return MAX_PRICE_FROM;
	}

	@Override
	public int getMULTIPLICATOR() {
		return MULTIPLICATOR;
	}

	@Override
	public String getLIST_SORT_BY() {
		return SEARCH_SORT;
	}

}
