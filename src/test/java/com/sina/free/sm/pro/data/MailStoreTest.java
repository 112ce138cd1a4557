/*
 * Runs the data layer against a Robolectric database: mails inserted through MailDataFacade are
 * read back through ListLoader pages, facade counts, MessageQuery lookups and the retention alarm,
 * and accounts, filters and the logged-in account are checked to survive
 * MailDatabase.closeDatabase followed by PreferenceStore.init. Every test ends by closing the
 * database, so the next one starts on a reopen.
 */
package com.sina.free.sm.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.sina.free.sm.pro.android.receiver.CheckEmailExpireReceiver;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.support.ListLoader;
import com.sina.free.sm.pro.support.LoginUtil;
import com.sina.free.sm.pro.support.MessageQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The local mail store as the application opens it: folders paged by ListLoader and counted, the
 * trash, search, expiry, and the accounts, filters and session kept across a reopen.
 */
@RunWith(RobolectricTestRunner.class)
public class MailStoreTest {
    /**
     * One day in milliseconds, used to date mails relative to the current time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void closeStore() {
        MailDatabase.closeDatabase();
    }

    /**
     * Every mail gets the same account, a sender and non-empty raw text; a false return from
     * insertItem fails the test here.
     */
    private static MailItem store(String id, int folder, long time, String subject) {
        MailItem mail = new MailItem();
        mail.mailId = id;
        mail.account = "me@hosted.example";
        mail.fromAddr = "friend@other.example";
        mail.toAddr = "me@hosted.example";
        mail.subject = subject;
        mail.folder = folder;
        mail.time = time;
        mail.raw = ("text of " + subject).getBytes();
        assertTrue(MailDataFacade.insertItem(mail));
        return mail;
    }

    /**
     * ListLoader takes the offset and an intent naming the folder in an extra; load returns a raw
     * List of MailItem.
     */
    private static List page(int offset, int folder) {
        Intent intent = new Intent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER");
        intent.putExtra("shangmail.intent.extra.EMAIL_FOLDER", folder);
        return new ListLoader(offset, intent).load();
    }

    private static boolean more(int offset, int folder) {
        Intent intent = new Intent("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER");
        intent.putExtra("shangmail.intent.extra.EMAIL_FOLDER", folder);
        return new ListLoader(offset, intent).hasMore();
    }

    @Test
    public void mailsArePagedCountedTrashedRestoredAndDeleted() {
        for (int i = 0; i < 60; i++) {
            // Times 1000 to 1059 make m59 the newest, and it heads the first page, so pages run
            // newest first.
            store("m" + i, 0, 1000 + i, "mail " + i);
        }
        List first = page(0, 0);
        // A page holds 50: 60 mails give pages of 50 and 10.
        assertEquals(50, first.size());
        assertEquals("m59", ((MailItem) first.get(0)).mailId);
        assertEquals(10, page(50, 0).size());
        // hasMore is true at offset 50 with 10 mails left and false at 60, so it asks whether the
        // offset is still below the count, not whether a further page exists.
        assertTrue(more(50, 0));
        assertFalse(more(60, 0));
        assertEquals(60, MailDataFacade.countInFolder(0, 0));
        assertEquals(60, MailDataFacade.countOf(0));
        store("sent", 2, 1, "sent");
        // The mail stored in folder 2 is counted with 2 as the middle argument; folder 0's sixty
        // are not.
        assertEquals(1, MailDataFacade.countByStatus(0, 2, 0));

        // Two folder 0 mails and the folder 2 mail are trashed together, so folder 4 ends up
        // holding mails from both.
        List<MailItem> chosen = new ArrayList<MailItem>(first.subList(0, 2));
        chosen.add((MailItem) page(0, 2).get(0));
        MailDataFacade.moveToTrash(chosen);
        assertEquals(58, MailDataFacade.countInFolder(0, 0));
        List trash = page(0, 4);
        assertEquals(3, trash.size());
        assertEquals(3, MailDataFacade.countTrashed());

        // Each restored mail returns to its own folder: folder 0 is back to 60 and the folder 2
        // mail is in folder 2 again.
        MailDataFacade.restoreItems(trash);
        assertEquals(60, MailDataFacade.countInFolder(0, 0));
        assertEquals(0, MailDataFacade.countTrashed());
        assertEquals(2, MailDataFacade.queryItem("sent").folder);

        List<String> ids = new ArrayList<String>();
        ids.add("m59");
        MailDataFacade.removeAll(ids);
        assertNull(MailDataFacade.queryItem("m59"));
        assertEquals(59, MailDataFacade.countInFolder(0, 0));
    }

