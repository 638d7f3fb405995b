/*
 * Shows one image full screen, taking its url from the path extra. getImg() loads a cached copy
 * from the SD card when one exists. Otherwise it downloads on a background thread, and
 * imageHandler puts the Bitmap into the view whose tag matches the url. The download button only
 * shows a toast naming the save folder.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.FileUtils;

import java.io.IOException;

public class ShowImageView extends Activity {

	String imgPath; // 图片路径
	ImageView imageView; // 图片

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimageview);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imgPath = bundle.getString("path");
		}

		imageView = (ImageView) this.findViewById(R.id.show_img);
		getImg(imgPath, "bmiddle_");
	}

	/**
	 * 下载按钮 提示图片保存的SD卡目录
	 * 
	 * @param view
	 */
	public void showbigimage(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.down_btn:
			Toast.makeText(this, "已下载到SDCARD卡的newsvendor/newsapp/文件夹下", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 抓取图片
	 * 
	 * @param uri
	 * @param type
	 */
	private void getImg(String uri, String type) {
		// Empty or null paths are skipped, and the view keeps its layout content.
		if (!"".equals(uri) && uri != null) {
			// The cache name is the size prefix (bmiddle_ here) plus a name derived from the url,
			// and it is looked up under image/.
			String fName = type + FileUtils.convertPathToName(uri);
			if (FileUtils.isFileExist("image/" + fName)) {
				try {
					imageView.setImageBitmap(FileUtils.getImageSd(fName));
					imageView.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// 在后台线程下载图片
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil.downloadWeiBo(uri, type, imageHandler);
					}
				}).start();
				// Tagging the view with the url lets imageHandler find it with findViewWithTag,
				// which also matches the view itself.
				imageView.setTag(uri);
			}
		}
	}

	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message Bundle carries imgurl and a value list whose first element is the
			// Bitmap.
			View view = imageView.findViewWithTag(msg.getData().getString("imgurl"));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				((ImageView) view).setImageBitmap((Bitmap) msg.getData().getParcelableArrayList("value").get(0));
			}
		}
	};

	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
