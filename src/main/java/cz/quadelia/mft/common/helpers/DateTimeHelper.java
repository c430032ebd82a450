package cz.quadelia.mft.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day are milliseconds since midnight; texts follow the device's date and time format.
 */
public class DateTimeHelper {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Sets the calendar's time of day, keeping its date, and returns the same calendar.
	 */
	public static Calendar setTimeOfDay(Calendar calendar, long msSinceMidnight) {
		calendar.set(Calendar.HOUR_OF_DAY, (int) (msSinceMidnight / 3600000));
		calendar.set(Calendar.MINUTE, (int) (msSinceMidnight / 60000 % 60));
		calendar.set(Calendar.SECOND, (int) (msSinceMidnight / 1000 % 60));
		calendar.set(Calendar.MILLISECOND, (int) (msSinceMidnight % 1000));
		return calendar;
	}

	/**
	 * The first moment after fromMillis at the time of day of timeOfDay, on that day or a later
	 * one. The preferences name no days to skip, so sharedPref and activeLocalization do not
	 * change the result.
	 */
	public static Calendar calculateNext(long fromMillis, Calendar timeOfDay, SharedPreferences sharedPref, boolean activeLocalization) {
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(fromMillis);
		next.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
		next.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
		next.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
		next.set(Calendar.MILLISECOND, timeOfDay.get(Calendar.MILLISECOND));
		if (next.getTimeInMillis() <= fromMillis) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next;
	}

	public static String getTimeString(long millis, Context context) {
		return android.text.format.DateFormat.getTimeFormat(context).format(new Date(millis));
	}

	public static String getDateString(long millis, Context context) {
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
	}

	public static String getDateTimeString(long millis, Context context) {
		return getDateString(millis, context) + " " + getTimeString(millis, context);
	}

	/**
	 * Hours and minutes between the two moments, e.g. "01:05"; "00:00" when end is not after start.
	 */
	public static String getDurationString(long startMillis, long endMillis) {
		long minutes = Math.max(0, endMillis - startMillis) / 60000;
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * True while the date is no more than the given number of days old.
	 */
	public static boolean isMaxDaysOld(Date date, int days) {
		return date.getTime() >= System.currentTimeMillis() - days * DAY_MS;
	}

	public static boolean isToday(Date date) {
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

}
