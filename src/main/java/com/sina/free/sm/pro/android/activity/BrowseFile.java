/*
 * A file picker for attachments, rooted at external storage. pathStack holds the directories
 * entered, and its top is the one listed. Tapping a directory pushes it and lists it again.
 * Tapping a file measures its size and returns the path and size as the result, or shows a warning
 * dialog if the file is over Constants.maxAttachmentSize. The Up and Cancel buttons are handled by
 * listener classes that receive this activity.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.support.DialogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Stack;

/**
 * Allows to browse files in external sdcard
 */
public class BrowseFile extends ListActivity {
	private TextView emptyView = null;
	Button upButton = null;
	private Button cancelButton = null;

	private final String rootPath = Environment.getExternalStorageDirectory().getPath();

	/**
	 * The root pushed in onCreate sits at the bottom. Up starts disabled and is enabled on the
	 * first descent.
	 */
	final Stack<File> pathStack = new Stack<File>();

	private File[] files = null;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Warns that the chosen file is larger than the attachment limit
	 */
	private void showLargeFileDialog() {
		DialogParams params = new DialogParams();

		params.message = R.string.attach_size_huge;
		params.showPositive = true;
		params.cancelable = true;
		params.buttonIds = new int[] { R.string.confirm };

		// DialogFactory builds the dialog from the given id and the message, buttons and
		// cancelable flag set above.
		Dialog dialog = DialogFactory.create(11200, this,params);
		dialog.show();

	}

	/**
	 * Lists the directory on top of the stack
	 */
	final void refreshList() {
		// File.listFiles returns null for a missing or unreadable directory, which lists as empty.
		files = pathStack.peek().listFiles();
		if (files == null) {
			files = new File[0];
		}
		emptyView.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);

		setListAdapter(new FileListAdapter(this, this, R.layout.browse_item,
				files));
	}

	private void bindViews() {
		emptyView = (TextView) findViewById(R.id.browse_file_empty);
		upButton = (Button) findViewById(R.id.browse_button_up);
		cancelButton = (Button) findViewById(R.id.browse_button_cancel);

		upButton.setEnabled(false);
		upButton.setOnClickListener(new BrowseUpClickListener(this));
		cancelButton.setOnClickListener(new BrowseCloseClickListener(this));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browsefile);

		setTitle(R.string.attach_select);
		
		pathStack.push(new File(rootPath));

		bindViews();
		refreshList();
	}

	/**
	 * Returns the chosen file's path and size, or opens the chosen directory
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions outside the current files array are ignored.
		if (position >= 0 && position < files.length) {
			File f = files[position];

			if (f.isFile()) {
				String path = f.getPath();
				long size = 0;
				
				try {
					FileInputStream in = new FileInputStream(f);
					// For a regular file opened at position 0, available() gives the bytes
					// remaining, i.e. its length. Any open or read failure shows a toast and keeps
					// the browser open.
					size = in.available();
					in.close();
				} 
				catch (Exception e) {
					Toast.makeText(BrowseFile.this,
							getString(R.string.file_not_found_or_io_err),
							Toast.LENGTH_LONG).show();
					return;
				}

				// The test is strictly greater, so a file exactly at the limit is accepted.
				if (size > Constants.maxAttachmentSize) {
					showLargeFileDialog();
				} 
				else {
					Intent intent = new Intent();

					intent.putExtra("Attachment", path);
					// The result carries the path under "Attachment" and the size as a Long under
					// "size".
					intent.putExtra("size", new Long(size));

					setResult(RESULT_OK, intent);
					finish();
				}
			}
			else {
				pathStack.push(f);
				
				upButton.setEnabled(true);

				refreshList();
			}
		}
	}

}
