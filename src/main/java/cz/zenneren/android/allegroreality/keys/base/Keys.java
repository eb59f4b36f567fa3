package cz.zenneren.android.allegroreality.keys.base;

import java.util.Map;

/**
 * Unifies how we handle Keys from server.
 */
public interface Keys {
	
	/**
	 * Implementations may block; KeysService calls this from a background thread.
	 */
	public void loadKeys();
	public String[] getDefaultKeysArray();
	public Map<String, KeysObject> getKeysMap();
	public KeysList getKeysList();

}
