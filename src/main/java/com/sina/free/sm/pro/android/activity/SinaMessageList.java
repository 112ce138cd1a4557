/*
 * Shows one mail folder as a scrollable list and handles selecting, sorting, marking, deleting and
 * opening its messages. The launching intent's action is turned into the numeric folder field, and
 * that number then picks the title, the menus, the context menu and the query extras. Every load
 * goes through loadMessages, which stores its intent in queryIntent so that later reloads from
 * onEvent and paging in loadMore repeat the same query. Two things track selection and must be
 * kept in step: the starred flag on each MailItem and the mailIds held in selectedIds. Background
 * tasks get this activity as their listener and report back through onEvent with numeric codes,
 * while the static loading and upgradeChecking flags keep a second fetch or version check from
 * starting.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garlelio.utils.LbsInfo;
import com.garlelio.view.ADViewBar;
import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.SinaMail;
import com.sina.free.sm.pro.android.adapter.MessageListAdapter;
import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.callback.SystemShutdownMessenger;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.response.UpgradeParser;
import com.sina.free.sm.pro.task.AccountCheckTask;
import com.sina.free.sm.pro.task.AddFilterTask;
import com.sina.free.sm.pro.task.DeleteMessagesTask;
import com.sina.free.sm.pro.task.FetchMessagesTask;
import com.sina.free.sm.pro.task.LoadMessageListTask;
import com.sina.free.sm.pro.task.MoveToTrashTask;
import com.sina.free.sm.pro.task.SendEmailTask;
import com.sina.free.sm.pro.task.RestoreMessagesTask;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.ListLoader;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.MessageQuery;
import com.sina.free.sm.pro.support.TimeUtils;
import com.sina.free.sm.pro.support.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * One screen serves every folder. It is also the event listener and handler provider passed to its
 * tasks, and the sensor, scroll and item-selection callbacks it implements are mostly empty here.
 */
