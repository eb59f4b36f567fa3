/*
 * Waits for a usable device location and hands it to a LocationResult callback. init registers the
 * network and GPS providers with listeners whose callbacks do nothing, plus a satellite-count
 * listener. It then polls every 500 ms on the main looper through the showTime runnable, and each
 * poll reads the last known fix of the best enabled provider through getLocation. Polling ends
 * when needToStop accepts the fix, when stop() was called, or after 120 polls. All listeners are
 * then removed and gotLocation is called once for that run.
 */
package cz.zenneren.android.allegroreality.modules.map.locations;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

public class MyLocation
    {
    public Context context;
    private LocationManager myLocationManager;
    // polling interval of the location check in milliseconds
    private static final int iteration_timeout_step = 500;
    private Location bestLocation = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    LocationResult locationResult;
    private static final int min_gps_sat_count = 5;
    /**
     * Read once in init, so turning GPS on or off later does not change the stop rule for the
     * current run.
     */
    private boolean gps_enabled = false;

    /**
     * Number of polls made since init, one per 500 ms, so 40 polls is about 20 seconds.
     */
    private int counts = 0;

    /**
     * Written by gpsStatusListener and read by needToStop. Both run on the main looper.
     */
    private int sat_count = 0;

    private Boolean needToStop()
        {

            /*
            1. zapnuto GPS, minimalni pocet satelitu
             2. poc. satelitu < 5, counts = 40, sat_count >- 3
             3. timeout
             */
            if (gps_enabled)
                {
                    // With GPS on, no fix is accepted before the fifth poll, about 2.5 seconds.
                    // After that, five or more satellites stop at once. Three or four satellites
                    // stop only from poll 40. For example, counts 10 with 4 satellites keeps
                    // polling, and counts 40 with 4 satellites stops. Fewer than three satellites
                    // keeps polling until the 120-poll limit.
                    if (counts > 4)
                        {
                            if (sat_count < min_gps_sat_count)
                                {
                                    return counts >= 40 && sat_count >= 3 ? true : false;
                                }
                            else
                                {
                                    return true;
                                }
                        }
                    else
                        {
                            return false;
                        }
                }
            else
                {
                    // With GPS off at init, the first non-null fix is accepted.
                    return true;
                }
        }

    private boolean stop = false;

    private Runnable showTime = new Runnable()
    {
        @Override
        public void run()
            {
                // Counted before the limit check, so stop is first set on poll 121, about 60.5
                // seconds after init.
                counts++;
                // if timeout is higher than 60 seconds... stop and return best location
                if (counts > 120)
                    {
                        stop = true;
                    }
                bestLocation = getLocation(context);
                // With no fix yet, polling goes on until the limit. Once stop is set, the else
                // branch runs even with no fix.
                if (bestLocation == null && !stop)
                    {
                        handler.postDelayed(this, iteration_timeout_step);
                    }
                else
                    {
                        if (stop || needToStop())
                            {
                                myLocationManager.removeUpdates(gpsLocationListener);
                                myLocationManager.removeUpdates(networkLocationListener);
                                myLocationManager.removeGpsStatusListener(gpsStatusListener);
                                // init does not clear sat_count, so this reset keeps a later run
                                // from starting with an old count.
                                sat_count = 0;
                                // Runs on the main thread through handler. bestLocation can be
                                // null here when stop ended the run before any fix appeared.
                                locationResult.gotLocation(bestLocation);
                            }
                        else
                            {
                                handler.postDelayed(this, iteration_timeout_step);
                            }
                    }
            }
    };
    public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener()
    {
        @Override
        public void onGpsStatusChanged(int event)
            {
                try
                    {
                        switch (event)
                            {
                                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                    GpsStatus status = myLocationManager.getGpsStatus(null);
                                    Iterable<GpsSatellite> sats = status.getSatellites();
                                    Iterator<GpsSatellite> satI = sats.iterator();
                                    // Counts every satellite the status lists, not only those used
                                    // in a fix.
                                    sat_count = 0;
                                    while (satI.hasNext())
                                        {
                                            GpsSatellite wSat = satI.next();
                                            sat_count++;
                                        }
                            }

                    }
                catch (Exception e)
                    {

                        e.printStackTrace();
                        // On any error the count is set above min_gps_sat_count, so needToStop
                        // accepts the fix from the fifth poll on.
                        sat_count = 6;
                    }
            }
    };

    public final LocationListener gpsLocationListener = new LocationListener()
    {


        @Override
        public void onLocationChanged(Location location)
            {
            }

        @Override
        public void onProviderDisabled(String provider)
            {
            }

        @Override
        public void onProviderEnabled(String provider)
            {
            }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
    };

    public final LocationListener networkLocationListener = new LocationListener()
    {

        @Override
        public void onLocationChanged(Location location)
            {
            }

        @Override
        public void onProviderDisabled(String provider)
            {
            }

        @Override
        public void onProviderEnabled(String provider)
            {
            }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
    };

    public void init(Context context, LocationResult myLocationRes)
        {
            this.context = context;
            this.locationResult = myLocationRes;
            myLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            bestLocation = null;
            counts = 0;
            stop = false;
            myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
            myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);

            myLocationManager.addGpsStatusListener(gpsStatusListener);
            // The first poll runs 500 ms after init. Each later poll reposts itself until the run
            // ends.
            handler.postDelayed(showTime, iteration_timeout_step);
        }

    public abstract static class LocationResult
        {
            public abstract void gotLocation(Location location);
        }

    public static Location getLocation(Context context)
        {
            Location gpsLocation = null;
            try
                {
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);

                    // Only enabled providers are considered, preferring fine accuracy and allowing
                    // cost.
                    String strLocationProvider = lm.getBestProvider(criteria, true);

                    gpsLocation = lm.getLastKnownLocation(strLocationProvider);
                    if (gpsLocation == null)
                        gpsLocation = null;
                }
            catch (Exception ex)
                {
                    // Any exception from the location service is printed and yields null, the same
                    // as having no fix.
                    ex.printStackTrace();
                    gpsLocation = null;
                }
            return gpsLocation;

        }


    /**
     * Takes effect only at the next scheduled poll, at most 500 ms later. That poll then reports
     * the current fix, possibly null, through gotLocation.
     */
    public void stop()
        {
            this.stop = true;
        }
    }
