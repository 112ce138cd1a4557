/*
 * Starts a DeleteTask for a folder or trash delete and holds the progress dialog and account
 * provider that the task reads and writes.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Dialog;

import com.sina.free.sm.pro.support.AccountProvider;

class MailDeleteHelper {
	final SinaMessageList messageList;
	AccountProvider mailManager;
	Dialog progressDialog;
	public MailDeleteHelper(SinaMessageList messageList){
		this.messageList = messageList;
		this.mailManager = AccountProvider.getInstance();
	}

	public void startDelete(int id,int mode){
		new DeleteTask(this,mode,id).execute();
	}
}
