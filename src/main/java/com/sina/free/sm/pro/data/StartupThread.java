/*
 * Runs the startup sequence on a background thread. It marks AppUtils as started, enables
 * receivers, requests a mail check and initializes login, then waits 20 seconds. After that it
 * notifies the "MessageList" handler if one is registered and finally runs
 * AppUtils.sendErrorReport. An interrupt skips the remaining steps but leaves started true.
 */
package com.sina.free.sm.pro.data;

import android.os.Handler;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.LoginUtil;

final class StartupThread extends Thread {

		 @Override
        public void run() {
			try {
				AppUtils.started = true;

				AppUtils.enableReceivers();

                SinaMailCheckService.requestCheck(AppContextHolder.context, "Application start");

                LoginUtil.initialize();

                Thread.sleep(20000L);

                Handler handler = HandlerRegistry.getHandler("MessageList");
                if (handler != null) {
                    handler.sendEmptyMessage(R.string.version_upgrade);
                }

                AppUtils.sendErrorReport();
			} catch (InterruptedException e) {
                // interrupted: the remaining startup steps are skipped
            }
		}
	}
