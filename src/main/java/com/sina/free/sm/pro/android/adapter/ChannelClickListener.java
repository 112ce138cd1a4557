/*
 * Keeps an item's subscribed flag in step with its row's checkbox.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.sina.free.sm.pro.model.Attachment;

class ChannelClickListener implements View.OnClickListener {
	final ChannelAdapter adapter;
	Attachment item = null;
	CheckBox checkBox = null;
	
	ChannelClickListener(ChannelAdapter adapter, Attachment item,CheckBox chkBox ) {
		this.adapter = adapter;
		this.item = item;
		this.checkBox = chkBox; 
	}
	
	public void onClick(View v) {			
		// A CheckBox has already toggled itself before onClick runs, so its state is just copied,
		// while a tap on the name toggles the box by hand first.
		if(v instanceof CheckBox){
			item.subscribed = ((CheckBox)v).isChecked();
		}else{
			boolean wasChecked = checkBox.isChecked();
			checkBox.setChecked(!wasChecked);
			item.subscribed = checkBox.isChecked();
		}
	}
}
