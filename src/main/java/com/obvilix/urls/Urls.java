/*
 * Collects the app's server addresses as constants built on one base host, and keeps static
 * references to its open screens so any code can close them together. close finishes each screen
 * held in a field and clears that field; error_close shows a network-error dialog whose confirm
 * button runs the same teardown. A screen is reached only if it has stored itself in its field.
 */
package com.obvilix.urls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Urls {
	
	public static final String main = "http://content.example";
	public static final String suggest_url = main + "/api.php?action=suggest";
	public static final String list_url = main + "/api.php?action=list";
	public static final String article_url = main;
	public static final String binding_url = "http://push.example";
	public static final String total = "http://members.example/api/api_new.php?action=new";
	public static final String exit_url = "http://members.example/api/api_member.php?action=exit";
	/**
	 * Resolves to the same address as list_url.
	 */
	public static final String ctpic_url = main + "/api.php?action=list";

	public static String start = "";
	public static String login_url = "http://accounts.example/user/login.aspx";
	public static Object regist_url = "http://accounts.example/user/register.aspx";

	/**
	 * Shared static state; null means the screen isn't registered or has already been finished.
	 */
	public static Activity setting_ac;
	public static Activity content_ac;
	public static Activity init_ac;
	public static Activity main_ac;
	public static Activity fa_ac;
	public static Activity art_ac;
	public static final int length = 10;

	/**
	 * Clearing each field after finish keeps a repeat call from finishing it twice.
	 */
	public static void close(Activity ac) {
		if (null != content_ac) {
			content_ac.finish();
			content_ac = null;
		}

		if (null != setting_ac) {
			setting_ac.finish();
			setting_ac = null;
		}

		if (null != fa_ac) {
			fa_ac.finish();
			fa_ac = null;
		}

		if (null != main_ac) {
			main_ac.finish();
			main_ac = null;
		}

		if (null != init_ac) {
			init_ac.finish();
			init_ac = null;
		}
		
		if (null != art_ac) {
			art_ac.finish();
			art_ac = null;
		}

	}

	public static void error_close(Activity context) {

		// Teardown runs only when the confirm button is tapped, so context must still be a running
		// Activity to show the dialog.
		new AlertDialog.Builder(context).setTitle("错误").setMessage("网络连接错误").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != content_ac) {
					content_ac.finish();
					content_ac = null;
				}

				if (null != setting_ac) {
					setting_ac.finish();
					setting_ac = null;
				}

				if (null != fa_ac) {
					fa_ac.finish();
					fa_ac = null;
				}

				if (null != main_ac) {
					main_ac.finish();
					main_ac = null;
				}

				if (null != init_ac) {
					init_ac.finish();
					init_ac = null;
				}
				
				if (null != art_ac) {
					art_ac.finish();
					art_ac = null;
				}
			}
		}).show();
	}
}
