package com.sina.free.sm.pro.android.activity;

import android.view.View;

class HideFloatingButtonsRunnable implements Runnable {
     final MessageView messageView;

	HideFloatingButtonsRunnable(MessageView view){
			messageView=view;
		}

		@Override
		public void run() {
			messageView.floatingButtonLayout.setVisibility(View.INVISIBLE);
		}
		
	}
