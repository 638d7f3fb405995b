/*
 * Hosts the favorites screen and swaps its content area between two child views that both
 * implement BaseActivity: a paged list (ShoucangListActivity) and a Drawing view. The current
 * child is kept in baseActivity and receives this activity's handler. Worker threads in the child
 * post FinalVariable.update or error messages through it, and those messages come back here on the
 * main thread. update() and initData() forward to whichever child is current, and update() also
 * hides the progress bar.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvilix.adapter.ListAdapter;
import com.obvilix.entity.Data;
import com.obvilix.urls.Urls;
import com.obvilix.utils.BaseActivity;
import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.Selector;

public class ShoucangActivity extends Activity implements BaseActivity{
	LinearLayout progressBar = null;
	BaseActivity baseActivity = null;
	RelativeLayout list_view_xw = null;
	/**
	 * The sign picks the mode: positive shows the list and negative shows the Drawing view.
	 * change() flips it between 1 and -1.
	 */
	int defaultType = 1;
	Data data = null;
	ListView lv = null;
	ImageView collectImg = null;
	ListAdapter listAdapter = null;
	Drawing drawing;
	ShoucangListActivity listActivity;
	Selector selector;
	RelativeLayout content;
	Main_sd main;
	public void close(View view){
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang);
		// Stored in a static field of Urls so other code can reach the current activity.
		Urls.fa_ac = this;//保存当前的activity
		
		selector = new Selector(this);
		content = (RelativeLayout) findViewById(R.id.content);
		collectImg = (ImageView) findViewById(R.id.shoucang_pic);
		
		if(defaultType > 0){
			collectImg.setBackgroundDrawable(selector.setBackground(
					R.drawable.shoucang_pic,R.drawable.shoucang_pic_select,R.drawable.shoucang_pic_select));
		}else{
			collectImg.setBackgroundDrawable(selector.setBackground(
					R.drawable.shoucang_list,R.drawable.shoucang_list_select,R.drawable.shoucang_list_select));
		}
		
		progressBar = (LinearLayout) findViewById(R.id.widget43);
		addInfo();
	}
	
	private void addInfo(){
		// The old child view is removed first, so the content area holds one child at a time.
		content.removeAllViews();
		if(defaultType > 0){
			list_view_xw =  (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.filelist, null);
			// handler is already set here because field initializers run before onCreate.
			baseActivity = listActivity = new ShoucangListActivity(ShoucangActivity.this, handler, list_view_xw);
			listActivity.findView();
			content.addView(list_view_xw);
			// Only the list child loads data right away; the Drawing branch makes no initData
			// call.
			listActivity.initData(0);
		}else{
			list_view_xw =  (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.maindrawing, null);
			baseActivity = drawing = new Drawing(ShoucangActivity.this, handler, list_view_xw, 1);
			drawing.findView();
			content.addView(list_view_xw);
		}
	}

	@Override
	public void findView() {

	}

	final Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive from the child's worker threads. Update refreshes the child, and
			// error shows a short network-error toast.
			switch(msg.what){
			case FinalVariable.update:
				update();
				break;
			case FinalVariable.error:
				Toast.makeText(ShoucangActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void update() {
		baseActivity.update();
		// Nothing in this class shows the progress bar again after the first update.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void addListener() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData(int type) {
		baseActivity.initData(type);
	}

	public void change(View view){
		// Example: 1 becomes -1 (drawing mode), and a second tap returns it to 1. addInfo then
		// rebuilds the child for the new mode.
		defaultType = defaultType * -1;
		if(defaultType > 0){
			collectImg.setBackgroundDrawable(selector.setBackground(
					R.drawable.shoucang_pic,R.drawable.shoucang_pic_select,R.drawable.shoucang_pic_select));
		}else{
			collectImg.setBackgroundDrawable(selector.setBackground(
					R.drawable.shoucang_list,R.drawable.shoucang_list_select,R.drawable.shoucang_list_select));
		}
		addInfo();
	}
	
	@Override
	public View doChange() {
		return null;
	}
}
