/*
 * Gives subclasses a writable SQLite database and routes the open helper's lifecycle callbacks to
 * their abstract onCreate and onUpgrade and their optional onOpen, onDowngrade and onConfigure. A
 * static map keeps one helper per absolute database path, so every manager for the same file
 * shares that helper and its connection counter. open() and close() raise and lower that counter
 * under one lock, and close() shuts this manager's handle only when the count reaches zero.
 */
package com.dalsato.allevents.organizer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AEDatabaseManager {
	private DBSQLiteOpenHelper sqLiteOpenHelper;
	/**
	 * The key is the absolute path from getDatabasePath, so every manager for the same name shares
	 * one entry.
	 */
	private static final ConcurrentHashMap<String, DBSQLiteOpenHelper> dbMap = new ConcurrentHashMap<String, DBSQLiteOpenHelper>();
	private static final Object lockObject = new Object();

	private Context context;

	private SQLiteDatabase db;

	public AEDatabaseManager(Context context, String name, int version) {

		File file = context.getApplicationContext().getDatabasePath(name);
		String databasePath = file.getAbsolutePath();

		synchronized (lockObject) {
			// A helper found here was built for an earlier manager and keeps calling that
			// manager's hooks, not this instance's.
			sqLiteOpenHelper = dbMap.get(databasePath);

			if (sqLiteOpenHelper == null) {
				// The helper outlives the caller in the static map, so it gets the application
				// context and never an activity.
				sqLiteOpenHelper = new DBSQLiteOpenHelper(context.getApplicationContext(), name,
						version, this);
				dbMap.put(databasePath, sqLiteOpenHelper);
			}
			// Getting the writable database opens or creates the file, and this is when onCreate
			// or onUpgrade runs.
			db = sqLiteOpenHelper.getWritableDatabase();
		}
		this.context = context.getApplicationContext();
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	private static class DBSQLiteOpenHelper extends SQLiteOpenHelper {
		private AtomicInteger counter = new AtomicInteger(0);

		AEDatabaseManager databaseManager;

		public DBSQLiteOpenHelper(Context context, String name, int version,
				AEDatabaseManager databaseManager) {
			super(context, name, null, version);
			this.databaseManager = databaseManager;
		}

		public void addConnection() {
			counter.incrementAndGet();
		}

		public void removeConnection() {
			counter.decrementAndGet();
		}

		public int getCounter() {
			return counter.get();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			databaseManager.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			databaseManager.onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			databaseManager.onOpen(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			databaseManager.onDowngrade(db, oldVersion, newVersion);
		}

		@Override
		public void onConfigure(SQLiteDatabase db) {
			databaseManager.onConfigure(db);
		}

	}

	public abstract void onCreate(SQLiteDatabase database);

	public abstract void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVerison);

	public void onOpen(SQLiteDatabase database) {
	}

	public void onDowngrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

	}

	public void onConfigure(SQLiteDatabase database) {
	}

	public boolean isOpen() {
		return (db != null && db.isOpen());
	}

	public boolean close() {
		// Counting and closing share the lock with open(), so an open() for the same path cannot
		// come between the count reaching zero and the close.
		synchronized (lockObject) {
			sqLiteOpenHelper.removeConnection();

			// Only the last holder closes: after two open() calls, the first close() leaves the
			// count at 1 and returns false, and the second brings it to 0, ends any open
			// transaction, closes and returns true.
			if (sqLiteOpenHelper.getCounter() == 0) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
				// Clearing the field makes isOpen() report false and makes the next open() fetch a
				// new handle.
				db = null;
				return true;
			}
		}
		return false;
	}

	public void open() {
		synchronized (lockObject) {
			sqLiteOpenHelper.addConnection();
			// A handle that is null after close() or already closed is replaced, and an open one
			// is reused.
			if (db == null || !db.isOpen()) {
				db = sqLiteOpenHelper.getWritableDatabase();
			}
		}
	}
}
