/*
 * Shows one weibo item in full with its comments listed below it. onCreate takes the item from the
 * launching intent, and init wires the views into a ListView whose header holds the post and whose
 * footer is a loading or tip row. fillData then fills the title, the header and the comments.
 * Comments come from two servers on background threads through downContent; both report through
 * handler to check, which appends to the shared list read by CommentListViewAdaptor. Type 0 marks
 * the local server and type 1 the paged sina source, whose next page the scroll listener requests
 * when the last row shows.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.entity.Content;
import com.obvilix.entity.WeboItemInfo;
import com.obvilix.handler.zy.MySaxHandler;
import com.obvilix.handler.zy.WeboItemPull;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.MyImageDownView;
import com.obvilix.utils.MyImageView;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.ProgressDialogUtil;
import com.obvilix.utils.Selector;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 微博类
 *
 */
public class WeboInfoActivity extends Activity {

	ListView myview;
	MyImageDownView imageView;//记录微博原创的图片
	MyImageDownView r_imgview;//记录微博转发的图片
	TextView wb_text;	//原创微博的文本内容
	LinearLayout retweet;
	TextView source;//微博来源
	TextView wb_status;//转发微博
	
	TextView user_name;
	TextView create_time;
	View header;
	ImageView zhuanfa,pinglun,refresh;
	TextView pinglun_count;
	TextView zhuanfa_count;
	Selector selector;
	WeboItemInfo info;
	
	Button img_cms;
	//新浪文章评论内容的api接口
	static String CONTENTAPI = "http://push.cms.example/wb/api.php";
	//当前服务器文章评论的api接口 评论微博专用
	static String LOCAL_CONTENT="http://local.cms.example/api.php";
	

	BitmapFactory.Options options;
	/**
	 * The uid and sname parameters are appended to this URL when the binding dialog is built.
	 */
	static String bind = "http://push.cms.example/wb/bind2.php?act=bind&pid=10016&cid=3";//sina绑定接口

