package com.sina.free.sm.pro.android.activity;

import android.view.View;

class StartUpAddAccountListener implements View.OnClickListener {
	
	final AddEmailAccountOnStartUp activity;
	
	StartUpAddAccountListener(AddEmailAccountOnStartUp activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		 // Submits only when validateInput passes; otherwise the click does nothing here.
		 if (activity.validateInput()) {
     	    activity.startSetup();
         }
	}

}
