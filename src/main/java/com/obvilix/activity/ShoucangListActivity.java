/*
 * Drives the paged favorites list inside the view passed in by ShoucangActivity. initData() and
 * loadmore() fetch pages of 20 through SaxXml on a worker thread, store the result in data and
 * advance page. They then post FinalVariable.update to the parent's handler, and the parent calls
 * update() back on the main thread to build, replace or extend the adapter. messageHandler handles
 * footer changes and image results. findView() must run before any update(), since update() uses
 * lv.
 */
package com.obvilix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.adapter.ShouCangListAdapter;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.xml.SaxXml;

import java.util.ArrayList;
import java.util.List;

public class ShoucangListActivity implements BaseActivity{
	public int flag = R.drawable.shuaxin;
	ListView lv = null;
	View list_head = null;
	ImageView head_image = null;
	TextView head_view = null;
	View pic_view = null;
	View footer = null;
	WebView webView = null;
	Data data = null;
	/**
	 * The last non-zero type passed to initData; a different type resets paging.
	 */
	public int oldtype = 0;
	/**
	 * Next page to request. It advances only when a full page of 20 comes back.
	 */
	public int page = 0;
	View footererror = null;
	/**
	 * Allows one load-more request at a time. It is cleared once a request starts and set again
	 * only when a full page arrives.
	 */
	boolean flags = true;// 加载更多的判断
	int firstitem;// 第一个显示的项
	int visitem;// 当前一个屏幕显示的总数
	int totalitem;// 总数
	private ShoucangActivity shoucangActivity;
	private Handler handler;
	private View main_view;
	
	public ShoucangListActivity(ShoucangActivity shoucangActivity, Handler handler, View main_view){
		this.shoucangActivity = shoucangActivity;
		this.handler = handler;
		this.main_view = main_view;
		adapter = null;
	}

