/*
 * Updates an account in the background with the login progress prompt, handing only the first
 * Contact to AccountManager; a ProtocolException is thrown out of runInBackground to the base
 * task, and the outcome is reported under this task's event code.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Contact;

/**
 * 
 * Account 邮箱登陆异步类
 * 
 */
public class UpdateAccountTask extends BaseTask {

	public UpdateAccountTask(MailEventListener mailEventListener, Context context) {
		// The prompt is a string resource id, which selects the three-argument base constructor.
		super(mailEventListener, context, R.string.loginProgress);
	}

	@Override
	protected int getEventCode() {
		return 2200;
	}
	
	/**
	 * Only the first contact is used. An empty array throws ArrayIndexOutOfBoundsException, and
	 * extra contacts are ignored.
	 */
	protected void updateAccount(Contact... accounts) throws ProtocolException {
		AccountManager.updateAccount(accounts[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException {
		// The runtime array must be a Contact[].
		updateAccount((Contact[])params);
	}

}
