package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MessageEdit;
import com.sina.free.sm.pro.android.activity.MessageView;
import com.sina.free.sm.pro.support.FileIcons;
import com.sina.free.sm.pro.support.TimeUtils;
import com.sina.free.sm.pro.model.MailInfo;

import java.util.List;

public class AttachmentAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	final Context context;
	
	public AttachmentAdapter(Context context, int resource, List list) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MailInfo mailInfo = (MailInfo) getItem(position);
		View v;
		if(view == null) {
			v = inflater.inflate(R.layout.attach_item, null);
		} else {
			v = view;
		}
		
		ImageView imgView = (ImageView) v.findViewById(R.id.attach_img);
		TextView textView = (TextView) v.findViewById(R.id.attach_name);
		TextView size = (TextView) v.findViewById(R.id.attach_size);
		Button btnDelete = (Button) v.findViewById(R.id.btn_attach_delete);
		Button btnDownload = (Button) v.findViewById(R.id.btn_attach_download);
		
		// Only a non-null summary that is blank hides download; a null summary leaves the button
		// shown.
		btnDownload.setVisibility(View.VISIBLE);
		if(mailInfo.summary != null && mailInfo.summary.trim().length() == 0){
			btnDownload.setVisibility(View.GONE);
		}
		// In MessageView, a mail in folder 2 hides download for every attachment.
		if (context instanceof MessageView && ((MessageView) context).mail.folder == 2){
			btnDownload.setVisibility(View.GONE);
		}	
		if(context instanceof MessageEdit) {	// attachment view in MessageEdit
			btnDownload.setVisibility(View.GONE);
			
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new AttachmentDeleteClickListener(this, position));
			// The icon comes from the storage path first, then the name, then the "default" icon.
			if(mailInfo.storage != null) {
				imgView.setImageResource(FileIcons.getIconResource(mailInfo.storage));
			} else if (mailInfo.name != null) {
				imgView.setImageResource(FileIcons.getIconResource(mailInfo.name));
			} else {
				imgView.setImageResource(FileIcons.getIconResource("default"));
			}
			// A missing or blank name is taken from storage, if any, after its last slash, and the
			// result is written back into mailInfo. For example, "a/b/c.txt" gives "c.txt", and a
			// path with no slash is kept whole.
			if((mailInfo.name == null || mailInfo.name.trim().length() == 0) && mailInfo.storage != null) {
				String name = mailInfo.storage;
				int lastSlash = name.lastIndexOf("/");
				name = name.substring(lastSlash+1);
				mailInfo.name = name;
			}
			
			textView.setText(mailInfo.name);
		}else { // attachment view in MessageView, hide the deletion button		
			btnDelete.setVisibility(View.GONE);
		
			imgView.setImageResource(FileIcons.getIconResource(mailInfo.name));			
			textView.setText(mailInfo.name);
			
			// Any context other than MessageEdit must be a MessageView, or this cast throws.
			MessageView messageView = (MessageView) context;
			// A non-blank storage path means the file is already local, so the button reads Open
			// instead of Download.
			if(mailInfo.storage != null && mailInfo.storage.trim().length() != 0) {
				btnDownload.setText(R.string.btnOpen);
			} else {
				btnDownload.setText(R.string.btnDownload);
			}
			btnDownload.setOnClickListener(new AttachmentDownloadClickListener(this, mailInfo, messageView, position));
		}
		// length is narrowed to int before formatting.
		size.setText(TimeUtils.formatSize((int)mailInfo.length));
	
		// The tag lets callers get the attachment back from the row view.
		v.setTag(mailInfo);
		return v;
	}
}
