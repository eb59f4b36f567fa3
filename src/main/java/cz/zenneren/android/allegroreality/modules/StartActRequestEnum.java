/*
 * Marks whether a screen was opened from the map or from the list.
 */
package cz.zenneren.android.allegroreality.modules;

public enum StartActRequestEnum {
	_FROM_MAP,
	_FROM_LIST;
	
	public static String START_ACT_REQUEST_ENUM = "START_ACT_REQUEST_ENUM";
	
	public static StartActRequestEnum getEnum(String type) {
		return StartActRequestEnum.valueOf(type);
	}
}
