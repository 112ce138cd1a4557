/*
 * Performs SearchActivity's initial list load. onPreExecute binds views, reads the folder from the
 * launching intent, installs an empty SearchResultAdapter, shows the progress bar and clears mail
 * notifications for folders 0 and 8. doInBackground builds a folder load intent and calls loadList
 * from index 0. onPostExecute posts ListInitRunnable, which wires the listeners and hides the bar.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.SearchResultAdapter;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.data.store.NotificationHelper;

import java.util.Collections;

class MessageListLoadTask extends AsyncTask<Void, Void, Void> {
	
	final SearchActivity activity;
	
	MessageListLoadTask(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent intent = activity.buildFolderIntent(
				"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER",
				null, -1, -1);
		// loadList runs here on the background thread, with start index 0 and the freshly built
		// intent.
		activity
		.loadList(0, intent,true);
return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		 activity.handler.post(new ListInitRunnable(this));
	}

	@Override
	protected void onPreExecute() {
		// The views are touched here, on the UI thread, and the folder is known before the
		// notifications below are cleared.
		activity.bottomBar = activity.findViewById(R.id.message_oper_bar);
		activity.loadAnimations();
		activity.setupFolder(activity.getIntent());
		activity.bindViews();
		activity.adapter=new SearchResultAdapter(activity, R.layout.gone,Collections.<MailItem>emptyList());
		activity.progressBar=(ProgressBar)activity.findViewById(R.id.msg_list_init_loading);
		activity.progressBar.setVisibility(View.VISIBLE);
		// Folder codes 0 and 8 are the only ones whose mail notifications are cleared on entering
		// the list.
		if(0==activity.folder||8==activity.folder){
			NotificationHelper.clearMailNotifications();
		}
		if(0!=activity.folder&&6==activity.folder){
		}
	}

}
