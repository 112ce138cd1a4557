/*
 * Posted once ListLoadTask completes; it hides the large spinner and updates the title on the
 * Handler's thread.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class LoadDoneRunnable implements Runnable {
	
	final ListLoadTask task;
	
	LoadDoneRunnable(ListLoadTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		task.activity.progressLarge.setVisibility(View.GONE);
		task.activity.updateTitle();
	}

}
