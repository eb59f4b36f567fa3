/*
 * Static holder for server access and shared search state: builds query strings onto fixed
 * endpoint prefixes, fetches them by POST through NetworkTools, and parses the JSON bodies with
 * Gson into advert lists, advert details or contact responses. It also keeps the paging cursor for
 * advert searches, which moves by SEARCH_ADVERTS_COUNT with one step of undo, a shared Adverts
 * object and bitmap cache, and a list of at most five searched addresses, most recent first,
 * mirrored in a private SharedPreferences file. writeSearchAutoComplete works from the in-memory
 * list that loadSearchAutoComplete fills.
 */
package cz.zenneren.android.allegroreality.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.special.ContactResponse;
import cz.zenneren.android.allegroreality.special.MemoryBitmapCache;
import cz.zenneren.android.allegroreality.tools.NetworkTools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Contains methods to load data from the server
 *
 */
public class DataService {
	
	//*****************************************************************************************************************************************/
	//"Member Variables"
	public final static int ADVERTS_COUNT = 25;
	public final static String SEARCH_HTTP_REQUEST = "SEARCH_HTTP_REQUEST";
	
	public static final String SEARCH_ADVERTS_START_INDEX_NAME = "SEARCH_ADVERTS_START_INDEX_NAME";

	/**
	 * Mutable page size, used as the step for both paging methods and returned by
	 * getSearchAdvertsLimit.
	 */
	public static int SEARCH_ADVERTS_COUNT = ADVERTS_COUNT;
	
	/**
	 * First advert index of the current page, always kept at 0 or above by the paging methods.
	 */
	public static int searchAdvertsStartIndex = 0;
	public static String searchAdvertsLastRequest = "";
	/**
	 * Single level of undo for revertSearchAdvertsStartIndex.
	 */
	private static int lastSearchAdvertsStartIndex = 0;

	public static String URL_ADVERTS = "http://server.example/reality-server/public/admin/get/adverts?";
	public static String URL_ADVERT_DETAIL = "http://server.example/reality-server/public/admin/get/detail?";
	public static String URL_ADVERT_CONTACT = "http://server.example/reality-server/public/admin/get/contact?";
	public static Adverts adverts = new Adverts(ADVERTS_COUNT);
	
	/**
	 * Created when the class is first loaded, so AllegroRealityApp.applicationContext must be set
	 * before DataService is first used.
	 */
	public static MemoryBitmapCache memoryBitmapCache = new MemoryBitmapCache(AllegroRealityApp.applicationContext);
	
	public static ArrayList<String> searchAutoComplete = new ArrayList<String>();
	/**
	 * Maximum stored entries; preference keys run from SAC0 to SAC4.
	 */
	private static int SEARCH_AUTO_COMPLETE_COUNT = 5;
	private static String SEARCH_AUTO_COMPLETE_NAME = "SEARCH_AUTO_COMPLETE";
	private static String SEARCH_AUTO_COMPLETE_ITEM_NAME = "SAC%s";

	public static String URL_FEEDBACK = "http://server.example/reality-server/public/admin/get/feedback?";
	
	public static SortEnum[] sortEnums = {
		SortEnum._DISTANCE_ASC,
		SortEnum._AGE_DESC,
		SortEnum._PRICE_ASC,
		SortEnum._PRICE_DESC,
		SortEnum._AGE_ASC,
	};
	
	
	//*****************************************************************************************************************************************/
	//"Const Getters/Setters"
	/**
	 * @return the searchadvertsLimit
	 */
	public static int getSearchAdvertsLimit() {
		return SEARCH_ADVERTS_COUNT;
	}


	/**
	 * increments (next page) search adverts start index and returns it
	 */
	public static int incSearchAdvertsStartIndex() {
		// Example: from 25 with a step of 25, the last index becomes 25 and the new index 50.
		lastSearchAdvertsStartIndex = searchAdvertsStartIndex;
		searchAdvertsStartIndex += SEARCH_ADVERTS_COUNT;
		return searchAdvertsStartIndex;
	}


	/**
	 * decrements (previous page) search adverts start index and returns it
	 */
	public static int decSearchAdvertsStartIndex() {
		lastSearchAdvertsStartIndex = searchAdvertsStartIndex;
		// Example: from 10, 10 minus 25 is -15, clamped to 0, while the last index keeps 10 so a
		// revert restores it.
		searchAdvertsStartIndex -= SEARCH_ADVERTS_COUNT;
		if(searchAdvertsStartIndex < 0) {
			searchAdvertsStartIndex = 0;
		}
		return searchAdvertsStartIndex;
	}


	/**
	 * reverts search adverts start index to its previous value
	 */
	public static void revertSearchAdvertsStartIndex() {
		// Only one step back is kept, so calling this twice yields the same value.
		searchAdvertsStartIndex = lastSearchAdvertsStartIndex;
	}

	
	//*****************************************************************************************************************************************/
	//"Methods public"

	/**
	 * loads advert detail from server
	 */
	public static AdvertDetailObject loadAdvertDetail(Context context, String code, String codeType) {
		
		// Builds the detail query and delegates to the private overload, which returns null when
		// no stream is obtained.
		String request = "id=" + code + "&type=" + codeType;

		AdvertDetailObject result = loadAdvertDetail(context, request);
		
		return result;
	}
	
