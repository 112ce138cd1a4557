/*
 * Runs MailDataFacade.deleteByTime(-1, expireTime) off the main thread with the cutoff computed by
 * CheckEmailExpireReceiver; any Throwable from the delete is swallowed, and the task always
 * returns null.
 */
package com.sina.free.sm.pro.android.receiver;

import android.os.AsyncTask;

import com.sina.free.sm.pro.data.store.MailDataFacade;

class CheckEmailExpireTask extends
		AsyncTask<Object, Object, Object> {
	final CheckEmailExpireReceiver receiver;
	final long expireTime;

	CheckEmailExpireTask(CheckEmailExpireReceiver receiver, long expireTime) {
		this.receiver = receiver;
		this.expireTime = expireTime;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			MailDataFacade.deleteByTime(-1, expireTime);
		} catch (Throwable ex) {
		}
		return null;
	}
}
