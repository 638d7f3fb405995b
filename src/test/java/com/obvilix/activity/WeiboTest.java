package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.entity.WeboItemInfo;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.MyImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class WeiboTest extends Jobs {

	/** Taps the 微博 tab and waits for the first page of the timeline. */
	static ListView timeline(final Main_sd main) throws Exception {
		main.findViewById(R.id.weibobtn).performClick();
		waitFor("the timeline", new Callable<Boolean>() {
			public Boolean call() {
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
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		scroll.onScroll(lv, 0, lv.getCount(), lv.getCount());
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The comments listed under a status, once there are n, as "name:text". */
	static Set<String> comments(final WeboInfoActivity a, final int n) throws Exception {
		waitFor(n + " comments", new Callable<Boolean>() {
			public Boolean call() {
				return a.adapter.getCount() == n;
			}
		});
		Set<String> all = new HashSet<String>();
		for (int i = 1; i <= n; i++) {
			all.add(text(row(a.myview, i), R.id.wb_commenter_name) + ":" + text(row(a.myview, i), R.id.wb_comment));
		}
		return all;
	}


	@Test
	public void theWeiboTabShowsTheTimelineWithCountsRetweetsAndThumbnailsAndPages() throws Exception {
		ListView lv = timeline(launch());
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
		waitFor("the list's downloads", new Callable<Boolean>() {
			public Boolean call() {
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
		FileUtils.deleteFiles();
		WeboInfoActivity a = follow(main, WeboInfoActivity.class);
		assertEquals("晨风日报", text(a.getWindow().getDecorView(), R.id.wb_user_name));
		assertTrue(text(a.getWindow().getDecorView(), R.id.wb_create_time).endsWith("11:00 "));
		assertEquals("转发：冬季旅游推介会。", a.wb_text.getText().toString());
		assertEquals("来自晨风日报", a.source.getText().toString());
		assertEquals("2", a.pinglun_count.getText().toString());
		assertEquals("3", a.zhuanfa_count.getText().toString());
		assertEquals(View.VISIBLE, a.retweet.getVisibility());
		assertEquals("全省冬季旅游推介会在武汉举行。", a.wb_status.getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("江城小王:推介会很精彩", "楚天都市:已转发", "武昌鱼:一起去")), comments(a, 3));
		shows(a.r_imgview.txt_view);
		assertEquals(View.GONE, a.imageView.getVisibility());

		a.r_imgview.txt_view.performClick();
		ShowImageView big = follow(a, ShowImageView.class);
		assertEquals("/wb/m3001.jpg", big.imgPath);
		shows(big.imageView);
	}

	@Test
	public void aCommentMadeInTheNoonHourShowsItsTime() throws Exception {
		WeboInfoActivity a = status(0);
		assertTrue(comments(a, 2).contains("汉口阿姨:晚安武汉"));
		int i = "汉口阿姨".equals(text(row(a.myview, 1), R.id.wb_commenter_name)) ? 1 : 2;
		String time = text(row(a.myview, i), R.id.wb_comment_time);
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
		assertEquals(View.GONE, z.content_view.getVisibility());
		z.comment_view.setText("推介会在哪里？");
		z.commit_img.performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());
		a.refresh.performClick();
		assertTrue(comments(a, 4).contains("用户10001:推介会在哪里？"));
	}

	@Test
	public void repostingAnswersTheServerAndRaisesTheRepostCount() throws Exception {
		WeboInfoActivity a = status(0);
		assertEquals("6", a.zhuanfa_count.getText().toString());
		Intent i = new Intent(a, WeboZhuanfaActivity.class).putExtra("type", "zhuanfa").putExtra("info", a.info);
		WeboZhuanfaActivity z = Robolectric.buildActivity(WeboZhuanfaActivity.class, i).setup().get();
		assertEquals("转发微博: 晚安，明天见。", z.content_view.getText().toString());
		z.commit_img.performClick();
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());

		a.zhuanfa.performClick();
		WeboShareActivity share = follow(a, WeboShareActivity.class);
		View repost = share.findViewById(R.id.content_share);
		repost.performClick();
		assertEquals("帐号未绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		bind();
		share.onWindowFocusChanged(true);
		((EditText) share.findViewById(R.id.wb_zhuanfa_conmment)).setText("好梦");
		repost.performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		z.commit_img.performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());

		a.refresh.performClick();
		assertEquals("8", a.zhuanfa_count.getText().toString());
	}
}
