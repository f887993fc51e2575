/*
 * Builds the rows for a breakdown of bills: one map per requested key, each holding "name",
 * "amount" and "percent". Each map starts at zero. A grouped SQLite query over jzb_bills then
 * fills it in. The group column depends on kind. Result rows are matched to the maps by key with
 * hyphens ignored, and every amount is added to a running total. Each row then gets its share of
 * that total, and its key is replaced by a display name. getSql chooses what a key is, and getName
 * turns that key back into a label, so the two must agree on each kind.
 */
package com.welrotia.jzben.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrotia.jzben.Analytics;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsHelper {
	/**
	 * The output keeps the order of cols. Query rows whose key is not in cols still add to
	 * totalSum, so the listed percents can sum to less than 100%.
	 */
	public static ArrayList<HashMap<String, Object>> getData(Context context,
			String annotation, String kind, String condition, ArrayList<String> cols){
		double totalSum = 0;
		
		// Every requested key appears in the output even with no bills. Its "amount" stays the
		// string "0" until a row matches, and then it becomes a Float, so readers should go
		// through toString.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		for (String name: cols) {
        	HashMap<String, Object> item = new HashMap<String, Object>();
        	item.put("name", name);
        	item.put("amount", "0");
        	item.put("percent", "0%");
			data.add(item);
		}
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = getSql(kind, condition);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// rows without a matching entry are written to a throwaway map
			HashMap<String, Object> current = new HashMap<String, Object>();
			for (HashMap<String, Object> item: data) {
				Log.e("name", item.get("name").toString());
				Log.e("id", cursor.getString(0));
				// Hyphens are stripped on both sides, so a yyyy-MM-dd key matches the same day
				// written with or without hyphens.
				if (item.get("name").toString().replace("-", "").equals(cursor.getString(0).replace("-", ""))) {
					current = item;
					break;
				}
			}
			// GROUP BY gives one row per key, so a seeded item normally gets its amount once.
			current.put("amount", cursor.getFloat(1));
			totalSum += cursor.getFloat(1);
		}

		cursor.close();
		db.close();
		dbHelper.close();
		
		for (HashMap<String, Object> item: data) {
			float percent = 0;
			// Guards the division when there are no rows or the amounts cancel to zero.
			if (totalSum == 0) {
				item.put("percent","0%");
			} else {
				// Two decimals from the absolute amount and total, e.g. amount -25, total -200:
				// 250000/200 = 1250, rounded, /100 gives "12.5%".
				percent = (float)(Math.round(Math.abs(Float.valueOf(item.get("amount").toString())*10000)/Math.abs(totalSum)))/100;
				item.put("percent", percent+"%");
			}
			// The name is swapped only after matching, because matching needs the raw ids. A
			// missing record gives "".
			item.put("name", getName(context, kind, item.get("name").toString()));
		}
		return data;
	}
	
	private static String getName(Context context, String kind, String id) {
		String name;
		// Expense and income keys are both category ids. Day, month and year keys fall through to
		// the else branch and are shown as they are.
		if (kind.equals(Analytics.EXPENSE)||kind.equals(Analytics.INCOME)) {
			Catelog catelog = Catelog.getById(context, id);
			if (catelog == null)
				name = "";
			else
				name = catelog.getName();
		} else if (kind.equals(Analytics.ACCOUNT)) {
			Account account = Account.getById(context, id);
			if (account == null)
				name = "";
			else
				name = account.getName();
		} else if (kind.equals(Analytics.BORROWER)) {
			Borrower borrower = Borrower.getById(context, id);
			if (borrower == null)
				name = "";
			else
				name = borrower.getName();
		} else {
			name = id;
		}
		return name;
	}
	
	private static String getSql(String kind, String condition) {
		String column = "";
		String kindCondition = "";
		if (kind.equals(Analytics.EXPENSE)) {
			column = "catelog_id";
			kindCondition = " and kind = 'expense'";
		} else if (kind.equals(Analytics.INCOME)) {
			column = "catelog_id";
			kindCondition = " and kind = 'income'";
		} else if (kind.equals(Analytics.ACCOUNT)) {
			column = "account_id";
		} else if (kind.equals(Analytics.BORROWER)) {
			column = "borrower_id";
			kindCondition = " and ( kind = 'borrow' or kind = 'lend' or kind = 'repayin' or kind = 'repayout' )";
		} else if (kind.equals(Analytics.DAY)) {
			column = "date";
		} else if (kind.equals(Analytics.MONTH)) {
			column = "month";
		} else if (kind.equals(Analytics.YEAR)) {
			// Groups by the first four characters of the yyyyMM month column, which is the year.
			column = "substr(month,1,4)";
		}
		
		String sql;
		// SQLite total() returns a float and gives 0.0 rather than NULL.
		sql = "SELECT "+column+", total( amount) FROM jzb_bills";
		// The kind filter in kindCondition is added with or without a condition.
		if (condition.length() > 0)
			sql += " where "+condition+kindCondition;
		else
			sql += " where 1=1 "+kindCondition;
		// Transfers are left out for every kind, including account and day.
		sql += " and kind <> 'transfer'";
		sql += " GROUP BY " + column;
		
		return sql;
	}

}
