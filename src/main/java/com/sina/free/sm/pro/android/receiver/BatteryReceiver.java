/*
 * Stops the mail check service when the battery runs low, and requests a new check once the
 * battery recovers or power is connected, but only after such a low-battery stop.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;

/**
 * Broadcast Receiver that handles changes to battery and charging state.
 * 
 */
public class BatteryReceiver extends BroadcastReceiver {

	private final String className = BatteryReceiver.class.getName();

	/**
	 * Static, so the low-battery state survives across receiver instances; it is cleared before
	 * the check request, so a later okay or power event does not request again.
	 */
	private static boolean wasBatteryLow = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			SinaMailCheckService.requestStop(context, "battery low");
			wasBatteryLow = true;
		} else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
			if (wasBatteryLow) {
				wasBatteryLow = false;
				SinaMailCheckService.requestCheck(context, "battery ok");
			}
		} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			if (wasBatteryLow) {
				wasBatteryLow = false;
				SinaMailCheckService.requestCheck(context, "power connected");
			}
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
		}

	}
}
