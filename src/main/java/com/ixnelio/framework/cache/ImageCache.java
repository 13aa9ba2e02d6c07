/*
 * Keeps downloaded drawables in a process-wide map of soft references and loads missing ones on a
 * three-thread pool. load first asks get, then on a miss downloads and decodes the image, stores a
 * successful result with put, and posts the callback to the main looper. Because entries are soft
 * references, the garbage collector may clear one under memory pressure, so a URL that was cached
 * can miss again and be downloaded anew.
 */
package com.ixnelio.framework.cache;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.ixnelio.framework.log.Logger;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片内存缓存：在后台线程下载，在主线程回调
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();
	/**
	 * Keyed by URL and reached only through get and put, whose class-level lock guards it across
	 * the pool threads and callers.
	 */
	private static final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized Drawable get(String url) {
		SoftReference<Drawable> ref = cache.get(url);
		// A cleared soft reference also yields null, so callers see it the same as an absent
		// entry.
		return ref == null ? null : ref.get();
	}

	public static synchronized void put(String url, Drawable drawable) {
		cache.put(url, new SoftReference<Drawable>(drawable));
	}

	/**
	 * 缓存里有就直接用，否则下载后放入缓存。下载失败时回调的图片为 null。
	 * 回调总是晚于本方法返回，在主线程执行。
	 */
	public static void load(final String url, final ImageCallback callback) {
		pool.execute(new Runnable() {
			public void run() {
				Drawable drawable = get(url);
				if (drawable == null) {
					try {
						InputStream in = new URL(url).openStream();
						try {
							drawable = Drawable.createFromStream(in, url);
						} finally {
							in.close();
						}
						// A failed decode is not cached, so the next load for that URL tries
						// again. Two overlapping loads of one URL both download, and the later put
						// replaces the earlier entry.
						if (drawable != null) put(url, drawable);
					} catch (Exception e) {
						Logger.e(TAG, e.getMessage(), e);
					}
				}
				final Drawable result = drawable;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(result, url);
					}
				});
			}
		});
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