	@Override
	public void findView() {
		lv = (ListView) main_view.findViewById(R.id.newsList);
		footer = LayoutInflater.from(shoucangActivity).inflate(R.layout.footer,
				null);
		// A second copy of the same footer layout, used by update() as the empty-list indicator.
		footererror = LayoutInflater.from(shoucangActivity).inflate(R.layout.footer, null);
		lv.addFooterView(footer);
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Fires when scrolling stops with the last row (footer included) visible and the
            	// list not at its top. Example: 20 rows plus the footer give totalitem 21;
            	// firstitem 13 plus visitem 8 equals 21, so loadmore() runs.
            	if (flags && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (firstitem + visitem == totalitem) && firstitem != 0) {
                    try {
						loadmore();
					} catch (Exception e) {
						e.printStackTrace();
					}
                    flags = false;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	 firstitem = firstVisibleItem;
                 visitem = visibleItemCount;
                 totalitem = totalItemCount;
            }
        });

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Listitem listItem = (Listitem) v.getTag();
				// A tagged view at position 0 opens directly with the extra from set to true;
				// other positions use the adapter's item.
				if (position == 0 && listItem != null) {
					Intent intent = new Intent();
					intent.setClass(shoucangActivity, NewContentActivity.class);
					intent.putExtra("item", listItem);
					intent.putExtra("from", true);
					shoucangActivity.startActivity(intent);
				} else {
					Listitem listItem2 = (Listitem) parent
							.getItemAtPosition(position);
					if (listItem2 == null) {
						return;
					}

					Intent intent = new Intent();
					// Marks the item read and greys its title and point icon before the detail
					// screen opens.
					listItem2.read = 1;
					intent.setClass(shoucangActivity, NewContentActivity.class);
					intent.putExtra("item", listItem2);
					TextView title = (TextView) v
							.findViewById(R.id.item_title);
					ImageView iv = (ImageView) v.findViewById(R.id.point);
					if (iv != null) {
						iv.setImageResource(R.drawable.postion);
					}
					title.setTextColor(Color.GRAY);
					shoucangActivity.startActivity(intent);
				}

			}

		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			final Context context = shoucangActivity;
			// The database helper is fetched once, when the listener is created.
			DBHelper db = DBHelper.getDBHelper(context);
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Listitem item = (Listitem)parent.getItemAtPosition(position);
				if (item == null) {
					return false;
				}
				new AlertDialog.Builder(context).setTitle("收藏删除").setMessage("你确定要删除这条记录吗?").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Deletes the row by url, then clears the adapter and reloads from page 0
						// so the list matches the table.
						db.delete_fav("listitemfa", "url=?", new String[]{item.url});
						adapter.deletedatas();
						initData(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
				// Returning true consumes the press, so no normal click follows.
				return true;
			}
			
		});

	}
	
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
        {
			// Code 2 removes the loading footer, 6 re-adds it if none is attached, and 9 builds
			// the placeholder item. Any other code is an image result whose Bundle holds imgurl
			// and a value list with the Bitmap at index 0.
			switch(msg.what){
				case 2:
					if(lv!=null&&footer!=null)
						lv.removeFooterView(footer);
					break;
				case 6:
					if(lv!=null&&footer!=null){
						if(lv.getFooterViewsCount()<=0)
							lv.addFooterView(footer);
					}
					break;
				case 9:
					initdata_pic();
					break;
				default:
						Bundle bundle = msg.getData();
			        	if(lv!=null){
				        	// Image views are located by their url tag. A null bitmap shows the
				        	// default photo instead.
				        	View view = lv.findViewWithTag(bundle.getString("imgurl"));
				        	if(view!=null){
					        	if(bundle.getParcelableArrayList("value").get(0)!=null){
					        		((ImageView)view).setImageBitmap((Bitmap)bundle.getParcelableArrayList("value").get(0));
					        	}else{
					        		((ImageView)view).setImageResource(R.drawable.photo_bg2x);
					        	}
				        	}
			        	}
					break;
			}
		}
    };
	
	@Override
	public void update() {
		// A null adapter (initData clears it) means a fresh adapter is built. Otherwise page 0
		// replaces the rows and any other page appends them. Fewer than 20 rows means there is no
		// further page, so the footer is removed. Example: 45 favorites load as 20, 20 and 5 rows;
		// the third update appends the 5 and drops the footer.
		if (data != null) {
			if (adapter == null) {
				adapter = new ShouCangListAdapter(shoucangActivity,
						data.list, lv,true);
				lv.setAdapter(adapter);
				if(data.list.size() < 20){
					messageHandler.sendEmptyMessage(2);
				}
			} else {
				if (page != 0) {
					adapter.addDatas(data.list);
					if(data.list.size() < 20){
						messageHandler.sendEmptyMessage(2);
					}
				} else {
					adapter.deletedatas();
					adapter.addDatas(data.list);
					if(data.list.size() < 20){
						messageHandler.sendEmptyMessage(2);
					}
				}
			}
			if(adapter == null || (adapter.datas.size() == 0)){
				// Removing the footer first keeps it from being attached twice across repeated
				// updates.
				lv.removeFooterView(footererror);
				lv.addFooterView(footererror);
			}
		}
	}

	public void loadmore() throws Exception {
		new Thread() {
			public void run() {
				try {
					data = SaxXml.getData_favBy(page, 20);
					if (data != null && data.list != null) {
						// Only a full page advances page and reopens the load-more gate.
						if (data.list.size() == 20) {
							page++;
							flags = true;
						}
						handler.sendEmptyMessage(FinalVariable.update);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FinalVariable.error);
				}
			}
		}.start();
	}

	@Override
	public void addListener() {

	}

	ShouCangListAdapter adapter = null;
	List<Listitem> items = new ArrayList<Listitem>();

	@Override
	public void initData(int type) {
		// Type 0 always restarts at page 0. Other types restart only when they differ from the
		// previous type.
		if (type == 0) {
			page = 0;
		} else {
			if (type != oldtype) {
				page = 0;
			}
			oldtype = type;
		}
		new Thread() {
			public void run() {
				try {
					// Cleared so the next update() builds a new adapter instead of appending.
					adapter = null;
					data = SaxXml.getData_favBy(page, 20);
					if (data != null) {
						if (data.list != null) {
							if (data.list.size() == 20) {
								page++;
							}
							handler.sendEmptyMessage(FinalVariable.update);
						}
					}else{
						// A null result still triggers update(), which does nothing while data is
						// null.
						handler.sendEmptyMessage(FinalVariable.update);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FinalVariable.error);
				}
			}
		}.start();
	}
	
	public void initdata_pic() {
		// Adds one notice item while items is empty; data must already be set.
		if(data.list != null && items.size() == 0){
			Listitem i = new Listitem();
			i.title = "没有可以显示的图片信息";
			items.add(i);
		}
	}

	@Override
	public View doChange() {
		return pic_view;
	}
}
