/*
 * Click listener that starts a reply to the mail shown in MessageView by calling its replyMail.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class MessageActionListener implements View.OnClickListener {
    final MessageView messageView;

	MessageActionListener(MessageView view) {
			messageView=view;
		}

		@Override
		public void onClick(View v) {
			messageView.replyMail();
		}
	}
