/*
 * Static helpers that convert between Date and the string forms used in queries: yyyy-MM-dd days,
 * yyyyMM months and yyyy-MM-dd HH:mm:ss timestamps. Each method builds its own SimpleDateFormat in
 * the default locale and time zone. Every method that parses catches the failure. String results
 * then come back "", deFormatDate returns the current time and getMaxDayOfMonth uses the current
 * month. Bad input therefore shows up as an empty or current value, not an exception. Calendar.add
 * does the day and month arithmetic, so carries into the next month or year are handled.
 */
package com.welrotia.jzben.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {
	
	/**
	 * A negative addDay goes back. Adding 1 to a month's last day gives the first of the next
	 * month.
	 */
	public static String getNewDay(String oldDate, int addDay) {
		String dateformat = "yyyy-MM-dd";
		String newDate = "";
        try
        {
            Calendar gcal = GregorianCalendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
            // The default format is lenient, so a day past the month's end rolls forward.
            // parse(String) also ignores trailing text, so a full timestamp yields its day.
            Date dt = sdf.parse(oldDate);
            gcal.setTime(dt);
            gcal.add(Calendar.DAY_OF_MONTH, addDay);
            dt = gcal.getTime();
            newDate = sdf.format(dt);
        }
        catch (Exception ex)
        {

        }
        return newDate;
    }
	
	public static String formatDateTime(Date date) {
		String dateformat = "yyyy-MM-dd HH:mm:ss";
		String newDate = "";
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);

            newDate = dateSimpleDateFormat.format(date);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }
	
	public static String getDate() {
		Date date = new Date();
		return formatDate(date);
	}
	
	public static String formatDate(Date date) {
		String dateformat = "yyyy-MM-dd";
		String newDate = "";
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);

            newDate = dateSimpleDateFormat.format(date);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }
	
	/**
	 * On failure it returns now, with the time of day, while a successful parse gives midnight.
	 */
	public static Date deFormatDate(String date) {
		String dateformat = "yyyy-MM-dd";
		Date newDate = new Date();
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);

            newDate = dateSimpleDateFormat.parse(date);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }
	
	public static String getDateWithWeekday() {
		Date date = new Date();
		// EEEE is the full weekday name in the default locale.
		String dateformat = "yyyy/MM/dd  (EEEE)";
		String newDate = "";
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);

            newDate = dateSimpleDateFormat.format(date);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }
	
	public static String getYear() {
		return String.valueOf( Calendar.getInstance().get( Calendar.YEAR ) );
    }
	
	public static String getMonth() {
		Date date = new Date();
		String dateformat = "yyyyMM";
		String newDate = "";
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);

            newDate = dateSimpleDateFormat.format(date);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }

	/**
	 * A negative addMonth goes back across years: -1 in January gives the previous year's
	 * December.
	 */
	public static String getMonth(int addMonth) {
		String dateformat = "yyyyMM";
		String newDate = "";
        try
        {
            Calendar gcal = GregorianCalendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
            Date dt = new Date();
            gcal.setTime(dt);
            gcal.add(Calendar.MONTH, addMonth);
            dt = gcal.getTime();
            newDate = sdf.format(dt);
        }
        catch (Exception ex)
        {

        }
        return newDate;
    }
	
	/**
	 * Turns a yyyy-MM-dd day into the yyyyMM month key that SumHelper compares against the month
	 * column.
	 */
	public static String formatMonth(String date) {
		String dateformat = "yyyy-MM-dd";
		String sformat = "yyyyMM";
		String newDate = "";
        try
        {
            SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateformat);
            Date dt = dateSimpleDateFormat.parse(date);

            SimpleDateFormat sdf = new SimpleDateFormat(sformat);
            newDate = sdf.format(dt);
        }
        catch (Exception ex)
        {
        }
        return newDate;
    }
	
	public static String getNowString(){
		return formatDateTime(new Date());
	}

	
	/**
	 * Moves by whole weeks, then picks the weekday inside that Calendar week, which starts on
	 * Sunday whatever the locale.
	 */
	public static String getDateOfLastWeekday(int lastWeek, int weekday){
		Calendar cal=Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.add(Calendar.DATE,lastWeek*7);//直接对天数进行相加即可跳到上周或者上上周等 
		// Worked example: on a Wednesday, (0, MONDAY) gives two days earlier and (1, SUNDAY) gives
		// the coming Sunday. On a Sunday, (0, MONDAY) gives the next day, because that Monday lies
		// in the same Sunday-first week.
		cal.set(Calendar.DAY_OF_WEEK,weekday);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
	
	public static int getMaxDayOfMonth(String yyyyMM){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM");
		
		Calendar calendar = new GregorianCalendar();
		Date date;
		try {
			date = sdf.parse(yyyyMM);
		} catch (ParseException e) {
			date = new Date();
		}
		calendar.setTime(date);
		// getActualMaximum takes leap years into account, so February gives 28 or 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
	}
}
