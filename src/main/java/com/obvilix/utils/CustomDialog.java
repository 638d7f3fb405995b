/*
 * Builds and shows dialogs for the app. getDialoga shows a WebView login page in a dialog and
 * hides its progress view once a page finishes. It also watches finished URLs to record a
 * successful binding in the "sharebind" preferences and close the dialog. getDialog just shows a
 * given view and keeps that dialog in a static field.
 */
package com.obvilix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obvilix.activity.R;

/**
 * 自定义dialog的类
 * 
 * 
 */
public class CustomDialog {
	/**
	 * Only getDialog writes this field; getDialoga uses its own local dialog, so this holds the
	 * last dialog made by getDialog.
	 */
	private static Dialog dialog = null;

	public static Dialog getDialoga(final Activity ac, int layout_id,
			int style_id, final String url, final String sname) {
		final Dialog dialog = new Dialog(ac, style_id);
		View vbor_view = LayoutInflater.from(ac).inflate(R.layout.vbor, null);
		final WebView web = (WebView) vbor_view.findViewById(R.id.vbor_content);
		final View progress = vbor_view.findViewById(R.id.vbor_progress);
		// Created on the calling thread, so the progress view is hidden through that thread's
		// looper when a page finishes.
		final Handler stopLoading = new Handler() {
			public void handleMessage(Message msg) {
				progress.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		System.out.println("======================" + url);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		web.setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView view, String urll) {
				System.out.println("loadres==" + urll);
				super.onLoadResource(view, urll);
			}

			@Override
			public void onPageFinished(WebView view, final String mUrl) {
				stopLoading.sendEmptyMessage(1);
				System.out.println(mUrl + "======================");
				// The renren callback is tested before the wider /wb/ prefix it shares, so it
				// closes the dialog without setting the login flag; every other finished page
				// under /wb/ on the binding host sets it.
				if (mUrl
						.startsWith("http://binding.newsvendor.example/wb/renren/callback.php")) {
					dialog.dismiss();
				} else if (mUrl
						.startsWith("http://binding.newsvendor.example/wb/")) {
					ac.getSharedPreferences("sharebind", Activity.MODE_PRIVATE).edit()
							.putBoolean("login", true).commit();
					dialog.dismiss();
				} else if ("http://weibo_binded/".equals(mUrl)
						|| "http://127.0.0.1/".equals(mUrl)) {
					ac.getSharedPreferences("sharebind", Activity.MODE_PRIVATE).edit()
							.putBoolean("login", true).commit();

					web.clearCache(true);
					web.clearHistory();

					Toast.makeText(ac, "登录成功", 2000).show();
					dialog.dismiss();
				} else {
					super.onPageFinished(view, mUrl);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url + "test");
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		dialog.setContentView(vbor_view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			dialog.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Posting queues loadUrl on the view's thread, so it runs after this method has shown the
		// dialog and returned.
		web.post(new Runnable() {
			public void run() {
				web.loadUrl(url);
			};
		});
		return dialog;
	}

	public static Dialog getDialog(Activity ac, View v, int style_id) {
		dialog = new Dialog(ac, style_id);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
