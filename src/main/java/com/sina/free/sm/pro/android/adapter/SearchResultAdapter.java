/*
 * Binds mail items to message_list_item rows for the search screen, writing the subject, date,
 * sender, account tag, unread styling and a status icon into each row. Views are looked up again
 * on every call instead of being cached. Each call installs new listeners that hold the row's
 * item, so taps on a recycled row act on the item it shows now. The context is cast to
 * SearchActivity, whose fields and methods those listeners use.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.SearchActivity;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.support.TimeUtils;

import java.util.List;

/**
 * Adapter for showing a list of MailItems.
 * 
 */
public class SearchResultAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;

	/**
	 * Drawn at the right end of the sender text when the item has an attachment.
	 */
	private Drawable attachIcon;

	/**
	 * Theme primary text colour, used for unread subjects.
	 */
	private ColorStateList primaryColor;

	/**
	 * Theme secondary text colour, used for read subjects.
	 */
	private ColorStateList secondaryColor;

	/**
	 * The context as a SearchActivity; the listeners reach the activity through this field.
	 */
	final SearchActivity activity;

	private static final String LOG_TAG = SearchResultAdapter.class.getName();

	/**
	 * Set on each getView call to the current row's layout and used only within that call.
	 */
	private RelativeLayout listItemLayout;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context for which we work.
	 * @param resource
	 *            The ID of the TextView within the message list item
	 *            layout.
	 */
	public SearchResultAdapter(Context context, int resource, List mailItems) {
		// Passes the row layout and the given text view id to ArrayAdapter; getView below inflates
		// the same layout itself.
		super(context, R.layout.message_list_item, resource, mailItems);
		activity = (SearchActivity) context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = context.getResources();
		this.attachIcon = resources.getDrawable(R.drawable.attachment);
		Resources.Theme theme = context.getTheme();
		// getResourceId(0, 0) reads the resource id of the one requested attribute, and
		// getColorStateList loads the colours it names.
		TypedArray array = theme
				.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		this.primaryColor = resources.getColorStateList(array.getResourceId(0,
				0));
		array = theme
				.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
		this.secondaryColor = resources.getColorStateList(array.getResourceId(
				0, 0));
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final View v;
		// A null convertView means there is no recycled row, so a new one is inflated.
		if (convertView == null)
			v = inflater.inflate(R.layout.message_list_item, null);
		else
			v = convertView;

		final CheckBox selectBox = (CheckBox) v
				.findViewById(R.id.message_item_check);
		final CheckBox attachBox = (CheckBox) v
				.findViewById(R.id.message_item_atterbox);
		final TextView fromView = (TextView) v.findViewById(R.id.message_item_from);
		final TextView subjectView = (TextView) v
				.findViewById(R.id.message_item_subject);
		final TextView tagView = (TextView) v
				.findViewById(R.id.message_item_tag);
		final TextView dateView = (TextView) v
				.findViewById(R.id.message_item_date);
		final ImageView mailStateIcon = (ImageView) v
				.findViewById(R.id.message_item_mailstate);
		listItemLayout = (RelativeLayout) v.findViewById(R.id.mail_list_item);
		// The cast expects the list to hold only MailItem objects.
		final com.sina.free.sm.pro.model.MailItem email = (com.sina.free.sm.pro.model.MailItem) this
				.getItem(position);
		// The select box mirrors starred and the attach box mirrors marked, so a recycled row
		// drops the states of its previous item.
		selectBox.setChecked(email.starred);
		attachBox.setChecked(email.marked);
		subjectView.setText(email.subject);
		dateView.setText(TimeUtils.formatListDate(email.time));
		fromView.setText(email.fromAddr);
		// The tag shows the contact's account name, or else the text after the first "@", or else the
		// whole account.
		com.sina.free.sm.pro.model.Contact contact = AccountManager.getContact(email.account);
		if (contact != null) {
			tagView.setText(contact.accountName);
		} else {
			if (email.account.indexOf("@") != -1) {
				tagView.setText(email.account.substring(email.account
						.indexOf("@") + 1, email.account.length()));
			} else {
				tagView.setText(email.account);
			}
		}
		// A null drawable clears the icon on rows without an attachment.
		fromView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				email.hasAttach ? attachIcon : null, null);
		// Any nonzero folder hides the attach box.
		if (email.folder != 0) {
			attachBox.setVisibility(View.INVISIBLE);
		} else {
			attachBox.setVisibility(View.VISIBLE);
		}
		// Unread rows get a bold subject and sender, the primary colour and the unread background,
		// and read rows get the plain versions, so every style of a recycled row is reset.
		if (email.isUnread()) {
			subjectView.setTypeface(Typeface.DEFAULT_BOLD);
			subjectView.setTextColor(primaryColor);
			fromView.setTypeface(Typeface.DEFAULT_BOLD);
			listItemLayout
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(
									R.drawable.message_list_item_background_unread));
		} else {
			subjectView.setTypeface(Typeface.DEFAULT);
			subjectView.setTextColor(secondaryColor);
			fromView.setTypeface(Typeface.DEFAULT);
			listItemLayout
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(
									R.drawable.message_list_item_background_read));
		}
		// The state icon follows the (sentStatus, folder) pairs (1,2), (2,1) and (0,3); other
		// pairs clear it.
		if (email.sentStatus == 1 && email.folder == 2) {
			mailStateIcon.setImageResource(R.drawable.mail_status_sented);
		} else if (email.sentStatus == 2 && email.folder == 1) {
			mailStateIcon.setImageResource(R.drawable.mail_status_sentfailed);
		} else if (email.sentStatus == 0 && email.folder == 3) {
			mailStateIcon.setImageResource(R.drawable.mail_status_unsent);
		} else {
			mailStateIcon.setImageDrawable(null);
		}
		// A replied item shows this icon whether or not it is read.
		if (email.replied) {
			mailStateIcon.setImageResource(R.drawable.mail_status_replyed);
		}

		// Attach the click listeners to the check boxes.
		selectBox.setOnClickListener(new SearchCheckListener(this, email,
				selectBox));
		// New listeners are made on every bind so each one refers to this position's item and box.
		attachBox.setOnClickListener(new SearchAttachListener(this, email, attachBox));
		return v;
	}

}
