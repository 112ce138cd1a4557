/*
 * Handles the account's session with the mail servers. login locates a node server when needed,
 * sends the login request and spreads the reply over the account list, preferences, database and
 * profile. Registration only stores server settings and does not log in. The two refresh calls
 * recover from code 407 by logging in again with the stored account and retrying. All state lives
 * in static stores, so the ticket is set only when a login reply arrives.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.g.AnonymousRegisterRequest;
import com.sina.free.sm.pro.g.LocateRequest;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.g.RefreshRequest;
import com.sina.free.sm.pro.g.RegisterRequest;
import com.sina.free.sm.pro.g.StatusRequest;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.LabelValue;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.net.TunnelConnection;
import com.sina.free.sm.pro.response.ConfigResponseParser;
import com.sina.free.sm.pro.response.LoginParser;
import com.sina.free.sm.pro.response.MailResponseParser;
import com.sina.free.sm.pro.response.ServerInfoParser;
import com.sina.free.sm.pro.response.ServerSettingsParser;
import com.sina.free.sm.pro.response.UpgradeParser;

/**
 * The login session: the account and the logged-in flag live in the "user" preferences, the
 * ticket in TunnelConnection.sessionKey. Server error codes reach the callers as ProtocolException.
 */
public class SessionManager {

    /** The stored session account, or null. */
    public static Credentials getAccount() {
        return PreferenceStore.loadAccount();
    }

    public static boolean isLoggedIn() {
        // Both the online flag and a stored account are required, so setOnline(false) makes this
        // false while the account stays stored.
        return PreferenceStore.isInitialized() && getAccount() != null;
    }

    public static void setOnline(boolean online) {
        PreferenceStore.setInitialized(online);
    }

    /**
     * Finds the node server through the center server when none is stored, logs in and stores
     * what the login returns: ticket, accounts, capabilities, channels, settings, filters and the
     * account itself.
     */
    public static boolean login(Credentials account) throws ProtocolException, NetworkException {
        // The node server is located once and then kept, so later logins reuse the stored config
        // and skip the locate request.
        if (AppUtils.getServerConfig() == null) {
            AppUtils.saveServerConfig(((ServerInfoParser) new LocateRequest(account).execute()).getServerInfo());
        }
        ConfigResponseParser result = (ConfigResponseParser) new RefreshRequest(account).execute();
        // A login that throws before this line leaves the old ticket and the previously stored
        // data in place.
        TunnelConnection.sessionKey = result.getTicket();
        // The account list is emptied first so that it holds exactly the accounts in this reply,
        // with no stale entries.
        AccountManager.clearAll();
        for (Object contact : result.getAccounts()) {
            AccountManager.addAccount((Contact) contact);
        }
        PreferenceStore.saveCapabilities(result.getCapabilities());
        // The channels are likewise replaced as a whole.
        MailDatabase.clearChannels();
        MailDatabase.insertChannels(result.getChannels());
        ProfileHelper.setProfile(result.getConfiguration());
        MailDataFacade.resetCache();
        for (Object filter : result.getFilters()) {
            MailDatabase.insertFilter((MailDraft) filter);
        }
        // The account is stored last, so getAccount returns it only after all the other login data
        // has been saved.
        PreferenceStore.saveAccount(account);
        // This never returns false; every failure arrives as an exception.
        return true;
    }

    /** Logs the stored account in again; false when there is none. */
    public static boolean autoLogin() throws ProtocolException, NetworkException {
        Credentials account = getAccount();
        return account != null && login(account);
    }

    public static void logout() {
        // An empty Credentials is stored rather than nothing. The server config, the client
        // session id and the ticket are then all reset.
        PreferenceStore.saveAccount(new Credentials());
        AppUtils.resetConfig();
        ShangmailClient.setSessionId(null);
        TunnelConnection.sessionKey = null;
    }

    /** A new anonymous account from the center server, marked anonymous; not logged in yet. */
    public static Credentials registerAnonymous() {
        LoginParser result = (LoginParser) new AnonymousRegisterRequest().execute();
        AppUtils.saveServerConfig(result.getServerSettings());
        Credentials account = result.getCredentials();
        // This flag lets registerAccount later send this account's login name and secret along
        // with the new account.
        account.anonymous = true;
        return account;
    }

    /** Registers a user, carrying over the current anonymous account when there is one. */
    public static void registerAccount(Credentials account) throws ProtocolException, NetworkException {
        Credentials anonymous = getAccount();
        // Only a stored account flagged as anonymous is carried over; in every other case the
        // plain request is used.
        RegisterRequest request = anonymous != null && anonymous.anonymous
                ? new RegisterRequest(account, anonymous.loginName, anonymous.secret)
                : new RegisterRequest(account);
        // Only the server settings from the reply are kept, so the caller still has to log in
        // afterwards.
        AppUtils.saveServerConfig(((ServerSettingsParser) request.execute()).getServerSettings());
    }

    /** Sends the device profile; the reply tells of an upgrade. */
    public static UpgradeParser fetchUserInfo() throws ProtocolException, NetworkException {
        try {
            return (UpgradeParser) new StatusRequest().execute();
        } catch (ProtocolException e) {
            // Code 407 triggers an auto-login and a fresh attempt. Any other code, or having no
            // stored account, rethrows the original error. An exception from the auto-login itself
            // propagates in its place.
            if (e.code == 407 && autoLogin()) {
                return fetchUserInfo();
            }
            throw e;
        }
    }

    public static void refreshSettings() throws ProtocolException, NetworkException {
        try {
            PreferenceStore.saveCapabilities(
                    ((MailResponseParser) new MailDataRequest(new LabelValue()).execute()).getCapabilities());
        } catch (ProtocolException e) {
            // Uses the same recovery as fetchUserInfo, written as a rethrow unless the code is 407
            // and the auto-login succeeded.
            if (e.code != 407 || !autoLogin()) {
                throw e;
            }
            refreshSettings();
        }
    }
}
