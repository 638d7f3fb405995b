/*
 * Static helper that reads the app's version name from the package manager.
 */
package com.obvilix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PublicTools {

	/**
	 * 程序的版本名称
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string if the package is not found.
			return "";
		}
	}
}
