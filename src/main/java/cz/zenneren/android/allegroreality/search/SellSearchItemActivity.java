/*
 * Supplies BaseSearchItemActivity, through its overridden getters, with the sell-search key
 * strings, sort key and price caps; onCreate only delegates to the base class, so the form
 * behaviour lies there and this subclass changes only the values returned.
 */
package cz.zenneren.android.allegroreality.search;

import android.os.Bundle;

public class SellSearchItemActivity extends  BaseSearchItemActivity {

    /**
     * Each key carries the SELL_ prefix, and each getter returns its field unchanged.
     */
    private static String SEARCH_TRADE_TYPE = "SELL_SEARCH_TRADE_TYPE";
    private static String SEARCH_DISPOSITION = "SELL_SEARCH_DISPOSITION";
    private static String SEARCH_ESTATE_TYPE = "SELL_SEARCH_ESTATE_TYPE";
    private static String SEARCH_OWNERSHIP = "SELL_SEARCH_OWNERSHIP";
    private static String SEARCH_PRICE_FROM = "SELL_SEARCH_PRICE_FROM";
    private static String SEARCH_PRICE_TO = "SELL_SEARCH_PRICE_TO";
    private static String SEARCH_SPACE_FROM = "SELL_SEARCH_SPACE_FROM";
    private static String SEARCH_SPACE_TO = "SELL_SEARCH_SPACE_TO";
    private static String SEARCH_ADVERTISER_TYPE = "SELL_SEARCH_ADVERTISER_TYPE";
    private static String SEARCH_SORT = "SELL_SEARCH_SORT";

    /**
     * The highest "to" price allowed is 1,000,000 above the highest "from" price.
     */
    private static int MAX_PRICE_TO = 10000000;
    private static int MAX_PRICE_FROM = 9000000;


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
    public String getLIST_SORT_BY() {
        return SEARCH_SORT;
    }
}
