/*
 * Confirm callback for SinaMessageList's sort dialog. It reads DialogFactory's shared
 * selectedChoice and applies it to the folder captured at construction.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;
import com.sina.free.sm.pro.support.DialogFactory;

class SortCallback extends ActionCallback {
	final SinaMessageList messageList;
	final int folder;
	SortCallback(SinaMessageList messageList, int folder) {
		this.messageList = messageList;
		this.folder = folder;
	}

	@Override
	public void onConfirm() {
		// -1 means no choice was recorded, so pendingSort and the current sort stay unchanged.
		if(DialogFactory.selectedChoice != -1){
			// pendingSort is written before applySort, so the list holds the choice it is sorted
			// by.
			messageList.pendingSort = DialogFactory.selectedChoice;
			messageList.applySort(messageList.pendingSort,folder);
		}
	}
}
