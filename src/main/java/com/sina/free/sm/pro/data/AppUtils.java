/*
 * Static application helpers built on the Context shared through AppContextHolder. startApp
 * launches a StartupThread that marks the app as started, turns on broadcast receivers and
 * requests a mail check. stopApp undoes this: it disables receivers, cancels everything held by
 * AppHolder, closes the mail database and asks the check service to stop. The remaining methods
 * read device, network, APN, storage and locale facts, mostly to fill a DeviceInfo, and pass
 * server settings through to PreferenceStore. init must run first, since most methods dereference
 * the shared context.
 */
package com.sina.free.sm.pro.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.SinaMail;
import com.sina.free.sm.pro.android.receiver.CheckEmailExpireReceiver;
import com.sina.free.sm.pro.android.receiver.ConfigChangeReceiver;
import com.sina.free.sm.pro.android.receiver.ConnStateReceiver;
import com.sina.free.sm.pro.android.receiver.PushEventReceiver;
import com.sina.free.sm.pro.android.receiver.WorkDayReceiver;
import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.reminder.AppHolder;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.Apn;
import com.sina.free.sm.pro.model.DeviceInfo;
import com.sina.free.sm.pro.model.MxmlServer;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.TimeUtils;

import java.io.File;
import java.util.Locale;

public class AppUtils extends AppContextHolder {
    private static final String TAG = AppUtils.class.getName();

    /**
     * Package-private so that StartupThread can set it. startApp, stopApp and isRunning all read
     * it.
     */
    static boolean started = false;
    private static boolean exiting = false;

    /**
     * Starts a thread only while started is false. The flag is set by the thread itself, not here,
     * so isRunning stays false until that thread has begun running.
     */
    public static synchronized void startApp() {
        if (!started) {
            new StartupThread().start();
        }
    }

    /**
     * Does nothing unless started is true. It clears the flag before teardown, so isRunning
     * already reports false while receivers are disabled, AppHolder work is cancelled and the
     * database is closed. Asking SinaMailCheckService to stop is the last step.
     */
    public static synchronized void stopApp() {
        if (!started) {
            return;
        }

        exiting = false;

        started = false;

        disableReceivers();

        AppHolder.getInstance().cancelAll();
        MailDatabase.closeDatabase();

        ProfileHelper.setFlag(true);

        SinaMailCheckService.requestStop(context, "application exit");
    }

