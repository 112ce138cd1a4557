/*
 * Runs the session, mail, tunnel, account, filter, settings and channel calls of the data layer
 * against the MailServer from StandIn.start(), with two users created. Each test logs in through
 * SessionManager, acts through the facades, and often logs in as the other user to see the effect
 * from the server's side. Failures are read from the code field of ProtocolException or
 * CodedException. tearDown stops the server and clears accounts, session, connections and database
 * so tests do not share state.
 */
package com.sina.free.sm.pro.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.sina.free.sm.pro.android.StandIn;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.AttachmentManager;
import com.sina.free.sm.pro.data.store.FolderHelper;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.f.CodedException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.response.UpgradeParser;
import com.sina.free.sm.pro.support.TrafficStats;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The server-facing jobs, as the session and the data-layer facades run them, against the mail-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {
    private static final String ALICE = "alice@hosted.example";
    private static final String BOB = "bob@hosted.example";
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // Gives the data directory nonzero StatFs block counts for any space check in the app.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        server = StandIn.start();
        server.createUser(ALICE, "secret");
        server.createUser(BOB, "secret");
    }

    @After
    public void tearDown() {
        server.stop();
        AccountManager.clearAll();
        SessionManager.logout();
        ShangmailClient.closeConnections();
        MailDatabase.closeDatabase();
    }

    private static void login(String name) throws Exception {
        assertTrue(SessionManager.login(StandIn.user(name, "secret")));
    }

    /**
     * Returns the ProtocolException code of a failed login, or 0 when login does not throw, even
     * if it returned false.
     */
    private static int loginError(Credentials account) {
        try {
            SessionManager.login(account);
        } catch (ProtocolException e) {
            return e.code;
        }
        return 0;
    }

    @Test
    public void usersRegisterAndLogInAndAWrongPasswordGetsTheServersCode() throws Exception {
        Credentials anonymous = SessionManager.registerAnonymous();
        assertTrue(SessionManager.login(anonymous));
        assertEquals(anonymous.loginName, SessionManager.getAccount().loginName);
        // Registering from the anonymous session gives that account the chosen name.
        SessionManager.registerAccount(StandIn.user("carol@hosted.example", "secret"));
        // The anonymous name then fails with 404, so no account is left under it.
        login("carol@hosted.example");
        assertEquals(404, loginError(anonymous));

        SessionManager.logout();
        // After logout, registerAccount creates a fresh account, and a wrong password gets the
        // same 404 as an unknown name.
        SessionManager.registerAccount(StandIn.user("dave@hosted.example", "secret"));
        login("dave@hosted.example");
        assertEquals(404, loginError(StandIn.user("dave@hosted.example", "wrong")));
    }

    /**
     * Every mail carries one attachment named a.bin whose length is taken from its bytes.
     */
    private static void send(String from, String to, String subject, byte[] attached) throws Exception {
        MailItem mail = new MailItem();
        mail.mailId = "draft";
        mail.account = mail.fromAddr = from;
        mail.toAddr = to;
        mail.subject = subject;
        mail.raw = ("text of " + subject).getBytes();
        MailInfo attachment = new MailInfo();
        attachment.name = "a.bin";
        attachment.summary = "";
        attachment.data = attached;
        attachment.length = attached.length;
        mail.attachments.add(attachment);
        MailDataFacade.sendItem(mail);
    }

    @Test
    public void aMailSentByOneUserIsListedFetchedAndAcknowledgedByTheOther() throws Exception {
        login(ALICE);
        byte[] attached = new byte[5000];
        // The last byte is 7, so the downloaded file must match to its end, not just in length.
        attached[4999] = 7;
        long uploaded = TrafficStats.getUploadedBytes();
        send(ALICE, BOB, "hello", attached);
        // Upload traffic above the attachment's size shows its bytes went to the server.
        assertTrue(TrafficStats.getUploadedBytes() - uploaded > attached.length);

        login(BOB);
        List ids = MailDataFacade.fetchMessages();
        assertEquals(1, ids.size());
        String id = (String) ids.get(0);
        MailItem head = MailDataFacade.fetchItem(id);
        assertEquals("hello", head.subject);
        assertEquals(ALICE, head.fromAddr);
        // Once fetchItem has run, the list is empty, so each new mail is listed only once.
        assertTrue(MailDataFacade.fetchMessages().isEmpty());
        // An unknown id gives null rather than an exception.
        assertNull(MailDataFacade.fetchItem("999999"));
        // refreshItem stores the mail locally, raw text and attachments included, for queryItem to
        // read.
        MailDataFacade.refreshItem(id);
        MailItem stored = MailDataFacade.queryItem(id);
        assertEquals("text of hello", new String(stored.raw));
        File dir = Files.createTempDirectory("attach").toFile();
        // Downloads go to the directory named by the global_attachments_storage preference, under
        // the attachment's own name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("global_attachments_storage", dir.getPath()).commit();
        AttachmentManager.downloadAttachment((MailInfo) stored.attachments.get(0));
        assertArrayEquals(attached, Files.readAllBytes(new File(dir, "a.bin").toPath()));
    }

    @Test
    public void theTunnelCarriesANewMailNotice() throws Exception {
        login(BOB);
        TunnelConnection tunnel = TunnelConnection.getInstance();
        // The tunnel is one shared instance, opened for BOB's session; the finally closes it so it
        // cannot carry into later tests.
        tunnel.open();
        try {
            tunnel.sendHeartbeat();
            assertEquals("T:" + TunnelConnection.timeout, tunnel.readLine(0));
            login(ALICE);
            send(ALICE, BOB, "ping", new byte[1]);
            tunnel.sendHeartbeat(); // its answer comes after the notice, so a missing notice fails rather than waits
            assertEquals("N:MESSAGE", tunnel.readLine(0));
        } finally {
            tunnel.close();
        }
    }

    @Test
    public void aTunnelWaitingToReopenCanStillBeClosed() throws Exception {
        // A second reopen soon after the first is expected to wait with a timeout; close must
        // still return within ten seconds while it does.
        TunnelConnection tunnel = TunnelConnection.getInstance();
        Thread reopener = new Thread(() -> {
            try {
                tunnel.reopen("first");
                tunnel.reopen("again within three minutes");
            } catch (Exception e) {
            }
        });
        reopener.start();
        // Waits up to ten seconds for the reopener to reach TIMED_WAITING, so close is called
        // during that wait.
        for (long end = System.currentTimeMillis() + 10000; reopener.getState() != Thread.State.TIMED_WAITING
                && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
        }
        Thread closer = new Thread(tunnel::close);
        closer.start();
        closer.join(10000);
        // Recorded before cleanup so the reopener is interrupted and joined even when close
        // blocked.
        boolean closeBlocked = closer.isAlive();
        // Interrupts repeatedly, since one interrupt may land before the thread waits again; gives
        // up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; reopener.isAlive() && System.currentTimeMillis() < end;) {
            reopener.interrupt();
            reopener.join(100);
        }
        assertFalse(closeBlocked);
        assertFalse(reopener.isAlive());
    }

    @Test
    public void anAccountAFilterAndTheSettingsAreCreatedUpdatedReadBackAndDeleted() throws Exception {
        login(ALICE);
        Contact account = new Contact();
        account.address = "alice@other.example";
        account.accountName = "alice";
        account.receive = "pop.other.example";
        account.receivePort = 110;
        AccountManager.createAccount(account, false);
        Contact created = AccountManager.getContact("alice@other.example");
        created.accountName = "work";
        AccountManager.updateAccount(created);
        login(ALICE);
        assertEquals("work", AccountManager.getContact("alice@other.example").accountName);
        AccountManager.removeAccount(AccountManager.getContact("alice@other.example"));
        assertNull(AccountManager.getContact("alice@other.example"));

        MailDraft filter = new MailDraft();
        filter.type = 1;
        filter.address = "spam@other.example";
        MailDataFacade.addFilter(filter);
        MailDraft stored = (MailDraft) MailDataFacade.queryFilters(1).get(0);
        assertEquals("spam@other.example", stored.address);
        MailDataFacade.deleteFilter(stored);
        assertTrue(MailDataFacade.queryFilters(1).isEmpty());

        SyncSettings settings = ProfileHelper.getProfile();
        settings.signature = "-- alice";
        settings.workStart = 540;
        ProfileHelper.uploadProfiles(settings);
        ProfileHelper.reset();
        // reset followed by syncProfile makes the values read next, signature and workStart 540,
        // come through the sync.
        ProfileHelper.syncProfile();
        assertEquals("-- alice", ProfileHelper.getProfile().signature);
        assertEquals(540, ProfileHelper.getProfile().workStart);

        // After another login the removed account and filter stay gone while the uploaded
        // signature is kept.
        login(ALICE);
        assertTrue(AccountManager.listAccounts().isEmpty());
        assertTrue(MailDataFacade.queryFilters(1).isEmpty());
        assertEquals("-- alice", ProfileHelper.getProfile().signature);
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Runs the job and returns its CodedException code, or 0 when it does not throw.
     */
    private static int failure(Job job) throws Exception {
        try {
            job.run();
        } catch (CodedException e) {
            return e.code;
        }
        return 0;
    }

    @Test
    public void writesFailWhenTheExpiredSessionCannotLogInAgainOrTheServerIsGone() throws Exception {
        server.addChannel("news", "新闻", "rss");
        login(ALICE);
        Contact account = new Contact();
        account.address = "alice@other.example";
        AccountManager.createAccount(account, false);
        Contact created = AccountManager.getContact("alice@other.example");
        MailDraft filter = new MailDraft();
        filter.type = 1;
        filter.address = "spam@other.example";
        // The channels, contact and filter are prepared while the session is valid, so only the
        // writes below meet the expired session.
        List channels = FolderHelper.fetchFolders();
        // Logged out meanwhile: no stored account to log in again with.
        PreferenceStore.saveAccount(new Credentials());
        // With the stored account empty, no new login can follow the expiry, and every write below
        // fails with 407.
        server.expireSessions(ALICE);
        Contact other = new Contact();
        other.address = "alice@third.example";
        assertEquals(407, failure(() -> AccountManager.createAccount(other, false)));
        assertEquals(407, failure(() -> send(ALICE, BOB, "lost", new byte[1])));
        assertEquals(407, failure(() -> MailDataFacade.addFilter(filter)));
        assertEquals(407, failure(() -> MailDataFacade.deleteFilter(filter)));
        assertEquals(407, failure(() -> AccountManager.updateAccount(created)));
        assertEquals(407, failure(() -> AccountManager.removeAccount(created)));
        assertEquals(407, failure(() -> ProfileHelper.uploadProfiles(ProfileHelper.getProfile())));
        assertEquals(407, failure(() -> FolderHelper.syncFolders(channels)));
        // Once the server is stopped the same update fails with 504 instead.
        server.stop();
        assertEquals(504, failure(() -> AccountManager.updateAccount(created)));
    }

    @Test
    public void channelsAreFetchedAndSubscribed() throws Exception {
        server.addChannel("news", "新闻", "rss");
        server.addChannel("sport", "体育", "rss");
        login(ALICE);
        List channels = FolderHelper.fetchFolders();
        assertEquals(2, channels.size());
        // Channels come back in the order they were added, none subscribed at first.
        Attachment sport = (Attachment) channels.get(1);
        assertEquals("sport", sport.id);
        assertFalse(sport.subscribed);
        sport.subscribed = true;
        // The whole list is sent back; only sport's flag changed, and a fresh fetch shows just
        // that one subscribed.
        FolderHelper.syncFolders(channels);
        List after = FolderHelper.fetchFolders();
        assertFalse(((Attachment) after.get(0)).subscribed);
        assertTrue(((Attachment) after.get(1)).subscribed);
    }

    @Test
    public void theUpgradeCheckLogsInAgainAfterAnExpiredSession() throws Exception {
        login(ALICE);
        assertFalse(SessionManager.fetchUserInfo().hasUpgrade());
        server.setUpgradeUrl("http://127.0.0.1:18080/client.apk");
        // The session expires after the first check, so the second fetchUserInfo must log in again
        // to see the upgrade URL set meanwhile.
        server.expireSessions(ALICE);
        UpgradeParser upgrade = SessionManager.fetchUserInfo();
        assertTrue(upgrade.hasUpgrade());
        assertEquals("http://127.0.0.1:18080/client.apk", upgrade.getUpgradeUrl());
    }

    @Test
    public void storedErrorReportsAreMailedOnce() throws Exception {
        // The report is mailed to Constants.contactEmail, which needs an account on the server to
        // be read back below.
        server.createUser(Constants.contactEmail, "secret");
        login(ALICE);
        Contact own = new Contact();
        own.address = ALICE;
        own.password = "secret";
        AccountManager.createAccount(own, true);
        DeviceProfile report = new DeviceProfile();
        report.id = "1";
        report.message = "java.lang.IllegalStateException at Somewhere";
        report.timestamp = System.currentTimeMillis();
        MailDatabase.insertErrorMsg(report);
        // syncMail mails the stored report and removes it, so reading up to 20 stored reports
        // gives an empty list.
        MailDataFacade.syncMail();
        assertTrue(MailDatabase.getErrorMsgs(20).isEmpty());

        login(Constants.contactEmail);
        List ids = MailDataFacade.fetchMessages();
        assertEquals(1, ids.size());
        MailDataFacade.fetchItem((String) ids.get(0));
        MailDataFacade.refreshItem((String) ids.get(0));
        MailItem mail = MailDataFacade.queryItem((String) ids.get(0));
        assertEquals("ErrorReport", mail.subject);
        assertTrue(new String(mail.raw).contains("java.lang.IllegalStateException at Somewhere"));
    }
}
