/*
 * Runs a mail store operation for the search screen behind a progress dialog. onPreExecute builds
 * the dialog from DialogParams and stores it on the controller. doInBackground calls the
 * MailDataFacade operation chosen by the operation code. onPostExecute dismisses the dialog,
 * reloads the list from index 0 with the activity's last intent, and refreshes it.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.support.DialogFactory;

class MailOperationTask extends AsyncTask<Object, Object, Object> {

	final DeleteDialogController controller;
	final int operation;
	final int argument;

	MailOperationTask(DeleteDialogController controller,int operation,int argument) {
		this.controller=controller;
		this.operation=operation;
		this.argument=argument;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Operation 0 clears the folder named by argument, 1 deletes the mails marked deleted, and any
		// other value changes nothing before the reload.
		if(operation==0){
			MailDataFacade.clearFolder(argument);
		}else if(1==operation){
			MailDataFacade.deleteTrashed();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		controller.progressDialog.dismiss();	
		controller.activity.loadList(0,controller.activity.lastIntent,true);
		controller.activity.refreshList();
	}

	@Override
	protected void onPreExecute() {
		DialogParams params = controller.accountProvider.obtain();
		params.titleId=R.string.delete;
		params.message=R.string.delete;
		// The dialog is kept on the controller rather than in a local, so that onPostExecute can
		// reach it to dismiss it.
		controller.progressDialog= DialogFactory.create(11100, controller.activity,params);
		controller.progressDialog.show();
	}

}
