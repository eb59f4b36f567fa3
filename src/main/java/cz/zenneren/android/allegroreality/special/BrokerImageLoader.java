package cz.zenneren.android.allegroreality.special;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the broker's picture; the layout's own picture stays when there is none.
 */
public class BrokerImageLoader extends ImageLoader {

	public BrokerImageLoader(Context context, MemoryBitmapCache cache, int count) {
		super(context, cache, count);
	}

	/**
	 * Ignores a missing view; a null url shows nothing new.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (imageView != null) {
			displayImage(url, imageView, 0);
		}
	}
}
