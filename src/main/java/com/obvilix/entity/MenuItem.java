/*
 * Name/value pair whose two fields are set once through the constructor.
 */
package com.obvilix.entity;

/**
 * 客户端初始化分类信息
 */
public class MenuItem {

	public String sName;
	public String sValue;

	public MenuItem(String sName, String sValue) {
		this.sName = sName;
		this.sValue = sValue;
	}
}
