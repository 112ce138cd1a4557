/*
 * Drives SinaMailCheckService in a Robolectric application against the MailServer from
 * StandIn.start(). setUp logs a user in and registers a MessageList handler that records each
 * message's what. Each test starts checking, then watches the heartbeat alarm, the notification
 * manager and those records. Robolectric queues started services instead of running them, so await
 * keeps handing queued intents to one ServiceController, idles the main looper and sleeps, letting
 * the app threads and the main thread both advance. tearDown stops the app and waits until none of
 * the listed thread classes is alive, so one test's threads cannot act in the next.
 */
package com.sina.free.sm.pro.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.StandIn;
import com.sina.free.sm.pro.android.receiver.ConnStateReceiver;
import com.sina.free.sm.pro.android.receiver.SystemBootReceiver;
import com.sina.free.sm.pro.android.service.SinaMailCheckService;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.net.TunnelConnection;
import com.sina.free.sm.pro.support.HandlerRegistry;

import mailstub.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Mail checking as the app runs it against the mail-service stand-in: the check service with its
 * alarm heartbeat and push or poll strategy, the receivers that start and stop it, the change
 * notices that fetch new mail, and the server-commanded wipe. The test plays the system: it hands
 * the started service intents to the service and fires the alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCheckTest {
    private static final String ME = "alice@hosted.example";
    /**
     * Simple class names of the app's threads; stopTheApp waits until no live thread has any of
     * them.
     */
    private static final List<String> APP_THREADS = List.of("CheckThread", "CheckCommandThread", "StartCheckThread",
            "CheckLoopThread", "ResumeThread", "ListenThread", "MonitorThread", "ItemsUpdateThread", "StartupThread");
    private Application app;
    private MailServer server;
    private ServiceController<SinaMailCheckService> service;
    private int startId;
    /**
     * The what codes delivered to the MessageList handler, in order; awaitNewMails expects one per
     * new mail, the first being R.string.updateing.
     */
    private final List<Integer> listTold = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // The checker keeps the alarm service of the process it first ran in.
        ReflectionHelpers.setStaticField(AlarmMailChecker.class, "alarmManager", null);
        // Cleared together with alarmManager so neither static value survives from an earlier
        // test.
        ReflectionHelpers.setStaticField(AlarmMailChecker.class, "resumeIntent", null);
        NotificationHelper.clearMailNotifications();
        server = StandIn.start();
        server.createUser(ME, "secret");
        Credentials me = new Credentials();
        me.loginName = ME;
        me.secret = "secret";
        assertTrue(SessionManager.login(me));
        SessionManager.setOnline(true);
        // Bound to the main looper, so its messages arrive only when await idles that looper.
        HandlerRegistry.register("MessageList", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                listTold.add(message.what);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // stopTheApp can time out; the finally still unregisters the handler and closes server,
        // session, connections and database so the next test starts fresh.
        try {
            stopTheApp();
        } finally {
            HandlerRegistry.unregister("MessageList");
            server.stop();
            SessionManager.logout();
            ShangmailClient.closeConnections();
            MailDatabase.closeDatabase();
        }
    }

    private void stopTheApp() throws Exception {
        AppUtils.stopApp();
        // The stop request is itself a service start, handled only once await hands its intent to
        // the service, which then removes the heartbeat.
        SinaMailCheckService.requestStop(app, "test over");
        await("checking stops", () -> heartbeat() == null);
        // Interrupting every StartupThread lets one that is sleeping or waiting end, so the wait
        // below can reach zero.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("StartupThread")) {
                thread.interrupt();
            }
        }
        await("the app's threads end", () -> APP_THREADS.stream().allMatch(name -> running(name) == 0));
    }

    /**
     * Matches on the thread's class, not on the thread's own name; zero means none is left.
     */
    private static long running(String threadClass) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals(threadClass)).count();
    }

    /** Hands each service intent the app started to the check service, as the system would. */
    private void deliverServiceIntents() {
        // Loops until the queue of started services is empty, so intents started during a delivery
        // are picked up in the same pass.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Created once from the first intent and reused, so every later start reaches the same
            // service instance.
            if (service == null) {
                service = Robolectric.buildService(SinaMailCheckService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times with a 20 ms sleep, about 30 seconds plus each round's work,
        // then fails naming what was awaited.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out: " + what, i < 1500);
            deliverServiceIntents();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The checker's heartbeat alarm, or null. */
    private ShadowAlarmManager.ScheduledAlarm heartbeat() {
        // The first ELAPSED_REALTIME_WAKEUP alarm found is taken as the heartbeat; any other alarm
        // of that type would be confused with it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                return alarm;
            }
        }
        return null;
    }

    private void setCheckMode(int syncMode) {
        SyncSettings settings = ProfileHelper.getProfile();
        settings.syncMode = syncMode;
        ProfileHelper.setProfile(settings);
    }

    private void startChecking() throws InterruptedException {
        SinaMailCheckService.requestCheck(app, "test");
        // requestCheck only queues a service start; await delivers it and waits until the service
        // has armed the alarm.
        await("the heartbeat is armed", () -> heartbeat() != null);
    }

    private static void sendToMe(String subject) throws Exception {
        MailItem mail = new MailItem();
        mail.mailId = "draft-" + subject;
        // Sender, recipient and account are all ME, so the sent mail comes back to the logged-in
        // user's own folder 0.
        mail.account = mail.fromAddr = mail.toAddr = ME;
        mail.subject = subject;
        mail.raw = ("text of " + subject).getBytes();
        MailDataFacade.sendItem(mail);
    }

    private int inbox() {
        return MailDataFacade.countInFolder(0, 0);
    }

    /** The mails the new-mail notice counts (0: none), there being at most that one notice. */
    private int noticed() {
        List<android.app.Notification> notices = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // More than one notice would mean new mails raised separate notices instead of one counted
        // notice.
        assertTrue(notices.size() <= 1);
        return notices.isEmpty() ? 0 : notices.get(0).number;
    }

    /** The new mails are stored, acknowledged, counted by one notice and told to the open list. */
    private void awaitNewMails(int mails) throws Exception {
        // Both counts must equal mails: for 2, the second arrival raised the same notice's number
        // from 1 to 2 and sent a second list message.
        await(mails + " new mails noticed", () -> noticed() == mails && listTold.size() == mails);
        assertEquals(mails, inbox());
        assertEquals(R.string.updateing, (int) listTold.get(0));
        // An empty fetchMessages means the server holds no unacknowledged mail, so what the app
        // fetched was acknowledged.
        assertTrue("acknowledged", MailDataFacade.fetchMessages().isEmpty());
    }

    @Test
    public void aMailToMeArrivesThroughThePushTunnel() throws Exception {
        // The stored syncMode is left unchanged and no alarm is fired, so the mail can only arrive
        // over the open tunnel.
        startChecking();
        await("the tunnel is open", () -> TunnelConnection.getInstance().isConnected());
        sendToMe("pushed");
        awaitNewMails(1);
    }

    @Test
    public void pollingSendsNoopAtStartAndOnEachHeartbeatAlarmWhichReArms() throws Exception {
        // The first mail is sent before checking starts, so it is fetched by the start itself.
        setCheckMode(2);
        sendToMe("first");
        startChecking();
        awaitNewMails(1);
        // A second start while checking must leave one ResumeReceiver registered, asserted once
        // its CheckCommandThread has ended.
        SinaMailCheckService.requestCheck(app, "started again");
        deliverServiceIntents();
        await("the second start is handled", () -> running("CheckCommandThread") == 0);
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ResumeReceiver).count());
        sendToMe("second");
        ShadowAlarmManager.ScheduledAlarm armed = heartbeat();
        alarms().fireAlarm(armed);
        awaitNewMails(2);
        // Fired, the alarm repeats an interval later; the receiver arms it again from now.
        await("the heartbeat is armed again", () -> heartbeat().getTriggerAtMs() < armed.getTriggerAtMs() + armed.getIntervalMs());
    }

    @Test
    public void checkingStopsOnBatteryLowAndResumesOnBatteryOkay() throws Exception {
        setCheckMode(2);
        startChecking();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        await("checking stops", () -> heartbeat() == null);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        await("checking resumes", () -> heartbeat() != null);
    }

    @Test
    public void aConnectivityChangeWithNoNetworkStopsChecking() throws Exception {
        setCheckMode(2);
        startChecking();
        new ConnStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("checking stops", () -> heartbeat() == null);
    }

    @Test
    public void aSettingsChangeToWorkTimeOnlyOutOfWorkTimeStopsChecking() throws Exception {
        setCheckMode(2);
        startChecking();
        SyncSettings before = ProfileHelper.getProfile();
        SyncSettings after = ProfileHelper.getProfile();
        after.workTimeOnly = true;
        // With start and end both 0, the test expects the current time to fall outside work time.
        after.workStart = after.workEnd = 0;
        ProfileHelper.setProfile(after);
        // The previous profile travels under pre_config; the new one is already stored.
        app.sendBroadcast(new Intent("com.free.sina.sm.pro.action.CONFIG_CHANGE").putExtra("pre_config", before));
        await("checking stops", () -> heartbeat() == null);
    }

    @Test
    public void theBootReceiverStopsTheAppWhenItMayNotStartOnBoot() throws Exception {
        setCheckMode(2);
        AppUtils.startApp();
        await("checking starts", () -> heartbeat() != null);
        // The preference is turned off after the app has started, so the receiver must stop a
        // running app; isRunning is already false right after onReceive.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("global_system_startup", false).commit();
        new SystemBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(AppUtils.isRunning());
        await("checking stops", () -> heartbeat() == null);
    }

    @Test
    public void destroyOnTheTunnelWipesTheAccountAndTheMails() throws Exception {
        AppUtils.startApp();
        await("the tunnel is open", () -> TunnelConnection.getInstance().isConnected());
        sendToMe("kept until the wipe");
        awaitNewMails(1);
        List<Runnable> background = new ArrayList<Runnable>();
        // AsyncTask work is collected instead of run, so the wipe can be seen starting with its
        // dialog showing and then run on this thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        server.destroy(ME);
        await("the wipe starts", () -> !background.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        background.get(0).run();
        // The wipe's end closes the process, as the app does after it: that step is left out here.
        ((Handler) ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler")).removeCallbacksAndMessages(null);
        // After the wipe no account is logged in, and folders 0 and 2 hold no mail.
        assertNull(SessionManager.getAccount());
        assertEquals(0, inbox());
        assertEquals(0, MailDataFacade.countInFolder(2, 0));
    }
}
