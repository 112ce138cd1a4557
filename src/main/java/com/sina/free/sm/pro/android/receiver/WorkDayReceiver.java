/*
 * Handles work-time boundary broadcasts whose "type" extra is "start_time" or "end_time", acting
 * only on a work day with workTimeOnly set. At start it requests a mail check if checking is
 * automatic and it is work time; at end it stops the service once the current minute reaches
 * workEnd.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.support.LoginUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Broadcast Receiver that handles work day syncing.
 * 
 */
public class WorkDayReceiver extends BroadcastReceiver {
	private static final String className = WorkDayReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		SyncSettings settings = ProfileHelper.getProfile();
		if (LoginUtil.isWorkDay() && settings.workTimeOnly) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			int endTime = settings.workEnd;
			int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 60
					+ cal.get(Calendar.MINUTE);
			if (type.equals("start_time")) {
				if (!settings.isManual()&&LoginUtil.isWorkTime()) {
					SinaMailCheckService.requestCheck(context, "enter work time");
				}
			} else if (type.equals("end_time")) {
				// Minutes since midnight: with workEnd 1080 (18:00), a broadcast at 17:59 gives
				// 1079 and does nothing, while one at 18:00 gives 1080 and stops.
				if (currentTime >= endTime) {
					SinaMailCheckService.requestStop(context, "leave work time");
				}
			}
		}
	}
}
