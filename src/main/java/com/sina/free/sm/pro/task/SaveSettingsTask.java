/*
 * Uploads sync settings through ProfileHelper in the background; it passes no prompt id, so it
 * uses the two-argument base constructor, and it reports under its own event code.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.SyncSettings;

/**
 * 
 * 保存邮箱配置测试的ansyc任务类
 * 
 */
public class SaveSettingsTask extends BaseTask {

	public SaveSettingsTask(MailEventListener mailEventListener,
			Context context) {
		super(mailEventListener, context);
	}

	@Override
	protected int getEventCode() {
		return 2800;
	}
	
	/**
	 * Needs at least two settings, the new and the old; fewer than two throws. Only pair[0], the
	 * new settings, is uploaded.
	 */
	protected void saveSettings(SyncSettings... pair)
	throws ProtocolException {
		// Both elements are passed, pair[0] then pair[1]; any third or later element is ignored.
		ProfileHelper.uploadProfiles(pair[0], pair[1]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException {
		// The runtime array must be a SyncSettings[].
		saveSettings((SyncSettings[])params);
	}

}
