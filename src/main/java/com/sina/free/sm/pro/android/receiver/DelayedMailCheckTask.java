/*
 * Debounces network and boot events on ConnStateReceiver's single-thread executor. Under eventLock
 * it waits up to five seconds. It then acts only if its stamp is still the latest, the profile is
 * not manual, it is both a work day and work time, and a session is logged in. On a new network
 * with the app running it closes client connections and restarts the check service; otherwise it
 * starts the app.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.Context;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.LoginUtil;

import java.util.concurrent.TimeUnit;

class DelayedMailCheckTask implements Runnable {

	final ConnStateReceiver receiver;
	final long eventTime;
	final boolean fromNewNetwork;
	final Context appContext;

	DelayedMailCheckTask(ConnStateReceiver receiver, long eventTime,
			boolean fromNewNetwork, Context appContext) {
		this.receiver = receiver;
		this.eventTime = eventTime;
		this.fromNewNetwork = fromNewNetwork;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		ConnStateReceiver.eventLock.lock();
		try {
			// With events t1 then t2, the t1 task sees a stamp of t2, before or after waiting, and
			// does nothing; only the t2 task acts.
			if (ConnStateReceiver.lastEventTime == eventTime) {
				// wait briefly; act only if no newer event arrived meanwhile
				ConnStateReceiver.eventCondition.await(5, TimeUnit.SECONDS);
				if (ConnStateReceiver.lastEventTime == eventTime
						&& !ProfileHelper.getProfile().isManual()
						&& LoginUtil.isWorkDay() && LoginUtil.isWorkTime()
						&& SessionManager.isLoggedIn()) {
					Logger.info(
							ConnStateReceiver.className,
							">>>>>>>>>>>>>>>>>>>>StartMailCheckService<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					if (fromNewNetwork && AppUtils.isRunning()) {
						ShangmailClient.closeConnections();
						SinaMailCheckService.requestRestart(appContext,
								"new data network");
					} else {
						AppUtils.startApp();
					}
					ConnStateReceiver.lastEventTime = 0;
				}
			}
		} catch (InterruptedException ex) {
		} finally {
			ConnStateReceiver.eventLock.unlock();
		}
	}
}
