/*
 * Click handler that calls save on the SignatureConfig screen and then finishes it, so saving
 * always happens before the screen closes.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class SignatureSaveListener implements View.OnClickListener {

	final SignatureConfig config;
	
	SignatureSaveListener(SignatureConfig config){
		this.config=config;
	}
	
	@Override
	public void onClick(View v) {
		config.save();
		config.finish();
	}
}
