/*
 * Loads images by URL into ImageViews. DisplayImage records the URL as the view's latest and
 * either shows a cached bitmap at once or queues a LoadTask on a pool of three threads. LoadTask
 * downloads and caches the bitmap, then posts it to the main thread, where it is set only if the
 * view still wants that URL.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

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
 * The app's own image loader (not Universal Image Loader's). It downloads an image URL on a worker
 * thread and shows it with setImageBitmap, so the view's drawable is a BitmapDrawable. Decoded
 * images stay in a memory cache that all loaders share. An empty or failing URL leaves whatever
 * the caller put in the view. When a view is given several URLs in a row (a recycled list row),
 * only the last one is shown.
 */
public class ImageLoader {
	/**
	 * The limit is in bytes: an eighth of the heap limit, for example 32 MB for a 256 MB heap.
	 * sizeOf counts each bitmap's bytes, so the least recently used bitmaps are evicted past that
	 * limit.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Daemon threads, so queued downloads never keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	/** The URL each view was last asked to show. */
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler;

	public ImageLoader(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Shows url in view. With busyFlag true (the list is scrolling fast) only an image already in
	 * memory is shown and no download is started.
	 */
	public void DisplayImage(String url, ImageView view, boolean busyFlag) {
		if (url == null || url.length() == 0) {
			// Forgetting the view makes any download still running for it skip the view, which
			// keeps what the caller set.
			mViews.remove(view);
			return;
		}
		mViews.put(view, url);
		Bitmap bitmap = sMemoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (!busyFlag) {
			// While busy nothing is queued, so the caller has to call again after scrolling stops
			// for the image to load.
			sExecutor.execute(new LoadTask(url, view));
		}
	}

	private class LoadTask implements Runnable {
		private final String mUrl;
		private final ImageView mView;

		LoadTask(String url, ImageView view) {
			mUrl = url;
			mView = view;
		}

		@Override
		public void run() {
			final Bitmap bitmap = download(mUrl);
			if (bitmap == null) {
				return;
			}
			// Cached even when the view has moved on, so a later call for this URL shows it at
			// once.
			sMemoryCache.put(mUrl, bitmap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The view may have been given another URL meanwhile.
					if (mUrl.equals(mViews.get(mView))) {
						mView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as a failure and returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data that is not an image, and run treats that as a
				// failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			// A malformed address such as "http://" with no host.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
