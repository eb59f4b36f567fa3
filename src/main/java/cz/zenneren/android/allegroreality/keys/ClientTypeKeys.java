/*
 * Holds the client-type key list named "client". The constructor fills it from shared preferences
 * or, if none are stored, from the built-in defaults. loadKeys replaces it with an array fetched
 * through KeysService and writes the new list back to preferences. The getters read the list field
 * on each call, so they see a list replaced by loadKeys.
 */
package cz.zenneren.android.allegroreality.keys;

import android.content.Context;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.Keys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.base.KeysObject;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

import java.util.Map;

public class ClientTypeKeys implements Keys {

	private Context context;
	
	/*
	 * obsah polozky je oddelen strednikem
	 */
	private static String[] defaults = {"bezrealitky;Vlastník", "wikireality;Realitní makléř", "ideveloper;Developer"};
	
	private KeysList list;
	
	public ClientTypeKeys(Context context) {
		this.context = context;
		
		/*
		 * Vzbudi svuj seznam parametru
		 */
		list = new KeysList("client", context.getString(R.string.keys_All));
		// The last argument is passed as true here and in every other keys class shown.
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
			// Any exception is swallowed: a failed fetch keeps the current list, while a failure
			// in writeToPreferences leaves the new list in place but unsaved. This constructor
			// takes the label before the list name.
			KeysObject[] keys = KeysService.loadKeysArray(context, "client");
			/*
			 * Nastavi novy seznam polozek
			 */
			list = new KeysList(keys, context.getString(R.string.keys_All), "client");

			/*
			 * Zapise seznam do sdilenych nastaveni
			 */
			list.writeToPreferences(context);
		} catch (Exception e) {
		}
	}

}
