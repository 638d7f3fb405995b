/*
 * SAX handler that turns a feed document into Listitem records, caches them, and collects them in
 * a Data object. The root zmReader element's template_name attribute chooses the mode, and only
 * the filelist mode stores anything. Callers set list_type, and optionally uindex, before parsing,
 * and read data afterwards.
 */
package com.obvilix.xml;

import android.database.sqlite.SQLiteConstraintException;

import com.obvilix.dao.DBHelper;
import com.obvilix.dao.SaxXmlDao;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {
	public Data data = new Data();
	/**
	 * Static, so these values are shared by every handler instance, and the last head_picture
	 * parsed by any instance wins for headUrlParams.
	 */
	public static String title, des, headUrlParams;
	public DBHelper db = DBHelper.getDBHelper();
	public Listitem list = new Listitem();
	/**
	 * Copied into each item after a cast to int, so values beyond int range are truncated.
	 */
	public long uindex;
	String filelist = "filelist", reader_home = "reader_home";
	public static final int READER_HOME_TYPE = 2, FILELIST_TYPE = 1;
	/**
	 * Category id supplied by the caller. It is stamped as cid on every parsed item and head.
	 */
	public int list_type;
	/**
	 * Starts at 0, which matches neither type constant, so elements are ignored until a zmReader
	 * root names a known template.
	 */
	private int current_type;
	public String template_name = "";

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Each of these getters runs startElement for one element before returning, so calling them
	 * can also write to the database.
	 */
	public String getTitle(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		startElement(uri, localName, qName, attributes);
		return title;
	}

	public String getDes(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		startElement(uri, localName, qName, attributes);
		return des;
	}

	public int getType(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		startElement(uri, localName, qName, attributes);
		return list_type;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("zmReader".equals(localName)) {
			String st = attributes.getValue("template_name");
			// An unrecognised template leaves current_type at its previous value.
			if (filelist.equals(st)) {
				current_type = FILELIST_TYPE;
			} else if (reader_home.equals(st)) {
				current_type = READER_HOME_TYPE;
			}
		} else {
			switch (current_type) {
			case FILELIST_TYPE:
				if ("head_picture".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					headUrlParams = attributes.getValue("url");
					li.u_date = attributes.getValue("update");
					li.src = attributes.getValue("src");
					li.cid = list_type;
					data.obj = li;
					// Clears all of listitemhead before inserting, so the table keeps at most one
					// head row. Database failures are swallowed, but data.obj is still set.
					try {
						db.delete_fav("listitemhead", null, null);
						db.insert(li, "listitemhead");
					} catch (Exception e) {
					}
				}
				if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					// Item elements use different attribute names than the head: gentie feeds
					// shareurl, adddate feeds u_date, and largeicon feeds src.
					li.shareurl = attributes.getValue("gentie");
					li.u_date = attributes.getValue("adddate");
					li.src = attributes.getValue("largeicon");
					li.cid = list_type;
					li.uindex = (int) uindex;
					// Three outcomes follow. A successful insert adds the item to data.list. A
					// constraint violation leaves it out. Any other failure still adds it, so an
					// item can be listed without being cached.
					try {
						SaxXmlDao.insert(li, "listitemarticle");
						data.list.add(li);
					} catch (SQLiteConstraintException e) {
						// already cached: the screen lists it from the cache
					} catch (Exception e) {
						data.list.add(li);
					}
				}
				break;
			case READER_HOME_TYPE:
				if ("head_picture".equals(localName)) {
				}
				break;
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
	}
}
