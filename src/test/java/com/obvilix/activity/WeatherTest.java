package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.adapter.WeatherCityAdapter;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;
import com.obvilix.utils.MyWeatherView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/**
 * Runs the weather widget, the weather screen and the city settings screen against StubServer;
 * StubServer.down makes its answers fail.
 */
public class WeatherTest extends AppTestBase {

	@Test
	public void theWidgetOpensThreeDaysOfWeatherForWuhanWhenNoCityIsStored() throws Exception {
		Main_sd main = launch();
		Gallery g = weather(main).get().findViewById(R.id.wcgallery);
		assertEquals(1, g.getCount());
		View p = loaded(g, 0);
		// texts joins the views' texts with single spaces, so each expected string lists the
		// fields in the order of the ids.
		assertEquals("武汉 5 东北风 1级 40% 晴", texts(p, R.id.wcity, R.id.curtemprature, R.id.curWd, R.id.curWs, R.id.curSd, R.id.wclimate));
		assertEquals(R.drawable.w_qing, drawable((ImageView) p.findViewById(R.id.curweather)));
		assertEquals(day(1) + " 8℃~1℃ 1-2级", texts(p, R.id.tmdate, R.id.tmweek, R.id.tmTemprature, R.id.tmfl));
		assertEquals(R.drawable.w_duoyun, drawable((ImageView) p.findViewById(R.id.tmweather)));
		assertEquals(day(2) + " 7℃~0℃ 微风", texts(p, R.id.tadate, R.id.taweek, R.id.taTemprature, R.id.tafl));
		assertEquals(R.drawable.w_yin, drawable((ImageView) p.findViewById(R.id.taweather)));
	}

