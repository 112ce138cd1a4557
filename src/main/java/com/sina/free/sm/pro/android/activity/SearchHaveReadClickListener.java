/*
 * Handles the search screen's folder-dependent bar button, which sends starred items, moves, or
 * marks read.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;

class SearchHaveReadClickListener implements View.OnClickListener {
	
	final SearchActivity activity;
	
	
	SearchHaveReadClickListener(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		// Folder 3 sends the starred items and clears every item's star, sent or not. Folder 4
		// moves, others mark read. The bar hides in every case.
		if (activity.folder == 3) {
			// Starred items are collected in list order. With none starred, sendMessages still
			// receives an empty array, as no size check is made.
			ArrayList<MailItem> selected = new ArrayList<MailItem>();
			for (int i = 0; i < activity.messages.size(); i++) {
				MailItem item = (MailItem) activity.messages.get(i);
				if (item.starred) {
					selected.add(item);
				}
				// Because the flag is cleared inside the loop, the selection is already reset when
				// the send runs.
				item.starred=false;
			}
			activity.sendMessages(selected.toArray(new MailItem[selected.size()]));
			
		} else if(activity.folder==4){
			activity.moveToFolder();
		}else{
			activity.markSelectedRead();
		}
		activity.hideBottomBar();
	}

}
