/*
 * Closes the Preview activity when its close button is clicked.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class PreviewCloseListener implements View.OnClickListener {

	final Preview preview;
	PreviewCloseListener(Preview preview){
		this.preview=preview;
	}
		@Override
		public void onClick(View v) {
			preview.finish();
		}

	}
