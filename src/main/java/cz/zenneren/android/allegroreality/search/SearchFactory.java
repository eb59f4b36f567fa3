/*
 * Builds the location, text, paging and sort parts of an advert search query and moves the search
 * rectangle between intents, saved bundles and the map. getSearchRequest is the entry point:
 * getSearchRectangleRequestPart picks the rectangle from the source-location extra, the query so
 * far is stored in DataService, and limit, offset and sort are appended. Later searches by current
 * coordinates read that stored query back through copyMapCoordinatesFromRequest. Every rectangle
 * is written as the four gpsNelat, gpsNelng, gpsSwlat and gpsSwlng parameters.
 */
package cz.zenneren.android.allegroreality.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.tools.StringTools;

import org.jetbrains.annotations.Nullable;

public class SearchFactory {

    /** gets the search rectangle part of the search request*/
    public static String getSearchRectangleRequestPart(Intent searchMap, @Nullable GoogleMap map){

        // Stays empty when the source-location extra is missing or empty, or when the source is
        // _MAP and no map is given.
        String result = "";

        if(searchMap.hasExtra(SearchActivity.SEARCH_SOURCE_LOCATION)
                && !searchMap.getStringExtra(SearchActivity.SEARCH_SOURCE_LOCATION).equals("")) {

            SourceLocationEnum sourceLocationEnum = SourceLocationEnum.getEnum(searchMap.getStringExtra(SearchActivity.SEARCH_SOURCE_LOCATION));
            switch (sourceLocationEnum) {
                case _ADDRESS:
                    result = getViewPortRectSearchString(searchMap);
                    break;
                case _GPS:
                    result = getViewPortRectSearchString(searchMap);
                    break;
                case _CURRENT_COORDINATES:
                    // Must run before formatting: it rebuilds the intent's rectangle from the last
                    // stored query, and getViewPortRectSearchString then reads that rectangle.
                    copyMapCoordinatesFromRequest(DataService.searchAdvertsLastRequest, searchMap);
                    result = getViewPortRectSearchString(searchMap);
                    break;
                case _MAP:
                    if(map != null) {
                        // Uses the bounds the map currently shows rather than any rectangle stored
                        // in the intent.
                        result = getGoogleMapRectSearchString(map.getProjection().getVisibleRegion().latLngBounds);
                    }
                    break;
            }
        }

        return result;
    }

    /** Copy search map data from intent to bundle*/
    public static void copySearchMapToBundle(Intent searchMap, Bundle bundle) {
        if(searchMap != null) {
            // Source location and rectangle are put even when the intent lacks them, so the bundle
            // may hold nulls; the provider is copied only when present.
            bundle.putString(SearchActivity.SEARCH_SOURCE_LOCATION, searchMap.getStringExtra(SearchActivity.SEARCH_SOURCE_LOCATION));
            bundle.putParcelable(SearchActivity.SEARCH_RECTANGLE, searchMap.getParcelableExtra(SearchActivity.SEARCH_RECTANGLE));
            if(searchMap.hasExtra(LocationTools.PROVIDER)) {
                bundle.putString(LocationTools.PROVIDER, searchMap.getStringExtra(LocationTools.PROVIDER));
            }
        }
    }

