/*
 * Static helpers that parse date strings and epoch seconds from feeds, APIs and the database, and
 * reformat them for display or SQLite storage. Each call builds its own SimpleDateFormat with the
 * default locale and, unless set to UTC, the default time zone. Parse failures are printed, and
 * the result depends on the method: some return "" or the input, while others hand a null Date to
 * format, which then throws NullPointerException to the caller.
 */
package com.tormetia.culturarocafort.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility Class used to transform strings to dates and show them to the user
 * in the format you need.
 * 
 */
public class DateUtils {

	
	/**
	 * Multiplies seconds by 1000 to get the milliseconds Date expects, e.g. 60 becomes 60000 ms.
	 * The output ends with " h " and a trailing space.
	 */
	public static String convertFromInstagramDate(long dateSeconds) {
		String date = "";
		Date d = new Date(dateSeconds * 1000);
		try {
			SimpleDateFormat outFormat = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm 'h' ");
			date = outFormat.format(d);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;

	}

	/**
	 * Turns a database-style timestamp into display form; because formatting sits inside the try,
	 * a bad input yields "".
	 */
	public static String convertToPostDate(String pubDate) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = inFormat.parse(pubDate);
			SimpleDateFormat outFormat = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm 'h' ");
			newDate = outFormat.format(date);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newDate;
	}

	/**
	 * Behaves exactly like convertToPostDate.
	 */
	public static String convertToEventDate(String pubDate) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = inFormat.parse(pubDate);
			SimpleDateFormat outFormat = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm 'h' ");
			newDate = outFormat.format(date);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newDate;
	}

	/**
	 * The unquoted Z matches a numeric offset such as +0000, so the time is moved into the default
	 * zone. A parse failure leaves date null for the format call below.
	 */
	public static String convertToFacebookDate(String dateString) {

		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ");
		Date date = null;

		try {
			date = inFormat.parse(dateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		newDate = outFormat.format(date);
		return newDate;
	}

	/**
	 * Gives the same output as convertToFacebookDate for the same input.
	 */
	public static String convertFromFacebookDateToDatabaseTimestamp(
			String dateString) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ");
		Date date = null;

		try {
			date = inFormat.parse(dateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		newDate = outFormat.format(date);
		return newDate;
	}

	/**
	 * Tries the plain timestamp form first; the inner rethrow sends control to the outer catch,
	 * which tries the ISO UTC form with milliseconds. The output keeps only the day.
	 */
	public static String convertFacebookPhotoAlbumDate(String dateString) {
		// Falls back to the input string when it can't be formatted
		String newDate = dateString;
		Date date = null;

		try {
			SimpleDateFormat inFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				date = inFormat.parse(dateString);
			} catch (Exception ex) {
				ex.printStackTrace();
				// The ISO form is tried below
				throw ex;
			}
		} catch (Exception e) {
			SimpleDateFormat inFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			inFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				date = inFormat2.parse(dateString);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// If both parses failed, date is null, this throws, and the empty catch keeps the
			// input string.
			newDate = outFormat.format(date);
		} catch (Exception e) {

		}
		return newDate;
	}

	/**
	 * 'Z' is quoted, so it is matched as a literal letter; the time is read in UTC, which that
	 * letter stands for, and shown in the device's default zone.
	 */
	public static String convertFromZuluDate(String dateString) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;

		try {
			date = inFormat.parse(dateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SimpleDateFormat outFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm 'h' ");

		// With an unparseable input, date is null here and the format call throws.
		newDate = outFormat.format(date);
		return newDate;
	}

	/**
	 * Moves a UTC time into the device zone as a timestamp, e.g. T12:00:00.000Z in a UTC+2 zone
	 * becomes 14:00:00.
	 */
	public static String convertFromZuluDateToSQLiteFormat(String dateString) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;

		try {
			date = inFormat.parse(dateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		newDate = outFormat.format(date);
		return newDate;
	}

	public static String convertEventHeaderDateFormat(String fecha) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date testDate = null;
		try {
			testDate = sdf.parse(fecha);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// EEEE prints the full weekday name in the default locale's language.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd/MM/yyyy");
		String newFormat = formatter.format(testDate);

		return newFormat;
	}

	public static String getDate(String val) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date testDate = null;
		try {
			testDate = sdf.parse(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Drops the time part and keeps only day/month/year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String newFormat = formatter.format(testDate);
		return newFormat;
	}

	public static String getHours(String val) {
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;

		try {
			date = inFormat.parse(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Keeps only the 24-hour time with the " h " suffix.
		SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm 'h' ");

		String newDate = outFormat.format(date);
		return newDate;
	}

	public static String getDateTimeNow() {
		Date date = new Date();
		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newDate = outFormat.format(date);
		return newDate;
	}
	
	public static String getDateNow() {
		Date date = new Date();
		SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
		String newDate = outFormat.format(date);
		return newDate;
	}	
	
	public static String getTimeNow() {
		Date date = new Date();
		SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");
		String newDate = outFormat.format(date);
		return newDate;
	}
	
	public static String getMinutesNow() {
		Date date = new Date();
		SimpleDateFormat outFormat = new SimpleDateFormat("mm");
		String newDate = outFormat.format(date);
		return newDate;
	}	
	
	public static String getMinutesNowMinusFifteen() {
		Calendar cal = Calendar.getInstance();
		// 3600/4 is 900 seconds, i.e. fifteen minutes; Calendar handles crossing midnight, so
		// 00:10 gives 23:55.
		cal.add(Calendar.SECOND, -(3600/4));
		Date date = cal.getTime();
		SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");
		String newDate = outFormat.format(date);
		return newDate;
	}	
	
	public static String getHourNow() {
		Date date = new Date();
		// Two-digit 24-hour value, e.g. 09.
		SimpleDateFormat outFormat = new SimpleDateFormat("HH");
		String newDate = outFormat.format(date);
		return newDate;
	}	

	public static String convertDateFormat(String val) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date testDate = null;
		try {
			testDate = sdf.parse(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Parsing and formatting with the same lenient pattern normalizes the text: month 13 rolls
		// into January of the next year, and a day of 5 comes back as 05.
		return sdf.format(testDate);
	}

	public static String convertToNotificationDate(String pubDate) {
		String newDate = "";
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = inFormat.parse(pubDate);
			SimpleDateFormat outFormat = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm:ss");
			newDate = outFormat.format(date);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newDate;
	}

}
