/*
 * Totals expense bills for today, yesterday, the current week or the current month. The date
 * filter is built from DateHelper strings and fed to one total() query on jzb_bills. The result is
 * returned as an absolute value rounded to two decimals, as a string.
 */
package com.welrotia.jzben.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public class SumHelper {
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;
	public static final int WEEK = 2;
	public static final int MONTH = 3;
	
	public static String getSummary(Context context, int type) {
		
		String date_condition = "";
		
		switch (type) {
			case TODAY:
				date_condition = " date='" + DateHelper.getDate() + "'";
				break;
			case YESTERDAY:
				date_condition = " date='" + DateHelper.getNewDay(DateHelper.getDate(), -1) + "'";
				break;
			case WEEK:

				// a week runs from Monday to Sunday; on Sunday, Monday lies in the previous calendar week
				Calendar c = Calendar.getInstance();
				c.setTime(new Date(System.currentTimeMillis()));
				if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
				{
					// On a Sunday this runs from the Monday six days earlier to today.
					date_condition = " date>='" + DateHelper.getDateOfLastWeekday(-1,Calendar.MONDAY) + "'"
							+ " and date<='" + DateHelper.getDateOfLastWeekday(0,Calendar.SUNDAY) + "'" ;

				}
				else{
					// On a Wednesday this runs from two days earlier to the coming Sunday.
					date_condition = " date>='" + DateHelper.getDateOfLastWeekday(0,Calendar.MONDAY) + "'"
							+ " and date<='" + DateHelper.getDateOfLastWeekday(1,Calendar.SUNDAY) + "'" ;
				}

				break;
			case MONTH:
				String month = DateHelper.getMonth();
				date_condition = " month='" + month + "'";
				break;
			
		}
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The day range compares text, which works because yyyy-MM-dd sorts in date order.
		String sql = "select total(amount) from jzb_bills where " + date_condition
				+ " and kind = 'expense'";
		Cursor cursor = db.rawQuery(sql, null);
		
		double sum;
		// An aggregate without GROUP BY returns one row, 0.0 when nothing matches.
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		} else {
			sum = 0;
		}
		cursor.close();
		
		// The sign is dropped so the summary shows a positive spend.
		sum = Math.abs(sum);
		
		db.close();
		dbHelper.close();
		
		// String.valueOf drops trailing zeros, so 12.5 shows as "12.5", not "12.50".
		return String.valueOf(NumberHelper.formatAmount(sum));
	}
}
