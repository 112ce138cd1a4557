/*
 * Polling strategy: each check loads the current settings and passes them to
 * NotificationHelper.notifyNewItems. start runs one check at once; pause, resume, stop and
 * setListener do nothing. The interval is read from the global config on every call.
 */
package com.sina.free.sm.pro.check;

import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.support.Logger;

/**
 * @category 消息轮询策略
 */
public class PollCheck implements CheckStrategy {

	private final String TAG = PollCheck.class.getName();

	public void setListener(CheckListener listener) {

	}

	public void start() {
		checkNow();
	}
	
	public void pause() {
		
	}
	
	public void resume() {
		
	}

	public void stop() {
		
	}
	
	public void checkNow() {
		Logger.debug(TAG, "PollCheck OnCheck !!!");
		try {
			// Protocol and network failures are dropped, so a failed poll simply waits for the
			// next interval.
			NotificationHelper.notifyNewItems(MailDataFacade.loadSettings());
		} catch (ProtocolException e) {
		} catch (NetworkException e) {
		}
	}

	public int getInterval() {
		// The configured millisecond value is narrowed to int.
		return (int) PreferenceStore.loadGlobalConfig().getIntervalMillis();
	}
}
