/*
 * Creates a new SimpleDateFormat on each call, because that class is not thread-safe. All times
 * use the device's default time zone and locale.
 */
package com.sina.free.sm.pro.support;

import android.text.Html;

import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time, size and text formats. A mail's time travels as "yyyy-MM-dd HH:mm:ss" in local time (the
 * head "time" attribute), the format the stand-in server uses too; formatTime and parseTime are
 * each other's inverse to the second.
 */
public class TimeUtils {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String formatTime(long millis) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
	}

	/**
	 * 0 when the text is missing or not in the time format.
	 */
	public static long parseTime(String text) {
		if (text == null)
			return 0;
		try {
			// parse accepts text that has extra characters after a complete time. Lenient parsing
			// also rolls out-of-range fields over, such as a minute of 61.
			return new SimpleDateFormat(TIME_FORMAT).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 0 when the text is missing or not a number.
	 */
	public static int toInt(String text) {
		if (text == null)
			return 0;
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12. A value beyond the int range
			// also gives 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The short date of a list row. */
	public static String formatListDate(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}

	/** For example 512B, 2.0K, 1.5M. */
	public static String formatSize(int bytes) {
		if (bytes < 1024)
			return bytes + "B";
		if (bytes < 1024 * 1024)
			return String.format("%.1fK", bytes / 1024f);
		return String.format("%.1fM", bytes / (1024f * 1024f));
	}

	public static String toPlainText(String html) {
		return Html.fromHtml(html).toString();
	}

	/** The work hours of the settings, for example 08:00-20:00. */
	public static String formatWorkTime() {
		SyncSettings settings = ProfileHelper.getProfile();
		// Splits each value into hours and minutes; for example, 510 and 1050 give 08:30-17:30.
		return String.format("%02d:%02d-%02d:%02d", settings.workStart / 60, settings.workStart % 60,
				settings.workEnd / 60, settings.workEnd % 60);
	}
}
