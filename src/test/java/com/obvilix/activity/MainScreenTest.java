package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.adapter.ListAdapter;
import com.obvilix.entity.Listitem;
import com.obvilix.utils.FileUtils;
import com.obvilix.xml.SaxXml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.StubServer;

public class MainScreenTest extends AppTestBase {

	/**
	 * Waits until the first item is of the channel, then checks every item, so no rows of the
	 * previous channel stay mixed in.
	 */
	static void showsChannel(final Main_sd main, final int cid) throws Exception {
		waitFor("channel " + cid, new Callable<Boolean>() {
			public Boolean call() {
				return main.ca.la != null && main.ca.la.getCount() > 0 && ((Listitem) main.ca.la.getItem(0)).cid == cid;
			}
		});
		for (Object item : main.ca.la.datas) {
			assertEquals(cid, ((Listitem) item).cid.intValue());
		}
	}

	@Test
	public void theNewsTabShowsChannel47WithItsHeadPicture() throws Exception {
		Main_sd main = launch();
		assertEquals("武汉地铁新线开通", main.ca.head_view.getText().toString());
		assertEquals("/upload/a1.jpg", main.ca.head_image.getTag());
		// The one header holds the head picture, so list row 1 is adapter item 0.
		assertEquals(1, main.ca.lv.getHeaderViewsCount());
		assertEquals(20, main.ca.la.getCount());
		// The headline is also item 0, so row 1 repeats the head picture's title.
		assertEquals("武汉地铁新线开通", ((TextView) row(main.ca.lv, 1).findViewById(R.id.item_title)).getText().toString());
		assertEquals("长江大桥夜景亮灯", ((Listitem) main.ca.la.getItem(1)).title);
		// All 20 items of the first page are cached under channel 47.
		assertEquals(20, SaxXml.count("listitemarticle", "cid='47'"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void whatTheHeadPictureLacksIsKeptEmptyNotAsText() throws Exception {
		launch();
		// A field the head picture's record lacks is stored as SQL NULL, never as a string.
		assertEquals(1, SaxXml.count("listitemhead", "shareurl is null"));
	}

	@Test
	public void eachSubMenuShowsItsOwnChannel() throws Exception {
		Main_sd main = launch();
		int[][] news = { { R.id.menus_bendi, 49 }, { R.id.menus_tianxia, 48 }, { R.id.menus_yuti, 50 }, { R.id.menus_gundong, 47 } };
		for (int[] menu : news) {
			main.findViewById(menu[0]).performClick();
			showsChannel(main, menu[1]);
		}
		main.findViewById(R.id.zixunbtn).performClick();
		showsChannel(main, 52);
		// The 资讯 lists show no head-picture header.
		assertEquals(0, main.ca.lv.getHeaderViewsCount());
		int[][] zixun = { { R.id.menus_chuxing, 54 }, { R.id.menus_youhui, 55 }, { R.id.menus_caipiao, 56 }, { R.id.menus_dianying, 52 } };
		for (int[] menu : zixun) {
			main.findViewById(menu[0]).performClick();
			showsChannel(main, menu[1]);
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndTheFooterGoesWhenItIsShort() throws Exception {
		final Main_sd main = launch();
		assertEquals(1, main.ca.lv.getFooterViewsCount());
		AbsListView.OnScrollListener scroll = shadowOf(main.ca.lv).getOnScrollListener();
		// First visible 12 and 10 visible make 22, the total, so the end is reached and going idle
		// asks for the next page.
		scroll.onScroll(main.ca.lv, 12, 10, 22);
		scroll.onScrollStateChanged(main.ca.lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				// 20 cached items plus a second page of 5 make 25; a page shorter than 20 removes
				// the loading footer.
				return main.ca.la.getCount() == 25;
			}
		});
		assertEquals("磨山梅花节将开幕", ((Listitem) main.ca.la.getItem(24)).title);
		assertEquals(0, main.ca.lv.getFooterViewsCount());
	}

	/** The list hands a row of the 资讯 layout back for a news item, as it does when a list mixes both. */
	@Test
	public void aRowOfTheOtherLayoutHandedBackIsNotReused() throws Exception {
		Main_sd main = launch();
		// A row of listitem_genti lacks the news layout's views; the adapter has to build its own
		// row rather than fill this one.
		View other = LayoutInflater.from(main).inflate(R.layout.listitem_genti, null);
		assertEquals("长江大桥夜景亮灯", text(main.ca.la.getView(1, other, main.ca.lv), R.id.item_title));
	}

	/** A row whose picture is still downloading is handed back for an item without one. */
	@Test
	public void aRowReusedForAnItemWithoutPictureNoLongerAwaitsTheLastOnesPicture() throws Exception {
		Main_sd main = launch();
		Listitem pictured = (Listitem) main.ca.la.getItem(3);
		// With its cached file gone, item 3's picture is downloaded again, and its ImageView is
		// tagged with the icon path while it waits.
		new File(FileUtils.sdPath + "image/" + FileUtils.convertPathToName(pictured.icon)).delete();
		// List row 4 is item 3, because of the header.
		View r = main.ca.la.getView(3, row(main.ca.lv, 4), main.ca.lv);
		main.ca.la.getView(4, r, main.ca.lv);
		// Reusing the row for item 4 must drop the old tag, or the late download would land in
		// item 4's row.
		assertNull(main.ca.lv.findViewWithTag(pictured.icon));
	}

	@Test
	public void tappingTheLoadingFooterOpensNothing() throws Exception {
		Main_sd main = launch();
		// The last list row is the loading footer.
		int footer = main.ca.lv.getCount() - 1;
		Intent before = shadowOf(main).peekNextStartedActivity();
		main.ca.lv.performItemClick(row(main.ca.lv, footer), footer, footer);
		// The same peeked intent means no activity was started.
		assertSame(before, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void aHeadlineNewSinceTheLastRunComesFirstAfterTheCachedOnes() throws Exception {
		launch();
		// The headline deleted from the cache is new to the next run: it must come first, with the
		// 19 cached items after it, 20 in all.
		SaxXml.delete("listitemarticle", "title=?", new String[] { "武汉地铁新线开通" });
		final Main_sd main = follow(launcher(), Main_sd.class);
		waitFor("the new headline", new Callable<Boolean>() {
			public Boolean call() {
				return main.ca.la != null && main.ca.la.getCount() == 20;
			}
		});
		assertEquals("武汉地铁新线开通", ((Listitem) main.ca.la.getItem(0)).title);
		assertEquals("长江大桥夜景亮灯", ((Listitem) main.ca.la.getItem(1)).title);
	}

	@Test
	public void refreshEmptiesTheChannelsCacheAndReloads() throws Exception {
		final Main_sd main = launch();
		// Row 2 is item 1; opening it marks it read=1.
		main.ca.lv.performItemClick(row(main.ca.lv, 2), 2, 2);
		follow(main, NewContentActivity.class);
		assertEquals(1, SaxXml.count("listitemarticle", "read=1"));
		final ListAdapter before = main.ca.la;
		SettingsTest.showing(main.getWindow().getDecorView(), R.drawable.reflash).performClick();
		waitFor("the reload", new Callable<Boolean>() {
			public Boolean call() {
				// A reload builds a new adapter, so the wait ends on a different instance.
				return main.ca.la != null && main.ca.la != before;
			}
		});
		assertEquals(0, SaxXml.count("listitemarticle", "read=1"));
		assertEquals(20, main.ca.la.getCount());
		assertEquals(0, ((Listitem) main.ca.la.getItem(1)).read.intValue());
	}

	@Test
	public void theWeatherWidgetShowsTheDefaultCity() throws Exception {
		final Main_sd main = launch();
		final TextView temperature = (TextView) main.findViewById(R.id.w_temparature);
		waitFor("the weather", new Callable<Boolean>() {
			public Boolean call() {
				return temperature.getText().length() > 0;
			}
		});
		assertEquals("武汉", ((TextView) main.findViewById(R.id.w_city)).getText().toString());
		assertEquals("5", temperature.getText().toString());
	}

	/** An earlier run kept 武汉's weather of then: the widget still downloads today's. */
	@Test
	public void theWeatherWidgetRefreshesTheWeatherAnEarlierRunKept() throws Exception {
		// The kept weather says 3; only a fresh download shows 5 and the w_qing icon.
		RuntimeEnvironment.getApplication().getSharedPreferences("weather", 0).edit().putString("cityName", "武汉")
				.putString("temprature", "3").putString("weather", "阴").commit();
		final Main_sd main = launch();
		waitFor("the new weather", new Callable<Boolean>() {
			public Boolean call() {
				return text(main.findViewById(R.id.myview), R.id.w_temparature).equals("5");
			}
		});
		assertEquals(R.drawable.w_qing, drawable((ImageView) main.findViewById(R.id.wclimate_cur)));
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
		StubServer.setLatestVersion("1.2.0");
		launch();
		waitFor("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("有新版本了\n新版本1.2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backAsksToExitAndClosingSendsTheExitStatisticsBeforeTheProcessEnds() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// an afternoon here, whatever the hour is: the times sent are on the 24-hour clock
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		try {
			ActivityController<Main_sd> controller = open(launcher(), Main_sd.class);
			Main_sd main = controller.get();
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("退出", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
			synchronized (StubServer.class) {
				// the server answers nothing until this block ends, so the statistics are not sent yet
				controller.pause().stop().destroy();
				assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			}
			// Once the lock is released, the statistics reach the server first and only then is
			// the process killed.
			waitFor("the process to end", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowProcess.wasKilled(android.os.Process.myPid());
				}
			});
			assertEquals(1, StubServer.sessions.size());
			// A session is the user id and two times, separated by '|'; each time must be within
			// 60000 ms of now.
			String[] session = StubServer.sessions.get(0).split("\\|");
			assertEquals("10001", session[0]);
			for (String time : new String[] { session[1], session[2] }) {
				// The pattern uses HH and the default zone set above, so a time sent on a 12-hour
				// clock, say "02" for 14:00, lands 12 hours off and fails.
				long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
				assertTrue(time, Math.abs(System.currentTimeMillis() - sent) < 60000);
			}
		} finally {
			// The default zone is shared by every later test, so it is restored even on failure.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void thePicturesTabGetsItsResultsWhenOpenedAgain() throws Exception {
		final Main_sd main = launch();
		main.findViewById(R.id.tupianbtn).performClick();
		// 10 sets plus the load-more cell make 11.
		final GridView grid = (GridView) main.list_view_tp.findViewById(R.id.DrawingLv01);
		waitFor("the picture sets", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 11;
			}
		});
		main.findViewById(R.id.xinwenbtn).performClick();
		showsChannel(main, 47);
		main.findViewById(R.id.tupianbtn).performClick();
		// Cell 10 is the load-more cell; tapped after reopening the tab, it must still bring 2
		// more sets, 13 cells.
		grid.performItemClick(row(grid, 10), 10, 10);
		waitFor("the next picture sets", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 13;
			}
		});
	}
}
