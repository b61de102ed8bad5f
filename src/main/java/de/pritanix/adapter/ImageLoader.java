/*
 * Shows images from URLs in ImageViews, downloading each on a pooled background task and caching
 * the decoded bitmaps by URL. DisplayImage first records the URL the view asked for last. The
 * downloaded bitmap is cached in any case, but it is shown only if that record still matches. Both
 * maps are synchronized because background tasks write the cache while the UI thread reads both.
 */
package de.pritanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their URL in the background and keeps them in memory for the next row that
 * shows the same URL. Each view remembers the URL it asked for last, so a recycled row never gets
 * the image of the shop it showed before.
 */
public class ImageLoader {

	/**
	 * Keyed by the URL string. Entries are only ever added, never removed.
	 */
	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The keys are weak, so a view that nothing else holds drops out together with its URL.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The context is not used.
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the picture a recycled row still shows until the download arrives.
		imageView.setImageDrawable(null);
		// THREAD_POOL_EXECUTOR lets several rows download at the same time instead of one after
		// another.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... args) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						// A stream that does not decode gives null. That result is not cached, so
						// the next DisplayImage for the URL tries again.
						if (bitmap != null) {
							memoryCache.put(url, bitmap);
						}
						return bitmap;
					} finally {
						in.close();
					}
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The row may have been recycled for another URL meanwhile.
				if (bitmap != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
