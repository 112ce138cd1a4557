/*
 * Checks screens outside the mail lists. About shows the version and TrafficStats counters in a
 * WebView, and MyWebView routes page alerts and confirms to app dialogs. An uncaught exception on
 * any thread is stored, kills the process, opens CrashReportDialog, and on OK is mailed as
 * ErrorReport to Constants.contactEmail. Only the crash test starts a mail server, so tearDown
 * stops it only when set.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.About;
import com.sina.free.sm.pro.android.activity.CrashReportDialog;
import com.sina.free.sm.pro.android.activity.MyWebView;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.support.TrafficStats;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/** About, the web view and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private MailServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds login data with the given name and password and mode "1".
     */
    private static Credentials account(String name, String password) {
        Credentials account = new Credentials();
        account.loginName = name;
        account.secret = password;
        account.mode = "1";
        return account;
    }

    @Test
    public void aboutShowsTheVersionAndTheTraffic() {
        // Adding 1200 uploaded bytes makes the counter nonzero before About renders the counters
        // as uploaded/downloaded.
        TrafficStats.addUploadedBytes(1200);
        About about = Robolectric.setupActivity(About.class);
        String page = shadowOf((WebView) about.findViewById(R.id.about_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("1.0 Build : 1"));
        assertTrue(page, page.contains(TrafficStats.getUploadedBytes() + "/" + TrafficStats.getDownloadedBytes()));
    }

    @Test
    public void aPageAlertAndConfirmOpenTheAppsDialogAndBackDeclines() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("url", "http://127.0.0.1/feedback.html");
        MyWebView screen = Robolectric.buildActivity(MyWebView.class, open).setup().get();
        // The WebView is found by position: the first child of the first view under the content
        // frame.
        ViewGroup window = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) window.getChildAt(0);
        assertEquals("http://127.0.0.1/feedback.html", shadowOf(page).getLastLoadedUrl());
        List<JsResult> answered = new ArrayList<JsResult>();
        // JsResult is given a receiver that records each answered result, so confirming the alert
        // shows up as one entry in the list.
        JsResult result = new JsResult(answered::add);
        // onJsAlert returning true means the app shows its own dialog, which carries the page's
        // message.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "http://127.0.0.1/feedback.html", "已提交", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已提交", shadowOf(alert).getMessage());
        SettingsTest.ok(alert);
        assertEquals(1, answered.size());

        JsResult declined = new JsResult(answered::add);
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, "http://127.0.0.1/feedback.html", "删除?", declined));
        // Cancelling the confirm dialog, then idling so its cancel handling runs, answers the page
        // with cancel.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(declined).wasCancelled());
    }

    /** The views of the given type under root, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // Depth first, root before children, so the list order follows the tree. A view that is
        // not a ViewGroup ends the loop at once.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void anUncaughtExceptionIsStoredShownWithItsTraceAndMailedToTheContactOnOk() throws Exception {
        // The server needs both ME and the contact address, and ME's mail account is created in
        // the app before the crash.
        server = StandIn.start();
        server.createUser(SettingsTest.ME, "secret");
        server.createUser(Constants.contactEmail, "feedback");
        SessionManager.login(account(SettingsTest.ME, "secret"));
        Contact mine = new Contact();
        mine.address = SettingsTest.ME;
        mine.password = "secret";
        AccountManager.createAccount(mine, true);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("broken on purpose");
        });
        // refuseExit runs before the crashing thread starts. The finally clears the security
        // manager even if start or join throws, so later tests run without one.
        SettingsTest.refuseExit();
        try {
            crashing.start();
            crashing.join(10000);
        } finally {
            System.setSecurityManager(null);
        }
        // The handler kills the process and stores the exception text; the entry at index 0
        // contains the thrown message.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(((DeviceProfile) MailDatabase.getErrorMsgs(20).get(0)).message.contains("broken on purpose"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashReportDialog screen = Robolectric.buildActivity(CrashReportDialog.class, opened).setup().get();
        View content = screen.findViewById(android.R.id.content);
        List<TextView> texts = views(content, TextView.class, new ArrayList<TextView>());
        // The first TextView holds the stack trace, the second the prompt, and the first Button
        // sends.
        assertTrue(texts.get(0).getText().toString().startsWith("java.lang.IllegalStateException: broken on purpose"));
        assertEquals(screen.getString(R.string.crash_report_prompt), texts.get(1).getText().toString());
        views(content, Button.class, new ArrayList<Button>()).get(0).performClick();
        assertTrue(screen.isFinishing());
        // Sending is asynchronous. Polling up to 100 times at 100 ms waits until the stored error
        // list is empty, after which the report is read from the contact's mailbox.
        for (int i = 0; i < 100 && !MailDatabase.getErrorMsgs(20).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(MailDatabase.getErrorMsgs(20).isEmpty());

        // The contact's mailbox on the stand-in, read through the app.
        SessionManager.login(account(Constants.contactEmail, "feedback"));
        List<?> ids = MailDataFacade.fetchMessages();
        assertEquals(1, ids.size());
        // The StatFs registration before fetchItem gives the data directory room for the fetched
        // mail.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        MailItem report = MailDataFacade.fetchItem((String) ids.get(0));
        assertEquals("ErrorReport", report.subject);
    }
}
