/*
 * Shows the current page of adverts from the shared DataService.adverts store as a list, and lets
 * the user page through results, sort, search, open favorites and open an advert's detail. Slow
 * work is passed to MainListService together with the main-thread handler, and the results come
 * back as messages. THREAD_LOAD_DETAIL opens the detail screen, THREAD_SEARCH_ADVERTS refills the
 * store, adapter and paging panel, and -1 shows an error. Searches returned from other screens and
 * from the prev/next buttons all go through service.doSearch with this handler, which relies on
 * service, listView and mainListAdapter being set in onCreate.
 */
package cz.zenneren.android.allegroreality.modules.list;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.adverts.AdvertsFactory;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.list.adapters.MainListAdapter;
import cz.zenneren.android.allegroreality.modules.list.services.MainListService;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.tools.StringTools;

/**
 * 
 * @brief Activity class for displaying main list of adverts
 * 
 */
public class MainListActivity extends ListActivity {

	/**
	 * 
	 * Activity result code represent search activity
	 */
	public static final int SEARCH_ACT_REQUEST_CODE = 201;

	/**
	 * 
	 * Activity result code represent detail activity
	 */
	public static final int DETAIL_ACT_REQUEST_CODE = 202;

	/**
	 * 
	 * Activity result code represent favorites activity
	 */
	public static final int FAV_ACT_REQUEST_CODE = 203;

	/**
	 * 
	 * Thread message code for finish loading advert detail
	 */
	public static final int THREAD_LOAD_DETAIL = 1;

	/**
	 * 
	 * Thread message code for finish running search adverts
	 */
	public static final int THREAD_SEARCH_ADVERTS = 2;

	/**
	 * Holds the activity itself so the anonymous listeners and the handler can pass it wherever a
	 * Context is needed.
	 */
	private Context context = this;
	private ListView listView = null;
	private MainListAdapter mainListAdapter = null;
	private MainListService service;
	/**
	 * Never assigned in this class; every handler branch dismisses it only when it is non-null and
	 * showing.
	 */
	public ProgressDialog progressdialog;
	/**
	 * Bound to the main looper so messages sent from worker threads run on the UI thread, where
	 * views may be changed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case THREAD_LOAD_DETAIL:
				// arg1 carries the list position whose detail has just been loaded.
				service.startDetailActivity(msg.arg1);
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				break;
			case THREAD_SEARCH_ADVERTS:
				// Drops cached row images before the new adverts replace the old ones in the
				// shared store.
				clearOldCaches();
				AdvertsFactory.fillAdverts(context, (AdvertListArrayObject) msg.obj);
				// The message bundle carries location data, which is stored with the adverts and
				// later shown to the user by showInfoAboutLocation.
				DataService.adverts.setLocation(context, data);
				service.setNewDataToAdapter(listView, mainListAdapter);
				updateBottomPanel();
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				LocationTools.showInfoAboutLocation(context, data);
				break;
			// Error code used by worker threads; the bundle holds the exception data passed to
			// ExceptionFactory.
			case -1:
				// exception reported by a worker thread
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				ExceptionFactory.showExceptionFromHandler(context, msg.getData());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_act);

		listView = getListView();
		// The adapter wraps the shared advert list object itself, so results written to
		// DataService.adverts reach it through setNewDataToAdapter.
		mainListAdapter = new MainListAdapter(this, R.layout.main_list_item, DataService.adverts.getAdvertList());
		listView.setAdapter(mainListAdapter);
		service = new MainListService(this);
		updateBottomPanel();

		ImageButton btnMap = (ImageButton) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Returns RESULT_OK with no data and closes this screen, going back to the caller.
				setResult(RESULT_OK, null);
				finish();
			}
		});

		ImageButton btnSort = (ImageButton) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The handler is passed so the service's result can come back through
				// handleMessage.
				service.setSortBy(handler);
			}
		});

		ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, StartActRequestEnum._FROM_LIST);
			}
		});

	}

	@Override
	protected void onDestroy() {
		clearOldCaches();
		super.onDestroy();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A detail already held in the store opens at once; otherwise it loads in the background
		// and THREAD_LOAD_DETAIL opens it.
		if (DataService.adverts.getAdvertDetailObject(position) != null) {
			service.startDetailActivity(position);
		} else {
			service.startLoadDetail(position, handler);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rows are redrawn after favorites or detail whatever the result, because favorite flags
		// may have changed on those screens.
		if (requestCode == FAV_ACT_REQUEST_CODE || requestCode == DETAIL_ACT_REQUEST_CODE) {
			mainListAdapter.notifyDataSetChanged();
		}
		// Each of the three request codes builds a request from the returned intent and reruns the
		// search; any other code is ignored.
		if (resultCode == RESULT_OK) {
			String req;
			switch (requestCode) {
			case SEARCH_ACT_REQUEST_CODE:
				req = SearchFactory.getSearchRequest(context, data, null);
				service.doSearch(req, data, handler);
				break;
			case FAV_ACT_REQUEST_CODE:
				req = SearchFactory.getSearchRequest(context, data, null);
				service.doSearch(req, data, handler);
				break;
			case DETAIL_ACT_REQUEST_CODE:
				req = SearchFactory.getSearchRequest(context, data, null);
				service.doSearch(req, data, handler);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, StartActRequestEnum._FROM_LIST);
		// Returning false tells the framework the system search UI was not started; the app's own
		// search screen is opened instead.
		return false;
	}

	private void clearOldCaches() {
		if (mainListAdapter != null) {
			mainListAdapter.imageLoader.clearCache();
		}
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.main_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true; unknown items fall through to the superclass result.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.menuSearch:
			AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, StartActRequestEnum._FROM_LIST);
			break;
		case R.id.menuMortgage:
			AppFactory.showMortgageDialog(context);
			break;
		case R.id.menuAbout:
			AppFactory.showAboutDialog(context);
			break;
		case R.id.menuFavorites:
			AppFactory.executeFavoritesActivity(context, FAV_ACT_REQUEST_CODE, StartActRequestEnum._FROM_LIST);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Builds the 1-based "from–to of total" text; for example, with a page size of 20, start index
	 * 40 and 45 adverts, minIndex is 41, maxIndex 60 is capped to 45, and Next is hidden.
	 */
	private void updateBottomPanel() {
		RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.mainlist_adverts_btnPanel);
		int count = DataService.adverts.getAdvertList().getAdvertCount();
		int minIndex = DataService.searchAdvertsStartIndex + 1;
		int maxIndex = DataService.searchAdvertsStartIndex + DataService.SEARCH_ADVERTS_COUNT;
		maxIndex = maxIndex > count ? count : maxIndex;
		// The panel appears only when the count exceeds one page; otherwise it is hidden and no
		// listeners are set.
		if (count > DataService.SEARCH_ADVERTS_COUNT) {
			bottomPanel.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.mainlist_adverts_bottomText);
			textView.setText(getString(R.string.advertsBottomText, minIndex, maxIndex, count));

