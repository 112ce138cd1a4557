/*
 * Serves the mail screens with queries and counts over MailDatabase, and runs the server calls for
 * sending, fetching and refreshing mail, filters and update notices. Server methods handle a 407
 * by calling SessionManager.autoLogin and repeating the whole call when it succeeds. Some of them
 * rethrow other codes and some swallow them. Before a mail is saved, either hasSpace or
 * fetchItem's size check compares it with the free storage reported by AppUtils. sendItem ties
 * these together: loadAttachments, the send request, flag updates on the original, then
 * setStatusChecked, which runs the space check.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ParseException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.NotifySettings;
import com.sina.free.sm.pro.f.CodedException;
import com.sina.free.sm.pro.g.ErrorReportRequest;
import com.sina.free.sm.pro.g.LookupRequest;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.g.MailSendRequest;
import com.sina.free.sm.pro.g.MessageRequest;
import com.sina.free.sm.pro.g.SettingsRequest;
import com.sina.free.sm.pro.g.SyncRequest;
import com.sina.free.sm.pro.response.AccountParser;
import com.sina.free.sm.pro.response.FolderParser;
import com.sina.free.sm.pro.response.MailResponseParser;
import com.sina.free.sm.pro.response.MessageIdParser;
import com.sina.free.sm.pro.response.UpdateParser;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MailDataFacade {
    public static final String tag = MailDataFacade.class.getSimpleName();

    public static int countFilters(String address, int type) {
        return MailDatabase.countFilter(address, type);
    }

    public static MailItem queryItem(String orderId) {
        return MailDatabase.getEmail(orderId);
    }

    public static List queryMarked(int begin, int limit) {
        return MailDatabase.getMarkedEmails(begin, limit);
    }

    public static List queryByType(int type, int startPos, int count) {
        // Type 4 reads the deleted list instead of a folder.
        if (4 == type) {
            return MailDatabase.getDeletedEmails(startPos, count);
        }
        return MailDatabase.getEmailsInFolder(type, startPos, count);
    }

    public static List queryPage(int type, int subType, int begin, int limit) {
        return MailDatabase.getEmailsByStatusAndFolder(type, subType, begin, limit);
    }

    public static List queryMessages(String keyword, int type, int subType, int begin, int limit) {
        // Types 4, 5 and 6 pick the deleted, marked and unread queries. Any other type is passed
        // to queryEmails as a folder string, so 3 becomes "3".
        if (4 == type) {
            return MailDatabase.getDeletedEmailsSorted(keyword, true, begin, limit);
        }
        if (5 == type) {
            return MailDatabase.getMarkedEmailsSorted(keyword, true, begin, limit);
        }
        if (6 == type) {
            return MailDatabase.getUnreadEmails(keyword, true, begin, limit);
        }
        return MailDatabase.queryEmails(String.valueOf(type), keyword, true, begin, limit);
    }

    public static void deleteTrashed() {
        MailDatabase.deleteDeletedEmails();
    }

    public static void clearFolder(int folder) {
        MailDatabase.deleteEmailsInFolder(folder);
    }

    public static void deleteByTime(int type, long time) {
        MailDatabase.deleteEmailsBefore(type, time);
    }

    public static void updateStatus(MailItem item, int status) {
        MailDatabase.updateEmailStatus(item, status);
    }

    /**
     * The local filter list is rebuilt from the server only after the send succeeds. Codes other
     * than 407, and a 407 whose login fails, are rethrown.
     */
    public static void addFilter(MailDraft item) throws ProtocolException {
        try {
            AccountParser resParser = (AccountParser) new MailSendRequest(item).execute();
            refreshFilters();
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407 || !SessionManager.autoLogin()) {
                throw pe;
            } else {
                addFilter(item);
            }
        }
    }

    /**
     * Synchronized on the class, like fetchItem, so a delete cannot interleave with a fetch and
     * insert.
     */
    public static synchronized void removeAll(List items) {
        MailDatabase.deleteEmails(items);
    }

    public static void updateList(List items, int type) {
        MailDatabase.moveEmailsToFolder(items, type);
    }

    public static boolean insertItem(MailItem item) {
        return MailDatabase.insertEmail(item);
    }

    /**
     * Reads the whole file into memory, whatever length says, and closes the stream even when
     * reading fails.
     */
    private static byte[] readFile(String name, long length) throws IOException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(name);
            return IOUtils.toByteArray(input);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Mails the stored error reports that are not sent yet and marks them sent. Failures leave
     * them for the next start.
     */
    public static void syncMail() {
        // Marks a report sent only after the request succeeds. The early return means no request
        // goes out when nothing is pending.
        ArrayList reports = MailDatabase.getErrorMsgs(20);
        if (reports.isEmpty()) {
            return;
        }
        try {
            new ErrorReportRequest(reports, 0).execute();
            for (Object report : reports) {
                ((DeviceProfile) report).sent = true;
                MailDatabase.updateErrorMsgSent((DeviceProfile) report);
            }
        } catch (CodedException e) {
        }
    }

    public static int countOf(int type) {
        return MailDatabase.countNewEmails(type);
    }

    public static int countInFolder(int folder, int deleteTag) {
        return MailDatabase.countEmails(String.valueOf(folder), String.valueOf(deleteTag));
    }

    public static int countByStatus(int status, int folder, int deleteTag) {
        return MailDatabase.countEmailsByStatus(status, folder, deleteTag);
    }

    public static List fetchMessages() throws ProtocolException {
        MessageIdParser rspParser = null;
        List filterList = null;
        try {
            rspParser = (MessageIdParser) new LookupRequest("Message").execute();
            filterList = rspParser.getMessageIdentities();
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            // A 407 whose autoLogin fails is rethrown, and other codes are swallowed. A swallowed
            // failure returns an empty list rather than null.
            if (407 == pe.code) {
                if (SessionManager.autoLogin()) {
                    filterList = fetchMessages();
                } else {
                    throw new ProtocolException(pe.code, pe.message);
                }
            }
        }
        return filterList == null ? Collections.EMPTY_LIST : filterList;
    }

    public static List queryAttachments(String mailId) {
        return MailDatabase.getAttachments(mailId);
    }

    public static void updateMark(MailItem item) {
        MailDatabase.updateEmailMark(item);
    }

    /**
     * folder is overwritten first. If hasSpace then fails, a ParseException is thrown and
     * nothing is saved.
     */
    public static void setStatusChecked(MailItem item, int flag) throws ParseException {
        item.folder = flag;
        if (!hasSpace(item)) {
            throw new ParseException();
        }
        saveItem(item);
    }

    /**
     * This removes the filter from the local store once the server has accepted it (see
     * deleteFilter).
     */
    public static void deleteStoredFilter(MailDraft filter) {
        MailDatabase.deleteFilter(filter);
    }

    public static void updateStatuses(List items) {
        MailDatabase.updateEmailStatuses(items);
    }

    public static int countTrashed() {
        return MailDatabase.countDeletedEmails();
    }

    public static int countUnreadSpam(int deleteTag) {
        return MailDatabase.countSpamEmails(deleteTag);
    }

    public static synchronized MailItem fetchItem(String orderId) throws NetworkException, ProtocolException, ParseException {
        MailItem retval;
        retval = null;
        try {
            // Already stored: it only reports the id as synced and returns null. Otherwise the
            // mail is fetched, checked for space, inserted, and reported only if the insert
            // returned true.
            if (!isStored(orderId)) {
                retval = new MailItem();
                retval.mailId = orderId;
                MailDataRequest request = new MailDataRequest(retval, false);
                MailResponseParser resParser = (MailResponseParser) request.execute();
                // 411 in the parsed reply means no mail was returned, so null is the result.
                if (resParser.getErrorCode() == 411) {
                    retval = null;
                } else {
                    retval = resParser.getMailDetails();
                    // The mail needs 1000 bytes of headroom: size 5000 requires at least 6000
                    // bytes available.
                    if (retval.size + 1000 > AppUtils.getAvailableStorageSize()) {
                        throw new ParseException();
                    } else if (insertItem(retval)) {
                        markSynced(orderId);
                    }
                }
            } else {
                markSynced(orderId);
                retval = null;
            }
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            retval = null;
            if (407 == pe.code) {
                if (SessionManager.autoLogin()) {
                    retval = fetchItem(orderId);
                }
            }
        } catch (NetworkException e2) {
            NetworkException ne = e2;
            // Code 9999 yields null instead of an error; any other network code is rethrown.
            if (ne.code != 9999) {
                throw ne;
            }
            retval = null;
        }
        return retval;
    }

    public static List querySmInfo(int begin, int limit) {
        return MailDatabase.getSminfoEmails(begin, limit);
    }

    public static void saveItem(MailItem item) {
        MailDatabase.replaceEmail(item);
    }

    public static void deleteFilter(MailDraft filter) throws ProtocolException {
        try {
            FolderParser rspParser = (FolderParser) new SettingsRequest(filter).execute();
            deleteStoredFilter(filter);
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407 || !SessionManager.autoLogin()) {
                throw pe;
            } else {
                deleteFilter(filter);
            }
        }
    }

    public static void moveToTrash(List items) {
        MailDatabase.moveEmailsToDeleted(items);
    }

    public static int countUnreadSmInfo() {
        return MailDatabase.countUnreadSminfoEmails();
    }

    public static List queryFilters(int type) {
        return MailDatabase.getFiltersByType(type);
    }

    /**
     * Attachments are loaded before the request is built so that their bytes are sent. After
     * sending, a replied-to original found locally is marked replied and forwarded with this item. It
     * is removed if its sentStatus is 2, and its flags are updated otherwise.
     */
    public static void sendItem(MailItem item) throws ProtocolException, ParseException, IOException {
        try {
            loadAttachments(item);
            MailSendRequest sendRequest = new MailSendRequest(item);
            AccountParser resParser = (AccountParser) sendRequest.execute();
            item.sentStatus = 1;
            if (item.originalId != null) {
                MailItem item1 = queryItem(item.originalId);
                if (item1 != null) {
                    item.replied = true;
                    item1.replied = true;
                    item.forwarded = true;
                    item1.forwarded = true;
                    if (item1.sentStatus == 2) {
                        ArrayList delList = new ArrayList();
                        delList.add(item1.mailId);
                        removeAll(delList);
                    } else {
                        updateFlags(item1);
                    }
                }
            }
            // The item is saved in folder 2 only if hasSpace passes. Otherwise ParseException
            // reaches the caller.
            setStatusChecked(item, 2);
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407 || !SessionManager.autoLogin()) {
                throw pe;
            }
            sendItem(item);
        }
    }

    /**
     * This stores a filter locally. refreshFilters calls it for each filter returned by the
     * server.
     */
    private static void storeFilter(MailDraft item) {
        MailDatabase.insertFilter(item);
    }

    public static void refreshItem(String orderId) throws ProtocolException {
        MailItem item = new MailItem();
        item.mailId = orderId;
        MailDataRequest dataRequest = new MailDataRequest(item, true);
        try {
            MailResponseParser resParser = (MailResponseParser) dataRequest.execute();
            MailItem mailItem = resParser.getMailByIdentity(orderId);
            // The stored body is updated only when the server returned this mail with raw content.
            // Codes other than 407 are swallowed.
            if (mailItem != null && mailItem.raw != null) {
                MailDatabase.updateEmailBody(orderId, mailItem.raw, mailItem.html);
            }
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407) {
                if (SessionManager.autoLogin()) {
                    refreshItem(orderId);
                }
            }
        }
    }

    public static void restoreItems(List items) {
        MailDatabase.restoreEmails(items);
    }

    public static int countSmInfo() {
        return MailDatabase.countSminfoEmails();
    }

    public static List search(String subType) {
        return MailDatabase.searchEmails(subType);
    }

    /**
     * Estimates the stored size from string lengths in chars, a fixed 32, the raw bytes, and per
     * attachment its string lengths plus 24. It needs the result plus 1000 to be strictly below
     * free space. mailId and account must be non-null, while the other fields may be null.
     * Example: mailId of 10 chars, account of 15, subject of 20, raw of 100 bytes and the rest
     * null gives 10+15+20+32+100 = 177, so more than 1177 must be free.
     */
    public static boolean hasSpace(MailItem item) {
        int itemSize = 0;
        if (item == null) {
            return false;
        }
        int itemSize2 = itemSize + item.mailId.toCharArray().length;
        int itemSize3 = itemSize2 + item.account.toCharArray().length;
        int itemSize4 = itemSize3 + (item.subject != null ? item.subject.toCharArray().length : 0);
        int itemSize5 = itemSize4 + (item.fromAddr != null ? item.fromAddr.toCharArray().length : 0);
        int itemSize6 = itemSize5 + (item.toAddr != null ? item.toAddr.toCharArray().length : 0);
        int itemSize7 = itemSize6 + (item.cc != null ? item.cc.toCharArray().length : 0);
        int itemSize8 = itemSize7 + (item.bcc != null ? item.bcc.toCharArray().length : 0);
        int itemSize9 = itemSize8 + (item.replyAddr != null ? item.replyAddr.toCharArray().length : 0);
        int itemSize10 = itemSize9 + 32 + (item.raw != null ? item.raw.length : 0);
        if (item.attachments != null) {
            Iterator iterator = item.attachments.iterator();
            while (iterator.hasNext()) {
                MailInfo _info = (MailInfo) iterator.next();
                itemSize10 += (_info.email != null ? _info.email.toCharArray().length : 0) + (_info.name != null ? _info.name.toCharArray().length : 0) + (_info.summary != null ? _info.summary.toCharArray().length : 0) + (_info.storage != null ? _info.storage.toCharArray().length : 0) + (_info.uri != null ? _info.uri.toCharArray().length : 0) + 24;
            }
        }
        // Strictly less than, while fetchItem passes when the two are equal.
        return itemSize10 + 1000 < AppUtils.getAvailableStorageSize();
    }

    public static int countUnreadMarked() {
        return MailDatabase.countUnreadMarkedEmails();
    }

    public static void updateFlags(MailItem item) {
        MailDatabase.updateEmailFlags(item);
    }

    private static boolean isStored(String mailId) {
        return MailDatabase.emailExists(mailId);
    }

    public static int countMarkedInbox() {
        return MailDatabase.countMarkedInbox();
    }

    /**
     * An attachment with a blank summary is read from its storage path. A non-blank summary gets
     * an empty array instead, and summary must be non-null.
     */
    private static void loadAttachments(MailItem item) throws IOException {
        if (item.attachments != null && item.attachments.size() > 0) {
            Iterator iterator = item.attachments.iterator();
            while (iterator.hasNext()) {
                MailInfo mailInfo = (MailInfo) iterator.next();
                // attachments that already carry data are left as they are
                if (mailInfo.data != null && mailInfo.data.length > 0) {
                    continue;
                }
                if (mailInfo.summary.trim().length() == 0) {
                    mailInfo.data = readFile(mailInfo.storage, mailInfo.length);
                } else {
                    mailInfo.data = new byte[0];
                }
            }
        }
    }

    /**
     * Sends the mail id back to the server on its own request; no result is read.
     */
    private static void markSynced(String mailId) {
        MessageRequest request = new MessageRequest(mailId);
        request.execute();
    }

    /**
     * The local filter table is cleared and refilled only when the server returns at least one
     * filter. Codes other than 407, and a 407 whose login fails, end the call without an error.
     */
    public static void refreshFilters() throws ProtocolException {
        try {
            MailResponseParser resParser = (MailResponseParser) new MailDataRequest(new MailDraft()).execute();
            List dataItems = resParser.getFilters();
            if (dataItems.size() > 0) {
                resetCache();
                for (int i = 0; i < dataItems.size(); i++) {
                    storeFilter((MailDraft) dataItems.get(i));
                }
            }
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407 && SessionManager.autoLogin()) {
                refreshFilters();
            }
        }
    }

    public static void resetCache() {
        MailDatabase.clearFilters();
    }

    public static void compact() {
        MailDatabase.clearEmails();
    }

    /**
     * Turns each update token, ignoring case, into one changed flag on a fresh NotifySettings, and
     * tokens it does not know are skipped. Returns null when a 407 cannot be cleared by autoLogin.
     */
    public static NotifySettings loadSettings() throws ProtocolException {
        NotifySettings setting = null;
        try {
            SyncRequest request = new SyncRequest();
            UpdateParser rspParser = (UpdateParser) request.execute();
            List dataItems = rspParser.getUpdates();
            setting = new NotifySettings();
            Iterator iterator = dataItems.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                if ("N:message".equalsIgnoreCase(s)) {
                    setting.setMessageChanged(true);
                } else if ("N:account".equalsIgnoreCase(s)) {
                    setting.setAccountChanged(true);
                } else if ("N:capabilityconfig".equalsIgnoreCase(s)) {
                    setting.setCapabilityConfigChanged(true);
                } else if ("N:configuration".equalsIgnoreCase(s)) {
                    setting.setConfigurationChanged(true);
                } else if ("N:filter".equalsIgnoreCase(s)) {
                    setting.setFilterChanged(true);
                }
            }
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407) {
                throw pe;
            } else if (SessionManager.autoLogin()) {
                return loadSettings();
            }
        }
        return setting;
    }
}
