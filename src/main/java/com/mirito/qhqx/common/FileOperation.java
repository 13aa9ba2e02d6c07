/*
 * Static helpers for app files under a hidden folder on external storage. They cover storage state
 * checks, saving a bitmap or raw bytes, loading a bitmap, and recursive or selective deletion.
 * takeScreenShot crops the window without the status bar, writes it through addImageAsApplication
 * and opens a share chooser. Most methods return quietly or return null/false when storage is not
 * mounted. The exception is savePictureWithAbsolutelyPath, which logs stream errors and then
 * rethrows them.
 */
package com.mirito.qhqx.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ixnelio.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileOperation {
	private static final String TAG = FileOperation.class.getSimpleName();
	/**
	 * Built once when the class loads. It ends in a slash so callers can append relative folder
	 * and file names directly.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/" + ".SZQX/" + ".tempdata/";
	public static final String ALBUM_PATH = ROOT_PATH + "images/";

	/**
	 * method desc：判断外部存储是否可用
	 */
	public static boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * method desc：判断外部存储是否只读
	 */
	public static boolean isExternalStorageReadOnly() {
		boolean mExternalStorageReadOnly = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageReadOnly = true;
		}
		return mExternalStorageReadOnly;
	}

	/**
	 * method desc：判断外部存储是否可写
	 */
	public static boolean isExternalStorageWritable() {
		// A mounted state and a read-only state are different values, so whenever storage is
		// available it is not read-only. In practice this gives the same result as
		// isExternalStorageAvailable.
		if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
			return true;
		}
		return false;
	}

	/**
	 * 保存图片(在ROOT_PATH下进行查找)
	 * 
	 * @param bitmap
	 * @param path
	 * @param filename
	 */
	public static void savePicture(Bitmap bitmap, String path, String filename) throws IOException {
		// The path is relative to ROOT_PATH and must end with a slash, because the filename is
		// appended with no separator. For example, "images/" with "a.jpg" gives ROOT_PATH +
		// "images/a.jpg".
		savePictureWithAbsolutelyPath(bitmap, ROOT_PATH + path, filename);
	}

	/**
	 * 文件名应带有后缀
	 * 
	 * @param bitmap
	 * @param real_path
	 * @param filename
	 */
	public static void savePictureWithAbsolutelyPath(Bitmap bitmap, String real_path, String filename) throws IOException {
		// When storage is unavailable this returns without writing or throwing, so the caller
		// cannot tell that case apart from a successful save.
		if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			return;
		}
		FileOutputStream fout = null;
		// real_path must end with a slash. If mkdirs fails, the failure shows up as a
		// FileNotFoundException when the stream is opened.
		File dirFile = new File(real_path);
		if (!dirFile.exists()) {// 检查该路径是否存在，没有就创建
			dirFile.mkdirs();
		}
		try {
			File myCaptureFile = new File(real_path + filename);
			fout = new FileOutputStream(myCaptureFile);
			// The image is always JPEG at quality 90, whatever extension the filename has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
		} catch (FileNotFoundException e) {
			Logger.e(TAG, e.getMessage(), e);
			throw e;
		} catch (IOException ioe) {
			Logger.e(TAG, ioe.getMessage(), ioe);
			throw ioe;
		} finally {
			// A failure while closing is only printed and is not rethrown, so a write that
			// succeeded is still reported as success.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * <p>
	 * method desc：获取文件
	 * 
	 * @param path
	 *            文件目录
	 * @param filename
	 *            文件名
	 * @return 文件 or NULL
	 */
	public static File getFile(String path, String filename) {
		if (!isExternalStorageAvailable()) {
			return null;
		}
		// This returns a File even when nothing exists at that path. Null only means storage is
		// not mounted.
		return new File(ROOT_PATH + path + filename);
	}

	/**
	 * 
	 * <p>
	 * method desc：递归删除文件夹
	 * </p>
	 * 
	 * @param path
	 *            文件夹路径
	 */
	public static void deleteFile(String path) {

		if (path == null) { // 如果傳進來的值為null，直接跳過不作動作
			return;
		}

		try {
			// The trailing slash lets each child name be joined directly, for example "/a" and "b"
			// become "/a/b".
			if (!path.endsWith("/")) {
				path = path + "/";
			}
			File file = new File(path);
			if (!file.exists()) {// 檢測此File是否存在。如果該目錄不存在，則返回
				return;
			}
			if (!file.isDirectory()) {// 檢測此File是否為目錄。如果路徑不是一個目錄，則返回
				return;
			}
			String[] tempList = file.list();
			if (tempList == null) {// 如果list()回傳的值是null則返回
				return;
			}
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				temp = new File(path + tempList[i]);
				if (temp.isFile()) {// 檢測此File是否為一標准文件。如果該項是標准文件，則取回true
					temp.delete();
				} else if (temp.isDirectory()) {// 如果是一層目錄則進行以下判斷及動作
					String[] files = temp.list();
					if (files != null) { // 如果第二層中還是目錄，则以遞歸的方式再予以跑次
						// The recursive call deletes the subdirectory itself at its end. The
						// delete after it then has nothing left to remove and only matters when
						// list() returned null.
						deleteFile(temp.getAbsolutePath());
					}
					temp.delete();
				}
			}
			// The outer directory is removed last, once its children are gone. Every exception is
			// logged and swallowed, so a partial deletion fails silently.
			file.delete();// 刪除掉最外層目錄(path所設定)
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * 返回图片的URI
	 * 
	 * @param cr
	 * @param filename
	 * @param source
	 * @return
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String filename, Bitmap source, byte[] jpegData) {
		if (!isExternalStorageAvailable()) {
			return null;
		}
		OutputStream outputStream = null;
		try {
			File dir = new File(ROOT_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A fixed filename means each call overwrites the previous file with the same name.
			File file = new File(ROOT_PATH + filename);
			outputStream = new FileOutputStream(file);
			// A bitmap takes priority and is written at quality 100. Otherwise jpegData is written
			// as is.
			if (source != null) {
				source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			} else {
				outputStream.write(jpegData);
			}
			// This returns a file URI on success. Any I/O failure is logged and null is returned.
			return Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			Logger.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage(), e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		return null;
	}

	/**
	 * 功能：截屏并分享
	 * 
	 * @param activity
	 * @param words
	 */
	public static void takeScreenShot(Activity activity, String words) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap screen = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the status bar height. For example, with a
		// height of 1920 and a top of 75, the crop keeps 1845 rows starting at row 75.
		int statusBarHeight = frame.top;
		System.out.println(statusBarHeight);
		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap shot = Bitmap.createBitmap(screen, 0, statusBarHeight, width, height - statusBarHeight);
		// "share.jpg" is overwritten on each share. When storage is unavailable, uri is null and
		// is still put into the intent.
		Uri uri = FileOperation.addImageAsApplication(activity.getContentResolver(), "share.jpg", shot, null);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "天气预报  ");
		intent.putExtra(Intent.EXTRA_TEXT, words + "(分享自苏州气象Android应用)");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivity(Intent.createChooser(intent, "选择分享方式"));
		// The drawing cache is released only after the chooser has been launched, because the crop
		// was taken from it.
		view.destroyDrawingCache();
	}

	public static void deleteFileByType(String type, List<String> imgArr) {
		Logger.d("===============deleteFileByType=================", "start");
		try {
			// Keeps the files named in imgArr and deletes every other entry in this folder. For
			// example, files [a, b, c] with imgArr [b] deletes a and c.
			String root = ROOT_PATH + "SZQX/Resources/" + type;
			File rootfile = new File(root);
			if (rootfile.isDirectory() && rootfile.exists()) {

				String[] files = rootfile.list();
				if (files == null || files.length == 0) { // 如果list()回传的值是null或为空则返回
					return;
				}
				List<String> listArr = new ArrayList<String>();
				for (String name : files) {
					listArr.add(name);
				}
				// Each name in imgArr removes at most one match from the candidate list. The break
				// keeps j from moving past a shifted element after the removal.
				for (int i = 0; i < imgArr.size(); i++) {
					for (int j = 0; j < listArr.size(); j++) {
						if (imgArr.get(i).equals(listArr.get(j))) {
							listArr.remove(j);
							break;
						}
					}
				}

				for (int m = 0; m < listArr.size(); m++) {
					File file = new File(root + "/" + listArr.get(m));
					// Entries can be subdirectories. File.delete removes only empty ones, and its
					// result is ignored.
					file.delete();
				}

			}

		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * 
	 * <p>
	 * method desc：保存文件
	 * </p>
	 * 
	 * @param content
	 *            文件内容（二进制）
	 * @param file
	 *            文件
	 */
	public static boolean saveFile(byte[] content, File file) {
		// Missing parent folders are created first. The result is false when storage is not
		// writable, when the file is null, or when writing throws.
		if (!isExternalStorageWritable() || file == null) {
			return false;
		}
		File path = file.getParentFile();
		if (path != null && !path.exists()) {
			path.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content);
			// The finally block still runs before this returns. A close failure is only logged, so
			// true is returned anyway.
			return true;
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.e(TAG, e.getMessage(), e);
				}
			}
		}
		return false;
	}

	/**
	 * <p>
	 * method desc：加载图片文件
	 * 
	 * @param imageFile
	 *            图片文件
	 * @return 图片文件的位图
	 */
	public static Bitmap loadImageFile(File imageFile) {
		// Null options means BitmapFactory decodes with its defaults.
		return loadImageFile(imageFile, null);
	}

	/**
	 * <p>
	 * method desc：加载图片文件
	 * 
	 * @param options
	 *            配置（不需要时为 NULL）
	 * @param imageFile
	 *            图片文件
	 * @return 图片文件的位图
	 */
	public static Bitmap loadImageFile(File imageFile, BitmapFactory.Options options) {
		if (!isExternalStorageAvailable() || imageFile == null) {
			return null;
		}
		Bitmap bitmap = null;
		FileInputStream fis = null;
		if (imageFile != null) {
			try {
				if (!imageFile.exists()) { // 判断文件是否存在
					return null;
				}
				fis = new FileInputStream(imageFile);
				// decodeStream returns null when the data cannot be decoded. So a null result can
				// mean that storage is unmounted, that the file is null or missing, or that the
				// data is not a valid image.
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} catch (FileNotFoundException e) {
				Logger.e(TAG, e.getMessage(), e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Logger.e(TAG, e.getMessage(), e);
					}
				}
			}
		}
		return bitmap;
	}
}
