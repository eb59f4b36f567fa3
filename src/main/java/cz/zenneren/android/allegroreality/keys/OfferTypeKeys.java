/*
 * Holds the offer-type key list named "offertype", read from shared preferences or from the
 * defaults. loadKeys replaces it with keys fetched through KeysService and saves them. Unlike most
 * of the keys classes shown, no all-items label is passed to either KeysList constructor.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class OfferTypeKeys implements Keys {
	
	private Context context;
	
	/**
	 * Each entry is key;display text.
	 */
	private static String[] defaults = {"prodej;Prodej",
										"pronajem;Pronájem",
										"spolubydleni;Spolubydlení"};
	
	private KeysList list;
	
	public OfferTypeKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("offertype");
		list.readFromPreferencesOrDefault(context, getDefaultKeysArray(), true);
	}
	
	@Override
	public KeysList getKeysList() {
		return list;
	}

	@Override
	public Map<String, KeysObject> getKeysMap() {
		return list.createMapFromList();
	}
	
	@Override
	public String[] getDefaultKeysArray() {
		return defaults;
	}
	
	@Override
	public void loadKeys() {
		try {
			// Any exception is swallowed: a failed fetch keeps the current list, and a failed
			// write leaves the new list unsaved.
			KeysObject[] keys = KeysService.loadKeysArray(context, "offertype");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, "offertype");

			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}

}
