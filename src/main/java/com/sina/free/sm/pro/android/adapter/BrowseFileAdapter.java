/*
 * Backs a file-browser list in which each row shows one File's name and an icon. Directories get
 * the folder icon, and other files get an icon that FileIcons picks from the file name.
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
import com.sina.free.sm.pro.support.FileIcons;

import java.io.File;

public class BrowseFileAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	
	public BrowseFileAdapter(Context context, int resource, File[] filesList) {
		super(context, resource, filesList);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		File file = (File) getItem(position);
		View v;
		// A recycled row is reused as is, and both the text and the icon are set on every bind, so
		// nothing from the previously shown file remains.
		if(view == null) {
			v = inflater.inflate(R.layout.browse_item, null);
		} else {
			v = view;
		}
		
		ImageView imgView = (ImageView) v.findViewById(R.id.img_browse_item);
		TextView textView = (TextView) v.findViewById(R.id.tv_browse_item);
		
		textView.setText(file.getName());
		if(file.isDirectory()) {
			imgView.setImageResource(R.drawable.ic_attach_folder);
		} else {
			imgView.setImageResource(FileIcons.getIconResource(file.getName()));
		}
		
		return v;
	}
}
