/*
 * Stores one object per key as a private app file using Java serialization and reads it back,
 * turning every failure into false or null.
 */
package com.ixnelio.framework.kit;

import android.content.Context;

import com.ixnelio.framework.log.Logger;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用 Java 序列化把对象存到以 key 命名的私有文件
 */
public class FileKit {

	private static final String TAG = FileKit.class.getSimpleName();

	public static boolean save(Context context, Object object, String key) {
		// MODE_PRIVATE replaces any earlier file for this key; an object that is not Serializable
		// fails here and yields false.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 没有存过或读不出时返回 null
	 */
	public static Object getObject(Context context, String key) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
			// The caller must cast the result back to the type that was saved.
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
