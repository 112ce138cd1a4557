/*
 * Manages four status-bar notices, each kind under one fixed id, so a new notice of a kind
 * replaces the old one. Every method uses the static context, so setContext must run before any of
 * them. addNewMail and removeNewMail change the pending map under the class lock, then redraw one
 * summary notice from its size and its newest entry. Server change notices skip the status bar and
 * go to PushEventReceiver as a broadcast.
 */
package com.sina.free.sm.pro.data.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.receiver.PushEventReceiver;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.NotifySettings;
import com.sina.free.sm.pro.model.SyncSettings;

import java.util.LinkedHashMap;

/**
 * The status-bar notices (new mail, storage full, a custom one with an intent, attachment
 * downloaded) and the hand-over of server change notices to PushEventReceiver.
 */
public class NotificationHelper {
    /**
     * These ids also serve as PendingIntent request codes, so each kind keeps its own pending
     * intent.
     */
    private static final int NEW_MAIL = 1;
    private static final int STORAGE_FULL = 2;
    private static final int CUSTOM = 3;
    private static final int ATTACHMENT = 4;

    private static Context context;
    /** New mails not yet seen, by id, in arrival order. */
    private static final LinkedHashMap<String, MailItem> pending = new LinkedHashMap<String, MailItem>();

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** Hands the change notices to PushEventReceiver, which fetches what changed. */
    public static void notifyNewItems(NotifySettings items) {
        // hasAnyChanged returns a count, and a count of zero sends no broadcast.
        if (items == null || items.hasAnyChanged() == 0) {
            return;
        }
        Intent intent = new Intent("com.free.sina.sm.pro.action.NEW_ITEM_ARRIVED");
        // The explicit class delivers the broadcast to PushEventReceiver alone.
        intent.setClass(context, PushEventReceiver.class);
        intent.putExtra("com.free.sina.sm.pro.data.CHANGED_ITEMS", items);
        context.sendBroadcast(intent);
    }

    /** Adds a new mail to the pending set; show posts the new-mail notice with the alerts set. */
    public static synchronized void addNewMail(MailItem item, boolean show) {
        // A repeated id replaces the stored mail but keeps its first place in the arrival order,
        // because LinkedHashMap orders entries by first insertion.
        pending.put(item.mailId, item);
        if (show) {
            showNewMail(true);
        }
    }

    /** The mail was seen: it leaves the pending set and the notice is updated. */
    public static synchronized void removeNewMail(String mailId) {
        // Only a mail that was pending redraws the notice, and the redraw runs with alerts off, so
        // marking a mail as seen never rings.
        if (pending.remove(mailId) != null) {
            showNewMail(false);
        }
    }

    public static synchronized void clearMailNotifications() {
        pending.clear();
        manager().cancel(NEW_MAIL);
    }

    public static void notifyStorageFull() {
        notify(STORAGE_FULL, builder(R.drawable.ic_alert, context.getString(R.string.app_name),
                context.getString(R.string.not_enough_storage_space)));
    }

    public static void notifyWithIntent(int iconRes, String title, String text, Intent activityIntent) {
        notify(CUSTOM, builder(iconRes, title, text).setContentIntent(
                PendingIntent.getActivity(context, CUSTOM, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    public static void cancelCustomNotification() {
        manager().cancel(CUSTOM);
    }

    public static void notifyAttachment(String fileName) {
        notify(ATTACHMENT, builder(R.drawable.ic_attach_folder,
                context.getString(R.string.attach_download_finished), fileName));
    }

    private static void showNewMail(boolean alert) {
        // Removing the last pending mail comes here and takes the notice down.
        if (pending.isEmpty()) {
            manager().cancel(NEW_MAIL);
            return;
        }
        MailItem last = null;
        // Walks to the end of the map to reach the newest pending mail, whose sender and subject
        // become the text. For example, three pending mails give a count of 3 and the third mail's
        // line.
        for (MailItem item : pending.values()) {
            last = item;
        }
        Intent intent = new Intent("act_free_sina_list_inbox").putExtra("notification", true);
        // FLAG_UPDATE_CURRENT with the fixed request code updates the one pending intent in place
        // rather than adding another.
        Notification.Builder builder = builder(R.drawable.view_folder_inbox,
                context.getString(R.string.new_mail_count, pending.size()), last.fromAddr + " " + last.subject)
                .setNumber(pending.size()).setContentIntent(
                        PendingIntent.getActivity(context, NEW_MAIL, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (alert) {
            SyncSettings settings = ProfileHelper.getProfile();
            if (settings.notifySound) {
                // A stored ringtone string is parsed as a Uri; without one, the system default
                // notification sound plays.
                builder.setSound(settings.ringtone != null ? Uri.parse(settings.ringtone)
                        : android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            // Each enabled flag adds its default. Vibrate and LED both on give DEFAULT_VIBRATE |
            // DEFAULT_LIGHTS, and both off give 0.
            builder.setDefaults((settings.notifyVibrate ? Notification.DEFAULT_VIBRATE : 0)
                    | (settings.notifyLed ? Notification.DEFAULT_LIGHTS : 0));
        }
        notify(NEW_MAIL, builder);
    }

    private static Notification.Builder builder(int iconRes, String title, String text) {
        // Every notice shows its title as the ticker and is removed when tapped.
        return new Notification.Builder(context).setSmallIcon(iconRes).setContentTitle(title)
                .setContentText(text).setTicker(title).setAutoCancel(true);
    }

    private static void notify(int id, Notification.Builder builder) {
        manager().notify(id, builder.getNotification());
    }

    private static NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
