/*
 * Settings screen whose click handlers open dialogs for the vibration toggle, the font size and
 * user feedback, start the favourites screen, and send a cancel request for the stored pid.
 * onCreate sets up PreferencesHelper with this context before any handler reads or writes a
 * setting. The vibration toggle also sets FinalVariable.timer, which the back key passes to the
 * vibrator as the buzz length. Feedback is posted on a background thread that reports back through
 * the Handler h, and ad holds the last shown dialog so h and the back key can close it.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvilix.dao.ClientInfo;
import com.obvilix.urls.Urls;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends Activity implements BaseActivity {

	Vibrator vibrator;
	/**
	 * Last dialog shown by onClick. h dismisses it after a feedback send, and the back key
	 * dismisses it instead of finishing while it is showing.
	 */
	private AlertDialog ad;

	BaseActivity ba = null;
	private CheckBox cb = null;
	/**
	 * Holds the inflated feedback layout, because the submit case looks up the text box in this
	 * same layout later.
	 */
	private View view;
	/**
	 * Font-size preview image of the last opened font-size dialog, which text_Click updates.
	 */
	private ImageView iv = null;
	WebView wv;
	/**
	 * Kept as a field so h can cancel the send-in-progress toast when the result arrives.
	 */
	Toast t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		Urls.setting_ac = this;
		PreferencesHelper.getPreferences(this);

		Urls.setting_ac = this;
		findView();
	}

	@Override
	public void findView() {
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
	 * Handles the three font-size buttons: each stores level 3, 2 or 1 under set_text and shows
	 * the matching preview. The setting_text case uses the same mapping to restore the preview,
	 * and iv must come from that dialog.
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

	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.setting_opt:
			// This local view is in scope for all later cases, because they share one switch
			// block, so it is not stored in this.view.
			View view = LayoutInflater.from(this).inflate(R.layout.opt_update, null);
			cb = (CheckBox) view.findViewById(R.id.openwifi);
			// Registered before setChecked below, so restoring the saved state fires it whenever
			// that changes the box.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PreferencesHelper.setInfo("set_opt", isChecked);
					if (isChecked) {
						// Milliseconds that onKeyDown passes to Vibrator.vibrate: 20 when the box
						// is ticked, 0 when it is not.
						FinalVariable.timer = 20;
					} else {
						FinalVariable.timer = 0;
					}
				}
			});
			// 读取已保存的设置
			cb.setChecked(PreferencesHelper.getBooleanData("set_opt"));
			// Sets the timer from the stored flag even when setChecked left the box unchanged and
			// so did not fire the listener.
			if (PreferencesHelper.getBooleanData("set_opt")) {
				FinalVariable.timer = 20;
			} else {
				FinalVariable.timer = 0;
			}
			ad = new AlertDialog.Builder(this).setTitle("震动设置").setView(view).show();

			break;
		case R.id.setting_text:
			// Reuses the local view declared in the first case, not the field.
			view = LayoutInflater.from(this).inflate(R.layout.text_setting, null);
			iv = (ImageView) view.findViewById(R.id.set_show);
			// Values 1, 2 and 3 pick the small, middle or large preview. Any other value keeps the
			// layout's own image.
			switch (PreferencesHelper.getIntData("set_text")) {
			case 1:
				iv.setImageResource(R.drawable.fontsize_small2x);
				break;
			case 2:
				iv.setImageResource(R.drawable.fontsize_middle2x);
				break;
			case 3:
				iv.setImageResource(R.drawable.fontsize_large2x);
				break;
			default:
				break;
			}
			ad = new AlertDialog.Builder(this).setTitle("字号设置").setView(view).show();

			break;
		case R.id.setting_suggest:
			this.view = LayoutInflater.from(this).inflate(R.layout.suggest, null);
			ad = new AlertDialog.Builder(this).setTitle("用户反馈").setView(this.view).show();
			EditText etext = (EditText) this.view.findViewById(R.id.suggest_info);
			// Refills the box with the last draft. submit saves the draft before sending, and h
			// clears it after a success.
			etext.setText(PreferencesHelper.getStringData("suggest"));
			break;
		case R.id.setting_collect:
			// 收藏
			Intent intent = new Intent();
			intent.setClass(this, ShoucangActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_cancel:
			String pid = FinalVariable.pid;
			String type = "sina";
			try {
				// Runs on the UI thread, and the reply is split on commas into a code and a
				// message.
				String re_cancel_Data = ClientInfo.sendVbor_cancel(pid, type);
				String[] re = re_cancel_Data.split(",");
				// Code 0 shows the server's message, code 1 shows a fixed success text, and any
				// other code shows nothing. A code-0 reply without a comma makes re[1] throw, and
				// the catch below absorbs it.
				if (re[0].equals("0")) {
					Toast.makeText(SettingActivity.this, re[1], 2000).show();
				} else if (re[0].equals("1")) {
					Toast.makeText(SettingActivity.this, "取消成功", 2000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.submit:
			// Depends on this.view, which the setting_suggest case sets, so the feedback dialog
			// must have been opened first.
			final EditText et = (EditText) this.view.findViewById(R.id.suggest_info);

			t = Toast.makeText(this,"开始发送信息", Toast.LENGTH_LONG); 
			if (et.getText() != null && et.getText().length() > 0) {
				// Saved before the length check, so an over-long draft is still there when the
				// dialog opens again.
				PreferencesHelper.setInfo("suggest", et.getText().toString());
				// The limit counts characters: 1000 is sent, 1001 is refused and nothing is sent.
				if (et.getText().length() > 1000) {
					Toast.makeText(this, "您的意见请限制在1000个字内！", 2000).show();
				} else {
					t.show();
					// The post runs off the UI thread and reports only through h: message 2 when
					// sendInfo throws, 1 otherwise.
					new Thread() {
						public void run() {
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("uid", PreferencesHelper.getStringData("set_user")));
							param.add(new BasicNameValuePair("suggest", et.getText().toString()));
							param.add(new BasicNameValuePair("client", "android"));
							param.add(new BasicNameValuePair("mobile", "android"));
							try {
								AndroidNetUtil.sendInfo("http://feedback.example/api.php?action=suggest", param);
							} catch (Exception e) {
								h.sendEmptyMessage(2);
								e.printStackTrace();
								return;
							}
							h.sendEmptyMessage(1);
						};
					}.start();
				}
			} else {
				t.setText("数据不能为空");
				t.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created with this activity on the UI thread, so handleMessage runs there and can touch
	 * views. Messages 1 and 2 cancel the progress toast, show the result and close the dialog, and
	 * only 1 clears the saved draft. Message 5 goes to Urls.error_close, and other codes are
	 * ignored.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				t.cancel();
				Toast.makeText(SettingActivity.this, "发送成功", 1000).show();
				PreferencesHelper.setInfo("suggest", "");
				ad.dismiss();
				break;
			case 2:
				t.cancel();
				Toast.makeText(SettingActivity.this, "发送失败", 1000).show();
				ad.dismiss();
				break;
			case 5:
				Urls.error_close(SettingActivity.this);
				break;
			}

		}
	};

	/**
	 * Back buzzes for FinalVariable.timer milliseconds, then closes the open dialog if there is
	 * one, otherwise the screen. It returns true to consume the key, and other keys get default
	 * handling.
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
