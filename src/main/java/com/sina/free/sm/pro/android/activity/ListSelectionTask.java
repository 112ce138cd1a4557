package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.ui.ActionCallback;
import com.sina.free.sm.pro.ui.DialogFactory;

class ListSelectionTask extends ActionCallback {
	final SinaMessageList messageList;
	final int index;
	ListSelectionTask(SinaMessageList messageList, int index) {
		this.messageList = messageList;
		this.index = index;
	}

	@Override
	public void applyResult() {
		// -1 means no choice was recorded, so pendingFolder and the current sort stay unchanged.
		if(DialogFactory.lastChoice != -1){
			messageList.pendingFolder = DialogFactory.lastChoice;
			messageList.applySort(messageList.pendingFolder,index);
		}
	}
}
