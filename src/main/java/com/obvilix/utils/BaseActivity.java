/*
 * Declares the steps an implementing screen provides: finding views, loading data for a row id,
 * attaching listeners, and refreshing.
 */
package com.obvilix.utils;

import android.view.View;

/**
 * 对Activity的基础方法进行抽象
 * 
 */
public interface BaseActivity {
	/**
	 * 查找View
	 */
	void findView();

	/**
	 * 初始化数据
	 */
	void initData(int rowid);

	/**
	 * 添加监听
	 */
	void addListener();

	// 修改界面数据
	View doChange();

	void update();
}
