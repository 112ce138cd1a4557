/*
 * Robolectric tests that drive the ad library through a local ad server. Each test registers ads
 * and their images on the server, triggers a sync by faking a connectivity change, and then checks
 * the banner bar in the inbox layout, the library's databases and the requests the server
 * recorded. setUp clears the library's static singletons, starts the server and opens the inbox
 * offline, so nothing syncs until sync() reports a connected network; tearDown stops the server.
 */
package com.garlelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adstub.AdServer;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.db.AdsDB;
import com.garlelio.data.db.BaseDb;
import com.garlelio.data.db.DbOpenHelper;
import com.garlelio.data.db.MetaDataDB;
import com.garlelio.data.db.PhoneAttrDB;
import com.garlelio.lbs.LBSMapActivity;
import com.garlelio.sync.ADSyncManager;
import com.garlelio.utils.LbsInfo;
import com.garlelio.utils.Utils;
import com.garlelio.view.ADFlashView;
import com.garlelio.view.ADView;
import com.garlelio.view.ADViewBar;
import com.garlelio.view.ScrollScreenView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.PreferenceStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The ad library as the inbox layout places it, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLibraryTest {
	/**
	 * Created on a fixed port in every setUp, so tearDown must stop it before the next test binds
	 * that port again.
	 */
	private AdServer server;
	private Context app;
	private Activity activity;
	private ADViewBar bar;

	@Before
	public void setUp() throws Exception {
		// The library's process singletons would outlive the previous test's application.
		ReflectionHelpers.setStaticField(BaseDb.class, "dbOpenHelper", null);
		ReflectionHelpers.setStaticField(ADDataManager.class, "mDataMgr", null);
		server = new AdServer(AdServer.PORT);
		server.ttl = 0; // each connectivity broadcast may sync again
		app = RuntimeEnvironment.getApplication();
		// The mail app's connectivity receiver (manifest) reads the session from these preferences.
		PreferenceStore.init(app);
		// Offline at first: the bar's sync waits for the connectivity broadcast that sync() sends.
		network(NetworkInfo.State.DISCONNECTED);
		// Windows are visible as on a device (the flipper flips only then). Robolectric's legacy
		// graphics never ends a scrollbar fade, so the inbox's empty list goes without scrollbars.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// setup takes the activity through create, start and resume before showInbox swaps in the
		// inbox layout.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		showInbox();
		controller.windowFocusChanged(true);
	}

	private void showInbox() {
		activity.setContentView(R.layout.message_list);
		activity.findViewById(android.R.id.list).setVerticalScrollBarEnabled(false);
		// The bar is the layout's frameLayout1 view, cast to ADViewBar by the generic
		// findViewById.
		bar = activity.findViewById(R.id.frameLayout1);
	}

	/** The inbox goes away: its bar detaches and the ad manager is released. */
	private void closeInbox() {
		activity.setContentView(new View(activity));
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		server.stop();
	}

	private NetworkInfo network(NetworkInfo.State state) {
		// A Wi-Fi network that is marked available and is in the given state; sync also puts this
		// same object into its broadcast.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return info;
	}

	private void sync() throws Exception {
		NetworkInfo info = network(NetworkInfo.State.CONNECTED);
		// The broadcast carries the same NetworkInfo as the active network, so a receiver reading
		// either one sees CONNECTED.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// Idling delivers the broadcast so that the bar's sync can start.
		shadowOf(Looper.getMainLooper()).idle();
		// Polls every 5 ms, for at most 10 seconds, until ADSyncManager reports no sync running; a
		// sync still running at the deadline leaves the later assertions to fail.
		for (long end = System.currentTimeMillis() + 10000; ADSyncManager.IsRun() && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		// Runs whatever the finished sync posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png(String name) throws Exception {
		// Images load from the test classpath under res/; a missing file makes getResourceAsStream
		// return null, so readAllBytes throws NullPointerException.
		return AdLibraryTest.class.getClassLoader().getResourceAsStream("res/" + name).readAllBytes();
	}

	/** An ad of the given type and panel with one image file (meta type 1, 8: banner, flash). */
	private JSONObject ad(String id, int type, int panelType, int metaType, String image) throws Exception {
		server.putMedia(id + ".png", png(image));
		// The url points back at this server, so the sync downloads the image from it.
		JSONObject meta = new JSONObject().put("type", metaType).put("url", server.url("/media/" + id + ".png")).put("ex", "png").put("size", 1).put("content", "");
		JSONObject ad = new JSONObject().put("ad_id", id).put("start_time", "2000-01-01 00:00:00").put("end_time", "").put("showtime", 5)
				.put("cycle", 1).put("type", type).put("redirect", server.url("/subscribe")).put("preset", 0).put("panel_type", panelType)
				.put("meta", new JSONArray().put(meta));
		server.putAd(ad);
		return ad;
	}

	private ViewFlipper flipper() {
		// The flipper is found by the numeric id 100 inside the bar, the same id that each ADView
		// uses for its clickable view.
		return bar.findViewById(100);
	}

	private Set<String> shownIds() {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < flipper().getChildCount(); i++)
			ids.add(((ADView) flipper().getChildAt(i)).Get_ADID());
		return ids;
	}

	private void clickBanner(String id) {
		for (int i = 0; i < flipper().getChildCount(); i++)
			if (id.equals(((ADView) flipper().getChildAt(i)).Get_ADID()))
				flipper().getChildAt(i).findViewById(100).performClick();
		// Idling runs whatever the click posted to the main thread before the test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncStoresBannersWithImagesAndTheBarFlipsBetweenThemButNotAnExpiredOne() throws Exception {
		ad("A", 2, 1, 1, "share.png");
		ad("B", 2, 1, 1, "eshare.png");
		// C's end time in 2001 is already past, so the bar must leave it out while A and B both
		// appear.
		ad("C", 2, 1, 1, "poi_1.png").put("end_time", "2001-01-01 00:00:00");
		sync();

		assertEquals(new HashSet<String>(Arrays.asList("A", "B")), shownIds());
		assertNotNull(flipper().getInAnimation()); // the layout's animationtype
		// The stored meta row of type 1 for A names a file whose bytes must equal the served PNG.
		assertArrayEquals(png("share.png"), Files.readAllBytes(Paths.get(new MetaDataDB(app).GetMetaByType("A", 1).getFile_contents())));
		String first = ((ADView) flipper().getCurrentView()).Get_ADID();
		// Five seconds of main-looper time must move the flipper on to a different ad.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNotEquals(first, ((ADView) flipper().getCurrentView()).Get_ADID());
	}

	@Test
	public void nextSyncUploadsTheClickTrackAndTheRecalledAdLeavesTheBar() throws Exception {
		ad("A", 2, 1, 1, "share.png");
		ad("B", 2, 1, 1, "eshare.png");
		sync();
		clickBanner("A");
		assertEquals(server.url("/subscribe"), shadowOf(activity).getNextStartedActivity().getDataString());
		server.recall("B");
		sync();

		// syncs.get(1) is the second sync's request; the click on A is expected there as a track
		// with action 2.
		JSONArray tracks = server.syncs.get(1).getJSONArray("tracks");
		boolean clicked = false;
		for (int i = 0; i < tracks.length(); i++)
			clicked |= tracks.getJSONObject(i).getString("ad_id").equals("A") && tracks.getJSONObject(i).getInt("action") == 2;
		assertTrue(clicked);
		// GetTrackInfos returns 0 once the uploaded tracks are gone from the local store.
		assertEquals(0, ADDataManager.GetDataManager(app).GetTrackInfos(new JSONArray()));
		assertEquals(Collections.singleton("A"), shownIds());
		assertFalse(new AdsDB(app).isExist("B"));
	}

	@Test
	public void withNoNetworkAtAllTheBarWaitsForConnectivityBeforeItSyncs() throws Exception {
		// The inbox is closed and reopened with no active network at all, null rather than
		// DISCONNECTED, and no sync may start before sync() broadcasts.
		closeInbox();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		showInbox();
		assertFalse(ADSyncManager.IsRun());
		sync();
		assertEquals(1, server.syncs.size());
	}

	@Test
	public void aStoredPlaceholderHandsetIdSyncsBeforeItsTtlAndTakesTheServersId() throws Exception {
		closeInbox();
		// A handset id of -1 whose TTL is an hour ahead is stored while the inbox is closed; the
		// sync must still send it, then replace it with the server's id in memory and in the
		// database.
		new PhoneAttrDB(app).add("-1", System.currentTimeMillis() + 3600000);
		showInbox();
		sync();
		assertEquals("-1", server.syncs.get(0).getString("handset_id"));
		assertNotEquals("-1", ADDataManager.GetDataManager(app).GetHandsetID());
		assertEquals(ADDataManager.GetDataManager(app).GetHandsetID(), new PhoneAttrDB(app).GetPhoneAttr().getHandsetID());
	}

	@Test
	public void tracksBeyondTheLimitOfOneSyncGoWithTheNext() throws Exception {
		// i runs from 0 to 3000, which is 3001 tracks: the first sync carries 3000, and the second
		// begins with t3000, the one left over.
		for (int i = 0; i <= 3000; i++)
			ADDataManager.GetDataManager(app).AddTrackInfo("1", "t" + i, "", 1);
		sync();
		sync();
		assertEquals(3000, server.syncs.get(0).getJSONArray("tracks").length());
		assertEquals("t3000", server.syncs.get(1).getJSONArray("tracks").getJSONObject(0).getString("ad_id"));
	}

	@Test
	public void anUpgradeRebuildsTheSchema() throws Exception {
		ad("A", 2, 1, 1, "share.png");
		sync();
		DbOpenHelper helper = new DbOpenHelper(app);
		// Upgrading from the current version to the next must drop the stored ad together with its
		// meta rows.
		helper.onUpgrade(helper.getWritableDatabase(), DbOpenHelper.DB_VERSION, DbOpenHelper.DB_VERSION + 1);
		assertFalse(new AdsDB(app).isExist("A"));
		assertTrue(new MetaDataDB(app).GetADMetaDataByID("A").isEmpty());
	}

	@Test
	public void appDownloadAdWhoseLinkNoAppOpensStillCountsTheClick() throws Exception {
		ad("D", 13, 1, 1, "share.png");
		sync();
		// With checkActivities(true), starting an activity that no app resolves fails; the click
		// on the type 13 ad must still be the last recorded track.
		shadowOf((Application) app).checkActivities(true);
		clickBanner("D");
		JSONArray tracks = new JSONArray();
		ADDataManager.GetDataManager(app).GetTrackInfos(tracks);
		assertEquals("D", tracks.getJSONObject(tracks.length() - 1).getString("ad_id"));
		assertEquals(2, tracks.getJSONObject(tracks.length() - 1).getInt("action"));
	}

	@Test
	public void subscriptionAdPostsTheTypedNumber() throws Exception {
		ad("S", 7, 1, 1, "share.png");
		sync();
		clickBanner("S");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("13800138000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The posted subscription reaches the server asynchronously, so the test polls for up to
		// 10 seconds before reading it.
		for (long end = System.currentTimeMillis() + 10000; server.subscriptions.isEmpty() && System.currentTimeMillis() < end;)
			Thread.sleep(5);

		JSONObject sent = server.subscriptions.get(0);
		assertEquals("S", sent.getString("ad_id"));
		assertEquals(7, sent.getInt("ad_type"));
		assertEquals("13800138000", sent.getString("mobile_no"));
		assertEquals(ADDataManager.GetDataManager(app).GetHandsetID(), sent.getString("handset_id"));
		// Kept for the next dialog, also across a restart.
		assertEquals("13800138000", new PhoneAttrDB(app).GetPhoneAttr().getInputNumber());
	}

	private static void tap(View view, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapAdOpensTheMapWithAMarkerPerPointAndShowsTheTappedOne() throws Exception {
		// Two points in the lbs array; the second has no address field.
		ad("M", 10, 1, 1, "share.png").put("lbs", new JSONArray()
				.put(new JSONObject().put("longitude", "116.3900").put("latitude", "39.9000").put("name", "总店").put("address", "长安街1号").put("tel", "01011111111"))
				.put(new JSONObject().put("longitude", "116.3901").put("latitude", "39.8999").put("name", "分店").put("tel", "01022222222")));
		sync();
		// The ids of the host's map screen, as SinaMessageList hands them over.
		LbsInfo.setItemizedoverlay(R.layout.lbsview);
		LbsInfo.setMapview_id(R.id.itemizedoverlayview);
		LbsInfo.setTip_pointer_button_top(R.drawable.tip_pointer_button_top);
		LbsInfo.setBack_Button(R.id.back_button);
		LbsInfo.setContact_TextView(R.id.contact_text);
		LbsInfo.setTel_Button(R.id.tel_button);
		LbsInfo.setTel_TextView(R.id.tel_text);
		clickBanner("M");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LBSMapActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the test launches the map activity from
		// that intent itself.
		Activity map = Robolectric.buildActivity(LBSMapActivity.class, intent).setup().get();

		MapView mapView = map.findViewById(R.id.itemizedoverlayview);
		TextView contact = map.findViewById(R.id.contact_text);
		TextView tel = map.findViewById(R.id.tel_text);
		assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		assertEquals("总店", contact.getText().toString());
		// The second point has no address: its tip still opens.
		GeoPoint branch = new GeoPoint(39899900, 116390100);
		Point at = mapView.getProjection().toPixels(branch, null);
		// A tap 5 pixels above the point's projected position selects its marker and fills the
		// contact and tel views.
		tap(mapView, at.x, at.y - 5);
		assertEquals("分店", contact.getText().toString());
		assertEquals("01022222222", tel.getText().toString());
		// A tap on its tip centres the map on it.
		tap(mapView, at.x, at.y - 50);
		// Once centred, the point must project to the map view's middle pixel.
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), mapView.getProjection().toPixels(branch, null));
	}

	@Test
	public void flashScreenShowsTheSyncedFlashAdThenDismissesItself() throws Exception {
		// Type 1 on panel 3 with meta type 8; showing the flash screen must record a track for F
		// with panel id 2.
		ad("F", 1, 3, 8, "def_logo.png");
		sync();
		ADFlashView.ShowFlashScreen(activity, "sinafreemail");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog flash = ShadowDialog.getLatestDialog();
		assertTrue(flash instanceof ADFlashView && flash.isShowing());
		JSONArray tracks = new JSONArray();
		ADDataManager.GetDataManager(app).GetTrackInfos(tracks);
		assertEquals("F", tracks.getJSONObject(0).getString("ad_id"));
		assertEquals("2", tracks.getJSONObject(0).getString("panel_id"));
		// Three seconds of looper time must be enough for the dialog to dismiss itself.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(flash.isShowing());
	}

	@Test
	public void viewsBuiltByTheirLayoutConstructorsDraw() throws Exception {
		// An empty attribute set exercises the constructors that layouts call, outside any
		// inflated layout.
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		ScrollScreenView scroll = new ScrollScreenView(activity, attrs);
		scroll.setBackGroundImg(BitmapFactory.decodeStream(Utils.getRes(activity, "def_logo.png")));
		scroll.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		ADView placeholder = new ADView(activity, attrs, 0);
		// A placeholder ADView has no ad, so the click must not throw and its ad id stays null.
		placeholder.findViewById(100).performClick();
		assertEquals(null, placeholder.Get_ADID());
	}
}
