/*
 * Reacts to the config-change broadcast by comparing the previous settings carried in the
 * "pre_config" extra with the freshly loaded global config, then restarting or stopping
 * SinaMailCheckService. A change in workTimeOnly is handled first and may return early. Otherwise
 * a fallback chain based on work day, work time and manual mode decides.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.support.LoginUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Broadcast Receiver that restarts or stops the mail check service when the
 * configuration changes.
 * 
 */
public class ConfigChangeReceiver extends BroadcastReceiver {

	private static final String className = ConfigChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.free.sina.sm.pro.action.CONFIG_CHANGE")) {
			SyncSettings settings = PreferenceStore.loadGlobalConfig();
			Bundle bundle = intent.getExtras();
			SyncSettings preSettings = (SyncSettings) bundle.getSerializable("pre_config");
			boolean isSwitchSilentMode = preSettings.workTimeOnly != settings.workTimeOnly;
			if (isSwitchSilentMode) {

				if (!settings.workTimeOnly) {
					SinaMailCheckService.requestRestart(context,
							"config changed: whole day");
					return;
				} else {
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					int startTime = settings.workStart;
					int endTime = settings.workEnd;
					// Times are minutes since midnight, so 9:30 gives 570. The strict comparisons
					// mean a change made exactly at workStart or workEnd does not count as inside
					// the window.
					int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 60
							+ cal.get(Calendar.MINUTE);
					if (startTime < currentTime && currentTime < endTime
							&& LoginUtil.isWorkDay() && !settings.isManual()) {
						SinaMailCheckService.requestRestart(context,
								"config changed");
						return;
					}
					if (!LoginUtil.isWorkTime()) {
						SinaMailCheckService.requestStop(context,
								"config changed: not at worktime");
						return;
					}
				}
			}
			// Order matters: a non-work day always stops first, then work time without manual mode
			// restarts, outside work time stops, and manual mode during work time stops.
			if (!LoginUtil.isWorkDay()) {
				SinaMailCheckService.requestStop(context,
						"config changed: not at workday");
			} else if (LoginUtil.isWorkTime() && !settings.isManual()) {
				SinaMailCheckService.requestRestart(context,
						"config changed:" );
			} else if (!LoginUtil.isWorkTime()) {
				SinaMailCheckService.requestStop(context,
						"config changed:");
			} else if (settings.isManual()) {
				SinaMailCheckService.requestStop(context,
						"config changed: manually check");
			}
		}
	}
}
