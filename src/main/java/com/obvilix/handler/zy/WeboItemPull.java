/*
 * Reads XML from pull parsers into WeboItemInfo or Content lists, and reads a single msg value.
 * getWeboItemList builds one WeboItemInfo per status and a separate one for a nested
 * retweeted_status, which it attaches when that element closes. For each finished status it
 * requests counts for its id and lets getCount set the comment and repost numbers.
 * getContentFromAPI builds one Content per comment element. Both parsers set the static user,
 * retweeted and replay flags on entering matching elements and clear them on leaving. myParser and
 * contentParser use these flags to decide which field an id, created_at or text fills, and the
 * flags are shared by every call.
 */
package com.obvilix.handler.zy;

import android.util.Xml;

import com.obvilix.entity.Content;
import com.obvilix.entity.WeboItemInfo;
import com.obvilix.utils.HttpUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class WeboItemPull {
	
	/**
	 * Last id read inside a user element; it also names the profile image file, so it must be read
	 * before profile_image_url.
	 */
	static String user_img;
	static boolean user = false;
	static boolean replay = false;
	static boolean retweeted = false;
	/**
	 * Matches timestamps like "Tue Mar 06 14:20:00 +0800 2012"; Locale.US lets English day and
	 * month names parse on any device locale.
	 */
	static SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	public static String countapi = "http://api.t.sina.com.cn/statuses/counts.xml?source=YOUR_APP_KEY&ids=";

	public static List<WeboItemInfo> getWeboItemList(InputStream inputStream) throws Exception {
		List<WeboItemInfo> items = null;
		WeboItemInfo info = null;
		WeboItemInfo rinfo = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				items = new ArrayList<WeboItemInfo>();
				break;
			case XmlPullParser.START_TAG:
				if ("status".equals(parser.getName())) {
					info = new WeboItemInfo();
				}
				if ("user".equals(parser.getName())) {
					user = true;
				}
				if ("retweeted_status".equals(parser.getName())) {
					retweeted = true;//是直接转发的微博
					rinfo = new WeboItemInfo();
				}
				// Start tags before the first status are skipped; inside a retweeted_status,
				// fields go to rinfo instead of the outer status.
				if (info != null) {
					if (retweeted) {
						myParser(rinfo, parser);
					} else {
						myParser(info, parser);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("status".equals(parser.getName())) {
					 // Counts are requested once per status, before the status is added, using the
					 // id read while inside it.
					 getCount(HttpUtil.post(countapi + info.getId(), null, null),info);
					items.add(info);
					info = null;
				}
				if ("user".equals(parser.getName())) {
					user = false;
				}
				if ("retweeted_status".equals(parser.getName())) {
					retweeted = false;
					// A retweeted_status closes inside its status, so info is still set when the
					// retweet is attached.
					info.setRetweetedID(rinfo.getId());
					info.setRetweeted(rinfo);
					rinfo = null;
				}

				break;
			}
			event = parser.next();
		}
		return items;
	}

	public static void getCount(InputStream inputStream, WeboItemInfo info) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("comments".equals(parser.getName())) {
					String value = parser.nextText();
					// Empty text leaves the count unchanged.
					if (!"".equals(value) && value != null) {
						info.setcCount(value);
					}
				} else if ("rt".equals(parser.getName())) {
					String value = parser.nextText();
					if (!"".equals(value) && value != null) {
						info.setrCount(value);
					}
				}
				break;
			}
			event = parser.next();
		}
	}

	private static void myParser(WeboItemInfo info, XmlPullParser parser) throws Exception {
		String _name = parser.getName();
		if ("created_at".equals(_name)) {
			// A created_at inside user is skipped so the account's creation time can't replace the
			// post's time.
			if (!user) {
				String value = parser.nextText();
				if (!"".equals(value) && value != null) {
					Date date = sf.parse(value);
					info.setCreated_at(date);
					// toGMTString formats in GMT, so the stored text can differ in hour from the
					// zone in the source.
					info.setCreated_str(date.toGMTString());
				}
			}
		} else if ("id".equals(_name)) {
			if (user) {
				user_img = parser.nextText();
				info.setUserID(user_img);
			} else {
				info.setId(parser.nextText());
			}
		} else if ("text".equals(_name)) {
			info.setText(parser.nextText());
		} else if ("a".equals(_name)) {
			info.setSource(parser.nextText());
		} else if ("thumbnail_pic".equals(_name)) {
			String value = parser.nextText();
			info.setThumbnail_pic(value);
		} else if ("bmiddle_pic".equals(_name)) {
			String value = parser.nextText();
			info.setBmiddle_pic(value);
		} else if ("screen_name".equals(_name)) {
			info.setName(parser.nextText());
		} else if ("profile_image_url".equals(_name)) {
			// The image name is the user id plus "_img.png"; for user id 123 this gives
			// "123_img.png".
			String name = user_img +"_img.png";
			info.setUserImg(name);
			String next = parser.nextText();
			info.setProfile_image_url(next);
		}
	}

	/**
	 * Returns the text of the last msg element, or an empty string if there is none.
	 */
	public static String pullZhuanfa(InputStream inputStream) throws Exception {
		String msg = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("msg".equals(parser.getName())) {
					msg = parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		return msg;
	}

	private static void contentParser(Content content, XmlPullParser parser) throws Exception {
		String _name = parser.getName();
		if ("created_at".equals(_name)) {
			// Only a comment's own created_at is kept, not times from its user, status or
			// reply_comment.
			if (!user && !retweeted && !replay) {
				String txt = parser.nextText();
				if (!"".equals(txt) && txt != null) {
					Date date = sf.parse(txt);
					content.setDate_str(date.toGMTString());
					content.setDate(date);
				}
			}
		} else if ("id".equals(_name)) {
			String txt = parser.nextText();
			// The text is consumed either way. Outside reply_comment, the comment id goes to cid,
			// its user's id to uid, and the status id to wid. An id of a user nested in the status
			// matches no branch.
			if (!replay)
				if (!user && !retweeted) {
					content.setCid(txt);
				} else if (user && !retweeted) {
					content.setUid(txt);
				} else if (!user && retweeted) {
					content.setWid(txt);
				}
		} else if ("text".equals(_name)) {
			if (!replay && !retweeted) {
				content.setContent(parser.nextText());
			}
		} else if ("screen_name".equals(_name)) {
			if (!replay && !retweeted) {
				content.setUname(parser.nextText());
			}
		}
	}

	public static List<Content> getContentFromAPI(InputStream stream) throws Exception {
		List<Content> items = null;
		Content info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				items = new ArrayList<Content>();
				break;
			case XmlPullParser.START_TAG:
				if ("comment".equals(parser.getName())) {
					info = new Content();
				}
				if ("user".equals(parser.getName())) {
					user = true;
				}
				if ("reply_comment".equals(parser.getName())) {
					replay = true;
				}
				// In comment data, status marks the commented status and reuses the retweeted
				// flag, so its text and name don't replace the comment's.
				if ("status".equals(parser.getName())) {
					retweeted = true;
				}
				if (info != null) {
					contentParser(info, parser);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("comment".equals(parser.getName())) {
					// Each closed comment is added and the reference cleared; tags between
					// comments then go to no Content.
					items.add(info);
					info = null;
				}
				if ("user".equals(parser.getName())) {
					user = false;
				}
				if ("reply_comment".equals(parser.getName())) {
					replay = false;
				}
				if ("status".equals(parser.getName())) {
					retweeted = false;
				}
				break;
			}
			event = parser.next();
		}
		return items;
	}

}
