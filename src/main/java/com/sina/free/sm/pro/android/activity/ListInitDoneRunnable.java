package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ListInitDoneRunnable implements Runnable {
	
	final MessageListInitTask task;
	
	ListInitDoneRunnable(MessageListInitTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		// resumed is set first, then the list refreshes and the large spinner hides.
		task.activity.resumed=true;
		task.activity.refreshList();
		task.activity.progressLarge.setVisibility(View.GONE);
		task.activity.updateTitle();
	}

}
