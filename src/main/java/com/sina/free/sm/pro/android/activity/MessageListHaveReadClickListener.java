/*
 * Handles the list screen's bottom-bar button, whose effect depends on the current folder number:
 * it sends, moves or toggles the read state of the selected items.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;

class MessageListHaveReadClickListener implements View.OnClickListener {
	
	final SinaMessageList activity;
	
	MessageListHaveReadClickListener(SinaMessageList activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.folder == 3) {
			ArrayList<MailItem> sendable = activity.getSendableSelected();
			// Folder 3 sends the sendable selected items; a null or empty selection shows an error
			// toast instead. Folder 4 moves, others toggle read. The bar hides in every case.
			if (sendable != null && sendable.size() > 0) {
				// The presized array is filled in selection order, so sendMessages gets exactly
				// the items that getSendableSelected returned.
				activity.sendMessages(sendable.toArray(new MailItem[sendable
						.size()]));
			} else {
				Toast.makeText(activity, R.string.email_toaddr_errant,
						Toast.LENGTH_SHORT).show();
			}
		} else if(activity.folder==4){
			activity.moveSelected();
		}else {
			activity.toggleReadSelected();
		}
		activity.hideOperBar();
	}

}
