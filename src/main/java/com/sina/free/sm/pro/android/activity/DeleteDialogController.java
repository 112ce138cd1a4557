/*
 * Holds the search activity, the account provider and a progress dialog slot that
 * MailOperationTask fills and later dismisses. Each runOperation call starts one new task, passing
 * mode as the task's operation and actionId as its argument.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Dialog;

import com.sina.free.sm.pro.support.AccountProvider;

class DeleteDialogController {
	
	final SearchActivity activity;
	Dialog progressDialog;
	AccountProvider accountProvider;
	
	public DeleteDialogController(SearchActivity activity) {
		this.activity=activity;
		this.accountProvider = AccountProvider.getInstance();
	}
	
	public void runOperation(int actionId,int mode){
		new MailOperationTask(this,mode,actionId).execute();
	}

}
