/*
 * A tabbed search screen that hosts four search-form tabs (sell, rent, housing, all) and returns
 * the built search request to its caller. onCreate reads the sort, request type and map flag from
 * the launching intent, then reopens the tab last saved in preferences. OK saves the tab index and
 * sort, then picks a path by the current tab's location source. Some paths pass the intent to
 * SearchService location lookups. Others call doFinishActivity directly, which adds the request
 * string and returns RESULT_OK. Cancel saves the tab index and returns RESULT_CANCELED.
 */
package cz.zenneren.android.allegroreality.search;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.database.Search;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.search.service.SearchService;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.tools.StringTools;

public class SearchActivity extends TabActivity {

	/**
	 * Keeps this activity as a Context so the anonymous click listeners can reach it.
	 */
	private final Context context = this;

	public static final String SEARCH_TABSHEET = "SEARCH_TABSHEET";
	public static final String SEARCH_REQUEST = "SEARCH_REQUEST";
	public static final String MAP_POSITION_CHANGED_BY_USER = "MAP_POSITION_CHANGED_BY_USER";
	public static String SEARCH_RECTANGLE = "SEARCH_RECTANGLE";
	public static String SEARCH_SOURCE_LOCATION = "SEARCH_SOURCE_LOCATION";

	public TabHost tabHost = null;

	public StartActRequestEnum startActRequestEnum = null;
	public SortEnum sortEnum = null;
	public ProgressDialog progressDialog;
	/**
	 * Stays false unless the launching intent carries the extra.
	 */
	private boolean mapPositionChangedByUser = false;
	
	private SearchService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act);

		Intent intent = getIntent();
		startActRequestEnum = StartActRequestEnum.getEnum(intent.getStringExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM));
		sortEnum = SortEnum.getEnum(intent.getStringExtra(SortEnum.SORT_BY_ENUM));
		if (intent.hasExtra(MAP_POSITION_CHANGED_BY_USER)) {
			mapPositionChangedByUser = intent.getBooleanExtra(MAP_POSITION_CHANGED_BY_USER, false);
		}
		service = new SearchService(this);
		
		// The index matches the order of the addTab calls below: 0 sell, 1 rent, 2 housing, 3 all.
		// The second argument to addTab is true for at most one tab, the saved one, and only when
		// the map was moved by the user.
		int tabSheetIndex = Preferences.readPreferenceInt(context, SEARCH_TABSHEET);

		tabHost = getTabHost();
		service.addTab(Search.SearchTypeEnum._SELL, tabSheetIndex == 0 && mapPositionChangedByUser);
		service.addTab(Search.SearchTypeEnum._RENT, tabSheetIndex == 1 && mapPositionChangedByUser);
		service.addTab(Search.SearchTypeEnum._HOUSING, tabSheetIndex == 2 && mapPositionChangedByUser);
		service.addTab(Search.SearchTypeEnum._ALL, tabSheetIndex == 3 && mapPositionChangedByUser);

		// Called only after all four tabs exist, so indices 0 to 3 refer to real tabs.
		tabHost.setCurrentTab(tabSheetIndex);
		
		initButtons();
	}

	private void initButtons() {
		
		findViewById(R.id.search_btnOk).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The tab index is saved before any location lookup starts, so the next launch
				// reopens this tab even if the lookup never finishes.
				service.saveTabSheetIndexToPreferences(tabHost.getCurrentTab());
				
				// The cast requires every tab's activity to extend BaseSearchItemActivity.
				BaseSearchItemActivity searchActivity = (BaseSearchItemActivity)getCurrentActivity();
				
				SourceLocationEnum sourceLocationEnum = searchActivity.getSourceLocationEnum();
				sortEnum = searchActivity.getSortEnum();
				AppFactory.setSortEnum(context, sortEnum);
				String address = searchActivity.getAddressText();
				
				Intent intent = new Intent();
				intent.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, sourceLocationEnum.toString());

				// Only the _MAP source with a distance sort (ascending or descending) needs a
				// location fix. _MAP with any other sort finishes at once, as _CURRENT_COORDINATES
				// always does.
				switch (sourceLocationEnum) {
				case _MAP:
					if (sortEnum == SortEnum._DISTANCE_ASC || sortEnum == SortEnum._DISTANCE_DESC) {
						service.findMyLocation(intent, false);
					} else {
						doFinishActivity(intent);
					}
					break;
				case _CURRENT_COORDINATES:
					doFinishActivity(intent);
					break;
				case _GPS:
					service.findMyLocation(intent, true);
					break;
				case _ADDRESS:
					service.findLocationRectFromAddress(address, intent);
					break;
				}
			}
		});
		
		findViewById(R.id.search_btnCancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tab index is kept on cancel as well, so the next launch restores the same
				// tab.
				setResult(RESULT_CANCELED, null);
				service.saveTabSheetIndexToPreferences(tabHost.getCurrentTab());
				finish();
			}
			
		});
	}

	/**
	 * Reads the request from whichever tab is current when this runs. It appends "offertype=" plus
	 * the uri of the offer-type key at the same index as that tab, joined with "&". For example,
	 * tab 1 (rent) uses entry 1 of the offer-type list. That list's order must follow the tab
	 * order. If the offer-type keys are missing or the list is shorter than the tab index, the
	 * request goes out without offertype.
	 */
	public void doFinishActivity(Intent intent) {
		BaseSearchItemActivity searchActivity = (BaseSearchItemActivity)getCurrentActivity();
		String searchRequest = searchActivity.getSearchRequest();
		int currentTabHostNumber = tabHost.getCurrentTab();				
		if (AllegroRealityApp.getKeysService().getOfferTypeKeys() != null && currentTabHostNumber < AllegroRealityApp.getKeysService().getOfferTypeKeys().getKeysList().size()) {
			searchRequest = StringTools.appendString(searchRequest, "offertype=" + AllegroRealityApp.getKeysService().getOfferTypeKeys().getKeysList().get(currentTabHostNumber).uri, "&");
		}
		intent.putExtra(SearchActivity.SEARCH_REQUEST, searchRequest);
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
