/*
 * Handles the preview's save button. With storage mounted, an attachment that is already saved is
 * opened and an unsaved one is saved to the SD card; without storage, a long toast says the card
 * is unavailable.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;

class PreviewButtonListener implements View.OnClickListener {
	final Preview preview;

	PreviewButtonListener(Preview preview) {
			this.preview=preview;
		}

		@Override
		public void onClick(View v) {
			if (AppUtils.isStorageMounted()) {
				if (preview.isSaved())
		    	   preview.openSaved();
				else 
				   preview.saveToSdcard();
			}
			else Toast.makeText(preview, preview.getString(R.string.sdcard_not_available), Toast.LENGTH_LONG).show();
		}
		
	}
