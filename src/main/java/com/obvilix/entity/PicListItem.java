/*
 * Picture list entry holding c_id, url and prtid; PicItemXmlHandler fills url and prtid.
 */
package com.obvilix.entity;

/**
 *  图片列表页面
 */
public class PicListItem {
	 
	 public  Integer c_id;
	 public String url;
	 public String prtid;

}
