/*
 * Shows the saved cities in a Gallery through WeatherCityAdapter, using City rows read from the
 * "listitemcity" table via DBHelper. onCreate inflates the layout and looks up views before
 * loading the list, because the adapter needs the gallery. onRestart reloads the list so city
 * changes made elsewhere appear on return.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvilix.adapter.WeatherCityAdapter;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;
import com.obvilix.utils.BaseActivity;

import java.util.ArrayList;

public class WeatherActivity extends Activity implements BaseActivity {
	ImageView _mReturn;
	private Gallery gallery;
	public ImageView wcitysetting = null;
	@Override
	public void findView() {
		wcitysetting = (ImageView) findViewById(R.id.wcitysetting);
		gallery = (Gallery) findViewById(R.id.wcgallery);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * This field initializer runs at construction, before onCreate.
	 */
	DBHelper db = DBHelper.getDBHelper(this);
	WeatherCityAdapter wca = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather);
		findView();
		try {
			ArrayList<City> cities = db.select("listitemcity", City.class, null, 0, 8);
			// An empty result gets one default city, in memory only, so the gallery has a page. A
			// null result skips this and reaches the adapter as null.
			if(cities!=null&&cities.size()==0){
				City c = new City(101200101, "武汉", 1);
				cities.add(c);
			}
			wca = new WeatherCityAdapter(this, cities, gallery);
			gallery.setAdapter(wca);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Unlike onCreate, no default city is added here.
			ArrayList<City> cities = db.select("listitemcity", City.class, null, 0, 8);
			wca = new WeatherCityAdapter(this, cities, gallery);
			gallery.setAdapter(wca);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens SettingCityActivity.
	 */
	public void setCity(View view) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, SettingCityActivity.class));
		startActivity(intent);
	}

	@Override
	public void initData(int type) {

	}

	@Override
	public void update() {

	}

	@Override
	public void addListener() {

	}

	@Override
	public View doChange() {
		return null;
	}
}