    @Test
    public void theMarkedUnreadAndSystemViewsSelectByFlag() {
        // The three mails differ by one flag each: marked, status 1, and a system mail with state
        // 1 and no sender or raw text.
        MailItem marked = store("marked", 0, 1, "a");
        marked.marked = true;
        MailDataFacade.updateMark(marked);
        MailDataFacade.updateStatus(store("read", 0, 2, "b"), 1);
        MailItem system = new MailItem();
        system.mailId = "system";
        system.account = "me@hosted.example";
        system.systemMail = true;
        system.state = 1;
        MailDataFacade.insertItem(system);

        assertEquals("marked", ((MailItem) page(0, 5).get(0)).mailId);
        assertEquals(1, page(0, 6).size());
        List systemMails = page(0, 7);
        assertEquals(1, systemMails.size());
        assertEquals("system", ((MailItem) systemMails.get(0)).mailId);
        // As for folder 0, hasMore is true while the offset is below the folder's count: here 0
        // against one system mail.
        assertTrue(more(0, 7));
    }

    @Test
    public void searchMatchesSubjectBodyOrSender() {
        store("s1", 0, 1, "Quarterly report");
        store("s2", 2, 2, "lunch");
        // Matching ignores case and reaches into the raw text, where only "of lunch" appears, and
        // the sender query finds mails in both folders 0 and 2.
        assertEquals(1, MessageQuery.lookup("quarterly", 0).size());
        assertEquals(1, MessageQuery.lookup("of lunch", 0).size());
        assertEquals(2, MessageQuery.lookup("friend@other", 0).size());
        // A blank query gives an empty list rather than every mail.
        assertTrue(MessageQuery.lookup("  ", 0).isEmpty());
    }

    @Test
    public void theRetentionAlarmDeletesMailsOlderThanTheKeptDaysButNotOutboxOrDrafts() throws Exception {
        SyncSettings settings = ProfileHelper.getProfile();
        // keepMails 3 puts the cut-off three days back: the mails dated five days ago are older,
        // the one dated a day ago is not.
        settings.keepMails = 3;
        ProfileHelper.setProfile(settings);
        long now = System.currentTimeMillis();
        store("old", 0, now - 5 * DAY, "old");
        store("recent", 0, now - DAY, "recent");
        store("outbox", 1, now - 5 * DAY, "outbox");
        store("draft", 3, now - 5 * DAY, "draft");

        // initialize schedules the retention alarm, found below by the receiver class its
        // PendingIntent targets.
        LoginUtil.initialize();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm retention = alarms.getScheduledAlarms().stream().filter(alarm -> shadowOf(
                alarm.operation).getSavedIntent().getComponent().getClassName().equals(CheckEmailExpireReceiver.class.getName()))
                .findFirst().get();
        alarms.fireAlarm(retention);
        // Idling runs the receiver; the deletion runs on AsyncTask's serial executor, so a task
        // queued after it counting down the latch shows it has finished.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertNull(MailDataFacade.queryItem("old"));
        assertEquals("recent", MailDataFacade.queryItem("recent").mailId);
        // Folders 1 and 3 keep their five-day-old mails, so expiry skips them.
        assertEquals("outbox", MailDataFacade.queryItem("outbox").mailId);
        assertEquals("draft", MailDataFacade.queryItem("draft").mailId);
    }

    @Test
    public void accountsFiltersAndTheSessionAreReadBackAfterTheStoresReopen() {
        Contact contact = new Contact();
        contact.id = "7";
        contact.address = "me@other.example";
        contact.name = "Me";
        contact.defaultSet = true;
        AccountManager.addAccount(contact);
        MailDraft filter = new MailDraft();
        filter.id = "f1";
        filter.address = "spam@other.example";
        filter.type = 1;
        MailDatabase.insertFilter(filter);
        Credentials account = new Credentials();
        account.loginName = "me@hosted.example";
        account.secret = "secret";
        PreferenceStore.saveAccount(account);
        SessionManager.setOnline(true);

        // Closing the database and initialising PreferenceStore again makes the reads below come
        // from storage rather than from objects the writes left in memory.
        MailDatabase.closeDatabase();
        PreferenceStore.init(RuntimeEnvironment.getApplication());

        Contact stored = (Contact) MailDatabase.getAccounts().get(0);
        assertEquals("Me", stored.name);
        assertTrue(stored.defaultSet);
        assertEquals("me@other.example", AccountManager.getContact("me@other.example").address);
        assertEquals("spam@other.example", ((MailDraft) MailDataFacade.queryFilters(1).get(0)).address);
        assertEquals(1, MailDataFacade.countFilters("spam@other.example", 1));
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("me@hosted.example", SessionManager.getAccount().loginName);

        SessionManager.logout();
        assertNull(SessionManager.getAccount());
        assertFalse(SessionManager.isLoggedIn());
    }
}
