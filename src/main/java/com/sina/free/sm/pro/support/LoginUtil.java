/*
 * Reads the schedule fresh from ProfileHelper on every call, so a settings change affects the next
 * check without a restart. initialize passes the work hours as they stand at the moment it is
 * called.
 */
package com.sina.free.sm.pro.support;

import android.content.Context;

import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.reminder.AppHolder;

import java.util.Calendar;

/**
 * The work schedule that decides whether mail is checked, from the stored settings. With "only in
 * work time" on (workTimeOnly), mail is checked on the days set in the work-day mask (workDays,
 * bit i for Calendar.DAY_OF_WEEK - 1, Sunday first) from the start (workStart) up to the end
 * (workEnd), both in minutes after midnight. With it off, mail is checked at any time.
 */
public class LoginUtil {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	/**
	 * Arms the alarms that follow the schedule: the mail-expiry check from midnight on, and the
	 * start and the end of the work day.
	 */
	public static void initialize() {
		SyncSettings settings = ProfileHelper.getProfile();
		AppHolder alarms = AppHolder.getInstance();
		alarms.schedule(5000, 0, 0);
		// Splits minutes after midnight into hour and minute; for example, a workStart of 510
		// schedules 8:30.
		alarms.schedule(5100, settings.workStart / 60, settings.workStart % 60);
		alarms.schedule(5200, settings.workEnd / 60, settings.workEnd % 60);
	}

	public static boolean isWorkDay() {
		SyncSettings settings = ProfileHelper.getProfile();
		// DAY_OF_WEEK counts Sunday as 1, so Sunday maps to bit 0 and Saturday to bit 6. A mask of
		// 62 therefore means Monday to Friday.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return !settings.workTimeOnly || (settings.workDays & (1 << day)) != 0;
	}

	public static boolean isWorkTime() {
		SyncSettings settings = ProfileHelper.getProfile();
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The end minute is excluded: with 480 to 1200, 19:59 counts as work time and 20:00 does
		// not.
		return !settings.workTimeOnly || (settings.workStart <= minutes && minutes < settings.workEnd);
	}
}
