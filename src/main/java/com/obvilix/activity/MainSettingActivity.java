/*
 * Shows the settings screen, where six image buttons share one click listener that dispatches on
 * the view id. The login button reads a "login" flag from the "sharebind" preferences. setLoginImg
 * redraws that button from the flag on create, whenever window focus changes, and after a
 * successful unbind. Clearing the cache shows a progress dialog and starts a DelFile thread. That
 * thread deletes files, clears the database and then sends message 1 to handler, which shows a
 * toast and dismisses the dialog.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvilix.dao.DBHelper;
import com.obvilix.handler.CancelBindHandler;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FileUtils;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.ProgressDialogUtil;
import com.obvilix.utils.Selector;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 设置
 * 
 */
public class MainSettingActivity extends Activity {

	ImageView _mReturn, _mNewUser, _mFav, _mClean, _mAbout, _mLogin;
	Selector selector;
	SharedPreferences preferences;
	final String CANCELBIND_URL = "http://push.cms.example/wb/renren/del.php";
	/**
	 * Cached copy of the "login" preference; setLoginImg reloads it, so clicks act on the stored
	 * value rather than a stale one.
	 */
	boolean login = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the event, so the default handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_return:
				finish();
				break;
			case R.id.setting_newuser:
				Intent intent = new Intent(MainSettingActivity.this,
						HelpShowActivity.class);
				MainSettingActivity.this.startActivity(intent);
				break;
			case R.id.setting_myfav:
				Intent ii = new Intent(MainSettingActivity.this,
						ShoucangActivity.class);
				MainSettingActivity.this.startActivity(ii);
				break;
			case R.id.setting_clean:
				// The progress dialog stays up until handler receives message 1 from the DelFile
				// thread.
				ProgressDialogUtil.showProgress(MainSettingActivity.this);
				DelFile df = new DelFile(FileUtils.sdPath + "image/", handler);
				// The deletion runs off the UI thread; completion comes back only through handler.
				df.start();
				break;
			case R.id.setting_about:
				startIntent(AboutActivity.class);
				break;
			case R.id.setting_login:
				// When logged in, the flag is cleared only if cancelBind returns true, so a failed
				// unbind leaves the button in its logout state.
				if (login) {
					boolean bool = cancelBind("sina");
					if (bool) {
						preferences.edit().putBoolean("login", false).commit();
						setLoginImg();
					}
				} else {
					// When not logged in, the bind dialog opens; when focus returns to this
					// window, onWindowFocusChanged redraws the button from whatever flag is stored
					// by then.
					showDialog("sina");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting);
		preferences = getSharedPreferences("sharebind", MODE_PRIVATE);
		login = preferences.getBoolean("login", false);
		selector = new Selector(this);
		init();
	}

	private void init() {
		_mReturn = (ImageView) findViewById(R.id.setting_return);
		_mNewUser = (ImageView) findViewById(R.id.setting_newuser);
		_mFav = (ImageView) findViewById(R.id.setting_myfav);
		_mClean = (ImageView) findViewById(R.id.setting_clean);
		_mAbout = (ImageView) findViewById(R.id.setting_about);
		_mLogin = (ImageView) findViewById(R.id.setting_login);

		_mReturn.setBackgroundDrawable(selector.setBackground(
				R.drawable.setting_return_un, R.drawable.setting_return,
				R.drawable.setting_return));
		_mNewUser.setBackgroundDrawable(selector.setBackground(
				R.drawable.setting_newuser_un, R.drawable.setting_newuser,
				R.drawable.setting_newuser));
		_mFav.setBackgroundDrawable(selector.setBackground(
				R.drawable.setting_myfav_un, R.drawable.setting_myfav,
				R.drawable.setting_myfav));
		_mClean.setBackgroundDrawable(selector.setBackground(
				R.drawable.setting_clean_un, R.drawable.setting_clean,
				R.drawable.setting_clean));
		_mAbout.setBackgroundDrawable(selector.setBackground(
				R.drawable.setting_about_un, R.drawable.setting_about,
				R.drawable.setting_about));

		// The login button is styled apart from the others because its images depend on the flag.
		setLoginImg();
		_mReturn.setOnClickListener(clickListener);
		_mNewUser.setOnClickListener(clickListener);
		_mFav.setOnClickListener(clickListener);
		_mClean.setOnClickListener(clickListener);
		_mAbout.setOnClickListener(clickListener);
		_mLogin.setOnClickListener(clickListener);
	}

	private void setLoginImg() {
		// Re-reads the preference instead of trusting the field, so a flag written outside this
		// class still shows.
		login = preferences.getBoolean("login", false);
		if (!login) {
			_mLogin.setBackgroundDrawable(selector.setBackground(
					R.drawable.setting_userlogin_un,
					R.drawable.setting_userlogin, R.drawable.setting_userlogin));
		} else {
			_mLogin.setBackgroundDrawable(selector.setBackground(
					R.drawable.setting_logout, R.drawable.setting_logout_select,
					R.drawable.setting_logout_select));
		}
	}

	/**
	 * POSTs a form body to CANCELBIND_URL and, on HTTP 200, parses the XML reply with
	 * CancelBindHandler and toasts its msg. Returns true only on that path; any caught exception
	 * or other status yields false.
	 */
	private boolean cancelBind(String sName) {
		boolean bool = false;
		HttpURLConnection httpConn = null;
		DataOutputStream out = null;
		InputStream input = null;
		try {
			URL url = new URL(CANCELBIND_URL);
			httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");// 设置是POST方式请求数据
			httpConn.connect();
			out = new DataOutputStream(httpConn
					.getOutputStream());
			// For sName "sina" the body looks like uid=<set_user
			// value>&act=cancel&pid=<FinalVariable.pid>&sname=sina.
			String content = "uid="
					+ PreferencesHelper.getStringData("set_user") + "&act="
					+ "cancel" + "&pid=" + FinalVariable.pid + "&sname=" + sName;

			out.writeBytes(content);
			out.flush();
			out.close();
			// Any other status leaves bool false, so the caller keeps the login flag.
			if (httpConn.getResponseCode() == 200) {
				input = httpConn.getInputStream();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				CancelBindHandler handler = new CancelBindHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(input));
				Toast.makeText(this, handler.msg, 2 * 1000).show();
				bool = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, closing whichever streams were opened and then
			// dropping the connection.
			try {
				if (out != null)
					out.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpConn != null)
				httpConn.disconnect();
		}
		return bool;
	}

	/**
	 * Builds the bind URL from fixed act, pid and cid values plus the stored user id and sname,
	 * and hands it to CustomDialog along with sname.
	 */
	private void showDialog(String sname) {
		String url = "http://push.cms.example/wb/bind2.php?act=bind&pid=10016&cid="
				+ 3;
		CustomDialog.getDialoga(this, 0, R.style.dialoga, url
				+ "&uid=" + PreferencesHelper.getStringData("set_user")
				+ "&sname=" + sname, sname);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Called both when focus is gained and when it is lost, so the button is redrawn each
		// time.
		setLoginImg();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is handled; it is sent by DelFile once deletion and the database wipe
			// are done.
			if (msg.what == 1) {
				Toast.makeText(MainSettingActivity.this, "成功清空缓存", Toast.LENGTH_SHORT)
						.show();
				ProgressDialogUtil.cancelProgress();
			}
		}
	};

	private void startIntent(Class clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * Worker thread for cache clearing; it reports back through the handler passed in.
	 */
	class DelFile extends Thread {
		String fileName = "";
		Handler handler;

		public DelFile(String fileName, Handler handler) {
			this.fileName = fileName;
			this.handler = handler;
		}

		// 递归删除所有文件
		public void run() {
			super.run();
			// Deletes the whole tree at FileUtils.sdPath and then calls deleteAll. Only after both
			// finish does it signal 1, so the toast never appears early.
			File f = new File(FileUtils.sdPath);
			del(f);
			DBHelper db = DBHelper.getDBHelper(MainSettingActivity.this);
			db.deleteAll();
			handler.sendEmptyMessage(1);
		}

		/**
		 * Depth-first: files are deleted directly and directories are recursed into, then the
		 * emptied directory itself is removed. A path that does not exist is skipped.
		 */
		public void del(File fileName) {
			if (fileName.exists()) {
				File[] filelist = fileName.listFiles();
				int listlen = filelist.length;
				for (int i = 0; i < listlen; i++) {
					if (filelist[i].isDirectory()) {
						del(filelist[i]);
					} else {
						filelist[i].delete();
					}
				}
				// 删除文件夹
				fileName.delete();
			}
		}
	}
}
