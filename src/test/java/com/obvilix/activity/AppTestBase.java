package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.AbsListView;

import com.ellavel.push.MobileReceiver;
import com.obvilix.dao.DBHelper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * What every test shares: the stub server, a clean app, waiting for the screens' threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Resets shared state between tests. The stub server's data is cleared. The DBHelper singleton
	 * is closed and dropped, so the next test opens a fresh one. The notification manager is
	 * dropped too.
	 */
	@Before
	public void cleanStart() throws Exception {
		StubServer.start();
		StubServer.reset();
		Field dbh = DBHelper.class.getDeclaredField("dbh");
		dbh.setAccessible(true);
		if (dbh.get(null) != null) {
			((DBHelper) dbh.get(null)).close();
		}
		dbh.set(null, null);
		MobileReceiver.m_NotificationManager = null;
	}

	/** Lets the main looper run until the condition holds, as the screen's threads answer. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds. Each round drains the main looper, then sleeps 1 ms so worker
		// threads can answer.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(1);
		}
		fail("timed out waiting for " + what);
	}

	/** Opens the activity that the given one started, from its Intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails unless the started activity is exactly the expected class.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return open(from, cls).get();
	}

	/** The launcher's start, until InitActivity has done its part and finished. */
	static InitActivity launcher() throws Exception {
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor("InitActivity", new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});
		return init;
	}

	/** The first run, from the launcher to the main screen with its news list. */
	static Main_sd launch() throws Exception {
		final Main_sd main = follow(launcher(), Main_sd.class);
		waitFor("the news list", new Callable<Boolean>() {
			public Boolean call() {
				return main.ca.lv.getAdapter() != null && main.ca.la != null;
			}
		});
		return main;
	}

	/** Signs in through the binding dialog just opened, doing its WebView's part: the stub marks the uid bound and redirects. */
	static void bind() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(R.id.vbor_content);
		String url = sent(web);
		// The bind URL must carry these ids. The stub answers it with a redirect.
		assertTrue(url, url.endsWith("/wb/bind2.php?act=bind&pid=10016&cid=3&uid=10001&sname=sina"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header can be handed to the WebView client
		// as the page it finished on.
		c.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageFinished(web, c.getHeaderField("Location"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	/** The URL the WebView was sent, once its screen's thread has sent one. */
	static String sent(final WebView v) throws Exception {
		waitFor("the page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(v).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(v).getLastLoadedUrl();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int drawable(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** The row view of a list position, as the user sees it. */
	static View row(AbsListView lv, int position) {
		// Measuring and laying out at 480 by 4000 makes the list create its child rows. getChildAt
		// counts from the first visible position.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}
}
