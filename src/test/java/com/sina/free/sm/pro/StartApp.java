/*
 * Launches the app under Robolectric against local mail and ad servers, fills alice's inbox with
 * three mails sent as bob, then renders the launcher screen to standard output and to a PNG. The
 * single method runs in a fixed order: servers and users first, then sending as bob, then
 * switching the session to alice and fetching, and only then building the activity, so its list
 * has rows to show. The print and texts helpers walk the view tree recursively: print descends
 * containers, and texts flattens each list row onto one line. The finally block stops both servers
 * whatever fails in between.
 */
package com.sina.free.sm.pro;

import static org.robolectric.Shadows.shadowOf;

import adstub.AdServer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sina.free.sm.pro.android.StandIn;
import com.sina.free.sm.pro.android.activity.SinaMessageList;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.g.MailSendRequest;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailItem;

import java.io.FileOutputStream;

import mailstub.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start (see README): the mail and ad stand-ins on 127.0.0.1, the application, a stored session of
 * alice@hosted.example holding the mails bob sent her, then the launcher. Prints what the screen shows and saves it
 * as target/start.png. Not a test: surefire runs it only by name, mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Every user below is created with the password "secret", so these credentials always match
	 * the server's account of the same name.
	 */
	private static Credentials account(String name) {
		Credentials account = new Credentials();
		account.loginName = name;
		account.secret = "secret";
		return account;
	}

	@Test
	public void start() throws Exception {
		// Registers 1000 total, free and available blocks for the data directory in the shadow
		// StatFs, so free-space queries on it return nonzero counts.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		// StandIn.start returns the running mail server, which the finally block stops together
		// with the ad server created next.
		MailServer mail = StandIn.start();
		AdServer ads = new AdServer(AdServer.PORT);
		try {
			mail.createUser("alice@hosted.example", "secret");
			mail.createUser("bob@hosted.example", "secret");
			// Sending happens while bob is logged in, so each request below goes out from his
			// session.
			SessionManager.login(account("bob@hosted.example"));
			String[] subjects = { "周末爬山", "会议纪要", "照片" };
			for (int i = 0; i < subjects.length; i++) {
				MailItem sent = new MailItem();
				sent.mailId = "out" + i;
				sent.account = sent.fromAddr = "bob@hosted.example";
				sent.toAddr = "alice@hosted.example";
				sent.subject = subjects[i];
				// Backdates the mails by whole hours, oldest first. With three subjects, mail 0 is
				// (3-0)*3600000 ms, or 3 hours, old, mail 1 is 2 hours old and mail 2 is 1 hour
				// old, which gives the list a stable order.
				sent.time = System.currentTimeMillis() - (subjects.length - i) * 3600000L;
				// The body is a fixed prefix plus the subject, encoded as UTF-8 bytes so the
				// non-ASCII text keeps its characters.
				sent.raw = ("你好，" + subjects[i]).getBytes("UTF-8");
				new MailSendRequest(sent).execute();
			}
			// The stored session: alice logged in, her new mails received as the mail check does.
			SessionManager.login(account("alice@hosted.example"));
			// Each id that fetchMessages returns is fetched once, and the returned items are not
			// kept, so the list screen must find them through the app's own storage.
			SessionManager.setOnline(true);
			for (Object id : MailDataFacade.fetchMessages())
				MailDataFacade.fetchItem((String) id);

			// setup() drives the activity through create, start and resume. ACTION_MAIN is the
			// intent a launcher sends.
			SinaMessageList list = Robolectric.buildActivity(SinaMessageList.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			// The adapter fills after the activity is up, so the main looper is idled every 10 ms
			// until there are rows or 10 seconds pass. After that timeout the screen is captured
			// anyway, possibly empty.
			for (long end = System.currentTimeMillis() + 10000; list.adapter.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10))
				shadowOf(Looper.getMainLooper()).idle();
			// The decor view is the whole window, not only the content layout.
			View screen = list.getWindow().getDecorView();
			// An exact 480 by 800 measure and layout are forced because no real window sizes the
			// view here, and draw below needs laid-out bounds.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			System.out.println("== " + list.getClass().getSimpleName());
			print(screen, "");
			// The bitmap matches the layout size, so the whole laid-out screen fits in it.
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== saved target/start.png");
		} finally {
			ads.stop();
			mail.stop();
			// Any thread whose class has the simple name StartupThread is interrupted, so it does
			// not keep running after the method returns. The match is by simple name only.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getClass().getSimpleName().equals("StartupThread"))
					thread.interrupt();
		}
	}

	/** The shown texts, one line each; a list row on one line. */
	private static void print(View view, String indent) {
		// Hidden and gone views are skipped, together with everything under them.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A direct child of a list is treated as one row: its texts are joined and printed on one
		// line after "| ", and rows holding only whitespace are left out. This check comes before
		// the ViewGroup branch, so rows are never descended line by line.
		if (view.getParent() instanceof AbsListView) {
			if (!texts(view).isBlank())
				System.out.println(indent + "| " + texts(view).trim());
		} else if (view instanceof ViewGroup) {
			// Each level indents its children by two more spaces than itself.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}

	/**
	 * Concatenates the texts of the visible text views under the view in child order, each
	 * followed by two spaces. For example, a row holding "bob" and "party" gives "bob  party  ",
	 * which print trims.
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "  ";
		String texts = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}
}
