/*
 * Exposes a small SQLite database to other components through an Android ContentProvider. A static
 * UriMatcher maps each content path under AUTHORITY to a table code. query, insert, delete and
 * update each switch on that code to pick one of four tables, and each table name is also its path
 * segment. DatabaseHelper creates the tables on first open and rebuilds them when the version
 * changes. Query cursors watch their URI for changes, and each successful insert notifies the new
 * row's URI.
 */
package com.lanrivan.circle.bean;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CircleContentProvider extends ContentProvider {
	private static final String TAG = "CircleContentProvider";

	public static final String AUTHORITY = "com.lanrivan.circle.circleContentProvider";
	
	public static final String LOCATION = "location";

	public static final String TOKEN = "token";

	public static final String USER = "myuser";

	public static final String USER_OPTION = "myoption";
	
	/**
	 * These are match codes returned by uriMatcher. They only need to differ from each other and
	 * from NO_MATCH.
	 */
	private static final int TABLE_NAME_LOCATION = 1;

	private static final int TABLE_NAME_TOKEN = 2;

	private static final int TABLE_NAME_USER = 3;

	private static final int TABLE_NAME_USEROPTION = 4;

	private static UriMatcher uriMatcher;
	// Maps each table path under AUTHORITY to its table code
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, LOCATION, TABLE_NAME_LOCATION);
		uriMatcher.addURI(AUTHORITY, TOKEN, TABLE_NAME_TOKEN);
		uriMatcher.addURI(AUTHORITY, USER, TABLE_NAME_USER);
		uriMatcher.addURI(AUTHORITY, USER_OPTION, TABLE_NAME_USEROPTION);
	}

	/**
	 * Assigned anew by every insert call; the other methods fetch their own local database
	 * reference instead.
	 */
	private SQLiteDatabase sqlDB;
	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Row-id paths such as location/5 are not registered, so only whole-table URIs select a
		// table.
		switch (uriMatcher.match(uri)) {
		case TABLE_NAME_LOCATION:
			qb.setTables(LOCATION);
			break;
		case TABLE_NAME_TOKEN:
			qb.setTables(TOKEN);
			break;
		case TABLE_NAME_USER:
			qb.setTables(USER);
			break;
		case TABLE_NAME_USEROPTION:
			qb.setTables(USER_OPTION);
			break;
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registers the cursor to watch this URI, so observers can requery after a matching
		// notifyChange.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		sqlDB = dbHelper.getWritableDatabase();
		long rowId = 0;
		switch (uriMatcher.match(uri)) {
		case TABLE_NAME_LOCATION:
			rowId = sqlDB.insert(LOCATION, "", values);
			break;
		case TABLE_NAME_TOKEN:
			rowId = sqlDB.insert(TOKEN, "", values);
			break;
		case TABLE_NAME_USER:
			rowId = sqlDB.insert(USER, "", values);
			break;
		case TABLE_NAME_USEROPTION:
			rowId = sqlDB.insert(USER_OPTION, "", values);
			break;
		}
		// SQLiteDatabase.insert returns -1 on error, and rowId stays 0 for an unmatched URI, so
		// both cases return null. For example, a new location row with id 12 is returned and
		// notified as the location URI followed by /12.
		if (rowId > 0) {
			Uri insertUri = ContentUris.appendId(
					uri.buildUpon(), rowId).build();
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// selection and selectionArgs are not applied. A token, user or option URI empties its
		// whole table, while a location URI deletes nothing and returns 0.
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case TABLE_NAME_LOCATION:
			break;
		case TABLE_NAME_TOKEN:
			count = db.delete(TOKEN, null, null);
			break;
		case TABLE_NAME_USER:
			count = db.delete(USER, null, null);
			break;
		case TABLE_NAME_USEROPTION:
			count = db.delete(USER_OPTION, null, null);
			break;
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case TABLE_NAME_LOCATION:
			count = db.update(LOCATION, values, selection, selectionArgs);
			break;
		case TABLE_NAME_TOKEN:
			count = db.update(TOKEN, values, selection, selectionArgs);
			break;
		case TABLE_NAME_USER:
			count = db.update(USER, values, selection, selectionArgs);
			break;
		case TABLE_NAME_USEROPTION:
			count = db.update(USER_OPTION, values, selection, selectionArgs);
			break;
		}
		return count;
	}

	/**
	 * Raising this value runs onUpgrade, which drops and recreates every table, so all stored rows
	 * are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "Circle.db";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All location values are stored as TEXT, including the coordinates and the two times.
			// Each of the other three tables holds a single TEXT column.
			db.execSQL("Create table " + LOCATION
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "USER_ID TEXT,LATITUDE TEXT,LONGITUDE TEXT,ADDRESS TEXT,RECORD_TIME TEXT,LAST_TIME TEXT)");

			db.execSQL("Create table " + TOKEN + "(TOKEN TEXT)");
			db.execSQL("Create table " + USER + "(MYUSER TEXT)");
			db.execSQL("Create table " + USER_OPTION + "(OPTION TEXT)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + LOCATION);
			db.execSQL("DROP TABLE IF EXISTS " + TOKEN);
			db.execSQL("DROP TABLE IF EXISTS " + USER);
			db.execSQL("DROP TABLE IF EXISTS " + USER_OPTION);
			onCreate(db);
		}
	}

}
