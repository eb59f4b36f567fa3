/*
 * Holds the ownership key list named "ownership", with an all-items label. The constructor reads
 * it from shared preferences or falls back to the defaults. loadKeys swaps in keys fetched through
 * KeysService and writes them to preferences.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class OwnerShipKeys implements Keys {
	
	private Context context;
	
	/**
	 * Each entry is key;display text; keys must match what is stored, because preferences override
	 * these defaults.
	 */
	private static String[] defaults = {"osobni;Osobní",
										"družstevni;Družstevní",
										"obecni;Obecní",
										"ostatni;Ostatní"};
	
	private KeysList list;
	
	public OwnerShipKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("ownership", context.getString(R.string.keys_All));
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
			// Any exception is swallowed, keeping the old list if the fetch fails or an unsaved
			// new list if writing fails. This constructor takes the label before the list name.
			KeysObject[] keys = KeysService.loadKeysArray(context, "ownership");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, context.getString(R.string.keys_All), "ownership");

			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}

}
