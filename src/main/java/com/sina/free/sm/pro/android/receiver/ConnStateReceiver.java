/*
 * Handles connectivity, boot and package-replaced broadcasts while an account exists. Every event
 * stamps lastEventTime under eventLock. Connectivity and boot events hand a DelayedMailCheckTask
 * to a single-thread executor; that task acts only if its stamp is still the latest, so a burst of
 * network changes yields one check. A lost connection stops the mail check service at once, and
 * boot either starts the app or shuts the process down, depending on startOnBoot.
 */
package com.sina.free.sm.pro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.support.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Broadcast Receiver that handles changes to network connectivity state.
 * 
 */
public class ConnStateReceiver extends BroadcastReceiver {
	public static final String className = ConnStateReceiver.class.getName();
	/**
	 * Fair lock shared with DelayedMailCheckTask; eventCondition lets that task wait with the lock
	 * released, so onReceive can record newer events meanwhile.
	 */
	static final Lock eventLock = new ReentrantLock(true);
	static final Condition eventCondition = eventLock.newCondition();

	/**
	 * System.nanoTime() of the most recent event; DelayedMailCheckTask compares it with its own
	 * stamp and resets it to 0 after acting.
	 */
	static long lastEventTime;

	/**
	 * One worker thread, so delayed checks run one after another in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private void scheduleCheck(Context context, long eventTime,
			boolean fromNewNetwork, String reason) {
		DelayedMailCheckTask checkTask = new DelayedMailCheckTask(this,
				eventTime, fromNewNetwork, context);
		executor.execute(checkTask);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(className, "ConnextReceiver IntentAction +:"
				+ intent.getAction());
		// Without an account, no event is recorded or acted on.
		if (SessionManager.getAccount() == null) {
			return;
		}
		// remember the latest event so that only it triggers a delayed check
		eventLock.lock();
		long eventTime = -1;
		try {
			eventTime = System.nanoTime();
			lastEventTime = eventTime;
		} finally {
			eventLock.unlock();
		}

		if (ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction())) {
			try {
				NetworkInfo currentNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				boolean isFailover = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_IS_FAILOVER, false);
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				String extraInfo = intent
						.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
				String reason = intent
						.getStringExtra(ConnectivityManager.EXTRA_REASON);
				NetworkInfo otherNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
				Logger.info(className, "new network event, cur net:"
						+ currentNetworkInfo + ", is failover:" + isFailover
						+ ", is no conn:" + noConnectivity + ", extra info:"
						+ extraInfo + ", reason:" + reason + ", other net:"
						+ otherNetworkInfo);

				// Broadcasts that name another network, or whose current network is the MMS type,
				// are ignored; a null current network falls through to the stop branch.
				if (otherNetworkInfo == null
						&& (currentNetworkInfo == null || currentNetworkInfo
								.getType() != ConnectivityManager.TYPE_MOBILE_MMS)) {
					if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
						scheduleCheck(context, eventTime, true,
								"new data network");
					} else {
						Logger.info(className,
								"Network status changed current disconnected.");
						SinaMailCheckService.requestStop(context,
								"data connection lost");
					}
				}
			} catch (SecurityException e) {
				Logger.error(className, "", e);
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			boolean startOnSystemBoot = ProfileHelper.getProfile().startOnBoot;
			Logger.info(className,
					"startup On System Boot is " + startOnSystemBoot);
			if (startOnSystemBoot) {
				scheduleCheck(context, eventTime, false, "system bootup");
				AppUtils.startApp();
			} else {
				Logger.warn(className,
						"startup On System Boot is false Begin Shutdown....");
				// When start on boot is off, the app is stopped and then the whole process is
				// killed.
				AppUtils.stopApp();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			Logger.info(className, "Package Replaced");
		} else {
			Logger.info(className,
					"unexpected intent:" + intent.getAction());
		}
	}
}
