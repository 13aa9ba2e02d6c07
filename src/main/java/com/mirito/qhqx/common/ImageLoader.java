/*
 * Loads bitmaps by URL through three tiers in order: an in-memory LRU cache keyed by the URL
 * string, a local file whose location mirrors the URL path, and a network download run as an
 * AsyncTask. A cache or storage hit is returned at once. Otherwise loadBitmap returns null, and
 * the download task later hands the bitmap, or null, to the ImageCallback from onPostExecute. A
 * successful download writes the raw bytes under FileOperation.ROOT_PATH, so the next request for
 * the same URL can be served from storage.
 */
package com.mirito.qhqx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：<br>
 * 
 * 1 图片缓存缓存 <br>
 * 2 网络图片优先从本地目录加载<br>
 * 3 加载时可以限定显示宽高<br>
 * 
 */
public class ImageLoader {

	public static final String TAG = "ImageLoader";

	/**
	 * Shared by every download started on Honeycomb and later, so at most five downloads run at
	 * once and further tasks wait in the pool's queue.
	 */
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	/**
	 * Capacity is counted in bytes through sizeOf, not in entries: 4 * 1024 * 1024 = 4,194,304
	 * bytes. A 500x500 ARGB_8888 bitmap (2000 row bytes x 500 rows = 1,000,000 bytes) uses about a
	 * quarter of that, and least recently used entries are evicted beyond it.
	 */
	private static LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public static Bitmap loadBitmap(String imageUrl, ImageCallback callback) {
		return loadBitmap(imageUrl, callback, true);
	}

	public static Bitmap loadBitmap(String imageUrl, ImageCallback callback,
			boolean putCache) {
		return loadBitmap(imageUrl, callback, putCache, 0, 0);
	}

	/**
	 * The callback is not called on a cache or storage hit; the bitmap is only returned, so
	 * callers must use the return value as well as the callback. With putCache false the cache is
	 * neither read nor written. The cache key is the URL alone, so a bitmap cached for one
	 * requested size is returned for a later request with another size.
	 */
	public static Bitmap loadBitmap(String imageUrl, ImageCallback callback,
			boolean putCache, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;

		if (StringKit.isEmpty(imageUrl)) {
			if (callback != null) {
				callback.onImageLoaded(null, imageUrl);
			}
			return null;
		} else {
			// 1 从缓存加载
			if (putCache) {
				bitmap = getFromCache(imageUrl);
				if (bitmap != null) {
					Logger.d(TAG, "Image loaded from cache, url=" + imageUrl);
					return bitmap;
				}
			}

			// 2 从存储器加载
			bitmap = loadFromStorage(imageUrl, reqWidth, reqHeight);
			if (bitmap != null) {
				Logger.d(TAG, "Image loaded from storage, url=" + imageUrl);
				if (putCache) {
					putIntoCache(imageUrl, bitmap);
				}
			} else {
				// 3 从网络下载
				downloadImage(imageUrl, callback, putCache, reqWidth, reqHeight);
			}
		}
		return bitmap;
	}

	public static void downloadImage(String url, ImageCallback callback) {
		downloadImage(url, callback, true);
	}

	public static void downloadImage(String url, ImageCallback callback,
			boolean putCache) {
		downloadImage(url, callback, putCache, 0, 0);
	}

	public static void downloadImage(String url, ImageCallback callback,
			boolean putCache, int reqWidth, int reqHeight) {
		Logger.d(TAG, "Downloading image from: " + url);
		DownloadImageTask task = new DownloadImageTask(url, callback, putCache,
				reqWidth, reqHeight);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(mExecutor, new Void[0]);
		else
			task.execute(new Void[0]);
	}

	private static class DownloadImageTask extends
			AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageCallback callback;
		private boolean putCache;
		private int width;
		private int height;

