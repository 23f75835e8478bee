/*
 * Stores Java-serialized objects in files under the external storage root, one file per dir and
 * name. Read and write errors are logged and swallowed: a missing, unreadable or unknown-class
 * file loads as null, and a failed write throws nothing. JSON goes through the same files in its
 * string form, which loadCache parses back.
 */
package com.ldf.lamosel.manager;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache sur le stockage externe : un fichier par nom, dans un dossier donne relativement a la
 * racine du stockage. Un objet absent ou illisible se lit comme null.
 */
public class CacheManager {

	private static final String TAG = "CacheManager";

	private static File getFile(String dir, String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), dir), name);
	}

	public static Object loadCacheObject(String dir, String name) {
		File file = getFile(dir, name);
		// A missing file returns null without logging.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (IOException e) {
			Log.e(TAG, "loadCacheObject " + file + " : " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "loadCacheObject " + file + " : " + e.getMessage());
		} finally {
			closeStream(in);
		}
		return null;
	}

	public static void createCacheObject(Serializable object, String dir, String name) {
		File file = getFile(dir, name);
		// Creates the folder chain first, since FileOutputStream does not create parent
		// directories.
		file.getParentFile().mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
		} catch (IOException e) {
			Log.e(TAG, "createCacheObject " + file + " : " + e.getMessage());
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Accepts null, so a stream that never opened can be passed.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(TAG, "closeStream : " + e.getMessage());
			}
		}
	}

	public static JSONObject loadCache(String dir, String name) {
		Object text = loadCacheObject(dir, name);
		try {
			// Anything other than a String, null included, gives null; text that is not valid JSON
			// is logged and also gives null.
			return text instanceof String ? new JSONObject((String) text) : null;
		} catch (JSONException e) {
			Log.e(TAG, "loadCache " + name + " : " + e.getMessage());
			return null;
		}
	}

	public static void createCache(JSONObject json, String dir, String name) {
		createCacheObject(json.toString(), dir, name);
	}
}
