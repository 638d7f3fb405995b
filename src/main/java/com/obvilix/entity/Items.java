/*
 * Serializable base for content entries; its string fields default to empty strings rather than
 * null, while c_id starts null.
 */
package com.obvilix.entity;

import java.io.Serializable;

public class Items implements Serializable {
	/**
	 * 图片,标题
	 */
	private static final long serialVersionUID = 3680161348563883787L;
	public String icon = "";
	public Integer c_id;
	public String url = "";
	public String des = "";
	public String title = "";
	public String thumb = "";
	

}
