/*
 * Applies one status to every starred message off the UI thread. Each starred item gets its state
 * set to flag and its star cleared. The changed items are then saved in a single
 * MailDataFacade.updateStatuses call. UI updates go through the activity's Handler: a start
 * runnable before the work, a done runnable after saving, and a finish runnable at the end.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;

import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.data.store.MailDataFacade;

import java.util.ArrayList;
import java.util.List;

class MarkMessagesTask extends AsyncTask<Integer, MailItem, Void> {

	final SinaMessageList activity;
	final int flag;
	
	MarkMessagesTask(SinaMessageList activity, int flag) {
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			// marking works as a busy flag: while it is set, the marking loop is skipped.
			if (!activity.marking) {
				activity.marking = true;
				int size = activity.messages.size();
				List<MailItem> updated = new ArrayList<MailItem>();
				for (int i = 0; i < size; i++) {
					MailItem item = (MailItem) activity.messages.get(i);
					if (item.starred) {
						updated.add(item);
						item.state = flag;
						item.starred = false;
					}
				}
				MailDataFacade.updateStatuses(updated);
				activity.handler.post(new MarkDoneRunnable(this));
			}
		} finally {
			activity.marking = false;
			// This runs in the finally block, so the spinner is hidden even when the loop is
			// skipped or saving throws.
			activity.handler.post(new MarkFinishRunnable(this));
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		activity.handler.post(new MarkStartRunnable(this));
	}

}
