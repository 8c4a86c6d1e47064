package com.melvitix.hualien.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理 assets 裡的 SQLite 資料庫: the file is copied from assets into the app's database folder
 * on first use, opened read-write and cached per name until closeDatabase.
 * Used from worker threads too, so every method is synchronized.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager mInstance = null;

	private Context context = null;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * 使用前先 Init; only the first call of an application counts, its context is kept.
	 */
	public static synchronized void initManager(Context context) {
		// The manager and its cache are rebuilt only when the application context differs. The
		// same context keeps the existing open databases.
		if (mInstance == null || mInstance.context != context.getApplicationContext()) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	/**
	 * Returns null until initManager has run.
	 */
	public static synchronized AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * 取得資料庫: the open database for name (assets/name), copying it out first if needed.
	 * Returns null when the file cannot be copied or opened.
	 */
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		// A cached handle that has been closed is opened again instead of being returned.
		if (db != null && db.isOpen())
			return db;

		File file = context.getDatabasePath(name);
		// An existing file is never overwritten, so a changed asset only reaches installs that do
		// not have the file yet.
		if (!file.exists() && !copyAssetsToFile(name, file))
			return null;

		try {
			// The handle is opened read-write on the copy; writes change that file, never the
			// asset.
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.v("AssetsDatabaseManager", "open " + name + ": " + e.getMessage());
			return null;
		}
		databases.put(name, db);
		return db;
	}

	/**
	 * 關閉資料庫 and forget it; the next getDatabase opens it again.
	 */
	public synchronized boolean closeDatabase(String name) {
		// The handle is removed before closing, so a closed handle never stays in the cache.
		SQLiteDatabase db = databases.remove(name);
		if (db == null)
			return false;
		db.close();
		return true;
	}

	// assets/name -> file; a half-written file is deleted so the next call copies again.
	private boolean copyAssetsToFile(String name, File file) {
		boolean copied = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			in = context.getAssets().open(name);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
			copied = true;
		} catch (IOException e) {
			Log.v("AssetsDatabaseManager", "copy " + name + ": " + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
		}
		// Without the delete, getDatabase would find the file and skip the copy on every later
		// call.
		if (!copied)
			file.delete();
		return copied;
	}
}
