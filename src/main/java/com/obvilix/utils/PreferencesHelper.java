package com.obvilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序设置的保存与读取
 */
public class PreferencesHelper {
	private static SharedPreferences sp;

	/**
	 * Must be called once before the other methods, which all use the static sp set here.
	 */
	public static SharedPreferences getPreferences(Context context) {
		sp = context.getSharedPreferences("obvilix_setting", Context.MODE_PRIVATE);
		return sp;
	}

	public static SharedPreferences getPreferences() {
		return sp;
	}

	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}

	/**
	 * A key never stored reads as true here, as an empty string from getStringData, and as 0 from
	 * getIntData.
	 */
	public static boolean getBooleanData(String key) {
		return sp.getBoolean(key, true);
	}

	public static void setInfo(String key, String value) {
		// commit writes to storage before returning.
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
