/*
 * Plain bean for one comment: string ids cid, wid and uid, a user name, the text, and a time kept
 * twice, as a Date and as a separate string.
 */
package com.obvilix.entity;

import java.util.Date;

/**
 * 评论
 */
public class Content {
	private String cid;
	private String wid;
	private String uid;
	private String uname;
	private String content;
	/**
	 * date and date_str are set independently, and nothing here keeps them in step, so callers
	 * must set both.
	 */
	private Date date;
	private String date_str;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDate_str() {
		return date_str;
	}

	public void setDate_str(String date_str) {
		this.date_str = date_str;
	}
}
