/*
 * Posts a comment on the article named by the "wzid" extra. Tapping the commit image calls
 * commit(), which checks the "login" flag in the "sharebind" preferences. If the flag is set,
 * op_pinglun first refreshes the user id and name from the user-info service and saves them in
 * "user_info". It then posts the comment and returns the server message parsed by MySaxHandler.
 * The click handler toasts that string and reacts to it, and both requests run on the UI thread
 * that handles the click.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.handler.zy.MySaxHandler;
import com.obvilix.handler.zy.UserInfoHandler;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.Selector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 内容页面的评论界面
 * 
 */
public class ContentpinglunActivity extends Activity {
	
	Selector selector;
	ImageView commit_img;
	EditText comment_view;
	TextView content_view;
	String userID = "";
	String userName = "";
	SharedPreferences sp,sp_user;
	/**
	 * pinglun receives comments and USERINFO answers user lookups. bind is the base of the binding
	 * dialog's page, to which uid and sname are appended.
	 */
	static String pinglun ="http://news.cms.example/api.php",
			USERINFO = "http://push.cms.example/wb/api.php",
	bind ="http://push.cms.example/wb/bind2.php?act=bind&pid=10016&cid=3";
	String wid = "";
	String type = "zhuanfa";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_zhuanfa);
		selector = new Selector(ContentpinglunActivity.this);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp_user = getSharedPreferences("sharebind", MODE_PRIVATE);
		// getUserInfo replaces these before any comment is sent, since op_pinglun stops whenever
		// that lookup fails.
		userID = sp.getString("userid", "");
		userName = sp.getString("name", "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			wid = bundle.getString("wzid");

		}
		commit_img = (ImageView) findViewById(R.id.wb_commit);
		commit_img.setBackgroundDrawable(selector.setBackground(R.drawable.wb_config_unselect, R.drawable.wb_config_select, R.drawable.wb_config_select));
		content_view = (TextView) findViewById(R.id.wb_zhuanfa_content);
		comment_view = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		fillText();
		commit_img.setOnClickListener(listener);
	
	}

	private void fillText() {
			// The quoted-content area is always hidden on this screen.
			content_view.setVisibility(View.GONE);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String str = commit();
			Toast.makeText(ContentpinglunActivity.this, str, Toast.LENGTH_SHORT)
					.show();
			// The branches match the exact strings commit returns. The unbound text opens the
			// binding dialog for the stored "set_user" uid. The network-error text keeps the
			// screen open for a retry. Any other message, such as the server reply, closes the
			// screen.
			if(str.equals("帐号未绑定")){
				CustomDialog.getDialoga(ContentpinglunActivity.this, 0, R.style.dialoga, bind+"&uid="+PreferencesHelper.getStringData("set_user")+"&sname=sina","sina");	
			}else if(!str.equals("网络异常,请稍后再试")){
				finish();
			}
		}
	};

	private String commit() {
		boolean flag = false;
			// Only the locally saved flag is checked; when it is false, no request is made.
			flag = sp_user.getBoolean("login", false);
			if (flag) {
				return op_pinglun();
			} else {
				return "帐号未绑定";
			}
	}

	/**
	 * 获得用户信息
	 */
	private boolean getUserInfo() {

			// The user-info request carries the stored uid, the service "sina", the action, the
			// product id and a fixed cid of 3.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", PreferencesHelper.getStringData("set_user"));
			map.put("sname", "sina");
			map.put("act", "wb_user_info");
			map.put("pid",FinalVariable.pid);
			map.put("cid","3");
			InputStream ins = null;
			try {
				ins = HttpUtil.post(USERINFO, map, null);
				// 创建解析工厂
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 不加载外部实体
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				UserInfoHandler sax = new UserInfoHandler();
				reader.setContentHandler(sax);
				reader.parse(new InputSource(ins));
				userID = sax.userid;
				userName = sax.name;
				// The parsed id and name are saved so that later screens start with them.
				sp.edit().putString("userid", userID).commit();
				sp.edit().putString("name", userName).commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * 评论和留言
	 */
	private String op_pinglun() {
		// A failed lookup returns the network-error text, so the click handler keeps the screen
		// open.
		if (!getUserInfo()) {
			return "网络异常,请稍后再试";
		}

		String msg = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userID);
		map.put("action", "wzpl");
		map.put("wzid", wid);
		map.put("content", comment_view.getText().toString());
		map.put("username", userName);

		InputStream ins = null;
		try {

			ins = HttpUtil.post(pinglun, map, null);
			// 创建解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			MySaxHandler sax = new MySaxHandler();
			reader.setContentHandler(sax);
			reader.parse(new InputSource(ins));
			// The server's message becomes the toast text. Any message other than the two fixed
			// strings finishes the activity.
			msg = sax.msg;

		} catch (Exception e) {
			e.printStackTrace();
			msg = "网络异常,请稍后再试";
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return msg;
	}
}
