/*
 * Exercises the login screen under Robolectric against a local mail server that holds only alice:
 * a correct login, the field and password errors, and the agreement link. Replies from the server
 * are awaited with StandIn.settle before checking. Messages shown as an alert dialog are read
 * through message().
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.Login;
import com.sina.free.sm.pro.data.store.SessionManager;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login as a user drives it, against the mail-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.createUser("alice@hosted.example", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRightPasswordLogsInAndOpensTheInbox() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        View screen = login.getWindow().getDecorView();
        StandIn.type(screen, R.id.login_edittext_username, "alice@hosted.example");
        StandIn.type(screen, R.id.login_edittext_password, "secret");
        // On success the screen finishes, starts the inbox by action and returns RESULT_OK to its
        // caller.
        screen.findViewById(R.id.login_button_login).performClick();
        StandIn.settle();
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("act_free_sina_list_inbox", shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordGetTheirMessages() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        View screen = login.getWindow().getDecorView();
        // A tap with both fields empty flags both at once, and the errors are read without settle.
        screen.findViewById(R.id.login_button_login).performClick();
        assertEquals(login.getString(R.string.login_user_name_input_notice),
                String.valueOf(((TextView) screen.findViewById(R.id.login_edittext_username)).getError()));
        assertEquals(login.getString(R.string.register_password_input_notice),
                String.valueOf(((TextView) screen.findViewById(R.id.login_edittext_password)).getError()));

        StandIn.type(screen, R.id.login_edittext_username, "alice@hosted.example");
        StandIn.type(screen, R.id.login_edittext_password, "wrong");
        screen.findViewById(R.id.login_button_login).performClick();
        StandIn.settle();
        // A wrong password shows the name-or-password dialog, keeps the screen open and leaves the
        // session logged out.
        assertEquals(login.getString(R.string.error_sina_name_pwd), message());
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.isLoggedIn());
    }

    @Test
    public void theAgreementLinkShowsTheUserAgreement() {
        Login login = Robolectric.setupActivity(Login.class);
        // The agreement line is a Spanned text whose first ClickableSpan runs from its start to
        // the end of the text and equals the service-item string.
        Spanned text = (Spanned) ((TextView) login.findViewById(R.id.sign_in_agreement)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(login.getString(R.string.sina_service_item), text.subSequence(text.getSpanStart(links[0]), text.length()).toString());
        // Calling the span's onClick directly opens the agreement dialog.
        links[0].onClick(login.findViewById(R.id.sign_in_agreement));
        assertEquals(login.getString(R.string.user_agreement_content), message());
    }

    /**
     * Returns null when no dialog was shown or the latest one is no longer showing, so a dismissed
     * dialog from an earlier step does not count.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
