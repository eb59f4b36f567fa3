package cz.zenneren.android.allegroreality.modules.map.locations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.special.Preferences;

import java.io.IOException;
import java.util.ArrayList;

public class LocationTools
    {

    // key of the location provider in extras and preference keys of the last map bounds
    public static String PROVIDER = "PROVIDER";
    /**
     * Preference keys for the last map bounds. saveMapCoordinates and
     * loadMapCoordinatesAndSetToMap must use the same keys.
     */
    private static String NORTH_EAST_LAT = "NORTH_EAST_LAT";
    private static String NORTH_EAST_LNG = "NORTH_EAST_LNG";
    private static String SOUTH_WEST_LAT = "SOUTH_WEST_LAT";
    private static String SOUTH_WEST_LNG = "SOUTH_WEST_LNG";

    /**
     * Process-wide and shared by all callers. It stays null until setLastSortByLocation is called.
     */
    private static LatLng lastSortByLocation = null;

    /**
     * Method returns true or false if localization provider GPS is eneabled
     *
     * @param context
     * @return
     */
    public static boolean isGPSProviderEnabled(Context context)
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

    public static boolean isNETWORKProviderEnabled(Context context)
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }


    /**
     * @param context
     * @return true if GPS is enabled, otherwise shows a dialog offering the location settings and returns false
     */
    public static boolean setGPSProviderIfDisabled(Context context)
        {
            if (!isGPSProviderEnabled(context))
                {
                    // No listener is passed, so the caller learns only the false result and
                    // nothing about the user's choice.
                    showGPSDisabledAlertToUser(context, null);
                    return false;
                }
            return true;
        }

    /**
     * The enable action sits on the negative button and cancel on the positive one. Results follow
     * the action: opening settings reports true, and cancel or back reports false. A null listener
     * gets no callbacks.
     */
    public static void showGPSDisabledAlertToUser(final Context context, final OnDialogResultListener listener)
        {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(context.getText(R.string.GPSDisabled));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton(context.getText(R.string.DoEnableGPS), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int id)
                    {

                        Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(callGPSSettingIntent);

                        if (listener != null)
                            listener.onResult(true);
                    }
            });
            alertDialogBuilder.setPositiveButton(context.getText(R.string.dialog_btn_cancel),

                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.onResult(false);
                            }
                    });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                    {
                        if (listener != null)
                            listener.onResult(false);
                    }
            });


            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        }

    public static interface OnDialogResultListener
        {
            void onResult(boolean ok);
        }

    /**
     * Tries to get address from latitude, longitude, function internally uses Geocoder
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return String with address or null, if is not possible to find address
     */
    public static String getAddressFromGPS(Context context, double latitude, double longitude)
        {
            // Asks for at most one result. An IOException, for example with no network, leaves
            // addresses null. Then the method returns null, as it does for an empty list.
            Geocoder gCoder = new Geocoder(context);
            ArrayList<Address> addresses = null;
            try
                {
                    addresses = (ArrayList<Address>) gCoder.getFromLocation(latitude, longitude, 1);
                }
            catch (IOException e)
                {
                    e.printStackTrace();
                }
            if (addresses != null && addresses.size() > 0)
                {
                    // Only the first address line of the single result is returned.
                    return addresses.get(0).getAddressLine(0);
                }
            return null;
        }

    /**
     * writes int item to preferences
     *
     * @param context
     * @param pref
     * @param item
     */
    public static void writePreference(Context context, String pref, int item)
        {
            // Commit writes synchronously on the calling thread.
            SharedPreferences prefs = context.getSharedPreferences(Preferences.fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(pref, item);
            editor.commit();
        }


    /**
     * writes item to preferences
     *
     * @param context
     * @param pref
     * @param item
     */
    public static void writePreference(Context context, String pref, double item)
        {
            SharedPreferences prefs = context.getSharedPreferences(Preferences.fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Doubles are stored as float, which keeps about 7 significant digits. Near latitude
            // 50 one float step is about 4e-6 degrees, so read-back values differ slightly from
            // what was saved.
            editor.putFloat(pref, (float) item);
            editor.commit();
        }

    /**
     * saves map bounds to the preferences as float values under the keys
     * NORTH_EAST_LAT: northEast.latitude
     * NORTH_EAST_LNG: northEast.longitude
     * SOUTH_WEST_LAT: southWest.latitude
     * SOUTH_WEST_LNG: southWest.longitude
     */
    public static void saveMapCoordinates(Context context, LatLng northEast, LatLng southWest)
        {
            // Each call opens its own editor and commits. The four corners are not written
            // atomically, and an interruption can leave a mixed set.
            writePreference(context, NORTH_EAST_LAT, northEast.latitude);
            writePreference(context, NORTH_EAST_LNG, northEast.longitude);

            writePreference(context, SOUTH_WEST_LAT, southWest.latitude);
            writePreference(context, SOUTH_WEST_LNG, southWest.longitude);
        }

    /**
     * loads map coordinates, that has been saved to preferences
     */
    public static void loadMapCoordinatesAndSetToMap(Context context, GoogleMap googleMap)
        {
            // Fallbacks used per key when nothing is saved. They are exactly representable as
            // float, like the values read back from storage.
            // Each key falls back on its own. A partly saved set therefore combines saved and
            // default corners.
            double northEastLat = Preferences.readPreferenceDouble(context, NORTH_EAST_LAT, MapFactory.CR_N_LAT);
            double northEastLng = Preferences.readPreferenceDouble(context, NORTH_EAST_LNG, MapFactory.CR_E_LNG);

            double southWestLat = Preferences.readPreferenceDouble(context, SOUTH_WEST_LAT, MapFactory.CR_S_LAT);
            double southWestLng = Preferences.readPreferenceDouble(context, SOUTH_WEST_LNG, MapFactory.CR_W_LNG);


            Log.v("ALLEGRO_MAP:", "Try to set last position N:" + northEastLat + ", E:" + northEastLng
                    + ", S:" + southWestLat + ", W:" + southWestLng);

            LatLng northEast = new LatLng(northEastLat, northEastLng);
            LatLng southWest = new LatLng(southWestLat, southWestLng);

            MapFactory.showLocationOnMap(northEast, southWest, googleMap, false);
        }

    public static LatLng getLastSortByLocation()
        {
            return lastSortByLocation;
        }

    public static void setLastSortByLocation(LatLng location)
        {
            lastSortByLocation = location;
        }

    /**
     * Shows a toast when the location came from the network provider
     *
     * @param context
     * @param extras
     */
    public static void showInfoAboutLocation(Context context, Bundle extras)
        {
            // The toast shows only when the provider extra equals the network provider name,
            // ignoring case. Other providers and missing extras show nothing.
            if (extras != null && extras.containsKey(LocationTools.PROVIDER)
                    && extras.getString(LocationTools.PROVIDER).equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
                {

                    AppFactory.showToastMessage(context, context.getString(R.string.search_sourceLocation_Provider),
                            Toast.LENGTH_LONG);
                }
        }

    }
