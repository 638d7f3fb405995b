/*
 * Collects a comment for a WeboItemInfo item passed in the launching intent and sends it either as
 * a repost request or as a comment request, depending on the intent's "type" extra. The submit
 * button calls commit(), which first checks the "login" flag in the "sharebind" preferences. If
 * that flag is unset, it shows the binding dialog instead of making a request. For "pinglun", the
 * user id and name are first fetched from the server by getUserInfo() and stored in the
 * "user_info" preferences before the comment is posted. Each path returns a message string that is
 * toasted, and that message decides whether the screen closes.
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

import com.obvilix.entity.WeboItemInfo;
import com.obvilix.handler.zy.MySaxHandler;
import com.obvilix.handler.zy.UserInfoHandler;
import com.obvilix.handler.zy.WeboItemPull;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.Selector;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 微博转发
 */
public class WeboZhuanfaActivity extends Activity{
	
	TextView content_view;
	EditText comment_view;
	Selector selector;
	ImageView commit_img;
	/**
	 * Set only from the intent extras, so fillText and both requests need the "info" extra to be
	 * present.
	 */
	WeboItemInfo info;
	String type;
	SharedPreferences sp,sp_user;
	static String zhuanfa="http://push.newsapp.example/wb/api.php";
	static String pinglun="http://cms.newsapp.example/api.php";
	static String USERINFO = "http://push.newsapp.example/wb/api.php";
	/**
	 * Base URL for the binding dialog; the click handler appends "&uid=" with the set_user value
	 * and "&sname=sina".
	 */
	static String bind="http://push.newsapp.example/wb/bind2.php?act=bind&pid=10016&cid=3";
	/**
	 * Seeded from the "user_info" preferences, then overwritten and saved again by getUserInfo
	 * before each comment request.
	 */
	String userID = "";
	String userName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_zhuanfa);
		selector=new Selector(this);
		sp = getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		sp_user = getSharedPreferences("sharebind",Activity.MODE_PRIVATE);
		userID = sp.getString("userid", "");
		userName = sp.getString("name", "");
		
		// "zhuanfa" is the default only when the intent has no extras; otherwise the "type" extra
		// replaces it.
		type="zhuanfa";
		Bundle mbundle=this.getIntent().getExtras();
		if(mbundle!=null)
		{
			type=mbundle.getString("type");
			info=(WeboItemInfo)mbundle.getSerializable("info");
		}
		commit_img=(ImageView) findViewById(R.id.wb_commit);
		commit_img.setBackgroundDrawable(selector.setBackground(R.drawable.wb_config_unselect, R.drawable.wb_config_select,R.drawable.wb_config_select));
		content_view=(TextView) findViewById(R.id.wb_zhuanfa_content);
		comment_view=(EditText) findViewById(R.id.wb_zhuanfa_conmment);
		fillText();
		commit_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() makes its HTTP call right here inside the click, and the returned
				// message decides the outcome.
				String s= commit();
				Toast.makeText(WeboZhuanfaActivity.this, s,Toast.LENGTH_SHORT).show();
				// The not-bound message opens the binding dialog and keeps the screen open; the
				// network-error message also keeps it open; any other message, including an empty
				// one, closes it.
				if(s.equals("帐号未绑定"))
					CustomDialog.getDialoga(WeboZhuanfaActivity.this, 0, R.style.dialoga,bind+"&uid="+PreferencesHelper.getStringData("set_user")+"&sname=sina" , "sina");
				else if(!s.equals("网络异常,请稍后再试"))
					finish();
			}
		});
	}
	
	private void fillText() {
		// Only the "zhuanfa" type shows the original item's text, with a prefix; for other types
		// the view is removed from the layout.
		if(type.equals("zhuanfa"))
		{
			content_view.setVisibility(View.VISIBLE);
			content_view.setText("转发微博: "+info.getText());
		}
		else
		{
			content_view.setVisibility(View.GONE);
		}
	}
	private String commit()
	{
		String result="";
		// sina 是否已经绑定
		boolean flag_username = sp_user.getBoolean("login", false);
		if(flag_username){
			// A type other than the two known values leaves result empty, so an empty toast is
			// shown and the screen finishes.
			if(type.equals("zhuanfa"))
				result=op_zhuanfa();
			else if(type.equals("pinglun"))
				result=op_pinglun();
		}else{
			result = "帐号未绑定";
		}
		return result;
	}
	/**
	 * Posts act "wb_user_info" with the set_user uid, parses the XML reply with UserInfoHandler,
	 * then replaces and saves both userID and userName. Returns false if the request, the parse or
	 * the save throws.
	 */
	private boolean getUserInfo(){
		if("".equals(userID)||"".equals(userName)){
		}
		// 获取用户 userID和UserName
		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", PreferencesHelper.getStringData("set_user"));
		map.put("sname", "sina");
		map.put("act", "wb_user_info");
		map.put("pid", FinalVariable.pid);
		map.put("cid", "3");
		InputStream ins;
		try {
			ins = HttpUtil.post(USERINFO, map, null);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			UserInfoHandler sax = new UserInfoHandler();
			reader.setContentHandler(sax);
			InputSource is = new InputSource(ins);
			reader.parse(is);
			userID = sax.userid;
			userName = sax.name;
			sp.edit().putString("userid", userID).commit();
			sp.edit().putString("name", userName).commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Refuses to post unless getUserInfo succeeds, because the request carries the freshly fetched
	 * userid and username. The message text is taken from MySaxHandler.msg after parsing the CMS
	 * reply.
	 */
	private String op_pinglun(){
		String msg = "";
		if(!getUserInfo())
			return "网络异常,请稍后再试";
		Map<String,String> map = new HashMap<String, String>();
		map.put("userid", userID);
		map.put("action", "pinglun");
		map.put("wbid", info.getId());
		map.put("content", comment_view.getText().toString());
		map.put("username", userName);
		try{
			InputStream ins;
			ins = HttpUtil.post(pinglun, map, null);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MySaxHandler sax = new MySaxHandler();
			reader.setContentHandler(sax);
			InputSource is = new InputSource(ins);
			reader.parse(is);
			msg = sax.msg;
		}catch (Exception e) {
			e.printStackTrace();
			msg = "网络异常,请稍后再试";
		}
		return msg;
	}
	/**
	 * Unlike op_pinglun, this skips the user lookup and identifies the user by the set_user uid.
	 * The reply is turned into a message by WeboItemPull.pullZhuanfa.
	 */
	private String op_zhuanfa()
	{
		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", PreferencesHelper.getStringData("set_user"));
		map.put("sname", "sina");
		map.put("act", "repost");
		map.put("pid", FinalVariable.pid);
		map.put("cid", "3");
		map.put("comment", comment_view.getText().toString());
		map.put("sid", info.getId());
		String msg = "";
        try {
        	InputStream ins;
			ins = HttpUtil.post(zhuanfa, map, null);
			msg = WeboItemPull.pullZhuanfa(ins);
		} catch (Exception e) {
			e.printStackTrace();
			msg = "网络异常,请稍后再试";
		} 
		return msg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back closes the screen and consumes the key; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();  
			 return true;
	    }
		return super.onKeyDown(keyCode, event);
    }


}
