/*
 * Applies, in the background, each change flag carried by one push notification: new messages,
 * accounts, capability settings, profile configuration and filters. Each refresh has its own try,
 * so a failure in one still lets the later ones run. An outer catch of Throwable ends the thread
 * silently on anything else, such as a null settings object.
 */
package com.sina.free.sm.pro.android.receiver;

import android.os.Handler;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.callback.MailMessenger;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.f.CodedException;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ParseException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.NotifySettings;
import com.sina.free.sm.pro.support.HandlerRegistry;

import java.util.List;

class ItemsUpdateThread extends Thread {
	final PushEventReceiver receiver;
	final NotifySettings items;

	ItemsUpdateThread(PushEventReceiver receiver, NotifySettings items) {
		this.receiver = receiver;
		this.items = items;
	}

	@Override
	public void run() {
		setPriority(Thread.MIN_PRIORITY);
		try {
			List<String> changedMsgKeyList = null;
			MailItem message = null;
			// get last mail message.
			try {
				if (items.isMessageChanged()) {

					// For each changed key, a fetched item is added to notifications with false
					// and pushed to the MessageList handler through MailMessenger. The ViewFolders
					// handler, if registered, is sent R.string.updateing. Null items are skipped.
					changedMsgKeyList = MailDataFacade.fetchMessages();
					for (int i = 0; i < changedMsgKeyList.size(); i++) {
						MailItem item = MailDataFacade.fetchItem(changedMsgKeyList
								.get(i));
						if (item != null) {
							message = item;
							NotificationHelper.addNewMail(message, false);
							MessageListHandlerProvider provider = new MessageListHandlerProvider(
									this);
							new MailMessenger(R.string.updateing, provider)
									.onNew(message);
							Handler handler = HandlerRegistry
									.getHandler("ViewFolders");
							if (handler != null) {
								handler.sendEmptyMessage(R.string.updateing);
							}
						}
					}
					// After the loop, the last non-null item is passed once more with true, so
					// several new mails end in a single final call; nothing happens when none were
					// found.
					if (message != null) {
						NotificationHelper.addNewMail(message, true);
					}
				}
			} catch (ProtocolException ex) {
			} catch (ParseException ex) {
				// A ParseException while fetching triggers the storage-full notification; protocol
				// and network errors are dropped.
				NotificationHelper.notifyStorageFull();
			} catch (NetworkException ex) {
			}

			if (items.isAccountChanged()) {
				try {
					AccountManager.reloadAccounts();
				} catch (ProtocolException ex) {
				} catch (NetworkException ex) {
				}
			}

			if (items.isCapabilityConfigChanged()) {
				try {
					SessionManager.refreshSettings();
				} catch (ProtocolException ex) {
				} catch (NetworkException ex) {
				}
			}

			if (items.isConfigurationChanged()) {
				try {
					ProfileHelper.syncProfile();
				} catch (NetworkException ex) {
				} catch (CodedException ex) {
				}
			}

			if (items.isFilterChanged()) {
				try {
					MailDataFacade.refreshFilters();
				} catch (ProtocolException ex) {
				} catch (NetworkException ex) {
				}
			}

		} catch (Throwable ex) {
		}
	}
}
