/*
 * Drives a paged timeline list inside a host Activity's view; the class is not an Activity itself.
 * downWeboInfo fetches one page of XML on a background thread, parses it with WeboItemPull and
 * posts the list to handler. On the main thread, checkListItems then builds or extends a
 * MyListAdapter. When scrolling stops with the footer visible, page is incremented and another
 * fetch starts; the loading flag keeps two fetches from running at once. findView must run first,
 * because it sets listView, the footer and the listeners that every other method uses.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.WeboItemInfo;
import com.obvilix.handler.zy.WeboItemPull;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.MyListAdapter;

import java.io.InputStream;
import java.util.List;

/**
 * 主页
 * 
 */
public class MainWeiBoActivity implements BaseActivity {

	ListView listView;
	DBHelper helper;
	Activity ac;
	LinearLayout mLoadLayout;

	static final String base_url = "http://api.t.sina.com.cn/statuses/user_timeline.xml?source=YOUR_APP_KEY&user_id=YOUR_USER_ID";

	private final ViewGroup.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private final ViewGroup.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	MyListAdapter adapter;

	LinearLayout pb = null;
	/**
	 * Items per page; page counts from 1.
	 */
	int pageSize = 5;
	int page = 1;
	int oldtype = 0;
	/**
	 * Set before the fetch thread starts and cleared in handler on both success and error.
	 */
	boolean loading = false;// 正在加载
	View main_view;

	public MainWeiBoActivity(Activity activity, View view) {
		ac = activity;
		main_view = view;
	}

	private void downWeboInfo() {
		loading = true;
		new Thread() {
			public void run() {

				try {
					// Later pages ask for one extra item because the first item of the reply is
					// dropped below. For example, with pageSize 5 and page 2 the request uses
					// count=6, and the six items returned add five to the list.
					int count = pageSize;
					if (page > 1) {
						count = pageSize + 1;
					}
					String surl = base_url + "&count=" + count + "&page=" + page;
					// The id of the last item in the list is the anchor: since_id for page 1 and
					// max_id for later pages. initData sets adapter to null, so a reload of page 1
					// has no anchor.
					if (adapter != null) {
						int size = adapter.getCount();
						if (size > 0) {
							WeboItemInfo wb = (WeboItemInfo) adapter.getItem(size - 1);
							String id = wb.getId();
							if (page == 1) {
								surl += "&since_id=" + id;
							} else {
								surl += "&max_id=" + id;
							}
						}
					}
					InputStream input = HttpUtil.post(surl, null, null);
					List<WeboItemInfo> wb = WeboItemPull.getWeboItemList(input);
					Message message = new Message();
					if (page > 1 && wb.size() > 0) {
						wb.remove(0);
					}
					message.obj = wb;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Errors send FinalVariable.error; success sends a Message with the default
					// what, which handler tells apart from that code.
					handler.sendEmptyMessage(FinalVariable.error);
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loading = false;
			if (msg.what == FinalVariable.error) {// 加载失败
				Main_sd.pb.setVisibility(View.GONE);
				pb.setVisibility(View.INVISIBLE);
				listView.removeFooterView(mLoadLayout);
				Toast.makeText(ac, "网络连接错误", Toast.LENGTH_SHORT).show();
				return;
			}
			List<WeboItemInfo> items = (List<WeboItemInfo>) msg.obj;
			checkListItems(items);
		}
	};

	/**
	 * A non-empty page is appended when an adapter exists and page is past 1; otherwise a new
	 * adapter replaces the list. An empty reply removes the footer, and on page 1 it puts up a
	 * "暂无数据" footer instead.
	 */
	private void checkListItems(List<WeboItemInfo> items) {
		Main_sd.pb.setVisibility(View.GONE);
		if (items.size() > 0) {
			if (adapter != null && page != 1) {
				adapter.additems(items);
			} else {
				adapter = new MyListAdapter(ac, items, listView);
				listView.setAdapter(adapter);
				if (page == 1) {
					pb.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			listView.removeFooterView(mLoadLayout);
			if (page == 1) {
				addFooterView("暂无数据");
			}
		}
	}

	/**
	 * Index of the last visible row, updated on every scroll event.
	 */
	int listItemCount = 0;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With no header, items fill positions 0 to getCount()-1 and the footer sits at
			// getCount(). So equality means the footer is on screen: with 5 items, the footer is
			// at position 5, and seeing it starts page 2.
			if (!loading && adapter != null && listItemCount == adapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				page++;
				fillListView();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			listItemCount = firstVisibleItem + visibleItemCount - 1;

		}
	};

	private void fillListView() {
		downWeboInfo();
	}

	/**
	 * Replaces any current footer with a plain text message.
	 */
	private void addFooterView(String text) {
		// 添加ListView尾部
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(mLoadLayout);
		}

		mLoadLayout = new LinearLayout(ac);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView mTipContent = new TextView(ac);
		mTipContent.setText(text);
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);

		listView.addFooterView(mLoadLayout);
	}

	/**
	 * Replaces any current footer with a grey bar that holds a spinner and "加载中...".
	 */
	private void addProgressBar() {
		// 添加ListView尾部
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(mLoadLayout);
		}

		mLoadLayout = new LinearLayout(ac);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setBackgroundColor(Color.GRAY);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar mProgressBar = new ProgressBar(ac);

		mProgressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);

		TextView mTipContent = new TextView(ac);
		mTipContent.setText("加载中...");
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);

		listView.addFooterView(mLoadLayout);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			WeboItemInfo item = (WeboItemInfo) parent
					.getItemAtPosition(position);
			// The footer added without data returns null from getItemAtPosition, so clicking it
			// does nothing.
			if (item != null) {
				Intent intent = new Intent(ac, WeboInfoActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("weiboInfo", item);
				intent.putExtras(b);
				ac.startActivity(intent);
			}
		}
	};

	@Override
	public void findView() {
		listView = (ListView) main_view.findViewById(R.id.wb_list);
		// The footer is added before any adapter is set, which older ListView versions require.
		addProgressBar();
		pb = (LinearLayout) main_view.findViewById(R.id.widget43);
		helper = DBHelper.getDBHelper(ac);
		fillListView();
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(listener);
	}

	@Override
	public void addListener() {
	}

	@Override
	public void initData(int type) {
		// Resets paging and drops the adapter so the next result builds a fresh list; type is not
		// used.
		page = 1;
		adapter = null;
		addProgressBar();
		downWeboInfo();
	}

	@Override
	public void update() {

	}

	@Override
	public View doChange() {
		return null;
	}

}
