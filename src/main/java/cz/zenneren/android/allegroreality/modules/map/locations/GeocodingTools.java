package cz.zenneren.android.allegroreality.modules.map.locations;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Finds places for an address with the Google Geocoding web service.
 */
public class GeocodingTools {

	private static final String GEOCODING_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false";

	/**
	 * Blocking: call it off the UI thread. Throws IOException when the service cannot be read.
	 */
	public static GeocodingOutput getLocationInfoFromAddress(String address) throws IOException {
		URL url = new URL(String.format(GEOCODING_URL, URLEncoder.encode(address, "UTF-8")));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, GeocodingOutput.class);
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
