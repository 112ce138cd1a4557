/*
 * Forwards a delete tap to the adapter's AddFilter activity, passing the MailDraft entry the row
 * showed when the listener was made.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;

import com.sina.free.sm.pro.model.MailDraft;

class FilterDeleteClickListener implements View.OnClickListener {

	final FilterAddressAdapter adapter;
	final MailDraft item;
	
	FilterDeleteClickListener(FilterAddressAdapter adapter, MailDraft address) {
		this.adapter = adapter;
		this.item = address;
	}
	
	public void onClick(View v) {
		adapter.activity.deleteFilter(item);
	}

}
