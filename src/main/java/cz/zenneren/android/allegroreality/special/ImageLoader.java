package cz.zenneren.android.allegroreality.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from http URLs in ImageViews. Use it on the UI thread. A picture not yet in the
 * cache is fetched with a GET on a small shared pool of daemon threads, put into the cache and set
 * on the UI thread, only if the view has not been given another URL meanwhile (recycled rows).
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * The URL each view waits for, shared by all loaders; null when it waits for none.
	 */
	private static final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final MemoryBitmapCache cache;

	/**
	 * Longest side a decoded picture needs: the longer side of the screen.
	 */
	private final int maxSide;

	/**
	 * @param count how many pictures the caller expects; a hint only
	 */
	public ImageLoader(Context context, MemoryBitmapCache cache, int count) {
		this.cache = cache;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Sets the cached picture of url at once, else defaultResId (none if 0) and fetches url.
	 */
	public void displayImage(String url, ImageView imageView, int defaultResId) {
		Bitmap bitmap = (url != null && url.length() > 0) ? cache.get(url) : null;
		if (bitmap != null) {
			viewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		if (url == null || url.length() == 0) {
			viewUrls.remove(imageView);
			return;
		}
		viewUrls.put(imageView, url);
		executor.execute(new Loader(url, imageView));
	}

	public void clearCache() {
		cache.clear();
	}

	private class Loader implements Runnable {
		private final String url;
		private final ImageView imageView;

		Loader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!url.equals(viewUrls.get(imageView))) {
				return;
			}
			final Bitmap bitmap = download(url);
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(viewUrls.get(imageView))) {
						viewUrls.remove(imageView);
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/**
	 * GET and decode, down-sampled by powers of two to about the screen size; null on failure.
	 */
	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			is.close();
			byte[] data = bytes.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.w(TAG, "Picture not loaded: " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
