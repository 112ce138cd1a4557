/*
 * Posted after the changed statuses are saved; it redraws the adapter's rows, then updates the
 * selection and the title.
 */
package com.sina.free.sm.pro.android.activity;

class MarkDoneRunnable implements Runnable {
	
	final MarkMessagesTask task;
	
	MarkDoneRunnable(MarkMessagesTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		task.activity.adapter.notifyDataSetChanged();
		task.activity.updateSelection();
		task.activity.updateTitle();
	}

}
