package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.AddEmailAccount;
import com.sina.free.sm.pro.android.activity.AddEmailAccountOnStartUp;
import com.sina.free.sm.pro.android.activity.EmailAccountEdit;
import com.sina.free.sm.pro.android.activity.EmailAccountEditSetting;
import com.sina.free.sm.pro.android.activity.EmailAccountList;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account list, edit and server-settings screens, with alice's two mailboxes held by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Created fresh in each setUp and stopped in tearDown, so no test sees another's users.
     */
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.createUser("alice@hosted.example", "secret");
        server.createUser("bob@gmail.com", "b-secret");
        server.createUser("dan@qq.com", "d-secret");
        Credentials alice = new Credentials();
        alice.loginName = "alice@hosted.example";
        alice.secret = "secret";
        alice.mode = "1";
        SessionManager.login(alice);
        SessionManager.setOnline(true);
        // Both mailboxes are added with true as the second argument. The tests then find bob
        // marked as the default and dan not, which the delete and default tests rely on.
        AccountManager.createAccount(contact("bob@gmail.com", "b-secret"), true);
        AccountManager.createAccount(contact("dan@qq.com", "d-secret"), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only address and password are set. Name, id and server fields stay unset unless a test fills
     * them.
     */
    private static Contact contact(String address, String password) {
        Contact contact = new Contact();
        contact.address = address;
        contact.password = password;
        return contact;
    }

    /** What the stand-in holds now, read back through the app's own reload. */
    private static Contact onServer(String address) throws Exception {
        // Reloading first means a change made only in memory cannot pass. A null return means the
        // reloaded accounts no longer include that address.
        AccountManager.reloadAccounts();
        return AccountManager.getContact(address);
    }

    /**
     * Clicks the positive button of the most recently shown dialog, so it must be called right
     * after the action that opens the confirmation.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the edit screen with the stored Contact as its "Account" extra, the same extra the
     * list's first long-press item sends.
     */
    private static EmailAccountEdit edit(String address) {
        Intent intent = new Intent("act_free_sina_account_edit").putExtra("Account", AccountManager.getContact(address));
        return Robolectric.buildActivity(EmailAccountEdit.class, intent).setup().get();
    }

    @Test
    public void theListShowsTheAccountsItsMenusAndDeletesWithANewDefault() throws Exception {
        // setupActivity takes the list through create, start and resume, so its rows exist and
        // getChildAt works below.
        EmailAccountList list = Robolectric.setupActivity(EmailAccountList.class);
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());

        // Both menu items only start another screen, which is checked by the intent's action
        // without opening it.
        shadowOf(list).clickMenuItem(R.id.email_account_list_add_email_account);
        assertEquals("act_free_sina_add_account_edit", shadowOf(list).getNextStartedActivity().getAction());
        shadowOf(list).clickMenuItem(R.id.email_account_list_setting);
        assertEquals("act_free_sina_global_setting", shadowOf(list).getNextStartedActivity().getAction());

        // The row order is not fixed here, so bob's index is looked up: 0 if the first item is
        // bob, else 1.
        int bob = ((Contact) rows.getAdapter().getItem(0)).address.equals("bob@gmail.com") ? 0 : 1;
        View row = rows.getChildAt(bob);
        assertEquals(View.VISIBLE, row.findViewById(R.id.email_account_item_default_mail_box).getVisibility());
        ImageView logo = row.findViewById(R.id.email_account_item_email_type);
        // The logo is compared by the resource id that Robolectric records for the drawable.
        assertEquals(R.drawable.email_logo_gmail, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The long click opens a list dialog. Item 0 starts the edit screen with bob's Contact as
        // the "Account" extra.
        assertTrue(row.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals("act_free_sina_account_edit", view.getAction());
        assertEquals("bob@gmail.com", ((Contact) view.getSerializableExtra("Account")).address);

        // Item 1 deletes, and it asks for confirmation first, so confirm() has to come before
        // settle.
        rows.getChildAt(bob).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        // The delete runs in the background. Only after settle are the row count and the server's
        // records checked.
        StandIn.settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertNull(onServer("bob@gmail.com"));
        // With bob gone, the one remaining mailbox, dan, becomes the default.
        assertTrue(onServer("dan@qq.com").defaultSet);
    }

    @Test
    public void addingAMailboxChecksTheFormAndReachesTheServer() throws Exception {
        // erin exists only on the server, so adding the mailbox succeeds only if the app logs in
        // there with this password.
        server.createUser("erin@163.com", "e-secret");
        AddEmailAccount add = Robolectric.setupActivity(AddEmailAccount.class);
        View screen = add.getWindow().getDecorView();
        // An address without @ and an empty password are both flagged on a single save, and the
        // errors are read at once, without settle.
        StandIn.type(screen, R.id.account_setup_address, "erin");
        screen.findViewById(R.id.account_setup_save).performClick();
        assertEquals(add.getString(R.string.account_format_error),
                String.valueOf(((TextView) screen.findViewById(R.id.account_setup_address)).getError()));
        assertEquals(add.getString(R.string.account_pass_error),
                String.valueOf(((TextView) screen.findViewById(R.id.account_setup_pop_password)).getError()));

        StandIn.type(screen, R.id.account_setup_address, "erin@163.com");
        StandIn.type(screen, R.id.account_setup_pop_password, "e-secret");
        screen.findViewById(R.id.account_setup_save).performClick();
        StandIn.settle();
        // Finishing shows that the server accepted the mailbox. The count of 3 is bob, dan and
        // erin.
        assertTrue(add.isFinishing());
        assertEquals("erin@163.com", onServer("erin@163.com").address);
        assertEquals(3, AccountManager.listAccounts().size());
    }

    @Test
    public void editingChecksThePasswordAndSendsTheNewNameAndPassword() throws Exception {
        EmailAccountEdit edit = edit("dan@qq.com");
        View screen = edit.getWindow().getDecorView();
        StandIn.type(screen, R.id.email_account_edit_you_name, "Dan Q");
        // The three-character password is refused on save, and settle then confirms that nothing
        // went on to finish the screen.
        StandIn.type(screen, R.id.email_account_edit_password, "abc");
        screen.findViewById(R.id.email_account_edit_save).performClick();
        assertEquals(edit.getString(R.string.account_require_name),
                String.valueOf(((TextView) screen.findViewById(R.id.email_account_edit_password)).getError()));
        StandIn.settle();
        assertFalse(edit.isFinishing());

        // A longer password passes. The new name and password then reach the server, and dan stays
        // non-default because the checkbox was left untouched.
        StandIn.type(screen, R.id.email_account_edit_password, "new-secret");
        screen.findViewById(R.id.email_account_edit_save).performClick();
        StandIn.settle();
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        Contact dan = onServer("dan@qq.com");
        assertEquals("Dan Q", dan.name);
        assertEquals("new-secret", dan.password);
        assertFalse(dan.defaultSet);
    }

    @Test
    public void checkingDefaultMakesTheAccountTheDefaultOne() throws Exception {
        EmailAccountEdit edit = edit("dan@qq.com");
        View screen = edit.getWindow().getDecorView();
        ((CheckBox) screen.findViewById(R.id.email_account_edit_set_default)).setChecked(true);
        // Saving with the checkbox set moves the default from bob to dan. Both accounts are read
        // back to show that only one default remains.
        screen.findViewById(R.id.email_account_edit_save).performClick();
        StandIn.settle();
        assertTrue(edit.isFinishing());
        assertTrue(onServer("dan@qq.com").defaultSet);
        assertFalse(onServer("bob@gmail.com").defaultSet);
    }

    @Test
    public void deletingFromTheEditScreenRemovesTheAccount() throws Exception {
        EmailAccountEdit edit = edit("dan@qq.com");
        // The delete button asks for confirmation too, so confirm() follows before settle.
        edit.findViewById(R.id.email_account_edit_delete).performClick();
        confirm();
        StandIn.settle();
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertNull(onServer("dan@qq.com"));
        // Only bob remains after dan is deleted.
        assertEquals(1, AccountManager.listAccounts().size());
    }

    @Test
    public void serverSettingsRefuseAPortThatIsNoNumberAndSaveAnAccountTheStoreLacks() throws Exception {
        // zed's id is not one the store holds, yet saving still finishes and the server then lists
        // the address.
        Contact zed = contact("zed@unknown.net", "z-secret");
        zed.id = "no-such-id";
        Intent open = new Intent("act_free_sina_account_edit_setting").putExtra("Account", zed);
        EmailAccountEditSetting settings = Robolectric.buildActivity(EmailAccountEditSetting.class, open).setup().get();
        View form = settings.getWindow().getDecorView();
        StandIn.type(form, R.id.email_account_edit_setting_pop3, "mail.unknown.net");
        StandIn.type(form, R.id.email_account_edit_setting_smtp, "smtp.unknown.net");
        // The letter o in place of a zero makes the port non-numeric. It is refused with the port
        // error on save.
        StandIn.type(form, R.id.email_account_edit_setting_pop3_port, "11o");
        StandIn.type(form, R.id.email_account_edit_setting_smtp_port, "25");
        form.findViewById(R.id.email_account_edit_setting_save).performClick();
        assertEquals(settings.getString(R.string.email_server_prot),
                String.valueOf(((TextView) form.findViewById(R.id.email_account_edit_setting_pop3_port)).getError()));

        StandIn.type(form, R.id.email_account_edit_setting_pop3_port, "110");
        form.findViewById(R.id.email_account_edit_setting_save).performClick();
        StandIn.settle();
        assertTrue(settings.isFinishing());
        // The typed receive host is what the reloaded account now reports for zed.
        assertEquals("mail.unknown.net", onServer("zed@unknown.net").receive);
    }

    @Test
    public void aMailboxTheServerCannotSetUpGetsItsServersEnteredAndIsAdded() throws Exception {
        // No user zed exists on the server, so quick setup cannot finish. It opens the
        // server-settings screen for a result instead.
        Intent start = new Intent().putExtra("mail_type", R.drawable.mail_others_en);
        AddEmailAccountOnStartUp setup = Robolectric.buildActivity(AddEmailAccountOnStartUp.class, start).setup().get();
        View screen = setup.getWindow().getDecorView();
        StandIn.type(screen, R.id.anonymousRegister_edittext_emailAddr, "zed@unknown.net");
        StandIn.type(screen, R.id.anonymousRegister_edittext_emailpass, "z-secret");
        screen.findViewById(R.id.anonymousRegister_btn_done).performClick();
        StandIn.settle();
        ShadowActivity.IntentForResult opened = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals("act_free_sina_account_edit_setting", opened.intent.getAction());
        // The setup screen stays open, waiting for that result.
        assertFalse(setup.isFinishing());

        EmailAccountEditSetting settings = Robolectric.buildActivity(EmailAccountEditSetting.class, opened.intent).setup().get();
        View form = settings.getWindow().getDecorView();
        // The form arrives prefilled: the receive host is "pop." plus the address's domain, with
        // port 110.
        assertEquals("pop.unknown.net", ((TextView) form.findViewById(R.id.email_account_edit_setting_pop3)).getText().toString());
        assertEquals("110", ((TextView) form.findViewById(R.id.email_account_edit_setting_pop3_port)).getText().toString());
        StandIn.type(form, R.id.email_account_edit_setting_pop3, "mail.unknown.net");
        ((RadioButton) form.findViewById(R.id.email_account_edit_setting_radio_imap)).setChecked(true);
        // IMAP is chosen before saving, and the reloaded type is 2. The send host is never typed,
        // so it keeps its prefilled "smtp." value.
        form.findViewById(R.id.email_account_edit_setting_save).performClick();
        StandIn.settle();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Contact zed = onServer("zed@unknown.net");
        assertEquals("mail.unknown.net", zed.receive);
        assertEquals("smtp.unknown.net", zed.send);
        assertEquals(2, zed.type);

        // Screens built separately are not linked by Robolectric, so the result is delivered by
        // hand. Only then does setup finish and open the inbox.
        shadowOf(setup).callOnActivityResult(opened.requestCode, Activity.RESULT_OK, null);
        StandIn.settle();
        assertTrue(setup.isFinishing());
        assertEquals("act_free_sina_list_inbox", shadowOf(setup).getNextStartedActivity().getAction());
        StandIn.stopApp();
    }
}
