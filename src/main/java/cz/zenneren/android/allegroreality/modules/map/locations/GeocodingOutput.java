/*
 * Maps a geocoding JSON reply through Gson annotations into a status string and an array of
 * results, each with its address parts and geometry. The status text becomes a StatusCodeEnum only
 * when getStatusCodeEnum is called.
 */
package cz.zenneren.android.allegroreality.modules.map.locations;

import com.google.gson.annotations.SerializedName;

public class GeocodingOutput
    {
    @SerializedName("results")
    public GeocodingResult[] results;

    @SerializedName("status")
    public String statusCode;

    public static enum StatusCodeEnum
        {
            _OK, _ZERO_RESULTS, _OVER_QUERY_LIMIT, _REQUEST_DENIED, _INVALID_REQUEST;

        /**
         * Prefixes the text with an underscore before valueOf, so "OK" yields _OK and
         * "ZERO_RESULTS" yields _ZERO_RESULTS. Any other text, null included, throws
         * IllegalArgumentException.
         */
        public static StatusCodeEnum getEnum(String StatusCode)
            {
                return valueOf("_" + StatusCode);
            }

        /**
         * Looks the constant up by declaration order, so 0 is _OK and 4 is _INVALID_REQUEST. A
         * number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
         */
        public static StatusCodeEnum getEnum(int StatusCode)
            {
                return values()[StatusCode];
            }
    }

    /**
     * Converts the raw status on every call. Nothing is cached, so a new statusCode is seen at
     * once.
     */
    public StatusCodeEnum getStatusCodeEnum()
        {
            return StatusCodeEnum.getEnum(statusCode);
        }

    public class GeocodingResult
        {
        @SerializedName("types")
        public String[] types;

        @SerializedName("formatted_address")
        public String formattedAddress;

        @SerializedName("address_components")
        public AddressComponents[] addressComponents;

        public class AddressComponents
            {
            @SerializedName("long_name")
            public String longName;

            @SerializedName("short_name")
            public String shortName;

            @SerializedName("types")
            public String[] types;
            }

        @SerializedName("geometry")
        public Geometry geometry;

        public class Geometry
            {
            @SerializedName("location")
            public Location location;

            public class Location
                {
                @SerializedName("lat")
                public double lat;

                @SerializedName("lng")
                public double lng;
                }

            @SerializedName("location_type")
            public String locationType;


            @SerializedName("bounds")
            public Bounds bounds;

            @SerializedName("viewport")
            public Bounds viewPort;

            /**
             * Used for both bounds and viewPort, as a box given by its southwest and northeast
             * corners.
             */
            public class Bounds
                {
                @SerializedName("southwest")
                public Location southWest;

                @SerializedName("northeast")
                public Location northEast;
                }

            @SerializedName("partial_match")
            public String partialMatch;
            }
        }
    }
