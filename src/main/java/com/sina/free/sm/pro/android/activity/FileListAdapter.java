/*
 * Shows File entries for BrowseFile as rows holding an icon and the file name. getView reuses the
 * recycled row when one is given, otherwise inflates browse_item, then sets a folder icon for
 * directories or, for files, the icon FileIcons picks from the name.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.FileIcons;

import java.io.File;

class FileListAdapter extends ArrayAdapter {
	final BrowseFile activity;
	private final LayoutInflater inflater;

	public FileListAdapter(BrowseFile activity, Context context,
			int textViewResourceId, File[] objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		File f = (File) getItem(pos);
		if (view == null)
			view = inflater.inflate(R.layout.browse_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_browse_item);
		TextView tv = (TextView) view.findViewById(R.id.tv_browse_item);
		tv.setText(f.getName());
		// Directories are tested first, so a folder whose name looks like a file type still gets
		// the folder icon.
		if (f.isDirectory())
			img.setImageResource(R.drawable.ic_attach_folder);
		else
			img.setImageResource(FileIcons.getIconResource(f.getName()));
		return view;
	}

}
