/*
 * Shows one row per Contact account with its address, a logo chosen from the address's domain, and
 * a default-mailbox marker that is visible only when defaultSet is true.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.model.Contact;

import java.util.List;

public class EmailAccountAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	
	public EmailAccountAdapter(Context context, int resource,
			List objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Contact contact = (Contact) getItem(position);
		
		View v;
		if(view == null) {
			v = inflater.inflate(R.layout.email_account_item, null);
		} else {
			v = view;
		}
		
		ImageView emailTypeImageView = (ImageView) v.findViewById(R.id.email_account_item_email_type);
		TextView textDisplay = (TextView) v.findViewById(R.id.email_account_item_display);
		TextView textEmailAddress = (TextView) v.findViewById(R.id.email_account_item_address);
		TextView textDefaultMailBox = (TextView) v.findViewById(R.id.email_account_item_default_mail_box);
		
		textEmailAddress.setText(contact.address);
		
		String address = contact.address;
		String domain = address.replaceFirst("(.+)@(.+)", "$2");
		
		int iconDrawable = FilterUtil.getLogoResource(domain);
		emailTypeImageView.setImageResource(iconDrawable);
		// The marker is set to VISIBLE or GONE on every bind, so a recycled row never keeps
		// another account's state.
		textDefaultMailBox.setVisibility(contact.defaultSet ? View.VISIBLE : View.GONE);
		
		return v;
	}

}
