/*
 * Opens the local SQLite database "jalvilio" at version 1. When the database is first created, it
 * makes a supplier table and a hotArea table that stores an id, a name and coordinates. onUpgrade
 * is empty, so raising DB_VERSION runs no schema change.
 */
package com.jalvilio.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "jalvilio";
	
	public DBOpenHelper(Context context) {
		super(context,DB_NAME,null,DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists supplier(_id varchar(30),companyName varchar(30))";
		String sql2 = "create table if not exists hotArea(id varchar(30),areaName varchar(30),slatitude double,slongitude double)";
		db.execSQL(sql);
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
