/*
 * Gson target for a search response: the reported total count and the array of list entries.
 */
package cz.zenneren.android.allegroreality.adverts;

import com.google.gson.annotations.SerializedName;

public class AdvertListArrayObject {

	@SerializedName("count")
	public int count;

	@SerializedName("adverts")
	public AdvertListObject advertListObjects[];

}
