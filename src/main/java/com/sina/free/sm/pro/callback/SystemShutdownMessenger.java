/*
 * Posts a shutdown signal to the provider's current handler as a bare message with the fixed what.
 * The data argument is not put into the message, and with no handler no signal is sent.
 */
package com.sina.free.sm.pro.callback;

import android.os.Handler;

/**
 * Tells the handler of a HandlerProvider that the app shuts down: an empty message with what.
 */
public class SystemShutdownMessenger {
	private final HandlerProvider provider;
	private final int what;

	public SystemShutdownMessenger(HandlerProvider provider, int what) {
		this.provider = provider;
		this.what = what;
	}

	public void send(Object data) {
		Handler handler = provider.getHandler();
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
