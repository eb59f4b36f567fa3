/*
 * Names where a search location comes from and stores the choice in shared preferences as its
 * constant name.
 */
package cz.zenneren.android.allegroreality.modules.map.locations;

import android.content.Context;
import android.content.SharedPreferences;

import cz.zenneren.android.allegroreality.special.Preferences;

import java.util.EnumSet;

public enum SourceLocationEnum
{
    _MAP,
    _CURRENT_COORDINATES,
    _GPS,
    _ADDRESS;

    private static EnumSet ENUM_SET_FROM_MAP = EnumSet.of(_MAP, _GPS, _ADDRESS);
    private static EnumSet ENUM_SET_FROM_LIST = EnumSet.of(_CURRENT_COORDINATES, _GPS, _ADDRESS);


    /**
     * Get Instance of enum
     *
     * @param str
     */
    public static SourceLocationEnum getEnum(String str)
    {
        return valueOf(str);
    }

    public static SourceLocationEnum getEnum(int position, boolean fromMap)
    {
        // EnumSet keeps declaration order, so positions 0, 1 and 2 give _MAP, _GPS and _ADDRESS
        // from the map, and _CURRENT_COORDINATES, _GPS and _ADDRESS from the list. Any position
        // past 2 throws.
        return fromMap ? (SourceLocationEnum) ENUM_SET_FROM_MAP.toArray()[position] : (SourceLocationEnum) ENUM_SET_FROM_LIST.toArray()[position];
    }


    /**
     * @param context
     * @param keyPreferences - key from preferences
     * @return
     */
    public static SourceLocationEnum readFromPreferences(Context context, String keyPreferences)
    {
        SharedPreferences prefs = context.getSharedPreferences(Preferences.fileName, Context.MODE_PRIVATE);

        // With nothing saved it falls back to _ADDRESS. A stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        return getEnum(prefs.getString(keyPreferences, _ADDRESS.toString()));
    }

    public void writeToPreferences(Context context, String keyPreferences)
    {
        Preferences.writePreference(context, keyPreferences, this.toString());
    }

}
