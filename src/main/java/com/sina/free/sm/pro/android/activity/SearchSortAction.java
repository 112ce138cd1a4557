/*
 * Confirm callback for the search sort dialog. It reads the chosen index from DialogFactory's
 * shared static and applies it to the folder fixed at construction.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;
import com.sina.free.sm.pro.support.DialogFactory;

class SearchSortAction extends ActionCallback {
	
	final SearchActivity activity;
	final int folder;
	
	SearchSortAction(SearchActivity activity,int folder) {
		this.activity=activity;
		this.folder=folder;
	}

	@Override
	public void onConfirm() {
		// A selectedChoice of -1 means no choice was recorded, so nothing is stored or sorted.
		if(DialogFactory.selectedChoice!=-1){
			// The index is kept in pendingPosition before sorting, so the activity holds the
			// choice it last applied.
			activity.pendingPosition=DialogFactory.selectedChoice;
			activity.sortMessages(activity.pendingPosition, folder);
		}
	}

}
