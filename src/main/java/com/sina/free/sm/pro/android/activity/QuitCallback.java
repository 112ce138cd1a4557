/*
 * Dialog callback that hands control back to SinaMessageList on confirm; other ActionCallback
 * events keep their inherited behaviour.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class QuitCallback extends ActionCallback {
	
	final SinaMessageList activity;
	
	QuitCallback(SinaMessageList activity) {
		this.activity=activity;
	}

	@Override
	public void onConfirm() {
		// Confirming only notifies the handlers; no list reload happens here.
		activity.notifyHandlers();
	}

}
