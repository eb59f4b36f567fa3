package cz.zenneren.android.allegroreality.keys.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cz.zenneren.android.allegroreality.tools.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Represent base List of keys
 */
public class KeysList extends ArrayList<KeysObject> {

	/**
	 * Used both as the SharedPreferences file name and inside the "search_" parameter names.
	 */
	private String name = ""; // name for preferences
	private String allCaption; // caption shown when all items are selected
	private boolean allItemUsed = false;

	public KeysList(String name) {
		this.name = name;
	}

	public KeysList(String name, String allCaption) {
		this.name = name;
		allItemUsed = true;
		this.allCaption = allCaption;
	}

	public KeysList(KeysObject[] keysObjects, String name) {
		addArray(keysObjects);
		this.name = name;
	}

	public KeysList(KeysObject[] keysObjects, String allCaption, String name) {
		addArray(keysObjects);
		this.name = name;
		allItemUsed = true;
		this.allCaption = allCaption;
	}

	/**
	 * Sorting reorders the caller's array in place, ascending by order.
	 */
	public KeysList(KeysObject[] keysObjects, String allCaption, String name, boolean sort) {
		if (sort)
			Arrays.sort(keysObjects);
		addArray(keysObjects);
		this.name = name;
		allItemUsed = true;
		this.allCaption = allCaption;
	}

	public void addArray(KeysObject[] array) {
		if (array != null) {
			for (KeysObject object : array) {
				add(object);
			}
		}
	}

	public boolean[] getCheckedArray() {
		boolean[] boolArray = new boolean[size()];
		for (int i = 0; i < size(); i++) {
			boolArray[i] = get(i).selected;
		}
		return boolArray;
	}

