/*
 * Runs SearchActivity's bulk action after a notice is confirmed: the trash notice moves the
 * selected mails, the delete notice deletes them, and the empty-trash notice calls
 * dispatchAction(4, 1); cancelling does nothing.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.ActionCallback;

class SearchNoticeConfirmAction extends ActionCallback {
	final int noticeId;
    final SearchActivity activity;

	SearchNoticeConfirmAction(SearchActivity activity,int noticeId) {
			this.activity=activity;
			this.noticeId=noticeId;
		}

		@Override
		public void onConfirm() {
			if (noticeId == R.string.email_move_to_trash_notice) 
				activity.moveSelectedMessages();
			else if (noticeId == R.string.email_delete_notice) 
				activity.deleteMessages();
			else if (noticeId == R.string.email_delete_all_in_trash_notice) {
				activity.dispatchAction(4, 1);
			}
		}

		@Override
		public void onCancel() {
			
		}
		
	}
