/*
 * Collects feedback text and sends it to the server when the commit image is tapped. commit()
 * posts the text along with fixed uid, action and mobile fields, then parses the XML reply with
 * MySaxHandler and returns its msg. That message is shown as a toast before the activity finishes.
 * Any exception yields a fixed failure message instead.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvilix.handler.zy.MySaxHandler;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.Selector;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SuggestActivity extends Activity {
	EditText comment_view;
	ImageView commit_img;
	Selector selector;
	final static String API = "http://cms.newsvendor.example/api.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_fankui);
		
		selector = new Selector(this);
		commit_img = (ImageView)findViewById(R.id.fankui_commit);
		comment_view = (EditText)findViewById(R.id.fankui_conmment);
		
		commit_img.setBackgroundDrawable(selector.setBackground(
				R.drawable.wb_config_unselect,R.drawable.wb_config_select,R.drawable.wb_config_select));
		commit_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// commit() runs synchronously here, so the toast and finish() wait until the
				// request and parse complete.
				Toast.makeText(SuggestActivity.this, commit(), Toast.LENGTH_SHORT).show();
				finish();
			}
			
		});

	}
	
	private String commit(){
		InputStream ins = null;
		String msg = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", "UID_PLACEHOLDER");
			map.put("action", "suggest");
			map.put("mobile", "android");
			map.put("suggest", comment_view.getText().toString());
			ins = HttpUtil.post(API, map, null);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			MySaxHandler sax = new MySaxHandler();
			reader.setContentHandler(sax);
			reader.parse(new InputSource(ins));
			// msg holds whatever the handler collected from the reply.
			msg = sax.msg;
		} catch (Exception e) {
			msg = "发送失败";
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing succeeded or failed; an error on close is only
			// logged.
			try {
				if (ins != null)
					ins.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return msg;
	}
}
