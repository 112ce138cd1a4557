package com.sina.free.sm.pro.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.callback.MailParcel;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.data.store.MailDataFacade;

class MessageListHandler extends Handler {

	final SinaMessageList activity;

	MessageListHandler(SinaMessageList activity) {
		this.activity = activity;
	}

	/**
	 * Reads position, action, id and parcel from the bundle. Without an action nothing happens;
	 * otherwise the current folder picks the handling, and folders outside 0 to 6 and 8 ignore it.
	 */
	private void dispatchMessageData(Message msg) {
		Bundle data = msg.getData();
		int position = data
				.getInt("shangmail.intent.extra.ADAPTER_POSITION");
		String action = data.getString("com.free.sina.sm.pro.action.MAIL_EXPIRE");
		String id = data.getString("shangmail.intent.extra.EMAIL_ID");
		MailParcel parcel = data
				.getParcelable("shangmail.intent.extra.EMAIL_INSTANCE");
		if (action != null) {
			switch (activity.folder) {
			case 0:
			case 8:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					// parcel is used without a null check, so these actions need an EMAIL_INSTANCE
					// extra.
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
					activity.updateItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.NEW_MAIL")) {
					activity.addNewItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.CHANGE_MAIL")) {
					activity.updateItem((MailItem) parcel.getValue());
				}
				break;
			case 1:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
					activity.removeById(((MailItem) parcel.getValue())
							.originalId);
				}
				break;
			case 2:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
					// Folder 2 looks the sent item up by id in the store instead of using the
					// parcel.
					MailItem newItem = MailDataFacade.queryItem(id);
					activity.insertItem(newItem);
				}
				break;
			case 3:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					// Folder 3 removes by adapter position rather than by item.
					activity.removeAt(position);
				} else if (action.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.CHANGE_MAIL")) {
					activity.updateItem((MailItem) parcel.getValue());
				}
				break;
			case 4:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				}
				break;
			case 5:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
					// In folder 5 sending only refreshes the adapter, and only once one exists.
					if (activity.adapter != null) {
						activity.notifyAdapterChanged();
					}
				}
				break;
			case 6:
				if (action.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
					activity.removeItem((MailItem) parcel.getValue());
				} else if (action.equals("com.free.sina.sm.pro.action.NEW_MAIL")) {
					activity.addNewItem((MailItem) parcel.getValue());
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// super.handleMessage runs after every case, including unmatched ones.
		switch (msg.what) {
		case R.string.handler_message_type_system_shut_down:
			activity.finish();
			break;
		case R.string.version_upgrade:
			activity.checkVersion(false);
			break;
		case R.string.error:
			activity.progressSmall.setVisibility(View.GONE);
			// An error clears both static flags so a later load or upgrade check can start again.
			SinaMessageList.loading=false;
			SinaMessageList.upgradeChecking=false;
			break;
		case R.string.updateing:
			dispatchMessageData(msg);
			break;
		case -258995583:
			activity.loadMore();
			break;
		}
		super.handleMessage(msg);
	}
}
