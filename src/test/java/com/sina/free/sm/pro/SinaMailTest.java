/*
 * A single Robolectric test of the app's start and stop. It saves an account and marks the session
 * online, calls the application's onCreate, then polls until three alarms appear, because the
 * start work finishes on another thread. It checks the alarm times against today's clock, the
 * receiver's enabled state and the started service's action, then calls stopApp and checks that
 * each one is reversed.
 */
package com.sina.free.sm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.sina.free.sm.pro.android.receiver.WorkDayReceiver;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The process start: a logged-in session starts the background app, which enables the receivers,
 * asks for a mail check and arms the three schedule alarms; the stop undoes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaMailTest {

    /**
     * Today's date at the given hour and minute, with seconds and milliseconds zeroed, in the
     * default time zone; today(8, 0) is 08:00:00.000 local time, so the alarms must match to the
     * exact minute.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void aLoggedInStartArmsTheScheduleAndTheStopUndoesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppUtils.isRunning());
        Credentials account = new Credentials();
        account.loginName = "me@hosted.example";
        account.secret = "secret";
        PreferenceStore.saveAccount(account);
        SessionManager.setOnline(true);

        ((SinaMail) app).onCreate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Up to 200 polls of 50 ms, about 10 seconds, until three alarms are scheduled; if fewer
        // appear, the test goes on and fails on the set of times.
        for (int i = 0; i < 200 && alarms.getScheduledAlarms().size() < 3; i++) {
            Thread.sleep(50);
        }
        Set<Long> times = new HashSet<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every alarm must wake the device at an absolute wall-clock time.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            times.add(alarm.getTriggerAtMs());
        }
        // Expiry from midnight, the work day from 08:00 to 20:00 (the default settings).
        assertEquals(Set.of(today(0, 0), today(8, 0), today(20, 0)), times);
        assertTrue(AppUtils.isRunning());
        ComponentName workDay = new ComponentName(app, WorkDayReceiver.class);
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(workDay));
        assertEquals("com.free.sina.sm.pro.action.START_MAIL_CHECK_SERVICE",
                shadowOf(app).getNextStartedService().getAction());

        AppUtils.stopApp();
        assertFalse(AppUtils.isRunning());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(workDay));
        assertEquals("com.free.sina.sm.pro.action.STOP_MAIL_CHECK_SERVICE",
                shadowOf(app).getNextStartedService().getAction());
        // stopApp must leave ProfileHelper's flag set for takeFlag to read.
        assertTrue(ProfileHelper.takeFlag());
        // Any StartupThread still running is interrupted by class name so it does not carry over
        // into later tests in the same process.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("StartupThread")) {
                thread.interrupt();
            }
        }
    }
}
