package cz.zenneren.android.allegroreality.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTools {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Posts to the url, whose query holds every parameter, and returns the body, or null on an
	 * error. Blocking: call it off the UI thread.
	 */
	public static InputStream retrieveStreamByPostRequest(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			int status = connection.getResponseCode();
			if (status >= 200 && status < 300) {
				return connection.getInputStream();
			}
			Log.w("ALLEGRO_MAP:", "HTTP " + status + " for " + url);
		} catch (IOException e) {
			Log.w("ALLEGRO_MAP:", "Request failed: " + url, e);
		}
		return null;
	}
}