	@Test
	public void citiesAreAddedMadeDefaultAndDeletedAndTheMainScreenShowsTheDefault() throws Exception {
		Main_sd main = launch();
		ActivityController<WeatherActivity> weather = weather(main);
		weather.get().findViewById(R.id.wcitysetting).performClick();
		// The weather screen is stopped while the settings screen is open, so the restart further
		// down replays its return to the front. The gallery's two cities are checked after that.
		weather.pause().stop();
		SettingCityActivity s = open(weather.get(), SettingCityActivity.class).get();
		View list = s.getWindow().getDecorView();
		assertEquals("武汉", text(list, R.id.scity1));
		// Red marks the default city and black marks the others.
		assertEquals(Color.RED, ((TextView) s.findViewById(R.id.scity1)).getCurrentTextColor());
		assertEquals("武汉", DBHelper.getDBHelper().findByDefaultCity().city);
		// Place 1 is picked twice. The second pick adds no row: the list stays at three cities and
		// the fourth row stays empty.
		pick(s, 1, 2, 1);
		// The trailing space is the separator before scity4, whose text is empty.
		assertEquals("武汉 黄石 襄阳 ", texts(list, R.id.scity1, R.id.scity2, R.id.scity3, R.id.scity4));
		assertEquals(3, s.getCityList().size());

		// Clicking a row reveals its top and delete controls.
		s.findViewById(R.id.linear2).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.deleteimg2).getVisibility());
		s.findViewById(R.id.top2).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Color.RED, ((TextView) s.findViewById(R.id.scity2)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) s.findViewById(R.id.scity1)).getCurrentTextColor());
		assertEquals("黄石", DBHelper.getDBHelper().findByDefaultCity().city);

		s.findViewById(R.id.linear3).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.top3).getVisibility());
		s.findViewById(R.id.deleteimg3).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, s.findViewById(R.id.city3).getVisibility());
		assertEquals(2, s.getCityList().size());

		s.findViewById(R.id.wcitysetting_return).performClick();
		assertTrue(s.isFinishing());
		weather.restart().start().resume();
		Gallery g = weather.get().findViewById(R.id.wcgallery);
		assertEquals(2, g.getCount());
		assertEquals("武汉 5", texts(loaded(g, 0), R.id.wcity, R.id.curtemprature));
		assertEquals("黄石 8 北风 多云", texts(loaded(g, 1), R.id.wcity, R.id.curtemprature, R.id.curWd, R.id.wclimate));
		final SharedPreferences sp = main.getSharedPreferences("weather", 0);
		// The values the widget shows are kept in the "weather" preferences for the default city.
		assertEquals("黄石 8 多云", sp.getString("cityName", "") + " " + sp.getString("temprature", "") + " " + sp.getString("weather", ""));

		// Back leaves the weather screen. Resuming the main screen by hand then makes it show the
		// stored default city.
		weather.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		new Instrumentation().callActivityOnResume(main);
		assertEquals("黄石 8", texts(main.findViewById(R.id.myview), R.id.w_city, R.id.w_temparature));
		assertEquals(R.drawable.w_duoyun, drawable((ImageView) main.findViewById(R.id.wclimate_cur)));
	}

	@Test
	public void deletingACityAboveOthersShowsTheRestInTheirRowsAndANewCityInTheFreedOne() throws Exception {
		// Built on its own, without the main screen.
		SettingCityActivity s = Robolectric.buildActivity(SettingCityActivity.class).setup().get();
		View list = s.getWindow().getDecorView();
		pick(s, 1, 2);
		s.findViewById(R.id.linear2).performClick();
		s.findViewById(R.id.top2).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		s.findViewById(R.id.linear1).performClick();
		s.findViewById(R.id.deleteimg1).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting row 1 moves 黄石 and 襄阳 up one row each. Row 3 is emptied, and it is the row the
		// next pick fills.
		assertEquals("黄石 襄阳 ", texts(list, R.id.scity1, R.id.scity2, R.id.scity3));
		assertEquals(View.VISIBLE, s.findViewById(R.id.city2).getVisibility());
		assertEquals(Color.RED, ((TextView) s.findViewById(R.id.scity1)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) s.findViewById(R.id.scity2)).getCurrentTextColor());
		pick(s, 3);
		assertEquals("黄石 襄阳 宜昌", texts(list, R.id.scity1, R.id.scity2, R.id.scity3));
		assertEquals(View.VISIBLE, s.findViewById(R.id.city3).getVisibility());
		// An unhandled key is not consumed and does not close the screen.
		assertFalse(s.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(s.isFinishing());
	}

	@Test
	public void anUnknownCityIsAnsweredNotFoundAndLeavesItsPageEmpty() throws Exception {
		Main_sd main = launch();
		// a stored default city the weather service has no id for
		DBHelper.getDBHelper().insert(new City(0, "北京", 1), "listitemcity");
		DBHelper.getDBHelper().insert(new City(0, "武汉", 0), "listitemcity");
		Gallery g = weather(main).get().findViewById(R.id.wcgallery);
		// 武汉's page is awaited first so that 北京's answer is checked only after another city's
		// answer has loaded.
		assertEquals("武汉 5", texts(loaded(g, 1), R.id.wcity, R.id.curtemprature));
		final View p = page(g, 0);
		waitFor("the unknown city's answer", new Callable<Boolean>() {
			public Boolean call() {
				return p.findViewById(R.id.wait_pb).getVisibility() == View.GONE;
			}
		});
		// Three empty texts joined by two spaces.
		assertEquals("  ", texts(p, R.id.wcity, R.id.curtemprature, R.id.tmdate));
	}

	/** The weather screen's adapter for 武汉 (the default city) and 黄石. */
	static WeatherCityAdapter wuhanAndHuangshi() throws Exception {
		// Created but not started; the activity only serves as the adapter's context.
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).create().get();
		// The stored default matches the first city in the adapter's list.
		DBHelper.getDBHelper().insert(new City(0, "武汉", 1), "listitemcity");
		return new WeatherCityAdapter(w, Arrays.asList(new City(0, "武汉", 1), new City(0, "黄石", 0)), null);
	}

	/** Waits until the page's wait bar goes, as its city's answer (or failure) arrives. */
	static View answered(final View p) throws Exception {
		waitFor("the page's answer", new Callable<Boolean>() {
			public Boolean call() {
				return p.findViewById(R.id.wait_pb).getVisibility() == View.GONE;
			}
		});
		return p;
	}

	/** The gallery draws 黄石's page first and its weather arrives before 武汉's. */
	@Test
	public void aPageShowsItsOwnCityWhenTheNextPageLoadedFirst() throws Exception {
		WeatherCityAdapter wca = wuhanAndHuangshi();
		// Page 1 is built and answered before page 0, and a null convertView makes each call build
		// a fresh page.
		assertEquals("黄石 8", texts(answered(wca.getView(1, null, null)), R.id.wcity, R.id.curtemprature));
		assertEquals("武汉 5", texts(answered(wca.getView(0, null, null)), R.id.wcity, R.id.curtemprature));
	}

	@Test
	public void aPageWhoseWeatherFailedToLoadLoadsItWhenShownAgain() throws Exception {
		WeatherCityAdapter wca = wuhanAndHuangshi();
		StubServer.down = true;
		// While the server is down the temperature stays empty. The second getView below must
		// fetch again instead of keeping the failed page.
		assertEquals("", text(answered(wca.getView(0, null, null)), R.id.curtemprature));
		StubServer.down = false;
		assertEquals("5 晴", texts(answered(wca.getView(0, null, null)), R.id.curtemprature, R.id.wclimate));
	}

	/** 大暴雨转中雨: the weather page and the main screen's widget show 大暴雨's icon, not 暴雨's. */
	@Test
	public void heavyRainTurningLighterShowsTheHeavyRainIcon() throws Exception {
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).create().get();
		// Both views are built without cities because only their getPicture is used.
		assertEquals(R.drawable.w_dabaoyu, drawable(new WeatherCityAdapter(w, null, null).getPicture("大暴雨转中雨", new ImageView(w))));
		assertEquals(R.drawable.w_dabaoyu, drawable(new MyWeatherView(w, null).getPicture("大暴雨转中雨", new ImageView(w))));
	}

	/** Clicks the main screen's weather widget and opens the weather screen it starts. */
	static ActivityController<WeatherActivity> weather(Main_sd main) {
		main.findViewById(R.id.myview).performClick();
		return open(main, WeatherActivity.class);
	}

	/** Adds the cities at these places of the city dialog's list. */
	static void pick(SettingCityActivity s, int... which) {
		for (int w : which) {
			s.findViewById(R.id.wcitysetting).performClick();
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			// The row's position is also passed as its id.
			pick.getListView().performItemClick(row(pick.getListView(), w), w, w);
			confirm(pick);
		}
	}

	/** Clicks the dialog's 确定, whose answer runs on the main looper. */
	static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's answer is posted to the main looper, so it is run before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The gallery's page of a city, laid out wide enough to show every page. */
	static View page(Gallery g, int position) {
		// A 4000-pixel width lays out every page as a child. getChildAt counts from the first
		// visible position.
		g.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 4000, 800);
		return g.getChildAt(position - g.getFirstVisiblePosition());
	}

	static View loaded(Gallery g, int position) throws Exception {
		final View p = page(g, position);
		waitFor("the weather of page " + position, new Callable<Boolean>() {
			public Boolean call() {
				return text(p, R.id.curtemprature).length() > 0;
			}
		});
		return p;
	}

	static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The first id gets no separator. An empty text still adds its space, so texts of
			// three empty views is "  ".
			s.append(id == ids[0] ? "" : " ").append(text(v, id));
		}
		return s.toString();
	}

	/** Date and weekday of the day so many days from today, as the page shows them. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// The date uses the default locale and the weekday uses Locale.CHINA. The result ends in a
		// space, which callers' expected strings rely on.
		return new SimpleDateFormat("MM月dd日").format(c.getTime()) + " " + new SimpleDateFormat("EEEE", Locale.CHINA).format(c.getTime()) + " ";
	}
}
