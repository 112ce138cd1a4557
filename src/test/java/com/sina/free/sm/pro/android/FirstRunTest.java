/*
 * Covers a new user's first steps under Robolectric against a fresh local mail server for each
 * test: the guide with its agreement dialog, menus and provider list, the quick mailbox setup it
 * opens, and registration. A screen that another one starts is built by hand from the captured
 * intent, and its result is passed back explicitly. Each flow ends by checking SessionManager's
 * state and the inbox intent.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.AddEmailAccountOnStartUp;
import com.sina.free.sm.pro.android.activity.GuideRegister;
import com.sina.free.sm.pro.android.activity.Register;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new user's way in: the guide, the quick setup of a mailbox, and registration, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGuideSetsUpTheTappedProvidersMailboxAndEndsInTheInbox() throws Exception {
        // bob exists only on the server, and the quick setup must log in there with this password.
        server.createUser("bob@gmail.com", "pop-secret");
        GuideRegister guide = Robolectric.setupActivity(GuideRegister.class);
        // The agreement dialog appears as soon as the guide opens, with no tap.
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guide.getString(R.string.user_agreement_content), String.valueOf(shadowOf(agreement).getMessage()));
        shadowOf(guide).clickMenuItem(R.id.addemailaccountonstartup_register);
        assertEquals("act_free_register", shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
        shadowOf(guide).clickMenuItem(R.id.addemailaccountonstartup_login);
        assertEquals("act_free_sina_login", shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
        ListView providers = guide.findViewById(R.id.guide_list);
        // Five providers are listed, and item 0 is the gmail picture's resource id, so tapping row
        // 0 picks gmail.
        assertEquals(5, providers.getAdapter().getCount());
        assertEquals(R.drawable.mail_gmail, providers.getAdapter().getItem(0));
        shadowOf(providers).performItemClick(0);
        ShadowActivity.IntentForResult opened = shadowOf(guide).getNextStartedActivityForResult();
        // The setup screen is addressed by its class name, unlike the screens reached by action.
        assertEquals(AddEmailAccountOnStartUp.class.getName(), opened.intent.getComponent().getClassName());

        AddEmailAccountOnStartUp setup = Robolectric.buildActivity(AddEmailAccountOnStartUp.class, opened.intent).setup().get();
        View screen = setup.getWindow().getDecorView();
        // The description names the tapped provider, which shows that the choice travelled in the
        // intent.
        assertTrue(((TextView) setup.findViewById(R.id.anonymousRegister_description)).getText().toString().contains("gmail"));
        StandIn.type(screen, R.id.anonymousRegister_edittext_emailAddr, "bob@gmail.com");
        StandIn.type(screen, R.id.anonymousRegister_edittext_emailpass, "pop-secret");
        screen.findViewById(R.id.anonymousRegister_btn_done).performClick();
        StandIn.settle();
        assertTrue(setup.isFinishing());

        assertTrue(SessionManager.isLoggedIn());
        // Quick setup logs in a session whose login name starts with "anon", and the mailbox is
        // stored with an id.
        assertTrue(SessionManager.getAccount().loginName.startsWith("anon"));
        Contact added = AccountManager.getContact("bob@gmail.com");
        assertNotNull(added);
        assertNotNull(added.id);
        assertEquals("act_free_sina_list_inbox", shadowOf(setup).getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // Handing the setup's OK result back finishes the guide as well.
        shadowOf(guide).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());
        StandIn.stopApp();
    }

    @Test
    public void registeringANewUserLogsItIn() throws Exception {
        Register register = Robolectric.setupActivity(Register.class);
        View screen = register.getWindow().getDecorView();
        StandIn.type(screen, R.id.register_username, "carol@hosted.example");
        StandIn.type(screen, R.id.register_password, "secret");
        // A mismatched confirmation is caught on save, without settle, and the error is shown on
        // the confirm field.
        StandIn.type(screen, R.id.register_confirm_password, "other");
        screen.findViewById(R.id.register_save).performClick();
        assertEquals(register.getString(R.string.register_password_not_same),
                String.valueOf(((TextView) screen.findViewById(R.id.register_confirm_password)).getError()));

        StandIn.type(screen, R.id.register_confirm_password, "secret");
        screen.findViewById(R.id.register_save).performClick();
        // carol is not created on the server beforehand, yet registration ends logged in as her
        // with the inbox opened.
        StandIn.settle();
        assertTrue(register.isFinishing());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("carol@hosted.example", SessionManager.getAccount().loginName);
        assertEquals("act_free_sina_list_inbox", shadowOf(register).getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }
}
