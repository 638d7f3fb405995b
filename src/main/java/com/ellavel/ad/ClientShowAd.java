/*
 * Fetches ads by loading a server page into a WebView; the page title carries the ad data, which
 * onReceivedTitle parses through JsonAD and onPageFinished then acts on. showAdFIXED hands the
 * loaded view to an adapter, showAdFIXED_Out shows or hides a view found in a parent, and
 * showAdPOP_UP slides a view in and has a Timer later send the handler h a message to slide it
 * out. The title callback must run before onPageFinished, since the decision to show reads
 * instance fields the title callback sets (info_fixed, fixeditems_out, ad). For shown fixed ads, a
 * background thread reports the stored ad info through sendInfo, then clears cookies through page
 * JavaScript on the handler's thread.
 */
package com.ellavel.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obvilix.activity.R;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ClientShowAd {

	public final int POS_LIST = 2; // 广告列表位位置
	public final int POS_ARTICLE = 3; // 主要用于详细新闻页面打开页面时的展现
	public final int POS_MAIN = 1; // 主页面弹出广告的位置
	public final static String ADNAME = "adname";
	/**
	 * Message codes for h, one per slide-out direction; they differ from the ADItem.show codes,
	 * e.g. show 2 slides in from the right but sends right_out, which is 3.
	 */
	private final int left_out = 1; // 左侧消失
	private final int right_out = 3;

	private final int bottom_out = 2; // 底部消失
	private final int top_out = 4;
	/**
	 * RELATIVE_TO_SELF offsets are fractions of the view's own size: -1.0 starts one full width to
	 * the left and ends at 0, its resting place.
	 */
	private final  TranslateAnimation left_ta = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	private final TranslateAnimation right_ta = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	private final TranslateAnimation left_ta_out = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	private final TranslateAnimation right_ta_out = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	/**
	 * Vertical move from one own height below the view up to its resting place; the _out
	 * animations run the reverse paths.
	 */
	private TranslateAnimation bottom_ta_in = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	private final TranslateAnimation bottom_ta_out = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
	
	private final TranslateAnimation top_ta_in = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	
	private final TranslateAnimation top_ta_out = new TranslateAnimation
	(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	
	
	ADItem ad = null;
	public final int POP_UP = 1; // 主页面弹出广告
	public final int FIXED = 2; // 固定广告
	/**
	 * Base address; every load appends type, pid, pos and dump=1 as query parameters.
	 */
	String url = "http://adms.adserver.example/adshow.php";// 线上地址

	String info = "";

	/**
	 * Gives all eight animations 1000 ms; Android animations default to a duration of 0, which
	 * would make the views jump rather than slide.
	 */
	public ClientShowAd() {
		left_ta.setDuration(1000);
		right_ta.setDuration(1000);
		top_ta_in.setDuration(1000);
		top_ta_out.setDuration(1000);
		right_ta_out.setDuration(1000);
		left_ta_out.setDuration(1000);
		bottom_ta_in.setDuration(1000);
		bottom_ta_out.setDuration(1000);
		
	}
	/**
	 * 固定广告
	 */
	List<FixedADItem> fixeditems;
	/**
	 * Last page title seen by showAdFIXED; null means no ad, and it is reset on each call.
	 */
	String info_fixed;

	/**
	 * 固定广告，加载完成后交给适配器显示
	 */
	public void showAdFIXED(final Activity ac, final int type, final int pos, final AdAdapter adapter) {
		// Inflated without a parent, so layout params are set by hand: AbsListView params at full
		// width and 72 pixels high, as the view goes to a list adapter.
		final WebView adview = (WebView) LayoutInflater.from(ac).inflate(R.layout.adheader, null);
		adview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 72));
		info_fixed = null;
		// JavaScript must be on for the later clearCookies() call to run in the page.
		adview.getSettings().setJavaScriptEnabled(true);
		adview.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				info_fixed = title;
				// A title containing "msg" or equal to the not-found page title means no ad;
				// clearing info_fixed makes onPageFinished return early.
				if (info_fixed.indexOf("msg") != -1 || info_fixed.equals("找不到网页")) {
					fixeditems = null;
					info_fixed = null;
				} else {
					try {

						// The placeholder titles are neither stored nor parsed, but info_fixed
						// keeps the title, so onPageFinished still shows the view and reports
						// whatever was stored earlier under the key.
						if ("AD".equals(title) || "[{\"adid\":\"1\",\"count\":\"1\"},{\"adid\":\"1\",\"count\":\"1\"}]".equals(title)) {

						} else {
							// Every substring "null" becomes "0" before storing and parsing, e.g.
							// {"count":null} becomes {"count":0}.
							String s = title.replaceAll("null", "0");
							// Key joins ADNAME, type and pos, e.g. type 2 and pos 3 give
							// "adname23"; onPageFinished reads the same key back for sendInfo.
							PreferencesHelper.setInfo(ADNAME + type + pos, s);
							fixeditems = JsonAD.getJsonType(s);
						}
					} catch (Exception e) {
						fixeditems = null;
						e.printStackTrace();
					}
				}
			}

		});
		adview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				try {
					if (info_fixed == null) {// 没有广告时的情况
						return;
					}
					if (info_fixed.equals("找不到网页")) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 有广告的情况处理 显示
				adapter.setAdview(adview);
				// The network report runs on its own thread, since Android forbids network calls
				// on the main thread; WebView calls must return to that thread, hence h.post. If
				// sendInfo throws, clearCookies is skipped.
				new Thread() {
					public void run() {
						try {
							sendInfo(PreferencesHelper.getStringData(ADNAME + type + pos), type + "");
							h.post(new Runnable() {
								public void run() {
									adview.loadUrl("javascript:clearCookies()");
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			};

			// Each link tapped in the ad opens through an ACTION_VIEW intent; returning true stops
			// the WebView from loading it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ac.startActivity(it);
				return true;
			}
		});
		// Only starts the load; the chrome and view clients above do the rest asynchronously.
		adview.loadUrl(url + "?type=" + type + "&mobile=android&pid=" + FinalVariable.pid + "&pos=" + pos + "&dump=1");
	}
	
	List<FixedADItem> fixeditems_out;
	String info_fixed_out;
	
	/**
	 * 固定广告，显示在给定父视图中的广告位
	 */
	public void showAdFIXED_Out(final Activity ac, final int type, final int pos,View parent) {
		
		// Reuses an existing view in the parent, so the result is shown by toggling its visibility
		// instead of handing it to an adapter.
		final WebView adview = (WebView) parent.findViewById(R.id.adfiexdview);
		adview.getSettings().setJavaScriptEnabled(true);
		fixeditems_out = null;
		adview.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				info_fixed_out = title;
				// Unlike showAdFIXED, the title "AD" leaves fixeditems_out at the null set on
				// entry, so onPageFinished hides the view.
				if (info_fixed_out.indexOf("msg") != -1 ||"找不到网页".equals(info_fixed_out)) {
					fixeditems_out = null;
				} else {
					if ("AD".equals(title)) {

					} else {
						try {
							// The placeholder JSON is not stored but is still parsed below, so it
							// still yields a list and the view is shown.
							if("[{\"adid\":\"1\",\"count\":\"1\"},{\"adid\":\"1\",\"count\":\"1\"}]".equals(title)){
								
							}else{
								// Stores the raw title, before the "null" to "0" replacement,
								// unlike showAdFIXED.
								PreferencesHelper.setInfo(ADNAME + type + pos, title);
							}
							String s = title.replaceAll("null", "0");
							fixeditems_out = JsonAD.getJsonType(s);
							info = s;
						} catch (Exception e) {
							fixeditems_out = null;
							
							e.printStackTrace();
						}

					}
				}
			}

		});
		adview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ac.startActivity(it);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				// Shows only when the title parsed into a list; clearing fixeditems_out afterwards
				// sends a later page finish without a fresh parse to the hide branch.
				if (fixeditems_out != null && !"找不到网页".equals(info_fixed_out)) {
					try {
						
						adview.setVisibility(View.VISIBLE);
						fixeditems_out = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 有广告的情况处理 显示
					new Thread() {
						public void run() {
							try {
								sendInfo(PreferencesHelper.getStringData(ADNAME + type + pos), type + "");
								h.post(new Runnable() {
									public void run() {
										adview.loadUrl("javascript:clearCookies()");
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					
					// Reached for no-ad titles, the "AD" title and parse failures.
					adview.setVisibility(View.GONE);
					
				}
			};
		});
		adview.loadUrl(url + "?type=" + type + "&mobile=android&pid=" + FinalVariable.pid + "&pos=" + pos + "&dump=1");
	}
	



	// 定时销毁广告

	public Handler h = new Handler() {
		// The no-argument Handler binds to the looper of the thread that built this object, so
		// Timer threads' messages run their view changes there. Each case acts only while current
		// is visible, so a repeated message does not replay the slide-out; it acts on whatever
		// view current holds then, which is the newest shown if another pop-up came first.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case left_out:
				if(current.getVisibility()==View.VISIBLE){
					current.startAnimation(left_ta_out);
					current.setVisibility(View.GONE);
				}				
				break;
			case bottom_out:
				if(current.getVisibility()==View.VISIBLE){
					current.startAnimation(bottom_ta_out);
					current.setVisibility(View.GONE);
				}								
				break;
			case right_out:
				if(current.getVisibility()==View.VISIBLE){
					current.startAnimation(right_ta_out);
					current.setVisibility(View.GONE);
				}								
				break;
			case top_out:
				if(current.getVisibility()==View.VISIBLE){
					current.startAnimation(top_ta_out);
					current.setVisibility(View.GONE);
				}								
				break;
			
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 主页面的广告，弹出式广告
	 */
	public void showAdPOP_UP(final Activity ac, final int type, final int pos) {
		// Hidden first and ad cleared, so a failed or empty load leaves the view hidden.
		final WebView adview = (WebView) ac.findViewById(R.id.adwebview);
		adview.setVisibility(View.GONE);
		ad = null;
		adview.getSettings().setJavaScriptEnabled(true);
		adview.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				System.out.println(title);
				if ("找不到网页".equals(title) || title.indexOf("msg") != -1) {
					ad = null;
				} else {
					if ("AD".equals(title)) {

					} else {
						try {
							// Parses a single ADItem for this type; no "null" replacement is done
							// here, unlike the fixed variants.
							ad = JsonAD.getJsonType(title, type);
							info = title;
						} catch (Exception e) {
							e.printStackTrace();
							ad = null;
						}

					}
				}
			}

		});
		adview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ac.startActivity(it);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				if (ad != null) {

					// Height comes from the ad item and is in pixels.
					adview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ad.height));
					// ad.show + "" equals "1" only when show is 1; codes 1 to 4 mean left, right,
					// top and bottom, and any other leaves the view hidden.
					if ("1".equals(ad.show + "")) {//从左侧飞进来
						showAd_leftin(adview, ad);
					} else if ("2".equals(ad.show + "")) {//从右侧飞进来
						showAd_rightin(adview, ad);
					}else if ("3".equals(ad.show + "")) {//从顶部飞进来
						showAd_topin(adview, ad);
					}else if("4".equals(ad.show+"")){//从底部飞进来
						showAd_bottomin(adview, ad);
					}
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
		adview.loadUrl(url + "?type=" + type + "&mobile=android&pid=" + FinalVariable.pid + "&pos=" + pos + "&dump=1");
	}

	/**
	 * Only one slid-in view is tracked; each showAd_ call overwrites it.
	 */
	public View current =null;//当前所在的view
	
	/**
	 * 展现底部进来的view
	 */
	public void showAd_bottomin(final View view,final ADItem item) {
		// Slides the view in, then a daemon Timer sends bottom_out after item.times milliseconds,
		// e.g. 5000 hides it five seconds later; a negative times makes schedule throw
		// IllegalArgumentException. Each call starts a new Timer thread.
		current = view;
		view.startAnimation(bottom_ta_in);
		view.setVisibility(View.VISIBLE);
		Timer t = new Timer(true);
		t.schedule(new TimerTask() {
			public void run() {
				h.sendEmptyMessage(bottom_out);
			}
		}, item.times);
	}
	/**
	 * 展现左侧进来的view
	 */
	public void showAd_leftin(final View view,final ADItem item) {
		// Same pattern as showAd_bottomin, ending with left_out, which is 1.
		current = view;
		view.startAnimation(left_ta);
		view.setVisibility(View.VISIBLE);
		Timer t = new Timer(true);
		t.schedule(new TimerTask() {
			public void run() {
				h.sendEmptyMessage(left_out);
			}
		}, item.times);
	}
	
	/**
	 * 展现右侧进来的view
	 */
	
	public void showAd_rightin(final View view,final ADItem item) {
		// Same pattern, ending with right_out, which is 3.
		current = view;
		view.startAnimation(right_ta);
		view.setVisibility(View.VISIBLE);
		Timer t = new Timer(true);
		t.schedule(new TimerTask() {
			public void run() {
				h.sendEmptyMessage(right_out);
			}
		}, item.times);
	}
	
	
	
	/**
	 * 展现顶部进来的view
	 */
	public void showAd_topin(final View view,final ADItem item) {
		// Same pattern, ending with top_out, which is 4.
		current = view;
		view.startAnimation(top_ta_in);
		view.setVisibility(View.VISIBLE);
		Timer t = new Timer(true);
		t.schedule(new TimerTask() {
			public void run() {
				h.sendEmptyMessage(top_out);
			}
		}, item.times);
	}

	/**
	 * Posts pid, client, mobile, type "show" and info as UTF-8 form fields; exceptions reach the
	 * caller, so it must run off the main thread.
	 */
	public void sendInfo(String info, String type) throws Exception {
		 List<NameValuePair> param = new ArrayList<NameValuePair>();  
	        param.add(new BasicNameValuePair("pid", FinalVariable.pid));  
	        param.add(new BasicNameValuePair("client", "android"));  
	        param.add(new BasicNameValuePair("mobile", "android"));
	        param.add(new BasicNameValuePair("type", "show"));  
	        param.add(new BasicNameValuePair("info", info)); 
	        HttpClient httpclient = new DefaultHttpClient();  
	        HttpPost httppost = new HttpPost("http://adms.adserver.example/api/get_ad_count.php");  
	        httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));  
	        try {
	        	HttpResponse response = httpclient.execute(httppost);  
	        	// The response body is read fully and discarded; only a completed request matters.
	        	EntityUtils.toString(response.getEntity());  
	        } finally {
	        	// In finally so the connection manager is shut down even when execute throws.
	        	httpclient.getConnectionManager().shutdown();
	        }
	}

}
