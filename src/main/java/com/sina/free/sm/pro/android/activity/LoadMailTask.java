/*
 * Re-fetches the mail currently shown in MessageView and displays the refreshed body.
 * doInBackground asks MailDataFacade to refresh the item and then re-reads it from the store.
 * Network and protocol errors are posted to the view's handler as a toast or an alert, and the old
 * mail stays in place. onPostExecute decodes the raw bytes and hands them to showContent.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;

import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ProtocolException;

import java.io.UnsupportedEncodingException;

class LoadMailTask extends AsyncTask<Void, Integer, Void> {
    final MessageView messageView;


	LoadMailTask(MessageView view) {
			messageView=view;
		}

		private String body = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MailDataFacade.refreshItem(messageView.mail.mailId);
				messageView.mail = MailDataFacade.queryItem(messageView.mail.mailId);
			} catch (NetworkException e) {
				messageView.handler.post(new NetErrorToastRunnable(this));
			} catch (ProtocolException e) {
				messageView.handler.post(new MailErrorRunnable(this,e));
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			try {
				// A failed fetch leaves no body; showContent then keeps the view as it is.
				body = messageView.mail.raw == null ? null : new String(messageView.mail.raw, "utf-8");
			} catch (UnsupportedEncodingException e) {
				body = "";
			}
			messageView.contentLoadEnabled = true;
			messageView.showContent(body);
		}		

		@Override
		protected void onCancelled() {
			messageView.contentWebView.stopLoading();
			messageView.contentLoadEnabled = false;
		}
	}
