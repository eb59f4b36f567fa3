/*
 * Drives the main map screen for its activity: it applies the stored map type, looks up the device
 * position, runs full and silent advert searches, loads advert details and opens the search, list
 * and detail screens. Background work never touches the map itself; location callbacks, the detail
 * thread and both search tasks post Message objects to the activity's Handler. State between calls
 * lives in the activity's public fields (searchProgressDialog, silentSearching,
 * searchingNoMessageNotFound) and in DataService's static last request, start index and adverts.
 * The position lookup and the search and list screens first stop any running silent search and its
 * delayed restart. applyOverlaysToMap then draws whatever adverts the last finished search left in
 * DataService.
 */
package cz.zenneren.android.allegroreality.modules.map.mainmap.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.adverts.AdvertsFactory;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.ProgressDlg;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.modules.map.locations.CurrentLocation;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.tools.StringTools;

import org.jetbrains.annotations.Nullable;

public class MainMapService {
    private MainMapActivity parentActivity;
    /**
     * The same object as parentActivity. It supplies preferences, strings, toasts and dialogs.
     */
    private Context context;
    /**
     * Preference key for the stored map type. It is read when the map is set up.
     */
    public static final String MAIN_MAP_TYPE = "MAIN_MAP_TYPE";
    /**
     * Set to true when a position lookup starts. This class never sets it back to false; only the
     * public setter can.
     */
    private boolean locationSearching;
    /**
     * The most recently started silent task, kept so that stopSilentSearch can cancel it.
     */
    private AdvertSilentSearchTask advertSilentSearchTask;

    public MainMapService(MainMapActivity parentActivity) {
        this.parentActivity = parentActivity;
        this.context = parentActivity;

    }

    /**
     * Falls back to GoogleMap.MAP_TYPE_NORMAL when no type is stored under MAIN_MAP_TYPE. Unlike
     * tryToSetLastPosition, it does not check getMap() for null.
     */
    public void initMap() {
        // map type
        parentActivity.getMap().setMapType(Preferences.readPreferenceInt(context, MAIN_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL));
    }

    /**
     * With GPS on, the lookup starts at once. With GPS off, the user is asked first, and the
     * lookup continues only if the dialog listener receives false; with true nothing more happens
     * here.
     */
    public void tryToSetCurrentPosition() {
        // zastaví silent search a odloží další
        stopSilentSearchAndDelaySearch();
        // test GPS
        if (!LocationTools.isGPSProviderEnabled(context)) {
            LocationTools.showGPSDisabledAlertToUser(context, new LocationTools.OnDialogResultListener() {
                @Override
                public void onResult(boolean retValue) {
                    if (!retValue) {
                        doTryToSetCurrentPosition();
                    }
                }
            });
        } else {
            doTryToSetCurrentPosition();
        }
    }

