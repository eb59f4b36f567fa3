/*
 * Holds one key item from the server. Gson fills uri, name, genitive and order from the JSON
 * fields of those names, and KeysList sets selected. The constructors and cloneSelf leave selected
 * false.
 */
package cz.zenneren.android.allegroreality.keys.base;

import com.google.gson.annotations.SerializedName;

public class KeysObject implements Comparable {
	@SerializedName("uri")
	public String uri;

	@SerializedName("name")
	public String name;

	@SerializedName("genitive")
	public String genitiveName;

	@SerializedName("order")
	public int order;

	public boolean selected;

	KeysObject() {

	}

	KeysObject(String name, String uri, int order) {
		this.name = name;
		this.order = order;
		this.uri = uri;
	}

	KeysObject(String name, String uri, String genitiveName, int order) {
		this.name = name;
		this.order = order;
		this.uri = uri;
		this.genitiveName = genitiveName;
	}

	/**
	 * Create clone of object with selected -> false
	 */
	public KeysObject cloneSelf() {
		return new KeysObject(name, uri, genitiveName, order);
	}

	@Override
	public int compareTo(Object another) {
		// Sorts ascending by order, so order 2 against 5 gives -1. Comparing instead of
		// subtracting keeps extreme values from overflowing. Any argument that is not a KeysObject
		// throws ClassCastException.
		return (this.order > ((KeysObject) another).order) ? 1
				: (this.order < ((KeysObject) another).order) ? -1 : 0;
	}
}
