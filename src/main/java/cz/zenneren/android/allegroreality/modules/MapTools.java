/*
 * Map helpers. checkStreetViewAvailable loads an HTML template, filled with the given coordinates,
 * into an off-screen WebView with JavaScript on and a JavascriptCheck bound to it. When page
 * script calls hasStreetView, the answer is written into the caller's bundle and posted to the
 * caller's handler as a THREAD_STREET_VIEW message. getLocationFromAddress runs a geocoder lookup
 * by name.
 */
package cz.zenneren.android.allegroreality.modules;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import cz.zenneren.android.allegroreality.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapTools {
	public static final String IS_STREET_VIEW_AVAILABLE = "IS_STREET_VIEW_AVAILABLE";
	public static final int THREAD_STREET_VIEW = 1000;
	public static final double PRAGUE_LAT = 50.099441;
	public static final double PRAGUE_LNG = 14.420242;
	public static final double DISTANCE_1KM = 0.012;
	/**
	 * The DISTANCE_1KM degree value scaled by one million: 0.012 × 1,000,000 = 12000.
	 */
	public static final int DISTANCE_1KM_E6 = 12000;
	
	//=========================================CHECK STREET VIEW===================================================
	public void checkStreetViewAvailable(Context context, Handler handler, Bundle bundle, 
			double fromLat, double fromLng) {
		WebView mWebView = new WebView(context);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		JavascriptCheck javascriptCheck = new JavascriptCheck(handler, bundle);
		// "Android" is the global name that page script must use to reach javascriptCheck.
		mWebView.addJavascriptInterface(javascriptCheck, "Android");
		
	    final String mimeType = "text/html";
	    final String encoding = "UTF-8";
	    String html = context.getString(R.string.html_streetview, fromLat, fromLng);

	    String baseUrl = "http://www.google.com";
	    // The base URL gives the markup an http origin instead of a blank one, so relative
	    // requests resolve against it.
	    mWebView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
	}
	
	private class JavascriptCheck {
		private Bundle bundle;
		private Handler handler;
		private Button button;
		
		private JavascriptCheck (Handler handler, Bundle bundle) {
			this.bundle = bundle;
			this.handler = handler;
			this.button = button;
		}
		
		/**
		 * Page script calls in on a thread other than the UI thread, so the result goes back
		 * through the handler. The caller's own bundle is modified and attached, so any keys
		 * already in it travel along.
		 */
		public void hasStreetView(boolean exists) {
			Message msg = handler.obtainMessage();
			msg.what = THREAD_STREET_VIEW;
			
			bundle.putBoolean(IS_STREET_VIEW_AVAILABLE, exists);
			msg.setData(bundle);
			
			handler.sendMessage(msg);
		}
	}
	
	public static void getLocationFromAddress(Context context, String strAddress){

	    Geocoder coder = new Geocoder(context);
	    List<Address> address = new ArrayList<Address>();

	    try {
	        // Asks for up to 20 matches; an IOException is printed and the empty list stays,
	        // giving a count of zero.
	        address = coder.getFromLocationName(strAddress, 20);
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    }

	    int count = address.size();
	}
}
