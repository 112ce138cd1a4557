/*
 * Lists filter addresses for the AddFilter screen. Each row shows a MailDraft's address and a
 * delete button that asks the activity, through FilterDeleteClickListener, to delete that entry.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.AddFilter;
import com.sina.free.sm.pro.model.MailDraft;

import java.util.List;

public class FilterAddressAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	final AddFilter activity;
	
	public FilterAddressAdapter(Context context, int resource, List list) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
		// The constructor casts its context, so this adapter can only be built with an AddFilter
		// activity.
		activity = (AddFilter)context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MailDraft address = (MailDraft) getItem(position);
		View v;
		if(view == null) {
			v = inflater.inflate(R.layout.add_filter_item, null);
		} else {
			v = view;
		}
		
		TextView textView = (TextView) v.findViewById(R.id.add_filter_item_address);
		Button btnDelete = (Button) v.findViewById(R.id.add_filter_item_btn_delete);
			
		textView.setText(address.address);
		
		// A fresh listener on each bind keeps a recycled row's button bound to its current
		// address.
		btnDelete.setOnClickListener(new FilterDeleteClickListener(this, address));
		
		return v;
		
	}
}
