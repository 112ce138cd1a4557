package com.sina.free.sm.pro.android.activity;

import android.view.View;

class HideProgressRunnable implements Runnable {
     final MessageView messageView;

	HideProgressRunnable(MessageView view){
			messageView=view;
		}

		@Override
		public void run() {
			messageView.floatingButtonLayout.setVisibility(View.INVISIBLE);
		}
		
	}
