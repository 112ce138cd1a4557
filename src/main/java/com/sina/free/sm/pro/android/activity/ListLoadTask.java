/*
 * Loads the current folder's message list off the UI thread. onPreExecute shows the large spinner.
 * doInBackground builds a load intent, runs a FolderListLoader from index 0, stores the result in
 * activity.messages and posts ListApplyRunnable. On completion, LoadDoneRunnable is posted to hide
 * the spinner and update the title.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.sina.free.sm.pro.support.ListLoader;

class ListLoadTask extends AsyncTask<Void, Void, Void> {

	final SinaMessageList activity;

	ListLoadTask(SinaMessageList activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
			Intent intent = activity.buildIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER", null, -1, -1);
			ListLoader l = new FolderListLoader(this,0,intent);
			activity.messages=l.load();
			activity.handler.post(new ListApplyRunnable(this));
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}

	protected void onLoadFinished(Void data) {
		activity.handler.post(new LoadDoneRunnable(this));
	}

	@Override
	protected void onPreExecute() {
		activity.progressLarge.setVisibility(View.VISIBLE);
	}

}
