/*
 * Shows a map of adverts and keeps it searched around the visible area. onCreate and onResume set
 * up the retained map fragment, its listeners and location updates. Map touches and user camera
 * moves lead to a delayed silent search, while the menu, keys and returning activities start
 * explicit searches through MainMapService. Results come back as messages to a handler on the main
 * looper, whose cases refresh overlays, the bottom paging panel and progress indicators. State
 * shared across these paths includes silentSearching, mapPositionChangedByUser and the static
 * adverts and paging index in DataService.
 */
package cz.zenneren.android.allegroreality.modules.map.mainmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertObjectWrapper;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.map.MainMapAdvertPopupWrapper;
import cz.zenneren.android.allegroreality.modules.map.MainMapServiceCenterPopupWrapper;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.modules.map.mainmap.popup.AdvertPopupWindow;
import cz.zenneren.android.allegroreality.modules.map.mainmap.popup.CustomPopupWindow;
import cz.zenneren.android.allegroreality.modules.map.mainmap.services.MainMapService;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.CustomExceptionHandler;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.special.ViewFlipperFactory;
import cz.zenneren.android.allegroreality.tools.NetworkTools;
import cz.zenneren.android.allegroreality.views.TransparentPanel;

import java.util.List;

/**
 * Serves as the LocationManager listener, the marker click listener, the camera change listener of
 * ExtendSupportMapFragment and the map's own LocationSource, so fixes from LocationManager reach
 * the map's my-location layer through this class.
 */
public class MainMapActivity extends FragmentActivity implements LocationListener, GoogleMap.OnMarkerClickListener, ExtendSupportMapFragment.OnCameraChangeListener, LocationSource{
	
	/**
	 * Handler message codes. They must stay distinct from each other and from -1, which
	 * handleMessage treats as a failure; DELAYED_SILENT_SEARCH is private because only this class
	 * posts it.
	 */
	public static final int THREAD_SEARCH_ADVERTS = 1;
	public static final int THREAD_LOAD_DETAIL = 3;
	public static final int THREAD_SILENT_SEARCH_ADVERTS = 4;
	public static final int THREAD_GOT_CURRENT_LOCATION = 5;
	public static final int THREAD_DIDNT_GET_CURRENT_LOCATION = 6;
	private static final int DELAYED_SILENT_SEARCH = 7;

	/**
	 * Request codes for child activities, matched in onActivityResult to choose how the result is
	 * applied.
	 */
	public final static int SEARCH_ACT_REQUEST_CODE = 101;
	public final static int DETAIL_ACT_REQUEST_CODE = 102;
	public final static int LIST_ACT_REQUEST_CODE = 103;
	public final static int FAV_ACT_REQUEST_CODE = 104;
	
	/**
	 * A canceled result for this code finishes the activity, since the map cannot work without
	 * Play services.
	 */
	public final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 105;
		
	/**
	 * Refers to this activity and is used wherever a Context is needed for dialogs, preferences
	 * and toasts.
	 */
	private Context context = this;
	
	private MainMapService _mainMapService;
	private MapActivityHeader _activityHeader;
	
	private ExtendSupportMapFragment mapFragment = null;
	private GoogleMap map = null;
	
	private CustomPopupWindow _advertPopupWindow = null;
	private TransparentPanel _serviceCentrumPanel = null;
	
	private ProgressDialog progressDialog;
	/**
	 * Public so other classes can assign it; handleMessage dismisses it inside try blocks, so a
	 * null or already detached dialog does not abort result handling.
	 */
	public ProgressDialog searchProgressDialog;
	
	/**
	 * Guards against overlapping silent searches: set in doSilentSearchIfPossible and cleared only
	 * by the silent result message or the -1 failure message.
	 */
	public boolean silentSearching = false;
	public boolean searchingNoMessageNotFound;
	
	private MainMapServiceCenterPopupWrapper _mainMapServiceCenterPopupWrapper = null;
	private MainMapAdvertPopupWrapper _mainMapAdvertPopupWrapper = null;
	
