/*
 * Holds the estate-type key list named "estatetype". The constructor fills it from shared
 * preferences or, if none are stored, from the defaults. loadKeys swaps in keys fetched through
 * KeysService and writes them back to preferences. getKeysList and getKeysMap read the current
 * field, so they follow a list replaced by loadKeys.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class EstateTypeKeys implements Keys {
	
	private Context context;
	
	/*
	 * Obsah radku roztdělen strednikem:
	 * 								Obsah polozky, Textova reprezentace, Textova reprezentace
	 * 								Napr.: byt;Byt;Bytu
	 */
	private static String[] defaults = {"byt;Byt;Bytu",
										"dum;Dům;Domu",
										"pozemek;Pozemek;Pozemku",
										"nebytovy-prostor;Nebytový prostor;Nebytového prostoru",
										"garaz;Garáž;Garáže",
										"kancelar;Kancelář;Kanceláře",
										"chata;Chata;Chaty"};
	
	private KeysList list;
	
	
	public EstateTypeKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("estatetype", context.getString(R.string.keys_All));
		// The defaults are used only when preferences hold no list; editing them does not change a
		// list already saved.
		list.readFromPreferencesOrDefault(context, getDefaultKeysArray(), true);
	}
	
	/* (non-Javadoc)
	 * @see cz.zenneren.android.allegroreality.keys.base.Keys#getKeysList()
	 */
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
			// A failed fetch is swallowed and keeps the current list; if writeToPreferences
			// throws, the new list stays in memory but is not saved. Like DispositionKeys, this
			// call passes an extra true after the list name.
			KeysObject[] keys = KeysService.loadKeysArray(context, "estatetype");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, context.getString(R.string.keys_All), "estatetype", true);
			
			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}
}
