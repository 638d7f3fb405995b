/*
 * Runs a paged news list inside Main_sd. findView builds the ListView with its footer, optional
 * header, scroll paging and item clicks that open NewContentActivity. initData loads page 0, first
 * from the database cache and then from the network, and loadmore fetches later pages on a worker
 * thread. Each load stores its result in the shared data field and sends FinalVariable.update to
 * the outer handler, after which update() creates or extends the ListAdapter. The inner handler h
 * places downloaded images on views tagged with their URL and adds or removes the load-more
 * footer.
 */
package com.obvilix.activity;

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

import com.obvilix.adapter.ListAdapter;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.xml.SaxXml;
import com.ellavel.ad.ClientShowAd;

import java.util.ArrayList;
import java.util.List;

public class Content_Activity implements BaseActivity{

	private Main_sd mainActivity;
	private Handler handler;
	private View main_view;
	public int currentid;
	public int flag=R.drawable.shuaxin;
	ListView lv=null;
	View list_head=null;
	ImageView head_image=null;
	TextView head_view=null;
	View pic_view=null;
	View footer=null;
	WebView webView=null;
	Data data=null;
	public int oldtype=0;
	public int page=0;
	View footererror=null;
	boolean flags=true;
	int firstitem;
	int visitem;
	int totalitem;
	
	Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			// Any message other than 2, 6 or 9 is an image result. The bundle's "imgurl" finds the
			// ImageView tagged with that URL. The first entry of "value" is the bitmap; if it is
			// null, a placeholder is shown instead.
			default:
				 b=msg.getData();
				if(lv!=null){
					View v=lv.findViewWithTag(b.getString("imgurl"));
					
				if(v!=null){
				if(b.getParcelableArrayList("value").get(0)!=null){
					//新闻列表中的图片
					((ImageView)v).setImageBitmap((Bitmap)b.getParcelableArrayList("value").get(0));
						
				}else{
					((ImageView)v).setImageResource(R.drawable.photo_bg2x);
				}
				}
				}
				break;
			case 2://移除加载更多
				if(lv!=null && footer!=null)
					{
					lv.removeFooterView(footer);
					}
				break;
			case 6://显示加载更多
				if(lv!=null && footer!=null)
				{if(lv.getFooterViewsCount()==0)
			      lv.addFooterView(footer);
				}
				break;
			case 9:
				initdata_pic();
			break;
			}
		};
	};
	public Content_Activity(Main_sd mainActivity, Handler handler,
			View main_view,int current) {

		this.mainActivity = mainActivity;
		this.handler = handler;
		this.main_view = main_view;
		currentid=current;
		la=null;
	}
	
	ListAdapter la=null;
	@Override
	public void findView() {
		 lv = (ListView) main_view.findViewById(R.id.newsList);
		   list_head=LayoutInflater.from(mainActivity).inflate(R.layout.headlist, null);
		   head_image=(ImageView) list_head.findViewById(R.id.head_image);
		   head_view=(TextView) list_head.findViewById(R.id.head_text);
			footer=  LayoutInflater.from(mainActivity).inflate(R.layout.footer, null);
			footererror= LayoutInflater.from(mainActivity).inflate(R.layout.footer, null);
			// Only list id 47 gets the header row, whose text update() fills from data.obj.
			if(currentid==47){
				lv.addHeaderView(list_head);}
			page=0;
			la=null;
				lv.addFooterView(footer);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// More rows load when scrolling stops with the last row showing. For
						// example, first 10 plus 10 visible equals a total of 20. flags then
						// blocks further loads until update() sets it again. A first item of 0
						// means the whole list fits on screen, so nothing loads.
						if(flags && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&firstitem+visitem==totalitem){
							if(firstitem!=0){
								try {
									loadmore();
								} catch (Exception e) {
									e.printStackTrace();
								}
								flags=false;
								}
						}	
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						firstitem=firstVisibleItem;
						visitem=visibleItemCount;
						totalitem=totalItemCount;
					}
				});
				 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					 @Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) { 
							Listitem li = (Listitem) v.getTag();
						Intent i;
						Listitem li1;
						// A tagged view at position 0 is opened as the header item; update() sets
						// the header's tag to data.obj. Other rows take their item from the
						// adapter.
						if(position==0 && li!=null){
								i=new Intent();
								i.setClass(mainActivity, NewContentActivity.class);
					    		i.putExtra("current_id", mainActivity.current_id);
					    		i.putExtra("item",li);
					    		mainActivity.startActivity(i);
						}else{
							li1=(Listitem) parent.getItemAtPosition(position);
							if(li1==null){
								return;
							}
					    	i= new Intent();
					    	// Setting read to 1 and greying the title and point icon marks the row
					    	// as read at once, without rebinding it.
					    	li1.read=1;
					    	i.setClass(mainActivity, NewContentActivity.class);
					    	i.putExtra("current_id", mainActivity.current_id);
					    	i.putExtra("item",li1);
							TextView title=(TextView)v.findViewById(R.id.item_title);
							ImageView iv=(ImageView)v.findViewById(R.id.point);
							if(iv!=null){
								iv.setImageResource(R.drawable.postion);
							}
							title.setTextColor(Color.GRAY);
					    	mainActivity.startActivity(i);
						}
					}
		        });
	}

	

	@Override
	public void addListener() {

	}
	@Override
	public void initData(int type) {
		 // Type 0 resets to page 0 but keeps oldtype, so it reloads the current category. A
		 // different nonzero type switches category and also resets paging.
		 if(type==0){
			 page=0;
	    }else{
	    	if(type!=oldtype){
	    		page=0;
	    	}
	    	oldtype=type;
	    }
			new Thread() {
				@Override
				public void run() {
					try {
						la=null;
						page=0;
						// Cached page 0 (20 rows) is shown first so the list has content while the
						// network request runs. 20 is also the size update() tests to detect the
						// last page.
						data = SaxXml.getXmlListDataByDB("http://news.cms.example/api.php?action=list", oldtype, 0, 20);//先从缓存中读取一个数据
						if(data!=null){
						Listitem head=(Listitem) data.obj;
						if(head!=null){
							head_image.setTag(head.src);
							new Thread(){
			        			public void run() {
									AndroidNetUtil.downloadFile(head.src, h);
			        			};
			        		}.start();
						}
						if(data.list!=null  && data.list.size()>0){
							handler.sendEmptyMessage(FinalVariable.update);
						}
						}
						final Data net = SaxXml.getXmlListDataByNet("http://news.cms.example/api.php?action=list", oldtype, 0, 20);//第一次从网上去加载数据 是获得第一页的数据
						if(net!=null){
						Listitem head=(Listitem) net.obj;
						if(head!=null){
							head_image.setTag(head.src);
							new Thread(){
			        			public void run() {
									AndroidNetUtil.downloadFile(head.src, h);
			        			};
			        		}.start();
						}
						if(net.list!=null){
							// The network result replaces data on the handler's thread.
							// dispatchMessage runs the handler immediately rather than queuing, so
							// update() sees page 0 before page becomes 1.
							handler.post(new Runnable() {
								public void run() {
									data = net;
									if(data.list!=null  && data.list.size()>0){
										handler.dispatchMessage(handler.obtainMessage(FinalVariable.update));
									}
									page++;
								}
							});
						}
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}.start();
	}
	
	public void initdata_pic() {
		// When data has a list and li is still empty, one placeholder item is added; message 9 on
		// h triggers this.
		if (data.list != null && li.size() == 0) {
			Listitem item = new Listitem();
			item.title = "没有可以显示的图片信息";
			li.add(item);
		}
	}
	
	List<Listitem> li=new ArrayList<Listitem>();

	

	@Override
	public View doChange() {

		return pic_view;
	}
	public void loadmore() throws Exception{//下一页
		new Thread(){
			public void run() {
				try{
					// Page 0 is what initData loads, so a load-more that arrives first starts at
					// page 1.
					if(page==0){
						page=1;
					}
					data = SaxXml.getXmlListDataByNet("http://news.cms.example/api.php?action=list", oldtype, page, 20);
			System.out.println("loadmore"+page+"==="+data.list.size());
				if(data!=null){
					if(data.list!=null && data.list.size()>0){
						// The page advances only when rows came back. An empty, non-null list
						// instead posts message 2 to the outer handler.
						handler.sendEmptyMessage(FinalVariable.update);
						page++;
						
					}else if(data.list!=null){ // 数据全部加载完了
						handler.sendEmptyMessage(2);
					}
				}
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(FinalVariable.error);
				}
			};
		}.start();
	}
	@Override
	public void update() {
		if(data!=null){
			// Resetting flags re-arms scroll paging after each delivered page.
			flags=true;
			if(data.obj!=null){
				list_head.setTag(data.obj);
				Listitem head=(Listitem) data.obj;
				head_view.setText(head.title);
			}
			// The first result creates the adapter. Fewer than 20 rows means there is no next
			// page, so the footer is removed (2); otherwise it is shown (6).
			if(la==null){
			la= new ListAdapter(mainActivity, data.list, lv);
			lv.setAdapter(la);
			if(data.list.size()<20){
				h.sendEmptyMessage(2);
			}else{
				h.sendEmptyMessage(6);
			}
			}else{ 
				// A nonzero page appends the new rows. With page still 0, the network copy of page
				// 0 is inserted ahead of the cached rows the adapter was built from.
				if(page!=0){
			la.addDatas(data.list);
			if(data.list.size()<20){
				h.sendEmptyMessage(2);
			}
				}else{
					if(page==0){
					la.datas.addAll(0, data.list);
					la.notifyDataSetChanged();
					}
				}
			}	
			ClientShowAd clientShowAd = new ClientShowAd();
			// An ad is placed through ClientShowAd into the adapter after every update.
			clientShowAd.showAdFIXED(mainActivity, 1, 1, la);
		}
	}
}
