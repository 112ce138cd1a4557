/*
 * Subscribes to folders in the background under event code 2400 by passing the first List argument
 * to FolderHelper.syncFolders. A ProtocolException propagates out of runInBackground.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.FolderHelper;
import com.sina.free.sm.pro.f.ProtocolException;

import java.util.List;

/**
 * 
 * 邮箱订阅 ansyc任务类
 * 
 */
public class SubscribeTask extends BaseTask {
	public SubscribeTask(MailEventListener mailEventListener, Context context) {
		super(mailEventListener, context, R.string.subscriptioning);
	}

	@Override
	protected int getEventCode() {
		return 2400;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException {
		subscribeLists((List[]) params);
	}

	protected void subscribeLists(List... args)
			throws ProtocolException {
		// Only args[0] is used; further lists are ignored.
		FolderHelper.syncFolders(args[0]);
	}
}
