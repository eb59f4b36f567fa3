/*
 * Turns a typed address or the device's current position into search-area extras on a result
 * Intent for the owning SearchActivity, and adds that activity's tabs. Address lookup runs
 * geocoding on a worker thread under a cancelable progress dialog, then posts a Message to a
 * main-looper Handler whose what is the geocoding status ordinal, with -1 treated as an error
 * message for ExceptionFactory. On success the handler copies the rectangle into the intent,
 * records the address for autocomplete, and either finishes the activity or, when sorting by
 * distance, chains into findMyLocation so the current position is added before finishing. The
 * activity's progressDialog, sortEnum, tabHost and startActRequestEnum fields are read and written
 * directly.
 */
package cz.zenneren.android.allegroreality.search.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.database.Search;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.ProgressDlg;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.GeocodingOutput;
import cz.zenneren.android.allegroreality.modules.map.locations.GeocodingTools;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.MyLocation;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;

public class SearchService {
	
	//*****************************************************************************************************************************************/
//	"Member Variables"
	private SearchActivity parentActivity;
	/**
	 * Same object as parentActivity, kept as a Context for resource lookups and dialogs.
	 */
	private Context context;
	
	
	//*****************************************************************************************************************************************/
//	"Constructor"
	public SearchService(SearchActivity parentActivity) {
		this.parentActivity = parentActivity;
		this.context = parentActivity;
	}

	
	//*****************************************************************************************************************************************/
//	"Find Locations"
	public void findLocationRectFromAddress(String address, final Intent resultIntent) {
		// An empty address shows an error dialog and starts no thread, so the activity stays open.
		if (address.equals("")) {
			Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
					R.string.search_sourceLocation_NO_ADDRESS), "");
		} else {
			// Final copy so the anonymous Handler and Thread below can capture it.
			final String address_ = address;
			
			// Bound to the main looper so dismissing dialogs, showing errors and finishing the
			// activity run on the UI thread although messages come from the worker thread.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
	            public void handleMessage(Message msg) {
					// Dismissed first in every branch; the null and isShowing guard covers a
					// dialog already closed by cancelling.
					if(parentActivity.progressDialog != null && parentActivity.progressDialog.isShowing()) {
						parentActivity.progressDialog.dismiss();
						
					}
					
					if (msg.what != -1) {
						// Reverses the ordinal the worker stored in msg.what, so the worker and
						// this lookup must use the same StatusCodeEnum order.
						GeocodingOutput.StatusCodeEnum enum_ = GeocodingOutput.StatusCodeEnum.getEnum(msg.what);
		                
						switch (enum_) {
							case _OK:
								SearchFactory.copyBundleToSearchMap(msg.getData(), resultIntent);
								DataService.writeSearchAutoComplete(context, address_);
								
								// Distance sorts need the user's own position, so findMyLocation
								// is called with false to keep the geocoded rectangle already in
								// the intent; finishing then happens in its callback.
								if (parentActivity.sortEnum == SortEnum._DISTANCE_DESC || parentActivity.sortEnum == SortEnum._DISTANCE_ASC) {
									findMyLocation(resultIntent, false);
								} else {
									parentActivity.doFinishActivity(resultIntent);
								}
								break;
							case _INVALID_REQUEST:
								Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
										R.string.search_sourceLocation_INVALID_REQUEST), "");
								break;
							case _OVER_QUERY_LIMIT:
								Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
										R.string.search_sourceLocation_OVER_QUERY_LIMIT), "");
								break;
							case _REQUEST_DENIED:
								Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
										R.string.search_sourceLocation_REQUEST_DENIED), "");
								break;
							case _ZERO_RESULTS:
								Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
										R.string.search_sourceLocation_ZERO_RESULTS), "");
								break;
							// Any other status only dismisses the dialog; nothing is shown and the
							// activity stays open.
							default:
								break;
						}
		                
					} else {
						ExceptionFactory.showExceptionFromHandler(context, msg.getData());
					}
				}
			};
			
			Thread locationsThread = new Thread() {
				@Override
				public void run() {
					try {
						GeocodingOutput result = GeocodingTools.getLocationInfoFromAddress(address_);
						// If the thread was interrupted during geocoding, no message is sent at
						// all.
						if (!interrupted()) {
							if (result != null) {
								Message msg = handler.obtainMessage();
								msg.what = result.getStatusCodeEnum().ordinal();
								Bundle bundle = new Bundle();
								// With zero results the bundle stays empty but is still sent, so
								// the handler receives only the status, e.g. ZERO_RESULTS.
								if (result.results.length > 0) {
									// bounds
									GeocodingOutput.GeocodingResult.Geometry.Bounds bounds = result.results[0].geometry.viewPort;
									// location
									GeocodingOutput.GeocodingResult.Geometry.Location loc = result.results[0].geometry.location;
									// Without a viewport a square of 0.012 degrees each way is
									// used, e.g. a location at 50.0, 14.4 gives north-east 50.012,
									// 14.412 and south-west 49.988, 14.388.
									if (bounds != null) {
										bundle.putParcelable(SearchActivity.SEARCH_RECTANGLE,
												new MapRectangle(bounds.northEast.lat, bounds.northEast.lng, bounds.southWest.lat, bounds.southWest.lng));
									} else {
										// about 1km distance from location
										bundle.putParcelable(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(loc.lat + 0.012, loc.lng + 0.012, loc.lat - 0.012, loc.lng
												- 0.012));
									}
								}
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								// A null result is reported through the same error path as an
								// exception.
								handler.sendMessage(ExceptionFactory.createExceptionMessage(handler,
										context.getString(R.string.searchingAddressErrorTitle), context.getString(R.string.searchingAddressErrorMessage)));
							}
						}
					} catch (Exception ex) {
						handler.sendMessage(ExceptionFactory.createExceptionMessage(handler, context.getString(R.string.searchingAddressErrorTitle),
								context.getString(R.string.searchingAddressErrorMessage), ex));
					}
				};
			};
			// Stored on the activity so the main-thread handler can dismiss it; the thread is
			// handed over so cancelling the dialog can act on it.
			parentActivity.progressDialog = ProgressDlg.showCancelableWaitProgressDialog(context, R.string.searchingAddressProgress, locationsThread);
			locationsThread.start();
		}
	}

	/**
	 * finds my actual location and returns position and suitable rectangle around
	 * @param resultIntent
	 * @param sourceLocation - also put a 1km rectangle around the location into the intent
	 */
	public void findMyLocation(final Intent resultIntent, final boolean sourceLocation) {
		final MyLocation myLocation = new MyLocation();
		// Cancelling this dialog stops the location search, so gotLocation may never be called.
		final ProgressDialog searchProgressDialog = ProgressDlg.showCancelableWaitProgressDialog(context, R.string.searchingGPSLocation,
				new ProgressDlg.OnCancelListener() {
					@Override
					public void OnCancel() {
						myLocation.stop();
					}
				});
		// The callback always dismisses the dialog first; a null location shows the no-GPS error
		// and leaves the activity open.
		myLocation.init(context, new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				searchProgressDialog.dismiss();
				if (location != null) {
					// Only with sourceLocation set is a 1 km rectangle around the fix stored,
					// replacing any rectangle already in the intent.
					if (sourceLocation) {
						resultIntent.putExtra(
								SearchActivity.SEARCH_RECTANGLE,
								MapRectangle.newMapRectangle1KM(location.getLatitude(), location.getLongitude()));
					}
					
					// Position and provider are always added for a non-null fix, both as a
					// MapLocation and as a separate provider string.
					resultIntent.putExtra(MapLocation.MAP_LOCATION, new MapLocation(location.getLatitude(), location.getLongitude(), location.getProvider()));
					resultIntent.putExtra(LocationTools.PROVIDER, location.getProvider());
					
					parentActivity.doFinishActivity(resultIntent);
				} else {
					Dialogs.showException(context, context.getResources().getString(R.string.errorTitle), context.getResources().getString(
							R.string.search_sourceLocation_NO_GPS), "");

				}
			}
		});
	}
	
	/**
	 * saves actual opened tab index to preferences
	 */
	public void saveTabSheetIndexToPreferences(int tabSheetIndex) {
		// Stored under the fixed key SEARCH_TABSHEET through the LocationTools preference helper.
		LocationTools.writePreference(context, "SEARCH_TABSHEET", tabSheetIndex);
	}


	
	/**
	 * add tabulator to the tabhost
	 */
	public void addTab(Search.SearchTypeEnum searchTypeEnum, boolean mapPositionChangedByUser) {
		// Each tab hosts the activity class of its search type, passing the start request as a
		// string and whether the map position was changed by the user.
		Intent i = new Intent(parentActivity, searchTypeEnum.getItemActivityClass());
		i.putExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM, parentActivity.startActRequestEnum.toString());
		i.putExtra("MAP_POSITION_CHANGED_BY_USER", mapPositionChangedByUser);
		final String label = context.getString(searchTypeEnum.getCaptionResId());
		// The localized caption doubles as the tab tag.
		TabHost.TabSpec spec = parentActivity.tabHost.newTabSpec(label);
		// Inflated with attachToRoot false so the TabHost, not the inflater, attaches the
		// indicator to the tab widget.
		View indicatorLayout = LayoutInflater.from(parentActivity).inflate(R.layout.tab_indicator, parentActivity.getTabWidget(), false);
		TextView tvTabTitle = (TextView) indicatorLayout.findViewById(R.id.title);
		// Tolerates an indicator layout without a title view; the tab is still added, only without
		// a label.
		if (tvTabTitle != null) {
			tvTabTitle.setText(label);
		}
		spec.setIndicator(indicatorLayout);
		spec.setContent(i);
		parentActivity.tabHost.addTab(spec);
	}

	
}
