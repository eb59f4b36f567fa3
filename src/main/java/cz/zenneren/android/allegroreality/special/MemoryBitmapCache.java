package cz.zenneren.android.allegroreality.special;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class MemoryBitmapCache {

	private final static String TAG = "MemoryCache";
	
	private LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Budget is one eighth of the app's memory class, in bytes. A 64 MB class gives 64 * 1024 *
	 * 1024 / 8 = 8388608 bytes.
	 */
	public MemoryBitmapCache(Context paContext) {
		
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = ((ActivityManager) paContext.getSystemService(Context.ACTIVITY_SERVICE))
		        .getMemoryClass();
		
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number of items.
				Log.i(TAG, "MemoryCache SIZE OF. Size: " + bitmap.getWidth() * bitmap.getHeight() * 4);
			    
				// Counts 4 bytes per pixel, as for ARGB_8888, so a 100x100 bitmap costs 40000
				// bytes of the budget.
				return bitmap.getWidth() * bitmap.getHeight() * 4;
			}
		};
		
	}
	
	public void put(String paUrl, Bitmap paBitmap) {
		
		// Null URLs are skipped, and an URL already cached keeps its first bitmap. The lookup also
		// marks that entry as most recently used.
		if (paUrl != null && get(paUrl) == null) {
			memoryCache.put(paUrl, paBitmap);
		}
		else
			return;
		
		Log.i(TAG, "MemoryCache PUT. Max size: " + memoryCache.maxSize() / 1024.0 / 1024.0 + "MB, item count: " + memoryCache.size() / 1024.0 / 1024.0 + "MB");
	}
	
	public Bitmap get(String paUrl) {
		return paUrl != null ? memoryCache.get(paUrl) : null;
	}
	
	public void clear() {
		memoryCache.evictAll();
		
		Log.i(TAG, "MemoryCache CLEAR. Max size: " + memoryCache.maxSize() / 1024.0 / 1024.0 + "MB, item count: " + memoryCache.size());
	}
}