	/**事件监听*/
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each branch is keyed by the clicked view's id; all four views are registered in
			// init.
			switch (v.getId()) {
		
			case R.id.wb_pinglun: //评论按钮事件
			{
				//如果已经绑定，弹出评论编辑框
				if (sp_user.getBoolean("login", false)) {
					// The comment screen gets a "type" of "pinglun" and the current item under
					// "info".
					Intent intent=new Intent(WeboInfoActivity.this,WeboZhuanfaActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("type", "pinglun");
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				//未绑定，弹出绑定界面
				else {
					Toast.makeText(WeboInfoActivity.this,
							"新浪微博未绑定", Toast.LENGTH_SHORT).show();
					// Example: with set_user "42" the dialog opens bind followed by
					// "&uid=42&sname=sina".
					CustomDialog.getDialoga(WeboInfoActivity.this, 0,
							R.style.dialoga, bind + "&uid="
									+ PreferencesHelper.getStringData("set_user") + "&sname=" + "sina",
							"sina");
				}
			}
				break;
			case R.id.wb_zhuanfa://转发按钮事件
			{
				//跳转至转发界面
				Intent intent=new Intent(WeboInfoActivity.this,WeboShareActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
			case R.id.wb_refresh://更新界面按钮

			{
				//更新内容主体
				refresh();
			}	
				break;
			case R.id.wb_content_cms:
				// The loading footer is shown first because fillAllList rebuilds the comment list
				// from nothing.
				addProgressBar();	//显示‘加载中....’
				img_cms.setBackgroundResource(R.drawable.pinglun_select);	//设置“查看CMS消息”按钮的为‘选中’状态
				fillAllList();	//填充评论内容
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置界面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		//初始化界面
		selector = new Selector(this);
		// Opened before init so the click listener can read it once the buttons are wired.
		sp_user = getSharedPreferences("sharebind", Context.MODE_PRIVATE);
		//获取内容项
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// init reads info straight away through fillData, so the launching intent must carry
			// "weiboInfo".
			info = (WeboItemInfo) bundle.getSerializable("weiboInfo");
		}
		
		init();
	}


	 SharedPreferences sp_user;
	
	
	//初始化界面
	private void init() {
		myview = (ListView) findViewById(R.id.wb_content_list);
		// The header is inflated on its own, so its child views are found through header and not
		// through the activity.
		header=LayoutInflater.from(this).inflate(R.layout.wb_list_header, null);
		pinglun = (ImageView) findViewById(R.id.wb_pinglun);
		zhuanfa = (ImageView) findViewById(R.id.wb_zhuanfa);
		refresh=(ImageView) findViewById(R.id.wb_refresh);
		user_name=(TextView) findViewById(R.id.wb_user_name);
		create_time=(TextView) findViewById(R.id.wb_create_time);
		
		pinglun.setBackgroundDrawable(selector.setBackground(
				R.drawable.wb_pinglun_unselect, R.drawable.wb_pinglun_select,
				R.drawable.wb_pinglun_select));
		zhuanfa.setBackgroundDrawable(selector.setBackground(
				R.drawable.wb_zhuanfa_noselect, R.drawable.wb_zhuanfa_select,
				R.drawable.wb_zhuanfa_select));
		refresh.setBackgroundDrawable(selector.setBackground(
				R.drawable.wb_refresh_unselect, R.drawable.wb_refresh_select,
				R.drawable.wb_refresh_select));
		
        wb_text=(TextView) header.findViewById(R.id.wb_text);
        imageView=(MyImageDownView) header.findViewById(R.id.myimageview);
        retweet=(LinearLayout) header.findViewById(R.id.wv_retweeted);
        wb_status=(TextView) header.findViewById(R.id.wb_status);
        r_imgview=(MyImageDownView) header.findViewById(R.id.wb_img);
        source=(TextView) header.findViewById(R.id.wb_source);
        
        zhuanfa_count=(TextView) header.findViewById(R.id.wb_zhuanfa_count);
        pinglun_count=(TextView) header.findViewById(R.id.wb_pinglun_count);
        
        img_cms=(Button) header.findViewById(R.id.wb_content_cms);
		pinglun.setOnClickListener(clickListener);
		zhuanfa.setOnClickListener(clickListener);
		img_cms.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		
		// Footer and header are added before setAdapter, which ListView on older platform versions
		// requires.
		addProgressBar();
		myview.addHeaderView(header);
		adapter = new CommentListViewAdaptor(this);
		myview.setAdapter(adapter);
		myview.setOnScrollListener(scrollListener);
		fillData();
	}

	//填充头部数据
	private void fillData() {
		// The title and header come from info alone; only fillAllList goes to the network.
		fillTitle();	//填充内容标题
		fillHeader(); //填充主要界面,也就是一条微博
		fillAllList(); //默认先填充评论
	}
	
	/*
	 * 更新内容主体，也就是，获取转发，评论
	 */
	private void refresh(){
		// The count request runs on the calling thread, and WeboItemPull.getCount writes the new
		// counts into info before the page is reset and the screen refilled. On failure only a
		// toast appears and the screen keeps its old content.
		try {
			InputStream resultStream= HttpUtil.post(WeboItemPull.countapi+info.getId(), null, null);
			WeboItemPull.getCount(resultStream,info);
			addProgressBar();
			startPage=1;
			fillData();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
				"网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	//填充标题
	private void fillTitle() {
		user_name.setText(info.getName());
		// buildDate returns an empty string for a null date.
		create_time.setText(buildDate(info.getCreated_at()));
	}
	
	
	//查看内容项
	private void check(List<Content> _list,int type) {
		//新浪评论返回后，只有满页时才能继续翻页
		if (type == 1) {
			// Only type 1 responses change loading: it clears only for a full page, so after a
			// short or failed page the scroll listener stops asking. Example: with pageSize 10,
			// ten rows give false and seven rows give true.
			loading = _list == null || _list.size() < pageSize;
		}
		//如果为null,显示“网络异常”
		if (_list == null) {
			// A null list means the download or parsing failed; the footer is dropped and nothing
			// is appended.
			myview.removeFooterView(mLoadLayout);
			Toast.makeText(this,
				"网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			return;
			}
		//如果size()>0,则填充列表
		if (_list.size() > 0) {
			// Rows are appended in arrival order, so local and sina comments follow whichever
			// response lands first.
			list.addAll(_list);
			//如果数据少于pagesize，则说明已经加载到底部
			if (_list.size() < pageSize&&type!=0) {
				myview.removeFooterView(mLoadLayout);
			}
			adapter.notifyDataSetChanged();
		} 
		else {
			//如果没有数据了 则跳出来
			if(type==1){
				myview.removeFooterView(mLoadLayout);
				//如果评论为空，则添加评论为空
				if(startPage==1)
				{
					// Only on the first page does an empty result mean there are no comments at
					// all; a later empty page just ends paging.
					addFooterView("暂无数据");
				}
			}
		}
	}
	/**
	 * startPage is 1-based and sent as "page"; fillAllList and refresh reset it, and the scroll
	 * listener increments it.
	 */
	int startPage = 1;
	int pageSize = 10;
	/**
	 * Set true by fillListViewFromSina before each request and recomputed in check, so it blocks
	 * paging while a request is out and after the last page.
	 */
	boolean loading = false;//正在加载或已无更多评论
	CommentListViewAdaptor adapter;
	/**
	 * The adapter reads this field directly, so replacing the reference changes what the list
	 * shows once the adapter is notified.
	 */
	List<Content> list = new ArrayList<Content>();

	/**
	 * 下载图片 评论
	 * @param v
	 */
	public void showbigimage(View v) {
		// Only the download button id reacts, and only with a toast.
		switch (v.getId()) {
		case R.id.down_btn:
			Toast.makeText(this, "已下载到SDCARD卡的vendor/newsapp/文件夹下",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	
	//用于处理Handler传递过来的值
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// This local list shadows the field; a null value stands for a failed download.
			List<Content> list = (List<Content>) msg.obj;	
			check(list,msg.what);//检测数据
		}
	};

	/**
	 * Each call starts its own thread, posts value to url, parses the XML reply with MySaxHandler
	 * and passes the list to handler with what set to type. Every path sends one message, with a
	 * null obj when there is no stream or any exception occurs.
	 */
	private void downContent(final int type,final String url,final Map<String,String> value) {
		new Thread() {
			public void run() {
				try {
					//获取流文件
					InputStream ip = HttpUtil.post(url, value, null);
					//如果加载不到数据
					if (ip == null) {
						Message msg=new Message();
						msg.obj=null;
						msg.what=type;
						handler.sendMessage(msg);
					} else {
						//创建sax
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						//禁止解析外部实体
						try {
							// External entities are not expanded; a parser that lacks these
							// features throws SAXException, which is ignored so parsing still goes
							// ahead.
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
							//解析器不支持这些特性时忽略
						}
						MySaxHandler sax = new MySaxHandler();
						reader.setContentHandler(sax);
						reader.parse(new InputSource(ip));
						
						List<Content> list = sax.getContentFromCMS();
						
						Message msg=new Message();
						msg.obj=list;
						msg.what=type;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message has a null obj, so check reports a network error just as it
					// does for a null stream.
					handler.sendEmptyMessage(type);
				}
			}
		}.start();
	}
	/*
	 * 从新浪中抓取评论
	 */
	private void fillListViewFromSina(){
		// Set before the thread starts, so a scroll that ends during the request cannot ask for
		// another page.
		loading = true;
		// 发送post请求
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", PreferencesHelper.getStringData("set_user"));			//用戶id
		map.put("sname", "sina");		//sina绑定
		map.put("act", "comments_list");	//action
		map.put("pid", FinalVariable.pid);		//pid
		map.put("cid", "3");		//cid
		map.put("sid", info.getId());		//微博id
		map.put("count", String.valueOf(pageSize));			//页大小
		// Example: after two scroll loads startPage is 3, so this asks for count 10 and page 3.
		map.put("page", String.valueOf(startPage));				//当前页码
		
		downContent(1, CONTENTAPI, map);			//下载评论内容
	}
	/**从制定的服务器中获得发表的评论*/
	private void fillListViewFromLocal(){
		// 发送post请求
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "plxx");			//action
		map.put("wid", info.getId());		//微博id
		map.put("moblie", "android");
		
		// Type 0 results never change loading and never remove the footer.
		downContent(0, LOCAL_CONTENT, map);			//下载评论内容
	}
	
	
	/*
	 * 填充全部评论（本地服务器和新浪）
	 */
	public void fillAllList() {
		ProgressDialogUtil.showProgress(this);
		// A fresh list clears the old rows because the adapter reads the field; startPage resets
		// so the sina request starts at page one.
		list=new ArrayList<Content>();//清空之前的数据，否则会出现重复的现象
		startPage=1;
		fillListViewFromLocal(); //从本地服务器获取评论
		fillListViewFromSina();
		ProgressDialogUtil.cancelProgress();
	}

	/*
	 * 填充新浪评论
	 */
	private void fillListView() {
		ProgressDialogUtil.showProgress(this);
		// Appends the next sina page to the current list; the scroll listener increments startPage
		// before this call.
		fillListViewFromSina();
		ProgressDialogUtil.cancelProgress();
	}
	
	SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm ");
	SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");

	/**
	 * Dates from today show as "今天" plus hour and minute, other dates as month, day and time.
	 * Year, month and day are compared in the device's default time zone.
	 */
	private String buildDate(Date time) {
		Date now = new Date();
		String str = "";
		if (time != null) {
			if (now.getYear() == time.getYear()
					&& now.getMonth() == time.getMonth()
					&& now.getDate() == time.getDate()) {
				str = "今天  " + df2.format(time);
			} else {
				str = df.format(time);
			}
		}
		return str;
	}

	/**
	 * Rows come straight from the activity's list field, so the adapter holds no copy of its own.
	 */
	class CommentListViewAdaptor extends BaseAdapter {
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// Item ids are not used; every row reports 0.
			return 0;
		}

		public CommentListViewAdaptor(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override

		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (v == null) {
				v = inflater.inflate(R.layout.wb_comment_items, null);
				holder = new ViewHolder();
				holder.user_name = (TextView) v
						.findViewById(R.id.wb_commenter_name);
				holder.create_time = (TextView) v
						.findViewById(R.id.wb_comment_time);
				holder.text = (TextView) v.findViewById(R.id.wb_comment);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			Content item = list.get(position);
			if (item != null) {
				holder.user_name.setText(item.getUname());
				holder.create_time.setText(buildDate(item.getDate()));
				holder.text.setText(item.getContent());
			}
			return v;
		}

		class ViewHolder {
			TextView user_name;
			TextView create_time;
			TextView text;
		}

	}

	/**
	 * Set by onScroll to the index of the last visible comment row, counted from 1.
	 */
	int listItemCount=0;
	//滚动事件
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// state两种状态当state==SCROLL_STATE_IDLE时，滚动结束
		// 当为SCROLL_STATE_TOUCH_SCROLL（触摸屏幕滚动）OR
		// SCROLL_STATE_FLING(手指抬起惯性滑动时)
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A page is requested only when no request is out, more pages may exist, the last
			// comment row is visible and scrolling has stopped.
			if (!loading && listItemCount == adapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				startPage++;
				fillListView();
			}
		}

		// 计算最后一个可见的评论项位置（除去底部视图）
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int footerCount = myview.getFooterViewsCount();
			// firstVisibleItem and visibleItemCount include the header and footers. Example: a
			// header, 10 comments and one footer make 12 rows; with firstVisibleItem 5 and
			// visibleItemCount 7, 5+7-(1+1) = 10 equals getCount, so the last comment is on
			// screen.
			listItemCount = firstVisibleItem + visibleItemCount - (footerCount + 1);
		}

	};
	
	


    //下载图片，为原始微博主体 ，子线程下载图片
	private void downImg(ImageView lv, MyImageDownView mainView,
			final String url, final String type) {
		// Null or empty urls are skipped, and a file already stored under "image/" with the type
		// prefix is not downloaded again.
		if (!"".equals(url) && url != null) {
			final String imagename = type + FileUtils.convertPathToName(url);
			if (!FileUtils.isFileExist("image/" + imagename)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil.downloadWeiBo(url, type, h2);
					}
				}).start();
				// The url becomes the tag so h2 can find this view in the header when the bitmap
				// arrives.
				mainView.setTag(url);
			}
		}
	}
	//微博主体，主线程显示图片
    private Handler h2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message data must carry "imgurl", matching the tag set in downImg, and the
			// bitmap as the first entry of "value"; a tag not found in header is ignored.
			View v = header.findViewWithTag(msg.getData().getString("imgurl"));
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				((MyImageDownView) v).txt_view.setImageBitmap(msg.getData()
						.<Bitmap> getParcelableArrayList("value").get(0));
			}
		}
	};
	
	
	//填充微博主体内容
	private void fillHeader(){
        String img_link="";
        img_link=info.getThumbnail_pic();
		// A missing thumbnail hides the image view; setImg stores the thumbnail and middle-size
		// links.
		if(!"".equals(img_link) && img_link != null ){
			downImg(imageView.txt_view, imageView, img_link,
							"thumb_");
			imageView.setImg(img_link,info.getBmiddle_pic());//设置大图链接
		} else {	
			imageView.setVisibility(View.GONE);
		}
        wb_text.setText(info.getText());
        // The retweet block appears only when the item carries a retweeted post.
        if(info.getRetweeted() !=null){
        	retweet.setVisibility(View.VISIBLE);
        	wb_status.setText(info.getRetweeted().getText());
        	String img_re_uri=info.getRetweeted().getThumbnail_pic();
        	if(!"".equals(img_re_uri) && img_re_uri != null ){
        		downImg(r_imgview.txt_view, r_imgview, img_re_uri,
									"thumb_");
        		r_imgview.setImg(img_re_uri,info.getRetweeted().getBmiddle_pic());//设置大图链接
        	} else {	
        		
        		r_imgview.setVisibility(View.GONE);
        	}
        }
        
        source.setText("来自"+info.getSource());
        pinglun_count.setText(info.getcCount());
        zhuanfa_count.setText(info.getrCount());
	}
	

	/**
	 * These two params are shared by every footer built below.
	 */
	private final ViewGroup.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final ViewGroup.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	LinearLayout mLoadLayout;

	// 添加加载层
	private void addProgressBar() {
		// Only one footer is kept: the old one is removed before mLoadLayout is replaced, and
		// check later removes whatever mLoadLayout holds.
		if (myview.getFooterViewsCount() > 0) {
			myview.removeFooterView(mLoadLayout);
		}
		// 增加底部View
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar mProgressBar;
		mProgressBar = new ProgressBar(this);
		mProgressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);
		TextView mTipContent;
		mTipContent = new TextView(this);
		mTipContent.setText("加载中...");
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);

		myview.addFooterView(mLoadLayout);
	}

	// 添加提示层
	private void addFooterView(String text) {
		// Same footer swap as addProgressBar, but it shows a text tip with no spinner.
		if (myview.getFooterViewsCount() > 0) {
			myview.removeFooterView(mLoadLayout);
		}
		// 增加底部View
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView mTipContent;
		mTipContent = new TextView(this);
		mTipContent.setText(text);
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
		mLoadLayout.setBackgroundResource(R.drawable.listview_item_b);

		myview.addFooterView(mLoadLayout);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
