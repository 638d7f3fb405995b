package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.dao.DBHelper;
import com.obvilix.dao.SaxXmlDao;
import com.obvilix.entity.Listitem;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.PreferencesHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class ArticleTest extends AppTestBase {

	/**
	 * The expected article page. %s takes the article id.
	 */
	static final String PAGE = "http://content.example/api.php?action=article&id=%s&mobile=android&uid=10001";

	/** Taps the news list at this position (0 is the head picture) and opens the article it starts. */
	static NewContentActivity open(Main_sd main, int position) {
		// The position is passed as the id as well.
		main.ca.lv.performItemClick(row(main.ca.lv, position), position, position);
		return follow(main, NewContentActivity.class);
	}


	/**
	 * Waits until the comment adapter holds exactly n items.
	 */
	static void comments(final NewContentActivity a, final int n) throws Exception {
		waitFor(n + " comments", new Callable<Boolean>() {
			public Boolean call() {
				return a.adapter.getCount() == n;
			}
		});
	}


	@Test
	public void theHeadPictureOpensItsArticleWhoseCommentsPageAndShow() throws Exception {
		NewContentActivity article = open(launch(), 0);
		assertEquals("武汉地铁新线开通", article.current_item.title);
		assertEquals(String.format(PAGE, 1), sent(article.wv));
		ListView lv = article.myview;
		// The first page holds 10 comments. A scroll that ends idle loads the rest, 12 in all, and
		// the footer is then removed.
		comments(article, 10);
		assertEquals("光谷码农", text(row(lv, 0), R.id.wb_commenter_name));
		assertEquals("人有点多", text(row(lv, 0), R.id.wb_comment));
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		scroll.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getCount());
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		comments(article, 12);
		assertEquals("支持！", text(row(lv, 11), R.id.wb_comment));
		assertEquals(0, lv.getFooterViewsCount());

		// The comment panel opens with show_pinlun and closes with pinlun_hide.
		View panel = article.findViewById(R.id.pinlun_content);
		article.findViewById(R.id.show_pinlun).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		article.findViewById(R.id.pinlun_hide).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aHeadlineIsMarkedReadAndOpensItsSavedCopyWithNoComments() throws Exception {
		Main_sd main = launch();
		// A saved copy at html/<id>.html makes the article open from that file instead of the page
		// URL.
		String copy = FileUtils.sdPath + "html/3.html";
		FileUtils.createSdDir("html/");
		new File(copy).createNewFile();
		try {
			final NewContentActivity article = open(main, 3);
			assertEquals("东湖绿道迎来游客高峰", article.current_item.title);
			assertEquals("file://" + copy, sent(article.wv));
			// The opened headline turns grey, and it is the only row stored with read=1.
			assertEquals(Color.GRAY, ((TextView) row(main.ca.lv, 3).findViewById(R.id.item_title)).getCurrentTextColor());
			assertEquals(1, SaxXmlDao.count("listitemarticle", "read=1"));
			assertEquals(1, SaxXmlDao.count("listitemarticle", "read=1 and url like '%&id=3&%'"));
			// With no comments, the loader row ends up showing the 暂无数据 tip.
			waitFor("暂无数据", new Callable<Boolean>() {
				public Boolean call() {
					View tip = article.mLoadLayout.getChildAt(0);
					return tip instanceof TextView && "暂无数据".equals(((TextView) tip).getText().toString());
				}
			});
			assertSame(article.mLoadLayout, row(article.myview, 0));
		} finally {
			new File(copy).delete();
		}
	}

	@Test
	public void theTextSizeButtonsStepBetweenOneAndThree() throws Exception {
		NewContentActivity article = open(launch(), 1);
		WebView wv = article.wv;
		shadowOf(wv).getWebViewClient().onPageFinished(wv, sent(wv));
		// Size 2 is the default. The steps stop at 3 and 1, and each click loads fontSize with b,
		// m or s.
		assertEquals(2, PreferencesHelper.getIntData("set_text"));
		int big = R.id.content_textsize, small = R.id.content_textsize2;
		Object[][] steps = { { big, 3, "b" }, { big, 3, "b" }, { small, 2, "m" }, { small, 1, "s" }, { small, 1, "s" } };
		for (Object[] step : steps) {
			article.findViewById((Integer) step[0]).performClick();
			assertEquals(step[1], PreferencesHelper.getIntData("set_text"));
			assertEquals("javascript:fontSize('" + step[2] + "')", shadowOf(wv).getLastLoadedUrl());
		}
	}

	@Test
	public void aFavouriteIsStoredOnceThenListedOpenedAndDeletedBesideTheFavouritePictures() throws Exception {
		Main_sd main = launch();
		NewContentActivity article = open(main, 1);
		View collect = article.findViewById(R.id.content_shoucang);
		// A second collect is refused, so the title is stored only once.
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		collect.performClick();
		assertEquals("该文章已经收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SaxXmlDao.count("listitemfa", "title='武汉地铁新线开通'"));
		// Also collects a picture, so the picture tab beside the article list has entries.
		GridView pictures = PicturesTest.openPictures(main);
		pictures.performItemClick(row(pictures, 1), 1, 1);
		follow(main, DrawingDetail.class).findViewById(R.id.collect_btn).performClick();

		MainSettingActivity s = SettingsTest.settings(main);
		s.findViewById(R.id.setting_myfav).performClick();
		final ShoucangActivity fav = follow(s, ShoucangActivity.class);
		waitFor("the favourites", new Callable<Boolean>() {
			public Boolean call() {
				return fav.listActivity.adapter != null;
			}
		});
		ListView lv = (ListView) fav.findViewById(R.id.newsList);
		assertEquals(1, lv.getCount());
		View first = row(lv, 0);
		assertEquals("武汉地铁新线开通", text(first, R.id.item_title));
		lv.performItemClick(first, 0, 0);
		assertEquals(String.format(PAGE, 1), sent(follow(fav, NewContentActivity.class).wv));
		// Deleting the only favourite empties both the list and the listitemfa table.
		first.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertEquals(0, SaxXmlDao.count("listitemfa", null));

		fav.findViewById(R.id.shoucang_pic).performClick();
		assertEquals(R.drawable.shoucang_list, SettingsTest.resOf(fav.findViewById(R.id.shoucang_pic).getBackground()));
		final GridView grid = (GridView) fav.findViewById(R.id.DrawingLv01);
		waitFor("the favourite pictures", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(2, grid.getCount());
		assertEquals("长江日出", text(row(grid, 0), R.id.mdtext));
	}

	@Test
	public void aLongPressOnlyAsksToDeleteAndTheFavouritesPageOnWithoutRepeats() throws Exception {
		DBHelper.getDBHelper(RuntimeEnvironment.getApplication());
		// 25 favourites are more than the first page holds, so scrolling must load the rest
		// without repeating any.
		for (int n = 1; n <= 25; n++) {
			Listitem li = new Listitem();
			li.title = "收藏" + n;
			li.url = "/api.php?action=article&id=" + n + "&mobile=android";
			SaxXmlDao.insert2(li, "listitemfa");
		}
		final ShoucangActivity fav = Robolectric.buildActivity(ShoucangActivity.class).setup().windowFocusChanged(true).get();
		waitFor("the favourites", new Callable<Boolean>() {
			public Boolean call() {
				return fav.listActivity.adapter != null;
			}
		});
		ListView lv = (ListView) fav.findViewById(R.id.newsList);
		lv.performItemClick(row(lv, 20), 20, 20);
		View first = row(lv, 0);
		float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Holding past the tap and long-press timeouts makes a long press. The UP that follows
		// must not count as a click, so no activity starts.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(fav).getNextStartedActivity());
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// A first visible row of 12 plus 9 visible rows reaches the total of 21, which counts as
		// the end and asks for the next page.
		scroll.onScroll(lv, 12, 9, 21);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return fav.listActivity.adapter.getCount() >= 25;
			}
		});
		// The count must be exactly 25: the next page adds the last five with no duplicates.
		assertEquals(25, fav.listActivity.adapter.getCount());
		assertEquals("收藏25", ((Listitem) fav.listActivity.adapter.getItem(24)).title);
	}

	@Test
	public void aFailedShareCanBeSentAgainButNotWhileItIsSending() throws Exception {
		NewContentActivity article = open(launch(), 1);
		article.findViewById(R.id.content_zhuanfa).performClick();
		ContentShareActivity share = follow(article, ContentShareActivity.class);
		View send = share.findViewById(R.id.content_share);
		send.performClick();
		share.onWindowFocusChanged(false);
		// The send button stays disabled while a send is under way, even after focus is lost.
		assertFalse(send.isEnabled());
		SettingsTest.toasted("您的账号未绑定");
		bind();
		// 140 characters is over the share limit, so this share fails.
		char[] big = new char[140];
		Arrays.fill(big, '长');
		((EditText) share.findViewById(R.id.wb_zhuanfa_conmment)).setText(new String(big));
		share.onWindowFocusChanged(true);
		send.performClick();
		SettingsTest.toasted("分享失败");
		// After a failure the button is enabled again so the share can be resent.
		assertTrue(send.isEnabled());
	}

	@Test
	public void sharingAsksForTheBindingThenSharesAndFailsOverTheLimit() throws Exception {
		NewContentActivity article = open(launch(), 1);
		article.findViewById(R.id.content_zhuanfa).performClick();
		ContentShareActivity share = follow(article, ContentShareActivity.class);
		View send = share.findViewById(R.id.content_share);
		send.performClick();
		SettingsTest.toasted("您的账号未绑定");
		bind();
		char[] big = new char[140];
		Arrays.fill(big, '长');
		EditText comment = (EditText) share.findViewById(R.id.wb_zhuanfa_conmment);
		for (String[] attempt : new String[][] { { new String(big), "分享失败" }, { "好消息", "分享成功" } }) {
			comment.setText(attempt[0]);
			share.onWindowFocusChanged(true);
			assertTrue(send.isEnabled());
			send.performClick();
			SettingsTest.toasted(attempt[1]);
			// Only a successful share finishes the screen.
			assertEquals("分享成功".equals(attempt[1]), share.isFinishing());
		}
		// The timeline must show the comment followed by the article title in 【】.
		InputStream in = new URL("http://api.t.sina.com.cn/statuses/user_timeline.xml?count=1").openStream();
		String timeline = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(timeline, timeline.contains("<text>好消息 【武汉地铁新线开通】</text>"));
	}

	@Test
	public void aSignInPageFinishingLateClosesItsOwnDialogOnly() throws Exception {
		NewContentActivity article = open(launch(), 1);
		article.findViewById(R.id.content_zhuanfa).performClick();
		ContentShareActivity share = follow(article, ContentShareActivity.class);
		share.findViewById(R.id.content_share).performClick();
		SettingsTest.toasted("您的账号未绑定");
		Dialog signIn = ShadowDialog.getLatestDialog();
		WebView web = (WebView) signIn.findViewById(R.id.vbor_content);
		// The sign-in dialog is cancelled before its page finishes. The late callback must leave
		// the register dialog open.
		signIn.cancel();
		share.findViewById(R.id.content_regist).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://weibo_binded/");
		assertTrue(register.isShowing());
	}

	@Test
	public void sharingWhileTheServerIsDownSaysItFailed() throws Exception {
		NewContentActivity article = open(launch(), 1);
		article.findViewById(R.id.content_zhuanfa).performClick();
		ContentShareActivity share = follow(article, ContentShareActivity.class);
		// With the server down the share fails and the screen stays open.
		StubServer.down = true;
		share.findViewById(R.id.content_share).performClick();
		SettingsTest.toasted("分享失败");
		assertFalse(share.isFinishing());
	}

	static ContentpinglunActivity comment(NewContentActivity article) {
		article.findViewById(R.id.content_pinglun).performClick();
		return follow(article, ContentpinglunActivity.class);
	}

	static void post(ContentpinglunActivity c, String text) {
		((EditText) c.findViewById(R.id.wb_zhuanfa_conmment)).setText(text);
		c.findViewById(R.id.wb_commit).performClick();
	}

	@Test
	public void commentingNeedsTheBindingThenPostsAsTheWeiboUserAndLists() throws Exception {
		Main_sd main = launch();
		NewContentActivity article = open(main, 2);
		comments(article, 1);
		ContentpinglunActivity c = comment(article);
		post(c, "说得好");
		// Posting before binding is refused and keeps the screen. After binding, an empty comment
		// finishes it with its own toast.
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		bind();
		post(c, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		c = comment(article);
		post(c, "说得好");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		// After posting, the weibo user's name is stored under user_info.
		assertEquals("用户10001", c.getSharedPreferences("user_info", 0).getString("name", ""));

		article = open(main, 2);
		comments(article, 2);
		View newest = row(article.myview, 0);
		assertEquals("用户10001", text(newest, R.id.wb_commenter_name));
		assertEquals("说得好", text(newest, R.id.wb_comment));
	}

	@Test
	public void aServerThatIsDownIsReportedOnTheCommentsAndTheCommentStaysToBeSentAgain() throws Exception {
		Main_sd main = launch();
		ContentpinglunActivity c = comment(open(main, 2));
		post(c, "说得好");
		bind();
		StubServer.down = true;
		post(c, "说得好");
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// Opening an article while the server is down must add exactly one toast, for the
		// comments' failure, and remove the footer.
		int shown = ShadowToast.shownToastCount();
		final NewContentActivity article = open(main, 1);
		waitFor("the comments' failure", new Callable<Boolean>() {
			public Boolean call() {
				return article.myview.getFooterViewsCount() == 0;
			}
		});
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
