/*
 * Builds folder list rows from an array of string resource ids, each row getting the label text,
 * an icon chosen by the id and, for the inbox and unread labels, a visible count. The count for a
 * row is stored in unreadCount, and refreshCount then writes it into countView and resets both
 * count fields to zero. Because countView holds only the view of the row bound last, refreshCount
 * is called inside getView right after that row's count is set.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.MailDataFacade;

public class FolderListAdapter extends ArrayAdapter {

    /**
     * Count waiting to be shown; refreshCount zeroes it after writing it out.
     */
    private int unreadCount;

    /**
     * Second count gathered for some labels; refreshCount resets it to zero together with
     * unreadCount.
     */
    private int secondaryCount;

    /**
     * Count text view of the row bound most recently, the one refreshCount writes to.
     */
    private TextView countView;

    private LayoutInflater inflater;

    public FolderListAdapter(Context context, int resource, Integer[] labelIds) {
        super(context, resource, labelIds);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows unreadCount as text, so 5 shows "5", then clears both counts so the next row starts
     * from zero.
     */
    public void refreshCount() {
        countView.setText(Html.fromHtml("" + unreadCount));
        unreadCount = 0;
        secondaryCount = 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Items are label string ids, so one id both picks the branch below and becomes the row
        // text.
        final int labelId = (Integer)getItem(position);
        View v = convertView;
        // Only a null convertView inflates a new row; a recycled row is reused as it is.
        if (convertView == null) {
            v = inflater.inflate(R.layout.view_folder_list_item, null);
        }
        ImageView folder_icon = (ImageView)v.findViewById(R.id.view_folder_icon);
        TextView desc = (TextView)v.findViewById(R.id.view_folder_desc);

        countView = (TextView)v.findViewById(R.id.view_folder_mail_count);
        // Rows other than inbox and unread hide their count view.
        if (labelId != R.string.view_folder_inbox && labelId != R.string.view_folder_unread) {
            countView.setVisibility(View.GONE);
        }
        // Only this branch and the inbox branch call refreshCount and make the count visible; the
        // other branches store counts in the fields without calling it here.
        if (labelId == R.string.view_folder_unread) {
            folder_icon.setImageResource(R.drawable.view_folder_unread);
            unreadCount = MailDataFacade.countOf(0);
            refreshCount();
            countView.setVisibility(View.VISIBLE);
        } else if (labelId == R.string.view_folder_inbox) {
            folder_icon.setImageResource(R.drawable.view_folder_inbox);
            unreadCount = MailDataFacade.countOf(0);
            secondaryCount = MailDataFacade.countInFolder(0, 0);
            refreshCount();
            countView.setVisibility(View.VISIBLE);
        } else if (labelId == R.string.view_folder_draft) {
            folder_icon.setImageResource(R.drawable.view_folder_draft);
            unreadCount = MailDataFacade.countInFolder(3, 0);
        } else if (labelId == R.string.view_folder_outbox) {
            folder_icon.setImageResource(R.drawable.view_folder_outbox);
            unreadCount = MailDataFacade.countInFolder(1, 0);
        } else if (labelId == R.string.view_folder_sended) {
            folder_icon.setImageResource(R.drawable.view_folder_sent);
            unreadCount = MailDataFacade.countInFolder(2, 0);
        } else if (labelId == R.string.view_folder_trash) {
            folder_icon.setImageResource(R.drawable.view_folder_trash);
            unreadCount = MailDataFacade.countByStatus(0, 4, 1);
            secondaryCount = MailDataFacade.countTrashed();
        } else if (labelId == R.string.view_folder_shanginfo) {
            folder_icon.setImageResource(R.drawable.view_folder_shanginfo);
            unreadCount = MailDataFacade.countUnreadSmInfo();
            secondaryCount = MailDataFacade.countSmInfo();
        } else if (labelId == R.string.view_folder_mark) {
            folder_icon.setImageResource(R.drawable.view_folder_mark);
            unreadCount = MailDataFacade.countUnreadMarked();
            secondaryCount = MailDataFacade.countMarkedInbox();
        }

        desc.setText(labelId);

        // The adapter itself, not a holder, is stored as the row tag.
        v.setTag(this);
        return v;
    }
}
