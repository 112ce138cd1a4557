/*
 * Shared setup for the screen tests. It starts the local MailServer with the device on Wi-Fi,
 * drains background tasks with bounded waits, stops the background app once its alarms are armed,
 * and builds credentials and fills text fields. It holds no state: every method is static and
 * works on Robolectric's current application, so calls belong inside a running Robolectric test.
 */
package com.sina.free.sm.pro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.model.Credentials;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mailstub.MailServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The screen tests' common ground: the mail-service stand-in on its fixed ports, Wi-Fi, and bounded waits. */
public final class StandIn {
    /**
     * Only static helpers, so no instance is ever made.
     */
    private StandIn() {
    }

    /** Starts the stand-in and puts the device on Wi-Fi (the device info reads the type name). */
    public static MailServer start() throws Exception {
        // A connected Wi-Fi network; the shadow factory takes no type name, so the name is written
        // into its field by reflection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Fixed ports 18080 and 18081, so only one server can run at a time and each test must
        // stop it in tearDown.
        return new MailServer().start(18080, 18081);
    }

    /**
     * Runs the tasks a click starts, and those their results start in turn (up to five in a row): each round lets
     * the main looper post, waits at most ten seconds for the tasks' serial executor, then delivers the results.
     */
    public static void settle() throws InterruptedException {
        // Five rounds, one more than SettingsTest's own settle, so a chain one task longer is
        // covered. The latch queued behind earlier tasks opens only once they have all run,
        // because the executor runs them in order.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("a task hangs", done.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the background app that a finished setup starts, once its start thread has armed the three alarms. */
    public static void stopApp() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Polls every 5 ms for up to ten seconds until three alarms are scheduled; on timeout it
        // stops the app anyway, without failing.
        for (long end = System.currentTimeMillis() + 10000; alarms.getScheduledAlarms().size() < 3 && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
        }
        AppUtils.stopApp();
    }

    /** A user's login name and password, as the login screen hands them on. */
    public static Credentials user(String name, String password) {
        // Only the login name and secret are filled in; mode stays unset.
        Credentials account = new Credentials();
        account.loginName = name;
        account.secret = password;
        return account;
    }

    /**
     * Fails with ClassCastException if the view is not a TextView, and with NullPointerException
     * if the screen has no view with that id.
     */
    public static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
