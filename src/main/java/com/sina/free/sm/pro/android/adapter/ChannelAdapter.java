/*
 * Lists Attachment items as channel rows, each a checkbox showing the subscribed flag next to a
 * name. The checkbox and the name share one ChannelClickListener, which writes the user's choice
 * back into the item.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.Attachment;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter {
	private final LayoutInflater inflater;
	public ChannelAdapter(Context context, int resource, List attachments) {
		super(context, resource, attachments);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Attachment attachment = (Attachment) getItem(position);
		View v;
		if(view == null) {
			v = inflater.inflate(R.layout.channel_item, null);
		} else {
			v = view;
		}
		
		CheckBox chkBox = (CheckBox) v.findViewById(R.id.channel_item_check);
		TextView textView = (TextView) v.findViewById(R.id.channel_item_name);
		
		// A new listener is made on each bind so that a recycled row acts on its current item and
		// checkbox, not on the ones it showed before.
		ChannelClickListener listener = new ChannelClickListener(this, attachment, chkBox);
		chkBox.setChecked(attachment.subscribed);
		chkBox.setOnClickListener(listener);
		textView.setText(attachment.name);
		textView.setOnClickListener(listener);
		return v;
		
	}
}
