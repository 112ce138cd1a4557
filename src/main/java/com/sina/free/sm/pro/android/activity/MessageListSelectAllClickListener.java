/*
 * Click listener with no state of its own that passes every tap to the owning SinaMessageList.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class MessageListSelectAllClickListener implements View.OnClickListener {
	final SinaMessageList messageList;
	MessageListSelectAllClickListener(SinaMessageList messageList) {
		this.messageList = messageList;
	}

	@Override
	public void onClick(View v) {
		// Any click on the view toggles select-all on the owning list.
		messageList.toggleSelectAll();
	}
}
