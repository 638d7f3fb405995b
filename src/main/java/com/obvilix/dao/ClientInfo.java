/*
 * Sends the client's requests to remote HTTP endpoints and reads their replies: it registers a
 * device identifier, posts or cancels a share, and checks for updates. Each request builds a list
 * of form parameters and posts it with a new DefaultHttpClient. XML replies are read by a SAX
 * handler, and the client's connection manager is shut down in a finally block. sendVbor works on
 * a background thread and reports through Handler messages, while the other methods block and
 * throw on failure.
 */
package com.obvilix.dao;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.obvilix.entity.Version;
import com.obvilix.handler.UserInfoHandler;
import com.obvilix.handler.VbHandler;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class ClientInfo {
	
	public static String bind_url = "";
	/**
	 * Builds device_id by joining the Wi-Fi MAC, the partner id and the Android ID, then appends
	 * it to the query string. Nothing is returned, so any result stays in UserInfoHandler.
	 */
	public static void sendClient_UserInfo(String pid,Activity ac) throws Exception {
//	调用get_uid
		String url="http://dbms.appvendor.example/api/api_member.php?&action=get_uid&partner_id="+pid+"&phone_type=android&device_id=";
		
		String android_id = Settings.Secure.getString(ac.getContentResolver(),Settings.Secure.ANDROID_ID); 
		WifiManager mWifiManager = (WifiManager)ac.getSystemService(ac.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		String mac = mWifiInfo.getMacAddress();
		// String concatenation turns a null MAC or Android ID into the text "null" instead of
		// failing.
		String device_id =mac+pid+android_id;
		
		//截取前40位
		if(device_id.length()>40){
			// A 17-character MAC, a pid of "12" and a 16-character Android ID give 35 characters,
			// which are kept whole. Longer ids keep only their first 40 characters.
			device_id=device_id.substring(0,40);
		}
			url=url+device_id;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost(url);
				// The parameter list is empty, so the body carries nothing and all data travels in
				// the query string.
				httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
				HttpResponse response = httpclient.execute(httppost);
				UserInfoHandler handler = new UserInfoHandler();
				SAXParserFactory sf = SAXParserFactory.newInstance();
				SAXParser sp = sf.newSAXParser();
				sp.parse(new InputSource(response.getEntity().getContent()), handler);
			} finally {
				// Runs even when the request or the parsing throws, so the connection is released
				// while the exception still reaches the caller.
				httpclient.getConnectionManager().shutdown();
			}
	}
	
	/**
	 * Returns at once. The outcome arrives later as an empty message on the given Handler. The uid
	 * comes from the "set_user" preference, and cid is fixed at "3".
	 */
	public static void sendVbor(final String pid,String nid,String title,String imageurl,String comment,String vbtype,final Handler handler) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid",PreferencesHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("phone_model",android.os.Build.MODEL));
		param.add(new BasicNameValuePair("sname",vbtype));
		param.add(new BasicNameValuePair("aid",nid));
		param.add(new BasicNameValuePair("act","share"));
		param.add(new BasicNameValuePair("comment",comment));
		param.add(new BasicNameValuePair("apic",imageurl));
		param.add(new BasicNameValuePair("cid","3"));
		param.add(new BasicNameValuePair("ver",android.os.Build.VERSION.SDK));
		param.add(new BasicNameValuePair("pid",pid));
		
		// The network call and the parsing run here so the calling thread is not blocked.
		new Thread(){
			public void run(){
				HttpPost hp = new HttpPost("http://push.cms.appvendor.example/wb/api.php");
				HttpClient httpclient = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
					HttpResponse response = httpclient.execute(hp);
					VbHandler vb = new VbHandler();
					SAXParserFactory sf = SAXParserFactory.newInstance();
					SAXParser sp = sf.newSAXParser();
					sp.parse(response.getEntity().getContent(), vb);
					// Only the first comma-separated field decides the message: "2" sends vb_bind,
					// "1" sends vb_success, and anything else sends vb_error. For example, "1,ok"
					// gives vb_success.
					String[] re = vb.datas.split(",");
					if(re[0].equals("2")){
						handler.sendEmptyMessage(FinalVariable.vb_bind);
					}else if(re[0].equals("1")){
						handler.sendEmptyMessage(FinalVariable.vb_success);
					}else{
						handler.sendEmptyMessage(FinalVariable.vb_error);
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception, including a null datas failing at split, still sends
					// vb_error, so the Handler is not left waiting.
					handler.sendEmptyMessage(FinalVariable.vb_error);
				}finally{
					httpclient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
	/**
	 * Blocks the caller and returns the handler's raw datas text without interpreting it. Errors
	 * propagate as exceptions.
	 */
	public static String sendVbor_cancel(String pid,String type) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost hp = new HttpPost("http://push.cms.appvendor.example/wb/api.php");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid",PreferencesHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("phone_model",android.os.Build.MODEL));
		param.add(new BasicNameValuePair("sname",type));
		param.add(new BasicNameValuePair("act","cancel"));
		param.add(new BasicNameValuePair("pid",pid));
		param.add(new BasicNameValuePair("cid","3"));
		
		try {
			hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			HttpResponse response = httpclient.execute(hp);
			VbHandler vb = new VbHandler();
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();
			sp.parse(response.getEntity().getContent(), vb);
			return vb.datas;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**
	 * 检查升级
	 */
	public static Version check_update(String pid) throws Exception {
		 List<NameValuePair> param = new ArrayList<NameValuePair>();
	     param.add(new BasicNameValuePair("ver", FinalVariable.version));
	     param.add(new BasicNameValuePair("pid", pid));
	     param.add(new BasicNameValuePair("client", "android"));
	     // Unlike the other calls, the reply here is read as JSON by JsonDao into a Version. The
	     // client's current version and pid are sent with the request.
	     return (Version) JsonDao.getJsonObject("http://version.appvendor.example/api/check_version.php", param, Version.class);
	}
}
