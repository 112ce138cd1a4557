/*
 * Push strategy over a TunnelConnection. start launches a MonitorThread, opens the connection and
 * starts a ListenThread that feeds each line to handleMessage; checkNow sends a heartbeat and arms
 * the monitor, or calls start again while disconnected. A T: line signals the monitor, may raise
 * or lower the heartbeat interval and informs the listener, which makes AlarmMailChecker rearm its
 * alarm. N: lines flag the kind of data changed and trigger a notification; C:DESTROY resets app
 * data. start, stop, pause, resume and checkNow synchronize on the instance.
 */
package com.sina.free.sm.pro.check;

import com.sina.free.sm.pro.SinaMail;
import com.sina.free.sm.pro.android.activity.CleanData;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.net.TunnelConnection;
import com.sina.free.sm.pro.model.NotifySettings;
import com.sina.free.sm.pro.support.Logger;

import java.io.IOException;

/**
 * @category 消息推送策略
 */
public class PushCheck implements CheckStrategy {

	public static final String TAG = PushCheck.class.getName();
	private static final byte[] LOCK = new byte[0];
	private ListenThread listenThread;
	private MonitorThread monitorThread;
	/**
	 * Package-visible so ListenThread and MonitorThread can read it; stop sets it to null, which
	 * also ends ListenThread's loop.
	 */
	TunnelConnection connection;
	private CheckListener listener;
	/**
	 * In seconds, starting from the stored value; getInterval turns it into milliseconds.
	 */
	private int heartbeatSeconds = PreferenceStore.getHeartbeatInterval();
	/**
	 * Static, so the one-second throttle in handleMessage is shared by every instance.
	 */
	private static long lastSent = 0;
	private boolean paused = false;

	private void setHeartbeat(int seconds) {
		// Values below 120 are raised: T:60 gives 120 and T:300 gives 300. The store and the
		// connection timeout are updated only when the value changes.
		seconds = Math.max(seconds, 120);
		if (heartbeatSeconds != seconds) {
			PreferenceStore.setHeartbeatInterval(seconds);
			TunnelConnection.timeout = seconds;
			heartbeatSeconds = seconds;
		}
	}
	
    void handleMessage(String message) {
	    NotifySettings settings = new NotifySettings();
		if (message.startsWith("T:")) {
			// The line starts with T:, so index is never -1. A bare T: or a non-number fails to
			// parse, is logged and leaves 120.
			int index = message.lastIndexOf(":");
			int seconds = 120;
			if (index != -1) {
				try {
					seconds = Integer.parseInt(message.substring(index + 1));
				} catch (NumberFormatException ex) {
					Logger.error(TAG, "NumberFormatException", ex);
				}
			}
			Logger.debug(TAG, "recv new HB interval:" + seconds);
			if (monitorThread != null)
				monitorThread.signalBeat();
			setHeartbeat(seconds);
			notifyListener();
		} else if (message.equalsIgnoreCase("N:ACCOUNT")) {
			Logger.debug(TAG, "recv account change");
			settings.setAccountChanged(true);
		} else if (message.equalsIgnoreCase("N:CAPABILITYCONFIG")) {
			settings.setCapabilityConfigChanged(true);
		} else if (message.equalsIgnoreCase("N:CONFIGURATION")) {
			settings.setConfigurationChanged(true);
		} else if (message.equalsIgnoreCase("N:FILTER")) {
			settings.setFilterChanged(true);
		} else if (message.equalsIgnoreCase("N:MESSAGE")) {
			try {
				settings.setMessageChanged(true);
			} catch (Exception e) {	}
		} else if (message.equalsIgnoreCase("C:DESTROY")) {
			CleanData.resetAll(SinaMail.appContext);
		}
		// Any flagged change notifies at once. Other lines, such as heartbeats or C:DESTROY,
		// notify with empty settings only when more than 1000 ms have passed since the previous
		// such line. lastSent is updated every time, so with lines at 0, 800 and 1600 ms only the
		// first notifies.
		if(settings != null && settings.hasAnyChanged() > 0) {
			NotificationHelper.notifyNewItems(settings);
		} else { // do not start a new thread here.
			if (System.currentTimeMillis() - lastSent > 1000) {
				NotificationHelper.notifyNewItems(settings);
			} 
			lastSent = System.currentTimeMillis();
		}
	}

	private void startListening() {
		// Leaves listenThread null, so the check below always starts a new thread.
		stopListening();

		if (listenThread == null) {
			listenThread = new ListenThread(this);
			listenThread.start();
		}
	}

	private void stopListening() {
		if (listenThread != null) {
			listenThread.shutdown();
			listenThread = null;
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onHeartbeat();
		}
	}

	public int getInterval() {
		return heartbeatSeconds * 1000;
	}

	public void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/**
	 * On any failure the connection is closed and dropped and the monitor stopped, so the next
	 * checkNow finds no connection and calls start again.
	 */
	public synchronized void start() {
		try {
			if (monitorThread == null) {
				monitorThread = new MonitorThread(this);
				monitorThread.start();
			}
			if (connection == null) {
				connection = TunnelConnection.getInstance();
			}
			connection.open();
			startListening();
		} catch (Exception ex) {
			// ignore, reset
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (monitorThread != null) {
				monitorThread.stopMonitoring();
				monitorThread = null;
			}
		}
	}
	
	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		if (listenThread != null)
			listenThread.interrupt();
	}

	/**
	 * The monitor is stopped first, which blocks for about a second. Clearing running next makes a
	 * failing read in ListenThread close rather than reopen. The connection is then closed and set
	 * to null, and stopListening interrupts the listener.
	 */
	public synchronized void stop() {
		// Stop the monitoring
		if (monitorThread != null) {
			monitorThread.stopMonitoring();
			monitorThread = null;
		}
		// Stop the listening thread
		if (listenThread != null) {
			listenThread.running = false;
		}
		if (connection != null)
			connection.close();
		connection = null;
		stopListening();
	}

	public synchronized void checkNow() {
		try {
			if (connection != null && connection.isConnected()) {
				connection.sendHeartbeat();
				// If sendHeartbeat throws, expectBeat is skipped and the IOException is dropped;
				// the next checkNow tries again.
				monitorThread.expectBeat();
			} else {
				start();
			}
		} catch (IOException ex) { // ignore
		}
	}
}
