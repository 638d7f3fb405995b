/*
 * Static entry points over DBHelper for the feed and favourites screens. The list loaders read
 * cached heads from listitemhead and articles from listitemarticle, filtered by category cid.
 * getXmlListDataByNet falls back to fetching and parsing the remote feed with SaxHandler, which
 * also refreshes that cache. Favourites live in listitemfa and are inserted, read, deleted and
 * updated through thin wrappers.
 */
package com.obvilix.xml;

import android.os.Build;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;
import com.obvilix.utils.AndroidNetUtil;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class SaxXml {

	public static long count(String tablename,String where) {
		DBHelper db = DBHelper.getDBHelper();
		return db.counts(tablename, where);
	}
	/**
	 * Returns null when no cached article matches the category. The head is the first listitemhead
	 * row, with no filter.
	 */
	public static Data getXmlListDataByDB(String url, int type, int page,
			int length) throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();

		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, null);
		ArrayList al = db.select("listitemarticle", Listitem.class,
				"cid='" + type + "'", page, length);
		if (al.size() != 0) {
			System.out.println("form db" + al.size());
			d = new Data();
			d.list = al;
			d.type = 1;
			d.obj = head;
		}
		return d;
	}

	/**
	 * Returns cached rows only when some exist and page is not 0. For example, page 2 with five
	 * cached rows returns them without a request. Page 0 always refetches, discarding the cached
	 * Data built above.
	 */
	public static Data getXmlListDataByNet(String url, int type, int page,
			int length) throws Exception {
		Data d = null;

		DBHelper db = DBHelper.getDBHelper();
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, null);
		ArrayList al = db.select("listitemarticle", Listitem.class,
				"cid='" + type + "'", page, length);
		if (al.size() != 0) {
			System.out.println(page + "form db type" + type);
			d = new Data();
			d.list = al;
			d.type = 1;
			d.obj = head;
			if (page != 0) {
				return d;
			}
		}

		SaxHandler handler = new SaxHandler();
		// Each parsed item gets cid equal to type. uindex stays 0.
		handler.list_type = type;
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// the feed comes from the network: do not resolve external entities
		try {
			sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser sp = sf.newSAXParser();
		// The offset ds is page times 20, so page 3 requests ds=60. dl is always 20, whatever
		// length is.
		String p = url + "&ds=" + page * 20 + "&dl=20" + "&cid=" + type
				+ "&uid=" + PreferencesHelper.getStringData("set_user");
		InputSource is_xml = new InputSource(p);
		sp.parse(is_xml, handler);
		// The result holds only items the handler added, so items rejected as duplicates by the
		// cache are absent from this network result.
		d = handler.data;
		return d;
	}

	/**
	 * Unlike the other loaders, the head here is filtered by the same cid as the articles. Returns
	 * null when there are no articles.
	 */
	public static Data getData(String url, String type, int page, int length)
			throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();

		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, "cid='" + type + "'");
		ArrayList al = db.select("listitemarticle", Listitem.class,
				"cid='" + type + "'", page, length);
		if (al.size() != 0) {
			d = new Data();
			d.list = al;
			d.type = 1;
			d.obj = head;

		}
		return d;
	}

	public static Data getData_favBy(int page, int size) throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();
		// Returns null rather than an empty Data when the favourites page is empty.
		ArrayList al = db.select("listitemfa", Listitem.class, null, page,
				size);
		if (al.size() != 0) {

			d = new Data();
			d.list = al;
			d.type = 1;

		}
		return d;
	}

	public static Data getData_fav() throws Exception {
		Data d = null;
		DBHelper db = DBHelper.getDBHelper();
		// Reads up to 1000 favourites starting at page 0 in a single call.
		ArrayList al = db.select("listitemfa", Listitem.class, null, 0, 1000);
		if (al.size() != 0) {

			d = new Data();
			d.list = al;
			d.type = 1;

		}
		return d;
	}

	public static void delete(String type) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete(type);
	}

	public static void delete(int type) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete(type);
	}

	public static void delete(String tablename, String where, String values[]) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(tablename, where, values);
	}

	/**
	 * Returns false after printing the stack trace if the insert into listitemfa throws for any
	 * reason.
	 */
	public static boolean insert(Object object) {
		DBHelper db = DBHelper.getDBHelper();
		try {
			db.insert(object, "listitemfa");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void updateac(String tablename, String where, String column,
			String value) {
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename, where, column, value);
	}

	/**
	 * Returns null both when no row matches and when the select throws.
	 */
	public static Object getObject(String tablename, String where, Class cls) {
		DBHelper db = DBHelper.getDBHelper();
		Object object = null;
		try {
		 object = db
				.select_Obj_1(tablename, cls, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;

	}

	// 发送用户信息
	public static void sendUserInfo(String url) throws Exception {
		// Sends only the device model, as phone_model. Any exception from sendInfo reaches the
		// caller.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phone_model", Build.MODEL));
		AndroidNetUtil.sendInfo(url, p);
	}
}
