package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvilix.dao.SaxXmlDao;
import com.obvilix.xml.SaxXml;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class PicturesTest extends AppTestBase {

	/** Taps the 图片 tab (once per main screen: see Main_sd.changview) and waits for its grid. */
	static GridView openPictures(Main_sd main) throws Exception {
		main.findViewById(R.id.tupianbtn).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.DrawingLv01);
		waitFor("the picture sets", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		return grid;
	}

	/** Lays the view out tall enough to show every cell or image, as the user scrolls to them. */
	static void lay(View v) {
		// 480 wide and 4000 tall, both exact, so every cell or image gets a real position.
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
	}

	@Test
	public void thePicturesTabShowsTheSetsAndItsLastCellLoadsTheNextPage() throws Exception {
		final GridView grid = openPictures(launch());
		// 10 sets and a last 加载更多 cell; only the 10 sets are cached.
		assertEquals(11, grid.getCount());
		assertEquals("东湖雪景", text(row(grid, 0), R.id.mdtext));
		assertEquals("木兰天池", text(row(grid, 9), R.id.mdtext));
		assertEquals("加载更多", text(row(grid, 10), R.id.mdtext));
		assertEquals(10, SaxXmlDao.count("listitempic", null));
		View more = row(grid, 10);
		grid.performItemClick(more, 10, 10);
		// The tapped load-more cell shows its spinner while the next page loads.
		assertEquals(View.VISIBLE, more.findViewById(R.id.draw_image_progress).getVisibility());
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				// The next page brings 2 sets: 12 plus the cell make 13, and the first page keeps
				// its order.
				return grid.getCount() == 13;
			}
		});
		assertEquals("东湖雪景", text(row(grid, 0), R.id.mdtext));
		assertEquals("江汉关钟楼", text(row(grid, 11), R.id.mdtext));
		assertEquals("加载更多", text(row(grid, 12), R.id.mdtext));
		assertEquals(12, SaxXmlDao.count("listitempic", null));
	}

	@Test
	public void aLaterRunOfflineShowsTheCachedSets() throws Exception {
		openPictures(launch());
		// The second run is offline, with the first run's cache kept.
		StubServer.down = true;
		InitActivity init = launcher();
		Main_sd main = follow(init, Main_sd.class);
		// The news list fails first, as toast 1; the pictures fail after showing the cache, as
		// toast 2.
		waitFor("the news list's failure", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 1;
			}
		});
		GridView grid = openPictures(main);
		assertEquals(11, grid.getCount());
		assertEquals("长江日出", text(row(grid, 1), R.id.mdtext));
		waitFor("the pictures' failure", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSetNewSinceTheLastVisitComesFirstAfterTheCachedOnes() throws Exception {
		openPictures(launch());
		// The deleted set is new to the next visit: it must come first, ahead of the cached ones,
		// 11 cells again.
		SaxXml.delete("listitempic", "title=?", new String[] { "东湖雪景" });
		final GridView grid = openPictures(follow(launcher(), Main_sd.class));
		waitFor("the new set", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 11;
			}
		});
		assertEquals("东湖雪景", text(row(grid, 0), R.id.mdtext));
		assertEquals("长江日出", text(row(grid, 1), R.id.mdtext));
	}

	@Test
	public void aSetOpensWithItsImagesAndIsKeptSharedAndClosed() throws Exception {
		Main_sd main = launch();
		GridView grid = openPictures(main);
		View second = row(grid, 1);
		grid.performItemClick(second, 1, 1);
		// A set once opened shows the read background and is stored with isread='1'.
		assertEquals(R.drawable.pic_title_bg_r, shadowOf(second.findViewById(R.id.mdchange).getBackground()).getCreatedFromResId());
		assertEquals(1, SaxXmlDao.count("listitempic", "isread='1' and title='长江日出'"));

		final DrawingDetail detail = follow(main, DrawingDetail.class);
		assertEquals("长江日出", text(detail.getWindow().getDecorView(), R.id.drdtv01));
		assertEquals("长江日出组图。", text(detail.getWindow().getDecorView(), R.id.drdtv02));
		final Gallery gallery = (Gallery) detail.findViewById(R.id.drdgallery01);
		waitFor("the set's images", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getAdapter() != null;
			}
		});
		assertEquals(3, gallery.getCount());
		assertEquals("/upload/p102_1.jpg", detail.data.get(0).url);
		final LinearLayout dots = (LinearLayout) detail.findViewById(R.id.imagecount);
		assertEquals(3, dots.getChildCount());
		// The gallery is laid out before each dot check and again after the selection moves, so
		// its selected view exists below.
		lay(gallery);
		dot(dots, 0);
		gallery.setSelection(2);
		lay(gallery);
		dot(dots, 2);
		final ImageView image = (ImageView) gallery.getSelectedView().findViewById(R.id.image_item);
		// The selected view's image is tagged with the URL of the set's third image.
		assertEquals("/upload/p102_3.jpg", image.getTag());
		waitFor("the image", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});

		View collect = detail.findViewById(R.id.collect_btn);
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second collect reports the set as kept, and only one row is stored.
		collect.performClick();
		assertEquals("该文章已经收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SaxXmlDao.count("listitempicfa", "title='长江日出'"));

		detail.findViewById(R.id.share_btn).performClick();
		ContentShareActivity share = follow(detail, ContentShareActivity.class);
		assertEquals("长江日出", share.current_item.title);
		detail.findViewById(R.id.back_btn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aSetOpenedBeforeShowsItsKeptImagesOffline() throws Exception {
		Main_sd main = launch();
		GridView grid = openPictures(main);
		// The first pass runs online and stores the images; the server is then down, so the second
		// pass can only show what was kept.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(row(grid, 1), 1, 1);
			final Gallery gallery = (Gallery) follow(main, DrawingDetail.class).findViewById(R.id.drdgallery01);
			waitFor("the set's images", new Callable<Boolean>() {
				public Boolean call() {
					return gallery.getAdapter() != null;
				}
			});
			assertEquals(3, gallery.getCount());
			StubServer.down = true;
		}
		// Opening the set twice stores its 3 images once.
		assertEquals(3, SaxXmlDao.count("listitempicitem", null));
	}

	/** Waits for the given position dot to be the only one marked. */
	static void dot(final LinearLayout dots, final int selected) throws Exception {
		waitFor("dot " + selected, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < dots.getChildCount(); i++) {
					int d = drawable((ImageView) dots.getChildAt(i));
					// Each dot must be bluepoint if selected and postion otherwise; any other
					// drawable fails the wait.
					if (d != (i == selected ? R.drawable.bluepoint : R.drawable.postion)) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
