package com.obvilix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvilix.dao.ClientInfo;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Data;
import com.obvilix.urls.Urls;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;
import com.ellavel.push.ToDoTaskService1;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitActivity extends Activity {
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
    private int current_option;
    Data data =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Database and preferences helpers are set up first, because the preferences are read a
		// few lines below.
		DBHelper.getDBHelper(this);
		PreferencesHelper.getPreferences(this);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		Urls.init_ac = this;
		Urls.start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		String	user = PreferencesHelper.getStringData("set_user");
		// An empty stored user means the client is not yet registered. That path registers in the
		// background and starts the service; otherwise initData only waits.
		if("".equals(user)){
			new Thread() {
				public void run() {
					// Read again on the worker thread before registering.
					String user = PreferencesHelper.getStringData("set_user");
					if ("".equals(user)){
						try {
							String android_id = Settings.Secure.getString(
									getContentResolver(),
									Settings.Secure.ANDROID_ID);
							android_id =
								mWifiInfo.getMacAddress() + "YOUR_APP_ID"
										+ android_id;
							// The combined id is cut to at most 40 characters.
							if (android_id.length() > 40)
								android_id = android_id.substring(0, 40);
							ClientInfo.sendClient_UserInfo("YOUR_APP_ID",
									InitActivity.this);
							current_option = 1;
							handler.sendEmptyMessage(current_option);
						} catch (Exception e) {
							handler.sendEmptyMessage(FinalVariable.error);
							e.printStackTrace();
						}
					}
				};
			}.start();
			Intent ii = new Intent();
			ii.setClass(InitActivity.this, ToDoTaskService1.class);
			startService(ii);
		}else{
			initData();
		}
		
	}
	/**
	 * Created on the main thread, so handleMessage runs there. Error finishes this screen; any
	 * other message opens Main_sd.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FinalVariable.error) {
				Toast.makeText(InitActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				InitActivity.this.finish();
			} else {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setClass(InitActivity.this, Main_sd.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				InitActivity.this.startActivity(i);
				InitActivity.this.finish();
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		getWindowManager();
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				current_option = 1;
				try {
					// Holds this screen for 3 seconds before moving on to Main_sd.
					Thread.sleep(3000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				handler.sendEmptyMessage(current_option);
			}
		}).start();
	}
}
