package cz.zenneren.android.allegroreality.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;

import java.io.Closeable;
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
	 * Same test as isNetworkAvailable; when there is no network it tells the user.
	 */
	public static boolean checkNetworkAvailable(Context context) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			ExceptionFactory.showException(context, R.string.errorTitle, R.string.no_internet_connection);
		}
		return available;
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

	/**
	 * Closes a response's stream or reader, which releases its connection; a failure to close is
	 * only logged.
	 */
	public static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			Log.w("ALLEGRO_MAP:", "Close failed", e);
		}
	}
}
