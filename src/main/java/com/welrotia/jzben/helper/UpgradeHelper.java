/*
 * Brings the app's working SQLite database in line with a bundled template database when the
 * stored version differs from the installed app's version code. Upgrade first copies the bundled
 * template to init.db, and also copies it to jzben.db if that file can't be opened. It then reads
 * both schemas from sqlite_master and creates tables that are new. Each table present in both is
 * rebuilt from the template's CREATE statement while the columns the two share keep their data.
 * Template triggers and indexes are replayed last, and the whole rebuild runs in one transaction.
 * Every database and helper opened here is closed at the end of Upgrade.
 */
package com.welrotia.jzben.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welrotia.jzben.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeHelper {

	/**
	 * The constructor replaces this default with the context's real database directory, so later
	 * copy and open paths follow the device's layout.
	 */
	private static String DB_PATH = "/data/data/com.welrotia.jzben/databases/";

	private static String DB_NAME = "jzben.db";
	
	private static String INIT_DB_NAME = "init.db";

	DatabaseHelper jzbenHelper ;
	
	Context context;
	
	/**
	 * Holds the version read by Upgrade; it stays "0" when jzb_settings can't be read.
	 */
	String dbVersion = "0";
	
	public UpgradeHelper(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		jzbenHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Streams the raw template resource into the databases directory under targetName in 1024-byte
	 * chunks, truncating any existing file; IO errors are logged, not thrown.
	 */
	private void  copyDatabase(String targetName){
		try {
			InputStream myInput = context.getResources().openRawResource(R.raw.init);
			String outFileName = DB_PATH + targetName;
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		}catch(IOException e){
			Log.e("CreateDatabase",e.toString());
		}
	}
	
	public void createDatabase(){
		// Runs on every call, so init.db always matches the template bundled with the installed
		// app.
		copyDatabase(INIT_DB_NAME);
		boolean dbExist = checkDataBase(DB_NAME);
		if (!dbExist) {
			DatabaseHelper myDbHelper = new DatabaseHelper(context);
			// Opening the database through the helper creates the databases directory and file,
			// which FileOutputStream needs before copyDatabase can write there.
			myDbHelper.getReadableDatabase();
			copyDatabase(DB_NAME);
			myDbHelper.close();
		}
	}

	public boolean checkDataBase() {
		return checkDataBase(DB_NAME);
	}
	
	/**
	 * Returns true only if the file opens read-only as SQLite; a missing or unreadable file throws
	 * SQLiteException and yields false.
	 */
	private boolean checkDataBase(String targetName) {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + targetName;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}
		
	/**
	 * Requires the template to hold the target schema; createDatabase runs first so both files
	 * exist before they are opened.
	 */
	public void Upgrade() {
		createDatabase();
		SQLiteDatabase db = jzbenHelper.getReadableDatabase();

		DatabaseHelper initHelper = new DatabaseHelper(context, "init.db");
		SQLiteDatabase initDb = initHelper.getReadableDatabase();

		Cursor cursor;
		
		try {
			String sql = "Select version from jzb_settings limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				dbVersion = cursor.getString(0);
			}
			cursor.close();
		}catch (SQLiteException e){
			dbVersion = "0";
		}
		
		//Read the package version of the application
		String appVersion = "1";
        String pkName = context.getPackageName();  
        try {  
        	// If the package lookup fails, appVersion stays "1". The two versions are then
        	// compared as case-insensitive strings, so "3" and "03" count as different.
        	appVersion = String.valueOf(context.getPackageManager().getPackageInfo(pkName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {  
        }  
		
		Log.i("dbVersion ", String.valueOf(dbVersion));
		Log.i("appVersion ", String.valueOf(appVersion));
		
		if(!dbVersion.equalsIgnoreCase(appVersion)){
			Log.e("Upgrade","need upgrade");
			String sql; 
			Map<String,SQLiteTable> olds = new HashMap<String,SQLiteTable>();
			sql = "SELECT name,sql FROM sqlite_master WHERE type='table' ORDER BY name;";
			cursor = db.rawQuery(sql, null);
			
			while(cursor.moveToNext()) {
				List<String> columns = new ArrayList<String>();
				String table = cursor.getString(0);
				String tableSql = cursor.getString(1);
				//No need to deal with the sqlite_sequence table
				if(!table.equalsIgnoreCase("sqlite_sequence") && !table.equalsIgnoreCase("android_metadata")){
					// Columns are taken as bracketed identifiers in the CREATE text: "CREATE TABLE
					// [jzb_x] ([id] TEXT,[name] TEXT)" gives [id] and [name]. The table's own
					// bracketed name and autoindex names are skipped, and names that are
					// unbracketed or quoted are not found.
					Pattern p = Pattern.compile("\\[[a-zA-Z0-9_]*\\]");
					Matcher m = p.matcher(tableSql);
					while(m.find()){
						int start = m.start();
						int end = m.end();
						String column = tableSql.substring(start,end);
						if(column.toLowerCase().startsWith("[sqlite_autoindex_")||column.equalsIgnoreCase("["+table+"]")){
							continue; 
						}
						columns.add(column);
					}
					SQLiteTable olddbt = new SQLiteTable();
					olddbt.setColumns(columns);
					olddbt.setSql(tableSql);
					olds.put(table, olddbt);
				}
			}
			cursor.close();
					
			Map<String,SQLiteTable> news = new HashMap<String,SQLiteTable>();
			List<String> triggers = new ArrayList<String>();
			
			// From the new schema only tables, triggers and indexes are used. Triggers and indexes
			// are kept aside and created after all tables; a table's own automatic index has no sql.
			sql = "SELECT name,sql,type FROM sqlite_master ORDER BY name;";
			cursor = initDb.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				String type = cursor.getString(2);
				// Indexes with null sql are SQLite's automatic ones and are recreated by the
				// CREATE TABLE itself.
				if(type.equalsIgnoreCase("trigger") || (type.equalsIgnoreCase("index") && cursor.getString(1) != null)){
					String tsql = cursor.getString(1);
					triggers.add(tsql);
				}else if(type.equalsIgnoreCase("table")){
					List<String> columns = new ArrayList<String>();
					String table = cursor.getString(0);
					String tableSql = cursor.getString(1);
					//No need to deal with the sqlite_sequence table
					if(!table.equalsIgnoreCase("sqlite_sequence") && !table.equalsIgnoreCase("android_metadata")){
						Pattern p = Pattern.compile("\\[[a-zA-Z0-9_]*\\]");
						Matcher m = p.matcher(tableSql);
						while(m.find()){
							int start = m.start();
							int end = m.end();
							String column = tableSql.substring(start,end);
							if(column.toLowerCase().startsWith("[sqlite_autoindex_")||column.equalsIgnoreCase("["+table+"]")){
								continue; 
							}
							columns.add(column);
						}
						SQLiteTable newdbt = new SQLiteTable();
						newdbt.setColumns(columns);
						newdbt.setSql(tableSql);
						news.put(table, newdbt);
					}
				}
			}
			cursor.close();
			
			Map<String,SQLiteTable> add = new HashMap<String,SQLiteTable>();
			Map<String,SQLiteTable> update = new HashMap<String,SQLiteTable>();
			
			// Tables only in the template go to add. For shared tables, oldColumns keeps the
			// template's columns that also exist in the old table, in template order.
			for(String table : news.keySet()){
				if(!olds.containsKey(table)){
					add.put(table,news.get(table));
				}else{
					List<String> oldColumns = new ArrayList<String>();
					for(String column : news.get(table).getColumns()){
						if(olds.get(table).getColumns().contains(column)){
							oldColumns.add(column);
						}
					}
					SQLiteTable updatedbt = news.get(table);
					updatedbt.setOldColumns(oldColumns);
					update.put(table, updatedbt);
				}
			}
						
			// Everything inside runs as one unit, so a failed statement leaves the old schema and
			// data intact.
			db.beginTransaction();
			try {
				for(String table : add.keySet()){
					db.execSQL(add.get(table).getSql());
				}
			
				//Move the data
				for(String table : update.keySet()){
					SQLiteTable dbt = update.get(table);
					Random rand = new Random();
					// The suffix is a random number from 100000 to 199999, so the temp name
					// becomes e.g. jzb_bills_temp_154321.
					String tempName = table+"_temp_"+(100000+rand.nextInt(100000));
					// Both the bracketed and the double-quoted forms of the table name in the
					// CREATE header are retargeted to the temp name.
					sql = dbt.getSql().replace("CREATE TABLE ["+table+"]", "CREATE TABLE ["+tempName+"]");
					sql = sql.replace("CREATE TABLE \""+table+"\"", "CREATE TABLE ["+tempName+"]");
					db.execSQL(sql);
					String oldColumnText = arrayToString(dbt.getOldColumns().toArray());
					// Only the shared columns are copied. Columns new in the template take their
					// defaults, and columns dropped from it lose their data.
					sql = "Insert Into ["+tempName+"] ("+oldColumnText+") Select " + oldColumnText + "From "+table+";";
					db.execSQL(sql);
					Log.e("sql",sql);
					// Dropping the old table also drops its indexes and triggers; they are
					// recreated from the template in the loop after this one.
					sql = "Drop Table " + table + ";";
					db.execSQL(sql);
					sql = "Alter Table ["+tempName+"] Rename To ["+table+"];";
					db.execSQL(sql);
					sql = "Update jzb_settings set version='"+appVersion+"'";
					db.execSQL(sql);
				}
				// Runs after every table exists, since triggers and indexes reference them.
				for(String triggersql : triggers){
					db.execSQL(triggersql);
				}
				db.setTransactionSuccessful();
			} finally {
				// Without setTransactionSuccessful this rolls the whole upgrade back.
				db.endTransaction();
			}

			
		}
		
		db.close();
		initDb.close();
		jzbenHelper.close();
		initHelper.close();
	}
	
	/**
	 * Joins elements with commas and no spaces, so ["[a]","[b]"] becomes "[a],[b]"; an empty array
	 * gives "".
	 */
	private String arrayToString(Object[] list){
		  StringBuilder result=new StringBuilder();
		  if(list.length>0){
			  for(int i=0;i<list.length-1;i++){
				  result.append(list[i]+",");
			  }
			  result.append(list[list.length-1]);
		  }
		  return result.toString();
	}
	
	/**
	 * Holds one table's CREATE statement, the columns parsed from it, and, for rebuilt tables, the
	 * columns it shares with the old schema.
	 */
	private class SQLiteTable{
		String sql;
		List<String> columns = new ArrayList<String>();
		List<String> oldColumns = new ArrayList<String>();
		
		public List<String> getColumns() {
			return columns;
		}
		public void setColumns(List<String> columns) {
			this.columns = columns;
		}
		public String getSql() {
			return sql;
		}
		public void setSql(String sql) {
			this.sql = sql;
		}
		public List<String> getOldColumns() {
			return oldColumns;
		}
		public void setOldColumns(List<String> oldColumns) {
			this.oldColumns = oldColumns;
		}
	}
}
