/*
 * Provides a static SQLite data-access layer for mail, accounts, channels, filters and error
 * messages, using raw SQL and mapping rows to model objects through CursorUtils. The database
 * handle is opened lazily by ensureOpen and shared in static fields; closeDatabase releases it and
 * sets needsOpen so the next access reopens it. initialize must run first so that the context used
 * to build MailDatabaseHelper is set. Email listings go through queryEmailPage, which builds a
 * paged, sorted select and returns summary items, while getEmail loads one full row together with
 * its attachments. Deletion has two stages: moveEmailsToDeleted marks rows with deletetag 1 and
 * saves their folder for restoreEmails, and deleteEmails and deleteEmailsBefore remove email rows
 * together with their t_attachment rows.
 */
package com.sina.free.sm.pro.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.free.sm.pro.db.MailDatabaseHelper;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.support.CursorUtils;
import com.sina.free.sm.pro.support.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so callers never create an instance; the context field used here is
 * inherited and set by initialize.
 */
public class MailDatabase extends AppContextHolder {
    private static final String tag = MailDatabase.class.getSimpleName();
    // Set again after closeDatabase() so the next access reopens the database
    private static boolean needsOpen = true;
    /**
     * Assigned by initialize and again by each reopen in ensureOpen; closeDatabase returns early
     * while it is still null.
     */
    private static MailDatabaseHelper helper;
    /**
     * The writable handle that every query and update shares; it is only replaced when needsOpen
     * is true.
     */
    private static SQLiteDatabase database;

    /**
     * Reads every t_attachment row but fills only name, summary and storage, so other MailInfo
     * fields keep their defaults; with no rows the list is empty.
     */
    public static List getAttachmentSummaries() {
        List l = new ArrayList();
        ensureOpen();
        Cursor c = database.rawQuery("select name,summary,storage from t_attachment", new String[0]);
        if (c != null) {
            while (c.moveToNext()) {
                MailInfo ai = new MailInfo();
                ai.name = c.getString(0);
                ai.summary = c.getString(1);
                ai.storage = c.getString(2);
                l.add(ai);
            }
            c.close();
        }
        return l;
    }

    /**
     * Closes the handle without setting it to null; closeDatabase resets needsOpen so the closed
     * handle is replaced before it is used again.
     */
    private static void releaseDatabase() {
        if (database == null) {
            return;
        }
        database.close();
    }

    /**
     * Builds a new helper on each reopen, replacing the one made by initialize; this method has no
     * lock of its own.
     */
    private static void ensureOpen() {
        if (needsOpen) {
            helper = new MailDatabaseHelper(context);
            database = helper.getWritableDatabase();
            needsOpen = false;
            // The schema version is logged once for each open, not once for each call.
            Logger.debug(tag, "Current DB Ver:" + database.getVersion());
        }
    }

    /**
     * A null id returns false without opening the database.
     */
    public static boolean emailExists(String emailID) {
        if (emailID == null) {
            return false;
        }
        int cnt = 0;
        ensureOpen();
        Cursor c = database.rawQuery("select count(*) from t_email where id = ?", new String[]{emailID});
        if (c != null) {
            // count(*) yields a single row, so the loop just keeps that one value; this pattern
            // repeats in every count method below.
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
            c.close();
        }
        return cnt > 0;
    }