	public int[] getCheckedItems() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < size(); i++) {
			if (get(i).selected)
				list.add(i);
		}
		// An empty list or no selection gives an empty array.
		return ArrayUtils.toPrimitive(list.toArray(new Integer[list.size()]));
	}

	public void setAllItemUsed(boolean allUsed) {
		allItemUsed = allUsed;
	}

	/**
	 * Find first checked item in KeysList and return his index <br>
	 * Useful when we want just one item checked
	 */
	public int findFirstChecked() {
		for (int i = 0; i < size(); i++) {
			if (get(i).selected)
				return i;
		}
		// Also returned for an empty list.
		return -1;
	}

	/**
	 * Make selection to one item <br>
	 * Useful when we want just one item checked
	 */
	public void updateSingleSelection(int index) {
		// An out-of-range index throws only after every item has already been cleared.
		for (KeysObject keysObject : this) {
			keysObject.selected = false;
		}
		get(index).selected = true;
	}

	/**
	 * The array must not be longer than the list; items past its end keep their state.
	 */
	public void updateChecked(boolean[] array) {
		for (int i = 0; i < array.length; i++) {
			get(i).selected = array[i];
		}
	}

	/**
	 * Everything is cleared first, so indexes missing from the array end up unselected and
	 * duplicates do no harm.
	 */
	public void updateChecked(int[] array) {
		for (KeysObject keysObject : this) {
			keysObject.selected = false;
		}
		for (int i = 0; i < array.length; i++) {
			get(array[i]).selected = true;
		}
	}

	public String[] getCaptionArray() {
		String[] array = new String[size()];
		for (int i = 0; i < size(); i++) {
			array[i] = get(i).name;
		}
		return array;
	}

	/**
	 * Set selected = false for items from Preferences
	 */
	public void readPreferencesSelected(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (KeysObject keyObject : this) {
			keyObject.selected = prefs.getBoolean(keyObject.uri, false);
		}
	}

	/**
	 * Set selected = default for items from Preferences
	 */
	public void readPreferencesSelected(Context context, boolean defaultBoolean) {
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (KeysObject keyObject : this) {
			keyObject.selected = prefs.getBoolean(keyObject.uri, defaultBoolean);
		}
	}

	/**
	 * Set selected for one item from Preferences
	 */
	public void readPreferencesSelected(Context context, int selectedItemIndex) {
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (int i = 0; i < size(); i++) {
			KeysObject keysObject = get(i);
			if (i == selectedItemIndex) {
				// With no stored value, only this index defaults to selected. An out-of-range
				// index leaves every default false.
				keysObject.selected = prefs.getBoolean(keysObject.uri, true);
			} else {
				keysObject.selected = prefs.getBoolean(keysObject.uri, false);
			}
		}
	}

	public void writePreferencesSelected(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		for (KeysObject keyObject : this) {
			editor.putBoolean(keyObject.uri, keyObject.selected);
		}
		// Save our preferences
		editor.commit();
	}

	/**
	 * Get names of all selected field IN PUBLIC METHOD FOR USER! <br>
	 * Using special allCaption can be overridden, if we want it...
	 * 
	 * @return names of all Selected items
	 */
	public String getSelectedNames() {
		String names = "";
		// An empty list counts as all checked, so it shows allCaption when allItemUsed is set.
		if (allItemUsed && areAllChecked()) {
			names = StringTools.appendString(names, allCaption, ", ");
		} else {
			for (KeysObject keysObject : this) {
				if (keysObject.selected) {
					names = StringTools.appendString(names, keysObject.name, ", ");
				}
			}
		}
		return names;
	}

	/**
	 * Check if all elements are selected
	 * 
	 * @return true when every item is selected
	 */
	public boolean areAllChecked() {
		for (KeysObject keysObject : this) {
			if (!keysObject.selected) {
				return false;
			}
		}
		// Also true for an empty list.
		return true;
	}

	/**
	 * Get String for sending to Search without 'ALL' item <br>
	 * Format: search_name[0]=supertypeA&search_name[1]=values2
	 * 
	 * @return searchString
	 */
	public String getSearchString() {
		String searchString = "";

		int i = 0; // possible to skip item 0 -> 'ALL' from Search
		// Item 0 is the 'ALL' entry. Numbering still starts at 0, so selected items a and b give
		// search_x[0]=a, then search_x[1]=b.
		if (allItemUsed) {
			// We need to return empty String when 'All' is selected
			if (areAllChecked()) return "";
			else i = 1;
		}

		int count = 0;
		// Only the selected items of the rest are added.
		for (; i < size(); i++) {
			if (!get(i).selected)
				continue;
			String item = "search_" + name + "[" + count + "]=" + get(i).uri;
			searchString = StringTools.appendString(searchString, item, "&");
			count++;
		}
		return searchString;
	}

	/**
	 * Return new HashMap created from KeysList items
	 * 
	 * @return (uri) map
	 */
	public HashMap<String, KeysObject> createMapFromList() {
		HashMap<String, KeysObject> map = new HashMap<String, KeysObject>();
		for (KeysObject keysObject : this) {
			// With a duplicate uri, the later item replaces the earlier one.
			map.put(keysObject.uri, keysObject);
		}
		return map;
	}

	public void writeToPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		for (int i = 0; i < size(); i++) {
			// Stored under keys "0", "1", ... as "uri;name;genitive", the order addFromString
			// expects.
			edit.putString(Integer.toString(i), get(i).uri + ";" + get(i).name + ";"
					+ get(i).genitiveName);
		}
		// Indexes left from a longer list written before would be read back as items.
		for (int i = size(); preferences.contains(Integer.toString(i)); i++) {
			edit.remove(Integer.toString(i));
		}
		edit.commit();
	}

	public void readFromPreferences(Context context) {
		clear();
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Stops at the first missing index, so the indexes must be contiguous from 0.
		for (int i = 0; preferences.contains(Integer.toString(i)); i++) {
			addFromString(preferences.getString(Integer.toString(i), ""));
		}
	}

	public void readFromPreferencesOrDefault(Context context, String[] defaultKeys,
			boolean useAllItemSupported) {
		allItemUsed = useAllItemSupported;
		readFromPreferences(context);
		// Defaults apply only when nothing is stored. A stored list always wins.
		if (size() == 0) {
			for (String string : defaultKeys) {
				addFromString(string);
			}
		}
	}

	private void addFromString(String string) {
		// split drops trailing empty parts, so "u;n;" gives two fields. A string without ';'
		// throws on data[1].
		String[] data = string.split("[;]");
		if (data.length > 2)
			add(new KeysObject(data[1], data[0], data[2], 0));
		else
			add(new KeysObject(data[1], data[0], 0));
	}

	/**
	 * Return full clone of KeysList with aditional name. <br>
	 * Clone is useful when we need to CHANGE list but don't need to change
	 * origin list.
	 */
	public KeysList cloneSelf(String name) {
		// Clones start unselected. The new name keeps their preferences in a
		// separate file.
		KeysList cloneList = new KeysList(name);
		cloneList.allItemUsed = allItemUsed;
		cloneList.allCaption = allCaption;
		for (KeysObject keysObject : this) {
			cloneList.add(keysObject.cloneSelf());
		}
		return cloneList;
	}

	/**
	 * Get String for sending to Search without 'ALL' item <br>
	 * Format: EXAMPLE: estateTypes[0]=supertypeA&estateTypes[1]=values2 
	 * 
	 * @return searchString
	 */
	public String getRequestArrayString(String keyName) {
		String request = "";
		// Only selected items count, so selecting a and c gives keyName[0]=a and keyName[1]=c.
		if (!allItemUsed || (allItemUsed && !areAllChecked())) {
			int count = 0;
			for (KeysObject keysObject : this) {
				if (keysObject != null && keysObject.selected) {
					String item = keyName + "[" + count + "]=" + keysObject.uri;
					request = StringTools.appendString(request, item, "&");
					count++;
				}
			}
		}
		return request;
	}
	
	/**
	 * Get String for sending to Search with just firstSelected item.
	 * 
	 * @return searchString
	 */
	public String getRequestSimpleString(String keyName) {
		String request = "";
		// Only the first selected item is used. With none, the result is empty.
		for (KeysObject keysObject : this) {
			if (keysObject.selected) {	
				String item = keyName + "=" + keysObject.uri;
				request = StringTools.appendString(request, item, "&");
				break;
			}
		}
		return request;
	}

	/**
	 * Reduce key list with given keys from server <br>
	 * Splitter: [;]
	 * 
	 * @param selectedKeys
	 *            : keyWords for valid items
	 */
	public void reduceKeyList(String selectedKeys) {
		// An empty string leaves the list unchanged. selectedKeys must not be null.
		if (!selectedKeys.equals("")) {
			String[] list = selectedKeys.split("[;]");
			HashMap<String, KeysObject> keysMap = createMapFromList();
			clear();
			// The result follows the order of selectedKeys. Unknown keys are dropped, and a
			// repeated key adds the same object again.
			for (String keyWord : list) {
				KeysObject keyObject = keysMap.get(keyWord);
				if (keyObject != null)
					add(keyObject);
			}
		}
	}

}
