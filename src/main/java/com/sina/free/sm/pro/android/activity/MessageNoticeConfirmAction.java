/*
 * Runs MessageView's action once the user confirms a notice: the move-to-trash notice moves the
 * mail to trash, the delete notice deletes it forever, and any other notice id does nothing.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.ActionCallback;

class MessageNoticeConfirmAction extends ActionCallback {
	final int noticeId;
    final MessageView messageView;
 
	MessageNoticeConfirmAction(MessageView view,int noticeId) {
			this.noticeId=noticeId;
			messageView=view;
		}

		@Override
		public void onConfirm() {
			if (noticeId == R.string.email_move_to_trash_notice) 
				messageView.moveToTrash();
			else if (noticeId == R.string.email_delete_notice) 
				messageView.deleteForever();
			
			
		}
		
	}
