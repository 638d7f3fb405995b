package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.ellavel.push.MobileReceiver;
import com.ellavel.push.ToDoTaskService1;
import com.obvilix.dao.DBHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

@Config(shadows = PushAndAdsTest.AdViews.class)
public class PushAndAdsTest extends AppTestBase {

	/** Keeps every WebView that loads a page: the news list's ad WebView is held by nothing else until it shows. */
	@Implements(WebView.class)
	public static class AdViews extends ShadowWebView {
		/**
		 * Static, so it outlives each test's views; it is cleared before every test.
		 */
		static final List<WebView> loaded = new ArrayList<WebView>();
		@RealObject WebView self;

		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// Added after the real load, so the shadow's last loaded URL is this one.
			loaded.add(self);
		}
	}

	@Before
	public void forgetWebViews() {
		AdViews.loaded.clear();
	}

	/** Does the WebView's part: fetches the page it was sent to, hands on its title, then finishes the page. */
	static void load(WebView v) throws Exception {
		String url = shadowOf(v).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// The page must hold its title on one line; the greedy group takes all up to the last
		// </title> on that line.
		Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		assertTrue(m.find());
		shadowOf(v).getWebChromeClient().onReceivedTitle(v, m.group(1));
		shadowOf(v).getWebViewClient().onPageFinished(v, url);
	}

	/** The last WebView sent to the ad page of this type and position. */
	static WebView adPage(int type, int pos) {
		// The URL must match exactly, parameters in this order.
		String url = "http://adms.adserver.example/adshow.php?type=" + type + "&mobile=android&pid=10016&pos=" + pos + "&dump=1";
		// Searched from the end, so a WebView loaded twice is found by its latest load.
		for (int i = AdViews.loaded.size() - 1; i >= 0; i--) {
			if (url.equals(shadowOf(AdViews.loaded.get(i)).getLastLoadedUrl())) {
				return AdViews.loaded.get(i);
			}
		}
		throw new AssertionError("no WebView sent to " + url);
	}

	/** Where the animation starts a 100x60 view, in view sizes. */
	static List<Float> from(Animation a) {
		// View and parent are both 100x60, so sizes relative to either give the same fractions.
		a.initialize(100, 60, 100, 60);
		a.setStartTime(0);
		Transformation t = new Transformation();
		// The matrix at time 0, the animation's start.
		a.getTransformation(0, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		// Pixels divided by the view size: a shift of -100, 0 gives -1, 0, one width to the left.
		return Arrays.asList(v[Matrix.MTRANS_X] / 100, v[Matrix.MTRANS_Y] / 60);
	}

	/** A pop-up ad: flies in from the side its item says, in its height, and hides after its time. */
	static void popUp(final WebView ad, List<Float> side) throws Exception {
		long shown = System.currentTimeMillis();
		load(ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The pop-up takes its height, 60, from its ad item.
		assertEquals(60, ad.getLayoutParams().height);
		Animation in = ad.getAnimation();
		assertEquals(1000, in.getDuration());
		assertEquals(side, from(in));
		waitFor("the ad to hide", new Callable<Boolean>() {
			public Boolean call() {
				return ad.getVisibility() == View.GONE;
			}
		});
		// Hidden no sooner than 3000 ms after it was loaded.
		assertTrue(System.currentTimeMillis() - shown >= 3000);
	}

	static void counted(final String adid) throws Exception {
		waitFor("the shown ad " + adid + " counted", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one count; a second count for the same showing fails.
				return Integer.valueOf(1).equals(StubServer.adCounts.get(adid));
			}
		});
	}

	@Test
	public void thePushAlarmFetchesStoresAndNotifiesTheMessageOnce() throws Exception {
		Main_sd main = launch();
		Application app = main.getApplication();
		// Builds the service from the intent started at launch; creating it schedules the alarm.
		Robolectric.buildService(ToDoTaskService1.class, shadowOf(app).getNextStartedService()).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Every 2 hours, 7,200,000 ms.
		assertEquals(2 * 60 * 60 * 1000, alarm.interval);
		assertEquals(MobileReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowNotificationManager nm = shadowOf(bar);
		alarms.fireAlarm(alarm);
		waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return nm.size() == 1;
			}
		});
		Notification n = nm.getNotification(MobileReceiver.TO_DO_TASK);
		assertEquals("晨风日报信息推送", shadowOf(n).getContentTitle());
		assertEquals("商场年末促销", shadowOf(n).getContentText());
		assertEquals(1, DBHelper.getDBHelper().counts("push", "info='商场年末促销'"));
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The second alarm brings the same message, which must be neither stored nor notified
		// again.
		bar.cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Joins the receiver's CheckUpdate threads, so the checks below run after its work ends.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("com.ellavel.push.MobileReceiver$CheckUpdate")) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.size());
		assertEquals(1, DBHelper.getDBHelper().counts("push", null));
	}

	@Test
	public void bootCompletedStartsThePushService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ToDoTaskService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theMainScreenPopsUpItsAdAndTheNewsListShowsItsFixedAd() throws Exception {
		Main_sd main = launch();
		// The main screen's pop-up flies in from the left, one width off; the article's, below,
		// flies in from below.
		popUp((WebView) main.findViewById(R.id.adwebview), Arrays.asList(-1f, 0f));

		WebView fixed = adPage(1, 1);
		load(fixed);
		// The fixed ad's WebView is list row 1, just under the head picture.
		assertSame(fixed, row(main.ca.lv, 1));
		counted("3");
	}

	@Test
	public void theArticlePopsUpItsAdAndShowsItsFixedAd() throws Exception {
		NewContentActivity article = ArticleTest.open(launch(), 1);
		WebView fixed = (WebView) article.findViewById(R.id.adfiexdview);
		load(fixed);
		assertEquals(View.VISIBLE, fixed.getVisibility());
		counted("4");
		popUp((WebView) article.findViewById(R.id.adwebview), Arrays.asList(0f, 1f));
	}

	@Test
	public void whenThereAreNoAdsNoneShowsAndNoneIsCounted() throws Exception {
		StubServer.clearAds();
		Main_sd main = launch();
		WebView pop = (WebView) main.findViewById(R.id.adwebview);
		load(pop);
		load(adPage(1, 1));
		// An empty ad page leaves the pop-up hidden and puts no ad row in the list.
		assertEquals(View.GONE, pop.getVisibility());
		assertFalse(row(main.ca.lv, 1) instanceof WebView);

		NewContentActivity article = ArticleTest.open(main, 1);
		for (int id : new int[] { R.id.adwebview, R.id.adfiexdview }) {
			WebView ad = (WebView) article.findViewById(id);
			load(ad);
			assertEquals(View.GONE, ad.getVisibility());
		}
		assertTrue(StubServer.adCounts.isEmpty());
	}
}
