/*
 * Main screen activity: a four-button bottom menu swaps the central content area between a news
 * list, an info list, a Drawing picture view and a MainWeiBoActivity view. Each of these is driven
 * by a helper object held in ba. Loading goes through initData, which shows the spinner and
 * delegates to that helper. The helper reports back through handler, whose update message calls
 * update to refresh the helper and hide the spinner. Startup finds the views, selects the news
 * menu, loads the weather and checks for a newer version on a worker thread; destroying the
 * activity sends exit stats and kills the process.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvilix.adapter.GalleryAdapter;
import com.obvilix.adapter.MenuAdapter;
import com.obvilix.dao.ClientInfo;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;
import com.obvilix.entity.Version;
import com.obvilix.entity.WeatherCity;
import com.obvilix.urls.Urls;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.MyWeatherView;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.xml.SaxXml;
import com.ellavel.ad.ClientShowAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main_sd extends Activity implements BaseActivity {
	/**
	 * Static, so it can be reached as Main_sd.pb without an instance; initData shows it, update
	 * hides it, and changview hides it on every main menu switch.
	 */
	public static LinearLayout pb = null;// 正在加载动画
	MyWeatherView myWeatherView;// 天气控件
	Vibrator vibrator;// 震动
	RelativeLayout content = null;// 主内容
	DBHelper db = DBHelper.getDBHelper(this);
	RelativeLayout list_view_xw = null;// 新闻的视图
	RelativeLayout list_view_zx = null;// 资讯的视图
	RelativeLayout list_view_tp = null;// 图片的视图
	RelativeLayout list_view_wb = null;// 微博的视图
	ListView lv = null;
	View change_mod = null;
	View menu_items = null;
	View pic_view = null;
	HorizontalScrollView hmenus = null;
	Content_Activity ca = null;
	Drawing draw = null;
	MainWeiBoActivity weibo = null;
	Data data = null;
	GalleryAdapter ga = null;
	MenuAdapter ma = null;
	/**
	 * Helper for the view now shown in content; update, addListener and initData all forward to
	 * it, so it must be set before any of them runs. changview and changetype reassign it on each
	 * switch.
	 */
	BaseActivity ba = null;
	/**
	 * Size of menubtn; findView fills indexes 0 to 3 with the four main menu buttons.
	 */
	final int SUM = 4;
	ImageView title_text = null;// 标题文本（注：其实是图片）
	ImageView imgbtn = null;

	ImageView title_img = null;
	ImageView title_simg = null;
	ImageView[] menubtn = new ImageView[SUM];
	/**
	 * Main menu button selected last; changview clears its image before showing the new selection.
	 */
	ImageView oldMenubtn = null;// 老的菜单按钮
	ImageView sMenubtn = null;
	int mPreClickID = 0;// 前一次点击
	int current_id = R.id.xinwenbtn;
	int mCurClickID = 0;

	int number = 0;
	String url = "";
	LinearLayout linearLayout = null;

	/**
	 * 检查更新
	 */
	private void check_update() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; a null result shows no dialog, and any exception
					// is only printed.
					final Version v = ClientInfo.check_update("PARTNER_ID");
					if (v != null) {
						// Dialogs must be built on the main thread, so the result is posted to h,
						// which is created with the activity on that thread.
						h.post(new Runnable() {
							@Override
							public void run() {

								// When force is "0" the dialog offers both cancel and upgrade; any
								// other value leaves only the upgrade button, which also closes
								// the app through Urls.close after opening the link.
								if ("0".equals(v.force)) {
									new AlertDialog.Builder(Main_sd.this)
											.setMessage("有新版本了\n" + v.alert)
											.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

												}
											})
											.setPositiveButton("升级版本",
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															// update_url opens in whichever app handles
															// ACTION_VIEW for that URI.
															Uri uri = Uri
																	.parse(v.update_url);
															Intent it = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(it); // 启动浏览器
														}

													}).show();
								} else {
									new AlertDialog.Builder(Main_sd.this).setMessage("有新版本了\n" + v.alert)
											.setNegativeButton("升级版本",
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															Uri uri = Uri
																	.parse(v.update_url);
															Intent it = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(it); // 启动浏览器
															Urls.close(Main_sd.this);
														}

													}).show();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/* 启动程序时运行的函数 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		DBHelper.getDBHelper(this);
		PreferencesHelper.getPreferences(this);
		// requestWindowFeature must run before setContentView, or Android throws; here it also
		// comes before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The help screen is shown once, because the flag is set to false right after it is
		// launched, so later starts skip it.
		if(PreferencesHelper.getBooleanData("set_show")){
			Intent intent = new Intent(this, HelpShowActivity.class);
			startActivity(intent);
			PreferencesHelper.setInfo("set_show", false);
		}

		// Publishes this activity through a static field so code outside this class can reach it.
		Urls.content_ac = this;
		DBHelper.getDBHelper(this);
		PreferencesHelper.getPreferences(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// findView must run before initWeather because it assigns myWeatherView; it also selects
		// the news menu, which needs the content and title views it finds first.
		findView();

		initWeather();
		// 检查版本更新信息
		check_update();
	}

	View oldimage = null;

	/**
	 * Builds the horizontal submenu strip on top of list_view_xw and fills it with the submenu
	 * layout given by layoutid.
	 */
	private void initLayout(int layoutid) {
		if (menu_items == null) {
			// Inflated only when menu_items is null; callers null it after detaching it from the
			// old list_view_xw, so a fresh strip is attached to the current list.
			menu_items = LayoutInflater.from(this).inflate(R.layout.pic_view_test, null);
			hmenus = (HorizontalScrollView) menu_items.findViewById(R.id.menu_items);
			list_view_xw.addView(menu_items);
		}
		title_simg = (ImageView) menu_items.findViewById(R.id.menu_bgs);
		switch (layoutid) {
		case R.layout.menus_xw:
			title_simg.setImageResource(R.drawable.menu_bg_black);
			break;
		case R.layout.menus_zx:
			title_simg.setImageResource(R.drawable.menu_bg_black);
			break;
		}
		// Replaces the strip contents with layoutid, for example menus_xw for the news submenu or
		// menus_zx for the info submenu.
		hmenus.removeAllViews();
		hmenus.addView(LayoutInflater.from(this).inflate(layoutid, null));
	}

	/**
	 * Id of the highlighted submenu item; changetype uses it to pick which unselected image to
	 * restore.
	 */
	int smenuid = 0;
	/**
	 * View of that item; its id is compared with the click so that a repeat click on the same item
	 * does nothing.
	 */
	ImageView oldsitem = null;

	/**
	 * 可横向滚动的内容条
	 * 
	 * @param v
	 */
	public void changetype(View v) {
		// The tag must be a numeric string. It is the category id passed to addInfo and initData,
		// and a non-numeric tag throws NumberFormatException.
		int type = Integer.parseInt((String) v.getTag());

		if (oldimage != null)
			oldimage.setBackgroundDrawable(null);
		switch (v.getId()) {
		case R.id.menus_gundong:
			// The four news submenu items rebuild the list view and its Content_Activity through
			// addInfo before loading, unlike the info items further down.
			if (oldsitem == null || oldsitem.getId() != R.id.menus_gundong) {
				smenuid = R.id.menus_gundong;
				oldsitem = (ImageView) findViewById(smenuid);
				addInfo(type);
				// removeAllViews must come before addView: addInfo already attached list_view_xw
				// to content, and adding a view that still has a parent throws
				// IllegalStateException.
				content.removeAllViews();
				content.addView(list_view_xw);
				if (menu_items != null) {
					list_view_xw.removeView(menu_items);
					menu_items = null;
				}
				// ba is pointed at the new Content_Activity so that initData loads into it.
				ba = ca;
				initLayout(R.layout.menus_xw);
				initData(type);
				((ImageView) findViewById(R.id.menus_gundong)).setImageResource(R.drawable.menus_gundongslt);
				switch (smenuid) {
				case R.id.menus_gundong:
					oldsitem.setImageResource(R.drawable.menus_gundong);
					break;
				case R.id.menus_bendi:
					oldsitem.setImageResource(R.drawable.menus_bendi);
					break;
				case R.id.menus_tianxia:
					oldsitem.setImageResource(R.drawable.menus_tianxia);
					break;
				case R.id.menus_yuti:
					oldsitem.setImageResource(R.drawable.menus_yuti);
					break;
				}
			}
			break;
		case R.id.menus_bendi:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_bendi) {
				smenuid = R.id.menus_bendi;
				oldsitem = (ImageView) findViewById(smenuid);
				addInfo(type);
				content.removeAllViews();
				content.addView(list_view_xw);
				if (menu_items != null) {
					list_view_xw.removeView(menu_items);
					menu_items = null;
				}
				ba = ca;
				initLayout(R.layout.menus_xw);
				initData(type);
				((ImageView) findViewById(R.id.menus_bendi)).setImageResource(R.drawable.menus_bendislt);
				switch (smenuid) {
				case R.id.menus_gundong:
					oldsitem.setImageResource(R.drawable.menus_gundong);
					break;
				case R.id.menus_bendi:
					oldsitem.setImageResource(R.drawable.menus_bendi);
					break;
				case R.id.menus_tianxia:
					oldsitem.setImageResource(R.drawable.menus_tianxia);
					break;
				case R.id.menus_yuti:
					oldsitem.setImageResource(R.drawable.menus_yuti);
					break;
				}
			}
			break;
		case R.id.menus_tianxia:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_tianxia) {
				smenuid = R.id.menus_tianxia;
				oldsitem = (ImageView) findViewById(smenuid);
				addInfo(type);
				content.removeAllViews();
				content.addView(list_view_xw);
				if (menu_items != null) {
					list_view_xw.removeView(menu_items);
					menu_items = null;
				}
				ba = ca;
				initLayout(R.layout.menus_xw);
				initData(type);
				((ImageView) findViewById(R.id.menus_tianxia)).setImageResource(R.drawable.menus_tianxiaslt);
				switch (smenuid) {
				case R.id.menus_gundong:
					oldsitem.setImageResource(R.drawable.menus_gundong);
					break;
				case R.id.menus_bendi:
					oldsitem.setImageResource(R.drawable.menus_bendi);
					break;
				case R.id.menus_tianxia:
					oldsitem.setImageResource(R.drawable.menus_tianxia);
					break;
				case R.id.menus_yuti:
					oldsitem.setImageResource(R.drawable.menus_yuti);
					break;
				}
			}
			break;
		case R.id.menus_yuti:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_yuti) {
				smenuid = R.id.menus_yuti;
				oldsitem = (ImageView) findViewById(smenuid);
				addInfo(type);
				content.removeAllViews();
				content.addView(list_view_xw);
				if (menu_items != null) {
					list_view_xw.removeView(menu_items);
					menu_items = null;
				}
				ba = ca;
				initLayout(R.layout.menus_xw);
				initData(type);
				((ImageView) findViewById(R.id.menus_yuti)).setImageResource(R.drawable.menus_yutislt);
				switch (smenuid) {
				case R.id.menus_gundong:
					oldsitem.setImageResource(R.drawable.menus_gundong);
					break;
				case R.id.menus_bendi:
					oldsitem.setImageResource(R.drawable.menus_bendi);
					break;
				case R.id.menus_tianxia:
					oldsitem.setImageResource(R.drawable.menus_tianxia);
					break;
				case R.id.menus_yuti:
					oldsitem.setImageResource(R.drawable.menus_yuti);
					break;
				}
			}
			break;
		case R.id.menus_dianying:
			// Info submenu items keep the current list and Content_Activity: only the highlight
			// moves, and initData reloads with the new type. The old item is reset using smenuid
			// before smenuid and oldsitem move to the clicked item.
			if (oldsitem == null || oldsitem.getId() != R.id.menus_dianying) {
				((ImageView) v).setImageResource(R.drawable.menus_dianyingslt);
				switch (smenuid) {
				case R.id.menus_dianying:
					oldsitem.setImageResource(R.drawable.menus_dianying);
					break;
				case R.id.menus_chuxing:
					oldsitem.setImageResource(R.drawable.menus_chuxing);
					break;
				case R.id.menus_youhui:
					oldsitem.setImageResource(R.drawable.menus_youhui);
					break;
				case R.id.menus_caipiao:
					oldsitem.setImageResource(R.drawable.menus_caipiao);
					break;
				}
				smenuid = R.id.menus_dianying;
				oldsitem = (ImageView) findViewById(smenuid);
				initData(type);
			}
			break;
		case R.id.menus_chuxing:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_chuxing) {
				((ImageView) v).setImageResource(R.drawable.menus_chuxingslt);
				switch (smenuid) {
				case R.id.menus_dianying:
					oldsitem.setImageResource(R.drawable.menus_dianying);
					break;
				case R.id.menus_chuxing:
					oldsitem.setImageResource(R.drawable.menus_chuxing);
					break;
				case R.id.menus_youhui:
					oldsitem.setImageResource(R.drawable.menus_youhui);
					break;
				case R.id.menus_caipiao:
					oldsitem.setImageResource(R.drawable.menus_caipiao);
					break;
				}
				smenuid = R.id.menus_chuxing;
				oldsitem = (ImageView) findViewById(smenuid);
				initData(type);
			}
			break;

		case R.id.menus_youhui:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_youhui) {
				((ImageView) v).setImageResource(R.drawable.menus_youhuislt);
				switch (smenuid) {
				case R.id.menus_dianying:
					oldsitem.setImageResource(R.drawable.menus_dianying);
					break;
				case R.id.menus_chuxing:
					oldsitem.setImageResource(R.drawable.menus_chuxing);
					break;
				case R.id.menus_youhui:
					oldsitem.setImageResource(R.drawable.menus_youhui);
					break;
				case R.id.menus_caipiao:
					oldsitem.setImageResource(R.drawable.menus_caipiao);
					break;
				}
				smenuid = R.id.menus_youhui;
				oldsitem = (ImageView) findViewById(smenuid);
				initData(type);
			}
			break;

		case R.id.menus_caipiao:
			if (oldsitem == null || oldsitem.getId() != R.id.menus_caipiao) {
				((ImageView) v).setImageResource(R.drawable.menus_caipiaoslt);
				switch (smenuid) {
				case R.id.menus_dianying:
					oldsitem.setImageResource(R.drawable.menus_dianying);
					break;
				case R.id.menus_chuxing:
					oldsitem.setImageResource(R.drawable.menus_chuxing);
					break;
				case R.id.menus_youhui:
					oldsitem.setImageResource(R.drawable.menus_youhui);
					break;
				case R.id.menus_caipiao:
					oldsitem.setImageResource(R.drawable.menus_caipiao);
					break;
				}
				smenuid = R.id.menus_caipiao;
				oldsitem = (ImageView) findViewById(smenuid);
				initData(type);
			}
			break;
		}
	}

	/**
	 * Creates a new list view and Content_Activity for category current on every call, wired to
	 * handler so that finished loads come back through update. Only 47 selects the filelist
	 * layout; any other value uses filelist_noh.
	 */
	private void addInfo(int current) {
		if (current == 47) {
			list_view_xw = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.filelist, null);
		} else {
			list_view_xw = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.filelist_noh, null);
		}
		ca = new Content_Activity(this, handler, list_view_xw, current);
		ca.findView();
		content.addView(list_view_xw);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the weather each time the screen returns, so a default city stored while away is
		// picked up without a restart.
		initWeather(); // 刷新天气
	}

	// 主菜单切换
	public void changview(View v) {
		pb.setVisibility(View.GONE);
		vibrator.vibrate(FinalVariable.timer);

		// 清除老按钮的选中图
		if (oldMenubtn != null) {
			oldMenubtn.setImageBitmap(null);
		}
		int id = v.getId();
		// 主菜单切换
		switch (id) {
		case R.id.xinwenbtn:

			// 47 is both the category loaded for this menu and the only id that gives addInfo the
			// filelist layout.
			addInfo(47);
			current_id = R.id.xinwenbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.txinwen);

			((ImageView) v).setImageResource(R.drawable.xinwenslt);

			oldMenubtn = (ImageView) v;

			backView(v);
			content.removeAllViews();
			content.addView(list_view_xw);

			if (menu_items != null) {
				list_view_xw.removeView(menu_items);
				menu_items = null;
			}
			ba = ca;
			initLayout(R.layout.menus_xw);
			// The news submenu starts on its first item; smenuid and oldsitem are set so that
			// changetype knows which item to unhighlight later.
			smenuid = R.id.menus_gundong;
			oldsitem = (ImageView) findViewById(smenuid);
			oldsitem.setImageResource(R.drawable.menus_gundongslt);
			initData(47);
			break;
		case R.id.zixunbtn:

			addInfo(52);
			current_id = R.id.zixunbtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tzixun);
			((ImageView) v).setImageResource(R.drawable.zixunslt);
			oldMenubtn = (ImageView) v;
			content.removeAllViews();
			content.addView(list_view_xw);
			backView(v);
			if (menu_items != null) {
				list_view_xw.removeView(menu_items);
				menu_items = null;
			}
			ba = ca;
			initLayout(R.layout.menus_zx);
			smenuid = R.id.menus_dianying;
			oldsitem = (ImageView) findViewById(smenuid);
			oldsitem.setImageResource(R.drawable.menus_dianyingslt);
			initData(52);
			break;
		case R.id.tupianbtn:
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.ttupian);
			((ImageView) v).setImageResource(R.drawable.tupianslt);
			oldMenubtn = (ImageView) v;
			if (menu_items != null) {
				list_view_xw.removeView(menu_items);
				menu_items = null;
			}
			// The picture view and its Drawing are built once and reused on later visits, while
			// the news and info menus rebuild theirs on each switch. This branch starts no load.
			if (list_view_tp == null) {
				list_view_tp = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.maindrawing, null);
				ba = draw = new Drawing(this, handler, list_view_tp);
				draw.findView();
			}
			ba = draw;
			content.removeAllViews();
			content.addView(list_view_tp);
			break;
		case R.id.weibobtn:

			current_id = R.id.weibobtn;
			title_img.setImageResource(R.drawable.title_bg);
			title_text.setImageResource(R.drawable.tweibo);

			((ImageView) v).setImageResource(R.drawable.weiboslt);

			if (menu_items != null) {
				list_view_xw.removeView(menu_items);
				menu_items = null;
			}
			oldMenubtn = (ImageView) v;
			backView(v);
			// Like the picture view, the weibo view and its helper are created only on the first
			// visit.
			if (list_view_wb == null) {
				list_view_wb = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_webo, null);
				weibo = new MainWeiBoActivity(this, list_view_wb);
				weibo.findView();
			}
			ba = weibo;

			content.removeAllViews();
			content.addView(list_view_wb);
			break;
		}

	}

	// 返回原来的view
	public void backView(View v) {
		// Makes the last selected main button visible; callers assign oldMenubtn just before
		// calling, so it is not null here.
		oldMenubtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void findView() {
		title_img = (ImageView) findViewById(R.id.titleimg);
		title_text = (ImageView) findViewById(R.id.titletext);
		pb = (LinearLayout) findViewById(R.id.widget43);
		content = (RelativeLayout) findViewById(R.id.content);

		menubtn[0] = (ImageView) findViewById(R.id.xinwenbtn);
		menubtn[1] = (ImageView) findViewById(R.id.zixunbtn);
		menubtn[2] = (ImageView) findViewById(R.id.tupianbtn);
		menubtn[3] = (ImageView) findViewById(R.id.weibobtn);
		sMenubtn = (ImageView) findViewById(R.id.menus_gundong);
		myWeatherView = (MyWeatherView) findViewById(R.id.myview); // 获取天气图象控件
		// Selecting the news button here depends on every view found above.
		changview(findViewById(R.id.xinwenbtn));

		new ClientShowAd().showAdPOP_UP(this, 2, 2);

	}

	/* 初始化天气信息 */
	private void initWeather() {
		// 找出默认城市，若无默认城市，则设置默认城市为武汉
		if (null != db.findByDefaultCity()) {
			City city = db.findByDefaultCity();
			String cityName = city.getCity();
			WeatherCity weatherC = new WeatherCity(city);
			String cityid = weatherC.getCityID(cityName);
			myWeatherView.setCityID(cityName, cityid);
		} else {
			City ci = new City(101200101, "武汉", 1);// 武汉城市默认名称与城市id
			String cityid = String.valueOf(ci.getC_id());
			myWeatherView.setCityID(ci.getCity(), cityid);
		}

	}

	/**
	 * 判断图片是否下载下并显示数据
	 */
	public void initdata_pic() {
		// Adds one placeholder item to li when data.list is set but li is empty, so an empty
		// picture list still shows a message; a null data.list leaves li unchanged.
		if (data.list == null) {
		} else if (li.size() == 0) {
			Listitem item = new Listitem();
			item.title = "没有可以显示的图片信息";
			li.add(item);
		}
	}

	@Override
	public void update() {
		// The order matters: the helper refreshes its views first, and only then is the spinner
		// hidden.
		ba.update();
		pb.setVisibility(View.INVISIBLE);
	}

	@Override
	public void addListener() {
		ba.addListener();
	}

	@Override
	public void initData(int cid) {
		// The spinner is shown before delegating and stays visible until handler receives the
		// update message and update hides it.
		pb.setVisibility(View.VISIBLE);
		ba.initData(cid);
	}

	@Override
	public View doChange() {
		return pic_view;
	}

	/***************************************************************************************************
	 * 菜单
	 */

	/* 设置按钮点击事件【显示设置界面】 */
	public void changeModel(View v) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, MainSettingActivity.class));
		startActivity(intent);
	}

	/* 设置按钮点击事件【显示设置天气界面】 */
	public void setWeather(View v) {

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WeatherActivity.class));
		startActivity(intent);
	}

	/* 按返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// 返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 震动
			vibrator.vibrate(FinalVariable.timer);
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出晨风日报?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Urls.close(Main_sd.this);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void reflash(View v) {
		// Deletes the cached rows for the current category so the reload cannot reuse them, resets
		// paging to the first page, then reloads. It needs ca, so it works only after addInfo has
		// run.
		SaxXml.delete("listitemarticle", "cid=?", new String[] { ca.oldtype + "" });
		ca.page = 0;
		initData(ca.oldtype);
	}

	public void donothing(View v) {
	}

	/**
	 * Shared with Content_Activity and Drawing. FinalVariable.update refreshes the active helper
	 * through update; FinalVariable.error only shows a toast and leaves the spinner as it was.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FinalVariable.update:
				update();
				break;
			case FinalVariable.error:
				Toast.makeText(Main_sd.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends exit stats on a worker thread: the user id from preferences, the start time from
		// Urls.start, the current time as yyyy-MM-dd HH:mm:ss, and the partner id. A failed send
		// is only printed, and the process is killed afterwards in either case.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				PreferencesHelper.getPreferences();
				String stringData = PreferencesHelper.getStringData("set_user");
				NameValuePair nv = new BasicNameValuePair("uid", stringData);
				param.add(nv);
				String start = Urls.start;
				nv = new BasicNameValuePair("s_time", start);
				param.add(nv);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String format = sdf.format(new Date());
				nv = new BasicNameValuePair("e_time", format);
				param.add(nv);
				nv = new BasicNameValuePair("partner_id", "PARTNER_ID");
				param.add(nv);

				try {
					AndroidNetUtil.sendInfo("http://stats.example/api/api_member.php?action=exit", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 设置进程标志为结束
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
	}

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 9 runs initdata_pic. Any other message must carry imgurl and a value list whose
			// first item is a Bitmap; that bitmap goes onto the lv child tagged with the URL, and
			// nothing happens if lv is null or no view has that tag.
			if (msg.what == 9) {
				initdata_pic();
			} else {
				Bundle b = msg.getData();
				if (lv != null) {
					View v1 = lv.findViewWithTag(b.getString("imgurl"));
					if (v1 != null) {
						((ImageView) v1).setImageBitmap((Bitmap) b.getParcelableArrayList("value").get(0));
					}
				}

			}
		}

	};
	/**
	 * Picture items checked by initdata_pic, which adds a placeholder entry when the list is
	 * empty.
	 */
	List<Listitem> li = new ArrayList<Listitem>();
}
