/*
 * Tests LoginUtil.isWorkDay and isWorkTime against the SyncSettings saved through ProfileHelper.
 * Before each test, the default time zone is replaced so that local time is just after 12:00, and
 * today's weekday index is taken. Each test then stores a day mask and a minute window placed
 * around noon, and asserts both checks. The zone is restored afterwards so that later tests run in
 * the real zone.
 */
package com.sina.free.sm.pro.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The work schedule that decides whether mail is checked, read from the stored settings. The
 * default time zone is set so that the local time is about noon, away from midnight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginUtilTest {
	private TimeZone savedZone;
	private int today;

	@Before
	public void noon() {
		PreferenceStore.init(RuntimeEnvironment.getApplication());
		savedZone = TimeZone.getDefault();
		// Minutes since UTC midnight, 0 to 1439, because the epoch starts at a UTC midnight. For
		// example, at 09:30 UTC this is 570.
		long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
		// The offset moves local time to noon. At 09:30 UTC it is 720 - 570 = 150 minutes; at
		// 23:00 UTC it is 720 - 1380 = -660 minutes. Seconds are dropped, so local time lands
		// between 12:00 and 12:01. The test windows leave an hour on each side, so a slow run
		// still falls inside them.
		TimeZone.setDefault(new SimpleTimeZone((int) (720 - utcMinutes) * 60000, "noon"));
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so today is 0 to 6, the bit index used
		// in the day masks. Calendar.getInstance reads the new default zone, so this is the local
		// day.
		today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Reads the stored profile, changes only the four work-time fields and saves it back. Start
	 * and end are minutes after local midnight.
	 */
	private void store(boolean workTimeOnly, int days, int startMinutes, int endMinutes) {
		SyncSettings settings = ProfileHelper.getProfile();
		settings.workTimeOnly = workTimeOnly;
		settings.workDays = days;
		settings.workStart = startMinutes;
		settings.workEnd = endMinutes;
		ProfileHelper.setProfile(settings);
	}

	@Test
	public void onAWorkDayMailIsCheckedInsideWorkHoursOnly() {
		// The mask marks only today, and the 11:00 to 13:00 window holds noon, so both checks are
		// expected to be true.
		store(true, 1 << today, 11 * 60, 13 * 60);
		assertTrue(LoginUtil.isWorkDay());
		assertTrue(LoginUtil.isWorkTime());

		// The first window starts after noon and the second ends before it, so noon falls outside
		// both on a work day.
		store(true, 1 << today, 13 * 60, 18 * 60);
		assertFalse(LoginUtil.isWorkTime());
		store(true, 1 << today, 8 * 60, 11 * 60);
		assertFalse(LoginUtil.isWorkTime());
	}

	@Test
	public void onADayOffMailIsNotChecked() {
		// 127 sets bits 0 to 6, which is every day; clearing today's bit leaves all days but
		// today. For example, with today = 3 the mask is 127 & ~8 = 119.
		store(true, 127 & ~(1 << today), 11 * 60, 13 * 60);
		assertFalse(LoginUtil.isWorkDay());
	}

	@Test
	public void withWorkTimeModeOffMailIsAlwaysChecked() {
		// The mode is off, the mask is empty and the window excludes noon, yet both checks are
		// expected to be true. So the flag alone decides, whatever the days and hours.
		store(false, 0, 13 * 60, 18 * 60);
		assertTrue(LoginUtil.isWorkDay());
		assertTrue(LoginUtil.isWorkTime());
	}
}
