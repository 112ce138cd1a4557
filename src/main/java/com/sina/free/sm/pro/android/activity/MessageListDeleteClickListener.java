package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class MessageListDeleteClickListener implements View.OnClickListener {
	final SinaMessageList messageList;
	MessageListDeleteClickListener(SinaMessageList messageList) {
		this.messageList = messageList;
	}

	@Override
	public void onClick(View v) {
		// folder 4 is the trash: outside it messages are moved there, inside it they are deleted
		if (messageList.folder != 4) {
			// With confirmDelete set, a dialog asks first; otherwise the move runs at once.
			if (messageList.confirmDelete)
				messageList.confirmTrashDelete(R.string.email_move_to_trash_notice);
			else
				messageList.deleteToTrash();
		} else {
			// Inside the trash the notice warns of deletion rather than a move.
			if (messageList.confirmDelete)
				messageList.confirmTrashDelete(R.string.email_delete_notice);
			else
				messageList.deleteSelected();
		}
	}
}
