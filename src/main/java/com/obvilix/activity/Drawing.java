package com.obvilix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilix.adapter.DrawingListAdapter;
import com.obvilix.adapter.GalleryAdapter;
import com.obvilix.adapter.ListAdapter;
import com.obvilix.dao.SaxXmlDao;
import com.obvilix.entity.Data;
import com.obvilix.entity.PicItem;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.MyGallery;

import java.util.ArrayList;
import java.util.List;

public class Drawing implements BaseActivity{
	Data data;
	public int flag = R.drawable.reflash;
	ListAdapter la01 = null;
	DrawingListAdapter Drl01 =null;
	DrawingListAdapter Drl02 =null;
	GridView dlv01 =null;
	View list_head = null;
	ImageView head_image = null;
	TextView head_view = null;
	View pic_view =null;
	MyGallery mg = null;
	ProgressBar load_more_image = null;
	List<PicItem> datalist = new ArrayList<PicItem>();
	List<PicItem> datas = new ArrayList<PicItem>();
	List<PicItem> datas2 = new ArrayList<PicItem>();
	GalleryAdapter ga = null;
	PicItem l1 =new PicItem();
	ImageView imv1 = null;
	ImageView imv2 = null;
	private Activity ac;
	private Handler handler;
	private View main_view;
	private boolean isloading=true;
    int type = 0;
    public Drawing(Activity ac_,Handler handler_,View v){
    	ac =ac_;
    	handler=handler_;
    	main_view=v;
    }
    public Drawing(Activity ac_, Handler handler_, View v,int type_) {
    	ac =ac_;
    	handler=handler_;
    	main_view=v;
    	type = type_;
	}
	@Override
	public void addListener() {
		
	}

	/**
	 * Static, so every Drawing instance shares one paging position; findView and initData(int)
	 * reset it to 0.
	 */
	static int page = 0; 
	static int count = 10;
	@Override
	public void findView() {
		
		page = 0;
		dlv01 = (GridView) main_view.findViewById(R.id.DrawingLv01);
		OnItemClickListener clickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position one past the last entry of the adapter's shared list is the extra "load
				// more" cell, so it triggers paging instead of opening a detail view.
				if (position == DrawingListAdapter.datas.size()) {
					load_more_image = (ProgressBar) view.findViewById(R.id.draw_image_progress);
					load_more_image.setVisibility(View.VISIBLE);
					Log.i("load more", "=======================>"+position);
					loadMore();
				} else {
					PicItem item = (PicItem) parent.getItemAtPosition(position);
					Intent i = new Intent();
					item.isread = "1";
					// The tag must match the icon + "_tag" form, or the read-state background
					// cannot be set.
					ImageView iv = (ImageView) parent.findViewWithTag(item.icon+"_tag");
					iv.setBackgroundResource(R.drawable.pic_title_bg_r);
					i.setClass(ac, DrawingDetail.class);
					// Marks the item read in the stored table too, so the state survives a reload.
					SaxXmlDao.updateac("listitempic", item.url, "isread", "1");
					i.putExtra("content", item);
					ac.startActivity(i);
				}
			}
		};
		
		oscl = new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state=scrollState;
	            // This only clears isloading when the grid rests at the bottom; update sets it
	            // back to true. No load starts from here.
	            if(firstitem!=0){
	                 //在静止时
	                 if(state==SCROLL_STATE_IDLE){
	                     //第一个视图+可视视图==总视图
	                     if(firstitem+visibleitem==totalitem){
	                         if(isloading==true){
	                             isloading=false;

	                         }
	                     }
	                 }
	             }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstitem = firstVisibleItem;
                 visibleitem = visibleItemCount;
                 totalitem = totalItemCount; 
			}
			
		};
		dlv01.setOnScrollListener(oscl);
		dlv01.setOnItemClickListener(clickListener);

		initData();
	}

	View.OnClickListener onc1;
	View.OnClickListener onc2;
	OnScrollListener oscl;
 int	state;
 int	firstitem=0;
 int	visibleitem=0;
 int	totalitem=0;
	@Override
	public void update() {
		Main_sd.pb.setVisibility(View.GONE);
		System.out.println("success");
		isloading = true;
		// The first result creates the adapter. Later results with page 0 are prepended to the
		// shared list as a refresh; any other page is appended.
		if (Drl01 == null) {
			if (datalist != null) {
				Drl01 = new DrawingListAdapter(ac, datalist, dlv01);
				dlv01.setAdapter(Drl01);
			}

		} else {
			if (page == 0) {
				DrawingListAdapter.datas.addAll(0, datalist);
				Drl01.notifyDataSetChanged();
			} else {
				Drl01.addDatas(datalist);
			}
		}
	}

	@Override
	public View doChange() {
		return null;
	}

    List<PicItem> li = new ArrayList<PicItem>();
	public void initData() {
		Main_sd.pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					// Type 0 shows cached rows first, then fetches from the network. Any other
					// type reads only the favourites table.
					if (type == 0) {
						datalist = SaxXmlDao.getXmlListDataByDB("http://cms.example/api.php?action=list", null,page, count, 60, "listitempic", PicItem.class);
						if (datalist != null) {
							if (datalist.size() > 0) {
								handler.sendEmptyMessage(FinalVariable.update);
							}
						}
						final List<PicItem> list = SaxXmlDao.getPicListByNet("http://cms.example/api.php?action=list", "dr",page, count, 60, "listitempic", PicItem.class);
						if(list!=null){
							// Runs on the handler's thread. It swaps datalist, dispatches update
							// synchronously so update still sees page 0, and only then advances
							// the page. For example, cache plus network gives page 0 then page 1,
							// so the next loadMore asks for page 1.
							handler.post(new Runnable() {
								public void run() {
									datalist = list;
									handler.dispatchMessage(handler.obtainMessage(FinalVariable.update));
									// Only a non-null network result advances the page. Cache
									// alone leaves it at 0.
									page++;
								}
							});
						}
						
					} else {
						datalist = SaxXmlDao.getXmlListDataByDB("http://cms.example/api.php?action=list", null,page, count, 60, "listitempicfa", PicItem.class);
						if (datalist != null) {
							if (datalist.size() > 0) {
								handler.sendEmptyMessage(FinalVariable.update);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FinalVariable.error);
				}
			}
		}.start();
	}
	public void loadMore() {
		new Thread() {
			public void run() {
				try {
					if (type == 1) {
						datalist = SaxXmlDao.getXmlListDataByDB("http://cms.example/api.php?action=list", null,page, count, 60, "listitempicfa", PicItem.class);
					}else{
						datalist  = SaxXmlDao.getPicListByNet("http://cms.example/api.php?action=list", "dr",page, count, 60, "listitempic", PicItem.class);
					}
					System.out.println("loadin"+datalist);
					if (datalist != null) {
						int size = datalist.size();
						// An empty or null page leaves page unchanged, so the same page is
						// requested again on the next tap.
						if (size > 0) {
							System.out.println("loadin"+page);
							handler.sendEmptyMessage(FinalVariable.update);
							page+=1;
						}
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							// load_more_image was set by the click that started this load, so it
							// is not null here.
							load_more_image.setVisibility(View.GONE);
						}
					});
					handler.sendEmptyMessage(FinalVariable.error);
					e.printStackTrace();
				}
			}
		}.start();
	}
	@Override
	public void initData(int type) {
		// Dropping the adapter makes the next update build a fresh one. The type argument is not
		// used; the constructor's type stays in effect.
		page=0;
		Drl01 = null;
		initData();
	}

}
