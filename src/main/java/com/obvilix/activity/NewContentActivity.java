/*
 * Shows one article in a WebView, with a paged list of reader comments below it and toolbar
 * actions to bookmark, share, open comments and change text size. onCreate reads the Listitem from
 * the intent and takes the article id from its url. fillData then loads a cached HTML copy or the
 * remote page and requests the first comment page. downContent parses each page on a worker thread
 * and hands it to downHandler, which calls check to extend the list. Scrolling to the bottom
 * requests the next page. The WebView client caches images on the SD card, and the LoadHtml bridge
 * saves the page with local image paths so later visits load offline.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.dao.DBHelper;
import com.obvilix.dao.SaxXmlDao;
import com.obvilix.entity.Content;
import com.obvilix.entity.Listitem;
import com.obvilix.handler.zy.ContentSaxHandler;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.AnimationUtils;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.Selector;
import com.ellavel.ad.ClientShowAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewContentActivity extends Activity {
	/**
	 * Comment-list endpoint; fillListView adds the action, article id and paging parameters to it.
	 */
	static final String BASE = "http://content.example/api.php";
	/**
	 * Shared default decode options used when showbigimage opens a cached full-size image.
	 */
	static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	ListView myview;
	CommentListViewAdaptor adapter;
	Listitem current_item;
	String[] iconUrls;
	String[] thumbUrls;
	View loading;
	/** comment linearlayout */
	LinearLayout mLoadLayout;
	private DBHelper db;
	// uid=更新comment页
	String uid = "";
	// 是否收藏
	boolean exists = false, local = false;
	Selector selector;

	WebView wv = null;
	String pingLun = "";
	ImageView pinglun;
	ImageView _mShare;
	ImageView _mShoucang;
	ImageView _mReturn;
	ImageView _mTextSmall;
	ImageView _mTextBig;
	/**
	 * Maps each remote image path, with the host prefix removed, to its local file URL.
	 * onLoadResource fills it and showHTML rewrites the saved HTML with it; the concurrent map
	 * lets these run on different threads.
	 */
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	/**
	 * Runs on the main thread so check can touch the ListView; msg.what carries the request type
	 * and msg.obj the parsed list, or null on failure.
	 */
	Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Content> list = (List<Content>) msg.obj;
			check(list, msg.what);
		}
	};
	/**
	 * Comments per page: the "dl" count and the step for the "ds" offset in fillListView.
	 */
	int pageSize = 10;

	/**
	 * Posts the request off the main thread, SAX-parses the XML reply into Content objects and
	 * always sends exactly one message back. A null stream or any exception both arrive as a null
	 * obj, which check reports as a network error.
	 */
	private void downContent(final int type, final String url) {
		new Thread() {
			public void run() {
				try {
					InputStream ip = HttpUtil.post(url, null, null);
					if (ip == null) {
						Message msg = new Message();
						msg.obj = null;
						msg.what = type;
						downHandler.sendMessage(msg);
					} else {
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						ContentSaxHandler sax = new ContentSaxHandler();
						reader.setContentHandler(sax);
						reader.parse(new InputSource(ip));
						List<Content> list = sax.getContentFromCMS();
						Message msg = new Message();
						msg.obj = list;
						msg.what = type;
						downHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// sendEmptyMessage leaves obj null, so a parse failure is handled the same way
					// as no response.
					downHandler.sendEmptyMessage(type);
				}
			};
		}.start();
	}

	/**
	 * Result of one page request: null removes the loading footer and shows a network-error toast.
	 * A non-empty list is appended, and the footer is removed when fewer than pageSize rows come
	 * back, as on the last page. An empty list removes the footer and, only on the first page,
	 * shows a "no data" footer.
	 */
	private void check(List<Content> _list, int type) {
		if (_list == null) {
			myview.removeFooterView(mLoadLayout);
			Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
		} else if (_list.size() > 0) {
			list.addAll(_list);
			// With pageSize 10, a page of 7 rows means no further page, so the "loading" footer
			// goes away.
			if (_list.size() < pageSize) {
				myview.removeFooterView(mLoadLayout);
			}
			adapter.notifyDataSetChanged();
		} else {
			myview.removeFooterView(mLoadLayout);
			if (startPage == 0) {
				addFooterView("暂无数据");
			}
		}
	}

	/**
	 * Zero-based index of the last requested comment page; the scroll listener increments it
	 * before each further request.
	 */
	int startPage = 0;

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Requests the next page only when the last visible row, footers excluded, equals the
			// adapter count and scrolling has stopped. Example: with 10 loaded rows, first visible
			// 5 and 6 visible including 1 footer gives 5+6-1 = 10.
			if (listItemCount == adapter.getCount()) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					startPage++;
					fillListView(startPage);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Footers are subtracted so listItemCount counts only comment rows and can be compared
			// with adapter.getCount().
			int size = myview.getFooterViewsCount();
			listItemCount = firstVisibleItem + visibleItemCount - size;

		}
	};

	int listItemCount = 0;

	/**
	 * Back always finishes this activity; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			switch (v.getId()) {
			// 收藏
			case R.id.content_shoucang:
				boolean b = false;
				try {
					// insert2 reporting false is treated as "already bookmarked"; an exception
					// leaves b false and so shows the same toast.
					b = SaxXmlDao.insert2(current_item, "listitemfa");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!b) {
					Toast.makeText(NewContentActivity.this, "该文章已经收藏", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewContentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
				// Re-checks the bookmark table by url so the icon follows the stored state, not
				// the insert result.
				exists = SaxXmlDao.isExists("listitemfa", current_item, "url='"
						+ current_item.url + "'");
				if (exists) {
					_mShoucang.setBackgroundResource(R.drawable.collection_btn_h);
				}
				break;
			case R.id.content_zhuanfa:
				i.setClass(NewContentActivity.this, ContentShareActivity.class);
				i.putExtra("item", current_item);
				startActivity(i);
				break;
			case R.id.content_pinglun:// 评论 跳转
				i.setClass(NewContentActivity.this, ContentpinglunActivity.class);
				i.putExtra("wzid", uid);
				startActivity(i);
				break;
			case R.id.content_return:
				finish();
				break;
			default:
				break;
			}
		}
	};
	protected int zoomScale = 5;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<Bitmap> data = msg.getData().getParcelableArrayList(
					"value");
			data.size();
		}
	};
	int _index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DBHelper.getDBHelper(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content);
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		String url = current_item.url;
		// Takes the text between "&id=" and "&m" as the article id, e.g. "...&id=123&m=view" gives
		// "123". The url must hold both markers, with "&m" after "&id=", or substring throws.
		uid = url.substring(url.indexOf("&id=") + 4, url.indexOf("&m"));
		local = getIntent().getBooleanExtra("from", false);
		exists = SaxXmlDao.isExists("listitemfa", current_item, "url='"
				+ current_item.url + "'");
		// Starts an empty comment list before init builds the adapter that reads it.
		list = new ArrayList<Content>();
		new ClientShowAd().showAdPOP_UP(this, 2, 3);
		new ClientShowAd().showAdFIXED_Out(this, 1, 4, findViewById(R.id.adcontent));
		// init must run before fillData, because fillData loads into wv and its page request ends
		// in check, which uses myview, adapter and mLoadLayout.
		init();
		fillData();
	}

	/**
	 * Puts a downloaded bitmap into the big-image view _v; the bitmap is the first entry of the
	 * "value" parcelable list in the message data.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData().getString("imgurl");
			if (_v != null) {
				_v.setVisibility(View.VISIBLE);
				_v.setImageBitmap((Bitmap) msg.getData().getParcelableArrayList("value")
						.get(0));
				// Clearing _v makes the first delivered image the only one shown, so later
				// downloads do not replace it.
				_v = null;
			}
		}
	};
	ImageView _v;
	PopupWindow pop = null;

	/**
	 * Binds the toolbar and list views, marks the article as read, adds the "loading" footer
	 * before the adapter is set, and wires the JavaScript bridge and WebView clients.
	 */
	private void init() {
		pinlun_content = findViewById(R.id.pinlun_content);
		selector = new Selector(NewContentActivity.this);
		myview = (ListView) findViewById(R.id.content_list);
		pinglun = (ImageView) findViewById(R.id.content_pinglun);
		_mReturn = (ImageView) findViewById(R.id.content_return);
		_mShare = (ImageView) findViewById(R.id.content_zhuanfa);
		_mShoucang = (ImageView) findViewById(R.id.content_shoucang);
		_mTextBig = (ImageView) findViewById(R.id.content_textsize);
		_mTextSmall = (ImageView) findViewById(R.id.content_textsize2);
		if (exists) {
			_mShoucang.setBackgroundResource(R.drawable.collection_btn_h);
		}
		_mReturn.setOnClickListener(clickListener);
		_mShare.setOnClickListener(clickListener);
		_mShoucang.setOnClickListener(clickListener);
		pinglun.setOnClickListener(clickListener);
		SaxXmlDao.updateac("listitemarticle", current_item.url, "read", "1");
		addProgressBar();
		adapter = new CommentListViewAdaptor(NewContentActivity.this);
		loading = findViewById(R.id.loading);
		myview.setAdapter(adapter);
		myview.setOnScrollListener(scrollListener);

		wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		LoadHtml javaScript = new LoadHtml();
		// Exposes LoadHtml to page scripts as window.loadhtml; onPageFinished calls its showHTML
		// to send back the rendered HTML.
		wv.addJavascriptInterface(javaScript, "loadhtml");
		addListener();
	}

	/**
	 * Text size is stored as "set_text": 1 small, 2 medium, 3 big. The small button steps down one
	 * level (3→2, 2→1) and the big button steps up (1→2, 2→3), each calling the page's fontSize
	 * script. An unset or unknown value jumps straight to the extreme.
	 */
	public void changeModel(View v) {
		switch (v.getId()) {
		case R.id.content_return:
			finish();
			break;
		case R.id.content_textsize2:
			switch (PreferencesHelper.getIntData("set_text")) {
			case 1:
				break;
			case 2:
				wv.loadUrl("javascript:fontSize('s')");
				PreferencesHelper.setInfo("set_text", 1);
				break;
			case 3:
				wv.loadUrl("javascript:fontSize('m')");
				PreferencesHelper.setInfo("set_text", 2);
				_mTextBig.setImageResource(R.drawable.content_text_plus_n);
				break;
			default:
				wv.loadUrl("javascript:fontSize('s')");
				PreferencesHelper.setInfo("set_text", 1);
				break;
			}
			// The small icon is highlighted only once the lowest level is reached.
			if(PreferencesHelper.getIntData("set_text")==1){
				((ImageView)v).setImageResource(R.drawable.content_text_small_h);
			}
			break;
		case R.id.content_textsize:
			switch (PreferencesHelper.getIntData("set_text")) {
			case 1:
				wv.loadUrl("javascript:fontSize('m')");
				PreferencesHelper.setInfo("set_text", 2);
				// Leaving the smallest size resets the small button to its normal icon.
				_mTextSmall
						.setImageResource(R.drawable.content_text_small_n);
				break;
			case 2:
				wv.loadUrl("javascript:fontSize('b')");
				PreferencesHelper.setInfo("set_text", 3);
				break;
			case 3:
				break;
			default:
				wv.loadUrl("javascript:fontSize('b')");
				PreferencesHelper.setInfo("set_text", 3);
				break;
			}
			// The big icon is highlighted only at the top level.
			if(PreferencesHelper.getIntData("set_text")==3){
				((ImageView)v).setImageResource(R.drawable.content_text_plus_h);
			}
			break;
		}
	}

	/**
	 * Builds the comment request for the given page. Example: pageSize 10 and page 2 give dl=10
	 * and ds=20, so rows 20 to 29 are asked for with request type 0.
	 */
	private void fillListView(int startPage) {
		if (!"".equals(pinglun)) {
			downContent(0, BASE
					+ "?action=xswz&id="
					+ current_item.url.substring(
							current_item.url.indexOf("&id=") + 4,
							current_item.url.indexOf("&m")) + "&dl="
					+ pageSize + "&ds=" + pageSize * startPage);
		}
	}

	/**
	 * Builds the cache path html/<article id>.html off the main thread, then loads the cached
	 * file, or else the remote article with the stored "set_user" as uid, on the UI thread. The
	 * first comment page request starts from the same worker thread.
	 */
	private void fillData() {
		new Thread() {
			public void run() {
				final File file = new File(FileUtils.sdPath
						+ "html/"
						+ current_item.url.subSequence(current_item.url
								.indexOf("&id=") + 4, current_item.url
								.indexOf("&m")) + ".html");
				runOnUiThread(new Runnable() {
					public void run() {
						if (file.exists()) {
							wv.loadUrl("file://" + FileUtils.sdPath
									+ "html/"
									+ current_item.url.subSequence(current_item.url
											.indexOf("&id=") + 4, current_item.url
											.indexOf("&m")) + ".html");
						} else {
							wv.loadUrl("http://content.example"
									+ current_item.url + "&uid="
									+ PreferencesHelper.getStringData("set_user"));
						}
					}
				});
				// downContent starts its own thread, so this call only queues the request; results
				// still reach check through downHandler.
				fillListView(startPage);
			};
		}.start();
	}

	public void addListener() {
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean flag = false;
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					View v = LayoutInflater.from(NewContentActivity.this).inflate(
							R.layout.bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					// Only one image popup is kept: any open one is dismissed before the new one
					// replaces it.
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(v, 480, 850);
					final ImageView iv2 = (ImageView) v.findViewById(R.id.image);
					final LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.tool_content);
					// Receives the downloaded bitmap as the first entry of the "value" list and
					// shows it in the popup.
					final Handler h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							final Bundle b = msg.getData();
							if (iv2 != null) {
								iv2.setImageBitmap(b.<Bitmap> getParcelableArrayList(
										"value").get(0));
							}
						}
					};
					new Thread() {
						@Override
						public void run() {
							AndroidNetUtil.downloadFile(url.replaceAll(
									"http://content.example", "")
									.replace("file://", ""), h1);
						}
					}.start();
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
					flag = true;
				} else if (url.startsWith("vendorapp")) {
					wv.loadUrl("javascript:document.title");
					return true;
				} else if ("http://weibo_binded/".equals(url)) {
					Toast.makeText(NewContentActivity.this, "綁定成功", 2000).show();
					wv.loadUrl("http://content.example"
							+ current_item.url);
				} else if ("vendorapp:touch:start".equals(url)
						|| "vendorapp:touch:move".equals(url)
						|| "vendorapp:touch:end".equals(url)) {
					return true;
				}
				return flag;
			}

			@Override
			public void onLoadResource(WebView view, final String str) {
				if (str.endsWith("png") || str.endsWith("jpg")) {
					final String imagename = FileUtils.convertPathToName(str);
					loading.setVisibility(View.GONE);
					urls.put(str.replace(
							"http://content.example", ""),
							"file://" + FileUtils.sdPath + "image/"
									+ imagename);
					new Thread() {
						@Override
						public void run() {
							try {
								if (!FileUtils.isFileExist("image/" + imagename)) {
									URL url = new URL(str);
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									conn.setDoInput(true);
									conn.setConnectTimeout(10000);
									conn.setRequestMethod("GET");
									conn.connect();
									for (int i = 0; i < 5; i++) {
										if (conn.getResponseCode() == 200) {
											InputStream is = conn.getInputStream();
											String filename = FileUtils
													.convertPathToName(str);
											// JPEG bytes are streamed to the file unchanged.
											if (filename.endsWith("jpg")) {
												File file = FileUtils
														.createSdFile("image/"
																+ filename);
												FileOutputStream output = new FileOutputStream(
														file);
												byte[] bs = new byte[1024];
												int count;
												while ((count = is.read(bs)) != -1) {
													output.write(bs, 0, count);
												}
												if (output != null) {
													try {
														output.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												return;
											}
											// Other images are decoded and written again on a
											// separate thread, as PNG or JPEG at quality 75
											// depending on the URL suffix.
											Bitmap bm = BitmapFactory
													.decodeStream(is);
											new Thread(new Runnable() {
												@Override
												public void run() {
													FileOutputStream output = null;
													try {
														File file = FileUtils
																.createSdFile("image/"
																		+ filename);
														output = new FileOutputStream(
																file);
														if (str.endsWith("png"))
															bm.compress(
																	Bitmap.CompressFormat.PNG,
																	75, output);
														else if (str
																.endsWith("jpg"))
															bm.compress(
																	Bitmap.CompressFormat.JPEG,
																	75, output);
													} catch (Exception e) {
														e.printStackTrace();
													} finally {
														if (output != null) {
															try {
																output.close();
															} catch (IOException e) {
																e.printStackTrace();
															}
														}
													}
												}
											}).start();
											if (is != null) {
												is.close();
											}
											if (conn != null) {
												conn.disconnect();
											}
											return;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The 404 asset that showHTML loads on an error page is skipped, so loading it
				// neither applies font settings nor tries to cache it.
				if (!url.equals("file:///android_asset/404.jpg")) {
					loading.setVisibility(View.GONE);
					Integer t = PreferencesHelper.getIntData("set_text");
					//初始化设置字体大小为中
					if (t==0){
						PreferencesHelper.setInfo("set_text", 2);
					}
					switch (PreferencesHelper.getIntData("set_text")){
						case 1:
							wv.loadUrl("javascript:fontSize('s')");
							_mTextSmall.setImageResource(R.drawable.content_text_small_h);
							break;
						case 2:
							wv.loadUrl("javascript:fontSize('m')");
							break;
						case 3:
							wv.loadUrl("javascript:fontSize('b')");
							_mTextBig.setImageResource(R.drawable.content_text_plus_h);
							break;
					}
					SaxXmlDao.updateac("listitemarticle", current_item.url,
							"read", "1");
					super.onPageFinished(view, url);
					File file = new File(FileUtils.sdPath
							+ "html/"
							+ current_item.url.subSequence(current_item.url
									.indexOf("&id=") + 4, current_item.url
									.indexOf("&m")) + ".html");
					// Only when no cached copy exists does the page send its HTML to showHTML, so
					// each article is written once.
					if (!file.exists()) {
						wv.loadUrl("javascript:window.loadhtml.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}
			}
		});
	}

	/**
	 * Splits the comma-separated icon and thumbnail lists into iconUrls and thumbUrls and starts a
	 * download for each thumbnail whose name is non-empty and not yet cached. Results go to
	 * mHandler.
	 */
	private void fillImageView(String icon, String thumb) {
		thumbUrls = thumb.split(",");
		iconUrls = icon.split(",");
		for (int i = 0; i < thumbUrls.length; i++) {
			String imagename = FileUtils.convertPathToName(thumbUrls[i]);
			final int index = i;
			if (!"".equals(imagename) && !FileUtils.isFileExist("image/" + imagename)) {
				new Thread() {
					public void run() {
						_index = index;
						AndroidNetUtil.downloadFile(thumbUrls[index], mHandler);
					};
				}.start();
			}
		}
	}

	// 点击查看大图监听
	public void showbigimage(View v) {
		int index;
		View view;
		switch (v.getId()) {
		// 分享
		case R.id.share_btn:
			Intent i = new Intent();
			i.setClass(NewContentActivity.this, ContentShareActivity.class);
			i.putExtra("item", current_item);
			startActivity(i);
			break;
		// 下载
		case R.id.down_btn:
			Toast.makeText(this, "已下载到SDCARD卡的vendorapp/newsreader/文件夹下", Toast.LENGTH_SHORT)
					.show();
			break;
		// 收起评论
		case R.id.pinlun_hide:
			pinlun_content.setAnimation(AnimationUtils.outToBottomAnimation());
			pinlun_content.setVisibility(View.GONE);
			break;
		// 展开评论
		case R.id.show_pinlun:
			pinlun_content.setAnimation(AnimationUtils.inToBottomAnimation());
			pinlun_content.setVisibility(View.VISIBLE);
			break;
		default:
			// Other clicks open a full-size image whose index in iconUrls is the view's Integer
			// tag, so iconUrls must already be filled by fillImageView.
			index = (Integer) v.getTag();
			view = LayoutInflater.from(this).inflate(R.layout.bigimage, null);
			CustomDialog.getDialog(this, view, R.style.dialoga);
			_v = (ImageView) view.findViewById(R.id.image);
			// A cached file is decoded and shown at once; otherwise a download is started and
			// mHandler fills _v when it arrives.
			if (FileUtils.isFileExist("image/" + iconUrls[index])) {
				Bitmap bm = BitmapFactory.decodeFile(FileUtils.sdPath
						+ "image/" + iconUrls[index], decodeOptions);
				_v.setImageBitmap(bm);
				return;
			}
			final int index2 = index;
			new Thread() {
				public void run() {
					_index = index2;
					AndroidNetUtil.downloadFile(iconUrls[index2], mHandler);
				};
			}.start();
			break;
		}

	}

	/**
	 * df formats dates on other days as month, day and time; df2 formats times on the current day,
	 * after a "today" prefix.
	 */
	SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm "), df2 = new SimpleDateFormat(
			" HH:mm ");
	private final ViewGroup.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	private final ViewGroup.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

	/** 自定义日期显示 */
	private String buildDate(Date date1) {
		// Compares year, month and day with the current date. A comment from today shows "今天"
		// (today) with the time only; other days show month, day and time. A null date gives "".
		Date date = new Date();
		String str = "";
		if (date1 != null) {
			if (date.getYear() == date1.getYear()
					&& date.getMonth() == date1.getMonth()
					&& date.getDate() == date1.getDate()) {
				str = "今天  " + df2.format(date1);
			} else {
				str = df.format(date1);
			}
		}
		return str;
	}

	/**
	 * 添加加载更多条目
	 */
	private void addProgressBar() {
		// Only mLoadLayout is removed, so the new footer replaces the previous loading or message
		// footer.
		if (myview.getFooterViewsCount() > 0) {
			myview.removeFooterView(mLoadLayout);
		}
		mLoadLayout = new LinearLayout(NewContentActivity.this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar mProgressBar = new ProgressBar(NewContentActivity.this);
		mProgressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);
		TextView mTipContent = new TextView(NewContentActivity.this);
		mTipContent.setText("加载中...");
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
		myview.addFooterView(mLoadLayout);
	}

	View pinlun_content;

	/**
	 * 添加foot
	 */
	private void addFooterView(String text) {
		// Swaps the current footer for a plain text row; check uses this to show "no data" on an
		// empty first page.
		if (myview.getFooterViewsCount() > 0) {
			myview.removeFooterView(mLoadLayout);
		}
		mLoadLayout = new LinearLayout(NewContentActivity.this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView mTipContent = new TextView(NewContentActivity.this);
		mTipContent.setText(text);
		mLoadLayout.setBackgroundResource(R.drawable.listview_item_b);
		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
		myview.addFooterView(mLoadLayout);
	}

	List<Content> list = new ArrayList<Content>();

	/**
	 * Renders the shared list field, so rows appended in check appear after notifyDataSetChanged.
	 */
	class CommentListViewAdaptor extends BaseAdapter {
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
			return 0;
		}

		LayoutInflater inflater;

		public CommentListViewAdaptor(Context c) {
			inflater = LayoutInflater.from(c);
		}

		class ViewHolder {
			TextView user_name;
			TextView create_time;
			TextView text;
		}

		@Override
		public View getView(int p, View v, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder in their tag instead of calling findViewById
			// again.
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
			Content content = list.get(p);
			if (content != null) {
				holder.user_name.setText(content.getUname());
				holder.create_time.setText(buildDate(content.getDate()));
				holder.text.setText(content.getContent());
			}
			return v;
		}
	}

	/**
	 * JavaScript bridge methods run off the main thread, so showHTML switches back with
	 * runOnUiThread for its one WebView call.
	 */
	private class LoadHtml {
		/**
		 * An HTML page containing the WebView error image is replaced by the 404 asset. Otherwise
		 * every image path in urls is changed to its local file URL, and the result is written as
		 * UTF-8 to html/<article id>.html if that file does not exist yet.
		 */
		public void showHTML(String html) {
			if (html.indexOf("android-weberror.png") == -1) {
				// Adds a fixed entry for the template's android.png so it also points to the local
				// image folder.
				urls.put("http://content.example./ms_template/default/images/android.png", "file:/" + FileUtils.sdPath + "image/android.png");
				for (Map.Entry<String, String> item : urls.entrySet()) {
					if (item.getKey().endsWith("png") || item.getKey().endsWith("jpg")) {
						html = html.replace(item.getKey(), item.getValue());
					} else {
						if (item.getKey().endsWith("android.png")) {
							html = html.replace(item.getKey(), item.getValue());
						}
					}
				}
				File f = new File(FileUtils.sdPath + "html/");
				// Creates the html folder on first use so createNewFile below has a parent
				// directory.
				if (!f.exists()) {
					f.mkdirs();
				}
				File file = new File(FileUtils.sdPath
						+ "html/"
						+ current_item.url.subSequence(current_item.url
								.indexOf("&id=") + 4, current_item.url
								.indexOf("&m")) + ".html");
				try {
					if (!file.exists()) {
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(html.getBytes("utf-8"));
						fos.flush();
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						wv.loadUrl("file:///android_asset/404.jpg");
					}
				});
			}
		}
	}
}