		public DownloadImageTask(String url, ImageCallback callback,
				boolean putCache, int reqWidth, int reqHeight) {
			super();
			this.url = url;
			this.callback = callback;
			this.putCache = putCache;
			this.width = reqWidth;
			this.height = reqHeight;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				byte[] data = downloadContent(url);
				if (data != null) {
					if (width > 0 && height > 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode only fills outWidth and outHeight and returns no
						// bitmap, so the sample size is known before any pixels are allocated.
						options.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
						options.inSampleSize = calculateInSampleSize(options,
								width, height);
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
					} else {
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
					}
					// Bytes are saved and cached only after a successful decode, so a response
					// that is not an image is never written to storage. The save result is
					// ignored: a refused or failed save still leaves the bitmap in the cache.
					if (bitmap != null) {
						Logger.d(TAG, "Image downloaded from network, url="
								+ url);
						saveImageFileToStorage(url, data);
						if (putCache)
							putIntoCache(url, bitmap);// to cache if needed
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (callback != null)
				callback.onImageLoaded(bitmap, url);
		}
	}

	public static void loadImageForImageView(final String imageUrl,
			final ImageView imageView) {
		loadImageForImageView(imageUrl, imageView, true);
	}

	public static void loadImageForImageView(final String imageUrl,
			final ImageView imageView, boolean putCache) {
		loadImageForImageView(imageUrl, imageView, putCache, 0, 0);
	}

	/**
	 * An empty URL clears the view. A cache or storage hit is set at once from the return value; a
	 * download sets the bitmap later, and a null download result leaves the current image in
	 * place.
	 */
	public static void loadImageForImageView(final String imageUrl,
			final ImageView imageView, boolean putCache, int reqWidth,
			int reqHeight) {
		if (imageView != null) {
			if (StringKit.isEmpty(imageUrl)) {
				imageView.setImageDrawable(null);
			} else {
				Bitmap cachedBitmap = loadBitmap(imageUrl,
						new ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bmp, String imageUrl) {
								if (bmp != null)
									imageView.setImageBitmap(bmp);
							}
						}, putCache, reqWidth, reqHeight);
				if (cachedBitmap != null) {
					imageView.setImageBitmap(cachedBitmap);
				}
			}
		}
	}

	public static void loadImageInListView(final String imageUrl,
			final ImageView imageView, final ListView listView) {
		loadImageInListView(imageUrl, imageView, listView, true);
	}

	public static void loadImageInListView(final String imageUrl,
			final ImageView imageView, final ListView listView, boolean putCache) {
		loadImageInListView(imageUrl, imageView, listView, putCache, 0, 0);
	}

	public static void loadImageInListView(final String imageUrl,
			final ImageView imageView, final ListView listView,
			boolean putCache, int reqWidth, int reqHeight) {
		if (imageView != null) {
			if (StringKit.isEmpty(imageUrl)) {
				imageView.setImageDrawable(null);
			} else {
				if (listView == null) {
					loadImageForImageView(imageUrl, imageView, putCache,
							reqWidth, reqHeight);
				} else {
					// The URL is stored as the view's tag, and after the download the view is
					// looked up again by that tag. If the row was recycled for another URL the
					// lookup misses, so the bitmap is not placed on the wrong row.
					final String tag = getImageViewTagName(imageUrl);
					imageView.setTag(tag);
					Bitmap cachedBitmap = loadBitmap(imageUrl,
							new ImageCallback() {
								@Override
								public void onImageLoaded(Bitmap bmp,
										String imageUrl) {
									if (bmp != null) {
										ImageView imageView = (ImageView) listView
												.findViewWithTag(tag);
										if (imageView != null) {
											imageView.setImageBitmap(bmp);
										}
									}
								}
							}, putCache, reqWidth, reqHeight);
					if (cachedBitmap != null) {
						imageView.setImageBitmap(cachedBitmap);
					}
				}
			}
		}
	}

	private static String getImageViewTagName(String imageUrl) {
		return imageUrl;
	}

	/**
	 * The cache is used from the UI thread and from the pool's worker threads, so reads and writes
	 * lock on the cache instance.
	 */
	private static Bitmap getFromCache(String imageUrl) {
		synchronized (mImageCache) {
			return mImageCache.get(imageUrl);
		}
	}

	private static void putIntoCache(String imageUrl, Bitmap bmp) {
		synchronized (mImageCache) {
			mImageCache.put(imageUrl, bmp);
		}
	}

	@SuppressWarnings("deprecation")
	private static Bitmap loadFromStorage(String url, int width, int height) {
		Bitmap bitmap = null;
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null) {
			path = url;
		}
		int index = path.lastIndexOf("/");
		String filePath = path.substring(0, index);
		String fileName = path.substring(index, path.length());

		File imageFile = FileOperation.getFile(filePath, fileName);
		if (width > 0 && height > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileOperation.loadImageFile(imageFile, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = FileOperation.loadImageFile(imageFile, options);
		} else {
			bitmap = FileOperation.loadImageFile(imageFile);
		}
		return bitmap;
	}

	private static boolean saveImageFileToStorage(String url, byte[] data) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null) {
			path = url;
		}
		int index = path.lastIndexOf("/");
		String filePath = path.substring(0, index);
		String fileName = path.substring(index, path.length());

		File imageFile = new File(FileOperation.ROOT_PATH + filePath, fileName);
		// A URL path with .. segments can resolve above the root; such a file is refused before
		// anything is written.
		if (!isUnderRootPath(imageFile)) {
			Logger.e(TAG, "Image path outside storage root, url=" + url);
			return false;
		}
		return FileOperation.saveFile(data, imageFile);
	}

	/**
	 * Both paths are made canonical, which resolves .. segments and links, and the root gets a
	 * trailing separator before the prefix test. With root /data/img, a target /data/img2/x.png is
	 * rejected while /data/img/x.png passes. An IOException while resolving counts as outside.
	 */
	private static boolean isUnderRootPath(File file) {
		try {
			String root = new File(FileOperation.ROOT_PATH)
					.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = root.endsWith(File.separator) ? root : root
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * The sample size is the rounded ratio of the image's shorter side to the matching requested
	 * size. A 2000x1000 image requested at 500x500 is wider than tall, so 1000 / 500 = 2.0 gives
	 * 2. If both sides already fit, the result stays 1. Only one side is compared, so the result
	 * can round to 0: 3000x100 requested at 100x1000 gives round(0.1) = 0.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

		}
		return inSampleSize;
	}

	/**
	 * 请求读取网络数据
	 * 
	 * @param url
	 * @throws IOException
	 */
	private static byte[] downloadContent(String url) throws IOException {
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			URL imgUrl = new URL(url);
			if (imgUrl != null) {
				is = imgUrl.openStream();
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int readBytes = 0;
				while ((readBytes = is.read(buffer)) != -1) {
					bos.write(buffer, 0, readBytes);
				}
				return bos.toByteArray();
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		} finally {
			if (is != null) {
				is.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
		return null;
	}

}
