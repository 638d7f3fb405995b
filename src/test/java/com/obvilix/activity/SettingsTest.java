package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.dao.SaxXmlDao;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class SettingsTest extends AppTestBase {

	/** The first view under v showing the drawable res (as image or as its normal background). */
	static View showing(View v, int res) {
		// Matches the shown image or the background; a view with neither gives 0, which no
		// resource id is.
		if (res == resOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : null) || res == resOf(v.getBackground())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = showing(((ViewGroup) v).getChildAt(i), res);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static int resOf(Drawable d) {
		if (d instanceof StateListDrawable) {
			// A state list is matched by its state drawable at index 2 only.
			d = ((StateListDrawable) d).getStateDrawable(2);
		}
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static MainSettingActivity settings(Main_sd main) {
		showing(main.getWindow().getDecorView(), R.drawable.setting_about).performClick();
		return follow(main, MainSettingActivity.class);
	}

	static void toasted(final String text) throws Exception {
		waitFor("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void settingsOpenHelpFavouritesAndAbout() throws Exception {
		Main_sd main = launch();
		// A first launch opens the help screen; tapping its content closes it.
		HelpShowActivity help = follow(main, HelpShowActivity.class);
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(help.isFinishing());
		MainSettingActivity s = settings(main);
		click(s, R.id.setting_newuser);
		follow(s, HelpShowActivity.class);
		click(s, R.id.setting_myfav);
		follow(s, ShoucangActivity.class);
		click(s, R.id.setting_about);
		AboutActivity about = follow(s, AboutActivity.class);
		assertEquals("版本：1.1.2", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// A later main screen does not open help again.
		assertNull(shadowOf(Robolectric.buildActivity(Main_sd.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void clearingTheCacheDeletesFilesAndTables() throws Exception {
		MainSettingActivity s = settings(launch());
		// A cached image file that clearing the cache must delete.
		final File cached = FileUtils.createSdFile("image/a1.jpg");
		assertTrue(SaxXmlDao.count("listitemarticle", null) > 0);
		click(s, R.id.setting_clean);
		// A dialog shows while the cache is cleared and is gone once the toast appears.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		toasted("成功清空缓存");
		assertFalse(cached.exists());
		assertEquals(0, SaxXmlDao.count("listitemarticle", null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}


	@Test
	public void loginBindsThroughTheDialogAndLogoutUnbinds() throws Exception {
		MainSettingActivity s = settings(launch());
		View login = s.findViewById(R.id.setting_login);
		assertEquals(R.drawable.setting_userlogin_un, resOf(login.getBackground()));
		login.performClick();
		bind();
		// The login button is redrawn on regaining window focus, as when the bind dialog closes.
		s.onWindowFocusChanged(true);
		assertEquals(R.drawable.setting_logout, resOf(login.getBackground()));
		login.performClick();
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(s.getSharedPreferences("sharebind", 0).getBoolean("login", true));
		assertEquals(R.drawable.setting_userlogin_un, resOf(login.getBackground()));
	}

	@Test
	public void theSignInPageIsLoadedOnTheMainThread() throws Exception {
		settings(launch()).findViewById(R.id.setting_login).performClick();
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.vbor_content);
		// Gives any background thread time to try loading the page; the main looper has not idled,
		// so no load can have reached the WebView.
		Thread.sleep(300);
		// a WebView takes calls on the main thread only, which has not run since the dialog opened
		assertNull(shadowOf(web).getLastLoadedUrl());
		bind();
	}

	@Test
	public void aboutSendsFeedbackAndTheServerRefusesAnEmptyOne() throws Exception {
		MainSettingActivity s = settings(launch());
		click(s, R.id.setting_about);
		AboutActivity about = follow(s, AboutActivity.class);
		// The empty feedback is refused with its own toast, yet the screen still finishes; only
		// the first text reaches the server.
		for (String text : new String[] { "字太小了", "" }) {
			click(about, R.id.about_advise);
			SuggestActivity suggest = follow(about, SuggestActivity.class);
			((EditText) suggest.findViewById(R.id.fankui_conmment)).setText(text);
			click(suggest, R.id.fankui_commit);
			assertEquals(text.isEmpty() ? "意见不能为空" : "感谢您的反馈", ShadowToast.getTextOfLatestToast());
			assertTrue(suggest.isFinishing());
		}
		assertEquals(Arrays.asList("字太小了"), StubServer.feedback);
	}

	@Test
	public void feedbackThatCannotBeSentSaysSo() throws Exception {
		StubServer.down = true;
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) suggest.findViewById(R.id.fankui_conmment)).setText("字太小了");
		click(suggest, R.id.fankui_commit);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}

	static SettingActivity setting() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		return Robolectric.buildActivity(SettingActivity.class, i).setup().get();
	}

	@Test
	public void settingActivityVibrationAndTextSize() throws Exception {
		SettingActivity a = setting();
		try {
			click(a, R.id.setting_opt);
			CheckBox cb = (CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.openwifi);
			// Vibration is on by default; turning it off stores false and sets the timer to 0.
			assertTrue(cb.isChecked());
			cb.performClick();
			assertFalse(PreferencesHelper.getBooleanData("set_opt"));
			assertEquals(0, FinalVariable.timer);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Back closes only the dialog; the activity stays.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertFalse(a.isFinishing());
			click(a, R.id.setting_opt);
			cb = (CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.openwifi);
			assertFalse(cb.isChecked());
			cb.performClick();
			assertTrue(PreferencesHelper.getBooleanData("set_opt"));
			assertEquals(20, FinalVariable.timer);
		} finally {
			// FinalVariable.timer is static and outlives this test, so it is put back to 20.
			FinalVariable.timer = 20;
		}
		// Button id, stored text size and the preview drawable it shows.
		int[][] sizes = { { R.id.set_big, 3, R.drawable.fontsize_large2x }, { R.id.set_mid, 2, R.drawable.fontsize_middle2x },
				{ R.id.set_sma, 1, R.drawable.fontsize_small2x } };
		for (int[] size : sizes) {
			click(a, R.id.setting_text);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			d.findViewById(size[0]).performClick();
			assertEquals(size[1], PreferencesHelper.getIntData("set_text"));
			assertEquals(size[2], resOf(((ImageView) d.findViewById(R.id.set_show)).getDrawable()));
		}
		// Reopened, the dialog shows the last size chosen, small.
		click(a, R.id.setting_text);
		assertEquals(R.drawable.fontsize_small2x,
				resOf(((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_show)).getDrawable()));
	}

	@Test
	public void settingActivityLeavesOtherKeysToTheSystemAndClosesOnBack() throws Exception {
		SettingActivity a = setting();
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(a.isFinishing());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingActivityFeedbackChecksAndSends() throws Exception {
		launch();
		SettingActivity a = setting();
		click(a, R.id.setting_suggest);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) d.findViewById(R.id.suggest_info);
		d.findViewById(R.id.submit).performClick();
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		// 1001 characters, one past the 1000 limit.
		char[] big = new char[1001];
		Arrays.fill(big, '长');
		et.setText(new String(big));
		d.findViewById(R.id.submit).performClick();
		assertEquals("您的意见请限制在1000个字内！", ShadowToast.getTextOfLatestToast());
		et.setText("希望增加夜间模式");
		d.findViewById(R.id.submit).performClick();
		toasted("发送成功");
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("希望增加夜间模式"), StubServer.feedback);
		// Once sent, the kept suggestion text is cleared.
		assertEquals("", PreferencesHelper.getStringData("suggest"));
	}

	@Test
	public void settingActivityOpensFavouritesAndCancelsTheBinding() throws Exception {
		launch();
		SettingActivity a = setting();
		click(a, R.id.setting_collect);
		follow(a, ShoucangActivity.class);
		click(a, R.id.setting_cancel);
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		// Binds through the push server directly, not following its 302, so the next cancel has a
		// binding to remove.
		HttpURLConnection c = (HttpURLConnection) new URL("http://push.cms.example/wb/bind2.php?act=bind&pid=10016&cid=3&uid=10001&sname=sina").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		click(a, R.id.setting_cancel);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// After one cancel the account counts as unbound again.
		click(a, R.id.setting_cancel);
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
	}
}
