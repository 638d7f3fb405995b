package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.entity.WeboItemInfo;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.MyImageDownView;
import com.obvilix.utils.MyImageView;
import com.obvilix.utils.MyListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Runs the 微博 tab, a status's screen, commenting and reposting against StubServer. down, downPath
 * and busy make its answers fail.
 */
public class WeiboTest extends AppTestBase {

	/** Taps the 微博 tab and waits for the first page of the timeline. */
	static ListView timeline(final Main_sd main) throws Exception {
		main.findViewById(R.id.weibobtn).performClick();
		waitFor("the timeline", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set only once the first page has arrived, so non-null means
				// loaded.
				return main.weibo.adapter != null;
			}
		});
		return main.weibo.listView;
	}

	/** Opens the status at the timeline's position. */
	static WeboInfoActivity status(int position) throws Exception {
		Main_sd main = launch();
		ListView lv = timeline(main);
		lv.performItemClick(row(lv, position), position, 0);
		return follow(main, WeboInfoActivity.class);
	}

	static void shows(final ImageView iv) throws Exception {
		waitFor("a picture", new Callable<Boolean>() {
			public Boolean call() {
				return iv.getDrawable() != null;
			}
		});
	}

	static String id(ListView lv, int position) {
		return ((WeboItemInfo) lv.getItemAtPosition(position)).getId();
	}

	static void scrollToEnd(ListView lv) {
		// The scroll reports every row as visible, so the last row counts as shown. Going idle
		// afterwards is what starts loading the next page.
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		scroll.onScroll(lv, 0, lv.getCount(), lv.getCount());
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until no picture download is running, then lets the downloaded pictures reach their views. */
	static void downloadsDone() throws Exception {
		waitFor("the downloads", new Callable<Boolean>() {
			public Boolean call() {
				// A download counts as running while any thread has an AndroidNetUtil frame on its
				// stack.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement e : stack) {
						if (e.getClassName().startsWith(AndroidNetUtil.class.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// Finished downloads post their pictures to the main looper, so idling delivers them to
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the status picture of this URL is in the cache. */
	static void cached(final String url) throws Exception {
		waitFor(url, new Callable<Boolean>() {
			public Boolean call() {
				// A status's thumbnail is cached under "image/thumb_" plus the name
				// convertPathToName makes from its URL.
				return FileUtils.isFileExist("image/thumb_" + FileUtils.convertPathToName(url));
			}
		});
	}

	/** The comments listed under a status, once there are n, as "name:text". */
	static Set<String> comments(final WeboInfoActivity a, final int n) throws Exception {
		waitFor(n + " comments", new Callable<Boolean>() {
			public Boolean call() {
				return a.adapter.getCount() == n;
			}
		});
		// A set, because the order of the comment rows is not asserted.
		Set<String> all = new HashSet<String>();
		// The comments are read from positions 1 to n; position 0 is skipped.
		for (int i = 1; i <= n; i++) {
			all.add(text(row(a.myview, i), R.id.wb_commenter_name) + ":" + text(row(a.myview, i), R.id.wb_comment));
		}
		return all;
	}

	/** Waits until no thread runs the class's code, then lets the main looper take what they sent. */
	static void settle(final Class<?> c) throws Exception {
		waitFor("the threads of " + c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement e : stack) {
						if (e.getClassName().startsWith(c.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theWeiboTabShowsTheTimelineWithCountsRetweetsAndThumbnailsAndPages() throws Exception {
		ListView lv = timeline(launch());
		// Counts include the loading footer. 6 is five statuses plus the footer, 8 is seven plus
		// the footer, and once the end is reached the footer goes, leaving 7.
		assertEquals(6, lv.getCount());
		View first = row(lv, 0);
		assertEquals("晨风日报", text(first, R.id.wb_user_name));
		assertEquals("晚安，明天见。", text(first, R.id.wb_text));
		assertEquals("来自晨风日报", text(first, R.id.wb_source));
		assertEquals("1", text(first, R.id.wb_pinglun_count));
		assertEquals("6", text(first, R.id.wb_zhuanfa_count));
		assertEquals(View.GONE, first.findViewById(R.id.myimageview).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.wv_retweeted).getVisibility());
		shows(((MyImageView) row(lv, 2).findViewById(R.id.myimageview)).txt_view);
		View retweet = row(lv, 3);
		assertEquals(View.VISIBLE, retweet.findViewById(R.id.wv_retweeted).getVisibility());
		assertEquals("全省冬季旅游推介会在武汉举行。", text(retweet, R.id.wb_status));
		assertEquals("2", text(retweet, R.id.wb_pinglun_count));
		assertEquals("3", text(retweet, R.id.wb_zhuanfa_count));
		shows(((MyImageView) retweet.findViewById(R.id.wb_img)).txt_view);

		final ListView list = lv;
		scrollToEnd(lv);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 8;
			}
		});
		assertEquals(Arrays.asList("3103", "3102", "3101"), Arrays.asList(id(lv, 4), id(lv, 5), id(lv, 6)));
		scrollToEnd(lv);
		waitFor("the end", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		assertEquals(7, lv.getCount());
	}

	@Test
	public void scrollingToTheEndAgainWhileAPageLoadsLoadsItOnce() throws Exception {
		final ListView lv = timeline(launch());
		scrollToEnd(lv);
		// A second scroll while the page is still loading must not load that page again.
		scrollToEnd(lv);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() >= 8;
			}
		});
		// Lets any duplicate load finish, so that a second copy of the page would show in the
		// count.
		settle(MainWeiBoActivity.class);
		assertEquals(8, lv.getCount());
		assertEquals(Arrays.asList("3103", "3102", "3101"), Arrays.asList(id(lv, 4), id(lv, 5), id(lv, 6)));
	}

	@Test
	public void refreshingTheTimelineStartsAgainAtItsFirstPageAndPagesOn() throws Exception {
		final Main_sd main = launch();
		final ListView lv = timeline(main);
		// The adapter object is kept so that its replacement shows the refresh has loaded.
		final Object first = main.weibo.adapter;
		main.reflash(null);
		waitFor("the timeline again", new Callable<Boolean>() {
			public Boolean call() {
				return main.weibo.adapter != null && main.weibo.adapter != first;
			}
		});
		scrollToEnd(lv);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == 8;
			}
		});
		assertEquals(Arrays.asList("3103", "3102", "3101"), Arrays.asList(id(lv, 4), id(lv, 5), id(lv, 6)));
	}

	@Test
	public void aTimelineThatFailsToLoadSaysSoAndLoadsOnRefresh() throws Exception {
		final Main_sd main = launch();
		StubServer.down = true;
		main.findViewById(R.id.weibobtn).performClick();
		waitFor("the loading to stop", new Callable<Boolean>() {
			public Boolean call() {
				return main.weibo.pb.getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		// On failure the loading footer is removed.
		assertEquals(0, main.weibo.listView.getFooterViewsCount());
		StubServer.down = false;
		main.reflash(null);
		waitFor("the timeline", new Callable<Boolean>() {
			public Boolean call() {
				return main.weibo.adapter != null;
			}
		});
		assertEquals(6, main.weibo.listView.getCount());
	}

	@Test
	public void aStatusPictureShowsTheThumbnailItDownloads() throws Exception {
		FileUtils.deleteFiles();
		AttributeSet none = Robolectric.buildAttributeSet().build();
		MyImageView inList = new MyImageView(RuntimeEnvironment.getApplication(), none);
		MyImageDownView inStatus = new MyImageDownView(RuntimeEnvironment.getApplication(), none);
		inList.setImg("/wb/t3105.jpg", "/wb/m3105.jpg");
		inStatus.setImg("/wb/t3102.jpg", "/wb/m3102.jpg");
		shows(inList.txt_view);
		shows(inStatus.txt_view);
	}

	@Test
	public void aReusedRowKeepsItsOwnPictureWhenThePreviousStatusPictureArrives() throws Exception {
		FileUtils.deleteFiles();
		List<WeboItemInfo> items = new ArrayList<WeboItemInfo>();
		// The first status has no picture. 3105's picture gets cached before the loop; 3102's and
		// 3001's do not.
		for (String thumbnail : new String[] { "", "/wb/t3105.jpg", "/wb/t3102.jpg", "/wb/t3001.jpg" }) {
			WeboItemInfo info = new WeboItemInfo();
			info.setThumbnail_pic(thumbnail);
			items.add(info);
		}
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		MyListAdapter adapter = new MyListAdapter(lv.getContext(), new ArrayList<WeboItemInfo>(items.subList(0, 2)), lv);
		lv.setAdapter(adapter);
		shows(((MyImageView) row(lv, 1).findViewById(R.id.myimageview)).txt_view);
		View r = row(lv, 0);
		MyImageView pic = (MyImageView) r.findViewById(R.id.myimageview);
		cached("/wb/t3105.jpg");
		downloadsDone();
		// the row shows a status whose picture is not cached, then status 1 (its picture cached) or 0 (none)
		adapter.additems(items.subList(2, 4));
		// Each step binds row r to a status whose picture is still downloading and then to another
		// status. The first picture's arrival must change neither r's drawable nor its visibility.
		for (int[] step : new int[][] { { 2, 1 }, { 3, 0 } }) {
			adapter.getView(step[0], r, lv);
			adapter.getView(step[1], r, lv);
			Drawable shown = pic.txt_view.getDrawable();
			int visibility = pic.getVisibility();
			cached(items.get(step[0]).getThumbnail_pic());
			downloadsDone();
			assertSame(shown, pic.txt_view.getDrawable());
			assertEquals(visibility, pic.getVisibility());
		}
	}

	@Test
	public void aPictureTheServerFirstAnswersBusyIsFetchedAgain() throws Exception {
		FileUtils.deleteFiles();
		// The server answers the next request busy, so the picture loads only if it is fetched
		// again.
		StubServer.busy = 1;
		Intent i = new Intent().putExtra("path", "/wb/m3001.jpg");
		shows(Robolectric.buildActivity(ShowImageView.class, i).setup().get().imageView);
		final List<Message> got = new ArrayList<Message>();
		StubServer.busy = 1;
		AndroidNetUtil.downloadPro("/wb/m3102.jpg", "m3102.jpg", new Handler() {
			public void handleMessage(Message msg) {
				got.add(msg);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The retry reaches the handler with exactly one message.
		assertEquals(1, got.size());
	}

	@Test
	public void anEmptyTimelineSaysThereIsNoData() throws Exception {
		StubServer.clearTimeline();
		final Main_sd main = launch();
		main.findViewById(R.id.weibobtn).performClick();
		waitFor("the empty timeline", new Callable<Boolean>() {
			public Boolean call() {
				return main.weibo.mLoadLayout.getChildAt(0) instanceof TextView
						&& "暂无数据".equals(((TextView) main.weibo.mLoadLayout.getChildAt(0)).getText().toString());
			}
		});
		// An empty timeline keeps its footer, which shows 暂无数据, and builds no adapter.
		assertEquals(1, main.weibo.listView.getFooterViewsCount());
		assertNull(main.weibo.adapter);
	}

	@Test
	public void aStatusShowsItsRetweetCommentsFromBothSourcesAndItsLargePicture() throws Exception {
		Main_sd main = launch();
		ListView lv = timeline(main);
		View retweet = row(lv, 3);
		shows(((MyImageView) retweet.findViewById(R.id.wb_img)).txt_view);
		lv.performItemClick(retweet, 3, 0);
		// once the list's downloads are done, the image cache is emptied (as 清空缓存 does): the status fetches its own
		downloadsDone();
		FileUtils.deleteFiles();
		WeboInfoActivity a = follow(main, WeboInfoActivity.class);
		assertEquals("晨风日报", text(a.getWindow().getDecorView(), R.id.wb_user_name));
		// The trailing space is part of the shown time.
		assertTrue(text(a.getWindow().getDecorView(), R.id.wb_create_time).endsWith("11:00 "));
		assertEquals("转发：冬季旅游推介会。", a.wb_text.getText().toString());
		assertEquals("来自晨风日报", a.source.getText().toString());
		assertEquals("2", a.pinglun_count.getText().toString());
		assertEquals("3", a.zhuanfa_count.getText().toString());
		assertEquals(View.VISIBLE, a.retweet.getVisibility());
		assertEquals("全省冬季旅游推介会在武汉举行。", a.wb_status.getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("江城小王:推介会很精彩", "楚天都市:已转发", "武昌鱼:一起去")), comments(a, 3));
		shows(a.r_imgview.txt_view);
		// Only the retweeted status has a picture, so the status's own image view stays hidden.
		assertEquals(View.GONE, a.imageView.getVisibility());

		a.r_imgview.txt_view.performClick();
		ShowImageView big = follow(a, ShowImageView.class);
		assertEquals("/wb/m3001.jpg", big.imgPath);
		shows(big.imageView);
	}

	@Test
	public void commentsThatFailToLoadSaySoAndLoadOnRefresh() throws Exception {
		Main_sd main = launch();
		ListView lv = timeline(main);
		lv.performItemClick(row(lv, 3), 3, 0);
		StubServer.down = true;
		final WeboInfoActivity a = follow(main, WeboInfoActivity.class);
		waitFor("the loading to stop", new Callable<Boolean>() {
			public Boolean call() {
				return a.myview.getFooterViewsCount() == 0;
			}
		});
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		a.refresh.performClick();
		// A refresh while the server is down shows the error again.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		StubServer.down = false;
		a.refresh.performClick();
		assertEquals(3, comments(a, 3).size());
	}

	@Test
	public void commentsPageOnceWhileALoadIsPendingAndNoMoreAfterTheirEnd() throws Exception {
		WeboInfoActivity a = status(1);
		// The first page holds ten comments. The two scrolls below must add only one more page,
		// which brings one comment.
		comments(a, 10);
		scrollToEnd(a.myview);
		scrollToEnd(a.myview);
		comments(a, 11);
		scrollToEnd(a.myview);
		settle(WeboInfoActivity.class);
		// Scrolling past the last comment loads nothing more, so startPage stays at 2.
		assertEquals(2, a.startPage);
	}

	@Test
	public void viewingTheCommentsAgainAfterPagingListsThemFromTheFirstPage() throws Exception {
		WeboInfoActivity a = status(1);
		Set<String> first = comments(a, 10);
		scrollToEnd(a.myview);
		comments(a, 11);
		a.img_cms.performClick();
		assertEquals(first, comments(a, 10));
	}

	@Test
	public void aCommentMadeInTheNoonHourShowsItsTime() throws Exception {
		WeboInfoActivity a = status(0);
		assertTrue(comments(a, 2).contains("汉口阿姨:晚安武汉"));
		// The rows' order is not fixed, so the comment's row is found by its name.
		int i = "汉口阿姨".equals(text(row(a.myview, 1), R.id.wb_commenter_name)) ? 1 : 2;
		String time = text(row(a.myview, i), R.id.wb_comment_time);
		// A time in the 12 o'clock hour must come out as 12:30.
		assertTrue(time, time.endsWith("12:30 "));
	}

	@Test
	public void commentingNeedsABoundAccountAndTheCommentIsListed() throws Exception {
		WeboInfoActivity a = status(3);
		comments(a, 3);
		a.pinglun.performClick();
		assertEquals("新浪微博未绑定", ShadowToast.getTextOfLatestToast());
		bind();
		a.pinglun.performClick();
		WeboZhuanfaActivity z = follow(a, WeboZhuanfaActivity.class);
		assertEquals("pinglun", z.type);
		// A comment hides the repost text.
		assertEquals(View.GONE, z.content_view.getVisibility());
		z.comment_view.setText("推介会在哪里？");
		z.commit_img.performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());
		a.refresh.performClick();
		// The new comment is listed under the name of the bound account.
		assertTrue(comments(a, 4).contains("用户10001:推介会在哪里？"));
	}

	@Test
	public void aCommentThatCannotBePostedSaysSoAndStays() throws Exception {
		WeboInfoActivity a = status(3);
		a.pinglun.performClick();
		bind();
		a.pinglun.performClick();
		WeboZhuanfaActivity z = follow(a, WeboZhuanfaActivity.class);
		z.comment_view.setText("推介会在哪里？");
		// Each down path fails the post with the same toast and keeps the screen open.
		StubServer.downPath = "/wb/api.php"; // the account's name can't be had
		z.commit_img.performClick();
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());
		StubServer.downPath = "/api.php";
		z.commit_img.performClick();
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());
		StubServer.downPath = null;
		z.commit_img.performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());
	}

	@Test
	public void repostingAnswersTheServerAndRaisesTheRepostCount() throws Exception {
		WeboInfoActivity a = status(0);
		assertEquals("6", a.zhuanfa_count.getText().toString());
		Intent i = new Intent(a, WeboZhuanfaActivity.class).putExtra("type", "zhuanfa").putExtra("info", a.info);
		WeboZhuanfaActivity z = Robolectric.buildActivity(WeboZhuanfaActivity.class, i).setup().get();
		assertEquals("转发微博: 晚安，明天见。", z.content_view.getText().toString());
		z.commit_img.performClick();
		// Before an account is bound, a repost shows 帐号未绑定 and keeps the screen open.
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());

		a.zhuanfa.performClick();
		WeboShareActivity share = follow(a, WeboShareActivity.class);
		View repost = share.findViewById(R.id.content_share);
		repost.performClick();
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		bind();
		// Binding's dialog had taken the focus. Getting it back is what lets the repost go
		// through.
		share.onWindowFocusChanged(true);
		((EditText) share.findViewById(R.id.wb_zhuanfa_conmment)).setText("好梦");
		repost.performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		z.commit_img.performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());

		a.refresh.performClick();
		// 6 plus the two reposts above gives 8.
		assertEquals("8", a.zhuanfa_count.getText().toString());
	}

	@Test
	public void aRepostThatFailsSaysSoAndStaysToTryAgain() throws Exception {
		WeboInfoActivity a = status(0);
		a.zhuanfa.performClick();
		WeboShareActivity share = follow(a, WeboShareActivity.class);
		View repost = share.findViewById(R.id.content_share);
		repost.performClick();
		share.onWindowFocusChanged(false); // the binding dialog takes the focus
		// While the binding dialog has the focus, the repost button stays disabled.
		assertFalse(repost.isEnabled());
		bind();
		share.onWindowFocusChanged(true);
		StubServer.down = true;
		repost.performClick();
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		// After a failed repost the button is enabled again so it can be retried.
		assertTrue(repost.isEnabled());
		Intent i = new Intent(a, WeboZhuanfaActivity.class).putExtra("type", "zhuanfa").putExtra("info", a.info);
		WeboZhuanfaActivity z = Robolectric.buildActivity(WeboZhuanfaActivity.class, i).setup().get();
		z.commit_img.performClick();
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());
		StubServer.down = false;
		repost.performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}
}
