/*
 * Handler for Preview messages: one message code is passed to handlePreviewMessage, the
 * email_preview_no resource id shows a short toast and closes the preview, and other codes are
 * ignored.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.free.sm.pro.R;

class PreviewHandler extends Handler {
	final Preview preview;

	PreviewHandler(Preview preview) {
			this.preview=preview;
		}

		@Override
		public void handleMessage(Message message) {
			switch(message.what) {
			case -1412567291:
				preview.handlePreviewMessage(message);
				break;
			case R.string.email_preview_no:
				Toast.makeText(preview, R.string.email_preview_no, Toast.LENGTH_SHORT).show();
				preview.finish();
				break;
			}
		}
	}
