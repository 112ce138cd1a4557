/*
 * Typed getters and setters over three SharedPreferences files. "user" holds account, server
 * address, heartbeat and app flags; the package's "<package>_preferences" file holds global sync
 * settings; "capability" holds label/value pairs. init opens all three and also sets the shared
 * context, so it must run before any other method, or the static preference fields are null. Every
 * write here uses commit, which saves before returning.
 */
package com.sina.free.sm.pro.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.LabelValue;
import com.sina.free.sm.pro.model.MxmlServer;
import com.sina.free.sm.pro.model.SyncSettings;

import java.util.Iterator;
import java.util.List;

public final class PreferenceStore extends AppContextHolder {
	private static final String TAG = PreferenceStore.class.getSimpleName();
	private static SharedPreferences userPrefs;
	private static SharedPreferences globalPrefs;
	private static SharedPreferences capabilityPrefs;
	private static String prefsName;
	
	/**
	 * init preference store
	 * 
	 * @param appContext
	 *            application context
	 */
	public static void init(Context appContext) {
		// Writes the same shared field that AppUtils.init sets.
		context = appContext;
		// packageName + "_preferences" is the name of Android's default shared preferences file,
		// so values written through PreferenceManager's default preferences are read here as well.
		prefsName = context.getPackageName() + "_preferences";
		userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		globalPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		capabilityPrefs = context.getSharedPreferences("capability", Context.MODE_PRIVATE);
	}

	public static int getAddEmailAccMode() {
		return userPrefs.getInt("AddEmailAccMode", 1);
    }
    
    public static void setAddEmailAccMode(int nMode) {
        userPrefs.edit().putInt("AddEmailAccMode", nMode).commit();
    }

	public static boolean isQuit() {
		return userPrefs.getBoolean("quit", false);
    }
    
    public static void setQuit(boolean bValue) {
        userPrefs.edit().putBoolean("quit", bValue).commit();
    }

	/**
	 * mark whether application initialized
	 * 
	 * @param initialized
	 *            true if the application initialized
	 */
	public static void setInitialized(boolean initialized) {
		userPrefs.edit().putBoolean("Initialized", initialized).commit();
	}

	public static boolean isInitialized() {
		return userPrefs.getBoolean("Initialized", false);
	}

	public static int getHeartbeatInterval() {
		return userPrefs.getInt("HB_INTERVAL", 300);
	}

	public static void setHeartbeatInterval(int heartbeat) {
		userPrefs.edit().putInt("HB_INTERVAL", heartbeat).commit();
	}

	public static void saveAccount(Credentials account) {
		// A null account is ignored; the anonymous flag is stored under the key "anonymous".
		if (account != null) {
			userPrefs.edit().putString("username", account.loginName)
					.putString("password", account.secret)
					.putBoolean("anonymous", account.anonymous).commit();
		}
	}

	public static Credentials loadAccount() {
		// Returns null, not an empty Credentials, when the stored username is empty or only
		// whitespace, for example before any saveAccount. mode defaults to "0", since saveAccount
		// writes no "mode" key.
		Credentials account = new Credentials();
		account.loginName = userPrefs.getString("username", "");
		account.secret = userPrefs.getString("password", "");
		account.mode = userPrefs.getString("mode", "0");
		account.anonymous = userPrefs.getBoolean("anonymous", false);
		if (account.loginName.trim().length() == 0) {
			account = null;
		}
		return account;
	}
	/**
	 * name (the tunnel host) is not written; loadServerConfig fills it from "host".
	 */
	public static void saveServerConfig(MxmlServer serverConfig) {
		if (serverConfig != null) {
			userPrefs.edit().putString("host", serverConfig.host)
					.putInt("port", serverConfig.port)
					.putInt("tun_port", serverConfig.tunnelPort).commit();
		}
	}

	public static MxmlServer loadServerConfig() {
		MxmlServer serverConfig = new MxmlServer();
		// host and name both come from the same "host" key. port defaults to 80 and tunnelPort to
		// 443 when absent.
		serverConfig.host = userPrefs.getString("host", null);
		serverConfig.port = userPrefs.getInt("port", 80);
		serverConfig.name = userPrefs.getString("host", null);
		serverConfig.tunnelPort = userPrefs.getInt("tun_port", 443);

		// A missing host means no server was saved, so null is returned even though the ports have
		// defaults.
		if (serverConfig.host == null)
			return null;

		return serverConfig;
	}

	public static void resetServerConfig() {
		// Overwrites host, port and tun_port with whatever a new MxmlServer holds.
		saveServerConfig(new MxmlServer());
	}
	
