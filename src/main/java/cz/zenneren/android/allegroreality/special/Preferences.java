/*
 * Thin static wrappers around Android SharedPreferences. Single-key reads, writes and the delete
 * go to the file named by fileName. The two array variants take their own file name and pair each
 * key with a boolean at the same index. Keys come either from a string-array resource or from an
 * array passed in. Every write builds an editor, applies one or more puts and calls commit, so
 * each call is persisted before it returns.
 */
package cz.zenneren.android.allegroreality.special;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Třída slouží k načítání a zápisu preferencí
 */
public class Preferences {
	/**
	 * Because this is a mutable static, assigning it redirects every later single-key read, write
	 * and delete to another preferences file; the array variants ignore it.
	 */
	public static String fileName = "allegroReality";
	

	/**
	 * readPreferences funkce slouží k načtení preferencí z uloženého souboru
	 * @param paContext context
	 * @param paPrefString název souboru preferencí
	 * @param paItems id pole klíčů
	 * @return pole uložených booleanů
	 */
	public static boolean[] readPreferences(Context paContext, String paPrefString, int paItems)
	{
		// The id must name a string-array resource. The resolved strings are the keys, so their
		// order decides which boolean slot each key fills.
		String[] lsItems = paContext.getResources().getStringArray(paItems);
		return readPreferences(paContext, paPrefString, lsItems);
	}
	
	public static boolean[] readPreferences(Context paContext, String paPrefString, String[] paItems)
	{
		// The result always has one slot per key, and a key that was never stored reads as false.
		// Example: keys {"a","b"} with only "b" stored as true gives {false, true}.
		boolean[] lsSelections = new boolean[paItems.length];
		SharedPreferences loPrefs = paContext.getSharedPreferences(paPrefString, Context.MODE_PRIVATE);
		for(int i=0;i<paItems.length;i++) {
			lsSelections[i] = loPrefs.getBoolean(paItems[i], false);
		}
		return lsSelections;
	}
	
	public static int readPreferenceInt(Context paContext, String paKey) {
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A missing key yields 0. Use the three-argument overload when 0 is a meaningful stored
		// value.
		return loPrefs.getInt(paKey, 0);
	}
	
	public static int readPreferenceInt(Context paContext, String paKey, int paVal) {
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return loPrefs.getInt(paKey, paVal);
	}
	
	public static double readPreferenceDouble(Context paContext, String paKey, double paDouble) {
		
		try{
			SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			// The value is kept as a float, so the default is narrowed before lookup and the
			// returned double carries at most float precision.
			float d = loPrefs.getFloat(paKey, (float)paDouble);
			Log.v("ALLEGRO_MAP:", "Read preference double: "+d);
			return d;
		}
		catch(Exception e){
			// Reached if getFloat throws, for instance a ClassCastException when the key holds a
			// non-float value. The caller then gets its default, narrowed to float like a stored
			// value.
			return (float)paDouble;
		}
		
	}
	
	public static String readPreferenceString(Context paContext, String paKey) {
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A missing key yields the empty string rather than null.
		return loPrefs.getString(paKey, "");
	}
	
	public static String readPreferenceString(Context paContext, String paKey, String paDefault) {
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return loPrefs.getString(paKey, paDefault);
	}
	
	public static boolean readPreferenceBool(Context paContext, String paKey) {
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return loPrefs.getBoolean(paKey, false);
	}
	
	/**
	 * writePreference funkce slouží k zápisu jedné hodnoty preference
	 * @param paContext context
	 * @param paPrefString klíč ukládané hodnoty
	 * @param paVal uložená hodnota
	 */
	public static void writePreference(Context paContext, String paPrefString, String paVal)
	{
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor loEdit = loPrefs.edit();
		
		loEdit.putString(paPrefString, paVal);
		// commit writes synchronously and returns whether it succeeded. The return value is
		// discarded here.
		loEdit.commit();
	}
	
	public static void writePreference(Context paContext, String paString, int paVal)
	{
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor loEdit = loPrefs.edit();
		
		loEdit.putInt(paString, paVal);
		loEdit.commit();
	}
	
	public static void writePreference(Context paContext, String paString, boolean paVal)
	{
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor loEdit = loPrefs.edit();
		
		loEdit.putBoolean(paString, paVal);
		loEdit.commit();
	}
	
	
	/**
	 * writePreferences funkce slouží k zápisu nastavení předvoleb z pole
	 * @param paContext context
	 * @param paPrefString název souboru preferencí
	 * @param paItems id pole klíčů
	 * @param paSelections zaškrtávací hodnoty ke klíčům
	 */
	public static void writePreferences(Context paContext, String paPrefString, int paItems, boolean[] paSelections)
	{
		String[] lsItems = paContext.getResources().getStringArray(paItems);
		writePreferences(paContext, paPrefString, lsItems, paSelections);
	}
	
	/**
	 * paSelections must have at least paItems.length entries, or the loop throws
	 * ArrayIndexOutOfBoundsException before anything is committed.
	 */
	public static void writePreferences(Context paContext, String paPrefString, String[] paItems, boolean[] paSelections)
	{
		SharedPreferences loPrefs = paContext.getSharedPreferences(paPrefString, Context.MODE_PRIVATE);
		SharedPreferences.Editor loEditor = loPrefs.edit();
		
		for(int i=0;i<paItems.length;i++) {
			loEditor.putBoolean(paItems[i], paSelections[i]);
		}
		
		// All keys are committed together in one write, not one commit per key.
		loEditor.commit();
	}
	
	public static void deletePreference(Context paContext, String paKey)
	{
		SharedPreferences loPrefs = paContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor loEditor = loPrefs.edit();
		// Removing a key that is absent leaves the file unchanged; commit still runs.
		loEditor.remove(paKey);
		loEditor.commit();
	}
}
