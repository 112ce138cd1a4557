package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.SinaMessageList;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.TimeUtils;

import java.util.List;

/**
 * Adapter for showing a list of MailItems.
 */
public class MessageListAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;

    private Drawable attachIcon;

    private ColorStateList primaryColor;

    private ColorStateList secondaryColor;

    final SinaMessageList activity;

    static final String LOG_TAG = MessageListAdapter.class.getName();

    /**
     * Constructor.
     * 
     * @param context
     *            The context for which we work.
     * @param resource
     *            The ID of the TextView within the message list item layout.
     * @param mailItems
     *            The objects to represent in the ListView.
     */
    public MessageListAdapter(Context context, int resource, List mailItems) {
        // The row layout is always message_list_item; the resource argument is only the TextView
        // ID within it.
        super(context, R.layout.message_list_item, resource, mailItems);
        // The context must be a SinaMessageList, or construction throws ClassCastException; the
        // click listeners reach the activity through this field.
        activity = (SinaMessageList)context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        attachIcon = resources.getDrawable(R.drawable.attachment);
        Resources.Theme theme = context.getTheme();
        // The theme colors are resolved once: primary for unread subjects, secondary for read
        // ones.
        TypedArray array = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        primaryColor = resources.getColorStateList(array.getResourceId(0, 0));
        array = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        secondaryColor = resources.getColorStateList(array.getResourceId(0, 0));
    }

    /**
     * Each call builds a new callback that hands the given handler back through HandlerHolder.
     */
    private com.sina.free.sm.pro.callback.ActionListener createCallback(Handler handler) {
        return new com.sina.free.sm.pro.callback.MailMessenger(-258995583, 
        		new HandlerHolder(this, handler));
    }

    // When the list is long and the row 20 before the end is shown, notify the registered handlers.
    private void notifyHandlers(int position) {
        // This fires only on lists of 50 or more rows, and only when exactly 20 rows follow the
        // position. With 60 rows it fires at position 40 only; with 49 rows it never fires.
        if (this.getCount() < 50 || (this.getCount() - position) != 20) {
            return;
        }
        List<Handler> handlers = HandlerRegistry.getAllHandlers();
        // A null registry means no handler is notified.
        if (handlers != null) {
            int size = handlers.size();
            for (int i = 0; i < size; i++) {
                Handler handler = handlers.get(i);
                com.sina.free.sm.pro.callback.ActionListener listener = createCallback(handler);
                listener.onChange(null);
            }
        }
    }

    /**
     * Posting runs the expansion after the current layout pass, so the box's hit rect has real
     * bounds.
     */
    private void expandTouchArea(final View view) {
        final View parentView = (View)view.getParent();
        parentView.post(new TouchAreaExpander(this, view, parentView));
    }


    /**
     * This is used by the ListView to get a View object for a particular item in the data set.
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is logged and swallowed, and the row is still returned.
        ViewHolder holder = null;
        View v = convertView;
        try {
            // A recycled row carries its ViewHolder as its tag, so the view lookups run only for
            // new rows.
            if (v != null) {
                holder = (ViewHolder)v.getTag();
            } else {
                v = this.inflater.inflate(R.layout.message_list_item, null);
                holder = new ViewHolder();
                holder.selectBox = (CheckBox)v.findViewById(R.id.message_item_check);
                holder.checkLayout = (LinearLayout)v.findViewById(R.id.check_layout);
                holder.checkMarkLayout = (LinearLayout)v.findViewById(R.id.check_mark_layout);
                holder.attachBox = (CheckBox)v.findViewById(R.id.message_item_atterbox);
                holder.fromView = (TextView)v.findViewById(R.id.message_item_from);
                holder.subjectView = (TextView)v.findViewById(R.id.message_item_subject);
                holder.tagView = (TextView)v.findViewById(R.id.message_item_tag);
                holder.dateView = (TextView)v.findViewById(R.id.message_item_date);
                holder.attachIcon = (ImageView)v.findViewById(R.id.message_item_attach);
                holder.mailStateIcon = (ImageView)v.findViewById(R.id.message_item_mailstate);
                holder.listItemLayout = (RelativeLayout)v.findViewById(R.id.mail_list_item);
                v.setTag(holder);
            }
            // A missing item is drawn from a blank MailItem rather than skipped.
            MailItem email = (MailItem)this.getItem(position);
            if (email == null) {
                email = new MailItem();
            }
            // The listeners are rebuilt on every bind, so they act on this position's item and not
            // the one the recycled view showed before.
            MailCheckListener mailListener = new MailCheckListener(this, email);
            final CheckRowClickListener checkRowListener =
                new CheckRowClickListener(this, holder.selectBox, mailListener);
            final AttachBoxClickListener attachBoxListener =
                new AttachBoxClickListener(this, email, holder.attachBox);
            // The select box mirrors starred, and the attach box mirrors marked.
            holder.selectBox.setChecked(email.starred);
            holder.attachBox.setChecked(email.marked);
            holder.subjectView.setText(email.subject);
            holder.dateView.setText(TimeUtils.formatListDate(email.time));
            holder.fromView.setText(email.fromAddr);
            // The tag shows the contact's account name if there is one. Otherwise it shows the text after
            // the first "@", so "x@y" shows "y". An account with no "@" is shown whole.
            com.sina.free.sm.pro.model.Contact contact = AccountManager.getContact(email.account);
            if (contact != null) {
                holder.tagView.setText(contact.accountName);
            } else {
                Logger.debug(LOG_TAG, email.account);
                if (email.account.indexOf("@") != -1) {
                    holder.tagView.setText(email.account.substring(email.account.indexOf("@") + 1,
                            email.account.length()));
                } else {
                    holder.tagView.setText(email.account);
                }
            }

            holder.attachIcon.setVisibility(email.hasAttach ? View.VISIBLE : View.INVISIBLE);
            // The attach box is visible only for folder 0 or 8.
            if (email.folder != 0 && email.folder != 8) {
                holder.attachBox.setVisibility(View.INVISIBLE);
            } else {
                holder.attachBox.setVisibility(View.VISIBLE);
            }
            // For folder 2 the sender column shows the recipient instead.
            if (email.folder == 2) {
                holder.fromView.setText(email.toAddr);
            }
            // Both branches set the typeface, color and background, so a recycled row never keeps
            // the previous item's styling.
            if (email.isUnread()) {
                holder.subjectView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.subjectView.setTextColor(primaryColor);
                holder.fromView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.listItemLayout.setBackgroundDrawable(getContext().getResources().getDrawable(
                        R.drawable.message_list_item_background_unread));
            } else {
                holder.subjectView.setTypeface(Typeface.DEFAULT);
                holder.subjectView.setTextColor(secondaryColor);
                holder.fromView.setTypeface(Typeface.DEFAULT);
                holder.listItemLayout.setBackgroundDrawable(getContext().getResources().getDrawable(
                        R.drawable.message_list_item_background_read));
            }
            // The state icon is chosen by (sentStatus, folder) pairs (1,2), (2,1) and (0,3). Any
            // other pair clears the icon.
            if (email.sentStatus == 1 && email.folder == 2) {
                holder.mailStateIcon.setImageResource(R.drawable.mail_status_sented);
            } else if (email.sentStatus == 2 && email.folder == 1) {
                holder.mailStateIcon.setImageResource(R.drawable.mail_status_sentfailed);
            } else if (email.sentStatus == 0 && email.folder == 3) {
                holder.mailStateIcon.setImageResource(R.drawable.mail_status_unsent);
            } else {
                holder.mailStateIcon.setImageDrawable(null);
            }
            // A replied item that is already read shows this icon, overriding any icon chosen
            // above.
            if (email.replied && !email.isUnread()) {
                holder.mailStateIcon.setImageResource(R.drawable.mail_status_replyed);
            }

            // Attach the click listeners to the row and its check boxes.
            holder.checkLayout.setOnClickListener(checkRowListener);
            // The box and the check area share one MailCheckListener, so both taps update the
            // selection the same way.
            holder.selectBox.setOnClickListener(mailListener);
            holder.attachBox.setOnClickListener(attachBoxListener);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "ContentView", e);
        }
        // These run outside the try, so they still happen after a binding error.
        notifyHandlers(position);
        expandTouchArea(holder.selectBox);
        return v;
    }

}
