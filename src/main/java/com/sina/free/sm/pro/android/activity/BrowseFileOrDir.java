/*
 * Lets the user pick either a directory, when the type extra is 900, or a sound file otherwise. It
 * navigates a stack of directories starting at external storage, which it creates if missing. The
 * list is built in onResume, so it is also rebuilt each time the screen returns to the front. A
 * tapped file is returned through returnPath as the "url" result. In directory mode only folders
 * are listed and the confirm button is shown; its listener is a separate class.
 */
package com.sina.free.sm.pro.android.activity;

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
import com.sina.free.sm.pro.android.adapter.BrowseFileAdapter;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.support.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Lets the user pick a directory, or a sound file
 */
public class BrowseFileOrDir extends ListActivity {
	private TextView emptyView = null;
	Button upButton = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	String currentPath;
	
	String rootPath = "/sdcard/ExampleApp";
	private String stackKey = "FILE_STACK";
	Stack<File> pathStack = new Stack<File>();

	private File[] files = null;
	
	File selectedFile;

	private final String TAG = this.getClass().getSimpleName();
	private int dialogType = 0;

	/**
	 * A null or blank path is ignored and the screen stays open. Otherwise the path is returned
	 * under "url" with RESULT_OK.
	 */
	final void returnPath(String path) {
		Logger.debug(TAG, "path ==> " + path + "  type ==>" + dialogType);
		if (path == null || path.trim().length() <= 0)
			return;
		Intent intent = new Intent();
		intent.putExtra("url", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Creates the root and any missing parent directories when the root is absent or is not a
	 * directory. The mkdirs outcome is not checked.
	 */
	private boolean ensureRootDirectory() {
		File file = new File(this.rootPath);

		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}

		return true;
	}

	private void updateTitle() {
		if (dialogType == 900) {
			setTitle(R.string.attach_save_place);
		} else {
			setTitle(R.string.notify_sound_place);
		}
	}

	/** Shows only directories when saving, otherwise directories and .mp3/.wav files */
	final void refreshList() {
		if (AppUtils.isStorageMounted()) {
			files = pathStack.peek().listFiles();
			// A missing or unreadable directory lists as empty.
			if (files == null) {
				files = new File[0];
			}
			currentPath = pathStack.peek().getAbsolutePath();
			
			// Directory mode keeps only subdirectories.
			if (dialogType == 900) {
				ArrayList<File> list = new ArrayList<File>();

				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						list.add(files[i]);
					}
				}

				files = list.toArray(new File[list.size()]);
			} else {
				// Sound mode keeps every entry that is not a regular file, plus names ending in
				// .mp3 or .wav in any case. "Ring.MP3" is kept; "a.ogg" is dropped.
				ArrayList<File> list = new ArrayList<File>();

				for (int i = 0; i < files.length; i++) {					
					String fileName = files[i].getName().toLowerCase();

					if (!files[i].isFile()) {
						list.add(files[i]);
					}

					if (fileName.endsWith(".mp3")||fileName.endsWith(".wav")) {
						list.add(files[i]);
					}
				}

				files = list.toArray(new File[list.size()]);
			}
			
			emptyView.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);

			setListAdapter(new BrowseFileAdapter(this, R.layout.browse_item, files));
		} 
		
		else {
			// When storage is not mounted, the current files array and adapter are left as they
			// were.
			Toast.makeText(this, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	private void bindViews() {
		emptyView = (TextView) findViewById(R.id.browse_file_empty);
		upButton = (Button) findViewById(R.id.browse_button_up);
		cancelButton = (Button) findViewById(R.id.browse_button_cancel);
		confirmButton = (Button) findViewById(R.id.browse_button_confirm);

		confirmButton.setVisibility(dialogType == 900 ? View.VISIBLE : View.GONE);
		upButton.setEnabled(false);
		
		upButton.setOnClickListener(new BrowseDirUpClickListener(this));
		confirmButton.setOnClickListener(new BrowseDirConfirmClickListener(this));
		cancelButton.setOnClickListener(new BrowseDirCloseClickListener(this));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browse_file_or_dir);
		setTitle(R.string.attach_select);

		// The root is reset before it is created and pushed, so the field's initial value never
		// reaches the stack. It is the external storage (/sdcard on the devices of the code's era).
		rootPath = Environment.getExternalStorageDirectory().getPath();

		ensureRootDirectory();
		pathStack.push(new File(rootPath));

		// Read after the root is pushed but before updateTitle and bindViews, which both depend on
		// it. updateTitle replaces the title set above.
		dialogType = this.getIntent().getIntExtra("type", 0);
		updateTitle();
		bindViews();

		Logger.debug(TAG, "on Create");
	}

	/**
	 * Returns the chosen file's path, or opens the chosen directory
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (position >= 0 && position < files.length) {
			File f = files[position];
			selectedFile = f;
			if (f.isFile()) {
				returnPath(f.getAbsolutePath());
			}

			else {
				pathStack.push(f);
				upButton.setEnabled(true);
				refreshList();
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "on Resume current Path :" + currentPath);

		// Building the list here, not in onCreate, means the first display and every return to
		// this screen show the current directory contents.
		refreshList();

		super.onResume();
	}
}
