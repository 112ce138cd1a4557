/*
 * For the new-item broadcast, takes the changed-item flags from the intent's serializable extra
 * and starts a new ItemsUpdateThread, so the refreshes run off the receiver's thread; other
 * actions are ignored.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.model.NotifySettings;

/**
 * Broadcast Receiver that handles new item notifications and updates the
 * changed items in the background.
 * 
 */
public class PushEventReceiver extends BroadcastReceiver {
	private final String className = PushEventReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.free.sina.sm.pro.action.NEW_ITEM_ARRIVED")){
			NotifySettings items = (NotifySettings) intent.getSerializableExtra("com.free.sina.sm.pro.data.CHANGED_ITEMS");
			ItemsUpdateThread updateThread = new ItemsUpdateThread(this, items);
			updateThread.start();
		}
	}

	
}
