/*
 * Shows one advert's location on a map with a single marker. onCreate reads the location and
 * advert type from the starting intent, falling back to the MapTools default coordinates. It then
 * takes the map from the layout's map fragment and defers the camera move and the marker until the
 * fragment's view first lays out. setUpMapIfNeeded runs from onCreate and onResume and applies the
 * UI settings and the map type saved under DETAIL_MAP_TYPE once a map is available. The options
 * menu changes that map type through MapFactory, using the same key.
 */
package cz.zenneren.android.allegroreality.modules.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.MapTools;
import cz.zenneren.android.allegroreality.modules.map.mainmap.ExtendSupportMapFragment;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.special.Preferences;

public class DetailMapActivity extends FragmentActivity {

    private Context context = this;
    /**
     * Null until the fragment supplies a map. onGlobalLayout skips the camera move and the marker
     * while it is null.
     */
    private GoogleMap map;
    private ExtendSupportMapFragment mapFragment = null;

    /**
     * Preference key for this screen's map type. setUpMap reads it and the menu handler passes it
     * to MapFactory.
     */
    private static final String DETAIL_MAP_TYPE = "DETAIL_MAP_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_map_act);

        //nacti location
        double latitude = MapTools.PRAGUE_LAT; //Default pozice
        double longitude = MapTools.PRAGUE_LNG;
        String clientType = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(MapLocation.MAP_LOCATION)) {
                // The extra is cast straight to MapLocation, so a caller that sets MAP_LOCATION
                // must put a MapLocation there.
                MapLocation mapLocation = (MapLocation) intent.getSerializableExtra(MapLocation.MAP_LOCATION);
                latitude = mapLocation.getLatitude();
                longitude = mapLocation.getLongitude();
            }

            // A missing ADVERT_TYPE extra leaves clientType null, and the marker then keeps the
            // default icon.
            clientType = intent.getStringExtra(AdvertObject.ADVERT_TYPE);
            String name = intent.getStringExtra(AdvertDetailObject.ADVERT_NAME);
            String price = intent.getStringExtra(AdvertDetailObject.ADVERT_PRICE);
        }
        //findFragmentById
        mapFragment = (ExtendSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        try {
            // If Play services are unavailable, an error is shown but onCreate carries on. map may
            // then stay null, in which case no marker is drawn.
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            ExceptionFactory.showException(context, R.string.errorTitle, R.string.maps_not_available);
        }

        // On first creation the fragment is kept across configuration changes. On recreation, the
        // kept fragment's map is taken directly, so setUpMapIfNeeded below finds map non-null and
        // skips setUpMap.
        if (savedInstanceState == null) {
            //System vytvori Fragment, ktery musi zustat aktivni kdyz se meni orientace zarizeni
            mapFragment.setRetainInstance(true);
        } else {
            //Rotace zarizeni
            map = mapFragment.getMap();
        }

        //update or first set GoogleMap
        setUpMapIfNeeded();
        //Nastaveni zoom pro posunuti mapy
        final LatLng latLng = new LatLng(latitude, longitude);

        //vyvolat az po nacteni integral.Mapy
        final String finalClientType = clientType;
        // Waiting for global layout moves the camera only after the map view has been measured.
        // The listener removes itself after its first call, so the camera and marker are set once.
        // If map was still null at that moment, neither is set later.
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (map != null) {
                    // Zoom level 17 is passed together with the location. Calling clear() before
                    // addMarker leaves exactly one marker on the map.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                    map.moveCamera(cu);

                    map.clear();
                    System.gc();

                    //Vykreslayni ikony na mape
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);

                    //Nastaveni Markeru na mape
                    if (finalClientType != null) {
                        // The icon resource comes from the ClientEnum entry that matches the type
                        // string.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(ClientEnum.getEnumSimple(finalClientType).getMarkerId()));
                    }
                    //add marker to map
                    map.addMarker(markerOptions);
                }

                //Zavolat unregister
                mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Getting the map is retried on every resume, which covers a map that was not ready during
        // onCreate.
        setUpMapIfNeeded();
    }

    /**
     * Zjisti, jestli neni uz mapa nahrana, jestli ano, tak vse nastavi
     */
    private void setUpMapIfNeeded() {
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (map != null) {
                setUpMap();
            }
        }
    }

    /**
     * Nastavi vlastnosti mapy
     */
    private void setUpMap() {
        //Nastaveni mapy
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Falls back to MAP_TYPE_NORMAL when nothing is stored under DETAIL_MAP_TYPE.
        map.setMapType(Preferences.readPreferenceInt(context, DETAIL_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL));
    }

    /**
     * Metoda pro menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.detail_map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Nastaveni funkci pro menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menuDetailMapType:
                //nastavit typ mapy dle preferenci
                MapFactory.changeMapType(context, map, DETAIL_MAP_TYPE);
                break;
            default:
                // Items this screen does not handle go to the superclass, and its result is
                // returned. The handled item returns true.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
