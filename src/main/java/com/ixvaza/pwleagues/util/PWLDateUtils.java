/*
 * Parses yyyy-MM-dd date strings and formats Date values into short labels in the default locale.
 */
package com.ixvaza.pwleagues.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util Class to manage date and time operations
 */
public class PWLDateUtils {
		
	public static Date parseDayMonthYear(String dateString) throws ParseException {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return df.parse(dateString);
	}
	
	/**
	 * For example, "1990-03-15" is parsed and then rendered in the default locale's medium date
	 * style. Malformed input throws ParseException.
	 */
	public static String formatBirthdate(String dateString) throws ParseException {
		final DateFormat userReadableDateFormat = DateFormat.getDateInstance();
		return userReadableDateFormat.format(parseDayMonthYear(dateString));		
	}
	
	public static String getDayOfWeek(Date date) {
		final DateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
		return df.format(date);
	}
	
	public static String getDayAndMonth(Date date) {
		final DateFormat df = new SimpleDateFormat("d MMM", Locale.getDefault());
		return df.format(date);
	}
	
}