	/**
	 * loads advert array from the server 
	 */
	public static AdvertListArrayObject loadAdvertArray(String request) {
		InputStream is = null;
		AdvertListArrayObject result = null;
		Log.v("ALLEGRO_MAP:", "Start loading from web...");
		String url = URL_ADVERTS + request;
		Log.v("ALLEGRO_MAP:", URL_ADVERTS+request);
		is = NetworkTools.retrieveStreamByPostRequest(url);
		Log.v("ALLEGRO_MAP:", "Start GSON parsing...");
		// A null stream skips parsing and returns null, so callers must handle a null result.
		if(is != null) {
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(is);
			try {
				result = gson.fromJson(reader, AdvertListArrayObject.class);
			} finally {
				// Closed in finally so the connection stream is released even when parsing throws;
				// the exception still propagates to the caller.
				NetworkTools.close(reader);
			}
			Log.v("ALLEGRO_MAP:", "GSON parsing finished");
		}
		
		return result;
	}

	/**
	 * loads specified advert detail from the server
	 */
	private static AdvertDetailObject loadAdvertDetail(Context context, String request) {
		InputStream is = null;
		AdvertDetailObject result = null;
		String url = URL_ADVERT_DETAIL + request;
		is = NetworkTools.retrieveStreamByPostRequest(url);
		if(is != null) {
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(is);
			Log.v("Allegro",URL_ADVERT_DETAIL+request);
			try {
				result = gson.fromJson(reader, AdvertDetailObject.class);
			} finally {
				NetworkTools.close(reader);
			}
		}
		return result;
	}

	/**
	 * returns search auto complete items for autocomplete text box
	 */
	public static String[] loadSearchAutoComplete(Context context) {
		// Cleared so the list is rebuilt only from preferences; missing keys read as "" and are
		// skipped, so SAC0 "Praha", SAC1 missing, SAC2 "Brno" gives ["Praha", "Brno"].
		searchAutoComplete.clear();

		SharedPreferences settings = context.getSharedPreferences(SEARCH_AUTO_COMPLETE_NAME, Context.MODE_PRIVATE);

		for (int i = 0; i < SEARCH_AUTO_COMPLETE_COUNT; i++) {
			//if not exists returns ""
			String s = settings.getString(String.format(SEARCH_AUTO_COMPLETE_ITEM_NAME, i), "");
			if (!s.equals("")) {
				searchAutoComplete.add(s);
			}
		}

		return searchAutoComplete.toArray(new String[searchAutoComplete.size()]);
	}

	/**
	 * adds new string to the search auto complete items and saves them to preferences
	 */
	public static void writeSearchAutoComplete(Context context, String newString) {

		SharedPreferences settings = context.getSharedPreferences(SEARCH_AUTO_COMPLETE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//deletes dublicities
		for (String s : searchAutoComplete) {
			if (s.equalsIgnoreCase(newString)) {
				searchAutoComplete.remove(s);
				break;
			}
		}
		//removes extra item
		if(searchAutoComplete.size() == SEARCH_AUTO_COMPLETE_COUNT) {
			searchAutoComplete.remove(searchAutoComplete.size()-1);
		}
		
		//add new string at the begining
		searchAutoComplete.add(0, newString);
		
		//save to preferences
		for (int i = 0; i < searchAutoComplete.size(); i++) {
			// Rewrites keys from index 0 in list order; commit writes synchronously before
			// returning.
			editor.putString(String.format(SEARCH_AUTO_COMPLETE_ITEM_NAME, i), searchAutoComplete.get(i));
		}
		editor.commit();
	}

	public static ContactResponse sendContactInfo(Context context, String id, String type, String email, String phone, String message) {
		// Email, message and phone are URL-encoded with the platform default charset; id and type
		// are inserted as given.
		String request = String.format("id=%s&type=%s&email=%s&message=%s&phone=%s",
				id,type,URLEncoder.encode(email),URLEncoder.encode(message),URLEncoder.encode(phone));

		return doSendContactInfo(context, request);
	}

	private static ContactResponse doSendContactInfo(Context context, String request){
		InputStream is = null;
		ContactResponse result = null;
		String url = URL_ADVERT_CONTACT + request;
		is = NetworkTools.retrieveStreamByPostRequest(url);
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(is);
		Log.v("Allegro",URL_ADVERT_CONTACT+request);
		try {
			result = gson.fromJson(reader, ContactResponse.class);
		} finally {
			NetworkTools.close(reader);
		}

		return result;
	}

	public static void sendFeedBack(Context context, String message) {
		String request = String.format("message=%s",URLEncoder.encode(message));
		doSendFeedBack(context, request);
	}

	/**
	 * The response body is not parsed; the reader is only closed to release the stream.
	 */
	private static void doSendFeedBack(Context context, String request){
		InputStream is = null;
		String url = URL_FEEDBACK + request;
		is = NetworkTools.retrieveStreamByPostRequest(url);
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(is);
		Log.v("Allegro",URL_FEEDBACK+request);
		NetworkTools.close(reader);
	}

}
