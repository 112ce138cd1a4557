package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class CcAddressToggleListener implements View.OnClickListener {
    final MessageView messageView;

	CcAddressToggleListener(MessageView view) {
			messageView=view;
		}

		@Override
		public void onClick(View v) {
			messageView.ccExpanded=!messageView.ccExpanded;
			if (messageView.ccExpanded) {
				messageView.ccAddrContextButton.setBackgroundResource(R.drawable.open);
				
				messageView.ccAddrText.setSingleLine(false);
			}else {
				messageView.ccAddrContextButton.setBackgroundResource(R.drawable.close);
				messageView.ccAddrText.setSingleLine(true);
			}
			 
		}
	}
