/*
 * Checks the user's account info in the background and, under event code 3100, reports an upgrade
 * through setResult only when the server returns a non-empty upgrade URL.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.callback.MailMessenger;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.response.UpgradeParser;

/**
 * 
 * 账号检测更新的ansyc任务类
 * 
 */
public class AccountCheckTask extends BaseTask {

	public AccountCheckTask(MailEventListener mailEventListener,
			Context context) {
		super(mailEventListener, context);
	}

	UpgradeParser accountInfo = null;

	/**
	 * 获取用户信息
	 * 
	 */
	private void loadAccountInfo() {
		try {
			UpgradeParser upgradeInfo = SessionManager.fetchUserInfo();
			if (upgradeInfo.getUpgradeUrl() != null
					&& upgradeInfo.getUpgradeUrl().length() > 0) {
				setResult(upgradeInfo);
			}
		} catch (Exception e) {
			// Only a NetworkException shows the error dialog; any other exception is dropped, and
			// no result is set.
			if (e instanceof NetworkException) {
				showErrorDialog();
			}
		}
	}

	/**
	 * Builds a MailMessenger with the generic error string and a MessageListHandlerProvider for
	 * this task, then fires its error path with no exception. showNetworkError reuses this method.
	 */
	private void showErrorDialog() {
		MessageListHandlerProvider provider = new MessageListHandlerProvider(
				this);
		MailMessenger mailMessenger = new MailMessenger(R.string.error,
				provider);
		mailMessenger.onError(null);
	}

	@Override
	protected int getEventCode() {
		return 3100;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) {
		checkAccount((Void[]) params);
	}

	protected void checkAccount(Void... vs) {
		loadAccountInfo();
	}

	@Override
	protected void showNetworkError() {
		showErrorDialog();
	}
}