public class SinaMessageList extends ListActivity implements
		SensorEventListener, AbsListView.OnScrollListener,
		AdapterView.OnItemSelectedListener, MailEventListener,
		HandlerProvider {

	private final String tag = this.getClass().getName();
	/**
	 * Holds MailItem objects. Loads replace this reference or refill it in place. refreshList
	 * hands the same list to the adapter and to FilterUtil.mailList, so edits in place show up in
	 * both.
	 */
	public List messages = new Vector();
	public MessageListAdapter adapter;
	/**
	 * mailIds of the checked rows, kept alongside each item's starred flag. It is a Vector, so the
	 * same id can be added twice, and removeSelection takes out only one copy.
	 */
	public Vector selectedIds = new Vector();
	/**
	 * Set by handleAction from the intent action. The values are 0 inbox, 1 outbox, 2 sent, 3
	 * draft, 4 trash, 5 mark, 6 unread, 7 the shanginfo action and 8 agent. It also goes into
	 * every query intent as the folder extra.
	 */
	public int folder;
	private LoadMessageListTask loadTask;
	private FetchMessagesTask fetchTask;
	protected boolean ready = false;
	/**
	 * The adapter row whose context menu was opened last. It stays -1 until a menu opens, and
	 * while it is -1 onContextItemSelected acts on nothing.
	 */
	private int contextPosition = -1;
	private final int initialFolder = 0;
	public boolean allSelected;
	/**
	 * Flipped on each choice of the read/unread sort, so choosing it again reverses which read
	 * state comes first.
	 */
	private boolean readSortEnabled = false;
	/**
	 * Static and rebuilt in each handleAction. applySort compares the chosen label against these
	 * strings instead of trusting the index alone.
	 */
	private static String[] sortOptions;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private View operBar;
	private Button deleteButton;
	private Button cancelSelectButton;
	private Button haveReadButton;
	private TextView emptyView;
	TextView titleText;
	private TextView freqText;
	private TextView unreadText;
	private TextView workTimeText;
	private ViewFlipper titleFlipper;
	private MailDeleteHelper deleteHelper;
	private AccountCheckTask checkTask;
	/**
	 * Static, so other code can read the inbox's focus state. Only the inbox writes it, in
	 * onWindowFocusChanged.
	 */
	public static boolean windowFocused = true;
	private long lastShakeTime;
	private float lastX, lastY, lastZ;
	/**
	 * Speed threshold for onSensorChanged, in the units of its formula there: value change per
	 * millisecond times 10000.
	 */
	private static float shakeThreshold = 1200;
	/**
	 * Static, so it is shared by every instance of this screen. fetchMail sets it. onEvent clears
	 * it on code 1300 with a List, on 1500 with no pending mails, and on 1600.
	 */
	static boolean loading = false;
	/**
	 * Static guard for checkVersion. It is cleared only when the result comes back as event 3100.
	 */
	static boolean upgradeChecking = false;
	/**
	 * The last intent given to loadMessages. Reloads in onEvent and toggleReadSelected reuse it.
	 * It is null until the first load, and loadMore checks for that.
	 */
	Intent queryIntent;
	/**
	 * Whether deletes ask first. It starts true and is read from the profile on resumed visits.
	 */
	boolean confirmDelete = true;
	ProgressBar progressSmall;
	ProgressBar progressLarge;
	/**
	 * Sort choice index waiting to be applied. While it is not -1, onResume passes it to
	 * applySort.
	 */
	int pendingSort = -1;
	/**
	 * Gates the refresh work in onResume and the live inserts in addNewItem.
	 */
	boolean resumed = false;
	boolean marking = false;
	UpgradeParser upgradeInfo = null;
	private boolean showVersionToast = false;
	/**
	 * Folder picked by a notification in onNewIntent. handleAction uses it instead of 0 for the
	 * inbox actions when it is non-zero.
	 */
	private int notifyFolder;
	/**
	 * When true, refreshList ignores a search query in the launch intent's extras.
	 */
	private boolean ignoreExtras;
	long startTime;

	/**
	 * Registered with HandlerRegistry under the "MessageList" key so that other components can
	 * post to this screen.
	 */
	public Handler handler = new MessageListHandler(this);

	/**
	 * The slide-in runs only when the bar was GONE, so repeated calls while it shows do not replay
	 * the animation.
	 */
	private void showOperBar() {
		if (operBar.getVisibility() == View.GONE) {
			operBar.startAnimation(slideInAnim);
		}
		operBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Because the loading flag is static, a fetch already running in any list screen makes this a
	 * no-op. The task gets this activity as both context and listener, and its results come back
	 * through onEvent.
	 */
	private void fetchMail() {
		if (!loading) {
			loading = true;
			progressSmall.setVisibility(View.VISIBLE);
			fetchTask = new FetchMessagesTask(this, this);
			fetchTask.execute(new Void[0]);
		}
	}

	/**
	 * DialogFactory builds it from the DialogParams. OpenLinkCallback decides what the confirm
	 * button does, and the dialog id matches the one the other dialogs here use.
	 */
	private void showUpgradeDialog() {
		DialogParams dp = new DialogParams();
		dp.titleId = R.string.version_upgrade;
		dp.message = getResources().getString(R.string.version_upgrade_message);
		dp.buttonIds = new int[] { R.string.confirm, R.string.cancel };
		dp.showPositive = true;
		dp.showNeutral = true;
		dp.callback = new OpenLinkCallback(this);
		DialogFactory.create(11200, this, dp).show();
	}

	/**
	 * Runs only when the check was started by checkVersion(true), the menu's explicit version
	 * check.
	 */
	private void showNoUpdateToast() {
		if (showVersionToast) {
			Toast.makeText(SinaMessageList.this, R.string.check_version_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wraps a registered handler in a provider and tags the message with the shutdown message-type
	 * string, ready for notifyHandlers to send.
	 */
	private SystemShutdownMessenger newMessageSender(Handler handler) {
		return new SystemShutdownMessenger(new MessageListHandlerProvider(this,
				handler), R.string.handler_message_type_system_shut_down);
	}

	/**
	 * position is an adapter index. A null item means no removal and no refresh. The title is
	 * updated because it shows counts read from MailDataFacade.
	 */
	void removeAt(int position) {
		if (adapter != null) {
			MailItem item = (MailItem) adapter.getItem(position);
			if (item != null) {
				adapter.remove(item);
				notifyAdapterChanged();
				updateTitle();
			}
		}
	}

	/**
	 * Reloads the current folder sorted by the rule whose label matches sortOptions[which]. In
	 * trash (folder 4) the delete-tag extra is 1, elsewhere 0. For example, with which 2 the label
	 * is the sender one, so the rule "fromaddr" is sent with status -1, which adds no status
	 * extra. The read/unread choice does not query again and reorders the list in memory instead.
	 */
	void applySort(int which, int folder) {
		boolean inTrash = false;
		if (folder == 4) {
			inTrash = true;
		}
		if (getString(R.string.email_sort_by_receiveTime).equals(
				sortOptions[which])) {
			// clear is true, so messages is emptied in place before the ListLoader runs, and then
			// the returned list replaces the reference.
			List l = loadMessages(0, buildIntent(
					"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "time", -1,
					inTrash ? 1 : 0), true)
					.load();
			messages = l;
		} else if (getString(R.string.email_sort_by_subject).equals(
				sortOptions[which])) {
			List l = loadMessages(0, buildIntent(
					"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "subject", -1,
					inTrash ? 1 : 0), true)
					.load();
			messages = l;
		} else if (getString(R.string.email_sort_by_sender).equals(
				sortOptions[which])) {
			List l = loadMessages(0, buildIntent(
					"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "fromaddr", -1,
					inTrash ? 1 : 0), true)
					.load();
			messages = l;
		} else if (getString(R.string.email_sort_by_mark).equals(
				sortOptions[which])) {
			List l = loadMessages(0, buildIntent(
					"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "mark", -1,
					inTrash ? 1 : 0), true)
					.load();
			messages = l;
		} else if (getString(R.string.email_sort_by_read_and_unread).equals(
				sortOptions[which])) {
			// The first pick moves items with state 0 to the front and the next pick moves state
			// 1. The context menu offers "mark unread" when the state is 1.
			readSortEnabled = !readSortEnabled;
			if (readSortEnabled) {
				sortByRead(0);
			} else {
				sortByRead(1);
			}
		} else if (getString(R.string.email_sort_by_wrapAtt).equals(
				sortOptions[which])) {
			List l = loadMessages(0, buildIntent(
					"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "hasattach",
					-1, inTrash ? 1 : 0), true)
					.load();
			messages = l;
		}
		// Builds a new adapter over whichever list messages now refers to. notifyAdapterChanged
		// alone would miss a replaced list.
		refreshList();
	}

	/**
	 * Takes the "MessageList" key even if another list holds it. onDestroy removes the key only
	 * while it still maps to this handler.
	 */
	private void registerHandler(Intent intent) {
		HandlerRegistry.register("MessageList", handler);
	}

	/**
	 * The pending mails are passed on to LoadMessageListTask, which reports back through onEvent.
	 */
	private void loadList(List pendingMails) {
		loadTask = new LoadMessageListTask(this, this);
		loadTask.execute(new List[] { pendingMails });
	}

	/**
	 * A null raw body becomes an empty array before sending, so the task always gets a non-null
	 * body.
	 */
	void sendMessages(MailItem... items) {
		for (MailItem item : items) {
			if (item.raw == null)
				item.raw = new byte[0];
		}
		new SendEmailTask(this, this).execute(items);
	}

	/**
	 * With no messages it only shows a toast. Otherwise the choices come from R.array.mail_sort
	 * and SortCallback receives the folder passed in as type.
	 */
	private void showSortDialog(int type) {
		DialogParams dp = new DialogParams();
		if (messages == null || messages.size() == 0) {
			Toast.makeText(this, R.string.no_mail_sort, Toast.LENGTH_SHORT)
					.show();
		} else {
			dp.showList = true;
			dp.titleId = R.string.email_sort_rule;
			dp.buttonIds = new int[] { R.string.confirm };
			dp.cancelable = true;
			dp.showPositive = true;
			dp.choicesId = R.array.mail_sort;
			dp.callback = new SortCallback(this, type);
			DialogFactory
					.create(11200, this, dp)
					.show();
		}
	}

	/**
	 * MailDeleteHelper does the work. The trash-clear menu calls this with folder 4 and type 1.
	 */
	final void dispatchAction(int folderId, int type) {
		deleteHelper.startDelete(folderId, type);
	}

	/**
	 * Maps the action string to folder. An unknown action leaves folder as it was, which is 0 on
	 * first creation. The buttons are looked up here because onCreate calls this before bindViews.
	 * The outbox hides the select and read buttons, trash relabels the read button to move, and
	 * drafts relabel it to send.
	 */
	void handleAction(Intent intent) {
		String folderString = intent.getAction();
		// ACTION_MAIN counts as the inbox, so a plain launch opens folder 0, or notifyFolder if a
		// notification set it.
		if (folderString.equals("act_free_sina_list_inbox") || folderString.equals(Intent.ACTION_MAIN)) {
			haveReadButton = (Button) findViewById(R.id.list_button_haveread);
			folder = 0;
			if (notifyFolder != 0) {
				folder = notifyFolder;
			}
		} else if (folderString.equals("act_free_sina_list_outbox")) {
			folder = 1;
			cancelSelectButton = (Button) findViewById(R.id.list_button_cancel_select);
			haveReadButton = (Button) findViewById(R.id.list_button_haveread);
			cancelSelectButton.setVisibility(View.GONE);
			haveReadButton.setVisibility(View.GONE);
		} else if (folderString.equals("act_free_sina_list_trash")) {
			haveReadButton = (Button) findViewById(R.id.list_button_haveread);
			haveReadButton.setText(R.string.longClick_move_to_folder);
			folder = 4;
		} else if (folderString.equals("act_free_sina_list_draft")) {
			haveReadButton = (Button) findViewById(R.id.list_button_haveread);
			haveReadButton.setText(R.string.btnSendMail);
			folder = 3;
		} else if (folderString.equals("act_free_sina_list_agent")) {
			haveReadButton = (Button) findViewById(R.id.list_button_haveread);
			folder = 8;
		} else if (folderString.equals("act_free_list_unread")) {
			folder = 6;
		} else if (folderString.equals("act_free_sina_list_sent")) {
			folder = 2;
		} else if (folderString.equals("act_free_sina_list_shanginfo")) {
			folder = 7;
		} else if (folderString.equals("act_free_sina_list_mark")) {
			folder = 5;
		}
		// Built again on each call so the labels follow the current locale's strings.
		sortOptions = new String[] {
				getString(R.string.email_sort_by_receiveTime),
				getString(R.string.email_sort_by_subject),
				getString(R.string.email_sort_by_sender),
				getString(R.string.email_sort_by_mark),
				getString(R.string.email_sort_by_read_and_unread),
				getString(R.string.email_sort_by_wrapAtt) };
	}

	// moves the mails with the given read state to the front
	private void sortByRead(int state) {
		// addFirst puts matching items in front in reverse order. For example, with [A(0), B(1),
		// C(0)] and state 0 the result is C, A, B.
		LinkedList list = new LinkedList();
		for (int i = 0; i < messages.size(); i++) {
			if (state == ((MailItem) messages.get(i)).state) {
				list.addFirst(messages.get(i));
			} else {
				list.addLast(messages.get(i));
			}
		}
		// The same list object is cleared and refilled instead of replaced, so the adapter and
		// FilterUtil.mailList keep seeing it.
		messages.clear();
		messages.addAll(list);
	}

	void removeItem(MailItem item) {
		if ((item != null) && (adapter != null)) {
			adapter.remove(item);
			notifyAdapterChanged();
		}
	}

	/**
	 * Only the argument is trimmed, not the stored ids. Only the first matching row is removed,
	 * and the method then returns, so a duplicate id stays in the list.
	 */
	void removeById(String id) {
		if ((id != null) && (adapter != null)) {
			int cnt = adapter.getCount();
			for (int i = 0; i < cnt; i++) {
				MailItem currentItem = (MailItem) adapter.getItem(i);
				String itemId = currentItem.mailId;
				if (itemId.equals(id.trim())) {
					adapter.remove(currentItem);
					notifyAdapterChanged();
					return;
				}
			}
		}
	}

	/**
	 * toState goes both to the task's constructor and to execute. The context menu stars the
	 * target row before calling this.
	 */
	private void markReadState(int toState) {
		new MarkMessagesTask(this, toState).execute(toState);
	}

	/**
	 * Nothing happens, not even a refresh, unless originalId is set. The first row equal to updated,
	 * or whose mailId equals updated.originalId, takes its fields.
	 */
	void updateItem(MailItem updated) {
		if (updated != null && updated.originalId != null) {
			int count;
			MailItem item;
			if (adapter != null && updated != null) {
				count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					item = (MailItem) adapter.getItem(i);
					if (updated.equals(item)
							|| updated.originalId.equals(item.mailId)) {
						// Copies the fields into the row's existing object, so the adapter keeps
						// its reference and the selection stays in place.
						item.copyFrom(updated);
						break;
					}
				}
			}
			// Runs even when no row matched, as long as originalId is set.
			notifyAdapterChanged();
			updateTitle();
		}
	}

	/**
	 * Every "$" in the resource string becomes the sender's address. BlacklistCallback receives
	 * the same address.
	 */
	private void addBlackList(String fromaddr) {
		DialogParams dp = new DialogParams();
		String add = AppUtils.getString(R.string.add_email_account_filter);
		add = add.replace("$", fromaddr);
		dp.titleId = R.string.black_list;
		dp.message = add;
		dp.buttonIds = new int[] { R.string.confirm, R.string.cancel };
		dp.showPositive = true;
		dp.showNeutral = true;
		dp.callback = new BlacklistCallback(this, fromaddr);
		DialogFactory.create(11200, this, dp).show();
	}

	/**
	 * The static guard allows one check at a time across screens. The result arrives as event
	 * 3100, which clears the guard, shows the upgrade dialog or toast, and hides the spinner if no
	 * fetch is running.
	 */
	void checkVersion(boolean showToast) {
		if (!upgradeChecking) {
			upgradeChecking = true;
			progressSmall.setVisibility(View.VISIBLE);
			showVersionToast = showToast;
			checkTask = null;
			checkTask = new AccountCheckTask(this, this);
			checkTask.execute(new Void[0]);
		}
	}

	/**
	 * The message text depends only on the folder. Trash gets the permanent-delete notice, the
	 * rest get the move-to-trash notice. id is only handed to TrashActionCallback.
	 */
	void confirmTrashDelete(final int id) {
		DialogParams dp = new DialogParams();
		String tag;
		if (folder == 4) {
			tag = getString(R.string.email_delete)
					+ "? "
					+ getResources().getString(
							R.string.email_delete_all_in_trash_notice);
		} else {
			tag = getString(R.string.email_delete)
					+ "? "
					+ getResources().getString(
							R.string.email_move_to_trash_notice);
		}
		dp.iconId = android.R.drawable.ic_dialog_alert;
		dp.titleId = R.string.mail_delete_confirm;
		dp.message = tag;
		dp.buttonIds = new int[] { R.string.confirm, R.string.cancel };
		dp.showPositive = true;
		dp.showNeutral = true;
		dp.cancelable = true;
		dp.callback = new TrashActionCallback(this, id);
		DialogFactory.create(11200, this, dp).show();
	}

	/**
	 * New rows go to the top at index 0, so the list stays newest first.
	 */
	void insertItem(MailItem item) {
		if (adapter != null && item != null) {
			adapter.insert(item, 0);
			notifyAdapterChanged();
		}
	}

	/**
	 * The draft only carries the address and type 1 to AddFilterTask. Success comes back as event
	 * 2500, which shows a toast.
	 */
	void blacklistAddress(String address) {
		MailDraft draft = new MailDraft();
		draft.address = address;
		draft.type = 1;
		new AddFilterTask(this, this).execute(new MailDraft[] { draft });
	}

	/**
	 * The edit screen gets the item itself here. onListItemClick instead sends a copy read again
	 * from storage.
	 */
	private void openEdit(MailItem item) {
		Intent intent;
		intent = new Intent("act_free_sina_message_edit");
		intent.putExtra("edit", true);
		intent.putExtra("Email", item);
		startActivity(intent);
	}

	private void openView(MailItem item) {
		Intent intent = new Intent("act_free_sina_message_view");
		intent.putExtra("id", item.mailId);
		startActivityForResult(intent, 0);
	}

	/**
	 * Reply and reply-all share one action and differ only by the boolean extra: "reply" here,
	 * "forwardall" in openReplyAll.
	 */
	private void openReply(MailItem item) {
		Intent intent = new Intent("act_free_sina_message_allreply");
		intent.putExtra("reply", true);
		intent.putExtra("Email", item);
		startActivity(intent);
	}

	/**
	 * Gets the next page starting at the adapter's current count, reuses queryIntent and does not
	 * clear. Nothing happens unless the loader reports hasMore.
	 */
	final void loadMore() {
		if (queryIntent != null) {
			ListLoader ll = loadMessages(adapter.getCount(), queryIntent, false);
			if (ll.hasMore()) {
				List c = ll.load();
				if (c.size() > 0) {
					messages.addAll(c);
				}
				notifyAdapterChanged();
				// Points FilterUtil at the same list object again after it grew.
				FilterUtil.mailList = getMessages();
				updateSelectAllButton();
			}
		}
	}

	private void openReplyAll(MailItem item) {
		Intent intent = new Intent("act_free_sina_message_allreply");
		intent.putExtra("forwardall", true);
		intent.putExtra("Email", item);
		startActivity(intent);
	}

	/**
	 * Runs MessageListInitTask. onCreate calls this after the views and the footer are set.
	 */
	private void syncMailbox() {
		MessageListInitTask mlit = new MessageListInitTask(this);
		mlit.execute();
	}

	private void openForward(MailItem item) {
		Intent intent = new Intent("act_free_sina_message_forward");
		intent.putExtra("forward", true);
		intent.putExtra("Email", item);
		startActivity(intent);
	}

	/**
	 * Runs ListLoadTask, which the unread folder's "mark all read" menu item triggers.
	 */
	private void markAllRead() {
		new ListLoadTask(this).execute();
	}

	/**
	 * Builds a mailto: URI from the sender address so the contacts app can find or create a
	 * matching entry.
	 */
	private void addContact(MailItem item) {
		Uri uri = Uri.fromParts("mailto", item.fromAddr, null);
		Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		intent.setData(uri);
		startActivity(intent);
	}

	private void confirmQuit() {
		DialogParams dp = new DialogParams();
		dp.showPositive = true;
		dp.showNeutral = true;
		dp.message = R.string.quit_confirm;
		dp.buttonIds = new int[] { R.string.confirm, R.string.cancel };
		dp.cancelable = true;
		dp.callback = new QuitCallback(this);
		DialogFactory.create(11200, this, dp).show();
	}

	/**
	 * Clears selectedIds as a side effect before checking that the recipient list is valid.
	 */
	private boolean canSend(MailItem item) {
		selectedIds.clear();
		return FilterUtil.isValidAddressList(item.toAddr);
	}

	/**
	 * Stops the app first and then sends a shutdown message to every registered handler. The list
	 * comes from HandlerRegistry, so this screen's own handler is included when it is registered.
	 */
	final void notifyHandlers() {
		AppUtils.stopApp();
		List peers = HandlerRegistry.getAllHandlers();
		if (peers != null) {
			for (int i = 0; i < peers.size(); i++) {
				Handler handler = (Handler) peers.get(i);
				SystemShutdownMessenger sender = newMessageSender(handler);
				sender.send(null);
			}
		}
	}

	/**
	 * Marks every unread item in the list as read, not only the selected ones. It persists them in
	 * one updateStatuses call and unregisters their notifications.
	 */
	final void markListRead() {
		ArrayList readItems = new ArrayList();
		MailItem item;
		for (Iterator i = messages.iterator(); i.hasNext();) {
			item = (MailItem) i.next();
			if (item.isUnread()) {
				item.markRead();
				readItems.add(item);
				// The notification for each newly read mail is removed one by one.
				NotificationHelper.removeNewMail(item.mailId);
			}
		}
		// All changes are saved in one call, which still runs when no item was unread.
		MailDataFacade.updateStatuses(readItems);
		notifyAdapterChanged();
	}

	private List getMessages() {
		return messages;
	}

	private void loadAnimations() {
		slideOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_to_bottom);
		slideInAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_to_top);
	}

	private void setFlipperAnimations() {
		titleFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		titleFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
	}

	/**
	 * Binds the buttons again after handleAction and attaches the three bar click listeners. The
	 * delete button is found only here.
	 */
	private void bindViews() {
		cancelSelectButton = (Button) findViewById(R.id.list_button_cancel_select);
		deleteButton = (Button) findViewById(R.id.list_button_delete);
		haveReadButton = (Button) findViewById(R.id.list_button_haveread);
		emptyView = (TextView) findViewById(R.id.message_list_empty);
		titleText = (TextView) findViewById(R.id.message_list_title_bar_text);
		progressSmall = (ProgressBar) findViewById(R.id.progress_small);
		titleFlipper = (ViewFlipper) findViewById(R.id.flipper);
		freqText = (TextView) findViewById(R.id.mslist_title_anim_frequency_display);
		unreadText = (TextView) findViewById(R.id.mslist_title_anim_unread_message_count);
		workTimeText = (TextView) findViewById(R.id.mslist_title_anim_work_time);
		deleteButton.setOnClickListener(new MessageListDeleteClickListener(this));
		cancelSelectButton.setOnClickListener(new MessageListSelectAllClickListener(
				this));
		haveReadButton.setOnClickListener(new MessageListHaveReadClickListener(this));
	}

	/**
	 * Each starred item is unstarred. Only those whose toAddr passes FilterUtil are returned. For
	 * example, with three starred drafts of which one has a bad address, two are returned and all
	 * three lose their star.
	 */
	final ArrayList getSendableSelected() {
		ArrayList sendable = new ArrayList();
		MailItem item;
		for (int i = 0; i < messages.size(); i++) {
			item = (MailItem) messages.get(i);
			if (item.starred) {
				item.starred = false;
				if (FilterUtil.isValidAddressList(item.toAddr)) {
					sendable.add(item);
				}
			}
		}
		selectedIds.clear();
		return sendable;
	}

	/**
	 * Sets the folder title. Folder 7 has no case here, so its title text is left as it is. It
	 * then fills the flipper lines with the check frequency, the count and the work time.
	 */
	final void updateTitle() {
		switch (folder) {
		case 0:
			titleText.setText(R.string.view_folder_inbox);
			break;
		case 1:
			titleText.setText(R.string.view_folder_outbox);
			break;
		case 2:
			titleText.setText(R.string.view_folder_sended);
			break;
		case 3:
			titleText.setText(R.string.view_folder_draft);
			break;
		case 4:
			titleText.setText(R.string.view_folder_trash);
			break;
		case 5:
			titleText.setText(R.string.view_folder_mark);
			break;
		case 6:
			titleText.setText(R.string.view_folder_unread);
			break;
		case 8:
			titleText.setText(R.string.view_folder_agent);
			break;
		default:
			break;
		}
		titleFlipper.setVisibility(View.VISIBLE);
		String appName = AppUtils.getString(R.string.app_name);
		// The number shown beside the unread label comes from MailDataFacade.countOf(0).
		int messageCount = MailDataFacade.countOf(0);
		String arrayValue = String.valueOf(ProfileHelper.getProfile().syncMode);
		String[] freqValueArray = AppUtils
				.getStringArray(R.array.check_frequency_value);
		String[] freqDisplayArray = AppUtils
				.getStringArray(R.array.check_frequency_display);
		String frequency = AppUtils.getString(R.string.check_frequency);
		String unread = AppUtils.getString(R.string.unread_message);
		String workTime = AppUtils.getString(R.string.work_time);
		String allTime = AppUtils.getString(R.string.working_day);
		boolean allday = ProfileHelper.getProfile().workTimeOnly;
		int freqVal = -1;
		String result = "";
		// Every value that the syncMode string ends with is a match, and the later one wins. For
		// instance, if syncMode were 15 and the values included "5" and then "15", the index of
		// "15" would be used. With no match the shown frequency is empty.
		for (int i = 0; i < freqValueArray.length; i++) {
			if (arrayValue.endsWith(freqValueArray[i])) {
				freqVal = i;
			}
		}
		if (freqVal != -1) {
			result = freqDisplayArray[freqVal];
		}
		// Logged out outside work time, nothing in this branch runs, so the flipper and title stay
		// as they were.
		if (SessionManager.getAccount() != null) {
			freqText.setText(frequency + " : " + result);
			unreadText.setText(unread + " : " + String.valueOf(messageCount));
			// The work-time line is set only on work days. workTimeOnly false shows the
			// working-day string, and true shows the formatted hours.
			if (LoginUtil.isWorkDay()) {
				if (!allday) {
					workTimeText.setText(workTime + " : " + allTime);
				} else {
					workTimeText.setText(workTime + " : " + TimeUtils.formatWorkTime());
				}
			}
			titleFlipper.startFlipping();
			setFlipperAnimations();
		} else if (LoginUtil.isWorkDay() && LoginUtil.isWorkTime()) {
			titleFlipper.setVisibility(View.GONE);
			titleText.setText(appName + " "
					+ AppUtils.getString(R.string.user_not_login));
		}
	}

	final void moveSelected() {
		moveToFolder();
	}

	/**
	 * Starred items are gathered and unstarred before the list goes to RestoreMessagesTask.
	 */
	private void moveToFolder() {
		ArrayList selected = new ArrayList();
		MailItem item;
		for (int i = 0; i < messages.size(); i++) {
			item = (MailItem) messages.get(i);
			if (item.starred) {
				selected.add(item);
				item.starred = false;
			}
		}
		// R.string.move_email is the message resource for the task. Its result comes back through
		// onEvent.
		new RestoreMessagesTask(this, this, R.string.move_email).execute(new List[] { selected });
	}

	/**
	 * The read state of the first selected id decides the flip. Only starred items in that same
	 * state change, and every item is unstarred. For example, if the first selected item is unread
	 * (0), the starred unread items become 1 and starred read items are left as they are. If that
	 * id is not found among the starred items, state stays 0.
	 */
	final void toggleReadSelected() {
		int count = selectedIds.size();
		if (count == 0)
			return;
		ArrayList changed = new ArrayList();
		String mailId = (String) selectedIds.get(0);
		int state = 0;
		for (Iterator i = messages.iterator(); i.hasNext();) {
			MailItem item = (MailItem) i.next();
			if (item.starred && item.mailId.equals(mailId)) {
				state = item.state;
				break;
			}
		}
		int newState = state == 1 ? 0 : 1;

		// The star is cleared on every item, even ones whose state did not change, which ends the
		// selection.
		for (int i = 0; i < messages.size(); i++) {
			MailItem item = (MailItem) messages.get(i);
			if (item.starred && item.state == state) {
				item.state = newState;
				changed.add(item);
			}
			item.starred = false;
		}
		selectedIds.clear();
		MailDataFacade.updateStatuses(changed);
		notifyAdapterChanged();
		// The unread folder is queried again so that rows now read can drop out. The runnable is
		// posted so the refresh happens after this call.
		if (folder == 6) {
			messages = loadMessages(0, queryIntent, true).load();
			handler.post(new ContentRefreshRunnable(this));
		}
		updateTitle();
	}

	/**
	 * Everything is unselected only if every item was already starred, and otherwise every item is
	 * selected. An empty list counts as all selected, so the bar just hides.
	 */
	final void toggleSelectAll() {
		int count = messages.size();
		allSelected = true;
		MailItem item = null;
		for (int i = 0; i < count; i++) {
			item = (MailItem) messages.get(i);
			if (!item.starred) {
				allSelected = false;
				break;
			}
		}
		if (allSelected) {
			for (int i = 0; i < count; i++) {
				item = (MailItem) messages.get(i);
				if (item.starred) {
					item.starred = false;
					removeSelection(item.mailId);
				}
			}
			hideOperBar();
		} else {
			for (int i = 0; i < count; i++) {
				item = (MailItem) messages.get(i);
				if (!item.starred) {
					item.starred = true;
					addSelection(item.mailId);
				}
			}
		}
		updateSelectAllButton();
		notifyAdapterChanged();
	}

	/**
	 * The whole list is passed to DeleteMessagesTask, and the selection ids are dropped first.
	 */
	final void deleteSelected() {
		selectedIds.clear();
		new DeleteMessagesTask(this, this).execute(new List[] { messages });
	}

	/**
	 * The map's key is the list itself and its value is the current folder, which tells
	 * MoveToTrashTask the source folder.
	 */
	final void deleteToTrash() {
		Map deleted = new HashMap();
		deleted.put(messages, folder);
		selectedIds.clear();
		new MoveToTrashTask(this, this).execute(new Map[] { deleted });
	}

	/**
	 * -1 for status or deleteTag and null for sortRule each leave their extra out. The folder
	 * extra is always added.
	 */
	public Intent buildIntent(String action, String sortRule, int status,
			int deleteTag) {
		Intent newIntent = new Intent(action);
		if (sortRule != null) {
			newIntent.putExtra("shangmail.intent.extra.EMAIL_SORT_RULE", sortRule);
		}
		if (deleteTag != -1) {
			newIntent
					.putExtra("shangmail.intent.extra.EMAIL_DELETE_TAG", deleteTag);
		}
		if (status != -1) {
			newIntent.putExtra("shangmail.intent.extra.EMAIL_STATUS", status);
		}
		newIntent.putExtra("shangmail.intent.extra.EMAIL_FOLDER", folder);
		return newIntent;
	}

	/**
	 * The folder extra is written again so a reused intent follows the current folder. clear
	 * empties messages in place before the loader runs. The intent is kept as queryIntent for the
	 * reloads that follow.
	 */
	public ListLoader loadMessages(int position, Intent intent, boolean clear) {
		intent.putExtra("shangmail.intent.extra.EMAIL_FOLDER", folder);
		if (clear) {
			messages.clear();
		}
		ListLoader ll = new ListLoader(position, intent);
		queryIntent = intent;
		return ll;
	}

	/**
	 * Posts to the UI thread so that task callbacks and other threads can ask for a redraw.
	 */
	protected void notifyAdapterChanged() {
		runOnUiThread(new AdapterRefreshRunnable(this));
	}

	/**
	 * Codes 1400, 2000, 3000 and 3300 reload from queryIntent. 1400 and 3000 also update the
	 * title. 1500 carries the pending mails to load, 1600 ends a fetch, 2500 reports a filter
	 * added, and 3100 carries the upgrade result.
	 */
	@Override
	public void onEvent(int pattern, Object object) {
		switch (pattern) {
		case 1300:
			// Only a List payload ends the fetch. Any other object leaves loading set.
			if (object instanceof List) {
				loading = false;
			}
			break;
		case 1400:
			messages = loadMessages(0, queryIntent, true).load();
			refreshList();
			updateTitle();
			break;
		case 2000:
			messages = loadMessages(0, queryIntent, true).load();
			refreshList();
			break;
		case 1500:
			List pendingMails = (List) object;
			// With an empty list the fetch is finished here. Otherwise LoadMessageListTask takes
			// over, and loading stays set.
			if (pendingMails.size() != 0) {
				loadList(pendingMails);
			} else {
				progressSmall.setVisibility(View.GONE);
				loading = false;
			}
			break;
		case 1600:
			// The spinner is shared with the version check, so it stays visible while a check is
			// running.
			if (!upgradeChecking) {
				progressSmall.setVisibility(View.GONE);
			}
			loading = false;
			break;
		case 3000:
			messages = loadMessages(0, queryIntent, true).load();
			refreshList();
			updateTitle();
			break;
		case 2500:
			Toast.makeText(this, R.string.add_filter_success, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3100:
			upgradeInfo = (UpgradeParser) object;
			upgradeChecking = false;
			// A null parser counts as "no upgrade", and then the toast shows only for a manual
			// check.
			if (upgradeInfo != null && upgradeInfo.hasUpgrade()) {
				showUpgradeDialog();
			} else {
				if (showVersionToast) {
					showNoUpdateToast();
				}
			}
			if (!loading) {
				progressSmall.setVisibility(View.GONE);
			}
			break;
		case 3300:
			messages = loadMessages(0, queryIntent, true).load();
			refreshList();
			break;
		}
	}

	public void addSelection(String mailId) {
		selectedIds.add(mailId);
	}

	/**
	 * Only folders 0, 6, 5 and 8 relabel the button. Elsewhere it keeps the label handleAction
	 * gave it, such as move in trash or send in drafts.
	 */
	public void setMarkText(boolean unread) {
		if ((folder == 0) || (folder == 6)
				|| (folder == 5)
				|| (folder == 8)) {
			if (unread) {
				haveReadButton.setText(R.string.btnMarkRead);
			} else {
				haveReadButton.setText(R.string.btnMarkUnRead);
			}
		}
	}

	/**
	 * Works only once resumed is set, in folders 0, 6 or 8, and only for items the adapter lacks.
	 * It returns true whenever the item was absent, even if nothing was inserted: folder 0 needs
	 * FilterUtil.matchesAccount, folder 8 needs it false, and folder 6 never inserts.
	 */
	public boolean addNewItem(MailItem item) {
		boolean mailItemAdded;
		mailItemAdded = false;
		if (resumed && ((folder == 0)
						|| (folder == 6)
						|| (folder == 8)) && adapter != null
				&& item != null) {
			int loc = adapter.getPosition(item);
			if (loc == -1) {
				if ((folder == 0 && FilterUtil.matchesAccount(item))
						|| (8 == folder && !FilterUtil.matchesAccount(item))) {
					adapter.insert(item, 0);
				}
				notifyAdapterChanged();
				mailItemAdded = true;
				updateTitle();
			}
		}
		return mailItemAdded;
	}

	public void saveItem(MailItem mailItem) {
		MailDataFacade.updateMark(mailItem);
	}

	/**
	 * Removes one copy of the id and hides the bar once none are left.
	 */
	public void removeSelection(String mailId) {
		selectedIds.remove(mailId);
		if (selectedIds.size() == 0) {
			hideOperBar();
		}
	}

	/**
	 * Binds a new adapter to messages. A search query in the launch intent's extras replaces the
	 * list with MessageQuery results unless ignoreExtras is set. The empty view is attached only
	 * when the list is empty.
	 */
	public void refreshList() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && !ignoreExtras) {
			String query = extras.getString(SearchManager.QUERY);
			if (query != null) {
				messages = MessageQuery.lookup(query, folder);
			}
		}
		if (messages.isEmpty()) {
			getListView().setEmptyView(emptyView);
		}
		adapter = new MessageListAdapter(this, R.layout.message_list_item,
				messages);
		this.setListAdapter(adapter);
		updateSelection();
		FilterUtil.mailList = getMessages();
	}

	/**
	 * Shows the bar at the first starred item found. The mark label is set only if that item is
	 * also the first selected id, and the method then returns.
	 */
	public void updateSelection() {
		int count = selectedIds.size();
		if (count == 0) {
			hideOperBar();
		} else {
			String mailId = (String) selectedIds.get(0);
			for (Iterator it = messages.iterator(); it.hasNext();) {
				MailItem item = (MailItem) it.next();
				if (item.starred) {
					showOperBar();
					if (item.mailId.equals(mailId)) {
						setMarkText(item.isUnread());
					}
					return;
				}
			}
		}
	}

	/**
	 * Runs the slide-out every time it is called, even when the bar is already hidden.
	 */
	public void hideOperBar() {
		operBar.startAnimation(slideOutAnim);
		operBar.setVisibility(View.GONE);
	}

	/**
	 * When every item is starred the button offers "cancel all". An empty list gives 0 == 0, so it
	 * shows "cancel all" too.
	 */
	public void updateSelectAllButton() {
		int count = messages.size();
		int selected = 0;
		MailItem item = null;
		for (Iterator it = messages.iterator(); it.hasNext();) {
			item = (MailItem) it.next();
			if (item.starred) {
				selected++;
			}
		}
		if (count == selected) {
			cancelSelectButton.setText(R.string.btnCancelAll);
		} else {
			cancelSelectButton.setText(R.string.btnSelectAll);
		}
	}

	/**
	 * Reloads the current folder unsorted. clear empties messages first, and the loaded items are
	 * then added into that same list object.
	 */
	public void reloadFolder() {
		ListLoader ll = loadMessages(0, buildIntent(
				"com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER", null, -1, -1), true);
		List c = ll.load();
		if (c.size() > 0) {
			messages.addAll(c);
		}
		FilterUtil.mailList = getMessages();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Outbox rows get only the default handling. The method returns false before acting on any
		// row.
		if (folder == 1) {
			super.onContextItemSelected(item);
		}
		int id = item.getItemId();
		boolean returnValue = false;
		if (contextPosition > -1) {
			MailItem mailItem = (MailItem) adapter.getItem(contextPosition);
			if (folder == 1) {
				return false;
			}
			if (id == R.string.context_menu_open) {
				openView(mailItem);
			} else if (id == R.string.context_menu_reply) {
				openReply(mailItem);
			} else if (id == R.string.context_menu_replyall) {
				openReplyAll(mailItem);
			} else if (id == R.string.context_menu_forward) {
				openForward(mailItem);
			} else if (id == R.string.context_menu_delete) {
				// Starring the row makes it the selection that the delete tasks and the confirm
				// dialog act on.
				mailItem.starred = true;
				if (confirmDelete) {
					if (folder == 4) {
						confirmTrashDelete(R.string.email_delete_notice);
					} else {
						confirmTrashDelete(R.string.email_move_to_trash_notice);
					}
				} else {
					if (folder == 4) {
						deleteSelected();
					} else {
						deleteToTrash();
					}
				}
			} else if (id == R.string.email_mark_read) {
				// In the unread folder the list is also rebound right away.
				if (folder == 6) {
					mailItem.starred = true;
					markReadState(1);
					buildIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER", null, -1,
							-1);
					refreshList();
				} else {
					mailItem.starred = true;
					markReadState(1);
				}
			} else if (id == R.string.email_mark_unread) {
				mailItem.starred = true;
				markReadState(0);
			} else if (id == R.string.context_menu_addsendertocontact) {
				addContact(mailItem);
			} else if (id == R.string.context_menu_addsendertoblack) {
				addBlackList(mailItem.fromAddr);
			} else if (id == R.string.longClick_move_to_folder) {
				mailItem.starred = true;
				moveSelected();
			} else if (id == R.string.email_edit) {
				openEdit(mailItem);
			} else if (id == R.string.longClick_sendMail) {
				// canSend also clears selectedIds, so the draft's old selection is dropped before
				// sending.
				if (canSend(mailItem)) {
					sendMessages(mailItem);
				} else {
					Toast.makeText(SinaMessageList.this,
							R.string.email_toaddr_errant, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (id == R.string.sent_again) {
				// Reads the sent item again from storage by id so the editor gets its full stored
				// fields.
				MailItem resendItem = MailDataFacade
						.queryItem(mailItem.mailId);
				openEdit(resendItem);
			}
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate", "SinaMessageList");
		// Without a login this screen finishes and returns before any view is set, so no view
		// field is ever bound. A new user launching the app is sent to the register guide.
		if (!SessionManager.isLoggedIn()) {
			startActivity(new Intent(Intent.ACTION_MAIN.equals(getIntent().getAction())
					? "act_free_guide_register" : "act_free_sina_login"));
			finish();
			return;
		} else {
			if (SessionManager.isLoggedIn()) {
				AppUtils.startApp();
			}
			SinaMail.setCurrentActivity(this);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.message_list);
			startTime = System.currentTimeMillis();
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.message_list_title_bar);
			// Created before the views are bound. dispatchAction uses it for trash clearing.
			deleteHelper = new MailDeleteHelper(this);
			// Registered early so that tasks started later in onCreate can reach this handler.
			registerHandler(getIntent());
			operBar = findViewById(R.id.message_oper_bar);
			loadAnimations();
			// Must run before bindViews and before any title or menu work, since it sets folder
			// and relabels the buttons.
			handleAction(getIntent());
			bindViews();
			// The footer is not selectable. Its row index equals the adapter count, which
			// onListItemClick filters out.
			getListView().addFooterView(new FootView(this), null, false);
			syncMailbox();

			// Hands layout, view and drawable ids to LbsInfo so its map overlay can use this app's
			// resources.
			LbsInfo.setItemizedoverlay(R.layout.lbsview);
			LbsInfo.setMapview_id(R.id.itemizedoverlayview);
			LbsInfo.setTip_pointer_button_top(R.drawable.tip_pointer_button_top);
			LbsInfo.setBack_Button(R.id.back_button);
			LbsInfo.setContact_TextView(R.id.contact_text);
			LbsInfo.setTel_Button(R.id.tel_button);
			LbsInfo.setTel_TextView(R.id.tel_text);
		}
	}

	/**
	 * Item ids are the string resource ids, so onContextItemSelected compares R.string values. A
	 * state of 1 offers "mark unread", and anything else offers "mark read". Outbox rows get no
	 * items here beyond the header title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (folder == 1) {
			super.onCreateContextMenu(menu, view, menuInfo);
		}
		contextPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		MailItem mailItem = (MailItem) adapter.getItem(contextPosition);
		menu.setHeaderTitle(mailItem.subject);
		if ((folder == 0) || (folder == 5) || (folder == 8)) {
			menu.clear();
			menu.add(0, R.string.context_menu_open, 0,
					R.string.context_menu_open);
			menu.add(0, R.string.context_menu_reply, 1,
					R.string.context_menu_reply);
			menu.add(0, R.string.context_menu_replyall, 2,
					R.string.context_menu_replyall);
			menu.add(0, R.string.context_menu_forward, 3,
					R.string.context_menu_forward);
			menu.add(0, R.string.context_menu_delete, 4,
					R.string.context_menu_delete);
			if (mailItem.state == 1) {
				menu.add(0, R.string.email_mark_unread, 5,
						R.string.email_mark_unread);
			} else {
				menu.add(0, R.string.email_mark_read, 5,
						R.string.email_mark_read);
			}
			menu.add(0, R.string.context_menu_addsendertocontact, 6,
					R.string.context_menu_addsendertocontact);
			menu.add(0, R.string.context_menu_addsendertoblack, 7,
					R.string.context_menu_addsendertoblack);
		} else if (folder == 6) {
			menu.clear();
			menu.add(0, R.string.context_menu_open, 0,
					R.string.context_menu_open);
			menu.add(0, R.string.context_menu_reply, 1,
					R.string.context_menu_reply);
			menu.add(0, R.string.context_menu_replyall, 2,
					R.string.context_menu_replyall);
			menu.add(0, R.string.context_menu_forward, 3,
					R.string.context_menu_forward);
			menu.add(0, R.string.context_menu_delete, 4,
					R.string.context_menu_delete);
			menu.add(0, R.string.email_mark_read, 5,
					R.string.email_mark_read);
			menu.add(0, R.string.context_menu_addsendertocontact, 6,
					R.string.context_menu_addsendertocontact);
			menu.add(0, R.string.context_menu_addsendertoblack, 7,
					R.string.context_menu_addsendertoblack);
		} else if (folder == 2) {
			menu.clear();
			menu.add(0, R.string.context_menu_open, 0,
					R.string.context_menu_open);
			menu.add(0, R.string.sent_again, 1, R.string.sent_again);
			menu.add(0, R.string.context_menu_forward, 2,
					R.string.context_menu_forward);
			menu.add(0, R.string.context_menu_delete, 3,
					R.string.context_menu_delete);
		} else if (folder == 7) {
			menu.clear();
			menu.add(0, R.string.context_menu_open, 0,
					R.string.context_menu_open);
			menu.add(0, R.string.context_menu_forward, 1,
					R.string.context_menu_forward);
			menu.add(0, R.string.context_menu_delete, 2,
					R.string.context_menu_delete);
			if (mailItem.state == 1) {
				menu.add(0, R.string.email_mark_unread, 3,
						R.string.email_mark_unread);
			} else {
				menu.add(0, R.string.email_mark_read, 3,
						R.string.email_mark_read);
			}
		} else if (folder == 4) {
			menu.clear();
			menu.add(0, R.string.context_menu_open, 0,
					R.string.context_menu_open);
			menu.add(0, R.string.context_menu_delete, 1,
					R.string.context_menu_delete);
			menu.add(0, R.string.longClick_move_to_folder, 2,
					R.string.longClick_move_to_folder);
			menu.add(0, R.string.context_menu_addsendertocontact, 3,
					R.string.context_menu_addsendertocontact);
			menu.add(0, R.string.context_menu_addsendertoblack, 4,
					R.string.context_menu_addsendertoblack);
		} else if (folder == 3) {
			menu.clear();
			menu.add(0, R.string.email_edit, 0, R.string.email_edit);
			menu.add(0, R.string.context_menu_delete, 1,
					R.string.context_menu_delete);
			menu.add(0, R.string.longClick_sendMail, 2,
					R.string.longClick_sendMail);
		}
	}

	/**
	 * The menu is left empty here. onPrepareOptionsMenu inflates it each time it opens.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		if (folder != 0) {
			if (6 == folder) {
			}
		}
		// A newer list may hold the key by now; only this screen's own entry is removed.
		if (HandlerRegistry.getHandler("MessageList") == handler) {
			HandlerRegistry.unregister("MessageList");
		}
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
	}

	/**
	 * Back in the inbox sends the task to the background instead of finishing, so the list
	 * survives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (folder == 0)) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position must be under the adapter count, which keeps out the footer row.
		if (position < adapter.getCount()
				&& adapter.getItem(position) instanceof MailItem) {
			// Rows in folder 1 or 3 open in the editor with a fresh copy from storage.
			// Attachments are loaded only when hasAttach is set.
			MailItem mailItem = (MailItem) adapter.getItem(position);
			if (mailItem.folder == 1
					|| mailItem.folder == 3) { // open edit view
				MailItem editItem = MailDataFacade
						.queryItem(mailItem.mailId);
				if (editItem.hasAttach) {
					editItem.attachments = (ArrayList) MailDataFacade
							.queryAttachments(editItem.mailId);
				}
				Intent intent = new Intent("act_free_sina_message_edit");
				intent.putExtra("edit", true);
				intent.putExtra("Email", editItem);
				intent.putExtra(
						"shangmail.intent.extra.EMAIL_FROM_FOLDER", folder);
				intent.putExtra(
						"shangmail.intent.extra.ADAPTER_POSITION", position);
				startActivity(intent);
			} else {// open view
				Intent intent = new Intent("act_free_sina_message_view");
				intent.putExtra("id", mailItem.mailId);
				intent.putExtra(
						"shangmail.intent.extra.ADAPTER_POSITION", position);
				startActivity(intent);
				// Marks the row read in memory for an immediate redraw and stores state 1.
				if (mailItem.isUnread()) {
					mailItem.markRead();
					notifyAdapterChanged();
					MailDataFacade.updateStatus(mailItem, 1);
				}
				// Clears all mail notifications, not just this message's.
				NotificationHelper.clearMailNotifications();
			}
		}
	}

	/**
	 * A notification launch picks the folder. If countUnreadSpam(0) is 0, it goes to the inbox.
	 * Otherwise, with a non-zero count, it opens the folder view and finishes this screen. With a
	 * zero count, it goes to folder 8.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only notification launches pick a folder. Every new intent is still reloaded below.
		if (true == intent.getBooleanExtra("notification", false)) {
			Logger.debug("onCreate", "getBooleanExtra true");
			int type = MailDataFacade.countUnreadSpam(0);
			int count = MailDataFacade.countOf(0);
			if (type == 0) {
				notifyFolder = 0;
			} else {
				if (count != 0) {
					Intent startIntent = new Intent("act_free_sina_viewfolder");
					startIntent.putExtra("notification", true);
					startActivity(startIntent);
					finish();
					return;
				}
				notifyFolder = 8;
			}
			// Clears the flag on the intent so a later pass over the same intent does not redirect
			// again.
			intent.putExtra("notification", false);
		}
		// Runs the reload on the UI thread with the new intent.
		runOnUiThread(new IntentReloadRunnable(this, intent));

	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Each folder only reacts to the ids of the menu that onPrepareOptionsMenu inflated for it.
	 * The method returns true for any id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if ((folder == 0) || (folder == 8)) {
			if (id == R.id.msglist_inbox_compose) {
				startActivity(new Intent("act_free_sina_message_edit"));
			} else if (id == R.id.msglist_inbox_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_inbox_manage) {
				startActivity(new Intent("show_free_sina_account_list"));
			} else if (id == R.id.msglist_inbox_setting) {
				startActivityForResult(new Intent("act_free_sina_global_setting"), 1300);

			} else if (id == R.id.msglist_inbox_viewfolder) {
				startActivity(new Intent("act_free_sina_viewfolder"));
			} else if (id == R.id.msglist_inbox_search) {
				onSearchRequested();
			} else if (id == R.id.msglist_inbox_feedback) {
				Intent intent = new Intent("act_free_sina_message_edit");
				intent.putExtra("type", "feedback");
				startActivity(intent);
			} else if (id == R.id.msglist_inbox_check_mail) {
				fetchMail();
			} else if (id == R.id.msglist_inbox_register) {
				startActivity(new Intent("act_free_register"));
			} else if (id == R.id.msglist_inbox_login) {
				startActivity(new Intent("act_free_sina_login"));
			} else if (id == R.id.msglist_inbox_quit) {
				confirmQuit();
			} else if (id == R.id.msglist_inbox_checkversion) {
				checkVersion(true);
			} else if (id == R.id.msglist_inbox_type) {
				// One item switches between the inbox and the agent folder by starting the other
				// list action.
				if (folder == 8) {
					startActivity(new Intent("act_free_sina_list_inbox"));
				} else {
					if (folder == 0) {
						startActivity(new Intent("act_free_sina_list_agent"));
					}
				}
			} else if (id == R.id.msglist_inbox_regist_weibo) {
				Intent intent = new Intent(SinaMessageList.this, MyWebView.class);
				intent.putExtra("url",
						"http://weibo.cn/dpool/ttt/h5/reg.php?wm=PARTNER_ID&act=card"); 
				startActivity(intent);
			} else if (id == R.id.msglist_inbox_browse_weibo) {
				Intent intent = new Intent(SinaMessageList.this, MyWebView.class);
				intent.putExtra("url", "http://weibo.cn/dpool/ttt/h5/#1");
				startActivity(intent);
			} else if (id == R.id.msglist_inbox_feed_back) {
				Intent intent = new Intent(SinaMessageList.this, MyWebView.class);
				intent.putExtra("url", "http://mail.example/pushmail/feedback.html ");
				startActivity(intent);
			}
		} else if (folder == 6) {
			if (id == R.id.msglist_unreadbox_receivemail) {
				fetchMail();
			} else if (id == R.id.msglist_unreadbox_compose) {
				startActivity(new Intent("act_free_sina_message_edit"));
			} else if (id == R.id.msglist_unreadbox_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_unreadbox_mrakallread) {
				markAllRead();
			} else if (id == R.id.msglist_unreadbox_setting) {
				startActivity(new Intent("act_free_sina_global_setting"));
			} else if (id == R.id.msglist_unreadbox_search) {
				onSearchRequested();
			}
		} else if (folder == 4) {
			// Clearing trash asks first unless confirmation is off. Without confirmation it goes
			// straight to the delete helper with folder 4 and type 1.
			if (id == R.id.msglist_trashbox_clear) {
				if (confirmDelete) {
					confirmTrashDelete(R.string.email_delete_all_in_trash_notice);
				} else {
					dispatchAction(4, 1);
				}
			} else if (id == R.id.msglist_trashbox_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_trashbox_search) {
				onSearchRequested();
			}
		} else if (folder == 7) {
			if (id == R.id.msglist_sminfo_infosub) {
				startActivity(new Intent("act_free_sina_channel_select"));
			} else if (id == R.id.msglist_sminfo_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_sminfo_search) {
				onSearchRequested();
			}
		} else if (folder == 2) {
			if (id == R.id.msglist_sentbox_compose) {
				startActivity(new Intent("act_free_sina_message_edit"));
			} else if (id == R.id.msglist_sentbox_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_sentbox_search) {
				onSearchRequested();
			}
		} else if (folder == 5) {
			if (id == R.id.msglist_markbox_sort) {
				showSortDialog(folder);
			} else if (id == R.id.msglist_markbox_search) {
				onSearchRequested();
			} else if (id == R.id.msglist_markbox_compose) {
				startActivity(new Intent("act_free_sina_message_edit"));
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clears and inflates the menu again on every open, so item visibility follows the current
	 * account and list. Folders 0 and 8 share the inbox menu with a different label on the switch
	 * item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		MenuInflater menuInflater = this.getMenuInflater();
		if (folder == 0) {
			menuInflater.inflate(R.menu.msglist_inbox, menu);
		} else if (folder == 8) {
			menuInflater.inflate(R.menu.msglist_inbox, menu);
		} else if (folder == 6) {
			menuInflater.inflate(R.menu.mslist_unreadbox, menu);
		} else if (folder == 5) {
			menuInflater.inflate(R.menu.msglist_markbox, menu);
		} else if (folder == 2) {
			menuInflater.inflate(R.menu.msglist_sentbox, menu);
		} else if (folder == 4) {
			menuInflater.inflate(R.menu.msglist_trashbox, menu);
		} else if (folder == 7) {
			menuInflater.inflate(R.menu.mslist_sminfo, menu);
		}
		String lang = getResources().getConfiguration().locale.getLanguage()
				.toLowerCase();
		// Only the language is compared, so any Chinese locale counts, whatever its region.
		boolean isChina = lang.equals(Locale.CHINESE.getLanguage()
				.toLowerCase());
		Credentials account = SessionManager.getAccount();
		if (folder == 0) {
			MenuItem loginItem = menu.findItem(R.id.msglist_inbox_login);
			MenuItem registerItem = menu.findItem(R.id.msglist_inbox_register);
			MenuItem settingItem = menu.findItem(R.id.msglist_inbox_setting);
			MenuItem mailItem = menu.findItem(R.id.msglist_inbox_check_mail);
			MenuItem accountsItem = menu.findItem(R.id.msglist_inbox_manage);
			MenuItem folderswitch = menu.findItem(R.id.msglist_inbox_type);
			folderswitch.setTitle(R.string.view_folder_agent);
			// An anonymous account only touches the manage item below. Login, register,
			// setting and check-mail keep their inflated state.
			if ((account != null) && (account.anonymous == false)) {
				loginItem.setVisible(false);
				loginItem.setEnabled(false);
				registerItem.setVisible(false);
				registerItem.setEnabled(false);
				settingItem.setVisible(true);
				settingItem.setEnabled(true);
				mailItem.setVisible(true);
				mailItem.setEnabled(true);
			} else if (account == null) {
				settingItem.setVisible(false);
				settingItem.setEnabled(false);
				mailItem.setVisible(false);
				mailItem.setEnabled(false);
				accountsItem.setVisible(false);
				accountsItem.setEnabled(false);
				loginItem.setVisible(true);
				loginItem.setEnabled(true);
				registerItem.setVisible(true);
				registerItem.setEnabled(true);
			}
			// Any account, anonymous or not, makes the manage item visible.
			if (account != null) {
				accountsItem.setVisible(true);
				accountsItem.setEnabled(true);
			}
		} else if (folder == 8) {
			MenuItem typeItem = menu.findItem(R.id.msglist_inbox_type);
			typeItem.setTitle(R.string.view_folder_inbox);
		} else if (folder == 6) {
			MenuItem settingItem = menu
					.findItem(R.id.msglist_unreadbox_setting);
			MenuItem receiveMailItem = menu
					.findItem(R.id.msglist_unreadbox_receivemail);
			if (account == null) {
				settingItem.setVisible(false);
				settingItem.setEnabled(false);
				receiveMailItem.setVisible(false);
				receiveMailItem.setEnabled(false);
			} else {
				settingItem.setVisible(true);
				settingItem.setEnabled(true);
				receiveMailItem.setVisible(true);
				receiveMailItem.setEnabled(true);
			}
		} else if (folder == 7) {
			MenuItem sminfosubItem = menu
					.findItem(R.id.msglist_sminfo_infosub);
			if (account != null) {
				sminfosubItem.setVisible(true);
				sminfosubItem.setEnabled(true);
			} else {
				sminfosubItem.setVisible(false);
				sminfosubItem.setEnabled(false);
			}
			// This check overrides the one above: the subscription item shows only with a Chinese
			// locale and an account.
			if (!isChina || account == null) {
				sminfosubItem.setVisible(false);
				sminfosubItem.setEnabled(false);
			} else {
				sminfosubItem.setVisible(true);
				sminfosubItem.setEnabled(true);
			}
		} else if (folder == 4) {
			MenuItem clearItem = menu.findItem(R.id.msglist_trashbox_clear);
			// With an empty list the clear item is disabled but still shown.
			if (null == messages || messages.size() == 0) {
				clearItem.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list in front takes the key back, so a list left below is told again on return.
		registerHandler(getIntent());
		// The banner view shows only in the inbox.
		ADViewBar bannerLayout = (ADViewBar) findViewById(R.id.frameLayout1);
		if (folder == 0) {
			bannerLayout.setVisibility(View.VISIBLE);
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
		if (resumed) {
			confirmDelete = ProfileHelper.getProfile().deleteConfirm;
			if (!SessionManager.isLoggedIn()) {
				// finish() only schedules the close, so the rest of this block still runs.
				finish();
			}
			if ((folder == 0) || (folder == 8)) {
				NotificationHelper.clearMailNotifications();
			}
			// A waiting sort choice is applied again on return, since the sort reloads from
			// storage.
			if (pendingSort != -1) {
				applySort(pendingSort, folder);
			}
			updateTitle();
			notifyAdapterChanged();
			hideOperBar();
			updateSelection();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Uses only the magnetic-field sensor and samples at most every 100 ms. Speed is the change in
	 * x+y+z divided by the elapsed milliseconds, times 10000. For example, a change of 12 over 100
	 * ms gives 12 / 100 * 10000 = 1200, which meets the threshold.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastShakeTime > 100) {
				long timeInterval = (currentTime - lastShakeTime);
				lastShakeTime = currentTime;
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				float speed = Math.abs(x + y + z - lastX - lastY - lastZ)
						/ timeInterval * 10000;
				if (speed >= shakeThreshold) {
				}
				// The last values are saved on every accepted sample, whether or not the threshold
				// was reached.
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the notification flag so a later start does not treat the launch as coming from a
		// notification again.
		if (true == getIntent().getBooleanExtra("notification", false)) {
			getIntent().putExtra("notification", false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only the inbox reports its focus to the static field. Other folders leave it unchanged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (folder == 0) {
			windowFocused = hasFocus;
		}
	}

	/**
	 * Sends every search from this screen to SearchActivity instead of this activity's default
	 * search handling.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		ComponentName searchActivity = new ComponentName(this,
				SearchActivity.class);
		searchManager.startSearch(initialQuery, selectInitialQuery,
				searchActivity, appSearchData, globalSearch);
	}

}
