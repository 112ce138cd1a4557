/*
 * Receives the alarm's resume broadcast for AlarmMailChecker. It marks the owner resumed so the
 * watchdog skips its rearm, and runs the check on a ResumeThread away from the receiving thread.
 * With no strategy it asks SinaMailCheckService to restart instead.
 */
package com.sina.free.sm.pro.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;

class ResumeReceiver extends BroadcastReceiver {
	
	final AlarmMailChecker owner;

	ResumeReceiver(AlarmMailChecker owner) {
	    super();
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.resumed = true;
	    if (owner.strategy != null) {
	        new ResumeThread(this).start();
	    } else {
	        SinaMailCheckService.requestRestart(context, "EmailChecker is NULL");
	    }
	}
}
