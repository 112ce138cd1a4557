/*
 * Loads one stored mail into MessageView in two stages. onPreExecute runs on the UI thread: it
 * reads the mail from MailDataFacade, fills the header views and decodes the raw bytes into body.
 * doInBackground then posts a ShowMailRunnable that renders body, and onPostExecute hides the
 * loading bar. The mail and body fields are shared with ShowMailRunnable, so onPreExecute must
 * have run before the runnable reads them.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;
import android.view.View;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.support.TimeUtils;

import java.io.UnsupportedEncodingException;

class LoadMailDetailTask extends AsyncTask<Void, Integer, Void> {
	
	/**
	 * Decoded text of the mail, written in onPreExecute and read by ShowMailRunnable; it stays
	 * null when no mail was found.
	 */
	String body = null;
	final MessageView messageView;
    final String mailId;

	LoadMailDetailTask(MessageView view,String mailId) {
			messageView=view;
			this.mailId=mailId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			 // No runnable is posted when the lookup found nothing, so an unknown id leaves the
			 // content area empty and only the loading bar is cleared.
			 if (messageView.mail != null) {
				 messageView.handler.post(new ShowMailRunnable(this));
			 }
			return null;
		}
		
		
		@Override 
		protected void onCancelled() {
			messageView.contentWebView.stopLoading();
			messageView.contentLoadEnabled = false;
		}
		

		protected void onPostExecute(Void result) {
			messageView.loadingBar.setVisibility(View.GONE);
			// mark an unread mail as read once it has been shown
			if (messageView.mail != null && messageView.mail.isUnread()) 
				MailDataFacade.updateStatus(messageView.mail, 1);
		}
		
		@Override
		protected void onPreExecute() {
			// The previous mail's page is stopped and cleared first so that its content does not
			// show under the new header.
			messageView.contentWebView.stopLoading();
			messageView.contentWebView.clearView();
			messageView.loadingBar.setVisibility(View.VISIBLE);
			messageView.mail = MailDataFacade.queryItem(mailId);
			
			if (messageView.mail != null) {
				messageView.folderText.setText(messageView.folderName(messageView.mail.folder));
				messageView.fromAddrText.setText(messageView.mail.fromAddr);
				
				messageView.ccAddrText.setText(messageView.mail.cc);
				messageView.ccAddrText.setSingleLine(true);
				if (messageView.mail.cc == null || messageView.mail.cc.indexOf(",")==-1) {
					messageView.ccAddrContextButton.setVisibility(View.GONE);
				}
				messageView.toAddrText.setText(messageView.mail.toAddr);
				messageView.toAddrText.setSingleLine(true);
				if(messageView.mail.toAddr == null || messageView.mail.toAddr.indexOf(",")==-1){
					messageView.toAddrContextButton.setVisibility(View.GONE);
				}
				
				messageView.subjectText.setText(messageView.mail.subject);
				
				messageView.dateText.setText(TimeUtils.formatTime(messageView.mail.time));
				messageView.markCheckBox.setChecked(messageView.mail.marked);
				messageView.markRead(messageView.mail);
				
				messageView.attachIcon.setVisibility(messageView.mail.hasAttach ? View.VISIBLE : View.INVISIBLE);
				
				messageView.contentWebView.getSettings().setMinimumFontSize(18);
				
				// Mail in folder 2 gets no reply button, and the reply-all button is relabelled
				// with the sent-again text.
				if (messageView.mail.folder == 2) {
					messageView.replyButton.setVisibility(View.GONE);
					messageView.replyAllButton.setText(R.string.sent_again);
				}
				// The mark checkbox stays visible only in folders 0 and 8.
				if (messageView.mail.folder != 0 && messageView.mail.folder != 8) {
					messageView.markCheckBox.setVisibility(View.INVISIBLE);
				}
				// The cc row shows only when cc has non-blank text; null, or "  " that trims to
				// nothing, hides it.
				messageView.ccContainer.setVisibility(messageView.mail.cc != null  && messageView.mail.cc.trim().length() > 0 ? View.VISIBLE : View.GONE);
				
				try {
					body = new String(messageView.mail.raw, "utf-8");
				} catch (UnsupportedEncodingException e) {
					body = "";
				}
				// Enabled only when a mail was found; onCancelled turns it off again.
				messageView.contentLoadEnabled = true;
			}
		}
	}