	/**
	 * Key names must match loadGlobalConfig exactly. download, filterType, syncMode and keepMails are
	 * stored as strings and parsed back there.
	 */
	public static void saveGlobalConfig(SyncSettings globalConfig) {
		// Writes only these keys. ringtone, deleteConfirm, storagePath, verified, the notify flags
		// and startOnBoot are read by loadGlobalConfig but not saved here.
		globalPrefs.edit().putBoolean("global_working_time_always_online",globalConfig.workTimeOnly)
				.putInt("global_working_time_start_time", globalConfig.workStart)
				.putInt("global_working_time_end_time", globalConfig.workEnd)
				.putInt("global_working_day", globalConfig.workDays)
				.putString("global_download", String.valueOf(globalConfig.download))
				.putString("global_filter_type", String.valueOf(globalConfig.filterType))
				.putString("global_check_frequency", String.valueOf(globalConfig.syncMode))
				.putString("global_keep_mails", String.valueOf(globalConfig.keepMails))
				.putBoolean("global_use_signature", globalConfig.useSignature)
				.putString("global_signature", globalConfig.signature)
				.putBoolean("global_autoreply", globalConfig.autoReply)
				.putInt("global_accountlimit", globalConfig.maxItems)
				.putBoolean("global_selfbcc", globalConfig.selfBcc)
				.putBoolean("global_html_mails", globalConfig.htmlMails)
				.commit();
    }
    
    public static void clearGlobalConfig() {
        // Removes every key in the global file, so the next loadGlobalConfig returns all defaults.
        globalPrefs.edit().clear().commit();
    }

	public static SyncSettings loadGlobalConfig() {
		SyncSettings globalConfig = new SyncSettings();

		try {
			// Defaults apply to keys that were never written, for example workStart 480 and
			// workEnd 1200.
			globalConfig.workTimeOnly = globalPrefs.getBoolean("global_working_time_always_online", false);
			globalConfig.workStart = globalPrefs.getInt("global_working_time_start_time",480);
			globalConfig.workEnd = globalPrefs.getInt("global_working_time_end_time",1200);
			globalConfig.workDays = globalPrefs.getInt("global_working_day",127);
			// These four values are stored as strings, so a non-numeric value throws
			// NumberFormatException. For example, "abc" under global_download stops reading at
			// that point, and filterType onward keep their SyncSettings defaults.
			globalConfig.download = Integer.parseInt(globalPrefs.getString("global_download", "2"));
			globalConfig.filterType = Integer.parseInt(globalPrefs.getString("global_filter_type", "0"));
			globalConfig.syncMode = Integer.parseInt(globalPrefs.getString("global_check_frequency", "1"));
			globalConfig.keepMails = Integer.parseInt(globalPrefs.getString("global_keep_mails", "0"));
			// Takes the default signature from resources through AppUtils.getString, which uses
			// the shared context set by init.
			globalConfig.signature = globalPrefs.getString("global_signature", AppUtils.getString(R.string.default_signature_text));
			globalConfig.useSignature = globalPrefs.getBoolean("global_use_signature", true);
			globalConfig.autoReply = globalPrefs.getBoolean("global_autoreply", false);
			globalConfig.selfBcc = globalPrefs.getBoolean("global_selfbcc", false);
			globalConfig.ringtone = globalPrefs.getString("global_mail_notify_ringtone", null);
			globalConfig.deleteConfirm = globalPrefs.getBoolean("global_delete_confirm", true);
			globalConfig.storagePath = globalPrefs.getString("global_attachments_storage", "/sdcard/SinaFreeMail");
			globalConfig.htmlMails = globalPrefs.getBoolean("global_html_mails", true);
			
			// verified is read from the "global_receive_mail_during_paused" key.
			globalConfig.verified = globalPrefs.getBoolean("global_receive_mail_during_paused", true);
			globalConfig.notifySound = globalPrefs.getBoolean("global_mail_notify_sound", true);
			globalConfig.notifyVibrate = globalPrefs.getBoolean("global_mail_notify_vibration", false);
			globalConfig.notifyLed = globalPrefs.getBoolean("global_mail_notify_led", true);
			globalConfig.startOnBoot = globalPrefs.getBoolean("global_system_startup", true);
			globalConfig.maxItems = globalPrefs.getInt("global_accountlimit", 2);
		}
		catch (Exception e) {
            // keep the values read so far, defaults for the rest
        }
        
        return globalConfig;
    }
    
    public static void saveCapabilities(List list) {
        // A null or empty list leaves the stored capabilities untouched instead of clearing them.
        if(list == null || list.size() <= 0) return;
        SharedPreferences.Editor editor = capabilityPrefs.edit();
        // Clearing before the puts makes the file hold exactly this list; with duplicate labels,
        // the last value wins.
        editor.clear();
        for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            // Every element must be a LabelValue. Any other type throws ClassCastException before
            // commit, so nothing is saved.
            LabelValue entry = (LabelValue)iterator.next();
            editor.putString(entry.label, entry.value);
        }

        editor.commit();
    }
}
