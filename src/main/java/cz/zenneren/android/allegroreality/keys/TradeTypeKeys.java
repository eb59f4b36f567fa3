/*
 * Holds the trade-type key list named "tradetype", read from shared preferences or from the
 * defaults. loadKeys replaces it with keys fetched through KeysService and saves them back. Like
 * OfferTypeKeys, it uses KeysList constructors without an all-items label.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class TradeTypeKeys implements Keys {
	
	private Context context;
	
	/**
	 * Each entry is key;display text.
	 */
	private static String[] defaults = {"nabidka;Nabídka",
										"poptavka;Poptávka"};
	
	private KeysList list;
	
	public TradeTypeKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("tradetype");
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
			KeysObject[] keys = KeysService.loadKeysArray(context, "tradetype");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, "tradetype");

			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}

}
