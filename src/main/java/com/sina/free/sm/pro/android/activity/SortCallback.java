package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;
import com.sina.free.sm.pro.support.DialogFactory;

class SortCallback extends ActionCallback {
	final SinaMessageList messageList;
	final int index;
	SortCallback(SinaMessageList messageList, int index) {
		this.messageList = messageList;
		this.index = index;
	}

	@Override
	public void onConfirm() {
		// -1 means no choice was recorded, so pendingFolder and the current sort stay unchanged.
		if(DialogFactory.selectedChoice != -1){
			messageList.pendingFolder = DialogFactory.selectedChoice;
			messageList.applySort(messageList.pendingFolder,index);
		}
	}
}
