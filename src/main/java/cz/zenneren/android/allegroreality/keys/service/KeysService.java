/*
 * Builds and holds one Keys implementation for each of six server categories, all sharing the
 * given Context. loadKeys starts a background thread that checks the network once and then calls
 * loadKeys on each category in a fixed order. The getters return those same instances. The static
 * loadKeysArray does the blocking fetch. It appends a category constant such as DISPOSITION to
 * URL_KEYS, POSTs the request and parses the response as a JSON array of KeysObject.
 */
package cz.zenneren.android.allegroreality.keys.service;

import android.content.Context;

import com.google.gson.Gson;

import cz.zenneren.android.allegroreality.keys.ClientTypeKeys;
import cz.zenneren.android.allegroreality.keys.DispositionKeys;
import cz.zenneren.android.allegroreality.keys.EstateTypeKeys;
import cz.zenneren.android.allegroreality.keys.OfferTypeKeys;
import cz.zenneren.android.allegroreality.keys.OwnerShipKeys;
import cz.zenneren.android.allegroreality.keys.TradeTypeKeys;
import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.tools.NetworkTools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class KeysService {

	private static final int THREAD_LOAD_KEYS = 20;

	private Context context;

	public static final String DISPOSITION = "disposition";
	public static final String ESTATE_TYPE = "estatetype";
	public static final String OWNERSHIP = "ownership";
	public static final String OFFER_TYPE = "offertype";
	public static final String TRADE_TYPE = "tradetype";
	public static final String CLIENT_TYPE = "client";

	public static final String URL_KEYS = "http://keys.example/reality-server/public/admin/get/keys?keys=";

	private Keys dispositionKeys;
	private Keys estateTypeKeys;
	private Keys ownershipKeys;
	private Keys offerTypeKeys;
	private Keys tradeTypeKeys;
	private Keys clientTypeKeys;

	public KeysService(Context context) {
		this.context = context;
		dispositionKeys = new DispositionKeys(context);
		estateTypeKeys = new EstateTypeKeys(context);
		ownershipKeys = new OwnerShipKeys(context);
		offerTypeKeys = new OfferTypeKeys(context);
		tradeTypeKeys = new TradeTypeKeys(context);
		clientTypeKeys = new ClientTypeKeys(context);
	}

	private void loadAllKeys() {
		// The network is checked only once here. If it is unavailable, no category is asked to
		// load.
		if (NetworkTools.isNetworkAvailable(context)) {
			dispositionKeys.loadKeys();
			estateTypeKeys.loadKeys();
			ownershipKeys.loadKeys();
			offerTypeKeys.loadKeys();
			tradeTypeKeys.loadKeys();
			clientTypeKeys.loadKeys();
		}
	}

	/**
	 * Load KeysArray from URL. Synchronous call!
	 * 
	 * @param context
	 * @param name
	 *            like DISPOSITION, ESTATE_TYPE etc.
	 * @return array of keysObjects
	 */
	public static KeysObject[] loadKeysArray(Context context, String name) {
		KeysObject[] objects;
		// The name is appended without encoding, so ESTATE_TYPE requests ...keys=estatetype.
		InputStream instream = NetworkTools.retrieveStreamByPostRequest(URL_KEYS + name);
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(instream);
		try {
			objects = gson.fromJson(reader, KeysObject[].class);
		} finally {
			NetworkTools.close(reader);
		}
		return objects;
	}

	public void loadKeys() {
		// Loading runs off the calling thread. The empty catch hides any failure, and a throw from
		// one category skips every category after it in loadAllKeys.
		new Thread() {
			@Override
			public void run() {
				try {
					loadAllKeys();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public Keys getDispositionKeys() {
		return dispositionKeys;
	}

	public Keys getEstateTypeKeys() {
		return estateTypeKeys;
	}

	public Keys getOwnershipKeys() {
		return ownershipKeys;
	}

	public Keys getOfferTypeKeys() {
		return offerTypeKeys;
	}

	public Keys getTradeTypeKeys() {
		return tradeTypeKeys;
	}

	public Keys getClientTypeKeys() {
		return clientTypeKeys;
	}

}
