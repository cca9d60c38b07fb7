/*
 * Keeps one shared open helper for the database file. open creates it once, and then getDatabase
 * hands out writable databases that close shuts again. Until open runs, getDatabase returns null,
 * and all three methods synchronize on the class.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.util.DebugLog;

import java.lang.reflect.Method;

/**
 * DB를 관리하는 클래스
 *
 */
public class RepositoryMaster {
	private static final String DB_NAME = "mobill.db";
	private static final int DB_VERSION = 3;
	private static RepositoryOpenHelper mOpenHelper;

	/**
	 * DB 오픈하여 쓰기용을 만든다.
	 * 
	 * @param context the Context.
	 */
	public static synchronized void open(Context context) {
		// Only the first call creates the helper; later calls, even with another Context, do
		// nothing. It opens the writable database once and closes it again, then reads the name by
		// reflection just for logging. If any step throws after the helper is assigned, the helper
		// stays set.
		if (null == mOpenHelper) {
			DebugLog.i("local DB make and open start");
			try {
				mOpenHelper = new RepositoryOpenHelper(context, DB_NAME, null, DB_VERSION);
				SQLiteDatabase dbOpen = mOpenHelper.getWritableDatabase();
				DebugLog.d("Database is exists, path = %s", dbOpen.getPath());
				RepositoryMaster.close(dbOpen);

				Class<RepositoryOpenHelper> clz = (Class<RepositoryOpenHelper>) mOpenHelper.getClass();
				Method getNameMethod = clz.getMethod("getDatabaseName");
				String dbName = (String) getNameMethod.invoke(mOpenHelper);
				DebugLog.d("Initilize database, dbName = %s", dbName);
			} catch (Exception pe) {
				DebugLog.d("Could not read database name. getDatabaseName() method is available higher API Level 14.");
			}
		}
	}

	/**
	 * DB 사용을 위한 인스턴스를 만든다.
	 * 
	 * @return database
	 */
	static synchronized SQLiteDatabase getDatabase() {
		// Returns null before open. Otherwise it asks the helper for the writable database, which
		// callers hand back to close when done.
		if (null == mOpenHelper) {
			return null;
		}

		return mOpenHelper.getWritableDatabase();
	}

	/**
	 * DB가 열려 있다면 닫는다.
	 * 
	 * @param db the SQLlite Database.
	 */
	static synchronized void close(SQLiteDatabase db) {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}
}
