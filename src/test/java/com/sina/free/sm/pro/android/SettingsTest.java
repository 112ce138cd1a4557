/*
 * Drives the global settings screen and the screens it opens under Robolectric, against a local
 * MailServer on which the ME account is registered and logged in before each test. Preferences are
 * reached through rows of the settings list (tap), and list, time and confirm dialogs are answered
 * through the shadow dialogs (choose, pickTime, ok). Work that leaves the main thread is drained
 * with settle before the test checks stored preferences, the profile read back from the server,
 * scheduled alarms and started services. setUp starts the server and tearDown stops it, so no
 * server state carries from one test to the next.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.AddFilter;
import com.sina.free.sm.pro.android.activity.BrowseFileOrDir;
import com.sina.free.sm.pro.android.activity.ChannelSelect;
import com.sina.free.sm.pro.android.activity.GlobalSetting;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.FolderHelper;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The settings screen and the screens it opens, with alice's data held by the mail-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Used both to register the user on the server and to log in, so the two always name the same
     * account.
     */
    static final String ME = "alice@hosted.example";
    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only the users and
     * channels it creates itself.
     */
    private MailServer server;
    private Application app;
    /**
     * The default shared preferences, which the settings screen writes under the same keys that
     * tap looks rows up by.
     */
    private SharedPreferences prefs;

    /**
     * The server must be running before the user is created on it, and login plus the online flag
     * come before any screen is built, so every screen acts for a signed-in account.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = StandIn.start();
        server.createUser(ME, "secret");
        Credentials me = new Credentials();
        me.loginName = ME;
        me.secret = "secret";
        me.mode = "1";
        SessionManager.login(me);
        SessionManager.setOnline(true);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the fixed ports are free again for the next test.
        server.stop();
    }

    /** Runs the tasks that a click starts, and those their results start, each round waiting at most ten seconds. */
    static void settle() throws InterruptedException {
        // Each round first idles the main looper so posted work can start its tasks, then queues a
        // latch count-down behind them on the serial executor. Because that executor runs one task
        // at a time in order, the latch opens only after every earlier task has finished. Four
        // rounds cover a chain of four tasks, each started by the previous one's result.
        for (int round = 0; round < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("a task hangs", done.await(10, TimeUnit.SECONDS));
        }
        // Delivers the results of the last round's tasks to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the preference's row in the settings list and taps it. */
    static void tap(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        // Rows are matched by identity with the Preference object, so a key findPreference does
        // not know (null) never matches and ends in the AssertionError below.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // Scrolls the row into view and lets the list lay it out; without this a row below
                // the visible area has no child view to click.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // getChildAt counts only visible children, so the adapter position is shifted by
                // the first visible one: row 5 with row 3 at the top is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, rows.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Picks an item of the list dialog; the choice is stored when the dialog has closed. */
    static void choose(int item) {
        // Lets the dialog that the preceding tap opened finish showing before one of its items is
        // clicked.
        frames();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        frames();
    }

    /** Lets the screen draw its next frames (a dialog closes on a posted frame). */
    static void frames() {
        // Advances the paused main looper's clock by 100 ms and runs the delayed posts that fall
        // due in that time, which idle() alone would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Presses the positive button of an AlertDialog (a TimePickerDialog is one) and lets it close;
     * any other dialog type fails the cast.
     */
    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    @Test
    public void aChangedCheckFrequencyIsStoredUploadedOnLeavingAndRestartsChecking() throws Exception {
        // setup() runs create, start and resume, and the controller is kept so the screen can be
        // left later in the test.
        ActivityController<GlobalSetting> controller = Robolectric.buildActivity(GlobalSetting.class).setup();
        GlobalSetting settings = controller.get();
        tap(settings, "global_check_frequency");
        // Entry 4 of the frequency list is stored as its index string "4", and the summary shows
        // that entry's label.
        choose(4);
        assertEquals("4", prefs.getString("global_check_frequency", null));
        assertEquals("1小时", settings.findPreference("global_check_frequency").getSummary());
        // Entry 1 of the keep-mails list, which the server later reports back as 7, matching the
        // summary shown here.
        tap(settings, "global_keep_mails");
        choose(1);
        assertEquals("7天", settings.findPreference("global_keep_mails").getSummary());

        // Leaving the screen is what uploads the settings and asks for the check service to
        // restart; settle then runs the upload task and whatever its result starts.
        controller.pause().stop().destroy();
        settle();
        assertEquals("com.free.sina.sm.pro.action.RESTART_MAIL_CHECK_SERVICE",
                shadowOf(app).getNextStartedService().getAction());
        // The configuration the stand-in holds now, read back over the local copy (the check
        // frequency is not part of it).
        prefs.edit().putString("global_keep_mails", "0").commit();
        // With the local copy forced to 0, a 7 here can only come from the copy the server kept
        // when the screen was left.
        ProfileHelper.syncProfile();
        assertEquals(7, ProfileHelper.getProfile().keepMails);
    }

    /**
     * Today's date at the given hour and minute in the default time zone, with seconds and
     * milliseconds zeroed so it equals an armed trigger time exactly.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog is the time picker that the preceding tap opened; updateTime sets it
        // the way a user would before OK.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        ok(picker);
    }

    @Test
    public void workTimesAndDaysAreStoredAsPreferenceStoreReadsThemAndRearmTheAlarms() {
        // setupActivity returns the resumed screen without a controller, since this test never
        // leaves it.
        GlobalSetting settings = Robolectric.setupActivity(GlobalSetting.class);
        tap(settings, "global_working_time_start_time");
        // A start of 20:00 is refused with a toast, and the stored start stays at 480, that is
        // 8:00 in the same minutes-since-midnight form as 9 * 60 + 30 below.
        pickTime(20, 0);
        assertEquals(settings.getString(R.string.pref_working_time_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(480, ProfileHelper.getProfile().workStart);
        tap(settings, "global_working_time_start_time");
        pickTime(9, 30);
        tap(settings, "global_working_time_end_time");
        pickTime(17, 5);
        // The working-day list is a multi-choice dialog that stays open between clicks: items 0
        // and 6 are toggled, then OK on the same dialog stores the days.
        tap(settings, "global_working_day");
        choose(0);
        choose(6);
        ok(ShadowAlertDialog.getLatestAlertDialog());

        SyncSettings stored = ProfileHelper.getProfile();
        assertEquals(9 * 60 + 30, stored.workStart);
        assertEquals(17 * 60 + 5, stored.workEnd);
        // 0x3e is binary 0111110: bits 1 to 5 are set, and bits 0 and 6, the positions of the two
        // items clicked, are clear.
        assertEquals(0x3e, stored.workDays);
        assertEquals("星期一 星期二 星期三 星期四 星期五", settings.findPreference("global_working_day").getSummary());
        // Trigger times are gathered in a set, so exactly the two distinct times must be armed;
        // two alarms at the same time would count only once.
        Set<Long> times = new HashSet<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        assertEquals(Set.of(today(9, 30), today(17, 5)), times);
    }

    @Test
    public void aFolderPickedInTheBrowserBecomesTheStorageSetting() throws Exception {
        // External storage reads as mounted before any folder is created under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sdcard = Environment.getExternalStorageDirectory();
        File mail = new File(sdcard, "Mail");
        assertTrue(new File(mail, "Old").mkdirs());
        assertTrue(new File(sdcard, "notes.txt").createNewFile());
        // A stored path that differs from the one picked below, so the assertions show that the
        // setting changed.
        prefs.edit().putString("global_attachments_storage", new File(sdcard, "Download").getPath()).commit();
        GlobalSetting settings = Robolectric.setupActivity(GlobalSetting.class);
        tap(settings, "global_attachments_storage");
        // The settings screen starts the browser for a result; the request's intent and code are
        // kept so the result can be handed back.
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();

        // The browser is built from the very intent the settings screen sent, so it gets the same
        // extras.
        BrowseFileOrDir browser = Robolectric.buildActivity(BrowseFileOrDir.class, opened.intent).setup().get();
        ListView rows = browser.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // The order of the two rows is not fixed by the test, so the position of Mail is looked up
        // by name.
        int at = ((File) rows.getAdapter().getItem(0)).getName().equals("Mail") ? 0 : 1;
        shadowOf(rows).performItemClick(at);
        // Inside Mail the only entry is Old, so row 0 opens it; going up returns to Mail, which
        // confirm then picks.
        shadowOf(rows).performItemClick(0);
        browser.findViewById(R.id.browse_button_up).performClick();
        browser.findViewById(R.id.browse_button_confirm).performClick();
        assertTrue(browser.isFinishing());

        // Robolectric does not pass results between activities by itself, so the browser's result
        // code and intent are delivered to the settings screen for the request it made.
        shadowOf(settings).receiveResult(opened.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(mail.getPath(), prefs.getString("global_attachments_storage", null));
        assertEquals(mail.getPath(), settings.findPreference("global_attachments_storage").getSummary());
    }

    @Test
    public void aFolderGoneSinceTheListingOpensEmptyInTheFolderBrowser() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File gone = new File(Environment.getExternalStorageDirectory(), "Gone");
        // The listing is taken while Gone still exists, and the folder is removed only afterwards,
        // before its row is opened.
        assertTrue(gone.mkdirs());
        Intent open = new Intent(app, BrowseFileOrDir.class).putExtra("type", 900);
        BrowseFileOrDir browser = Robolectric.buildActivity(BrowseFileOrDir.class, open).setup().get();
        ListView rows = browser.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(gone.delete());
        // Opening the vanished folder gives an empty listing and shows the empty view instead of
        // failing.
        shadowOf(rows).performItemClick(0);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browse_file_empty).getVisibility());
    }

    @Test
    public void aBlackListAddressIsAddedOnTheStandInListedAndDeletedAndAnEmptyOneIsRefused() throws Exception {
        GlobalSetting settings = Robolectric.setupActivity(GlobalSetting.class);
        tap(settings, "global_filter_setting_black");
        // Tapping the black-list row starts AddFilter; building it from that same intent gives it
        // the extras that decide its title.
        AddFilter screen = Robolectric.buildActivity(AddFilter.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(screen.getString(R.string.black_list),
                ((TextView) screen.findViewById(R.id.add_filter_title_text)).getText().toString());
        TextView address = (TextView) screen.findViewById(R.id.add_filter_input_address);
        View add = screen.findViewById(R.id.add_filter_btn_add);
        // An empty address is refused at once with a toast, so this check needs no background work
        // and no settle.
        add.performClick();
        assertEquals(screen.getString(R.string.filter_address_not_empty), ShadowToast.getTextOfLatestToast());

        address.setText("spam@junk.example");
        add.performClick();
        // Adding goes to the server on a background task; settle runs it and the list refresh that
        // its result starts.
        settle();
        assertEquals(screen.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) screen.findViewById(R.id.add_filter_list_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("spam@junk.example", ((MailDraft) list.getAdapter().getItem(0)).address);
        // The same address again is refused as a duplicate without any settle, so the check runs
        // against what the screen already holds.
        address.setText("spam@junk.example");
        add.performClick();
        assertEquals(screen.getString(R.string.add_filter_exist), ShadowToast.getTextOfLatestToast());

        // Lays out the list so that row 0 has a child view whose delete button can be clicked.
        frames();
        list.getChildAt(0).findViewById(R.id.add_filter_item_btn_delete).performClick();
        settle();
        assertEquals(screen.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // With its last entry deleted, the list view is hidden rather than shown empty.
        assertEquals(View.GONE, list.getVisibility());
        // The stand-in's list, fetched afresh.
        MailDataFacade.refreshFilters();
        // queryFilters(1) reads only what refreshFilters just fetched, so an empty result shows
        // that the deletion reached the server.
        assertTrue(MailDataFacade.queryFilters(1).isEmpty());
    }

    @Test
    public void channelsToggledAndSavedReachTheStandIn() throws Exception {
        // Two channels on the server in a known order; the screen lists them in that order, so row
        // 1 is the second channel.
        server.addChannel("7", "新闻", "");
        server.addChannel("8", "天气", "");
        ChannelSelect screen = Robolectric.setupActivity(ChannelSelect.class);
        // The channel list loads on a background task; settle runs it, and frames lays out the
        // rows so getChildAt finds them.
        settle();
        frames();
        ListView rows = screen.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping the name of row 1 toggles only that channel.
        rows.getChildAt(1).findViewById(R.id.channel_item_name).performClick();
        screen.findViewById(R.id.channel_select_ok).performClick();
        settle();
        assertEquals(screen.getString(R.string.subscription_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Read back from the server, only the toggled channel is subscribed and the other is not.
        List<?> onServer = FolderHelper.fetchFolders();
        assertFalse(((Attachment) onServer.get(0)).subscribed);
        assertTrue(((Attachment) onServer.get(1)).subscribed);
    }

    /** Lets the process end only in appearance: the exit is refused, the kill is recorded. */
    static void refuseExit() {
        // System.exit asks for a RuntimePermission named exitVM.<status>, so only exits are
        // refused; every other check passes because nothing else throws, which also lets the
        // manager be removed again later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit refused by the test");
                }
            }
        });
    }

    @Test
    public void systemResetLeavesNoAccountMailOrSettingsAndEndsTheProcess() throws Exception {
        // An account, a stored mail whose attachment is a file on disk, and a preference set
        // through the screen give the reset something to remove in each store it must clear.
        Contact mine = new Contact();
        mine.address = ME;
        mine.password = "secret";
        AccountManager.createAccount(mine, true);
        MailItem mail = new MailItem();
        mail.mailId = "1";
        mail.subject = "kept until the reset";
        // The attachment refers to this file by name and parent folder, so its deletion by the
        // reset can be seen through exists().
        File saved = new File(app.getCacheDir(), "saved.txt");
        assertTrue(saved.createNewFile());
        MailInfo attachment = new MailInfo();
        attachment.name = saved.getName();
        attachment.summary = "saved";
        attachment.storage = saved.getParent();
        mail.attachments.add(attachment);
        MailDataFacade.insertItem(mail);
        GlobalSetting settings = Robolectric.setupActivity(GlobalSetting.class);
        // A preference set through the screen, whose key must be gone after the reset.
        tap(settings, "global_check_frequency");
        choose(4);
        tap(settings, "global_clean_data");
        choose(0);
        choose(1);
        // Installed only around the confirming click, since the reset's exit would otherwise end
        // the test JVM.
        refuseExit();
        try {
            ok(ShadowAlertDialog.getLatestAlertDialog());
            settle();
        } finally {
            // Removed in finally so that a failed confirm does not leave exits refused for later
            // tests.
            System.setSecurityManager(null);
        }
        // ShadowProcess only records the kill, so the test process goes on to check each store.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(SessionManager.getAccount());
        assertTrue(AccountManager.listAccounts().isEmpty());
        assertNull(MailDataFacade.queryItem("1"));
        assertFalse(saved.exists());
        assertFalse(prefs.contains("global_check_frequency"));
    }
}
