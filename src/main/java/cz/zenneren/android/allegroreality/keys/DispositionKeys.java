/*
 * Holds the disposition key list named "disposition", with an all-dispositions label. The
 * constructor fills it from shared preferences or from the defaults. loadKeys replaces it with
 * keys fetched through KeysService and persists the result.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class DispositionKeys implements Keys {

	private Context context;
	
	/**
	 * Each entry is split on semicolons: key first, then display text; the garsoniera entry
	 * carries a third text.
	 */
	private static String[] defaults = {"garsoniera;Garsoniéra;Garsoniéry",
					"1-kk;1+kk",
					"2-kk;2+kk",
					"3-kk;3+kk",
					"4-kk;4+kk",
					"5-kk;5+kk",
					"6-kk;6+kk",
					"ostatni;Ostatní"
					};
	
	private KeysList list;
	
	public DispositionKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("disposition", context.getString(R.string.keys_AllDispositions));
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
			// Any exception leaves the old list if the fetch fails, or an unsaved new list if
			// writing fails; unlike ClientTypeKeys, this call passes an extra true.
			KeysObject[] keys = KeysService.loadKeysArray(context, "disposition");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, context.getString(R.string.keys_AllDispositions), "disposition", true);

			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}

}
