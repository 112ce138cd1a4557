/*
 * Lists the mail folders and opens the chosen one, while a new-mail check runs in the background.
 * onCreate fills the list from FOLDERS, registers the handler and starts FetchMessagesTask with
 * this activity as its listener. onEvent then either loads the fetched messages through
 * LoadMessageListTask or ends the wait. The handler stays registered until onDestroy.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.FolderListAdapter;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.task.FetchMessagesTask;
import com.sina.free.sm.pro.task.LoadMessageListTask;

import java.util.List;

/**
 * The folder screen (action act_free_sina_viewfolder): one row per folder with its count, and a tap
 * opens that folder's list. Opening it checks for new mail, with the loading view shown until the
 * check ends. Its handler is registered as "ViewFolders", so the tasks and the editor can refresh
 * the counts.
 */
public class ViewFolder extends ListActivity implements MailEventListener {

	/** The rows, as string ids, in the order of ACTIONS. */
	static final Integer[] FOLDERS = { R.string.view_folder_inbox, R.string.view_folder_unread,
			R.string.view_folder_draft, R.string.view_folder_outbox, R.string.view_folder_sended,
			R.string.view_folder_trash, R.string.view_folder_shanginfo, R.string.view_folder_mark };

	/** The list action each row opens (the actions SinaMessageList.handleAction knows). */
	static final String[] ACTIONS = { "act_free_sina_list_inbox", "act_free_list_unread",
			"act_free_sina_list_draft", "act_free_sina_list_outbox", "act_free_sina_list_sent",
			"act_free_sina_list_trash", "act_free_sina_list_shanginfo", "act_free_sina_list_mark" };

	ListAdapter adapter;
	View loadingView;
	final Handler handler = new ViewFolderHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_folder);
		loadingView = findViewById(R.id.view_folder_loading);
		adapter = new FolderListAdapter(this, R.layout.view_folder_list_item, FOLDERS);
		setListAdapter(adapter);
		// Registered before the task starts, so messages sent to "ViewFolders" during the fetch
		// reach this screen.
		HandlerRegistry.register("ViewFolders", handler);
		// Shown before the task is launched; only onEvent hides it again.
		loadingView.setVisibility(View.VISIBLE);
		new FetchMessagesTask(this, this).execute(new Void[0]);
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister("ViewFolders");
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes ACTIONS directly. Both arrays hold eight entries, so every row has
		// an action; adding a row means adding to both in the same place.
		startActivity(new Intent(ACTIONS[position]));
	}

	/**
	 * 1500: the new mail ids are loaded (LoadMessageListTask tells the list screen of each one);
	 * 1600: the loading ended. The counts are shown again when the check is over.
	 */
	@Override
	public void onEvent(int code, Object result) {
		// Only a non-null, non-empty id list starts the load. For example, a 1500 with three ids
		// loads them and keeps the loading view up, while a 1500 with no ids hides it at once.
		if (code == 1500 && result != null && ((List) result).size() > 0) {
			new LoadMessageListTask(this, this).execute(new List[] { (List) result });
		} else if (code == 1500 || code == 1600) {
			loadingView.setVisibility(View.GONE);
			// The message code is a string id, sent to this screen's own handler once the wait
			// ends.
			handler.sendEmptyMessage(R.string.updateing);
		}
	}
}
