/*
 * A search-form tab with no narrowing of its key lists, which gives its base class its own set of
 * key strings, each starting with ALL_, plus price limits. Because every tab returns different
 * strings, the same filter field in different tabs never shares a key.
 */
package cz.zenneren.android.allegroreality.search;

import android.os.Bundle;

public class AllSearchItemActivity extends BaseSearchItemActivity {

	private static String SEARCH_TRADE_TYPE = "ALL_SEARCH_TRADE_TYPE";
	private static String SEARCH_DISPOSITION = "ALL_SEARCH_DISPOSITION";
	private static String SEARCH_ESTATE_TYPE = "ALL_SEARCH_ESTATE_TYPE";
	private static String SEARCH_OWNERSHIP = "ALL_SEARCH_OWNERSHIP";
	private static String SEARCH_PRICE_FROM = "ALL_SEARCH_PRICE_FROM";
	private static String SEARCH_PRICE_TO = "ALL_SEARCH_PRICE_TO";
	private static String SEARCH_SPACE_FROM = "ALL_SEARCH_SPACE_FROM";
	private static String SEARCH_SPACE_TO = "ALL_SEARCH_SPACE_TO";
	private static String SEARCH_ADVERTISER_TYPE = "ALL_SEARCH_ADVERTISER_TYPE";
	private static String SEARCH_SORT = "ALL_SEARCH_SORT";

	/**
	 * The largest price limit of any tab here: 10,000,000 for the upper bound, with the lower
	 * bound capped one million below it at 9,000,000.
	 */
	private static int MAX_PRICE_TO = 10*1000*1000;
	private static int MAX_PRICE_FROM = 9*1000*1000;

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

	/**
	 * The sort key is handed out under getLIST_SORT_BY, not under a getSEARCH_ name like the other
	 * keys.
	 */
	@Override
	public String getLIST_SORT_BY() {
		return SEARCH_SORT;
	}

}
