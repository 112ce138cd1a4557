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
public class ChannelUpdateTask extends BaseTask {

	public ChannelUpdateTask(MailEventListener mailEventListener,
			Context context) {
		super(mailEventListener, context);
	}

	@Override
	protected int getEventCode() {
		return 2800;
	}
	
	/**
	 * Needs at least two settings. pair[0] and pair[1] are uploaded in that order, extras are
	 * ignored, and fewer than two throws.
	 */
	protected void saveChannelPair(SyncSettings... pair)
	throws ProtocolException {
		ProfileHelper.uploadProfiles(pair[0], pair[1]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException {
		// The runtime array must be a SyncSettings[].
		saveChannelPair((SyncSettings[])params);
	}

}
