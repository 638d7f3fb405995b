/*
 * Adds source, date, share link and counter fields to Items; read, fav and uindex default to zero,
 * not null.
 */
package com.obvilix.entity;

/**
 * 列表页面分类
 */
public class Listitem extends Items {

	private static final long serialVersionUID = -1544329313970202097L;
	
	public String src; // 新闻来源
	public String u_date;
	public String shareurl;
	public Integer cid;
	public Integer read = 0;
	public Integer fav = 0;
	public Integer uindex = 0;

}