    public static int countNewEmails(int deleteTag) {
        ensureOpen();
        int cnt = 0;
        // Counts rows with status 0 in folder 0 or 4 and the given deleteTag; for example,
        // deleteTag 0 counts only rows that are not marked as deleted.
        Cursor c = database.rawQuery("select count(id) from t_email where status = 0  and deleteTag = ? and folder in ( 0,4 )", new String[]{String.valueOf(deleteTag)});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static int countSpamEmails(int deleteTag) {
        ensureOpen();
        int cnt = 0;
        // Same as countNewEmails but limited to folder 8.
        Cursor c = database.rawQuery("select count(id) from t_email where status = 0  and deleteTag = ? and folder in ( 8 )", new String[]{String.valueOf(deleteTag)});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static int countEmailsByStatus(int status, int folder, int deleteTag) {
        ensureOpen();
        int cnt = 0;
        // All three values are passed as string arguments to the placeholders in order: status,
        // folder, deleteTag.
        Cursor c = database.rawQuery("select count(id) from t_email where status = ? and folder = ? and deleteTag = ? ", new String[]{String.valueOf(status), String.valueOf(folder), String.valueOf(deleteTag)});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    /**
     * Returns null for a null id or when no row matches; otherwise it maps every stored column,
     * including the body blob.
     */
    public static MailItem getEmail(String emailID) {
        MailItem mailItem;
        if (emailID == null) {
            return null;
        }
        ensureOpen();
        mailItem = null;
        Cursor c = database.rawQuery("select * from t_email where id=?", new String[]{emailID});
        if (c.moveToFirst()) {
            mailItem = new MailItem();
            mailItem.mailId = CursorUtils.getStringByName(c, "id");
            mailItem.account = CursorUtils.getStringByName(c, "account");
            mailItem.subject = CursorUtils.getStringByName(c, "subject");
            mailItem.size = CursorUtils.getIntByName(c, "size");
            mailItem.state = CursorUtils.getIntByName(c, "status");
            mailItem.deleteTag = CursorUtils.getIntByName(c, "deletetag");
            // time is read straight by column index rather than through CursorUtils.
            mailItem.time = c.getLong(c.getColumnIndex("time"));
            mailItem.fromAddr = CursorUtils.getStringByName(c, "fromaddr");
            mailItem.toAddr = CursorUtils.getStringByName(c, "toaddr");
            mailItem.cc = CursorUtils.getStringByName(c, "ccaddr");
            mailItem.bcc = CursorUtils.getStringByName(c, "bccaddr");
            mailItem.replyAddr = CursorUtils.getStringByName(c, "replyaddr");
            mailItem.folder = CursorUtils.getIntByName(c, "folder");
            mailItem.sentStatus = CursorUtils.getIntByName(c, "sentStatus");
            mailItem.hasAttach = CursorUtils.getBooleanByName(c, "hasattach");
            mailItem.marked = CursorUtils.getBooleanByName(c, "mark");
            mailItem.originalId = CursorUtils.getStringByName(c, "originalID");
            mailItem.raw = CursorUtils.getBlob(c, "body");
            // getAttachments returns null when the email has no attachment rows, so attachments
            // can be null here.
            mailItem.attachments = (ArrayList) getAttachments(mailItem.mailId);
            mailItem.hasContent = CursorUtils.getBooleanByName(c, "hascontent");
            mailItem.html = CursorUtils.getBooleanByName(c, "html");
            mailItem.replied = CursorUtils.getBooleanByName(c, "reply");
            mailItem.forwarded = CursorUtils.getBooleanByName(c, "forward");
            mailItem.systemMail = CursorUtils.getBooleanByName(c, "sminfo");
            mailItem.originalFolder = CursorUtils.getIntByName(c, "originalFolder");
        }
        c.close();
        return mailItem;
    }

    public static int countUnreadSminfoEmails() {
        ensureOpen();
        int cnt = 0;
        // There is no deleteTag condition, so rows marked as deleted are counted too.
        Cursor c = database.rawQuery("select count(*) from t_email where sminfo = 1 and status = " + 0, new String[0]);
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    /**
     * Reads filters of one type into MailDraft objects.
     */
    public static List getFiltersByType(int type) {
        // Returns an empty list when no filter of that type exists; only id, address and type are
        // read.
        List filters = new ArrayList();
        ensureOpen();
        Cursor c = database.rawQuery("select * from t_filter where type=?", new String[]{String.valueOf(type)});
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                MailDraft emailFilter = new MailDraft();
                emailFilter.id = CursorUtils.getStringByName(c, "id");
                emailFilter.address = CursorUtils.getStringByName(c, "address");
                emailFilter.type = CursorUtils.getIntByName(c, "type");
                filters.add(emailFilter);
                c.moveToNext();
            }
        }
        c.close();
        return filters;
    }

    /**
     * The limit argument is passed as the offset, so getDeletedEmails(20, 10) returns the 21st to
     * 30th deleted rows, newest first.
     */
    public static synchronized List getDeletedEmails(int limit, int pageSize) {
        List deleteEmails;
        synchronized (MailDatabase.class) {
            deleteEmails = queryEmailPage("deletetag = 1", null, "time", true, limit, pageSize);
        }
        return deleteEmails;
    }

    /**
     * Same selection as getDeletedEmails, but the caller chooses the sort column and direction; a
     * null sortField falls back to time.
     */
    public static List getDeletedEmailsSorted(String sortField, boolean descending, int start, int step) {
        return queryEmailPage("deletetag = 1", null, sortField, descending, start, step);
    }

    /**
     * Removes only the t_email rows with deletetag 1; any exception from the delete is discarded.
     */
    public static void deleteDeletedEmails() {
        ensureOpen();
        try {
            database.execSQL("delete from t_email where deletetag=?", new Object[]{Integer.valueOf(1)});
        } catch (Exception e) {
        }
    }

    public static int countUnreadMarkedEmails() {
        ensureOpen();
        int cnt = 0;
        // Counts rows that are marked, unread and not deleted, in any folder.
        Cursor c = database.rawQuery("select count(id) from t_email where deleteTag = 0 and mark = 1 and status = " + 0, new String[0]);
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static List getEmailsInFolder(int folderID, int limit, int pageSize) {
        // The folder id is turned into a string argument, and limit is again the offset into the
        // time-descending list.
        return queryEmailPage("folder = ? and deletetag = 0", new String[]{"" + folderID}, "time", true, limit, pageSize);
    }

    public static int countMarkedInbox() {
        ensureOpen();
        int cnt = 0;
        // Unlike countUnreadMarkedEmails, this counts only folder 0 and ignores status.
        Cursor c = database.rawQuery("select count(id) from t_email where mark = 1 and folder = 0 and deleteTag = 0", new String[0]);
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static int countSminfoEmails() {
        ensureOpen();
        int cnt = 0;
        // No deleteTag or status filter, so every row with sminfo 1 is counted.
        Cursor c = database.rawQuery("select count(id) from t_email where sminfo = 1", new String[0]);
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static void deleteAccount(String email) {
        ensureOpen();
        // Accounts are matched by address, so every row with that address is removed.
        database.execSQL("delete from t_account where address=?", new Object[]{email});
    }

    public static void insertAccount(Contact contact) {
        ensureOpen();
        try {
            // The display column takes contact.name and the name column takes contact.accountName,
            // mirroring getAccounts; any exception is discarded, so a failed insert is not
            // reported.
            database.execSQL("insert into t_account (id,type,address,name,defaultSet,display,pop_login,pop_pwd,receive,rport,rssl,send,sport,sssl,status) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{contact.id, Integer.valueOf(contact.type), contact.address, contact.accountName, Boolean.valueOf(contact.defaultSet), contact.name, contact.login, contact.password, contact.receive, Integer.valueOf(contact.receivePort), Boolean.valueOf(contact.receiveSsl), contact.send, Integer.valueOf(contact.sendPort), Boolean.valueOf(contact.sendSsl), Integer.valueOf(contact.status)});
        } catch (Exception e) {
        }
    }

    public static ArrayList getAccounts() {
        ensureOpen();
        ArrayList contacts = new ArrayList();
        // Ordering by defaultSet descending puts the default account first.
        Cursor c = database.rawQuery("select * from t_account order by defaultSet desc", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Contact contact = new Contact();
                contact.address = CursorUtils.getStringByName(c, "address");
                contact.defaultSet = CursorUtils.getBooleanByName(c, "defaultSet");
                contact.name = CursorUtils.getStringByName(c, "display");
                contact.id = CursorUtils.getStringByName(c, "id");
                contact.accountName = CursorUtils.getStringByName(c, "name");
                contact.login = CursorUtils.getStringByName(c, "pop_login");
                contact.password = CursorUtils.getStringByName(c, "pop_pwd");
                contact.receive = CursorUtils.getStringByName(c, "receive");
                contact.receivePort = CursorUtils.getIntByName(c, "rport");
                contact.receiveSsl = CursorUtils.getBooleanByName(c, "rssl");
                contact.sendSsl = CursorUtils.getBooleanByName(c, "sssl");
                contact.send = CursorUtils.getStringByName(c, "send");
                contact.sendPort = CursorUtils.getIntByName(c, "sport");
                contact.status = CursorUtils.getIntByName(c, "status");
                contact.type = CursorUtils.getIntByName(c, "type");
                contacts.add(contact);
                c.moveToNext();
            }
        }
        c.close();
        return contacts;
    }

    public static void clearAccounts() {
        ensureOpen();
        // Removes every account row.
        database.execSQL("delete from t_account", new Object[0]);
    }

    public static void insertChannels(List channelList) {
        ensureOpen();
        // Each Attachment becomes one t_channel row; there is no transaction or catch here, so an
        // exception stops the loop and earlier rows stay inserted.
        for (Attachment attachment : (List<Attachment>) channelList) {
            database.execSQL("insert into t_channel (id,name,extension,subscribe) values (?,?,?,?)", new Object[]{attachment.id, attachment.name, attachment.extension, Boolean.valueOf(attachment.subscribed)});
        }
    }

    public static void clearEmails() {
        ensureOpen();
        // Deletes every email row; t_attachment is not touched.
        database.execSQL("delete from t_email", new Object[0]);
    }

    public static List<MailItem> getMarkedEmails(int start, int limit) {
        // Returns marked, non-deleted emails, newest first, starting at offset start.
        return queryEmailPage("mark = 1 and deleteTag = 0", null, "time", true, start, limit);
    }

    public static List queryEmails(String folderId, String sortField, boolean descending, int start, int limit) {
        // folderId is already a string and is bound as is.
        return queryEmailPage("folder = ? and deletetag = 0", new String[]{folderId}, sortField, descending, start, limit);
    }

    public static synchronized List getUnreadEmails(String sortField, boolean descending, int start, int limit) {
        // No deleteTag condition here, so unread rows marked as deleted are returned too.
        return queryEmailPage("status = 0", new String[0], sortField, descending, start, limit);
    }

    public static List<MailItem> getSminfoEmails(int limit, int pageSize) {
        return queryEmailPage("sminfo = 1 and deleteTag = 0", null, "time", true, limit, pageSize);
    }

    public static List getMarkedEmailsSorted(String sortField, boolean descending, int start, int limit) {
        return queryEmailPage("mark = 1 and deleteTag = 0", new String[0], sortField, descending, start, limit);
    }

    public static List<MailItem> searchEmails(String keyword) {
        // Each field is matched with the keyword wrapped in % signs, and the first 1000 matches
        // are returned newest first; in Java, a null keyword becomes the text %null%.
        return queryEmailPage("subject like ? or body like ? or fromaddr like ?", new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"}, "time", true, 0, 1000);
    }

    public static List getEmailsByStatusAndFolder(int status, int folder, int limit, int pageSize) {
        return queryEmailPage("status = ? and folder = ? and deleteTag = 0", new String[]{String.valueOf(status), String.valueOf(folder)}, "time", true, limit, pageSize);
    }

    /**
     * SQLite reads "limit a,b" as offset a and count b, so start 20 and limit 10 give "limit
     * 20,10", the 21st to 30th rows. whereClause and sortField are joined into the SQL text, so
     * selectionArgs must match the placeholders in whereClause.
     */
    private static List<MailItem> queryEmailPage(String whereClause, String[] selectionArgs, String sortField, boolean descending, int start, int limit) {
        List<MailItem> list = new ArrayList<MailItem>();
        ensureOpen();
        if (sortField == null) {
            sortField = "time";
        }
        Cursor c = database
                .rawQuery(
                        "select id,account,subject,time,fromaddr,hasAttach,status,sentstatus,folder,reply,forward,mark,sminfo,toaddr,originalFolder from t_email where "
                                + whereClause + " order by " + sortField
                                + (descending ? " desc" : " asc") + " limit " + start + "," + limit, selectionArgs);
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MailItem item = new MailItem();
                // Indices follow the order of the select list, so 13 is toaddr and 14 is
                // originalFolder.
                item.mailId = CursorUtils.getString(c, 0);
                item.account = CursorUtils.getString(c, 1);
                item.subject = CursorUtils.getString(c, 2);
                item.time = CursorUtils.getLong(c, 3);
                item.fromAddr = CursorUtils.getString(c, 4);
                item.hasAttach = CursorUtils.getBoolean(c, 5);
                item.state = CursorUtils.getInt(c, 6);
                item.sentStatus = CursorUtils.getInt(c, 7);
                item.folder = CursorUtils.getInt(c, 8);
                item.toAddr = CursorUtils.getString(c, 13);
                item.replied = CursorUtils.getBoolean(c, 9);
                item.forwarded = CursorUtils.getBoolean(c, 10);
                item.marked = CursorUtils.getBoolean(c, 11);
                item.systemMail = CursorUtils.getBoolean(c, 12);
                // originalFolder is loaded here, and restoreEmails writes it back as the
                // folder.
                item.originalFolder = CursorUtils.getInt(c, 14);
                list.add(item);
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

    /**
     * Does nothing until a helper exists, whether from initialize or from ensureOpen.
     */
    public static synchronized void closeDatabase() {
        if (helper == null) {
            return;
        }
        releaseDatabase();
        helper.close();
        needsOpen = true;
    }

    public static void deleteEmailsInFolder(int folderId) {
        ensureOpen();
        try {
            // Removes rows in that folder whatever their deletetag; attachment rows are left.
            database.execSQL("delete from t_email where folder=?", new Object[]{Integer.valueOf(folderId)});
        } catch (Exception e) {
        }
    }

    /**
     * A non-negative orderFlag picks rows newer than timestamp and a negative one picks older
     * rows; folders 3 and 1 are always kept. For orderFlag -1 the query becomes "select id from
     * t_email where time <? and folder!=3 and folder!=1".
     */
    public static void deleteEmailsBefore(int orderFlag, long timestamp) {
        ensureOpen();
        StringBuilder query = new StringBuilder();
        query.append("select id from t_email where time ");
        query.append(orderFlag >= 0 ? '>' : '<');
        query.append("? and folder!=");
        query.append(3);
        query.append(" and folder!=");
        query.append(1);
        Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(timestamp)});
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String id = CursorUtils.getStringByName(c, "id");
                // The attachments go before the email row, and both deletes run while the id
                // cursor is still open.
                database.execSQL("delete from t_attachment where email=?", new String[]{id});
                database.execSQL("delete from t_email where id=?", new String[]{id});
                c.moveToNext();
            }
        }
        c.close();
    }

    public static void initialize(Context c) {
        context = c;
        // needsOpen starts true, so the first database call still builds a fresh helper in
        // ensureOpen.
        helper = new MailDatabaseHelper(context);
    }

    /**
     * A null attachment is ignored; other exceptions propagate to the caller, which insertEmail
     * catches.
     */
    public static void insertAttachment(MailInfo attachment) {
        if (attachment == null) {
            return;
        }
        ensureOpen();
        database.execSQL("insert into t_attachment (email,number,name,length,summary,storage,status,uri) values (?,?,?,?,?,?,?,?)", new Object[]{attachment.email, Integer.valueOf(attachment.number), attachment.name, Long.valueOf(attachment.length), attachment.summary, attachment.storage, Integer.valueOf(attachment.status), attachment.uri});
    }

    /**
     * Returns true only when the email row and all of its attachments were inserted; if an
     * attachment insert fails, the email row and earlier attachments stay and false is returned.
     */
    public static synchronized boolean insertEmail(MailItem item) {
        boolean added = false;
        if (item == null) {
            return false;
        }
        ensureOpen();
        try {
            // hasattach is derived from whether the attachments list is non-empty, not from
            // item.hasAttach.
            database.execSQL("insert into t_email (id,account,subject,fromaddr,toaddr,ccaddr,bccaddr,replyaddr,folder,size,status,time,hasattach,body,html,hascontent,mark,sentstatus,reply,forward,sminfo,originalID,originalFolder) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{item.mailId, item.account, item.subject, item.fromAddr, item.toAddr, item.cc, item.bcc, item.replyAddr, Integer.valueOf(item.folder), Integer.valueOf(item.size), Integer.valueOf(item.state), Long.valueOf(item.time), Boolean.valueOf(item.attachments != null ? !item.attachments.isEmpty() : false), item.raw, Boolean.valueOf(item.html), Boolean.valueOf(item.hasContent), Boolean.valueOf(item.marked), Integer.valueOf(item.sentStatus), Boolean.valueOf(item.replied), Boolean.valueOf(item.forwarded), Boolean.valueOf(item.systemMail), item.originalId, Integer.valueOf(item.originalFolder)});
            if (item.attachments != null) {
                ArrayList attachments = item.attachments;
                int size = attachments.size();
                for (int i = 0; i < size; i++) {
                    MailInfo attachment = (MailInfo) attachments.get(i);
                    // Each attachment is tied to the email by setting its email field before it is
                    // inserted.
                    attachment.email = item.mailId;
                    insertAttachment(attachment);
                }
            }
            added = true;
            return added;
        } catch (Exception e) {
            return added;
        }
    }

    /**
     * Takes a list of id strings; a null or empty list does nothing. Each id loses its attachment
     * rows before its email row.
     */
    public static void deleteEmails(List list) {
        if (list != null && list.size() != 0) {
            ensureOpen();
            for (String id : (List<String>) list) {
                database.execSQL("delete from t_attachment where email=?", new String[]{id});
                database.execSQL("delete from t_email where id=?", new String[]{id});
            }
        }
    }

    /**
     * Each email's current folder is saved in originalFolder before it is moved to folder
     * 4 with deletetag 1. restoreEmails later returns it to that folder. If one update throws, the loop
     * stops silently and the earlier rows stay moved.
     */
    public static void moveEmailsToDeleted(List emails) {
        if (emails != null && emails.size() != 0) {
            ensureOpen();
            try {
                Iterator it = emails.iterator();
                while (it.hasNext()) {
                    MailItem email = (MailItem) it.next();
                    database.execSQL("update t_email set deletetag=?,folder = 4 ,originalFolder = ? where id=?", new Object[]{Integer.valueOf(1), Integer.valueOf(email.folder), email.mailId});
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears deleteTag and sets the given folder; originalFolder is not changed.
     */
    public static void moveEmailsToFolder(List<MailItem> emails, int type) {
        ensureOpen();
        for (int i = 0; i < emails.size(); i++) {
            MailItem email = emails.get(i);
            database.execSQL("update t_email set folder = ?,deleteTag = 0 where id = ?", new Object[]{Integer.valueOf(type), email.mailId});
        }
    }

    /**
     * Each email goes back to its originalFolder and deleteTag is cleared. For items from
     * queryEmailPage, originalFolder holds the saved folder.
     */
    public static void restoreEmails(List<MailItem> emails) {
        ensureOpen();
        for (int i = 0; i < emails.size(); i++) {
            MailItem email = (MailItem) emails.get(i);
            // Items that were never moved to the deleted state may hold 0 or a stale value in
            // originalFolder, and that value is what gets written as the folder.
            database.execSQL("update t_email set folder = ?,deleteTag = 0 where id = ?", new Object[]{Integer.valueOf(email.originalFolder), email.mailId});
        }
    }

    /**
     * Returns null, not an empty list, for a null id or when no rows match; the status column is
     * not read.
     */
    public static List<MailInfo> getAttachments(String emailID) {
        if (emailID == null) {
            return null;
        }
        ensureOpen();
        List list = null;
        Cursor c = database.rawQuery("select * from t_attachment where email=?", new String[]{emailID});
        if (c.moveToFirst()) {
            list = new ArrayList();
            while (!c.isAfterLast()) {
                MailInfo attachment = new MailInfo();
                attachment.email = emailID;
                attachment.name = CursorUtils.getStringByName(c, "name");
                attachment.number = CursorUtils.getIntByName(c, "number");
                attachment.length = CursorUtils.getLongByName(c, "length");
                attachment.summary = CursorUtils.getStringByName(c, "summary");
                attachment.storage = CursorUtils.getStringByName(c, "storage");
                attachment.uri = CursorUtils.getStringByName(c, "uri");
                list.add(attachment);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    public static void clearChannels() {
        ensureOpen();
        database.execSQL("delete from t_channel", new Object[0]);
    }

    public static void insertErrorMsg(DeviceProfile errorMsg) {
        if (errorMsg == null) {
            return;
        }
        ensureOpen();
        // The sent flag is stored in isSend, which getErrorMsgs later filters on.
        database.execSQL("insert into t_error_msg (id, message, time, isSend) values (?,?,?,?)", new Object[]{errorMsg.id, errorMsg.message, Long.valueOf(errorMsg.timestamp), Boolean.valueOf(errorMsg.sent)});
    }

    /**
     * Field mapping matches getFiltersByType.
     */
    public static void insertFilter(MailDraft filter) {
        ensureOpen();
        database.execSQL("insert into t_filter (id,address,type) values (?,?,?)", new Object[]{filter.id, filter.address, Integer.valueOf(filter.type)});
    }

    public static void updateAttachmentStorage(MailInfo attachment) {
        if (attachment == null) {
            return;
        }
        ensureOpen();
        // An attachment is identified by its email id together with its number.
        database.execSQL("update t_attachment set storage = ? where email= ? and number = ?", new Object[]{attachment.storage, attachment.email, Integer.valueOf(attachment.number)});
    }

    /**
     * Does nothing when either the id or the content is null; on success hascontent is set true,
     * and any exception is discarded.
     */
    public static void updateEmailBody(String emailID, byte[] content, boolean html) {
        if (emailID != null) {
            if (content != null) {
                ensureOpen();
                try {
                    database.execSQL("update t_email set body=?,html=?,hascontent=? where id=?", new Object[]{content, Boolean.valueOf(html), Boolean.valueOf(true), emailID});
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Updates only the isRecAttach, reply and forward columns, taken from flagged, replied and
     * forwarded.
     */
    public static void updateEmailFlags(MailItem item) {
        if (item != null) {
            ensureOpen();
            database.execSQL("update t_email set isRecAttach = ?, reply = ?, forward = ? where id=?", new Object[]{Boolean.valueOf(item.flagged), Boolean.valueOf(item.replied), Boolean.valueOf(item.forwarded), item.mailId});
        }
    }

    /**
     * mark is written from item.marked. A null item is not checked.
     */
    public static void updateEmailMark(MailItem item) {
        ensureOpen();
        database.execSQL("update t_email set mark = ? where id = ?", new Object[]{Boolean.valueOf(item.marked), item.mailId});
    }

    public static void updateEmailStatus(MailItem item, int state) {
        if (item != null) {
            // A negative state is ignored.
            if (state >= 0) {
                ensureOpen();
                database.execSQL("update t_email set status=? where id=?", new Object[]{Integer.valueOf(state), item.mailId});
            }
        }
    }

    /**
     * Writes each item's own state, so different items can receive different values.
     */
    public static void updateEmailStatuses(List list) {
        if (list != null) {
            ensureOpen();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                MailItem item = (MailItem) it.next();
                database.execSQL("update t_email set status=? where id=?", new Object[]{Integer.valueOf(item.state), item.mailId});
            }
        }
    }

    public static boolean hasErrorMsg(DeviceProfile errorMsg) {
        if (errorMsg == null) {
            // A null argument throws IllegalAccessError rather than returning false.
            throw new IllegalAccessError();
        }
        ensureOpen();
        int count = 0;
        Cursor c = database.rawQuery("select count(*) from t_error_msg where id = ?", new String[]{errorMsg.id});
        if (c != null) {
            while (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count > 0;
    }

    /**
     * Filters are removed by id.
     */
    public static void deleteFilter(MailDraft filter) {
        ensureOpen();
        database.execSQL("delete from t_filter where id=?", new Object[]{filter.id});
    }

    /**
     * getEmail loads the whole row only to test whether it exists; the old row and its attachments
     * are removed before the new insert, and the insert's boolean result is discarded.
     */
    public static void replaceEmail(MailItem email) {
        if (email != null) {
            if (getEmail(email.mailId) != null) {
                List<String> emails = new ArrayList<String>();
                emails.add(email.mailId);
                deleteEmails(emails);
            }
            insertEmail(email);
        }
    }

    /**
     * Like hasErrorMsg, a null argument throws IllegalAccessError. The isSend flag is copied from
     * sent.
     */
    public static void updateErrorMsgSent(DeviceProfile errorMsg) {
        if (errorMsg == null) {
            throw new IllegalAccessError();
        }
        ensureOpen();
        database.execSQL("update t_error_msg set isSend = ? where id=?", new Object[]{Boolean.valueOf(errorMsg.sent), errorMsg.id});
    }

    public static ArrayList getErrorMsgs(int pageSize) {
        ArrayList list = new ArrayList();
        ensureOpen();
        // Returns up to pageSize unsent messages; with no order by clause, SQLite chooses the row
        // order.
        Cursor c = database.rawQuery("select * from t_error_msg where isSend = 0 limit 0," + pageSize, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                DeviceProfile msg = new DeviceProfile();
                msg.id = CursorUtils.getStringByName(c, "id");
                msg.message = CursorUtils.getStringByName(c, "message");
                msg.timestamp = CursorUtils.getLongByName(c, "time");
                msg.sent = CursorUtils.getBooleanByName(c, "isSend");
                list.add(msg);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    public static int countDeletedEmails() {
        ensureOpen();
        int cnt = 0;
        // Counts every row marked as deleted, in any folder.
        Cursor c = database.rawQuery("select count(id) from t_email where deleteTag = ?", new String[]{String.valueOf(1)});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static void clearFilters() {
        ensureOpen();
        database.execSQL("delete from t_filter", new Object[0]);
    }

    public static int countEmails(String fromFolder, String deletetag) {
        ensureOpen();
        int cnt = 0;
        // Both values are passed as strings to the placeholders in order: folder, then deleteTag.
        Cursor c = database.rawQuery("select count(id) from t_email where folder = ? and deleteTag = ? ", new String[]{fromFolder, deletetag});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        }
        c.close();
        return cnt;
    }

    public static int countFilter(String email, int type) {
        ensureOpen();
        int cnt = 0;
        // Matches the exact address and type; a result above zero means a matching filter already
        // exists.
        Cursor c = database.rawQuery("select count(*) from t_filter where address = ? and type=?", new String[]{email, String.valueOf(type)});
        if (c != null) {
            while (c.moveToNext()) {
                cnt = c.getInt(0);
            }
            c.close();
        }
        return cnt;
    }
}
