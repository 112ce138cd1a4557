/*
 * Keeps a static cache of mail accounts keyed by address, filled lazily from MailDatabase by
 * loadIfNeeded and kept in step with the database by addAccount, removeByAddress and clearAll.
 * Remote operations send a request first and change local state only after it succeeds. A 407
 * reply makes most of them call SessionManager.autoLogin and, if that returns true, run the whole
 * method again. reloadAccounts replaces the local list with the server's whenever the reply holds
 * at least one account, and createAccount and updateAccount both call it.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.f.ServerException;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.g.ConfigRequest;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.g.MailSendRequest;
import com.sina.free.sm.pro.g.SettingsRequest;
import com.sina.free.sm.pro.response.AccountParser;
import com.sina.free.sm.pro.response.MailResponseParser;
import com.sina.free.sm.pro.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountManager {
    private static final String tag = AccountManager.class.getSimpleName();
    /**
     * Maps each account address to its contact. It is read by every lookup, and only addAccount,
     * removeByAddress, clearAll and loadIfNeeded change it.
     */
    private static final Map<String, Contact> accountMap = new HashMap<>();
    /**
     * Set once the database has been read. clearAll does not reset it, so after a clear the empty
     * map still counts as loaded and addAccount writes into it directly.
     */
    private static boolean loaded = false;

    /**
     * Scans every cached contact and compares its id field with the argument, not the map key.
     * Returns null when none match.
     */
    public static Contact findByEmail(String email) {
        loadIfNeeded();
        for (Map.Entry<String, Contact> entry : accountMap.entrySet()) {
            if (entry.getValue().id.equals(email)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Empties the database table and the cache but leaves loaded set, so no database reload
     * follows.
     */
    public static void clearAll() {
        MailDatabase.clearAccounts();
        accountMap.clear();
    }

    public static void setAddAccountMode(int mode) {
        PreferenceStore.setAddEmailAccMode(mode);
    }

    /**
     * ensureSingleDefault runs before the insert, so a second default account is stored with
     * defaultSet false. Before the first load the cache is left alone, because loadIfNeeded will
     * read the new row from the database later.
     */
    public static void addAccount(Contact account) {
        Contact acc = ensureSingleDefault(account);
        MailDatabase.insertAccount(acc);
        if (loaded) {
            accountMap.put(account.address, acc);
        }
    }

    /**
     * A duplicate address fails with ServerException -1 before any request is sent. On a 407 the
     * stored account logs in again and the call retries, still using the caller's contact; with no
     * stored account the 407 is thrown. A 414 reloads the account list from the server instead of
     * failing.
     */
    public static void createAccount(Contact contact, boolean autoLogin) throws ProtocolException, ServerException {
        ProtocolException pe;
        Contact acc = contact;
        try {
            if (hasAccount(contact.address)) {
                throw new ServerException(-1, AppUtils.getString(R.string.email_account_exists));
            }
            MailSendRequest accReq = new MailSendRequest(contact, autoLogin);
            acc = ((AccountParser) accReq.execute()).getAccountDetails();
            addAccount(acc);
            return;
        } catch (ProtocolException e) {
            ProtocolException pe2 = e;
            pe = pe2;
        }
        // Both conditions must hold for a retry. A 407 whose login fails drops to the final branch
        // and is rethrown.
        if (pe.code == 407 && SessionManager.autoLogin()) {
            createAccount(acc, autoLogin);
            return;
        } else if (pe.code == 414) {
            reloadAccounts();
            return;
        } else {
            throw new ProtocolException(pe.code, pe.message);
        }
    }

    /**
     * Copies the cached contacts into a new list in HashMap iteration order, so changing the list
     * does not change the cache.
     */
    public static List listAccounts() {
        loadIfNeeded();
        List resp = new ArrayList();
        for (Map.Entry<String, Contact> entry : accountMap.entrySet()) {
            resp.add(entry.getValue());
        }
        return resp;
    }

    /**
     * Exact, case-sensitive key lookup on the address.
     */
    public static boolean hasAccount(String email) {
        loadIfNeeded();
        return accountMap.containsKey(email);
    }

    /**
     * The local row and cache entry are removed only after the server accepts the request. After a
     * 407 and a successful autoLogin the whole call, request included, is repeated.
     */
    public static void removeAccount(Contact account) throws ProtocolException {
        try {
            SettingsRequest lstReq = new SettingsRequest(account);
            lstReq.execute();
            removeByAddress(account.address);
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407 || !SessionManager.autoLogin()) {
                throw new ProtocolException(pe.code, pe.message);
            } else {
                removeAccount(account);
            }
        }
    }

    /**
     * Comes from the current session's loginName, not from the cache.
     */
    public static String getDefaultAddress() {
        return SessionManager.getAccount().loginName;
    }

    /**
     * Changes local state only; nothing is sent to the server.
     */
    public static void removeByAddress(String email) {
        MailDatabase.deleteAccount(email);
        accountMap.remove(email);
    }

    /**
     * Non-hosted accounts that were marked default have the flag cleared and sent again before the
     * list is reloaded.
     */
    public static void updateAccount(Contact account) throws ProtocolException {
        Logger.debug(tag, "updateRemoteEmailAccount");
        ConfigRequest configReq = new ConfigRequest(account);
        try {
            configReq.execute();
            if (isHostedAddress(account.address)) {
                reloadAccounts();
            } else {
                if (account.defaultSet) {
                    account.defaultSet = false;
                    new ConfigRequest(account).execute();
                }
                reloadAccounts();
            }
        } catch (NetworkException e) {
            throw e;
        } catch (ProtocolException e2) {
            ProtocolException pe = e2;
            if (pe.code != 407 || !SessionManager.autoLogin()) {
                throw pe;
            }
            updateAccount(account);
        }
    }

    /**
     * Inverts the cache into display name to address. If two accounts share a name, only the one
     * iterated last is kept.
     */
    public static Map getAddressMap() {
        loadIfNeeded();
        Map addressMap = new HashMap();
        for (Map.Entry<String, Contact> entry : accountMap.entrySet()) {
            addressMap.put(entry.getValue().name, entry.getKey());
        }
        return addressMap;
    }

    public static Contact getContact(String email) {
        loadIfNeeded();
        return (Contact) accountMap.get(email);
    }

    /**
     * Checks the cached accounts only when the item claims to be default. One existing default is
     * enough to clear the item's flag, which is changed in place on the same object that is
     * returned.
     */
    private static Contact ensureSingleDefault(Contact item) {
        if (item.defaultSet) {
            Iterator iterator = listAccounts().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    if (((Contact) iterator.next()).defaultSet) {
                        item.defaultSet = false;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return item;
    }

    /**
     * An empty server list leaves the database and cache as they are. Otherwise every entry goes
     * through addAccount after the clear, so only the first default in the reply keeps its flag. A
     * 407 whose autoLogin fails returns without an error.
     */
    public static void reloadAccounts() throws ProtocolException {
        try {
            MailResponseParser resParser = (MailResponseParser) new MailDataRequest(new Contact()).execute();
            List accounts = resParser.getAccounts();
            if (accounts.size() > 0) {
                clearAll();
                Iterator it = accounts.iterator();
                while (it.hasNext()) {
                    addAccount((Contact) it.next());
                }
            }
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code != 407) {
                throw new ProtocolException(pe.code, pe.message);
            } else if (SessionManager.autoLogin()) {
                reloadAccounts();
            }
        }
    }

    public static boolean isHostedAddress(String address) {
        int index = address.lastIndexOf("@");
        if (-1 != index && address.substring(index).toLowerCase().equals("@hosted.example")) {
            return true;
        }
        return false;
    }

    public static int getAddAccountMode() {
        return PreferenceStore.getAddEmailAccMode();
    }

    /**
     * Runs the database read only on the first call. Rows that share an address overwrite each
     * other, and the last one wins.
     */
    private static void loadIfNeeded() {
        if (!loaded) {
            Iterator iterator = MailDatabase.getAccounts().iterator();
            while (iterator.hasNext()) {
                Contact item = (Contact) iterator.next();
                accountMap.put(item.address, item);
            }
            loaded = true;
        }
    }
}
