/*
 * Renders the mail body that LoadMailDetailTask decoded, on the thread of MessageView's handler.
 * The body goes to showContent. In folder 1, or when the mail has content, it also goes into the
 * web view with each newline turned into <br/>, so "a\nb" shows as two lines; otherwise the
 * load-content button appears instead. Attachments, navigation arrows and the scroll position are
 * then updated.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ShowMailRunnable implements Runnable {
	final LoadMailDetailTask task;

	ShowMailRunnable(LoadMailDetailTask task) {
			this.task=task;
		}

		@Override
		public void run() {
		   task.messageView.showContent(task.body);
		   if (task.messageView.mail.folder == 1 ) {
		   task.messageView.loadContentButton.setVisibility(View.GONE);
		   task.messageView.contentWebView.loadDataWithBaseURL("email://",task.body.replaceAll("\n","<br/>"),"text/html","utf-8",null);
			} else {
              if (task.messageView.mail.hasContent) {
	            task.messageView.loadContentButton.setVisibility(View.GONE);
	            task.messageView.contentWebView.loadDataWithBaseURL("email://",task.body.replaceAll("\n","<br/>"),"text/html","utf-8",null);
			  } else {
			   task.messageView.loadContentButton.setVisibility(View.VISIBLE);
			   task.messageView.loadingBar.setVisibility(View.GONE);
			}
			task.messageView.showDraftBar();
		}
		task.messageView.attachList.setVisibility(task.messageView.mail.hasAttach ? View.VISIBLE : View.GONE);
		task.messageView.showAttachments();

		task.messageView.updateNavArrows(task.mailId);
		task.messageView.scrollView.scrollTo(0, 0);
		}
	}
