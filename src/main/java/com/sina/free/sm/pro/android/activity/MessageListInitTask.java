/*
 * Prepares SinaMessageList's first display. onPreExecute, on the UI thread, finds the large
 * spinner, installs an empty MessageListAdapter, shows the spinner, registers listeners and clears
 * mail notifications for folders 0 and 8. doInBackground reloads the folder. Afterwards,
 * ListInitDoneRunnable is posted to refresh the list and hide the spinner.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.MessageListAdapter;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.data.store.NotificationHelper;

import java.util.Collections;

class MessageListInitTask extends AsyncTask<Void, Void, Void> {

	final SinaMessageList activity;

	MessageListInitTask(SinaMessageList activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.reloadFolder();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}

	protected void onLoadFinished(Void data) {
		activity.handler.post(new ListInitDoneRunnable(this));
	}

	@Override
	protected void onPreExecute() {
		// progressLarge must be assigned here before it is made visible below;
		// ListInitDoneRunnable later relies on this same reference to hide it.
		activity.progressLarge = (ProgressBar) activity
				.findViewById(R.id.msg_list_init_loading);
		activity.adapter = new MessageListAdapter(activity, R.layout.gone,Collections.<MailItem>emptyList());
		activity.progressLarge.setVisibility(View.VISIBLE);
		activity.getListView().setOnCreateContextMenuListener(activity);
		activity.getListView().setOnScrollListener(activity);
		if (0 == activity.folder || 8 == activity.folder) {
			NotificationHelper.clearMailNotifications();
		}
	}
}
