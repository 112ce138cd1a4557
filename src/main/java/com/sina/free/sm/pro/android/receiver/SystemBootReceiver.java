/*
 * At boot, and only when an account exists, initialises PreferenceStore with the context before
 * reading the profile, then stops the app if startOnBoot is off. Any Throwable from stopping is
 * ignored, and other actions do nothing.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.SyncSettings;

/**
 * Broadcast Receiver that handles {@link Intent#ACTION_BOOT_COMPLETED} and
 * stops the app when it should not start on system boot.
 * 
 */
public class SystemBootReceiver extends BroadcastReceiver {

	private final String className = getClass().getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)&&SessionManager.getAccount()!=null) {
			PreferenceStore.init(context);
			SyncSettings settings = ProfileHelper.getProfile();
			if (!settings.startOnBoot) {
				try{
					AppUtils.stopApp();
				}catch(Throwable ex){
				}
			}
		}
	}
}
