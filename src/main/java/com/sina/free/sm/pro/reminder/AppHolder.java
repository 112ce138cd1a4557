/*
 * Singleton that registers three repeating wake-up alarms with AlarmManager, each firing a
 * broadcast at a given hour and minute of the day: a twice-daily check sent to
 * CheckEmailExpireReceiver, and a daily start and a daily end sent to WorkDayReceiver with the
 * type extras "start_time" and "end_time". Callers set the static context, then call getInstance
 * and schedule with a tag that picks the alarm. The three schedulers share one static Calendar and
 * keep their PendingIntents in instance fields, so cancelAll can later remove whichever were
 * created.
 */
package com.sina.free.sm.pro.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.android.receiver.CheckEmailExpireReceiver;
import com.sina.free.sm.pro.android.receiver.WorkDayReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public final class AppHolder
{
	private static final String TAG = AppHolder.class.getSimpleName();
	/**
	 * Must be set before any schedule call, because every scheduler builds its Intent and looks up
	 * AlarmManager through it.
	 */
	public static Context context;

	/**
	 * Built once in the default time zone when the class loads and reused by every scheduler, so
	 * each call overwrites its fields.
	 */
	private static Calendar calendar;
	private static AlarmManager alarmManager;
	private PendingIntent startPendingIntent;
	private PendingIntent endPendingIntent;
	private PendingIntent emailExpirePendingIntent;
	private static AppHolder instance;
	
	static
	{
		TimeZone tz = TimeZone.getDefault();
		calendar = Calendar.getInstance(tz);
	}

	private AppHolder()
	{
	}

	/**
	 * Creates the instance on first use; synchronized so two threads can't each create one.
	 */
	public static synchronized AppHolder getInstance()
	{
		if (instance != null)
			return instance;
		else
		{
			instance = new AppHolder();
			return instance;
		}
	}

	private void scheduleEmailExpireCheck (int hour, int minute)
	{
		// Starts from now and replaces the time of day, keeping today's date: hour 9 and minute 30
		// give today at 09:30:00.000, even if that moment has already passed.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Intent intent = new Intent(context, CheckEmailExpireReceiver.class);
		
		intent.putExtra("type", "start_time");
		// The work-day start alarm also uses request code 0, but the two Intents name different
		// receivers, so they yield distinct PendingIntents.
		emailExpirePendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// repeat once every 12 hour
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, emailExpirePendingIntent);
	}
	
	private void scheduleWorkDayStart(int hour, int minute)
	{
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Intent intent = new Intent(context, WorkDayReceiver.class);
		intent.putExtra("type", "start_time");
		startPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(startPendingIntent);
		// repeat once every 24 hour
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startPendingIntent);
	}
	
	private void scheduleWorkDayEnd (int hour, int minute)
	{
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Intent intent = new Intent(context, WorkDayReceiver.class);
		
		intent.putExtra("type", "end_time");
		// Request code 1 keeps this apart from the start alarm's code 0 for the same receiver;
		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent so the new one carries the
		// current extras.
		endPendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(endPendingIntent);
		// repeat once every 24 hour
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, endPendingIntent);
	}
	
	/**
	 * Tag 5000 schedules the email check, 5100 the work-day start and 5200 the work-day end; any
	 * other tag does nothing.
	 */
	public void schedule (int tag, int hour, int minute)
	{
		switch (tag)
		{
			case 5000:
				scheduleEmailExpireCheck(hour, minute);
				break;

			case 5100:
				scheduleWorkDayStart(hour, minute);
				break;

			case 5200:
				scheduleWorkDayEnd(hour, minute);
				break;
		}
	}

	/**
	 * Cancels only alarms scheduled through this instance; a field that is still null was never
	 * scheduled and is skipped.
	 */
	public void cancelAll ()
	{
	    if (emailExpirePendingIntent != null)
            alarmManager.cancel(emailExpirePendingIntent);
	    if (startPendingIntent != null)
		    alarmManager.cancel(startPendingIntent);
		if (endPendingIntent != null)
			alarmManager.cancel(endPendingIntent);
	}
}
