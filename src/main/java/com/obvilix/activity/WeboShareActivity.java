/*
 * Reposts a weibo item with the user's comment text. onCreate reads the user id from preferences
 * and the item from the "info" extra. The share button then calls op_zhuanfa, which posts the
 * repost request and turns the reply into a message string. The listener shows that string and, by
 * its exact text, opens the binding dialog, lets the user retry, or closes the screen.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvilix.entity.WeboItemInfo;
import com.obvilix.handler.zy.WeboItemPull;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.HttpUtil;
import com.obvilix.utils.PreferencesHelper;
import com.obvilix.utils.Selector;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WeboShareActivity extends Activity {
	/***********************************************
	 *以下是关于用户登陆验证
	 **********************************************/
	static String zhuanfa="http://push.cms.example/wb/api.php";
	static String bind = "http://push.cms.example/wb/bind2.php?act=bind&pid=10016&cid=3";//sina绑定接口
	
    EditText comment_view;		//评论微博
    WeboItemInfo info;		//存储微博的实例
	Button commit_img,regist_img;
		Selector selector;

		/**
		 * Filled once in onCreate from "set_user"; it is used both in the request and in the bind
		 * URL.
		 */
		String uid = "";		//用戶id
		
		/**响应事件*/
		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.content_share:	//分享按钮，提交微博
				{
					//禁止多次连续分享
					commit_img.setEnabled(false);
					String error=op_zhuanfa();
					Toast.makeText(WeboShareActivity.this, error,
							Toast.LENGTH_SHORT).show();
					//弹出用戶绑定
					if(error.equals("帐号未绑定")){
						CustomDialog.getDialoga(WeboShareActivity.this, 0,R.style.dialoga,
								WeboShareActivity.bind + "&uid=" + uid + "&sname=" + "sina", "sina");
					}
					else if(error.equals("网络异常,请稍后再试")){//转发失败，可再次分享
						commit_img.setEnabled(true);
					}
					else{//否则关闭当前界面
						finish();
					}
				}
					break;
				case R.id.content_regist://注册
					
					regist();
					break;
				default:
					break;
				}
			}
		};
		
		private void regist(){
			CustomDialog.getDialoga(WeboShareActivity.this, 0,R.style.dialoga, "http://www.weibo.cn", "sina");
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//设置布局界面
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.content_share);
	        //获取欲转发微博的主体
	        this.uid=PreferencesHelper.getStringData("set_user");
	        Bundle bundle=this.getIntent().getExtras();
	        if(bundle!=null){
	        	info=(WeboItemInfo) bundle.getSerializable("info");
	        }
			selector=new Selector(this);
			commit_img = (Button) findViewById(R.id.content_share);
			regist_img = (Button) findViewById(R.id.content_regist);
			comment_view=(EditText) findViewById(R.id.wb_zhuanfa_conmment);
			//注册点击响应事件
			commit_img.setOnClickListener(listener);
			regist_img.setOnClickListener(listener);
		}
		
		/*	win 变化事件	*/
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// Re-enables sharing whenever the screen regains focus, so the user can retry after
			// binding.
			if(commit_img!=null&&hasFocus){
				commit_img.setEnabled(true);		//重新启用分享按钮
			}
		}
		
		
		/**
		 * Runs the post on the calling thread; any exception, including a failed parse, becomes
		 * the network-error text that the listener treats as retryable.
		 */
		private String op_zhuanfa() {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);			//用戶id
			map.put("sname", "sina");		//sina绑定
			map.put("act", "repost");	//action
			map.put("pid", FinalVariable.pid);		//pid
			map.put("cid", "3");		//cid
			map.put("comment", comment_view.getText().toString());			//转发内容
			map.put("sid", info.getId());				//微博id
			InputStream ins;
			try {
				ins = HttpUtil.post(zhuanfa, map, null);
				result=WeboItemPull.pullZhuanfa(ins);	//解析结果
			} catch (Exception e) {
				e.printStackTrace();
				result = "网络异常,请稍后再试";
			} 
			return result;
		}
		public void myFinish(View view) {
			finish();
		}
}
