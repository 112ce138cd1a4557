/*
 * Click listener that flips MessageView's toExpanded flag and makes the recipient text and its
 * button follow it.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class ToAddressToggleListener implements View.OnClickListener {
    final MessageView messageView;

	ToAddressToggleListener(MessageView view) {
			messageView=view;
		}

		@Override
		public void onClick(View v) {
			// The flag is flipped first, so each branch sets up the new state: expanded shows the
			// open icon and lets the text wrap over several lines.
			messageView.toExpanded=!messageView.toExpanded;
			if (messageView.toExpanded) {
				messageView.toAddrContextButton.setBackgroundResource(R.drawable.open);

				messageView.toAddrText.setSingleLine(false);
			}else {
				messageView.toAddrContextButton.setBackgroundResource(R.drawable.close);
				messageView.toAddrText.setSingleLine(true);
			}
			
		}
		
	}