    /**
     * Enables each receiver component through PackageManager, and the system keeps that setting
     * across restarts. DONT_KILL_APP keeps the change from killing the running process.
     */
    public static void enableReceivers() {
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(new ComponentName(context,
						ConnStateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						CheckEmailExpireReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						ConfigChangeReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						WorkDayReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						PushEventReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Puts receivers into the disabled state with the same flags used for enabling, so they get no
     * broadcasts until enableReceivers runs again.
     */
    public static void disableReceivers() {
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(new ComponentName(context,
						ConnStateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						CheckEmailExpireReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						ConfigChangeReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context,
						WorkDayReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void resetConfig() {
        PreferenceStore.resetServerConfig();
    }   

    public static void saveServerConfig(MxmlServer serverConfig) {
        PreferenceStore.saveServerConfig(serverConfig);
    }

    public static boolean isRunning() {
        return started;
    }

    /**
     * Compares lowercase language codes from the resource configuration locale, so zh_CN and zh_TW
     * both count as Chinese. buildDeviceInfo reads Locale.getDefault() instead.
     */
    public static boolean isChineseLocale() {
        Locale locale = context.getResources().getConfiguration().locale;

        return locale.getLanguage().toLowerCase().equals(Locale.CHINESE.getLanguage().toLowerCase());
    }

    /**
     * get the specified string for application resources
     * 
     * @param id
     *            id of the specified string
     * @return the specified string
     */
    public static String getString(final int id) {
        return context.getString(id);
    }

    /**
     * initialize application specified resource.
     * 
     * @param appContext
     *            application context.
     */
    public static void init(Context appContext) {
        // Must be called before the context-based methods here; until then context is null and
        // those calls throw NullPointerException.
        context = appContext;
    }

    /**
     * get device info
     */
    public static DeviceInfo buildDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();

        // networkType stays unset when there is no active network. Otherwise it is "WIFI" for a
        // WiFi type name, else the current APN's toString(), or "" when no APN could be read.
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null) {
            Apn apn = AppUtils.getCurrentApn();
            String apnName = "";
            if (apn != null)
                apnName = apn.toString();

            deviceInfo.networkType = info.getTypeName().equals("WIFI") ? "WIFI" : apnName;
        }
        deviceInfo.osName = "Android";
        deviceInfo.platform = "Android";
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.clientVersion = getString(R.string.releaseVersion);
        deviceInfo.model = Build.MODEL;
        deviceInfo.charset = "UTF-8";

        Locale locale = Locale.getDefault();
        // Locale.CHINA and Locale.CHINESE share the language "zh", so any zh locale gives "0", for
        // example zh_TW as well as zh_CN. Every other language gives "1".
        deviceInfo.languageType = (locale.getLanguage().equals(Locale.CHINA.getLanguage())
                        || locale.getLanguage().equals(Locale.CHINESE.getLanguage())) ? "0"
                        : "1";

        // Example: the default locale en_US gives "en_US", and a locale with no country gives
        // "en_".
        deviceInfo.locale = locale.getLanguage() + "_" + locale.getCountry();

        deviceInfo.partnerId = getPartnerId();

        Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE)).
            getDefaultDisplay();

        // Width and height of the default display, for example 480*800.
        deviceInfo.resolution = display.getWidth() + "*" + display.getHeight();

        return deviceInfo;
    }

    public static String getDeviceId() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static long getAvailableStorageSize() {
        // Measures the internal data partition, not external storage.
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();

        // Both factors are long, so the product cannot overflow int: 1000000 blocks of 4096 bytes
        // give 4096000000 bytes.
        return availCount * blockSize;
    }

    public static boolean isStorageMounted() {
        // Besides checking the mount state, creates the profile's storagePath directory when it is
        // absent. true is returned even if mkdirs fails.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String profilePath = ProfileHelper.getProfile().storagePath;
            File file = new File(profilePath);
            if (!file.exists())
                file.mkdirs();

            return true;
        } else {
            return false;
        }
    }

    public static String getPartnerId() {
        return getString(R.string.partnerId);
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Equivalent to info != null && info.isConnected().
        return info != null ? info != null && info.isConnected() : false;
    }

    public static String getAppVersion() {
        String val = "unknown";
        try {
            // Uses the Java package of SinaMail as the application package name. Any failure, such
            // as that name not being found, leaves "unknown".
            val = context.getPackageManager().getPackageInfo(
							SinaMail.class.getPackage().getName(), 0).versionName;
        } catch (Exception e) {
            // ignore
        }
        return val;
    }

    public static MxmlServer getServerConfig() {
        return PreferenceStore.loadServerConfig();
    }

    public static String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info;
        try {
            // Any Throwable is logged and turned into null, so callers only have to test for null.
            info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (Throwable e) {
            Logger.debug(TAG, "");
            info = null;
        }
        return info;
    }

    public static Apn getCurrentApn() {
        Apn apn = null;
        Cursor c = null;
        try {
            String str1 = "content://telephony/carriers/preferapn";
            Uri uri1 = Uri.parse(str1);
            c = context.getContentResolver().query(uri1, null, null, null, null);
            if (c != null) {
                // only the first (preferred) row is read
                c.moveToNext();
                apn = new Apn();
                String temp = null;
                // A column missing from the cursor has index -1, and its field is left unset.
                int i = c.getColumnIndex("apn");
                if (i >= 0)
                    apn.apn = c.getString(i);
                int j = c.getColumnIndex("proxy");
                if (j >= 0)
                    apn.proxy = c.getString(j);
                int k = c.getColumnIndex("port");
                if (k >= 0) {
                    temp = c.getString(k);
                    // The port arrives as a string and is converted with TimeUtils.toInt.
                    apn.port = TimeUtils.toInt(temp);
                }
                int m = c.getColumnIndex("user");
                if (m >= 0)
                    apn.user = c.getString(m);
                int n = c.getColumnIndex("password");
                if (n >= 0)
                    apn.password = c.getString(n);
            }
        } catch (Throwable e) {
            // The exception is logged and the Apn built so far is still returned, so the result
            // may be non-null with some fields unset. It is null only when no cursor came back or
            // the failure came before the Apn was created.
            Logger.info(TAG, "get Current Apn An error has occurred", e);
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (c != null)
                c.close();
        }
        return apn;
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // True only for a connected network whose type name is exactly "WIFI"; mobile or
        // disconnected networks give false.
        return info != null && info.isConnected() ? info.getTypeName().equals("WIFI") : false;
    }

    static void sendErrorReport() throws InterruptedException {
        Logger.info(TAG, "Start SendErrorReport !");
        // Blocks the calling thread for ten seconds and then calls MailDataFacade.syncMail. An
        // interrupt during the wait propagates to the caller and skips the sync.
        Thread.sleep(10 * 1000);
        MailDataFacade.syncMail();
    }

}
