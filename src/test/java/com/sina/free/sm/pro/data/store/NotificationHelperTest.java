/*
 * Checks NotificationHelper against Robolectric's notification manager and broadcast record:
 * addNewMail adds to a set of unseen mails and can post one notice whose number is the set's size,
 * removeNewMail shrinks the set and cancels the notice once it is empty, and notifyNewItems
 * broadcasts to PushEventReceiver. Each test starts from a cleared set.
 */
package com.sina.free.sm.pro.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sina.free.sm.pro.android.receiver.PushEventReceiver;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.NotifySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * The new-mail notice follows the set of mails not yet seen; server change notices go to
 * PushEventReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private Application app;

    @Before
    public void noPendingMail() {
        app = RuntimeEnvironment.getApplication();
        NotificationHelper.clearMailNotifications();
    }

    private static MailItem mail(String id) {
        MailItem mail = new MailItem();
        mail.mailId = id;
        mail.fromAddr = "friend@other.example";
        mail.subject = "hello " + id;
        return mail;
    }

    @Test
    public void theNewMailNoticeCountsTheMailsUntilTheyAreSeen() {
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // Passing false adds the mail without posting: nothing is shown yet, but the next post
        // counts it as well, giving 2.
        NotificationHelper.addNewMail(mail("a"), false);
        assertTrue(notices.getAllNotifications().isEmpty());
        NotificationHelper.addNewMail(mail("b"), true);
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals(2, notice.number);
        // Tapping the notice opens the inbox list action with the notification extra set to true.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("act_free_sina_list_inbox", opens.getAction());
        assertTrue(opens.getBooleanExtra("notification", false));

        // Removing by id takes that mail off the count; removing the last one cancels the notice
        // rather than showing zero.
        NotificationHelper.removeNewMail("b");
        assertEquals(1, notices.getAllNotifications().get(0).number);
        NotificationHelper.removeNewMail("a");
        assertTrue(notices.getAllNotifications().isEmpty());
    }

    @Test
    public void changeNoticesAreSentToPushEventReceiverOnlyWhenSomethingChanged() {
        // A NotifySettings with nothing changed sends no broadcast, so the one recorded comes from
        // the second call.
        NotificationHelper.notifyNewItems(new NotifySettings());
        NotifySettings changed = new NotifySettings();
        changed.setAccountChanged(true);
        NotificationHelper.notifyNewItems(changed);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(PushEventReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        // The changed settings travel as a Serializable extra and keep their accountChanged flag.
        NotifySettings carried = (NotifySettings) sent.get(0).getSerializableExtra("com.free.sina.sm.pro.data.CHANGED_ITEMS");
        assertTrue(carried.isAccountChanged());
    }
}
