/*
 * Applies mail changes to SearchActivity's list from messages sent to it. A message whose what is
 * the updateing resource id is unpacked by dispatchAction. dispatchAction picks the list change
 * from the activity's current folder and the action string: it removes a row by position or id,
 * inserts an item, updates an item, or only notifies the adapter. A message carrying the error
 * resource id instead hides the spinner and clears the shared static checkingMail flag.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.callback.MailParcel;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.MailItem;

class SearchActivityHandler extends Handler {
	final SearchActivity activity;

    SearchActivityHandler(SearchActivity activity) {
			this.activity=activity;
		}

    /**
     * Reads the position, action, mail id and a MailParcel from the message bundle. The action
     * string must be present, because every branch calls equals on it. The parcel must be present
     * for NEW_MAIL and CHANGE_MAIL, whose branches read its value.
     */
    private void dispatchAction(Message message) {
    	Bundle data = message.getData();
    	int adapterPosition = data.getInt("shangmail.intent.extra.ADAPTER_POSITION");
        String actionType = data.getString("com.free.sina.sm.pro.action.MAIL_EXPIRE");
    	String emailId = data.getString("shangmail.intent.extra.EMAIL_ID");
    	MailParcel parcel = data.getParcelable("shangmail.intent.extra.EMAIL_INSTANCE");
    	// The same action does different things per folder: in folder 3, DELETE_MAIL drops the row
    	// at adapterPosition with removeItemAt, while in folder 0 it calls removeMessage with both
    	// position and id. Folders without a case, and actions a case does not test, change
    	// nothing.
    	switch(activity.folder) {
		case 0:
    	case 8:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			if (activity.adapter != null) activity.adapter.notifyDataSetChanged();	
    		} else if (actionType.equals("com.free.sina.sm.pro.action.NEW_MAIL")) { 
    			// The parceled item is tried first; when insertMessage returns false, the mail is
    			// inserted by its emailId instead.
    			if (!activity.insertMessage((MailItem)parcel.getValue())) 
    				activity.insertMessageById(emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.CHANGE_MAIL")) {
    			activity.updateItem(adapterPosition, (MailItem) parcel.getValue());
    		}
    		break;
    	case 1:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeItemAt(adapterPosition);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} 
    		break;
    	case 2:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			// Folder 2 reads the sent mail back from the store by its id before inserting it,
    			// rather than using the parcel.
    			MailItem item = MailDataFacade.queryItem(emailId);
    			activity.insertItem(item);
    		}
    		break;
    	case 3:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeItemAt(adapterPosition);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.CHANGE_MAIL")) {
    			activity.updateItem(adapterPosition, (MailItem) parcel.getValue());
    		}
    		break;
    	case 4:
    		if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		}
    		break;
    	case 5:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.SEND_MAIL")) {
    			if (activity.adapter != null)activity.adapter.notifyDataSetChanged();
    		} 
    		break;
    	case 6:
    		if (actionType.equals("com.free.sina.sm.pro.action.DELETE_MAIL")) {
    			activity.removeMessage(adapterPosition, emailId);
    		} else if (actionType.equals("com.free.sina.sm.pro.action.NEW_MAIL")) {
    			if (!activity.insertMessage((MailItem)parcel.getValue()))
    			    activity.insertMessageById(emailId);
    		}
    		break;

    	}
    }
    
    @Override 
    public void handleMessage(Message message) {
    	switch(message.what) {
    	case R.string.updateing:
    		dispatchAction(message);
    		break;
    	case R.string.error:	
    		activity.smallProgress.setVisibility(View.GONE);
    		SearchActivity.checkingMail = false;
    		break;
    	}
    	// Every message, handled or not, is also passed on to Handler.handleMessage.
    	super.handleMessage(message);
    }
	    
}
