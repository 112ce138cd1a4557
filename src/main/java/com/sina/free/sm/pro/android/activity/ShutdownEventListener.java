/*
 * Ends the app process through SinaMail.exitProcess on event type 3200; every other type is
 * ignored.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.SinaMail;

final class ShutdownEventListener implements MailEventListener {
	@Override
	public void onEvent(int eventType, Object source) {
		switch (eventType) {
		case 3200:
			SinaMail.exitProcess();
			break;
		}
	}
}
