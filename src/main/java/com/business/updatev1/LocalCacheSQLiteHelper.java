/*
 * Defines the cache table's column and table names used by LocalCache, creates the table when the
 * database file is first made, and drops and recreates it on any version change.
 */
package com.business.updatev1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalCacheSQLiteHelper extends SQLiteOpenHelper {

	public static final String ID = "_id";
	public static final String CATEGORY = "category";
	public static final String JSON_DATA = "json";
	public static final String DATA_TABLE = "localcache";

	private static final String DATA_TABLE_CREATION_SCRIPT = "create table "
			+ DATA_TABLE + "(" + ID
			+ " integer primary key autoincrement, " + CATEGORY
			+ " text not null, " + JSON_DATA + " text not null);";

	private static final String DB_NAME = "business.db";
	/**
	 * Changing this number runs onUpgrade on the next open, which erases every cached row.
	 */
	private static final int DB_VER = 10;

	public LocalCacheSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATA_TABLE_CREATION_SCRIPT);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(LocalCacheSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Nothing is migrated: the table is dropped and onCreate builds an empty one.
		db.execSQL("DROP TABLE IF EXISTS " + DATA_TABLE);
		onCreate(db);

	}

}
