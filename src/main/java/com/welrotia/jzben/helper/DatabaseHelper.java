package com.welrotia.jzben.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens jzben.db, or another file of the app's database folder by name. The tables come from the
 * bundled init database that UpgradeHelper copies in place, so onCreate and onUpgrade add nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "jzben.db";

	public DatabaseHelper(Context context) {
		this(context, DB_NAME);
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
