/*
 * Shows a post's thumbnail and, on click, shows the middle-size image in a dialog when one exists.
 * Each click inflates a fresh bigimage_new layout, shows it through CustomDialog and loads the
 * middle image into that layout's ImageView with the "bmiddle_" prefix. Both loads go through
 * getImg, which tags the target view with its URL and then uses either the SD card cache or a
 * background download. The handler looks for the tagged view in the thumbnail first and then in
 * the dialog image.
 */
package com.obvilix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvilix.activity.R;

import java.io.IOException;

/***
 * 显示微博的自定义View <br>
 * 将 微博中显示的图片 封装为 一个自定义view
 * 
 */
public class MyImageView extends FrameLayout {
	String bmiddle_Bitmap;
	View view, _view;
	ImageView lv;
	static BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		options.inSampleSize = 4;
	}
	public ImageView txt_view;
	ImageView point;
	boolean isThumb = true;
	String middle_path = "";

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(final Context c, AttributeSet attrs) {
		super(c, attrs);

		view = LayoutInflater.from(c).inflate(R.layout.myimageview, this, true);
		_view = LayoutInflater.from(c).inflate(R.layout.bigimage_new, null);
		lv = (ImageView) _view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);

		/***
		 * 点击后 弹出 对话框
		 */
		txt_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(middle_path)) {
					// A new layout per click gives each dialog its own image view, and lv is
					// pointed at it so the handler can find a pending middle-size download there.
					_view = LayoutInflater.from(c).inflate(
							R.layout.bigimage_new, null);
					// The context is cast to Activity, so this view must be created from an
					// Activity context.
					CustomDialog.getDialog((Activity) c, _view, R.style.dialoga);
					lv = (ImageView) _view.findViewById(R.id.image);
					// The "bmiddle_" prefix keeps the middle image's cache file apart from the
					// thumbnail's "thumb_" file for the same post.
					getImg(lv, middle_path, "bmiddle_");
				}
			}
		});
	}

	/***
	 * 图片下载 并 缓存
	 * 
	 * @param imageView
	 * @param url
	 *            图片的url地址
	 * @param type
	 *            图片文件名 前缀
	 */
	private void getImg(final ImageView imageView, final String url,
			final String type) {
		if (!"".equals(url) && url != null) {
			String imagename = type + FileUtils.convertPathToName(url);
			// The view is tagged before the cache check, so it carries the URL on both paths, and
			// the handler needs that tag to match the download result.
			imageView.setTag(url);
			if (FileUtils.isFileExist("image/" + imagename)) {
				try {
					imageView.setImageBitmap(FileUtils.getImageSd(imagename));
					imageView.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AndroidNetUtil
								.downloadWeiBo(url, type, handler);
					}
				}).start();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = txt_view.findViewWithTag(msg.getData().getString("imgurl"));
			if (v == null) {
				// Middle-size downloads are tagged on the dialog's lv, not on txt_view, so a miss
				// on the thumbnail falls back to this search.
				v = lv.findViewWithTag(msg.getData().getString("imgurl"));
			}
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				((ImageView) v).setImageBitmap((Bitmap) (msg.getData()
						.getParcelableArrayList("value").get(0)));
			}
		};
	};

	public void setImg(String Thumbnail, String bmiddle) {
		middle_path = bmiddle;
		getImg(txt_view, Thumbnail, "thumb_");
		if ("".equals(middle_path) || middle_path == null) {
			middle_path = "";
		} else {
			point.setVisibility(View.VISIBLE);
		}
	}
}
