/*
 * Supplies the Handler it was built with to callers that take a HandlerProvider, and keeps the
 * Preview reference beside it.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;

class PreviewHandlerProvider implements HandlerProvider {
	final Preview preview;
	final Handler handler;
	PreviewHandlerProvider(Preview preview,Handler handler) {
			this.preview=preview;
			this.handler=handler;
		}

		@Override
		public Handler getHandler() {
			return handler;
		}
		
	}
