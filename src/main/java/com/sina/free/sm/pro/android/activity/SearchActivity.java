/*
 * Shows one mail folder as a list, narrowed to search hits when the intent extras carry a "query".
 * onCreate sends users who are not logged in to registration; otherwise it builds the layout,
 * registers the handler under "MessageList" and starts MessageListLoadTask. setupFolder turns the
 * intent action into a folder code. loadList fills the shared messages list through ListLoader and
 * records the request in lastIntent, and refreshList binds a new SearchResultAdapter to that list.
 * Rows are selected through MailItem.starred, and the bottom bar and context menu actions work on
 * starred rows. onEvent reacts to numeric event codes by reloading, clearing the mail-check flag
 * or showing results.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.SearchResultAdapter;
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
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.ListLoader;
import com.sina.free.sm.pro.support.LoginUtil;
import com.sina.free.sm.pro.support.MessageQuery;
import com.sina.free.sm.pro.support.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchActivity extends ListActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemSelectedListener, MailEventListener {
    /**
     * Labels of the six sort rules in a fixed order: time, subject, sender, mark, read/unread,
     * attachment. setupFolder rebuilds the array, and it must have run before sortMessages indexes
     * into it.
     */
    private static String[] sortNames;

    private final String className = getClass().getName();

    /**
     * Set by toggleSelectAll to whether every row was starred before the toggle.
     */
    public boolean allSelected;
    public SearchResultAdapter adapter;
    /**
     * Backing list for the adapter, which FilterUtil.mailList also points at after loadList.
     * loadList appends into it, while refreshList and several onEvent cases replace the reference
     * with a new list.
     */
    public List messages = new ArrayList();
    protected boolean pending = false;

    /**
     * Folder code from setupFolder's action: inbox 0, outbox 1, sent 2, draft 3, trash 4, mark 5,
     * unread 6, shanginfo 7, agent 8. Titles, menus and many actions branch on it.
     */
    public int folder;
    /**
     * Adapter position of the row whose context menu is open; -1 until onCreateContextMenu sets
     * it, and onContextItemSelected does nothing while it is -1.
     */
    private int contextPosition = -1;

    private final int inboxFolder = 0;
    private final int pageSize = 20;
    /**
     * Flipped each time the read/unread sort is chosen, so repeated choices alternate between
     * pulling state 0 and state 1 items to the front.
     */
    private boolean readSortToggle = false;
    /**
     * Whether delete actions ask first. It starts true and is reloaded from the profile's
     * deleteConfirm on each onResume once resumed is set.
     */
    boolean confirmDelete = true;
    /**
     * markSelectedRead flips only starred rows whose state equals this value, then resets it to
     * -1.
     */
    public int readFilter = -1;
    /**
     * Drives the have-read button label: 0 shows mark-read, any other value shows mark-unread, and
     * -1 means nothing is selected.
     */
    public int markState = -1;
    /**
     * When not -1, onResume reapplies sortMessages with this as the sort index.
     */
    int pendingPosition = -1;
    /**
     * onResume's refresh and both insert methods act only while this is true.
     */
    boolean resumed = false;
    boolean marking = false;
    UpgradeParser versionInfo = null;
    /**
     * Whether the version check was started by the user; a result with no upgrade shows a toast
     * only when it is set.
     */
    private boolean versionCheckRequested = false;
    private Button deleteButton;
    private Button cancelSelectButton;
    private Button haveReadButton;
    private TextView emptyView;
    /**
     * Static, so a check started from any instance blocks checkMail in every other instance.
     * Events 1300 with a List, 1500 with an empty list and 1600 clear it.
     */
    static boolean checkingMail = false;
    private ViewFlipper flipper;
    private TextView frequencyText;
    private TextView unreadCountText;
    View bottomBar;
    private TextView workTimeText;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    TextView titleText;
    ProgressBar smallProgress;
    private com.sina.free.sm.pro.task.AccountCheckTask versionTask;
    private com.sina.free.sm.pro.task.FetchMessagesTask checkMailTask;
    private com.sina.free.sm.pro.task.LoadMessageListTask loadTask;
    /**
     * Request used by the last loadList, reused for reloads after moves, marks and events.
     */
    Intent lastIntent;
    /**
     * Set when the screen was opened by an ACTION_VIEW intent; refreshList then ignores any query
     * extra.
     */
    private boolean openedFromView;
    private DeleteDialogController actionDispatcher;
    /**
     * Registered in HandlerRegistry under "MessageList" in onCreate and onResume, and removed in
     * onDestroy only while it is still the registered one.
     */
    public Handler handler = new SearchActivityHandler(this);
    long startTime = 0L;
    ProgressBar progressBar;
    /**
     * Static and written only when the inbox (folder 0) gains or loses window focus.
     */
    public static boolean hasWindowFocus = true;

    /**
     * Looks the row up by position and removes that object; a null item or a null adapter leaves
     * the list as it is.
     */
    void removeItemAt(final int position) {
        if (adapter != null) {
            MailItem item = (MailItem) adapter.getItem(position);
            if (item != null) {
                adapter.remove(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The chosen label decides the rule. Each rule except read/unread reloads from storage with
     * fireUpdate true, which clears messages first. The fourth buildFolderIntent argument is 1
     * only in trash (folder 4) and 0 elsewhere, and ends up in the EMAIL_DELETE_TAG extra.
     * Example: which 2 matches the sender label, so the list reloads with sort rule "fromaddr".
     * The read/unread rule only reorders the rows already loaded.
     */
    void sortMessages(int which, int folder) {
        boolean desc = folder == 4;

        if (getString(R.string.email_sort_by_receiveTime).equals(sortNames[which])) {
            loadList(0, buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "time", -1, desc ? 1 : 0), true);
        } else if (getString(R.string.email_sort_by_subject).equals(sortNames[which])) {
            loadList(0, buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "subject", -1, desc ? 1 : 0), true);
        } else if (getString(R.string.email_sort_by_sender).equals(sortNames[which])) {
            loadList(0, buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "fromaddr", -1, desc ? 1 : 0), true);
        } else if (getString(R.string.email_sort_by_mark).equals(sortNames[which])) {
            loadList(0, buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "mark", -1, desc ? 1 : 0), true);
        } else if (getString(R.string.email_sort_by_read_and_unread).equals(sortNames[which])) {
            readSortToggle = !readSortToggle;

            if (readSortToggle) {
                sortByReadState(0);
            } else {
                sortByReadState(1);
            }
        } else if (getString(R.string.email_sort_by_wrapAtt).equals(sortNames[which])) {
            loadList(0, buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT", "hasattach", -1, desc ? 1 : 0), true);
        }
        
        // Rebinds a new adapter. If the intent carries a query, refreshList replaces messages with
        // MessageQuery's result for it.
        refreshList();
    }

    /**
     * Finds the first row equal to item and copies item's fields into that existing object, so the
     * adapter and any other holder keep the same instance.
     */
    void updateItem(final int position, final MailItem item) {
        if ((adapter != null) && (item != null)) {
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                MailItem temp = (MailItem) adapter.getItem(i);

                if (item.equals(temp)) {
                    temp.copyFrom(item);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Position -1 means the caller has only the mail id; the item is looked up and removed by
     * equality.
     */
    void removeMessage(int position, String mailId) {
        if (position != -1) {
            removeItemAt(position);
        } else {
        	// queryItem's result goes straight to removeItem, which does nothing when it is null.
        	removeItem(MailDataFacade.queryItem(mailId));
        }
    }

    /**
     * The action must be non-null. An action that matches no branch leaves folder unchanged but
     * still rebuilds sortNames. findViewById needs the content view to be set.
     */
    void setupFolder(Intent intent) {
        String action = intent.getAction();

        if (action.equals("act_free_sina_list_inbox")) {
        	haveReadButton = (Button) findViewById(R.id.list_button_haveread);
            folder = 0;
        } else if (action.equals("act_free_sina_list_outbox")) {
            folder = 1;
            cancelSelectButton = (Button) findViewById(R.id.list_button_cancel_select);
        	haveReadButton = (Button) findViewById(R.id.list_button_haveread);
        	// The outbox hides both the select-all and have-read buttons, so those buttons have no
        	// use there.
        	cancelSelectButton.setVisibility(View.GONE);
        	haveReadButton.setVisibility(View.GONE);
        } else if (action.equals("act_free_sina_list_trash")) {
        	haveReadButton = (Button) findViewById(R.id.list_button_haveread);
        	// In trash and drafts the have-read button is relabelled to move-to-folder and send.
        	haveReadButton.setText(R.string.longClick_move_to_folder);
        	folder = 4;
        } else if (action.equals("act_free_sina_list_draft")) {
        	haveReadButton = (Button) findViewById(R.id.list_button_haveread);
        	haveReadButton.setText(R.string.btnSendMail);
        	folder = 3;
        } else if (action.equals("act_free_sina_list_agent")) {
        	haveReadButton = (Button) findViewById(R.id.list_button_haveread);
        	folder = 8;
        } else if (action.equals("act_free_list_unread")) {
        	folder = 6;
        } else if (action.equals("act_free_sina_list_sent")) {
        	folder = 2;
        } else if (action.equals("act_free_sina_list_shanginfo")) {
        	folder = 7;
        } else if (action.equals("act_free_sina_list_mark")) {
        	folder = 5;
        }
        
        sortNames = new String[] {
        		getString(R.string.email_sort_by_receiveTime),
        		getString(R.string.email_sort_by_subject),
                getString(R.string.email_sort_by_sender),
                getString(R.string.email_sort_by_mark),
                getString(R.string.email_sort_by_read_and_unread),
                getString(R.string.email_sort_by_wrapAtt)
        };
    }

    /**
     * Called from event 1500 with a non-empty list of fetched items, which is handed to
     * LoadMessageListTask.
     */
    private void loadMessages(List mms) {
        loadTask = new com.sina.free.sm.pro.task.LoadMessageListTask(this, this);
        loadTask.execute(new List[] { mms });
    }

    /**
     * Any message without raw content gets an empty byte array before SendEmailTask runs.
     */
    void sendMessages(MailItem... messages) {
        for (MailItem msg : messages) {
            if (msg.raw == null) {
                msg.raw = new byte[0];
            }
        }

        new com.sina.free.sm.pro.task.SendEmailTask(this, this).execute(messages);
    }

	/**
	 * With no rows loaded only a toast appears. Otherwise a single-choice list from
	 * R.array.mail_sort is shown, and SearchSortAction receives the folder.
	 */
	private void showSortDialog(int folder) {
		DialogParams params = new DialogParams();

        if ((messages == null) || (messages.size() == 0)) {
        	Toast.makeText(SearchActivity.this, R.string.no_mail_sort,
        			Toast.LENGTH_SHORT).show();
        } else {
        	params.showList = true;
            params.titleId = R.string.email_sort_rule;
            params.buttonIds = new int[] { R.string.confirm };
            params.cancelable = true;
            params.showPositive = true;
            params.choicesId = R.array.mail_sort;
            params.callback = new SearchSortAction(this, folder);

            DialogFactory.create(11200,
                    this, params).show();
        }
    }

    /**
     * Forwards to the DeleteDialogController made in onCreate. That controller exists only on the
     * logged-in path.
     */
    final void dispatchAction(int which, int action) {
        actionDispatcher.runOperation(which, action);
    }

    /**
     * Request code 0; onActivityResult reacts only to the result code 10000.
     */
    private void openMessageView(String msgId) {
        Intent intent = new Intent("act_free_sina_message_view");
        intent.putExtra("id", msgId);
        startActivityForResult(intent, 0);
    }

    /**
     * Each call replaces the task. The result comes back as event 3100, where the saved flag
     * decides whether a no-upgrade toast appears.
     */
    private void checkVersion(boolean showMsg) {
        versionCheckRequested = showMsg;
        versionTask = null;
        versionTask = new com.sina.free.sm.pro.task.AccountCheckTask(this, this);
        versionTask.execute(new Void[0]);
    }

    /**
     * Items whose state equals the argument are pushed to the front with addFirst, so their
     * relative order is reversed, while the rest keep their order at the back. For example, states
     * [1, 0, 1] (A, B, C) with state 1 become C, A, B. The list is then cleared and refilled in
     * place, so FilterUtil.mailList, which loadList points at this same object, sees the new
     * order.
     */
    private void sortByReadState(int state) {
        LinkedList sortedList = new LinkedList();

        for (int i = 0; i < messages.size(); i++) {
            if (state == ((MailItem) messages.get(i)).state) {
                sortedList.addFirst(messages.get(i));
            } else {
                sortedList.addLast(messages.get(i));
            }
        }

        messages.clear();
        messages.addAll(sortedList);
    }

    /**
     * Removes only the first row equal to item and returns at once. A null item or adapter does
     * nothing.
     */
    private void removeItem(MailItem item) {
        if ((adapter != null) && (item != null)) {
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
            	MailItem temp = (MailItem) adapter.getItem(i);

                if (temp.equals(item)) {
                    adapter.remove(temp);
                    adapter.notifyDataSetChanged();

                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Asks before blacklisting, with the address put into the message template;
     * SearchBlacklistAction receives the address.
     */
    private void addToBlacklist(String email) {
    	DialogParams params = new DialogParams();
        String temp = AppUtils.getString(R.string.add_email_account_filter);
        params.titleId = R.string.black_list;
        // String.replace substitutes every "$" in the template with the address.
        params.message = temp.replace("$", email);
        params.buttonIds = new int[] { R.string.confirm, R.string.cancel };
        params.showPositive = true;
        params.showNeutral = true;
        params.callback = new SearchBlacklistAction(this, email);

        DialogFactory.create(11200,
                this, params).show();
    }

    /**
     * The context menu stars the target row before calling this. The mark value goes to
     * SearchMarkTask both in its constructor and as its argument.
     */
    private void markRead(int mark) {
        new SearchMarkTask(this, mark).execute(new Integer[] { Integer.valueOf(mark) });
    }

    /**
     * Adds the row at the top, position 0, of the visible list.
     */
    void insertItem(MailItem item) {
        if ((adapter != null) && (item != null)) {
            adapter.insert(item, 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The draft carries the address, with a type of 1 (the black list, as in AddFilter).
     */
    void blacklistAddress(String address) {
        MailDraft mailDraft = new MailDraft();
        mailDraft.address = address;
        mailDraft.type = 1;
        new com.sina.free.sm.pro.task.AddFilterTask(this, this).execute(new MailDraft[] { mailDraft });
    }

    /**
     * The message text depends on folder, a full delete in trash and a move elsewhere; resId only
     * goes to SearchNoticeConfirmAction.
     */
    void confirmDelete(int resId) {
    	DialogParams params = new DialogParams();
    	String message;
    	
    	if(folder == 4){
    		message = getString(R.string.email_delete) + "? " + getResources().getString(R.string.email_delete_all_in_trash_notice);
    	}else{
    		message = getString(R.string.email_delete) + "? " + getResources().getString(R.string.email_move_to_trash_notice);
    	}
    	
        params.iconId = android.R.drawable.ic_dialog_alert;
        params.titleId = R.string.mail_delete_confirm;
        params.message = message;
        params.buttonIds = new int[] { R.string.confirm, R.string.cancel };
        params.showPositive = true;
        params.showNeutral = true;
        params.callback = new SearchNoticeConfirmAction(this, resId);

        DialogFactory.create(11200,
                this, params).show();
    }

    /**
     * Opens the editor with the row itself as the "Email" extra, so MailItem must be Parcelable or
     * Serializable for putExtra to accept it.
     */
    private void openEdit(MailItem item) {
        Intent intent = new Intent("act_free_sina_message_edit");
        intent.putExtra("edit", true);
        intent.putExtra("Email", item);
        startActivity(intent);
    }

    /**
     * An ACTION_VIEW intent with a data string treats that string as a mail id. It opens the
     * viewer, sets openedFromView and calls finish.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String mailId = intent.getDataString();

            if (mailId != null) {
                openedFromView = true;
                MailDataFacade.queryItem(mailId);
                openMessageView(mailId);
                finish();
            }
        }
    }

    /**
     * Same as openMessageView, but it takes the id from the row.
     */
    private void openMessage(MailItem mailItem) {
        Intent intent = new Intent("act_free_sina_message_view");
        intent.putExtra("id", mailItem.mailId);
        startActivityForResult(intent, 0);
    }

    /**
     * Starts the first load in the background; onCreate calls it after the handler is registered.
     */
    private void initList() {
        new MessageListLoadTask(this).execute(new Void[0]);
    }

    /**
     * Starts the reply screen through the "allreply" action with the "reply" flag.
     */
    private void replyMessage(MailItem mailItem) {
        Intent intent = new Intent("act_free_sina_message_allreply");
        intent.putExtra("reply", true);
        intent.putExtra("Email", mailItem);
        startActivity(intent);
    }

    /**
     * Yes/no dialog whose callback is SearchQuitAction; exitApp is the method here that stops the
     * app.
     */
    private void confirmQuit() {
        DialogParams params = new DialogParams();
        params.showPositive = true;
        params.showNeutral = true;
        params.message = R.string.quit_confirm;
        params.buttonIds = new int[] { R.string.confirm, R.string.cancel };
        params.cancelable = true;
        params.callback = new SearchQuitAction(this);
        DialogFactory.create(11200,
                this, params).show();
    }

    /**
     * Serves the context menu's reply-all item: the same "allreply" action, but with the
     * "forwardall" flag.
     */
    private void forwardAll(MailItem mailItem) {
        Intent intent = new Intent("act_free_sina_message_allreply");
        intent.putExtra("forwardall", true);
        intent.putExtra("Email", mailItem);
        startActivity(intent);
    }

    /**
     * Stops app services through AppUtils, then kills this process; nothing after killProcess
     * runs.
     */
    final void exitApp() {
        AppUtils.stopApp();
        Process.killProcess(Process.myPid());
    }

    private void forwardMessage(MailItem mailItem) {
        Intent intent = new Intent("act_free_sina_message_forward");
        intent.putExtra("forward", true);
        intent.putExtra("Email", mailItem);
        startActivity(intent);
    }

    /**
     * Only unread rows change. Each is marked read and its new-mail notification removed, and all
     * changed rows are saved in one updateStatuses call, which is still called when the list is
     * empty.
     */
    private void markAllRead() {
        final List items = new ArrayList();

        for (Iterator i = messages.iterator(); i.hasNext();) {
            MailItem item = (MailItem) i.next();

            if (item.isUnread()) {
                item.markRead();
                items.add(item);
                NotificationHelper.removeNewMail(item.mailId);
            }
        }

        MailDataFacade.updateStatuses(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the contacts app's show-or-create screen for a mailto URI built from the sender
     * address.
     */
    private void addSenderToContacts(MailItem mailItem) {
        Uri personUri = Uri.fromParts("mailto", mailItem.fromAddr, null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        intent.setData(personUri);
        startActivity(intent);
    }

    /**
     * showBottomBar and hideBottomBar use these two animations, so this must run before either is
     * called.
     */
    final void loadAnimations() {
        slideOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_to_bottom);
        slideInAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_to_top);
    }

    /**
     * Loads new push-up animations for the title flipper on every call.
     */
    private void setFlipAnimations() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_up_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_up_out));
    }

    /**
     * Needs the layout from onCreate. It wires the three bottom buttons: delete, select-all toggle
     * and have-read.
     */
    final void bindViews() {
        cancelSelectButton = (Button) findViewById(R.id.list_button_cancel_select);
        deleteButton = (Button) findViewById(R.id.list_button_delete);
        haveReadButton = (Button) findViewById(R.id.list_button_haveread);
        emptyView = (TextView) findViewById(R.id.message_list_empty);
        titleText = (TextView) findViewById(R.id.message_list_title_bar_text);
        smallProgress = (ProgressBar) findViewById(R.id.progress_small);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        frequencyText = (TextView) findViewById(R.id.mslist_title_anim_frequency_display);
        unreadCountText = (TextView) findViewById(R.id.mslist_title_anim_unread_message_count);
        workTimeText = (TextView) findViewById(R.id.mslist_title_anim_work_time);
        deleteButton.setOnClickListener(new SearchDeleteClickListener(this));
        cancelSelectButton.setOnClickListener(new SearchSelectAllClickListener(this));
        haveReadButton.setOnClickListener(new SearchHaveReadClickListener(this));
    }

    /**
     * Folder 7 has no case, so its title text stays as it was.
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
        }
        
        flipper.setVisibility(View.VISIBLE);

        // Builds the rotating title lines: check frequency, unread count and work time.
        String title = AppUtils.getString(R.string.app_name);
    	int unreadCount = MailDataFacade.countOf(0);
    	String frequencyString = String.valueOf(ProfileHelper.getProfile().syncMode);
    	String[] frequencyValueStrings = AppUtils.getStringArray(R.array.check_frequency_value);  
        String[] frequencyNameStrings = AppUtils.getStringArray(R.array.check_frequency_display);  
        String check_frequency = AppUtils.getString(R.string.check_frequency);
        String unread_message = AppUtils.getString(R.string.unread_message);
        String work_time = AppUtils.getString(R.string.work_time);
        String working_day = AppUtils.getString(R.string.working_day);
        boolean workToDay = ProfileHelper.getProfile().workTimeOnly;
        int pos = -1;
        String frequencyName = "";  
        // The profile's sync mode as text is matched with endsWith, and the loop keeps the last
        // hit. For example, a value of 30 matches both "0" and "30" if both are listed, and the
        // later entry wins. No hit leaves the name empty.
        for(int i = 0; i < frequencyValueStrings.length; i++){
        	if(frequencyString.endsWith(frequencyValueStrings[i]))
        		pos = i;
        }
        if(pos != -1)  
        	  frequencyName = frequencyNameStrings[pos]; 
        
        // A logged-in account gets the flipper text and flipping. The work-time line is written
        // only on a work day.
        if (SessionManager.getAccount() != null) {

            frequencyText.setText(check_frequency + " : " + frequencyName);
            unreadCountText.setText(unread_message + " : " + String.valueOf(unreadCount));

        	if (LoginUtil.isWorkDay()) {
        		if(workToDay == false){
        			workTimeText.setText(work_time + " : " + working_day);
        		}else{
        			workTimeText.setText(work_time + " : " + TimeUtils.formatWorkTime());
        		}
        		
        	}

            flipper.startFlipping();
            setFlipAnimations();
        } else if (LoginUtil.isWorkDay() && LoginUtil.isWorkTime()) {
            flipper.setVisibility(View.GONE);
            titleText.setText(title + " " + AppUtils.getString(R.string.user_not_login));
        }
    }

    /**
     * Shows the list of target folders; SearchMoveAction handles the choice, and moveSelected is
     * the method here that moves starred rows.
     */
    final void moveToFolder() {
    	DialogParams params = new DialogParams();
        params.titleId = R.string.btnMoveToOhterFolder;
        params.showList = true;
        params.itemsId = R.array.move_to_folder;
        params.cancelable = true;
        params.callback = new SearchMoveAction(this);

        DialogFactory.create(11200,
                this, params).show();
    }

    /**
     * selectedChoice -1 means no target was chosen; nothing moves, but the list is still reloaded.
     * Choices 0, 1 and 2 map to folders 0, 1 and 3. Moved items are deselected before saving.
     */
    final void moveSelected() {
        ArrayList tempList = new ArrayList();
        
        if(DialogFactory.selectedChoice != -1){
        	for (int i = 0; i < messages.size(); i++) {
                MailItem tempItem = (MailItem) messages.get(i);

                if (tempItem.starred) {
                	tempList.add(tempItem);
    				tempItem.starred = false;
                }
            }

            if(DialogFactory.selectedChoice == 0){
            	MailDataFacade.updateList(tempList, 0);
            }else if(DialogFactory.selectedChoice == 1){
            	MailDataFacade.updateList(tempList, 1);
            }else if(DialogFactory.selectedChoice == 2){
            	MailDataFacade.updateList(tempList, 3);
            }
        
        }

        // The reload runs even when nothing was chosen, so the view always matches storage.
        loadList(0, lastIntent, true);
        refreshList();
    }
    
    /**
     * Example: readFilter 0 with starred rows in states 0 and 1 flips only the first to 1 and
     * saves one row. Every row, matched or not, is unstarred. markState takes the new state of the
     * last flipped row.
     */
    final void markSelectedRead() {
        ArrayList tempList = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            MailItem tempItem = (MailItem) messages.get(i);

            if (tempItem.starred && tempItem.state == readFilter) {
                if (tempItem.state == 1) {
                    tempItem.state = 0;
                    markState = 0;
                    updateReadButtonText();
                } else if (tempItem.state == 0) {
                    tempItem.state = 1;
                    markState = 1;
                    updateReadButtonText();
                }
                tempList.add(tempItem);
            }
            tempItem.starred = false;
        }

        readFilter = -1;
        MailDataFacade.updateStatuses(tempList);
        adapter.notifyDataSetChanged();
        
        // In the unread folder a fresh load drops rows that are now read.
        if(folder == 6){
        	loadList(0, lastIntent, true);
            refreshList();
        }
        
        // Refreshes the unread count in the title.
        updateTitle();
    }

    /**
     * If every row is starred, all are unstarred and the bar hides; otherwise all are starred. An
     * empty list counts as all selected, since 0 equals 0, so it just hides the bar.
     */
    final void toggleSelectAll() {
        int selectedCount = 0;
        int totalCount = messages.size();

        for (int i = 0; i < totalCount; i++) {
            if (((MailItem) messages.get(i)).starred) {
                selectedCount++;
            }
        }

        if (selectedCount == totalCount) {
            allSelected = true;
        } else {
            allSelected = false;
        }

        if (allSelected) {
            for (int i = 0; i < totalCount; i++) {
                ((MailItem) messages.get(i)).starred = false;
            }

            hideBottomBar();
        } else {
            for (int i = 0; i < totalCount; i++) {
                ((MailItem) messages.get(i)).starred = true;
            }
        }

        updateSelectAllText();
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the whole list, not only starred rows; callers star their targets first.
     */
    final void deleteMessages() {
        new com.sina.free.sm.pro.task.DeleteMessagesTask(this, this).execute(new List[] { messages });
    }

    /**
     * The map has one entry: the current list as key and the source folder as value.
     */
    final void moveSelectedMessages() {
        Map par = new HashMap();
        par.put(messages, folder);
        new com.sina.free.sm.pro.task.MoveToTrashTask(this, this).execute(new Map[] { par });
    }

    /**
     * Animates only when the bar was gone, so repeated calls while it is shown do not replay the
     * slide-in.
     */
    private void showBottomBar() {
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.startAnimation(slideInAnim);
        }

        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The static flag lets only one check run at a time; the small progress bar stays until an
     * event clears the flag.
     */
    private void checkMail() {
        if (!checkingMail) {
            checkingMail = true;
            smallProgress.setVisibility(View.VISIBLE);
            checkMailTask = new com.sina.free.sm.pro.task.FetchMessagesTask(this, this);
            checkMailTask.execute(new Void[0]);
        }
    }

    /**
     * Upgrade prompt whose confirm is handled by OpenLinkAction.
     */
    private void showUpgradeDialog() {
    	DialogParams params = new DialogParams();
        params.titleId = R.string.version_upgrade;
        params.message = getResources().getString(R.string.version_upgrade_message);
        params.buttonIds = new int[] { R.string.confirm, R.string.cancel };
        params.showPositive = true;
        params.showNeutral = true;
        params.callback = new OpenLinkAction(this);
        DialogFactory.create(11200,
                this, params).show();
    }

    private void showCheckVersionToast() {
        if (versionCheckRequested) {
            Toast.makeText(this, R.string.check_version_msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Inflates the fetch-status layout with the given text and icon and wraps it in a transparent
     * custom-view dialog; onCreateDialog uses it for ids 3100 and 3300.
     */
    public Dialog createFetchDialog(String msg, int id) {
    	DialogParams params = new DialogParams();
        params.showCustomView = true;
        params.themeId = R.style.TransparentDialog;
        params.cancelable = true;

        View checkMailStatusView = LayoutInflater.from(this).inflate(R.layout.messagelist_fetch_mail_status, null);
        TextView dialogText = (TextView) checkMailStatusView.findViewById(R.id.messagelist_check_mail_status_text);
        ImageView dialogIcon = (ImageView) checkMailStatusView.findViewById(R.id.messagelist_check_mail_status_img);

        dialogText.setText(msg);
        dialogIcon.setImageResource(id);

        params.customView = checkMailStatusView;
        return DialogFactory.create(11300, this,
                params);
    }

    /**
     * The folder extra is always set, while sort, tag and status are added only when they are not
     * null or -1. Example: trash sorted by time gives sort "time", EMAIL_DELETE_TAG 1 and no
     * status.
     */
    public Intent buildFolderIntent(String action, String sort, int status,
            int asc) {
        Intent intent = new Intent(action);
        intent.putExtra("shangmail.intent.extra.EMAIL_FOLDER", folder);

        if (sort != null) {
            intent.putExtra("shangmail.intent.extra.EMAIL_SORT_RULE", sort);
        }

        if (asc != -1) {
            intent.putExtra("shangmail.intent.extra.EMAIL_DELETE_TAG", asc);
        }

        if (status != -1) {
            intent.putExtra("shangmail.intent.extra.EMAIL_STATUS", status);
        }

        return intent;
    }

    /**
     * With fireUpdate false the loaded rows are appended after the existing ones. The return value
     * holds only the newly loaded rows, while messages holds the total.
     */
    public List loadList(int numItems, Intent action, boolean fireUpdate) {
        if (fireUpdate) {
            messages.clear();
        }

        List result = new ListLoader(numItems, action).load();
        messages.addAll(result);
        // Points the filter helper at this same list object, so later in-place changes show there
        // too.
        FilterUtil.mailList = messages;
        lastIntent = action;

        return result;
    }

    /**
     * Builds a new adapter on each call, leaving the old one behind. A query extra replaces
     * messages with the lookup result unless the screen came from ACTION_VIEW.
     */
    public void refreshList() {
        Bundle args = getIntent().getExtras();
        if ((args != null) && !openedFromView) {
            String query = args.getString("query");

            if (query != null) {
                messages = MessageQuery.lookup(query, folder);
            }
        }

        getListView().setEmptyView(emptyView);
        adapter = new SearchResultAdapter(this,
                R.layout.message_list_item, messages);

        setListAdapter(adapter);
    }

    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
        case 1300: {
                // Only List data clears the mail-check flag; other data leaves it set.
                if (data instanceof List) {
                    checkingMail = false;
                }
                break;
            }

        case 1400: {
                // A fresh ArrayList is installed before reloading, so the new contents do not land
                // in the list object held by the previous adapter or FilterUtil.mailList.
                messages = new ArrayList();
                loadList(0, lastIntent, true);
                refreshList();
                break;
            }

        // A non-empty fetch goes on to LoadMessageListTask with the progress bar still shown; an
        // empty one ends the check at once.
        case 1500: {
        	    List temp = (List) data;

        	    if (temp.size() != 0) {
        	    	loadMessages(temp);
        	    }else{
        	    	 smallProgress.setVisibility(View.GONE);
        	    	 checkingMail = false;
        	    }
        			
            break;
        	}

        case 1600: {
        		smallProgress.setVisibility(View.GONE);
   	    	    checkingMail = false;
        		break;
	    	}   

        case 2000: {
                // Unlike 1400 and 3000, this reloads into the existing list object.
                loadList(0, lastIntent, true);
                refreshList();
                break;
            }
            
        case 2500: {
            Toast.makeText(this, R.string.add_filter_success, Toast.LENGTH_SHORT).show();
                break;
            }

        case 3000: {
                messages = new ArrayList();
                loadList(0, lastIntent, true);
                refreshList();
                break;
            }

        case 3100: {
        		// An upgrade shows the dialog; otherwise a toast appears only for a check the user
        		// started.
        		versionInfo = (UpgradeParser) data;
        		if (versionInfo != null && versionInfo.hasUpgrade())
                    showUpgradeDialog();
        		else if (versionCheckRequested)
                    showCheckVersionToast();
        		
        	  	break;
            }
        }
    }

    /**
     * Acts only after resume, in inbox, unread or agent, with a non-blank id. Because && binds
     * tighter than ||, the inbox takes items that match the account, the agent folder takes items
     * that do not, and the unread folder never inserts but still rebinds the adapter.
     */
    public void insertMessageById(String mailId) {
        if (resumed && ((folder == 0) || (folder == 6) || (folder == 8)) && (adapter != null)
                && (mailId != null) && (mailId.trim().length() > 0)) {
        	MailItem item = MailDataFacade.queryItem(mailId);

            if (item != null) {
            	if(folder == 0 && FilterUtil.matchesAccount(item) || 8 == folder && !FilterUtil.matchesAccount(item))
            		adapter.insert(item, 0);
                setListAdapter(adapter);
            }
        }
    }

    /**
     * Returns true whenever the guard passes, even when the account filter kept the item out.
     */
    public boolean insertMessage(MailItem item) {
        if (resumed && ((folder == 0) || (folder == 6) || (folder == 8)) && (adapter != null)
                && (item != null)) {
            if(folder == 0 && FilterUtil.matchesAccount(item) || 8 == folder && !FilterUtil.matchesAccount(item))
            	adapter.insert(item, 0);
            setListAdapter(adapter);

            return true;
        }

        return false;
    }

    /**
     * The loop stops at the first starred row, so markState comes from that row: unread gives 0,
     * which labels the button mark-read. With no starred row the bar hides and markState goes back
     * to -1.
     */
    public void updateSelection() {
        int selectedCount = 0;

        for (Iterator i = messages.iterator(); i.hasNext();) {
            MailItem item = (MailItem) i.next();

            if (item.starred) {
                if (selectedCount == 0) {
                    if (item.isUnread()) {
                        markState = 0;
                    } else {
                        markState = 1;
                    }
                }

                selectedCount++;

                break;
            }
        }

        if (selectedCount > 0) {
            updateReadButtonText();
            showBottomBar();
        } else {
            hideBottomBar();
            markState = -1;
        }
    }

    public void saveItem(MailItem item) {
    	MailDataFacade.updateMark(item);
    }

    /**
     * Runs the slide-out on every call, even when the bar is already gone.
     */
    public void hideBottomBar() {
        bottomBar.startAnimation(slideOutAnim);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Only inbox, unread, mark and agent change the label; markState -1 falls into the mark-unread
     * text.
     */
    public void updateReadButtonText() {
        if ((folder == 0) || (folder == 6) || (folder == 5) || (folder == 8)) {
            if (markState == 0) {
                haveReadButton.setText(R.string.btnMarkRead);
            } else {
                haveReadButton.setText(R.string.btnMarkUnRead);
            }
        }
    }

    /**
     * Shows cancel-all when every row is starred, which includes an empty list, and select-all
     * otherwise.
     */
    public void updateSelectAllText() {
        int totalCount = messages.size();
        int selectedCount = 0;

        for (Iterator i = messages.iterator(); i.hasNext();) {
            MailItem item = (MailItem) i.next();

            if (item.starred) {
                selectedCount++;
            }
        }

        if (totalCount == selectedCount) {
            cancelSelectButton.setText(R.string.btnCancelAll);
        } else {
            cancelSelectButton.setText(R.string.btnSelectAll);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only result code 10000 matters, whatever the request code: the list is cleared and this
        // screen closes.
        switch (resultCode) {
            case 10000:
                adapter.clear();
                finish();

                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // In the outbox only the base handler runs and the method returns false.
        if (folder == 1) {
            super.onContextItemSelected(item);
        }

        int menuId = item.getItemId();
        boolean handled = false;

        if (contextPosition > -1) {
            MailItem mm = (MailItem) adapter.getItem(contextPosition);

            if (folder == 1) {
                handled = false;
            } else {
                if (menuId == R.string.context_menu_open) {
                    // 打开消息内容
                    openMessage(mm);
                } else if (menuId == R.string.context_menu_reply) {
                    // 回复该邮件
                    replyMessage(mm);
                } else if (menuId == R.string.context_menu_replyall) {
                    // 全部回复
                    forwardAll(mm);
                } else if (menuId == R.string.context_menu_forward) {
                    // 转发该邮件
                    forwardMessage(mm);
                } else if (menuId == R.string.context_menu_delete) {
                    // 删除该邮件
                    mm.starred = true;
                    if(confirmDelete){
                    	if(folder == 4)
                    		confirmDelete(R.string.email_delete_notice);
                    	else
                    		confirmDelete(R.string.email_move_to_trash_notice);
                    }else{
                    	if(folder == 4){
                    		deleteMessages();
                    	}else{
                    		moveSelectedMessages();
                    	}
                    }
                } else if (menuId == R.string.email_mark_read) {
                    // 标记已读
                    if(folder == 6){
                    	// In the unread folder the adapter is also rebuilt after marking.
                    	mm.starred = true;
                    	markRead(1);
                    	buildFolderIntent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER",
                                null, -1, -1);
                    	refreshList();
                    }else{
                        mm.starred = true;
                        markRead(1);
                    }
                } else if (menuId == R.string.email_mark_unread) {
                    // 标记未读
                    mm.starred = true;
                    markRead(0);
                } else if (menuId == R.string.context_menu_addsendertocontact) {
                    // 添加/更新联系人
                    addSenderToContacts(mm);
                } else if (menuId == R.string.context_menu_addsendertoblack) {
                    // 加入黑名单
                    addToBlacklist(mm.fromAddr);
                } else if (menuId == R.string.longClick_move_to_folder) {
                    // 移往
                	mm.starred = true;
                	moveToFolder();
                } else if (menuId == R.string.email_edit) {
                    // 再次编辑该邮件
                    openEdit(mm);
                } else if (menuId == R.string.longClick_sendMail) {
                    // 发送该邮件
                    sendMessages(mm);
                } else if (menuId == R.string.sent_again) {
                    // 重新发送
                    openEdit(MailDataFacade.queryItem(mm.mailId));
                }
                // Every menu id, even one not listed above, counts as handled once a row is known.
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Not logged in sends the user to the registration guide and closes this screen without
        // building a layout.
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        
        if (!SessionManager.isLoggedIn()) {
            startActivity(new Intent("act_free_guide_register"));
            finish();
        } else {
        	
            // requestWindowFeature must come before setContentView, and setFeatureInt after it,
            // for the custom title bar to apply.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.message_list);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.message_list_title_bar);
            actionDispatcher = new DeleteDialogController(this);
            HandlerRegistry.register("MessageList", handler);
            // May call finish(), but onCreate still goes on to initList.
            handleViewIntent();
            initList();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (folder == 1) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        // Remembers the row for onContextItemSelected. Menu item ids reuse string resource ids,
        // and that method matches on them.
        contextPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        MailItem mm = (MailItem) adapter.getItem(contextPosition);
        menu.setHeaderTitle(mm.subject);

        // Inbox, mark and agent share the full menu with a read/unread toggle chosen by the row's
        // state. Outbox matches no branch, so it keeps only what the base class added.
        if ((folder != 0 && folder != 5 && folder != 8)) {
        	if (folder == 6) {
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

                if (mm.state == 1) {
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
                
                menu.add(0, R.string.email_edit, 0,
                        R.string.email_edit);
                
                menu.add(0, R.string.context_menu_delete, 1,
                        R.string.context_menu_delete);
                
                menu.add(0, R.string.longClick_sendMail, 2, R.string.longClick_sendMail);
            }
        } else {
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

            if (mm.state == 1) {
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
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 3100 and 3300 return null.
        Dialog dialog = null;

        switch (id) {
            case 3100:
                dialog = createFetchDialog(getString(R.string.email_fetch_mail_ready),
                        R.drawable.message_list_check_mail);

                break;

            case 3300:
                dialog = createFetchDialog(getString(R.string.email_no_new_message),
                        R.drawable.message_list_no_messages);

                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns an empty menu; onPrepareOptionsMenu fills it on every open.
        return true;
    }

    @Override
    protected void onDestroy() {
        if ((folder != 0) && (6 == folder)) {
        }
        // A newer list may hold the key by now; only this screen's own entry is removed.
        if (HandlerRegistry.getHandler("MessageList") == handler) {
            HandlerRegistry.unregister("MessageList");
        }

        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position,
            long id) {
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        MailItem msg = (MailItem) adapter.getItem(position);

        // folder values 1 and 3 open the editor with a freshly queried copy instead of the
        // viewer. Attachments are fetched only when hasAttach is set.
        if ((msg.folder == 1) || (msg.folder == 3)) {
            MailItem msgCopy = MailDataFacade.queryItem(msg.mailId);

            if (msgCopy.hasAttach) {
                msgCopy.attachments = (ArrayList) MailDataFacade.queryAttachments(msgCopy.mailId);
            }

            Intent intent = new Intent("act_free_sina_message_edit");
            intent.putExtra("edit", true);
            intent.putExtra("Email", msgCopy);
            intent.putExtra("shangmail.intent.extra.EMAIL_FROM_FOLDER",
                    folder);

            intent.putExtra("shangmail.intent.extra.ADAPTER_POSITION",
                    position);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent("act_free_sina_message_view");
            intent.putExtra("id",
                    msg.mailId);
            intent.putExtra("shangmail.intent.extra.ADAPTER_POSITION",
                    position);
            startActivityForResult(intent, 0);

            // The row is marked read after the viewer starts. Its notification is removed, the
            // list redrawn and state 1 saved.
            if (msg.isUnread()) {
                NotificationHelper.removeNewMail(msg.mailId);
                msg.markRead();
                adapter.notifyDataSetChanged();
                MailDataFacade.updateStatus(msg, 1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new search reaches this screen here; refreshList reads its query from getIntent().
        setIntent(intent);
        setupFolder(intent);
        // Reloads with lastIntent, the request of the previous load, and then refreshList applies
        // the new query.
        loadList(0, lastIntent, true);
        refreshList();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are dispatched by folder, since each folder inflates its own menu; the method
        // returns true whatever was picked.
        int menuId = item.getItemId();

        if ((folder == 0)
                || (folder == 8)) {
            if (menuId == R.id.msglist_inbox_compose) {
                Intent intent = new Intent("act_free_sina_message_edit");
                startActivity(intent);
            } else if (menuId == R.id.msglist_inbox_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_inbox_manage) {
                startActivity(new Intent("show_free_sina_account_list"));
            } else if (menuId == R.id.msglist_inbox_setting) {
                // From the inbox, settings open with request code 1300; the unread folder opens
                // them without a result.
                startActivityForResult(new Intent("act_free_sina_global_setting"),
                        1300);
            } else if (menuId == R.id.msglist_inbox_viewfolder) {
                startActivity(new Intent("act_free_sina_viewfolder"));
            } else if (menuId == R.id.msglist_inbox_search) {
                onSearchRequested();
            } else if (menuId == R.id.msglist_inbox_feedback) {
                Intent intent = new Intent("act_free_sina_message_edit");
                intent.putExtra("type", "feedback");
                startActivity(intent);
            } else if (menuId == R.id.msglist_inbox_check_mail) {
                checkMail();
            } else if (menuId == R.id.msglist_inbox_register) {
                startActivity(new Intent("act_free_register"));
            } else if (menuId == R.id.msglist_inbox_login) {
                startActivity(new Intent("act_free_sina_login"));
            } else if (menuId == R.id.msglist_inbox_quit) {
                confirmQuit();
            } else if (menuId == R.id.msglist_inbox_checkversion) {
                checkVersion(true);
            }
        } else if (folder == 6) {
            if (menuId == R.id.msglist_unreadbox_receivemail) {
                checkMail();
            } else if (menuId == R.id.msglist_unreadbox_compose) {
                startActivity(new Intent("act_free_sina_message_edit"));
            } else if (menuId == R.id.msglist_unreadbox_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_unreadbox_mrakallread) {
                // After everything is marked read, the unread view is shown empty.
                markAllRead();
                messages = new ArrayList();
                refreshList();
            } else if (menuId == R.id.msglist_unreadbox_setting) {
                Intent intent = new Intent("act_free_sina_global_setting");
                startActivity(intent);
            } else if (menuId == R.id.msglist_unreadbox_search) {
                onSearchRequested();
            }
        } else if (folder == 4) {
            if (menuId == R.id.msglist_trashbox_clear) {
                if (confirmDelete) {
                    confirmDelete(R.string.email_delete_all_in_trash_notice);
                } else {
                	// Without confirmation the trash is cleared straight away through the
                	// dispatcher with folder 4 and action 1.
                	dispatchAction(4, 1);
                }
            } else if (menuId == R.id.msglist_trashbox_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_trashbox_search) {
                onSearchRequested();
            }
        } else if (folder == 7) {
            if (menuId == R.id.msglist_sminfo_infosub) {
                startActivity(new Intent("act_free_sina_channel_select"));
            } else if (menuId == R.id.msglist_sminfo_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_sminfo_search) {
                onSearchRequested();
            }
        } else if (folder == 2) {
            if (menuId == R.id.msglist_sentbox_compose) {
                startActivity(new Intent("act_free_sina_message_edit"));
            } else if (menuId == R.id.msglist_sentbox_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_sentbox_search) {
                onSearchRequested();
            }
        } else if (folder == 5) {
            if (menuId == R.id.msglist_markbox_sort) {
                showSortDialog(folder);
            } else if (menuId == R.id.msglist_markbox_search) {
                onSearchRequested();
            } else if (menuId == R.id.msglist_markbox_compose) {
                startActivity(new Intent("act_free_sina_message_edit"));
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again for the current folder on each open; outbox and
        // drafts get no items.
        menu.clear();

        MenuInflater inflater = getMenuInflater();

        if (folder == 0) {
            inflater.inflate(R.menu.msglist_inbox, menu);
        } else if (folder == 8) {
            inflater.inflate(R.menu.msglist_agent, menu);
        } else if (folder == 6) {
            inflater.inflate(R.menu.mslist_unreadbox, menu);
        } else if (folder == 5) {
            inflater.inflate(R.menu.msglist_markbox, menu);
        } else if (folder == 2) {
            inflater.inflate(R.menu.msglist_sentbox, menu);
        } else if (folder == 4) {
            inflater.inflate(R.menu.msglist_trashbox, menu);
        } else if (folder == 7) 
        	inflater.inflate(R.menu.mslist_sminfo, menu);

        boolean isChinese=getResources().getConfiguration().locale.getLanguage().toLowerCase().equals(Locale.CHINESE.getLanguage().toLowerCase());

        Credentials credentials = SessionManager.getAccount();

        if (folder == 0) {
            MenuItem loginItem = menu.findItem(R.id.msglist_inbox_login);
            MenuItem registerItem = menu.findItem(R.id.msglist_inbox_register);
            MenuItem settingItem = menu.findItem(R.id.msglist_inbox_setting);
            MenuItem checkMailItem = menu.findItem(R.id.msglist_inbox_check_mail);
            MenuItem manageItem = menu.findItem(R.id.msglist_inbox_manage);
            MenuItem quitItem=menu.findItem(R.id.msglist_inbox_quit);
            
            // Quit is always hidden in the inbox.
            quitItem.setVisible(false);
            quitItem.setEnabled(false);
            
            // Login and register are hidden only for an account that is not anonymous. With anonymous
            // credentials, the inflated defaults stay as they are.
            if ((credentials != null) && !credentials.anonymous) {
                loginItem.setVisible(false);
                loginItem.setEnabled(false);
                registerItem.setVisible(false);
                registerItem.setEnabled(false);
                settingItem.setVisible(true);
                settingItem.setEnabled(true);
                checkMailItem.setVisible(true);
                checkMailItem.setEnabled(true);
            } else if (credentials == null) {
                settingItem.setVisible(false);
                settingItem.setEnabled(false);
                checkMailItem.setVisible(false);
                checkMailItem.setEnabled(false);
                manageItem.setVisible(false);
                manageItem.setEnabled(false);

                loginItem.setVisible(true);
                loginItem.setEnabled(true);
                registerItem.setVisible(true);
                registerItem.setEnabled(true);
            }
        }else if(folder == 8){
        	
        } else if (folder == 6) {
            MenuItem settingItem = menu.findItem(R.id.msglist_unreadbox_setting);
            MenuItem receiveMailItem = menu.findItem(R.id.msglist_unreadbox_receivemail);

            if (credentials == null) {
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
        } else if (folder == 7){
        	MenuItem infosubItem = menu
                    .findItem(R.id.msglist_sminfo_infosub);
            
            if (credentials != null) {
            	infosubItem.setVisible(true);
            	infosubItem.setEnabled(true);
            }
            else
            {
            	infosubItem.setVisible(false);
        		infosubItem.setEnabled(false);
            }
            // This check overrides the one above, so subscriptions show only for a Chinese locale
            // with an account.
            if(isChinese == true && credentials != null){
            	infosubItem.setVisible(true);
            	infosubItem.setEnabled(true);
            }
            else
            {
            	infosubItem.setVisible(false);
        		infosubItem.setEnabled(false);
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
        HandlerRegistry.register("MessageList", handler);

        // The first resume skips the refresh. finish does not return, so the code after it still
        // runs for a user who is no longer logged in.
        if (resumed) {
        	confirmDelete = ProfileHelper.getProfile().deleteConfirm;

            if (!SessionManager.isLoggedIn()) {
                finish();
            }

            if ((folder == 0) || (folder == 8)) {
                NotificationHelper.clearMailNotifications();
            }

            if (pendingPosition != -1) {
                sortMessages(pendingPosition, folder);
            }
            
            updateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only the inbox updates the static focus flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	if (folder == 0) {
    		hasWindowFocus = hasFocus;
    	}
    }

    /**
     * Sends the system search back to SearchActivity itself, so the query arrives as an intent for
     * this class; the menus' search items reach here through onSearchRequested.
     */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery,
            Bundle appSearchData, boolean globalSearch) {
        ((SearchManager) this.getSystemService(Context.SEARCH_SERVICE)).startSearch(
                initialQuery, selectInitialQuery, new ComponentName(SearchActivity.this,
                        SearchActivity.class), appSearchData, globalSearch);
    }
}
