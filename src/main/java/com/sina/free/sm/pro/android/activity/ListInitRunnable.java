/*
 * Finishes SearchActivity's initial load on the Handler's thread. It refreshes the list and
 * registers the activity as the context-menu, scroll and item-selected listener. It then marks the
 * activity resumed, hides the progress bar and updates the title.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ListInitRunnable implements Runnable {
	
	final MessageListLoadTask task;
	
	ListInitRunnable(MessageListLoadTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		task.activity.refreshList();
		task.activity.getListView().setOnCreateContextMenuListener(task.activity);
		task.activity.getListView().setOnScrollListener(task.activity);
		task.activity.getListView().setOnItemSelectedListener(task.activity);
		task.activity.resumed=true;
		task.activity.progressBar.setVisibility(View.GONE);
		task.activity.updateTitle();
	}

}
