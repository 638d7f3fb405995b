/*
 * Shares a news item, passed in the "item" extra, to Sina Weibo together with a user comment.
 * Tapping share disables the button and calls ClientInfo.sendVbor with an id cut from the item
 * URL, the title and the comment, handing it the handler that gets the result code. The handler
 * toasts, then finishes on success, opens a binding dialog when the account is unbound, or
 * re-enables the button on error. Regaining window focus also re-enables the button.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvilix.dao.ClientInfo;
import com.obvilix.entity.Items;
import com.obvilix.utils.CustomDialog;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.Selector;

/**
 * 内容页面的微博分享界面
 *
 */
public class ContentShareActivity extends Activity {

	Selector selector;
	Button commit_img;
	EditText comment_view;
	Items current_item;
	Button regist_img;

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
		setContentView(R.layout.content_share);
		selector = new Selector(ContentShareActivity.this);
		current_item = (Items) getIntent().getSerializableExtra("item");
		commit_img = (Button) findViewById(R.id.content_share);
		regist_img = (Button) findViewById(R.id.content_regist);
		comment_view = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		commit_img.setOnClickListener(listener);
		regist_img.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.content_share:
				// The button is disabled before sending so repeated taps can't send twice; the
				// handler's error branch or onWindowFocusChanged turns it back on.
				commit_img.setEnabled(false);
				commit();
				break;
			case R.id.content_regist:
				regist();
				break;
			default:
				break;
			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FinalVariable.vb_success:
				Toast.makeText(ContentShareActivity.this, "分享成功", 1000).show();
					finish();
				break;
			case FinalVariable.vb_bind:
				Toast.makeText(ContentShareActivity.this, "您的账号未绑定", 1000).show();
				CustomDialog.getDialoga(ContentShareActivity.this, 0,
						R.style.dialoga,
						"http://push.cms.example" + ClientInfo.bind_url, "sina");

				break;
			case FinalVariable.vb_error:
				Toast.makeText(ContentShareActivity.this, "分享失败", 1000).show();
				commit_img.setEnabled(true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The null check covers calls made before onCreate has bound the button. When focus
		// returns, for example after a dialog closes, the share button becomes usable again.
		if (commit_img != null && hasFocus) {
			commit_img.setEnabled(true);
		}
	}

	private void regist() {
		CustomDialog.getDialoga(this, 0, R.style.dialoga, "http://www.weibo.cn", "sina");
	}

	private void commit() {
			String id = current_item.url;
			// The id is the text between "id=" and "&m". For "a?id=123&m=2" this gives "123". If
			// either marker is absent, indexOf gives -1 and substring throws before the try below.
			id = id.substring(id.indexOf("id=")+3, id.indexOf("&m"));
		try {
			ClientInfo.sendVbor(FinalVariable.pid, id, current_item.title, null, comment_view.getText().toString(), "sina", handler);
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown failure is routed through the handler, which toasts and re-enables the
			// share button.
			handler.sendEmptyMessage(FinalVariable.vb_error);
		}
	}

	public void myFinish(View view) {
		finish();
	}
}
