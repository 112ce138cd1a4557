/*
 * Background task that applies one state to every starred search result and saves them together.
 * UI work is posted to the activity's handler: a status notice before the work, a list refresh
 * after the update, and hiding the notice at the end.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.AsyncTask;

import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;

class SearchMarkTask extends AsyncTask<Integer, Integer, Void> {
    final SearchActivity activity;
    final int state;

	SearchMarkTask(SearchActivity activity,int state) {
			this.activity=activity;
			this.state=state;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try { 
				if (!activity.marking) {
					activity.marking = true;
					int size = activity.messages.size();
					MailItem mail;
					List<MailItem> list = new ArrayList<MailItem>();
					for (int i=0; i<size; i++) {
						mail = (MailItem) activity.messages.get(i);
						if (mail.starred) {
    						list.add(mail);
    						// Each marked item also loses its starred flag, so the selection
    						// empties once the state is applied.
    						mail.state = state;
    						mail.starred = false;
						}
					}
					MailDataFacade.updateStatuses(list);
					// The refresh is posted rather than run directly, since doInBackground is off
					// the UI thread.
					activity.handler.post(new RefreshListRunnable(this));
				}
			} finally {
				activity.marking = false;
				// This runs in finally, so the status notice is hidden even if updateStatuses
				// throws.
				activity.handler.post(new HideStatusRunnable(this));
			}
			return null;
		}

		@Override 
		protected void onPreExecute() {
			activity.handler.post(new ChangingStatusRunnable(this));
		}
		
	}
