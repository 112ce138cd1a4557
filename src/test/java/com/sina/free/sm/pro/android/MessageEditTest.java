/*
 * Tests the compose screen under Robolectric with alice logged in and her address added as a
 * mailbox on a local mail server: sending with an attachment, drafts, reply-all, attachment
 * picking, the feedback mail, mailto links and signatures. The local settle waits for the main
 * looper and AsyncTask's serial executor before the sent folder or the server is read. Attachments
 * go through the real BrowseFile screen: pick() opens it from the menu, taps the file's row and
 * hands the browser's result back. tearDown clears accounts, logs out and closes the database so
 * the next test starts empty.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.BrowseFile;
import com.sina.free.sm.pro.android.activity.MessageEdit;
import com.sina.free.sm.pro.android.activity.SignatureConfig;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Writing a mail as a user does it, with alice logged in on the mail-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageEditTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers ample free blocks for the data directory so free-space checks see room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // External storage is marked mounted because the test files and the attachment folder live
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The attachment folder, which the attach menu creates, in the device's storage.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("global_attachments_storage",
                new File(Environment.getExternalStorageDirectory(), "mail").getPath()).commit();
        server = StandIn.start();
        server.createUser("alice@hosted.example", "a-secret");
        server.createUser("bob@example.com", "b-secret");
        SessionManager.login(StandIn.user("alice@hosted.example", "a-secret"));
        Contact own = new Contact();
        own.address = "alice@hosted.example";
        own.password = "a-secret";
        // alice's own address becomes a mailbox as well, which the reply-all case relies on as one
        // of the user's addresses.
        AccountManager.createAccount(own, true);
    }

    @After
    public void tearDown() {
        server.stop();
        // These managers are reached statically, so their state is cleared here and not left for
        // the next test.
        AccountManager.clearAll();
        SessionManager.logout();
        MailDatabase.closeDatabase();
    }

    /** Lets the main looper and the tasks' serial executor run out, within ten seconds. */
    private static void settle() throws InterruptedException {
        // Three rounds cover work that posts back to the main looper and then queues another task.
        // Each round idles the looper, then queues a marker behind everything on the serial
        // executor and waits for it to run.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("a task hangs", done.await(10, TimeUnit.SECONDS));
        }
        // A final idle delivers whatever the last task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MessageEdit open(Intent intent) {
        return Robolectric.buildActivity(MessageEdit.class, intent).setup().get();
    }

    private static TextView field(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return field(screen, id).getText().toString();
    }

    /**
     * Returns up to 50 items of the given folder type, starting at 0. The tests read 2 as the sent
     * folder and 3 as drafts.
     */
    private static List folder(int folder) {
        return MailDataFacade.queryByType(folder, 0, 50);
    }

    /** Menu "attach", then a tap on the file's row in BrowseFile; returns the browser. */
    private static BrowseFile pick(MessageEdit edit, File file) {
        shadowOf(edit).clickMenuItem(R.id.email_attach);
        ShadowActivity.IntentForResult browse = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("act_free_sina_browse_attachment", browse.intent.getAction());
        BrowseFile browser = Robolectric.buildActivity(BrowseFile.class, new Intent(browse.intent)).setup().get();
        ListView list = browser.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are File objects matched by equals, and a file that is not listed is never
            // clicked.
            if (rows.getItem(i).equals(file)) {
                list.performItemClick(null, i, i);
            }
        }
        // Only a browser that finished carries a result. A refused file leaves it open, and the
        // compose screen receives nothing.
        if (browser.isFinishing()) {
            shadowOf(edit).receiveResult(browse.intent, shadowOf(browser).getResultCode(),
                    shadowOf(browser).getResultIntent());
        }
        return browser;
    }

    private static File file(String name, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly the requested size without writing any content.
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void aMailWithAnAttachmentReachesTheOtherAccountAndTheSentFolder() throws Exception {
        MessageEdit edit = open(new Intent("act_free_sina_message_edit"));
        field(edit, R.id.message_edit_autotext_to).setText("bob@example.com");
        field(edit, R.id.message_edit_edittext_sujbect).setText("photos");
        field(edit, R.id.message_edit_edittext_content).setText("see the file");
        pick(edit, file("a.jpg", 3000));
        edit.findViewById(R.id.message_edit_button_send).performClick();
        // Send finishes the screen at once, but the sending runs afterwards, so settle comes
        // before any check.
        assertTrue(edit.isFinishing());
        settle();

        MailItem sent = (MailItem) folder(2).get(0);
        assertEquals("photos", sent.subject);
        // Logging in as bob and fetching shows that the mail went through the server, not only
        // into the sent folder.
        SessionManager.login(StandIn.user("bob@example.com", "b-secret"));
        List ids = MailDataFacade.fetchMessages();
        assertEquals(1, ids.size());
        MailItem arrived = MailDataFacade.fetchItem((String) ids.get(0));
        assertEquals("photos", arrived.subject);
        MailInfo attachment = (MailInfo) arrived.attachments.get(0);
        assertEquals("a.jpg", attachment.name);
        // The name and the 3000-byte length survive the trip intact.
        assertEquals(3000, attachment.length);
    }

    @Test
    public void aSavedDraftIsInDraftsAndOpensAgainWithItsFields() throws Exception {
        MessageEdit edit = open(new Intent("act_free_sina_message_edit"));
        field(edit, R.id.message_edit_autotext_to).setText("bob@example.com");
        field(edit, R.id.message_edit_edittext_sujbect).setText("plans");
        field(edit, R.id.message_edit_edittext_content).setText("for friday");
        // Saving finishes the screen, and the draft is already in folder 3 when it is read, with
        // no settle.
        edit.findViewById(R.id.message_edit_button_save).performClick();
        assertTrue(edit.isFinishing());

        List drafts = folder(3);
        assertEquals(1, drafts.size());
        // The folder row is re-read by its id to get the full item, which goes back in as the
        // "Email" extra with edit set to true.
        MailItem draft = MailDataFacade.queryItem(((MailItem) drafts.get(0)).mailId);
        Intent again = new Intent("act_free_sina_message_edit");
        again.putExtra("edit", true);
        again.putExtra("Email", draft);
        MessageEdit reopened = open(again);
        assertEquals("bob@example.com", text(reopened, R.id.message_edit_autotext_to));
        assertEquals("plans", text(reopened, R.id.message_edit_edittext_sujbect));
        assertEquals("for friday", text(reopened, R.id.message_edit_edittext_content));
    }

    @Test
    public void replyAllLeavesOutTheUsersOwnAddresses() throws Exception {
        MailItem mail = new MailItem();
        mail.mailId = "m1";
        mail.account = "alice@hosted.example";
        mail.fromAddr = "carol@example.org";
        // To and cc mix separators and a quoted display name, so alice's address appears in both
        // written forms.
        mail.toAddr = "alice@hosted.example, dave@example.org";
        mail.cc = "\"alice\" <alice@hosted.example>; erin@example.org";
        mail.subject = "party";
        mail.raw = "bring cake".getBytes();
        MailDataFacade.insertItem(mail);
        Intent intent = new Intent("act_free_sina_message_allreply");
        intent.putExtra("forwardall", true);
        intent.putExtra("Email", mail);
        MessageEdit edit = open(intent);

        // The sender comes first, then the remaining To addresses, joined by "; ". alice is
        // dropped from both fields, leaving only erin in cc.
        assertEquals("carol@example.org; dave@example.org", text(edit, R.id.message_edit_autotext_to));
        assertEquals("erin@example.org", text(edit, R.id.message_edit_autotext_cc).trim());
        assertTrue(text(edit, R.id.message_edit_edittext_content).contains("bring cake"));
    }

    @Test
    public void aMailReopenedWithAnAttachmentOfNeitherNameNorSavedFileListsIt() {
        MailItem mail = new MailItem();
        // The attachment has only a summary, with no name and no saved file, and it must still get
        // a row.
        mail.account = mail.toAddr = "bob@example.com";
        mail.subject = "scan";
        MailInfo unnamed = new MailInfo();
        unnamed.summary = "part1";
        mail.attachments.add(unnamed);
        Intent intent = new Intent("act_free_sina_message_edit");
        intent.putExtra("edit", true);
        intent.putExtra("Email", mail);
        MessageEdit edit = open(intent);
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.message_edit_attach_list)).getChildCount());
    }

    @Test
    public void anEmptyToIsRefused() throws Exception {
        MessageEdit edit = open(new Intent("act_free_sina_message_edit"));
        field(edit, R.id.message_edit_edittext_sujbect).setText("nobody");
        edit.findViewById(R.id.message_edit_button_send).performClick();
        settle();
        assertFalse(edit.isFinishing());
        // The missing To is flagged with format_error, nothing reaches the sent folder and the
        // screen stays open.
        assertEquals(edit.getString(R.string.format_error),
                String.valueOf(field(edit, R.id.message_edit_autotext_to).getError()));
        assertTrue(folder(2).isEmpty());
    }

    @Test
    public void aFilePickedInTheBrowserIsAttachedAndRemovedAndOneOverTheLimitIsRefused() throws Exception {
        MessageEdit edit = open(new Intent("act_free_sina_message_edit"));
        // A file one byte over Constants.maxAttachmentSize is refused with an alert, and the
        // browser stays open.
        BrowseFile browser = pick(edit, file("big.bin", Constants.maxAttachmentSize + 1));
        assertFalse(browser.isFinishing());
        assertEquals(edit.getString(R.string.attach_size_huge),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pick(edit, file("notes.txt", 10));
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.message_edit_attach_list);
        assertEquals(1, rows.getChildCount());
        assertEquals("notes.txt", text(edit, R.id.attach_name));
        rows.getChildAt(0).findViewById(R.id.btn_attach_delete).performClick();
        // Deleting the only attachment hides the whole attachment list.
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void aFolderGoneSinceTheListingOpensEmptyInTheBrowser() {
        // The folder exists when the browser lists it and is deleted before it is tapped.
        File gone = new File(Environment.getExternalStorageDirectory(), "gone");
        assertTrue(gone.mkdir());
        BrowseFile browser = Robolectric.setupActivity(BrowseFile.class);
        ListView list = browser.getListView();
        assertTrue(gone.delete());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(gone)) {
                list.performItemClick(null, i, i);
            }
        }
        // The browser still moves into the missing folder: up becomes enabled and the empty view
        // shows.
        assertTrue(browser.findViewById(R.id.browse_button_up).isEnabled());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browse_file_empty).getVisibility());
    }

    @Test
    public void theFeedbackMailCarriesTheDeviceProfileToTheFixedAddress() throws Exception {
        Intent intent = new Intent("act_free_sina_message_edit");
        intent.putExtra("type", "feedback");
        MessageEdit edit = open(intent);
        // The feedback body is prefilled with a device profile that contains WIFI.
        assertTrue(text(edit, R.id.message_edit_edittext_content).contains("WIFI"));
        edit.findViewById(R.id.message_edit_button_send).performClick();
        settle();
        // The feedback mail is addressed to Constants.contactEmail although the To field was never
        // filled.
        assertEquals(Constants.contactEmail, ((MailItem) folder(2).get(0)).toAddr);
    }

    @Test
    public void aMailtoLinkFillsTheFields() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:bob@example.com?cc=carol@example.org&subject=hello&body=how%20are%20you"));
        MessageEdit edit = open(intent);
        // Addresses from the link each get ", " appended, and %20 in the body is decoded to
        // spaces.
        assertEquals("bob@example.com, ", text(edit, R.id.message_edit_autotext_to));
        assertEquals("carol@example.org, ", text(edit, R.id.message_edit_autotext_cc));
        assertEquals("hello", text(edit, R.id.message_edit_edittext_sujbect));
        assertEquals("how are you", text(edit, R.id.message_edit_edittext_content));
    }

    @Test
    public void theSavedSignatureIsAppendedToANewMail() {
        SignatureConfig config = Robolectric.buildActivity(SignatureConfig.class,
                new Intent("act_free_sina_signature")).setup().get();
        field(config, R.id.signature_text).setText("-- alice");
        config.findViewById(R.id.signature_save).performClick();
        assertTrue(config.isFinishing());

        MessageEdit edit = open(new Intent("act_free_sina_message_edit"));
        // A new mail's body starts as three newlines followed by the saved signature.
        assertEquals("\n\n\n-- alice", text(edit, R.id.message_edit_edittext_content));
    }
}
