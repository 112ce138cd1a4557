/*
 * Drives MessageView end to end under Robolectric. setUp starts a mail server with two users, and
 * deliver sends mails from BOB to ME and fetches them into ME's session. open lays out the inbox,
 * taps a row and builds MessageView from the intent the list started. Loads and downloads finish
 * on other threads and post back, so tests wait with waitFor, which idles the main looper until a
 * condition holds. The download field must be set before deliver runs, because deliver writes it
 * to preferences just before fetching.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MessageEdit;
import com.sina.free.sm.pro.android.activity.MessageView;
import com.sina.free.sm.pro.android.activity.Preview;
import com.sina.free.sm.pro.android.activity.SinaMessageList;
import com.sina.free.sm.pro.android.adapter.AttachmentAdapter;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Reading a mail: bob's mails reach alice through the mail-service stand-in, and alice opens them from her inbox
 * and works on them in MessageView as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {
    static final String ME = "alice@hosted.example";
    static final String BOB = "bob@hosted.example";
    MailServer server;
    File downloads;
    SinaMessageList list;
    /**
     * Value written to the global_download preference inside deliver. With the default "2" the
     * body shows on opening and the load-content button is gone; a test that sets "1" first gets
     * an empty body and a visible load-content button.
     */
    String download = "2";

    @Before
    public void setUp() throws Exception {
        // StatFs on the data directory reports 1000 blocks total, free and available, for any code
        // that asks it for room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Environment reports external storage as mounted for any code that checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StandIn.start();
        server.createUser(ME, "secret");
        server.createUser(BOB, "secret");
        // A fresh temporary folder for each test, later saved as the attachment storage
        // preference, so saved attachments can be read back from a known place.
        downloads = Files.createTempDirectory("downloads").toFile();
    }

    /** The inbox started the app in the background: it is stopped, as quitting does. */
    @After
    public void tearDown() throws InterruptedException {
        server.stop();
        // Any thread whose class is simply named StartupThread is interrupted and given up to ten
        // seconds to end. That way it is no longer running when the app is stopped and the
        // database closed below.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("StartupThread")) {
                thread.interrupt();
                thread.join(10000);
            }
        }
        AppUtils.stopApp();
        MailDatabase.closeDatabase();
    }

    /**
     * Logs in with the password setUp gave both users and marks the session online. The last login
     * wins, which deliver relies on to switch from BOB to ME.
     */
    static void login(String name) throws Exception {
        Credentials account = new Credentials();
        account.loginName = name;
        account.secret = "secret";
        SessionManager.login(account);
        SessionManager.setOnline(true);
    }

    /** Bob sends each subject to alice (the first with a text attachment); alice's session fetches them. */
    void deliver(String... subjects) throws Exception {
        login(BOB);
        for (int i = 0; i < subjects.length; i++) {
            MailItem mail = new MailItem();
            // Ids out0, out1, … and times 1000000 × (i + 1) make later subjects newer. For
            // "first", "second", "third" the times are 1,000,000, 2,000,000 and 3,000,000, giving
            // the inbox order third, second, first that the next/previous test expects.
            mail.mailId = "out" + i;
            mail.account = mail.fromAddr = BOB;
            mail.toAddr = ME;
            mail.subject = subjects[i];
            mail.time = 1000000L * (i + 1);
            mail.raw = ("body of " + subjects[i]).getBytes();
            // Only the first mail carries notes.txt, so attachment tests deliver one mail and open
            // position 0.
            if (i == 0) {
                MailInfo attachment = new MailInfo();
                attachment.name = "notes.txt";
                attachment.summary = "";
                attachment.data = "the notes".getBytes();
                attachment.length = attachment.data.length;
                mail.attachments.add(attachment);
            }
            MailDataFacade.sendItem(mail);
        }
        login(ME);
        // Preferences go in before fetching, so the download setting and storage folder apply to
        // these fetches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("global_attachments_storage", downloads.getPath()).putString("global_download", download).commit();
        // fetchMessages returns the server's ids for ME's session, and each is fetched in turn.
        for (Object id : MailDataFacade.fetchMessages()) {
            MailDataFacade.fetchItem((String) id);
        }
    }

    /** Runs the main looper until the condition holds (tasks run on their own threads), ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so one that already holds returns at once.
        // Otherwise each pass fails the test once ten seconds are up, idles the main looper to run
        // posted results, then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The inbox with its rows laid out on a 480x800 screen. */
    ListView inbox() throws InterruptedException {
        // The action string selects the inbox. The activity is kept in the list field because open
        // and the delete test later read its started intents and rows.
        list = Robolectric.buildActivity(SinaMessageList.class, new Intent("act_free_sina_list_inbox")).setup().get();
        ListView rows = list.getListView();
        // Waits until the adapter is set and at least one mail row exists, not counting footers.
        waitFor(() -> rows.getAdapter() != null && rowCount(rows) > 0);
        // ListView creates row views only on layout; without measure and layout, getChildAt in
        // open would find no row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    static int rowCount(ListView rows) {
        // getCount includes footer views: with two mails and one footer it is 3, and this returns
        // 2.
        return rows.getCount() - rows.getFooterViewsCount();
    }

    /** Taps the inbox row and opens the viewer with the intent it sends, once the mail is shown. */
    MessageView open(int position) throws InterruptedException {
        ListView rows = inbox();
        // The click goes through the list's item listener as a tap would. The list records the
        // started intent instead of launching it, so the viewer is built from that same intent.
        rows.performItemClick(rows.getChildAt(position), position, 0);
        MessageView view = Robolectric.buildActivity(MessageView.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        loaded(view);
        return view;
    }

    /** Waits for the mail's load (its spinner goes when the load is done). */
    static void loaded(MessageView view) throws InterruptedException {
        waitFor(() -> view.findViewById(R.id.msg_view_init_loading).getVisibility() == View.GONE);
    }

    static WebView webView(MessageView view) {
        return (WebView) view.findViewById(R.id.message_view_content);
    }

    static String text(MessageView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String shownBody(MessageView view) {
        // The shadow keeps the arguments of the last loadDataWithBaseURL call; its data is the
        // body exactly as MessageView handed it to the WebView.
        return shadowOf(webView(view)).getLastLoadDataWithBaseURL().data;
    }

    static void tap(Activity view, int id) {
        // performClick runs the listener at once, and the idle then runs anything it posted to the
        // main looper.
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View attachmentRow(MessageView view) {
        // Only the first attachment row is read; each delivered mail has at most one attachment.
        return ((ViewGroup) view.findViewById(R.id.message_view_attach_list)).getChildAt(0);
    }

    static int visibility(MessageView view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void aMailFromTheStandInOpensWithItsHeadAndBodyIsMarkedReadAndKeepsItsStar() throws Exception {
        deliver("hello");
        MessageView view = open(0);
        assertEquals("hello", text(view, R.id.message_view_subject));
        assertEquals(BOB, text(view, R.id.message_view_fromaddr));
        assertEquals("body of hello", shownBody(view));
        assertEquals(View.GONE, visibility(view, R.id.message_view_load_content));
        assertEquals("notes.txt", ((TextView) attachmentRow(view).findViewById(R.id.attach_name)).getText().toString());
        // After opening, the stored state of the mail is expected to be 1.
        assertEquals(1, MailDataFacade.queryItem(view.mail.mailId).state);

        // The star tap writes marked to storage, which queryItem reads back.
        tap(view, R.id.message_view_mark);
        assertTrue(MailDataFacade.queryItem(view.mail.mailId).marked);
    }

    @Test
    public void networkImagesLoadOnlyOnceAllowed() throws Exception {
        // The subject carries an img tag pointing at a network URL.
        deliver("a picture <img src=\"http://images.example/a.png\">");
        // HTML mails are turned off after delivery and before the viewer is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("global_html_mails", false).commit();
        MessageView view = open(0);
        WebSettings settings = webView(view).getSettings();
        // Network images start blocked. The load-image button lifts the block on this same
        // settings object and hides itself.
        assertTrue(settings.getBlockNetworkImage());
        tap(view, R.id.message_view_load_image);
        assertFalse(settings.getBlockNetworkImage());
        assertEquals(View.GONE, visibility(view, R.id.message_view_load_image));
    }

    @Test
    public void aHeadersOnlyMailLoadsItsBodyOnRequest() throws Exception {
        // Set before deliver, because deliver writes it just before fetching.
        download = "1";
        deliver("hello");
        MessageView view = open(0);
        // With "1" the fetch leaves no body, so an empty string is shown and the load-content
        // button is visible.
        assertEquals("", shownBody(view));
        assertEquals(View.VISIBLE, visibility(view, R.id.message_view_load_content));
        tap(view, R.id.message_view_load_content);
        // The body load runs off the main thread. Once done, the body is both shown and stored, as
        // the raw bytes read back show.
        waitFor(() -> shownBody(view).equals("body of hello"));
        assertEquals("body of hello", new String(MailDataFacade.queryItem(view.mail.mailId).raw));
    }

    @Test
    public void nextAndPreviousShowTheNeighbouringMails() throws Exception {
        deliver("first", "second", "third");
        // Position 1 is "second" because newer mails come first.
        MessageView view = open(1);
        assertEquals("second", text(view, R.id.message_view_subject));
        // Right moves to the older mail; at the oldest, "first", the right button hides.
        tap(view, R.id.message_view_right);
        loaded(view);
        assertEquals("first", text(view, R.id.message_view_subject));
        assertEquals(View.GONE, visibility(view, R.id.message_view_right));
        // Two steps left pass "second" to reach "third", the newest, where left hides and right
        // shows again.
        tap(view, R.id.message_view_left);
        loaded(view);
        tap(view, R.id.message_view_left);
        loaded(view);
        assertEquals("third", text(view, R.id.message_view_subject));
        assertEquals(View.GONE, visibility(view, R.id.message_view_left));
        assertEquals(View.VISIBLE, visibility(view, R.id.message_view_right));
    }

    @Test
    public void deleteMovesTheMailToTrashAndTheListLosesTheRow() throws Exception {
        deliver("first", "second");
        MessageView view = open(0);
        String id = view.mail.mailId;
        // Delete asks first, and the dialog's positive button confirms.
        tap(view, R.id.message_view_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The inbox built by open is still live, so its row count drops from 2 to 1 once the
        // delete posts back.
        waitFor(() -> rowCount(list.getListView()) == 1);
        // The deleted mail is stored with folder 4, and the viewer finishes itself.
        assertEquals(4, MailDataFacade.queryItem(id).folder);
        assertTrue(view.isFinishing());
    }

    @Test
    public void anAttachmentDownloadsToTheDownloadFolderAndTheRowOpensIt() throws Exception {
        deliver("with notes");
        MessageView view = open(0);
        // The row's button starts the download. Once the file is written, its text becomes the
        // btnOpen string, which is what the wait watches.
        Button button = (Button) attachmentRow(view).findViewById(R.id.btn_attach_download);
        button.performClick();
        File saved = new File(downloads, "notes.txt");
        waitFor(() -> button.getText().toString().equals(view.getString(R.string.btnOpen)));
        assertArrayEquals("the notes".getBytes(), Files.readAllBytes(saved.toPath()));

        // The mime map and package manager learn about txt files and a viewer activity. Then the
        // VIEW intent for the saved file resolves when the same button, now Open, is clicked
        // again.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        Intent viewer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + saved), "text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "viewer.example";
        app.activityInfo.name = "Viewer";
        shadowOf(view.getPackageManager()).addResolveInfoForIntent(viewer, app);
        button.performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        // The started intent carries the same file URI and type that were registered with the
        // package manager.
        assertEquals(Uri.parse("file://" + saved), started.getData());
        assertEquals("text/plain", started.getType());
    }

    @Test
    public void anAttachmentRowRecycledFromOneWithoutDownloadShowsTheDownloadButton() throws Exception {
        deliver("hello");
        MessageView view = open(0);
        // Two attachments go to the adapter directly: one with an empty summary and one with
        // summary "part1".
        MailInfo unsent = new MailInfo();
        unsent.name = "local.txt";
        unsent.summary = "";
        MailInfo stored = new MailInfo();
        stored.name = "notes.txt";
        stored.summary = "part1";
        AttachmentAdapter rows = new AttachmentAdapter(view, R.layout.attach_item, List.of(unsent, stored));
        // Row 0 is built fresh and hides its download button. Passing that row as convertView for
        // row 1 must show the button again, so a recycled row keeps no stale hidden state.
        View row = rows.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.btn_attach_download).getVisibility());
        rows.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_attach_download).getVisibility());
    }

    @Test
    public void anAttachmentAlreadySavedIsDownloadedAgainOnlyWhenConfirmed() throws Exception {
        deliver("with notes");
        File saved = new File(downloads, "notes.txt");
        // A file with the same name already in the download folder makes the download ask before
        // overwriting.
        Files.write(saved.toPath(), "old".getBytes());
        MessageView view = open(0);
        Button button = (Button) attachmentRow(view).findViewById(R.id.btn_attach_download);
        button.performClick();
        // The neutral button declines: the button stays enabled and the old content is kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(button.isEnabled());
        assertArrayEquals("old".getBytes(), Files.readAllBytes(saved.toPath()));

        button.performClick();
        // The second time, the positive button confirms and the file is replaced by the
        // attachment's bytes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> button.getText().toString().equals(view.getString(R.string.btnOpen)));
        assertArrayEquals("the notes".getBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anAttachmentPreviewOpensItsPageAndSavesIt() throws Exception {
        deliver("with notes");
        MessageView view = open(0);
        // Tapping the row itself, not its button, starts the preview action.
        attachmentRow(view).performClick();
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals("act_free_sina_preview", intent.getAction());
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Preview loads a local URL built from the mail id and attachment index 0.
        assertEquals("http://127.0.0.1:18080/preview/" + view.mail.mailId + "/0",
                shadowOf((WebView) preview.findViewById(R.id.preview_content)).getLastLoadedUrl());

        Button save = (Button) preview.findViewById(R.id.preview_save);
        save.performClick();
        // Save is disabled while saving. The wait ends when it is enabled again with the btnOpen
        // text, by which time the file is in the download folder.
        waitFor(() -> save.isEnabled() && save.getText().toString().equals(preview.getString(R.string.btnOpen)));
        assertArrayEquals("the notes".getBytes(), Files.readAllBytes(new File(downloads, "notes.txt").toPath()));
    }

    @Test
    public void replyOpensTheEditorAddressedToTheSender() throws Exception {
        deliver("hello");
        MessageView view = open(0);
        tap(view, R.id.message_view_reply);
        Intent intent = shadowOf(view).getNextStartedActivity();
        // Reply starts the all-reply action with reply set to true, and the editor built from it
        // has BOB in its To field.
        assertEquals("act_free_sina_message_allreply", intent.getAction());
        assertTrue(intent.getBooleanExtra("reply", false));
        MessageEdit editor = Robolectric.buildActivity(MessageEdit.class, intent).setup().get();
        assertTrue(((TextView) editor.findViewById(R.id.message_edit_autotext_to)).getText().toString().contains(BOB));
    }
}
