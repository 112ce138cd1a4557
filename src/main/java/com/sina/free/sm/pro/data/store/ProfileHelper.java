/*
 * Reads and writes the global sync settings and a quit flag in PreferenceStore, and moves those
 * settings to and from the server. syncProfile overwrites the local settings with the server's,
 * and uploadProfiles sends local settings up. Both repeat after a 407 once autoLogin succeeds.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.g.ConfigRequest;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.response.MailResponseParser;

public class ProfileHelper {
    public static SyncSettings getProfile() {
        return PreferenceStore.loadGlobalConfig();
    }

    public static void setFlag(boolean flag) {
        PreferenceStore.setQuit(flag);
    }

    public static void setProfile(SyncSettings item) {
        PreferenceStore.saveGlobalConfig(item);
    }

    /**
     * Only the first argument is sent, so at least one profile is required. The retry passes the
     * same array again.
     */
    public static void uploadProfiles(SyncSettings... profiles) throws ProtocolException {
        try {
            new ConfigRequest(profiles[0]).execute();
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407 && SessionManager.autoLogin()) {
                uploadProfiles(profiles);
            } else {
                throw pe;
            }
        }
    }

    /**
     * Codes other than 407, and a 407 whose login fails, leave the stored settings untouched with
     * no error.
     */
    public static void syncProfile() throws ProtocolException {
        try {
            MailResponseParser rspParser = (MailResponseParser) new MailDataRequest(new SyncSettings()).execute();
            setProfile(rspParser.getConfiguration());
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407 && SessionManager.autoLogin()) {
                syncProfile();
            }
        }
    }

    /**
     * Reads and clears the flag under the class lock, so of two concurrent callers at most one
     * sees true.
     */
    public static synchronized boolean takeFlag() {
        boolean wasQuit;
        synchronized (ProfileHelper.class) {
            wasQuit = PreferenceStore.isQuit();
            if (wasQuit) {
                setFlag(false);
            }
        }
        return wasQuit;
    }

    public static void reset() {
        PreferenceStore.clearGlobalConfig();
    }
}
