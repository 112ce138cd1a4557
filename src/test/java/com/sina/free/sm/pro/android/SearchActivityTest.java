/*
 * Exercises SearchActivity with mails inserted straight into storage. storeSession saves an
 * account through PreferenceStore and marks it online, store inserts a mail into a given folder,
 * and open builds the activity and waits for its loading spinner to go. The screen is reached
 * several ways: as a search query, as a new query to an open screen, from a suggestion URI, as a
 * trash list, and by a menu refresh that fetches from a running server.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.SearchActivity;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The search screen, started as the search manager starts it (a query) and as a chosen suggestion starts it (a
 * mail id), and as a trash list, on a stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	static final String ME = "alice@hosted.example";
	MailServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		MailDatabase.closeDatabase();
	}

	static Credentials account() {
		Credentials account = new Credentials();
		account.loginName = ME;
		account.secret = "secret";
		return account;
	}

	/**
	 * The session is only saved, not logged in through SessionManager.login, yet the screen treats
	 * it as logged in, unlike the logged-out run in the first test.
	 */
	static void storeSession() {
		PreferenceStore.saveAccount(account());
		SessionManager.setOnline(true);
	}

	static MailItem store(String id, int folder, String subject) {
		MailItem mail = new MailItem();
		mail.mailId = id;
		mail.account = ME;
		mail.fromAddr = "friend@other.example";
		mail.toAddr = ME;
		mail.subject = subject;
		mail.folder = folder;
		// Every stored mail has time 1000, so time does not fix the result order; tests that need
		// a given row look it up by folder.
		mail.time = 1000;
		mail.raw = ("text of " + subject).getBytes();
		// insertItem returning false fails the test here rather than at a later lookup.
		assertTrue(MailDataFacade.insertItem(mail));
		return mail;
	}

	static Intent search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		return intent;
	}

	/** Runs the main looper until the condition holds (tasks run on their own threads), ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each idle, so one that already holds returns at once.
		// Otherwise each pass fails after ten seconds, idles the main looper to run posted
		// results, then sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ActivityController<SearchActivity> open(Intent intent) throws InterruptedException {
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		View loading = screen.get().findViewById(R.id.msg_list_init_loading);
		// The spinner is looked up once and watched until GONE, which marks the end of the search
		// load.
		waitFor(() -> loading.getVisibility() == View.GONE);
		return screen;
	}

	static List<String> subjects(SearchActivity screen) {
		List<String> subjects = new ArrayList<String>();
		// Rows are read through getItemAtPosition, so every position must hold a MailItem.
		for (int i = 0; i < screen.getListView().getCount(); i++)
			subjects.add(((MailItem) screen.getListView().getItemAtPosition(i)).subject);
		return subjects;
	}

	@Test
	public void aSearchListsTheMailWithTheWordAndLoggedOutOpensTheGuide() throws Exception {
		// With no saved account, the screen starts the register guide and finishes before
		// searching.
		SearchActivity loggedOut = Robolectric.buildActivity(SearchActivity.class, search("report")).setup().get();
		assertEquals("act_free_guide_register", shadowOf(loggedOut).getNextStartedActivity().getAction());
		assertTrue(loggedOut.isFinishing());

		storeSession();
		// m2 is stored in folder 2 and is still found by the second search, so results are not
		// limited to folder 0.
		store("m1", 0, "Quarterly report");
		store("m2", 2, "lunch on friday");
		ActivityController<SearchActivity> screen = open(search("quarterly"));
		// Only the mail whose subject contains the word is listed, and the match ignores case:
		// "quarterly" finds "Quarterly report".
		assertEquals(List.of("Quarterly report"), subjects(screen.get()));
		// A search started from the results reaches the open screen.
		screen.newIntent(search("lunch"));
		// newIntent replaces the results on the same screen instead of starting another one.
		assertEquals(List.of("lunch on friday"), subjects(screen.get()));
	}

	@Test
	public void aResultRowRecycledFromADraftShowsTheStarBoxAndNoStateIconForAReceivedMail() throws Exception {
		storeSession();
		store("m1", 0, "Quarterly report");
		store("d1", 3, "report draft");
		SearchActivity screen = open(search("report")).get();
		assertEquals(2, screen.adapter.getCount());
		// Both rows have the same time, so the draft's position is found by its folder 3. Then 1 -
		// draft is the other row: 0 gives 1 and 1 gives 0.
		int draft = ((MailItem) screen.adapter.getItem(0)).folder == 3 ? 0 : 1;
		View row = screen.adapter.getView(draft, null, screen.getListView());
		ImageView icon = (ImageView) row.findViewById(R.id.message_item_mailstate);
		// The draft row's state icon has a drawable.
		assertNotNull(icon.getDrawable());
		// Reusing that row for the received mail must show the star box and clear the icon.
		screen.adapter.getView(1 - draft, row, screen.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_atterbox).getVisibility());
		assertNull(icon.getDrawable());
	}

	@Test
	public void aChosenSuggestionOpensItsMail() throws Exception {
		storeSession();
		store("m1", 0, "Quarterly report");
		// A suggestion query for "Quarterly" on the search provider's authority. The cursor's
		// intent-data column gives the URI a chosen suggestion would open.
		Uri uri = Uri.parse("content://SinaFreeMessageListSearch/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Quarterly");
		Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		assertTrue(suggestions.moveToFirst());
		String data = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

		// Opened with VIEW and that URI, the screen starts the message view for m1 and finishes.
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(data))).setup().get();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("act_free_sina_message_view", started.getAction());
		assertEquals("m1", started.getStringExtra("id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aTrashedMailMovedToDraftsLandsThere() throws Exception {
		storeSession();
		List<MailItem> trashed = new ArrayList<MailItem>();
		trashed.add(store("m1", 0, "Quarterly report"));
		MailDataFacade.moveToTrash(trashed);
		// The trash action opens the same activity as a trash list; measure and layout give it row
		// views to click.
		SearchActivity trash = open(new Intent("act_free_sina_list_trash")).get();
		ListView list = trash.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Checking the row's box selects it, and the haveread button in the trash list then asks
		// for a target folder.
		list.getChildAt(0).findViewById(R.id.message_item_check).performClick();
		trash.findViewById(R.id.list_button_haveread).performClick();
		// The folder list: inbox, outbox, drafts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		// Afterwards the trash list is empty, no mail counts as trashed, and m1 is in folder 3.
		assertEquals(List.of(), subjects(trash));
		assertEquals(0, MailDataFacade.countTrashed());
		assertEquals("m1", ((MailItem) MailDataFacade.queryByType(3, 0, 50).get(0)).mailId);
	}

	@Test
	public void aMailThatArrivesWhileTheResultsAreOpenIsAddedThroughTheHandler() throws Exception {
		// Unlike the other tests, this one logs in through SessionManager against a running
		// server.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		server = StandIn.start();
		server.createUser(ME, "secret");
		SessionManager.login(account());
		SessionManager.setOnline(true);
		SearchActivity screen = open(search("report")).get();
		// The search starts with no rows.
		assertEquals(0, screen.getListView().getCount());

		MailItem mail = new MailItem();
		mail.mailId = "new1";
		mail.account = ME;
		mail.fromAddr = ME;
		mail.toAddr = ME;
		mail.subject = "the report";
		mail.raw = "hello".getBytes();
		// The mail goes from ME to ME. The check-mail menu item fetches it, and the open results
		// gain the row.
		MailDataFacade.sendItem(mail);
		shadowOf(screen).clickMenuItem(R.id.msglist_inbox_check_mail);
		waitFor(() -> screen.getListView().getCount() == 1);
		assertEquals(List.of("the report"), subjects(screen));
	}
}
