/*
 * Serializable bean for one post: ids, author name, creation time as both Date and string, text,
 * source, three picture strings, a profile image URL, two counts held as strings, and an optional
 * nested post of the same type. Because it is Serializable, a whole instance, including any nested
 * post, can be written out and restored in one piece.
 */
package com.obvilix.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条微博
 */
public class WeboItemInfo implements Serializable {
	/**
	 * Fixed explicitly so the serialized form does not depend on a computed id that changes
	 * whenever the class is recompiled with edits.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String userID;
	/**
	 * created_at and created_str have separate setters, and nothing ties one to the other.
	 */
	private Date created_at;
	private String created_str;
	private String text;
	private String source;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	private String profile_image_url;
	/**
	 * retweetedID and retweeted are set separately; this class never checks that the id matches
	 * the nested post's own id.
	 */
	private String retweetedID;
	/**
	 * Being the same type, the nested post is serialized along with its parent, so a chain of
	 * retweets is written in full.
	 */
	private WeboItemInfo retweeted;
	/**
	 * Counts are kept as strings, so any arithmetic needs parsing first.
	 */
	private String cCount;
	private String rCount;
	private String userImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public String getCreated_str() {
		return created_str;
	}

	public void setCreated_str(String created_str) {
		this.created_str = created_str;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getRetweetedID() {
		return retweetedID;
	}

	public void setRetweetedID(String retweetedID) {
		this.retweetedID = retweetedID;
	}

	public WeboItemInfo getRetweeted() {
		return retweeted;
	}

	public void setRetweeted(WeboItemInfo retweeted) {
		this.retweeted = retweeted;
	}

	public String getcCount() {
		return cCount;
	}

	public void setcCount(String cCount) {
		this.cCount = cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public void setrCount(String rCount) {
		this.rCount = rCount;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
}
