/*
 * Static helpers join a local database cache, reached through the shared DBHelper, with XML feeds
 * fetched over HTTP and read by SAX handlers. Most list loaders first ask the cache for a page of
 * 10 rows and return it if it has any; otherwise they build a request URL with paging parameters
 * and the user id stored under the set_user preference, parse the reply, and return the handler's
 * list. The other methods pass through to DBHelper for counts, deletes, inserts, updates and
 * single-object lookups. Several of them print an exception and return null or false instead of
 * throwing it.
 */
package com.obvilix.dao;

import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;
import com.obvilix.handler.PicItemXmlHandler;
import com.obvilix.handler.PicXmlHandler;
import com.obvilix.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SaxXmlDao {
	static List<Listitem> listdata = null;
	static List<Listitem> listdata2 = null;
	static Data data = null;

	public static long count(String tablename, String where) {
		DBHelper db = DBHelper.getDBHelper();
		return db.counts(tablename, where);
	}

	// keeps the parser from loading external entities named in the fetched XML
	private static void disableExternalEntities(SAXParserFactory sf) {
		// If setFeature throws, for a parser that lacks the feature, the error is printed and
		// parsing goes on with the factory's defaults; a failure on the first feature also skips
		// the second.
		try {
			sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//页面初始化，获取页面数据库表里面数据
	public static List getPicItem(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE, Class clazz)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		try {
			// The url is stored as the prtid and quoted as an SQL string with single quotes
			// doubled, so a'b becomes 'a''b'; the page size is fixed at 10 whatever length is
			// passed.
			List list = db
					.select(DATABASE_TABLE, clazz, "prtid='" + String.valueOf(url).replace("'", "''") + "'", page, 10);
			// Only a non-empty cached page returns early; an empty page or a failed select falls
			// through to the network fetch.
			if (list.size() != 0)
				return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		PicItemXmlHandler handler = new PicItemXmlHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		disableExternalEntities(sf);
		SAXParser sp = sf.newSAXParser();
		String urls = "http://news-cms.example" + url;
		// the parent id is the relative url, as stored in the table
		handler.pid = url;
		// The uid parameter is the value the login handlers below save under set_user.
		sp.parse(new InputSource(urls + "&uid=" + PreferencesHelper.getStringData("set_user")),
				handler);
		return handler.list;
	}

	public static List getXmlListDataByDB(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE, Class clazz)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		try {
			// Selects with no where clause and never fetches, so callers get null both for an
			// empty page and for a failed select.
			List list = db.select(DATABASE_TABLE, clazz, null, page, 10);
			if (list.size() != 0)
				return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
   

	public static List getPicListByNet(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE, Class clazz)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		try {
			List list = db.select(DATABASE_TABLE, clazz, null, page, 10);
			// Because of the page != 0 test, page 0 always goes to the network even when cached
			// rows exist, while later pages come from the cache whenever it has rows.
			if (list.size() != 0 && page != 0)
				return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PicXmlHandler handler = new PicXmlHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		disableExternalEntities(sf);
		SAXParser sp = sf.newSAXParser();

		// ds is the row offset page * 10, so page 2 gives ds=20; dl is the length argument.
		url = url + "&cid=" + cid + "&ds=" + (page * 10) + "&dl=" + length+
				"&mobile=iphone4";
		sp.parse(new InputSource(url+ "&uid=" + PreferencesHelper.getStringData("set_user")),
				handler);
		// PicXmlHandler inserts each parsed item into listitempic while parsing, so this list
		// holds only items that were not already cached.
		return handler.data.list;
	}
	
	
	
	public static List getPicItemListByNet(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE)
			throws Exception {
		
		// Unlike getPicItem, no cache lookup is made here; every call fetches and parses.
		PicItemXmlHandler handler = new PicItemXmlHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		disableExternalEntities(sf);
		SAXParser sp = sf.newSAXParser();

		url = url + "&cid=" + cid + "&ds=" + (page * 10) + "&dl=" + length+
				"&mobile=iphone4";
		sp.parse(new InputSource(url+ "&uid=" + PreferencesHelper.getStringData("set_user")),
				handler);
		return handler.list;
	}

	public static void delete(String type, String where, String[] values) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(type, where, values);
	}

	public static boolean isExists(String tableName, Object o, String where) {
		DBHelper db = DBHelper.getDBHelper();
		Object c = null;
		boolean b = false;
		try {
			// The lookup uses the runtime class of o; an exception is treated like no match.
			c = db.select_Obj(tableName, o.getClass(), where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True only when select_Obj returned a non-null object.
		if (c != null) {
			b = true;
		}
		
		return b;
	}

	public static boolean insert2(Object o, String table) {
		DBHelper db = DBHelper.getDBHelper();
		boolean b = true;
		try {
			// Any exception from the insert turns into a false result; insert below lets it
			// propagate instead.
			db.insert(o, table);
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	public static boolean insert(Object o, String table) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insert(o, table);
		return true;
	}
	
	
	public static void updateac(String tablename,String url,String column,String value){
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename, url, column, value);
	}
	
	public static Object getObject(String tablename,String where,Class clazz){
		DBHelper db = DBHelper.getDBHelper();
		Object o = null;
		try {
			// Uses select_Obj_1, while getObject_1 uses select_Obj; both return null when the
			// select throws.
			o = db.select_Obj_1(tablename, clazz, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	public static Object getObject_1(String tablename,String where,Class clazz){
		DBHelper db = DBHelper.getDBHelper();
		Object o = null;
		try {
			o = db.select_Obj(tablename, clazz, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

}
