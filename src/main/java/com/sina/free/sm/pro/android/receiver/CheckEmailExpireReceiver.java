/*
 * When the profile keeps mails for a positive number of days, computes the time that many days ago
 * and hands it to a CheckEmailExpireTask.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;

import java.util.Calendar;
import java.util.TimeZone;

public class CheckEmailExpireReceiver extends BroadcastReceiver {

	private final String className = CheckEmailExpireReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		SyncSettings settings = ProfileHelper.getProfile();
		if (settings.keepMails > 0) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			int expireDays = settings.keepMails > 0 ? settings.keepMails : -1;
			if (expireDays >= 0) {
				// Calendar is lenient by default, so on the 3rd with keepMails 7 the day -4 rolls
				// back into the previous month, seven days earlier at the same clock time.
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth - expireDays);
				long expireTime = cal.getTimeInMillis();
				new CheckEmailExpireTask(this, expireTime).execute();
			}
		}
	}
}