    /**
     * Needs at least one of the GPS or network providers. With both off, only a toast is shown and
     * locationSearching stays unchanged.
     */
    private void doTryToSetCurrentPosition() {
        if (!LocationTools.isGPSProviderEnabled(context) && !LocationTools.isNETWORKProviderEnabled(context)) {
            AppFactory.showToastMessage(context, context.getString(R.string.location_not_found), Toast.LENGTH_LONG);
        } else {
            AppFactory.showToastMessage(context, context.getString(R.string.waiting_for_location), Toast.LENGTH_LONG);
            CurrentLocation myLocation = new CurrentLocation();
            locationSearching = true;
            // The callback does not update the map. It packs the result into a Message for the
            // activity's Handler, which acts on it later.
            myLocation.getLocation(context, new CurrentLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    Handler handler = parentActivity.getHandler();
                    if (location != null) {
                        // location arrived
                        Message msg = handler.obtainMessage(MainMapActivity.THREAD_GOT_CURRENT_LOCATION);
                        Bundle bundle = new Bundle();
                        // The position travels as a serializable MapLocation that includes the
                        // provider. The provider is also stored separately as a string under
                        // LocationTools.PROVIDER.
                        bundle.putSerializable(MapLocation.MAP_LOCATION, new MapLocation(location.getLatitude(), location.getLongitude(), location.getProvider()));
                        bundle.putString(LocationTools.PROVIDER, location.getProvider());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        // location not found
                        Message msg = handler.obtainMessage(MainMapActivity.THREAD_DIDNT_GET_CURRENT_LOCATION);
                        // arg1 carries the string resource id of the text to show for the failure.
                        msg.arg1 = R.string.location_not_found;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Restores the saved camera position and repeats the last saved search. Nothing happens when
     * the map is not available yet.
     */
    public void tryToSetLastPosition() {
        if (parentActivity.getMap() != null) {
            LocationTools.loadMapCoordinatesAndSetToMap(context, parentActivity.getMap());
            // Restoring the static request and start index from preferences makes the repeated
            // request ask for the same page as the one saved.
            DataService.searchAdvertsLastRequest = Preferences.readPreferenceString(context, "SEARCH_HTTP_REQUEST");
            DataService.searchAdvertsStartIndex = Preferences.readPreferenceInt(context, "SEARCH_ADVERTS_START_INDEX_NAME");
            String httpRequest = DataService.searchAdvertsLastRequest;
            // přidám limit a offset
            httpRequest = MapFactory.appendLimitAndOffsetToRequest(context, httpRequest, DataService
                    .searchAdvertsStartIndex, DataService.getSearchAdvertsLimit());
            // možnost řazení z nastavení aplikace
            AppFactory.setDefaultSortEnum(context);
            Intent data = new Intent();
            // Copies the map coordinates found in the saved request into the intent, so they reach
            // the result bundle built in AdvertSearchTask.onPostExecute.
            SearchFactory.copyMapCoordinatesFromRequest(DataService.searchAdvertsLastRequest, data);
            // Search source location verify location is from map
            data.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, SourceLocationEnum._MAP.name());
            // If no request was saved, or it is empty, search starts nothing and returns null.
            search(httpRequest, data);
        }
    }

    public void executeSearchActivity(boolean checkMapPositionChanged) {
        // zastaví silent search a odloží další
        stopSilentSearchAndDelaySearch();
        // close overlay
        parentActivity.hidePopupPanels();
        // možnost řazení z nastavení aplikace
        AppFactory.setDefaultSortEnum(context);
        // checkMapPositionChanged is passed on to AppFactory unchanged. The result comes back
        // under SEARCH_ACT_REQUEST_CODE.
        AppFactory.executeSearchActivity(context, MainMapActivity.SEARCH_ACT_REQUEST_CODE, StartActRequestEnum._FROM_MAP,
            checkMapPositionChanged);
    }

    public void executeMainListActivity() {
        // A failure while stopping the silent search or starting the list screen is shown in an
        // exception dialog instead of propagating.
        try {
            // zastaví silent search a odloží další
            stopSilentSearchAndDelaySearch();
            // close overlay
            parentActivity.hidePopupPanels();
            Intent intent = new Intent(context, MainListActivity.class);
            parentActivity.startActivityForResult(intent, MainMapActivity.LIST_ACT_REQUEST_CODE);
        } catch (Exception e) {
            Dialogs.showException(context, e);
        }
    }

    /**
     * Returns null and starts nothing when the request is null or empty; otherwise the task starts
     * at once. The request should already carry its limit and offset, because the task sends it as
     * it is.
     */
    public AdvertSearchTask search(String request, @Nullable Intent data) {
        AdvertSearchTask advertSearchTask = null;
        if (request != null && !request.equals("")) {
            Log.v("ALLEGRO_MAP:", "Start searching ...");
            // close overlay
            parentActivity.hidePopupPanels();
            // can show message not found
            parentActivity.searchingNoMessageNotFound = false;
            advertSearchTask = new AdvertSearchTask(request, data);
            advertSearchTask.execute();
        }
        return advertSearchTask;
    }

    /**
     * Searches the region visible at the moment of the call. The bounds are captured here, so
     * later map moves do not change this search. getMap() must not be null.
     */
    public AdvertSilentSearchTask silentSearch() {
        // Setting this flag makes applyOverlaysToMap skip the "nothing found" dialog when a silent
        // search returns no adverts.
        parentActivity.searchingNoMessageNotFound = true;
        advertSilentSearchTask = new AdvertSilentSearchTask(parentActivity.getMap().getProjection().getVisibleRegion()
                .latLngBounds);
        advertSilentSearchTask.execute();
        return advertSilentSearchTask;
    }

    public void stopSilentSearch() {
        if (advertSilentSearchTask != null) {
            // cancel(true) may interrupt the worker thread. AsyncTask then runs onCancelled
            // instead of onPostExecute, which hides the silent progress bar. If no silent search
            // was ever started, nothing happens.
            advertSilentSearchTask.cancel(true);
        }
    }

    public void stopSilentSearchAndDelaySearch() {
        stopSilentSearch();
        // stop silent searching
        parentActivity.silentSearching = false;
        // cancel delayed silent search
        parentActivity.stopDelaySilentSearch();
    }

    /**
     * Returns at once if DataService already holds the detail for index. Otherwise the detail is
     * loaded on a plain thread behind a cancelable progress dialog that is given that thread.
     */
    public void startLoadDetail(final int index) {
        // jestli už nemám detail načtený
        if (DataService.adverts.getAdvertDetailObject(index) == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        DataService.adverts.getAdvertList().loadAdvertDetail(context, index);
                        // interrupted() is the static Thread.interrupted(). It checks the current
                        // thread and clears its flag, so an interrupted load sends no success
                        // message.
                        if (!this.interrupted()) {
                            // all is OK, send Message
                            Message msg = parentActivity.getHandler().obtainMessage();
                            msg.what = MainMapActivity.THREAD_LOAD_DETAIL;
                            // arg1 carries the advert index, so the handler knows which advert's
                            // detail arrived.
                            msg.arg1 = index;
                            parentActivity.getHandler().sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Any failure is turned into a message from ExceptionFactory carrying the
                        // detail-loading error title and text.
                        parentActivity.getHandler().sendMessage(
                                ExceptionFactory.createExceptionMessage(parentActivity.getHandler(),
                                        context.getString(R.string.loadAdvertDetailErrorTitle), context
                                                .getString(R.string.loadAdvertDetailErrorMessage), e));
                    }
                }

            };
            // The dialog is created and stored on the activity before the thread starts.
            parentActivity.setProgressDialog(ProgressDlg.showCancelableWaitProgressDialog(context,
                    R.string.loadAdvertDetailProgress, thread));
            thread.start();
        }
    }

    /**
     * Passes the index under LIST_POSITION inside the DETAIL_PARAMS bundle, marks the map as the
     * origin, and tells the detail screen whether the user moved the map. The result returns under
     * DETAIL_ACT_REQUEST_CODE.
     */
    public void startDetailActivity(int index) {
        Intent intent = new Intent(context, AdvertDetailActivity.class);
        Bundle detailParams = new Bundle();
        detailParams.putInt(AdvertDetailActivity.LIST_POSITION, index);
        // Start activity request
        detailParams.putString(StartActRequestEnum.START_ACT_REQUEST_ENUM, StartActRequestEnum._FROM_MAP.toString());
        intent.putExtra(AdvertDetailActivity.DETAIL_PARAMS, detailParams);
        // map position changed
        intent.putExtra("MAP_POSITION_CHANGED_BY_USER", parentActivity.isMapPositionChangedByUser());
        parentActivity.startActivityForResult(intent, MainMapActivity.DETAIL_ACT_REQUEST_CODE);
    }

    /**
     * Loads one prepared request in the background behind a cancelable progress dialog stored in
     * the activity's searchProgressDialog. It then hands the result to the activity's Handler as
     * THREAD_SEARCH_ADVERTS.
     */
    public class AdvertSearchTask extends AsyncTask<Integer, Void, AdvertListArrayObject> {

        private String request;
        private Intent data;

        public AdvertSearchTask(String request, Intent data) {
            this.request = request;
            this.data = data;
        }

        @Override
        protected AdvertListArrayObject doInBackground(Integer... params) {
            // Any exception gives null, which onPostExecute reports as an error.
            AdvertListArrayObject adverts = null;
            try {
                Log.v("ALLEGRO_MAP:", "Start searching in background...");
                adverts = DataService.loadAdvertArray(request);
            } catch (Exception e) {
            }
            return adverts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("ALLEGRO_MAP:", "Start searching progress...");
            // Cancelling from the dialog cancels the task, dismisses the dialog (ignoring any
            // exception) and calls DataService.revertSearchAdvertsStartIndex. A failed load takes
            // that same last step.
            parentActivity.searchProgressDialog = ProgressDlg.showCancelableWaitProgressDialog(context,
                    R.string.loadAdvertsProgress, new ProgressDlg.OnCancelListener() {
                        @Override
                        public void OnCancel() {
                            AdvertSearchTask.this.cancel(true);
                            try {
                                parentActivity.searchProgressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            DataService.revertSearchAdvertsStartIndex();
                        }
                    });
        }

        @Override
        protected void onPostExecute(AdvertListArrayObject advertListArrayObject) {
            super.onPostExecute(advertListArrayObject);
            // A failed load keeps the shown adverts and their page, and the error message hides the
            // progress dialog.
            if (advertListArrayObject == null) {
                DataService.revertSearchAdvertsStartIndex();
                parentActivity.getHandler().sendMessage(ExceptionFactory.createExceptionMessage(parentActivity.getHandler(),
                        context.getString(R.string.loadAdvertsErrorTitle), context.getString(R.string.loadAdvertsErrorMessage)));
                return;
            }
            Log.v("ALLEGRO_MAP:", "Searching progress finished. Fill adverts");
            // fillAdverts runs before the message is sent, so whatever it stores is in place when
            // the handler receives THREAD_SEARCH_ADVERTS.
            AdvertsFactory.fillAdverts(context, advertListArrayObject);
            Log.v("ALLEGRO_MAP:", "Preparing map coordinates");
            Message endMessage = parentActivity.getHandler().obtainMessage();
            // Loader message type
            endMessage.what = MainMapActivity.THREAD_SEARCH_ADVERTS;
            // Set request to bundle
            Bundle bundle = new Bundle();
            // The bundle receives the search map data taken from the intent the caller passed to
            // search().
            SearchFactory.copySearchMapToBundle(data, bundle);
            endMessage.setData(bundle);
            // Send bundle
            Log.v("ALLEGRO_MAP:", "Send bundle to handler...");
            parentActivity.getHandler().sendMessage(endMessage);
            Log.v("ALLEGRO_MAP:", "Stop searching progress...");
            // The dialog is dismissed only if it is still showing, and any exception from dismiss
            // is ignored.
            if (parentActivity.searchProgressDialog.isShowing()) {
                try {
                    parentActivity.searchProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            Log.v("ALLEGRO_MAP:", "Searching progress stopped");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (parentActivity.searchProgressDialog.isShowing()) {
                try {
                    parentActivity.searchProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handles three cases. With adverts, markers are applied to the map. With none after an
     * explicit search, all overlays are removed and a confirm dialog is shown. With none after a
     * silent search, nothing happens and the old markers stay.
     */
    public void applyOverlaysToMap() {

        if (DataService.adverts.getAdvertList().size() > 0) {
            // there are result, show overlays
            DataService.adverts.applyLocationMarkersToMap(context.getResources(), parentActivity.getMap());
        } else if (!parentActivity.searchingNoMessageNotFound)
        // is not silent search, show not found message
        {
            // remove all overlays from map
            MapFactory.removeAllOverlays(parentActivity.getMap());
            Dialogs.showConfirmDialog(context, context.getString(R.string.search_afterDialogTitle), context
                    .getString(R.string.search_afterDialogMsg), context.getString(R.string.dialog_btn_cancel), context
                    .getString(R.string.search_afterDialogPositiveBtn), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the negative button reopens the search screen, passing on whether the
                    // user moved the map.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // negative button
                        executeSearchActivity(parentActivity.isMapPositionChangedByUser());
                    }
                }
            });
        }
    }

    /**
     * Searches the area fixed by bounds, combined with the non-location parts of the last request.
     * It always asks for the first page, and on success posts THREAD_SILENT_SEARCH_ADVERTS.
     */
    public class AdvertSilentSearchTask extends AsyncTask<Integer, Void, AdvertListArrayObject> {

        private LatLngBounds bounds;

        public AdvertSilentSearchTask(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        @Override
        protected AdvertListArrayObject doInBackground(Integer... params) {
            AdvertListArrayObject adverts = null;
            try {
                // request podle aktuální mapy
                String httpRequest = SearchFactory.getGoogleMapRectSearchString(bounds);
                // připojím dodatky z posledního requestu (ne bounding box)
                String startHttpRequest = MapFactory.getRequestWithoutLocation(DataService.searchAdvertsLastRequest);
                httpRequest = StringTools.appendString(httpRequest, startHttpRequest, "&");
                // The shared last request and start index are overwritten on the background thread
                // before loading. They stay changed even if the load then fails or is cancelled,
                // so later paging from DataService starts from this area at its first page.
                DataService.searchAdvertsLastRequest = httpRequest;
                DataService.searchAdvertsStartIndex = 0;
                // přidám limit a offset
                httpRequest = MapFactory.appendLimitAndOffsetToRequest(context, httpRequest, DataService
                        .searchAdvertsStartIndex, DataService.getSearchAdvertsLimit());
                // vyhledání
                adverts = DataService.loadAdvertArray(httpRequest);
            } catch (Exception e) {
            }
            // Any exception leaves adverts null, which onPostExecute treats as a failure.
            return adverts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressbar
            parentActivity.getActivityHeader().getSilentProgressBar().setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(AdvertListArrayObject advertListArrayObject) {
            super.onPostExecute(advertListArrayObject);

            // On success the progress bar is not hidden here. Only the failure branch and
            // onCancelled hide it.
            if (advertListArrayObject != null) {
                AdvertsFactory.fillAdverts(context, advertListArrayObject);
                Message endMessage = parentActivity.getHandler().obtainMessage();
                // Loader message type
                endMessage.what = MainMapActivity.THREAD_SILENT_SEARCH_ADVERTS;
                // Set map coordinates to bundle
                Bundle bundle = new Bundle();
                // The searched bounds, even if the map moved during the search.
                SearchFactory.copyMapCoordinatesToBundle(bounds.northeast, bounds.southwest, bundle);
                endMessage.setData(bundle);
                // Send bundle
                parentActivity.getHandler().sendMessage(endMessage);
            } else {
                // progressbar
                parentActivity.getActivityHeader().getSilentProgressBar().setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // progressbar
            parentActivity.getActivityHeader().getSilentProgressBar().setVisibility(View.GONE);
        }
    }

    /**
     * Stays true from the start of a lookup until a caller clears it with setLocationSearching.
     */
    public boolean isLocationSearching() {
        return locationSearching;
    }

    public void setLocationSearching(boolean locationSearching) {
        this.locationSearching = locationSearching;
    }

    public MainMapActivity getParentActivity() {
        return parentActivity;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
     * services dialog. Any other error shows a toast and finishes the activity. In both error
     * cases the method returns false.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showErrorDialog(resultCode);
            } else {
                Toast.makeText(this.context, R.string.device_not_supported, Toast.LENGTH_LONG).show();
                parentActivity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The outcome of this dialog returns to the activity under REQUEST_CODE_RECOVER_PLAY_SERVICES.
     */
    private void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, parentActivity, MainMapActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }
}
