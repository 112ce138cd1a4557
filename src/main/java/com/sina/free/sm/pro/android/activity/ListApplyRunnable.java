package com.sina.free.sm.pro.android.activity;

import java.util.Vector;

class ListApplyRunnable implements Runnable {

	final ListLoadTask task;

	ListApplyRunnable(ListLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// markListRead runs on the loaded messages before they are replaced by an empty list.
		task.activity.markListRead();
		task.activity.messages = new Vector();
		task.activity.refreshList();
	}

}