	/**
	 * True from onCreate until the first layout pass after onResume, where it triggers a one-time
	 * restore of the last map position.
	 */
	private boolean activityCreated;
	/**
	 * Set when the user moves the camera and cleared once a search result or a located position is
	 * applied; passed to executeSearchActivity.
	 */
	private boolean mapPositionChangedByUser = false;
	/**
	 * Set when the list activity returns so the next layout pass redraws the adverts on the map.
	 */
	private boolean activityReturnedFromList = false;
	
	private LocationManager locationManager;
	/**
	 * Given by the map in activate and cleared in deactivate; location fixes are forwarded only
	 * while it is set.
	 */
	private OnLocationChangedListener locationChangedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_map_act);
		activityCreated = true;
		// Installed before any other setup so that failures in the rest of onCreate are also
		// caught by CustomExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext()));
		
		// A stored exception body is deleted before sendErrorMail is called, so each stored body
		// is handed over only once.
		String lastExceptionBody = Preferences.readPreferenceString(context, "AppException", "");
		if(!lastExceptionBody.equals("")){
			Preferences.deletePreference(context, "AppException");
			CustomExceptionHandler.sendErrorMail(context, lastExceptionBody);
		}
		
		// Lack of network only shows an error; setup continues.
		if(!NetworkTools.isNetworkAvailable(context)){
			ExceptionFactory.showException(context, R.string.errorTitle, R.string.no_internet_connection);
		}
		
		mapFragment = (ExtendSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				
		_mainMapService = new MainMapService(this);
		_activityHeader = new MapActivityHeader(context, _mainMapService, getWindow().getDecorView());
		_advertPopupWindow = new AdvertPopupWindow(context);
		
		try {
			// Initializes the maps library so its factory classes can be used before the map is
			// shown; on failure only an error dialog is shown.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			ExceptionFactory.showException(context, R.string.errorTitle, R.string.maps_not_available);
		}
		
		// The fragment is retained only on first creation. On recreation its map still calls the
		// destroyed activity, so it is set up again here for this one.
		if(savedInstanceState==null){
			mapFragment.setRetainInstance(true);
		}else{
			map = mapFragment.getMap();
			if(map != null){
				setUpMap();
			}
		}
		
		// On first creation map is still null here, so this fetches and sets it up; after
		// recreation it does anything only if getMap returned null above.
		setUpMapIfNeeded();
		// Must run before onResume, which depends on the LocationManager stored here.
		init();
	}

	/**
	 * getMap can return null while the map is not yet available, so this is called again from
	 * onResume and onActivityResult until a map is obtained.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {
			map = mapFragment.getMap();
			if(map != null){
				setUpMap();
			}
        }
	}

	/**
	 * Registers this activity as marker listener and location source, turns off the my-location
	 * button, zoom buttons and tilt, and keeps scroll and pinch zoom on.
	 */
	private void setUpMap() {
		map.setOnMarkerClickListener(this);
		map.setLocationSource(this);
		
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.getUiSettings().setTiltGesturesEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(true);
		
		mapFragment.setOnCameraChangeListener(this);
		
		_mainMapService.initMap();
		
		// Each finger-down on the map calls stopSilentSearchAndDelaySearch on the service.
		mapFragment.setOnMapTouchListener(new ExtendSupportMapFragment.OnMapTouchListener() {
			
			@Override
			public void onMapTouch(MotionEvent ev) {
				if(ev.getAction()==MotionEvent.ACTION_DOWN ){
					_mainMapService.stopSilentSearchAndDelaySearch();
				}
			}
		});
		mapFragment.setOnCameraChangeByUserListener(new ExtendSupportMapFragment.OnCameraChangeByUserListener() {
			
			@Override
			public void onCameraChangeByUser(CameraPosition cameraPosition) {
				Log.v("ALLEGRO_ESMF:", "MainMapActivity Camera Change");
				mapPositionChangedByUser = true;
				hidePopupPanels();
				// run a silent search once the map has been still for a while
				Message msg = handler.obtainMessage(DELAYED_SILENT_SEARCH);
				// Earlier pending messages are not removed here, so several may fire;
				// doSilentSearchIfPossible ignores any that arrive while a silent search is
				// running.
				handler.sendMessageDelayed(msg, 2000);
				
				Log.v("ALLEGRO_ESMF:", "MainMapActivity Search msg sent");
			}
		});
	}
	
	/**
	 * Looks up views and services that exist after setContentView; the service center panel starts
	 * hidden.
	 */
	private void init() {
		_serviceCentrumPanel = (TransparentPanel)findViewById(R.id.mainmap_popup_window_serviceCenter);
		_serviceCentrumPanel.setVisibility(View.GONE);
		_mainMapServiceCenterPopupWrapper = new MainMapServiceCenterPopupWrapper(_serviceCentrumPanel);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}
	
	/**
	 * Removes queued delayed searches so the handler does not start a search after destruction,
	 * and drops the location listener.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		clearOldCaches();
		stopDelaySilentSearch();
		
		if(locationManager!=null){
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}
	
	/**
	 * Location updates are requested only when the Play services check passes, preferring GPS and
	 * otherwise the network provider, at most every 5000 ms or 10 m; onPause removes them again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(_mainMapService.checkPlayServices()){
			setUpMapIfNeeded();
			if (locationManager != null) {
				boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gpsIsEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
				} else {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
				}
				
			}
			if(map!=null){
				map.setMyLocationEnabled(true);
			}
		}
		else{
			ExceptionFactory.showException(context, R.string.errorTitle, R.string.play_service_not_available);
		}
		
		// Runs on the next layout pass, once the map view has been laid out, then removes itself
		// so it fires once per resume.
		mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The first resume after creation restores the last position; a return from the
				// list redraws the stored adverts; other resumes only unregister the listener.
				if(activityCreated){
					_mainMapService.tryToSetLastPosition();
					activityCreated = false;
				}else if(activityReturnedFromList){
					MapFactory.showLocationOnMap(DataService.adverts, map);
					_mainMapService.applyOverlaysToMap();
					activityReturnedFromList = false;
				}
				mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
	}
	
	/**
	 * Mirrors onResume so no location updates or my-location layer stay active while paused.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		if(map!=null){
			map.setMyLocationEnabled(false);
		}
				
		if(locationManager!=null){
			locationManager.removeUpdates(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(getApplication()).inflate(R.menu.main_map_menu, menu);
        return(super.onCreateOptionsMenu(menu));
    }
	
	/**
	 * Each branch marks the item handled, and unknown ids go to the superclass. The search entry
	 * passes whether the user has moved the map since the last search.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

        switch (item.getItemId()) {
            case R.id.menuSearch:
            	_mainMapService.executeSearchActivity(mapPositionChangedByUser);
            	handled = true;
            	break;
            	
            case R.id.menuMortgage:
            	AppFactory.showMortgageDialog(context);
                handled = true;
                break;
            	
            case R.id.menuAbout:
            	AppFactory.showAboutDialog(context);
                handled = true;
                break;
                
            case R.id.menuFavorites:
            	hidePopupPanels();
        		AppFactory.executeFavoritesActivity(context, FAV_ACT_REQUEST_CODE, StartActRequestEnum._FROM_MAP);
        		handled = true;
        		break;
        		
            case R.id.menuMapType:
            	// Map type choice is stored under the MAIN_MAP_TYPE key.
            	MapFactory.changeMapType(context, map, "MAIN_MAP_TYPE");
            	handled = true;
            	break;
            	
            case R.id.menuServiceCenter:
            	handled = true;
            	break;
                
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return(handled);
    }
	
	/**
	 * Back first closes an open popup instead of leaving the screen; the search key opens search;
	 * all other keys use default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = true;
    	if( (keyCode == KeyEvent.KEYCODE_BACK) && (_serviceCentrumPanel.getVisibility()==View.VISIBLE || _advertPopupWindow.isShowed()) ){
    		hidePopupPanels();
    	}else if((keyCode == KeyEvent.KEYCODE_SEARCH)){
    		_mainMapService.executeSearchActivity(mapPositionChangedByUser);
    	}else{
    		handled = super.onKeyDown(keyCode, event);
    	}
		return handled;
    }
	
	public void hidePopupPanels(){
		hideRealityPopupPanel();
		hideServiceCentrumPopupPanel();
	}
	
	private void hideRealityPopupPanel() {
		if(_advertPopupWindow.isShowed()){
			_advertPopupWindow.dismiss();
		}
	}
	
	private void hideServiceCentrumPopupPanel() {
		if(_serviceCentrumPanel.getVisibility()==View.VISIBLE){
			// The hide animation is started before the panel is set GONE.
			_serviceCentrumPanel.startAnimation(ViewFlipperFactory.hideMapPopup());
			_serviceCentrumPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The Play services recovery code returns early so none of the search handling runs for it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case REQUEST_CODE_RECOVER_PLAY_SERVICES:
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, R.string.play_service_must_be_installed, Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
		}
		
		// The map may have become available while the child activity was shown.
		setUpMapIfNeeded();
		// A return from the list always sets the redraw flag and refreshes paging, whatever the
		// result code.
		if(requestCode==LIST_ACT_REQUEST_CODE){
			activityReturnedFromList = true;
			updateBottomPanel();
		}else if ((resultCode == RESULT_OK)){ 		
			// Search, detail and favorites results each build a request from the returned intent
			// and the map and run a visible search; other codes and non-OK results do nothing
			// more.
			String req = "";
	        switch(requestCode){
	            case SEARCH_ACT_REQUEST_CODE:
	            	req = SearchFactory.getSearchRequest(context, data, map);
	            	_mainMapService.search(req, data);
	            	break;	
	            case DETAIL_ACT_REQUEST_CODE:
	            	req = SearchFactory.getSearchRequest(context, data, map);
	            	_mainMapService.search(req, data);
	            	break;
	            case FAV_ACT_REQUEST_CODE:
	            	req = SearchFactory.getSearchRequest(context, data, map);
	            	_mainMapService.search(req, data);
	            	break;
	            default:
	            	break;
	        }
		}
	}
	
	/**
	 * Starts a silent search only when none is running; the flag is cleared by the handler when
	 * the result or a failure arrives.
	 */
	private void doSilentSearchIfPossible(){
		if(!silentSearching){
			silentSearching = true;
			_mainMapService.silentSearch();
		}
	}
	
	/**
	 * Acts only after a marker popup has been created; System.gc merely requests a collection.
	 */
	private void clearOldCaches(){
		if(_mainMapAdvertPopupWrapper!=null){
			_mainMapAdvertPopupWrapper.clearImageLoaderCache();
			System.gc();
		}
	}
	
	/**
	 * Shows a one-based range of the current page. With a page size of 20, 45 adverts and start
	 * index 20: min 21, max 40, both buttons shown. At start 40, max 60 is clamped to 45 and next
	 * is hidden. With 20 or fewer adverts the panel is hidden.
	 */
	private void updateBottomPanel(){
		RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.mainmap_adverts_btnPanel);
		int count =  DataService.adverts.getAdvertList().getAdvertCount();
		int minIndex = DataService.searchAdvertsStartIndex + 1;
		int maxIndex = DataService.searchAdvertsStartIndex + DataService.SEARCH_ADVERTS_COUNT;
		if(maxIndex>count){
			maxIndex = count;
		}		

		if(count>DataService.SEARCH_ADVERTS_COUNT){
			bottomPanel.setVisibility(View.VISIBLE);
			
			TextView textView = (TextView) findViewById(R.id.mainmap_adverts_bottomText);
			textView.setText(getString(R.string.advertsBottomText, minIndex, maxIndex, count));
			
			LinearLayout leftBtn = (LinearLayout) findViewById(R.id.mainmap_adverts_btnPrev);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reuses the last request with the start index moved back and limit and offset
					// appended, and copies its map coordinates into a new intent so the search
					// keeps the same area.
					String req = DataService.searchAdvertsLastRequest;
					
					int newStartIndex =  DataService.decSearchAdvertsStartIndex();
					req = MapFactory.appendLimitAndOffsetToRequest(context, req, newStartIndex, DataService.getSearchAdvertsLimit());
					
					Intent intent = new Intent();
					SearchFactory.copyMapCoordinatesFromRequest(req, intent);
					_mainMapService.search(req, intent);
					
				}
			});
			// The previous button is hidden on the first page, where minIndex is 1.
			if(minIndex == 1){
				leftBtn.setVisibility(View.GONE);
			}else{
				leftBtn.setVisibility(View.VISIBLE);
			}
			
			LinearLayout rightBtn = (LinearLayout) findViewById(R.id.mainmap_adverts_btnNext);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String req = DataService.searchAdvertsLastRequest;
					
					int newStartIndex =  DataService.incSearchAdvertsStartIndex();
					req = MapFactory.appendLimitAndOffsetToRequest(context, req, newStartIndex, DataService.getSearchAdvertsLimit());
					
					Intent intent = new Intent();
					SearchFactory.copyMapCoordinatesFromRequest(req, intent);
					_mainMapService.search(req, intent);
				}
			});
			// The next button is hidden once the page reaches the last advert.
			if(maxIndex == count){
				rightBtn.setVisibility(View.GONE);
			}else{
				rightBtn.setVisibility(View.VISIBLE);
			}
			
		}else{
			bottomPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bound to the main looper so messages posted from other threads run on the UI thread, where
	 * views and the map may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			Bundle data = msg.getData();
			
			switch(msg.what){
			case THREAD_GOT_CURRENT_LOCATION:
				// A fix is applied only while a location search is still pending; the camera zooms
				// to level 15 on it.
				if(_mainMapService.isLocationSearching()){
					MapLocation mapLocation;
					if(data != null){
						mapLocation = (MapLocation)msg.getData().getSerializable(MapLocation.MAP_LOCATION );
					}else{
						mapLocation = MapLocation.getPragueMapLocation();
					}
					
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mapLocation.getLatLng(), 15.0f);
	                map.animateCamera(cu);
	                
	                LocationTools.showInfoAboutLocation(context, data);
				}
				break;
                
			// For a search from an address or GPS, the map shows that location and the adverts
			// take it from the bundle; otherwise the adverts take their location from the current
			// map.
			case THREAD_SEARCH_ADVERTS:
				clearOldCaches();
				if(data!=null && data.containsKey(SearchActivity.SEARCH_SOURCE_LOCATION) && data.getString(SearchActivity.SEARCH_SOURCE_LOCATION) != null) {
                    SourceLocationEnum sourceLocationEnum = SourceLocationEnum.getEnum(data.getString(SearchActivity.SEARCH_SOURCE_LOCATION));
                    
                    if(sourceLocationEnum == SourceLocationEnum._ADDRESS || sourceLocationEnum == SourceLocationEnum._GPS){
						SearchFactory.showLocationOnMap(data, map);
						DataService.adverts.setLocation(context, data);
					}
				}else{
					DataService.adverts.setLocation(context, map);
				}
				// The area now matches the results, so the moved-by-user flag is cleared before
				// overlays and paging are refreshed.
				mapPositionChangedByUser = false;
				_mainMapService.applyOverlaysToMap();			
				updateBottomPanel();						
				
				try{
					searchProgressDialog.dismiss();
				}catch(Exception e){}
				LocationTools.showInfoAboutLocation(context, data);
				break;
			case THREAD_LOAD_DETAIL:
				// arg1 carries the advert index whose detail was loaded.
				_mainMapService.startDetailActivity(msg.arg1);
				if(progressDialog != null && progressDialog.isShowing()){
		    		progressDialog.dismiss();
		    	}
				break;
			case THREAD_SILENT_SEARCH_ADVERTS:
				clearOldCaches();
				_mainMapService.applyOverlaysToMap();
				DataService.adverts.setLocation(context, data);
				updateBottomPanel();				
				_activityHeader.getSilentProgressBar().setVisibility(View.GONE);
				// Cleared last so the next delayed message can start a new silent search.
				silentSearching = false;
				break;
			case DELAYED_SILENT_SEARCH:
				doSilentSearchIfPossible();
				break;
				
			case THREAD_DIDNT_GET_CURRENT_LOCATION:
				_mainMapService.setLocationSearching(false);
				// arg1 carries a string resource id for the message shown.
				AppFactory.showToastMessage(context, getText(msg.arg1), Toast.LENGTH_LONG);
				break;
			// Failure message: closes both dialogs and the silent progress bar, and resets
			// silentSearching so later silent searches are not blocked, before showing the error
			// from the bundle.
			case -1:
				if(searchProgressDialog != null && searchProgressDialog.isShowing()){
	    			try{
	    				searchProgressDialog.dismiss();
	    			}catch(Exception e){}
	    		}
				if(progressDialog != null && progressDialog.isShowing()){
	    			progressDialog.dismiss();
	    		}
	    		_activityHeader.getSilentProgressBar().setVisibility(View.GONE);
	    		silentSearching = false;
	    		ExceptionFactory.showExceptionFromHandler(context, msg.getData());
	            break;
			}
		}
	};
	
	/**
	 * Lets other classes post the message codes above to this activity.
	 */
	public Handler getHandler(){
		return handler;
	}

	public GoogleMap getMap(){
		return map;
	}
	
	public MapActivityHeader getActivityHeader(){
		return _activityHeader;
	}
	
	public ProgressDialog getProgressDialog(){
		return progressDialog;
	}
	
	public void setProgressDialog(ProgressDialog progressDialog){
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Removes queued delayed search messages only; a silent search already started is not
	 * affected.
	 */
	public void stopDelaySilentSearch(){
		handler.removeMessages(DELAYED_SILENT_SEARCH);
	}
	
	public boolean isMapPositionChangedByUser(){
		return mapPositionChangedByUser;
	}

	/**
	 * Returns true so the map skips its default marker behavior. An empty wrapper list shows no
	 * popup; any exception while building it shows an advert-not-found error.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		hidePopupPanels();
		
		try {
			final List<AdvertObjectWrapper> itemWrappers = DataService.adverts.createAdvertObjectWrappers(marker);
			if (itemWrappers.size() > 0) {
				clearOldCaches();
				_mainMapAdvertPopupWrapper = new MainMapAdvertPopupWrapper(context, _advertPopupWindow, itemWrappers);
				_mainMapAdvertPopupWrapper.setOnClickListener(new MainMapAdvertPopupWrapper.OnClickListener() {
					@Override
					public void onClick(View view, int advertIndex) {
						// A cached detail opens at once; otherwise it is loaded first.
						if(DataService.adverts.getAdvertDetailObject(advertIndex)!=null){							
				    		_mainMapService.startDetailActivity(advertIndex);
						}else{
							_mainMapService.startLoadDetail(advertIndex);
						}						
					}
				});
				_advertPopupWindow.show(_activityHeader.getHeaderView());
			}
		} catch (Exception e) {
			ExceptionFactory.showException(context, R.string.errorTitle, R.string.errorMessageAdvertIndexNotFound);
		}
		return true;
	}
	
	/**
	 * Starts a silent search once the camera settles while a location search is pending, and ends
	 * that location search.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// camera moved to the located position, search adverts around it
		if(_mainMapService.isLocationSearching()){
			_mainMapService.setLocationSearching(false);
			mapPositionChangedByUser = false;
			doSilentSearchIfPossible();
		}
	}
	
	/**
	 * Fixes that arrive before activate or after deactivate are dropped.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(locationChangedListener != null){
			locationChangedListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * When GPS is turned on, updates are requested from GPS again with the same interval and
	 * distance.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		if(provider != null && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
			if(map!=null){
				map.setMyLocationEnabled(true);
			}
		}
	}

	/**
	 * When GPS is turned off, updates fall back to the network provider.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		if(provider != null && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
			if(map!=null){
				map.setMyLocationEnabled(true);
			}
		}
	}

	/**
	 * The map calls this after setLocationSource and setMyLocationEnabled(true); the listener
	 * receives the forwarded fixes.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		locationChangedListener = onLocationChangedListener;		
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;		
	}
}
