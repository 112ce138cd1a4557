/*
 * Refreshes the search list for SearchMarkTask: it notifies the adapter, then updates the
 * selection and the title.
 */
package com.sina.free.sm.pro.android.activity;

class RefreshListRunnable implements Runnable {
    final SearchMarkTask task;

	RefreshListRunnable(SearchMarkTask task) {
			this.task=task;
		}

		@Override
		public void run() {
			task.activity.adapter.notifyDataSetChanged();
			task.activity.updateSelection();
			task.activity.updateTitle();
		}
		
	}