			LinearLayout btnPrev = (LinearLayout) findViewById(R.id.mainlist_adverts_btnPrev);

			// Listeners are replaced on every update. A click moves the shared start index back at
			// once, before any result arrives, then rebuilds the last request with that offset,
			// the limit and the sort part, and copies map coordinates into a fresh intent.
			btnPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String req = DataService.searchAdvertsLastRequest;
					req = MapFactory.appendLimitAndOffsetToRequest(context, req, DataService.decSearchAdvertsStartIndex(),
							DataService.getSearchAdvertsLimit());
					req = StringTools.appendString(req, AppFactory.getSortEnum(context).getRequestPart(
							LocationTools.getLastSortByLocation()), "&");
					Intent intent = new Intent();
					SearchFactory.copyMapCoordinatesFromRequest(req, intent);
					service.doSearch(req, intent, handler);
				}
			});
			// The first page has no previous page.
			if (minIndex == 1) {
				btnPrev.setVisibility(View.GONE);
			} else {
				btnPrev.setVisibility(View.VISIBLE);
			}

			LinearLayout btnNext = (LinearLayout) findViewById(R.id.mainlist_adverts_btnNext);

			// Same as the previous button, but it advances the shared start index.
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String req = DataService.searchAdvertsLastRequest;
					req = MapFactory.appendLimitAndOffsetToRequest(context, req, DataService.incSearchAdvertsStartIndex(),
							DataService.getSearchAdvertsLimit());
					req = StringTools.appendString(req, AppFactory.getSortEnum(context).getRequestPart(
							LocationTools.getLastSortByLocation()), "&");
					Intent intent = new Intent();
					SearchFactory.copyMapCoordinatesFromRequest(req, intent);
					service.doSearch(req, intent, handler);
				}
			});
			// Next is hidden once the last shown index reaches the total count.
			if (maxIndex == count) {
				btnNext.setVisibility(View.GONE);
			} else {
				btnNext.setVisibility(View.VISIBLE);
			}
		} else {
			bottomPanel.setVisibility(View.GONE);
		}

	}
}