    /** Copy search map data from bundle to intent*/
    public static void copyBundleToSearchMap(Bundle savedInstanceState, Intent searchMap){

        // Only the rectangle is restored; when the bundle has none, the same fallback rectangle as
        // copySearchMapToIntent is stored, so the intent always ends up with one.
        if(savedInstanceState != null) {
            MapRectangle rectangle = savedInstanceState.getParcelable(SearchActivity.SEARCH_RECTANGLE);
            if(rectangle != null){
                searchMap.putExtra(SearchActivity.SEARCH_RECTANGLE, rectangle);
            }
            else{
                //default rectangle
                searchMap.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(50.111441, 14.432242, 50.087441, 14.408242));
            }
        }
    }

    /** copy search map coordinates from intent to intent*/
    public static void copySearchMapToIntent(Intent source, Intent target){
        if(source != null){
            // The source location is copied as is, null included; the rectangle falls back to the
            // default when missing.
            target.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, source.getStringExtra(SearchActivity.SEARCH_SOURCE_LOCATION));

            MapRectangle rectangle = source.getParcelableExtra(SearchActivity.SEARCH_RECTANGLE);
            if(rectangle != null){
                target.putExtra(SearchActivity.SEARCH_RECTANGLE, rectangle);
            }
            else{
                //default rectangle
                target.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(50.111441, 14.432242, 50.087441, 14.408242));
            }
        }
    }

    /**
     * Falls back to the same north-east corner as the default query in getViewPortRectSearchString
     * when the bundle has no rectangle.
     */
    public static LatLng getNorthEastFromBundle(Bundle bundle){
        MapRectangle rectangle = bundle.getParcelable(SearchActivity.SEARCH_RECTANGLE);
        if(rectangle != null){
            return new LatLng(rectangle.getNorthLat(), rectangle.getEastLng());
        }
        else{
            return new LatLng(52.69593048095703f, 18.834123611450195f);
        }
    }

    /**
     * South-west counterpart of getNorthEastFromBundle, with the matching fallback corner.
     */
    public static LatLng getSouthWestFromBundle(Bundle bundle){
        MapRectangle rectangle = bundle.getParcelable(SearchActivity.SEARCH_RECTANGLE);
        if(rectangle != null){
            return new LatLng(rectangle.getSouthLat(), rectangle.getWestLng());
        }
        else{
            return new LatLng(46.28849411010742f, 12.056732177734375f);
        }
    }

    public static String getViewPortRectSearchString(Intent searchMap){
        //rectangle will always be returned
        String result;
        MapRectangle rectangle = searchMap.getParcelableExtra(SearchActivity.SEARCH_RECTANGLE);
        if(rectangle != null){
            // %s formats each double with Double.toString, so the decimal separator is a dot
            // whatever the device locale.
            result = String.format("gpsNelat=%s&gpsNelng=%s&gpsSwlat=%s&gpsSwlng=%s",
                                    rectangle.getNorthLat(),rectangle.getEastLng(),
                                    rectangle.getSouthLat(), rectangle.getWestLng());
        }
        else{
            //default value: approximate rectangle of Czech republic
            result = String.format("gpsNelat=%s&gpsNelng=%s&gpsSwlat=%s&gpsSwlng=%s",
                    52.69593048095703, 18.834123611450195,
                    46.28849411010742, 12.056732177734375);
        }

        return result;
    }

    public static String getGoogleMapRectSearchString(LatLngBounds latLngBounds) {
        return String.format("gpsNelat=%s&gpsNelng=%s&gpsSwlat=%s&gpsSwlng=%s",
                latLngBounds.northeast.latitude,latLngBounds.northeast.longitude,
                latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
    }

    /**Copy coordinates of the map to the bundle */
    public static void copyMapCoordinatesToBundle(LatLng northEast, LatLng southWest,
                                                  Bundle bundle){
        // MapRectangle takes north latitude, east longitude, south latitude, west longitude, in
        // that order.
        bundle.putParcelable(SearchActivity.SEARCH_RECTANGLE,
                new MapRectangle(northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude));
    }

    /**Copy coordinates of the map from search request to search map*/
    public static void copyMapCoordinatesFromRequest(String request, Intent searchMap){

        // These defaults stay for any of the four keys the query lacks, so a query with no gps
        // keys yields the fallback rectangle.
        double gpsNelat = 52.69593048095703f;
        double gpsNelng = 18.834123611450195f;
        double gpsSwlat = 46.28849411010742f;
        double gpsSwlng = 12.056732177734375f;

        String[] pairs;
        // With "list?gpsNelat=50.1&q" the text after "?" splits into "gpsNelat=50.1" and "q";
        // without "?" the whole string is split.
        if(!request.contains("?")){
            pairs = request.split("&");
        }
        else{
            //skip everything up to and including the "?"
            pairs = request.substring(request.indexOf("?") + 1, request.length()).split("&");
        }

        for(String pair : pairs){
            String[] keyValue = pair.split("=");
            // A pair without "=" such as "q" splits into one element and is skipped;
            // Double.parseDouble throws NumberFormatException on a non-numeric value.
            if(keyValue.length >= 2) {
                if (keyValue[0].equals("gpsNelat")) {
                    gpsNelat = Double.parseDouble(keyValue[1]);
                } else if (keyValue[0].equals("gpsNelng")) {
                    gpsNelng = Double.parseDouble(keyValue[1]);
                } else if (keyValue[0].equals("gpsSwlat")) {
                    gpsSwlat = Double.parseDouble(keyValue[1]);
                } else if (keyValue[0].equals("gpsSwlng")) {
                    gpsSwlng = Double.parseDouble(keyValue[1]);
                }
            }
        }
        searchMap.putExtra(SearchActivity.SEARCH_RECTANGLE,new MapRectangle(gpsNelat, gpsNelng, gpsSwlat, gpsSwlng));
    }

    /** shows location on map*/
    public static void showLocationOnMap(Bundle bundle, GoogleMap map){
        if(bundle != null){

            MapRectangle searchRectangle = bundle.getParcelable(SearchActivity.SEARCH_RECTANGLE);
            LatLng northEast = new LatLng(searchRectangle.getNorthLat(), searchRectangle.getEastLng());
            LatLng southWest = new LatLng(searchRectangle.getSouthLat(), searchRectangle.getWestLng());

            // LatLngBounds takes the south-west corner first; padding 0 fits the rectangle edge to
            // edge, and this update form needs the map to be laid out already.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWest, northEast), 0);

            map.animateCamera(cu);
        }
    }


    /** adds parameters to search request:
     * -search rectangle
     * -search
     * -limit & offset
     * -sort
     */
    public static String getSearchRequest(Context context, Intent extras,
                                          @Nullable GoogleMap map){

        String request = null;

        if(extras != null) {

            //location
            request = getSearchRectangleRequestPart(extras, map);
            //search
            request = StringTools.appendString(request, extras.getStringExtra("SEARCH_REQUEST"), "&");

            // Saved before limit and offset are added, so it holds only the rectangle and search
            // text; the start index is reset to 0 for this new search.
            DataService.searchAdvertsLastRequest = request;
            DataService.searchAdvertsStartIndex = 0;
            //limit & offset
            request = MapFactory.appendLimitAndOffsetToRequest(context, request, DataService.searchAdvertsStartIndex,
                    DataService.getSearchAdvertsLimit());

            // The location from the intent lets the sort part be built relative to it.
            LatLng location = MapLocation.getLocationFromIntent(extras);

            request = StringTools.appendString(request, AppFactory.getSortEnum(context).getRequestPart(location), "&");
        }

        return request;
    }
}
