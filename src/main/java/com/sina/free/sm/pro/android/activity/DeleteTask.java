/*
 * Runs a mail delete off the main thread while a progress dialog is shown, then reloads the
 * message list. MailDeleteHelper creates it, onPreExecute builds the dialog and stores it in the
 * helper, doInBackground calls MailDataFacade for the chosen mode, and onPostExecute dismisses
 * that same dialog before reloading and refreshing SinaMessageList.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.support.DialogFactory;

class DeleteTask extends AsyncTask<Object, Object, Object> {
	final int mode;
	final int id;
	final MailDeleteHelper controller;
	DeleteTask(MailDeleteHelper controller, int mode, int id) {
		this.controller = controller;
		this.mode = mode;
		this.id = id;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// mode 0 clears the folder id, mode 1 deletes the mails marked deleted
		if (mode == 0) {
			MailDataFacade.clearFolder(id);
		} else if (1 == mode) {
			MailDataFacade.deleteTrashed();
		}
		// A mode other than 0 or 1 does no work here, yet the dialog still closes and the list
		// still reloads.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		controller.progressDialog.dismiss();
		controller.messageList.loadMessages(0,controller.messageList.queryIntent,true);
		controller.messageList.refreshList();
	}

	@Override
	protected void onPreExecute() {
		DialogParams params = controller.mailManager.obtain();
		params.titleId = R.string.delete;
		params.message = R.string.delete;
		controller.progressDialog = DialogFactory.create(11100, controller.messageList, params);
		controller.progressDialog.show();
	}
}
