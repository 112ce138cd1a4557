/*
 * Drives the mail list activity, opened with intents that name a folder, and the folder overview
 * activity. Mails are written straight into the local store, while the server is used for sending,
 * checking mail and filters. Each test stores a logged-in session, fills the store, opens a screen
 * with open() and then acts through rows, the bottom bar, menus and dialogs. Data loads on
 * background threads, so results are awaited by polling with waitFor while the main looper idles.
 * tearDown stops the server, interrupts leftover startup threads and closes the database, so tests
 * share no live state.
 */
package com.sina.free.sm.pro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.StandIn;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The mail list screen (the launcher) and the folder screen, driven as a user does, with a stored session on the
 * mail-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaMessageListTest {
	static final String ME = "alice@hosted.example";
	MailServer server;

	@Before
	public void setUp() throws Exception {
		// Gives the data directory fixed StatFs figures, 1000 blocks with all of them free and
		// available, so storage-space queries for it get an answer.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		server = StandIn.start();
		server.createUser(ME, "secret");
	}

	@After
	public void tearDown() {
		server.stop();
		// Threads of a class named StartupThread can outlive a test that started the app;
		// interrupting them keeps them from running on into the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getSimpleName().equals("StartupThread"))
				thread.interrupt();
		// Closed so the next test opens the database anew.
		MailDatabase.closeDatabase();
	}

	/** A session kept from an earlier run: the account logged in, its server and the logged-in flag. */
	static void storeSession() throws Exception {
		Credentials account = new Credentials();
		account.loginName = ME;
		account.secret = "secret";
		SessionManager.login(account);
		SessionManager.setOnline(true);
	}

	/**
	 * Inserts one mail and fails the test if the insert is refused. As the tests below check,
	 * folder 0 mails show in the inbox and folder 3 mails in the draft list. The returned item can
	 * be changed and saved again.
	 */
	static MailItem store(String id, int folder, long time, String subject, String from) {
		MailItem mail = new MailItem();
		mail.mailId = id;
		mail.account = ME;
		mail.fromAddr = from;
		mail.toAddr = ME;
		mail.subject = subject;
		mail.folder = folder;
		mail.time = time;
		mail.raw = ("text of " + subject).getBytes();
		assertTrue(MailDataFacade.insertItem(mail));
		return mail;
	}

	/** Runs the main looper until the condition holds (tasks run on their own threads), ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each wait, so one that already holds returns at once;
		// otherwise each pass idles the main looper to deliver posted results, then sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static SinaMessageList open(String action) throws InterruptedException {
		SinaMessageList list = Robolectric.buildActivity(SinaMessageList.class, new Intent(action)).setup().get();
		// Also waits until the activity's resumed field is true, failing after ten seconds.
		waitFor(() -> list.resumed);
		return list;
	}

	static List<String> subjects(SinaMessageList list) {
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++)
			subjects.add(((MailItem) list.adapter.getItem(i)).subject);
		return subjects;
	}

	/** The row's view as the list shows it, laid out on a 480x800 screen. */
	static View row(ListView list, int position) {
		// Without a measure and layout pass a list has no child views; the exact 480x800 specs fix
		// how many rows fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The child index is the adapter position minus the first visible position; a row out of
		// view yields null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static View row(SinaMessageList list, int position) {
		return row(list.getListView(), position);
	}

	static void check(SinaMessageList list, int position) {
		// Ticks the row's check box, which is what shows the operation bar.
		row(list, position).findViewById(R.id.message_item_check).performClick();
	}

	static void click(SinaMessageList list, int button) {
		list.findViewById(button).performClick();
		// Idles the main looper after the click so the handlers it posted have run before the test
		// asserts; confirm and menu do the same.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(SinaMessageList list, int item) {
		shadowOf(list).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLauncherOpensTheInboxWithTheStoredMailsAndLoggedOutGoesToTheGuide() throws Exception {
		// While logged out, ACTION_MAIN leads to the guide and a folder action leads to login;
		// create() alone is enough to see either redirect.
		SinaMessageList loggedOut = Robolectric.buildActivity(SinaMessageList.class, new Intent(Intent.ACTION_MAIN)).create().get();
		assertEquals("act_free_guide_register", shadowOf(loggedOut).getNextStartedActivity().getAction());
		assertTrue(loggedOut.isFinishing());
		loggedOut = Robolectric.buildActivity(SinaMessageList.class, new Intent("act_free_sina_list_inbox")).create().get();
		assertEquals("act_free_sina_login", shadowOf(loggedOut).getNextStartedActivity().getAction());

		storeSession();
		store("m1", 0, 1000, "first", "friend@other.example");
		store("m2", 0, 2000, "second", "friend@other.example");
		// A folder 2 mail, which must not appear in the inbox.
		store("s1", 2, 3000, "sent one", ME);
		SinaMessageList list = open(Intent.ACTION_MAIN);
		// Newest first: m2 (time 2000) comes before m1 (1000).
		assertEquals(List.of("second", "first"), subjects(list));
		assertEquals("收件箱", list.titleText.getText().toString());
		assertEquals("first", ((TextView) row(list, 1).findViewById(R.id.message_item_subject)).getText().toString());
	}

	@Test
	public void openingARowMarksItReadAndOpensTheViewer() throws Exception {
		storeSession();
		store("m1", 0, 1000, "first", "friend@other.example");
		SinaMessageList list = open("act_free_sina_list_inbox");
		// Clicks adapter position 0 together with its laid-out row view.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals("act_free_sina_message_view", started.getAction());
		assertEquals("m1", started.getStringExtra("id"));
		// The click alone changes the stored state of m1 to 1.
		assertEquals(1, MailDataFacade.queryItem("m1").state);
	}

	@Test
	public void deleteMovesToTrashAndTheTrashRestoresIt() throws Exception {
		storeSession();
		store("m1", 0, 1000, "first", "friend@other.example");
		store("m2", 0, 2000, "second", "friend@other.example");
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		// Row 1 is first, the older mail, because rows run newest first.
		check(inbox, 1);
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.message_oper_bar).getVisibility());
		click(inbox, R.id.list_button_delete);
		confirm();
		waitFor(() -> inbox.adapter.getCount() == 1);
		assertEquals(List.of("second"), subjects(inbox));
		// Deleting moves the mail to the trash rather than removing it: the trash now counts one.
		assertEquals(1, MailDataFacade.countTrashed());

		SinaMessageList trash = open("act_free_sina_list_trash");
		assertEquals(List.of("first"), subjects(trash));
		check(trash, 0);
		// In the trash the same button restores the checked mail to the inbox.
		click(trash, R.id.list_button_haveread);
		waitFor(() -> trash.adapter.getCount() == 0);
		assertEquals(0, MailDataFacade.countTrashed());
		// Once restored, first sorts back behind second by time.
		assertEquals(List.of("second", "first"), subjects(open("act_free_sina_list_inbox")));
	}

	@Test
	public void aMarkedRowRecycledFromADraftShowsTheStarBoxAndNoStateIconForAReceivedMail() throws Exception {
		storeSession();
		// A received mail and a draft, both marked so that both show in the marked list.
		for (MailItem mail : List.of(store("m1", 0, 1000, "received", "friend@other.example"), store("d1", 3, 2000, "a draft", ME))) {
			mail.marked = true;
			MailDataFacade.saveItem(mail);
		}
		SinaMessageList marked = open("act_free_sina_list_mark");
		// Newest first, so the draft (2000) leads.
		assertEquals(List.of("a draft", "received"), subjects(marked));
		// With no convert view, getView builds a fresh row for the draft.
		View row = marked.adapter.getView(0, null, marked.getListView());
		ImageView icon = (ImageView) row.findViewById(R.id.message_item_mailstate);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.message_item_atterbox).getVisibility());
		assertNotNull(icon.getDrawable());
		// Passing the draft's row as the convert view reuses it for the received mail, so the
		// assertions check that recycling resets both the atterbox and the state icon, not only a
		// fresh layout.
		marked.adapter.getView(1, row, marked.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_atterbox).getVisibility());
		assertNull(icon.getDrawable());
	}

	@Test
	public void checkMailListsAMailSentToTheAccount() throws Exception {
		storeSession();
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		// Sent through the server to the account itself, so a check will fetch it; the inbox
		// starts empty.
		MailItem mail = new MailItem();
		mail.mailId = "draft1";
		mail.account = ME;
		mail.fromAddr = ME;
		mail.toAddr = ME;
		mail.subject = "to myself";
		mail.raw = "hello".getBytes();
		MailDataFacade.sendItem(mail);
		menu(inbox, R.id.msglist_inbox_check_mail);
		// Checking runs on another thread, so the adapter count is polled until the fetched mail
		// shows.
		waitFor(() -> inbox.adapter.getCount() == 1);
		assertEquals(List.of("to myself"), subjects(inbox));
	}

	@Test
	public void sortBySenderReordersAndTheBottomBarMarksReadAndUnread() throws Exception {
		storeSession();
		store("m1", 0, 1000, "from bea", "bea@other.example");
		store("m2", 0, 2000, "from cal", "cal@other.example");
		store("m3", 0, 3000, "from abe", "abe@other.example");
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		menu(inbox, R.id.msglist_inbox_sort);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the sort dialog, confirmed with OK, puts the rows in the sender order cal,
		// bea, abe.
		shadowOf(sort).clickOnItem(2);
		confirm();
		assertEquals(List.of("from cal", "from bea", "from abe"), subjects(inbox));

		// After sorting, row 1 is bea's mail m1, which is unread, so the button offers to mark it
		// read.
		check(inbox, 1);
		assertEquals(inbox.getString(R.string.btnMarkRead), ((TextView) inbox.findViewById(R.id.list_button_haveread)).getText().toString());
		click(inbox, R.id.list_button_haveread);
		assertEquals(1, MailDataFacade.queryItem("m1").state);
		// With one of the three inbox mails read, countOf(0) gives 2.
		assertEquals(2, MailDataFacade.countOf(0));
		// Checking the same row again and pressing the same button sets it back to unread (state
		// 0).
		check(inbox, 1);
		click(inbox, R.id.list_button_haveread);
		assertEquals(0, MailDataFacade.queryItem("m1").state);
	}

	@Test
	public void theSenderAddedToTheBlacklistReachesTheServer() throws Exception {
		storeSession();
		store("m1", 0, 1000, "spam", "spammer@other.example");
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		// The long-click opens the row's option list; item 7, followed by a confirm, adds the
		// sender to the blacklist.
		row(inbox, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		confirm();
		// The request runs in the background, and the toast appears only when it ends.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(inbox.getString(R.string.add_filter_success), ShadowToast.getTextOfLatestToast());
		// Read back from the store: the first filter from queryFilters(1) holds the sender's
		// address.
		MailDraft filter = (MailDraft) MailDataFacade.queryFilters(1).get(0);
		assertEquals("spammer@other.example", filter.address);
	}

	@Test
	public void scrollingNearTheEndLoadsTheNextPage() throws Exception {
		storeSession();
		// Sixty inbox mails with rising times, so mail 59 is the newest and mail 0 the oldest.
		for (int i = 0; i < 60; i++)
			store("m" + i, 0, 1000 + i, "mail " + i, "friend@other.example");
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		// The first page holds only 50 of the 60 rows.
		assertEquals(50, inbox.adapter.getCount());
		// Scrolling to row 30 and laying out the list brings the screen near the end of its loaded
		// rows, which fetches the remaining ten.
		inbox.getListView().setSelection(30);
		row(inbox, 30);
		waitFor(() -> inbox.adapter.getCount() == 60);
		// The last row is the oldest, mail 0, so the second page was appended after the first.
		assertEquals("mail 0", subjects(inbox).get(59));
	}

	@Test
	public void theFolderScreenCountsTheStoresAndOpensTheFolderTapped() throws Exception {
		storeSession();
		store("m1", 0, 1000, "first", "friend@other.example");
		store("m2", 0, 2000, "second", "friend@other.example");
		// m3 is set to status 1, leaving m1 and m2 as the unread inbox mails that the rows below
		// count.
		MailDataFacade.updateStatus(store("m3", 0, 3000, "third", "friend@other.example"), 1);
		store("d1", 3, 4000, "a draft", ME);
		ViewFolder folders = Robolectric.buildActivity(ViewFolder.class, new Intent("act_free_sina_viewfolder")).setup().get();
		// The counts load in the background, and the loading view is hidden once they arrive.
		waitFor(() -> folders.loadingView.getVisibility() == View.GONE);
		ListView view = folders.getListView();
		// The inbox and unread rows count the unread mails of the inbox.
		for (int position : new int[] { 0, 1 })
			assertEquals("2", ((TextView) row(view, position).findViewById(R.id.view_folder_mail_count)).getText().toString());

		// Row 2 is the draft folder; tapping it starts the list with the draft action.
		view.performItemClick(row(view, 2), 2, 2);
		Intent started = shadowOf(folders).getNextStartedActivity();
		assertEquals("act_free_sina_list_draft", started.getAction());
		assertEquals(List.of("a draft"), subjects(open(started.getAction())));
	}

	@Test
	public void quitStopsTheApp() throws Exception {
		storeSession();
		SinaMessageList inbox = open("act_free_sina_list_inbox");
		// Opening the list starts the app in the background, so quit is tried only once the app is
		// running.
		waitFor(AppUtils::isRunning);
		menu(inbox, R.id.msglist_inbox_quit);
		confirm();
		// The app has stopped by the time confirm returns, with no wait needed.
		assertFalse(AppUtils.isRunning());
		assertTrue(inbox.isFinishing());
	}
}
