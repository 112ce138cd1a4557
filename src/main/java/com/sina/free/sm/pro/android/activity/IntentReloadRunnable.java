/*
 * Replays an intent on the message list in a fixed order: it handles the intent's action, reloads
 * the folder and refreshes the list. After that, it starts the app if AppUtils reports that the
 * app is not running.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;

import com.sina.free.sm.pro.data.AppUtils;

class IntentReloadRunnable implements Runnable {
	
	final SinaMessageList activity;
	final Intent intent;
	
	
	IntentReloadRunnable(SinaMessageList activity,Intent intent) {
		this.activity=activity;
		this.intent=intent;
	}

	@Override
	public void run() {
		activity.handleAction(intent);
		activity.reloadFolder();
		activity.refreshList();
		if (!AppUtils.isRunning()) {
	    	AppUtils.startApp();
	    }
	}

}
