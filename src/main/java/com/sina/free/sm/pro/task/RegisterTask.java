/*
 * Registers an account in the background under event code 2100 by passing the first Credentials
 * argument to SessionManager. A ProtocolException is not caught here and propagates out of
 * runInBackground.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Credentials;

public class RegisterTask extends BaseTask {

	public RegisterTask(MailEventListener mailEventListener, Context context) {
		super(mailEventListener, context, R.string.register);
	}

	@Override
	protected int getEventCode() {
		return 2100;
	}

	protected void registerAccount(Credentials... credentials)
			throws ProtocolException {
		// Only credentials[0] is used; any further arguments are ignored.
		SessionManager.registerAccount(credentials[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException {
		registerAccount((Credentials[]) params);
	}

}
