/*
 * A search-form tab that narrows the choices it offers. Like the other tabs, it returns
 * HOUSING_-prefixed key strings and small price limits with a multiplier to its base class. It
 * also owns its own estate-type and client-type key lists. Both are built once when the activity
 * object is created, and both are cut down in reduceKeys.
 */
package cz.zenneren.android.allegroreality.search;

import android.os.Bundle;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.keys.base.KeysList;

public class HousingSearchItemActivity extends BaseSearchItemActivity {

	private static String SEARCH_TRADE_TYPE = "HOUSING_SEARCH_TRADE_TYPE";
	private static String SEARCH_DISPOSITION = "HOUSING_SEARCH_DISPOSITION";
	private static String SEARCH_ESTATE_TYPE = "HOUSING_SEARCH_ESTATE_TYPE";
	private static String SEARCH_OWNERSHIP = "HOUSING_SEARCH_OWNERSHIP";
	private static String SEARCH_PRICE_FROM = "HOUSING_SEARCH_PRICE_FROM";
	private static String SEARCH_PRICE_TO = "HOUSING_SEARCH_PRICE_TO";
	private static String SEARCH_SPACE_FROM = "HOUSING_SEARCH_SPACE_FROM";
	private static String SEARCH_SPACE_TO = "HOUSING_SEARCH_SPACE_TO";
	private static String SEARCH_ADVERTISER_TYPE = "HOUSING_SEARCH_ADVERTISER_TYPE";
	private static String SEARCH_SORT = "HOUSING_SEARCH_SORT";
	
	/**
	 * Price limits are 30,000 and 29,000, matching the rent tab and far below the 10,000,000 of
	 * the all tab. MULTIPLICATOR of 1000 is passed to the base class through getMULTIPLICATOR.
	 */
	private static int MAX_PRICE_TO = 30*1000;
	private static int MAX_PRICE_FROM = 29*1000;
	private static int MULTIPLICATOR = 1000;
	
	/**
	 * Per-tab key lists, filled in the constructor and returned by getEstateTypeKeysList and
	 * getClientTypeKeysList.
	 */
	private KeysList estatetypeKeysList;
	private KeysList clientTypeKeysList;

	/**
	 * Runs before onCreate, so the app's keys service must already hold estate-type and
	 * client-type keys when Android creates this activity. Each list comes from cloneSelf, called
	 * with this tab's own key string. The static key fields are already set by then, so calling
	 * the getters here is sound.
	 */
	public HousingSearchItemActivity() {
		estatetypeKeysList = AllegroRealityApp.getKeysService().getEstateTypeKeys().getKeysList().cloneSelf(getSEARCH_ESTATE_TYPE());
		clientTypeKeysList = AllegroRealityApp.getKeysService().getClientTypeKeys().getKeysList().cloneSelf(getSEARCH_ADVERTISER_TYPE());
	}
	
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

	@Override
	public KeysList getClientTypeKeysList() {
		return clientTypeKeysList;
	}
	
	@Override
	public KeysList getEstateTypeKeysList() {
		return estatetypeKeysList;
	}
	
	/**
	 * Keeps only the estate types listed in "all;byt;dum" and the client type "bezrealitky". It
	 * then turns off the all item on the client-type list, so that list offers just the one entry.
	 */
	@Override
	protected void reduceKeys() {
		estatetypeKeysList.reduceKeyList("all;byt;dum");
		clientTypeKeysList.reduceKeyList("bezrealitky");
		clientTypeKeysList.setAllItemUsed(false);
	}
}
