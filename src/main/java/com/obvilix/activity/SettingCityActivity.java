/*
 * Manages up to eight saved cities from the listitemcity table, shown in eight fixed slots built
 * from parallel view arrays indexed 0 to 7. onCreate binds the slots, seeds the table with one top
 * city when it is empty, then fills the slots from the table. The add dialog puts a chosen city
 * into the first empty slot and the table. Delete removes a city from both and redraws, and setTop
 * marks one city as top in the database and colours it red. checkCityName mirrors the names shown,
 * and the old* fields track the current selection and top city so the previous ones can be reset.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;
import com.obvilix.urls.Urls;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCityActivity extends Activity implements BaseActivity {

	DBHelper db = DBHelper.getDBHelper(this); // 获得数据库对象
	/**
	 * Reused City instance: getCity uses only its class, and the add dialog overwrites just its
	 * city name before each insert, so its other fields carry over from one insert to the next.
	 */
	City ci = new City();
	WebView wv;
	BaseActivity ba = null;
	Toast t;
	private AlertDialog ad;
	Vibrator vibrator;
	private View view;
	private ImageView selectCity;
	ImageView _mReturn;
	/**
	 * All five arrays share one index: slot i uses linear[i], cities[i], points[i], top[i] and
	 * delimg[i].
	 */
	private FrameLayout[] linear = new FrameLayout[8]; // 定义存放城市的线形布局
	private TextView[] cities = new TextView[8]; // 定义8个城市的名字
	private ImageView[] points = new ImageView[8]; // 定义8个选中的图
	private ImageView[] top = new ImageView[8]; // 顶的图片的ImageView
	private ImageView[] delimg = new ImageView[8]; // 删除的图片的ImageView
	/**
	 * Names currently in the slots, without duplicates. The add dialog checks it to refuse a city
	 * already listed, and delete uses its size to find the slot to blank.
	 */
	List<String> checkCityName = new ArrayList<String>();
	/**
	 * Shared by the return and add buttons, attached at the end of onCreate.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wcitysetting_return:
				finish();
				break;
			case R.id.wcitysetting:
				showDialog(DIALOG);
				break;
			}

		}
	};
	Map<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * Same handling as the settings screen: messages 1 and 2 cancel t, show the result and dismiss
	 * ad, and 5 goes to Urls.error_close.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				t.cancel();
				Toast.makeText(SettingCityActivity.this, "发送成功", 1000).show();
				PreferencesHelper.setInfo("suggest", "");
				ad.dismiss();
				break;
			case 2:
				t.cancel();
				Toast.makeText(SettingCityActivity.this, "发送失败", 1000).show();
				ad.dismiss();
				break;
			case 5:
				Urls.error_close(SettingCityActivity.this);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingcity);
		Urls.setting_ac = this;
		PreferencesHelper.getPreferences(this);

		Urls.setting_ac = this;
		// Order matters: findView must fill the slot arrays before initCity and getCity write into
		// them.
		findView();
		initCity();
		getCity();
		_mReturn.setOnClickListener(l);
		selectCity.setOnClickListener(l);

	}

	/**
	 * Slot text currently drawn red as the top city. setTop turns it back to black before marking
	 * a new one.
	 */
	TextView oldTopTextView;

	/**
	 * Writes the rows from db.select into slots 0 to 7 in order, with a red point for each, and
	 * ignores rows past the eighth. Slots beyond the row count keep their old contents, so callers
	 * that shrink the list blank the freed slot themselves. An exception leaves the slots partly
	 * filled.
	 */
	private void getCity() {
		try {
			List<City> c = db.select("listitemcity", ci.getClass(), null, 0, 8);

			for (int i = 0; i <= 7; i++) {
				if (i < c.size()) {
					City ct = c.get(i);
					String name = ct.city;
					cities[i].setText(ct.city);
					// 如果是置顶城市，文字变为红色并记录该视图
					if (ct.top == 1) {
						cities[i].setTextColor(Color.RED);
						oldTopTextView = cities[i];
					} else {
						cities[i].setTextColor(Color.BLACK);
					}
					// Prevents duplicate names when getCity runs again after a delete.
					if (!checkCityName.contains(name)) {
						checkCityName.add(name);
					}
					points[i].setImageResource(R.drawable.redpoint);
					points[i].setVisibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only when the table has no rows, inserts a single city with id 101200101 and top set to 1,
	 * so the list does not start empty. This covers first start and deletion of the last city.
	 */
	public void initCity() {
		if (getCityList().size() == 0) {
			City city = new City();
			city.setC_id(101200101);
			city.setCity("武汉");
			city.setTop(1);
			checkCityName.add("武汉");
			try {
				db.insert(city, "listitemcity");
				db.select("listitemcity", City.class, null, 0, 8);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hasText(view);
	}

	/**
	 * Runs a full-table raw query and keeps only the city column, so the other fields of each City
	 * are unset. initCity uses it only for the row count, and the cursor is closed before
	 * returning.
	 */
	public List<City> getCityList() {
		List<City> cities = new ArrayList<City>();
		SQLiteDatabase db1 = db.getReadableDatabase(); // 读取城市表
		String sql = "select * from listitemcity";
		Cursor cursor = db1.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			City city = new City();
			city.setCity(cursor.getString(cursor.getColumnIndex("city")));
			cities.add(city);
		}
		cursor.close();
		return cities;
	}

	/**
	 * Id given to showDialog, for which the activity calls onCreateDialog once and then reuses the
	 * same dialog.
	 */
	static final private int DIALOG = 1;
	/**
	 * Index of the last picked list item. It starts at 0 to match the initially checked item, and
	 * because the dialog is reused, it keeps the previous pick when the dialog reopens.
	 */
	int whichs = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择城市");
			builder.setSingleChoiceItems(R.array.hobby, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					whichs = which;
				}

			});

			builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 得到选择的值
					String[] hobby = getResources().getStringArray(R.array.hobby);
					String city = hobby[whichs];
					// A city already listed is ignored. Otherwise it fills the first slot with
					// empty text, so with three cities listed it lands in slot 3. With all eight
					// filled, no slot is found and nothing is inserted.
					if (!checkCityName.contains(city)) {
						checkCityName.add(city);
						for (int i = 0; i <= 7; i++) {
							if (cities[i].getText().toString().equals("")) {
								cities[i].setText(city);
								linear[i].setVisibility(View.VISIBLE);
								// Slot text and visibility are set before the insert, so they stay
								// even if the insert throws.
								try {
									ci.setCity(city);
									db.insert(ci, "listitemcity");
									points[i].setImageResource(R.drawable.redpoint);
									points[i].setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
				} // 点击操作

			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Binds the slots in order. The array index is the slot number that getDeleteID, getTopID and
	 * getLayoutID map clicked view ids back to.
	 */
	@Override
	public void findView() {
		selectCity = (ImageView) findViewById(R.id.wcitysetting);
		_mReturn = (ImageView) findViewById(R.id.wcitysetting_return);
		linear[0] = (FrameLayout) findViewById(R.id.city1);
		linear[1] = (FrameLayout) findViewById(R.id.city2);
		linear[2] = (FrameLayout) findViewById(R.id.city3);
		linear[3] = (FrameLayout) findViewById(R.id.city4);
		linear[4] = (FrameLayout) findViewById(R.id.city5);
		linear[5] = (FrameLayout) findViewById(R.id.city6);
		linear[6] = (FrameLayout) findViewById(R.id.city7);
		linear[7] = (FrameLayout) findViewById(R.id.city8);
		cities[0] = (TextView) findViewById(R.id.scity1);
		cities[1] = (TextView) findViewById(R.id.scity2);
		cities[2] = (TextView) findViewById(R.id.scity3);
		cities[3] = (TextView) findViewById(R.id.scity4);
		cities[4] = (TextView) findViewById(R.id.scity5);
		cities[5] = (TextView) findViewById(R.id.scity6);
		cities[6] = (TextView) findViewById(R.id.scity7);
		cities[7] = (TextView) findViewById(R.id.scity8);
		points[0] = (ImageView) findViewById(R.id.point1);
		points[1] = (ImageView) findViewById(R.id.point2);
		points[2] = (ImageView) findViewById(R.id.point3);
		points[3] = (ImageView) findViewById(R.id.point4);
		points[4] = (ImageView) findViewById(R.id.point5);
		points[5] = (ImageView) findViewById(R.id.point6);
		points[6] = (ImageView) findViewById(R.id.point7);
		points[7] = (ImageView) findViewById(R.id.point8);
		top[0] = (ImageView) findViewById(R.id.top1);
		top[1] = (ImageView) findViewById(R.id.top2);
		top[2] = (ImageView) findViewById(R.id.top3);
		top[3] = (ImageView) findViewById(R.id.top4);
		top[4] = (ImageView) findViewById(R.id.top5);
		top[5] = (ImageView) findViewById(R.id.top6);
		top[6] = (ImageView) findViewById(R.id.top7);
		top[7] = (ImageView) findViewById(R.id.top8);
		delimg[0] = (ImageView) findViewById(R.id.deleteimg1);
		delimg[1] = (ImageView) findViewById(R.id.deleteimg2);
		delimg[2] = (ImageView) findViewById(R.id.deleteimg3);
		delimg[3] = (ImageView) findViewById(R.id.deleteimg4);
		delimg[4] = (ImageView) findViewById(R.id.deleteimg5);
		delimg[5] = (ImageView) findViewById(R.id.deleteimg6);
		delimg[6] = (ImageView) findViewById(R.id.deleteimg7);
		delimg[7] = (ImageView) findViewById(R.id.deleteimg8);
	}

	@Override
	public void update() {

	}

	@Override
	public void addListener() {

	}

	@Override
	public void initData(int type) {
		ba.initData(type);
	}

	/**
	 * Same mapping as on the settings screen: large, middle and small store 3, 2 and 1 under
	 * set_text and set the matching preview on iv.
	 */
	public void text_Click(View v) {
		switch (v.getId()) {
		case R.id.set_big:
			iv.setImageResource(R.drawable.fontsize_large2x);
			PreferencesHelper.setInfo("set_text", 3);
			break;
		case R.id.set_mid:
			iv.setImageResource(R.drawable.fontsize_middle2x);
			PreferencesHelper.setInfo("set_text", 2);
			break;
		case R.id.set_sma:
			iv.setImageResource(R.drawable.fontsize_small2x);
			PreferencesHelper.setInfo("set_text", 1);
			break;
		default:
			break;
		}
	}

	private ImageView iv = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 设置默认城市
	public void setDefault(View v) {
		// Stores the city of the slot whose top button was clicked under the city preference. An
		// id that is not a top button gives -1 and matches no slot, and an empty slot is skipped.
		for (int i = 0; i <= 7; i++) {
			if (i == getTopID(v.getId()) && !cities[i].getText().toString().equals("")) {
				String city = cities[i].getText().toString();
				PreferencesHelper.setInfo("city", city);
			}

		}

	}

	public void hasText(View v) {

	}

	// 设置置顶同时设置默认城市并改为红色
	public void setTop(View v, final String city) {
		// On confirm, the slot index comes from the clicked top button. The previous top text goes
		// back to black and the chosen one turns red, then initUpdateCity runs before updateCity
		// sets top to 1 for the chosen name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你真要设置为默认城市吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int index = SettingCityActivity.this.getTopID(v.getId());
				if (oldTopTextView != null) {
					oldTopTextView.setTextColor(Color.BLACK);
				}
				oldTopTextView = cities[index];
				cities[index].setTextColor(Color.RED);
				db.initUpdateCity();

				String text = cities[index].getText().toString();
				db.updateCity("top", 1, text);
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// 定义城市位置
	List<Integer> delList = new ArrayList<Integer>();
	/**
	 * Each list maps position to slot number and is filled on first lookup. indexOf gives -1 for
	 * an id not in the list, and for example deleteimg3 gives 2.
	 */
	List<Integer> layoutList = new ArrayList<Integer>();
	List<Integer> topList = new ArrayList<Integer>();

	// 获得删除按钮相应的序号
	private int getDeleteID(int id) {
		if (delList.size() == 0) {
			delList.add(R.id.deleteimg1);
			delList.add(R.id.deleteimg2);
			delList.add(R.id.deleteimg3);
			delList.add(R.id.deleteimg4);
			delList.add(R.id.deleteimg5);
			delList.add(R.id.deleteimg6);
			delList.add(R.id.deleteimg7);
			delList.add(R.id.deleteimg8);
		}
		return delList.indexOf(id);
	}

	// 获得置顶按钮相应的序号
	private int getTopID(int id) {
		if (topList.size() == 0) {
			topList.add(R.id.top1);
			topList.add(R.id.top2);
			topList.add(R.id.top3);
			topList.add(R.id.top4);
			topList.add(R.id.top5);
			topList.add(R.id.top6);
			topList.add(R.id.top7);
			topList.add(R.id.top8);
		}
		return topList.indexOf(id);
	}

	/**
	 * Maps linear1 to linear8 to slots 0 to 7 for selectedCity.
	 */
	private int getLayoutID(int id) {
		if (layoutList.size() == 0) {
			layoutList.add(R.id.linear1);
			layoutList.add(R.id.linear2);
			layoutList.add(R.id.linear3);
			layoutList.add(R.id.linear4);
			layoutList.add(R.id.linear5);
			layoutList.add(R.id.linear6);
			layoutList.add(R.id.linear7);
			layoutList.add(R.id.linear8);

		}
		return layoutList.indexOf(id);
	}

	// 删除的点击事件
	public void delButton(final View v) {
		// After confirmation, removes the slot's name from checkCityName and its row from the
		// table, then redraws. getCity refills slots from the front, so the slot at index
		// checkCityName.size() now holds a stale name and is blanked and hidden: deleting one of
		// four cities leaves three and hides slot 3. When the last city goes, initCity reseeds the
		// table and slot 0 is shown again.
		new AlertDialog.Builder(this).setMessage("你真要删除它吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int id = getDeleteID(v.getId());
				String name = cities[id].getText().toString();
				checkCityName.remove(name);
				db.delete_fav("listitemcity", "city=?", new String[] { name });
				if (checkCityName.size() == 0) {
					initCity();

					linear[0].setVisibility(View.VISIBLE);
					getCity();
					
				} else {
					getCity();
					cities[checkCityName.size()].setText("");
					linear[checkCityName.size()].setVisibility(View.GONE);
				}

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Views of the selected slot, reset to a plain red point with the delete and top icons hidden
	 * when another slot is picked.
	 */
	ImageView oldPic, oldPoint, oldTop;

	// 选择内容的点击事件
	public void selectedCity(View v) {
		// Resets any previous selection first, then gives a non-empty slot a blue point and shows
		// its delete and top icons. The top icon opens the setTop confirmation, and clicking an
		// empty slot only clears the old selection.
		int id = getLayoutID(v.getId());
		if ((oldPoint != null) && (oldPic != null)) {
			oldPoint.setImageResource(R.drawable.redpoint);
			oldPoint.setVisibility(View.VISIBLE);
			oldPic.setVisibility(View.GONE);
			oldTop.setVisibility(View.GONE);
		}
		if (!cities[id].getText().toString().equals("")) // 选择的内容不为空时
		{
			points[id].setImageResource(R.drawable.bluepoint);
			points[id].setVisibility(View.VISIBLE);
			delimg[id].setVisibility(View.VISIBLE);
			top[id].setVisibility(View.VISIBLE);
			top[id].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = SettingCityActivity.this.getTopID(v.getId());
					setTop(v, cities[index].getText().toString());
				}
			});
			oldPoint = points[id];
			oldTop = top[id];
			oldPic = delimg[id];

		}

	}

	public void onClick(View v) {

	}

	/**
	 * Back buzzes for FinalVariable.timer milliseconds, then dismisses a showing ad or else
	 * finishes. It returns true to consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(FinalVariable.timer);
		if ((ad != null) && ad.isShowing()) {
			ad.dismiss();
		} else {
			finish();
		}
		return true;
		
	};

	@Override
	public View doChange() {

		return null;
	}
}
