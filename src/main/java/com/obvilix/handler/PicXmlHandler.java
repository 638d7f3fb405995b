/*
 * Turns each item element of a picture feed into a PicItem and caches it in the listitempic table.
 * Items are collected in data.list, which SaxXmlDao.getPicListByNet returns.
 */
package com.obvilix.handler;

import android.database.sqlite.SQLiteConstraintException;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Data;
import com.obvilix.entity.PicItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PicXmlHandler extends DefaultHandler {
	public Data data = new Data();
	/**
	 * One DBHelper is taken at construction and used for every item.
	 */
	public DBHelper db = DBHelper.getDBHelper();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("item".equals(localName)) {
			PicItem currentMessage = new PicItem();
			currentMessage.icon = attributes.getValue("icon");
			currentMessage.title = attributes.getValue("title");
			currentMessage.url = attributes.getValue("url");
			// The description comes from the attribute spelled dec.
			currentMessage.des = attributes.getValue("dec");
			System.out.println("===net");
			try {
				// The insert runs before the add, so a constraint failure leaves the item out of
				// data.list.
				db.insert(currentMessage, "listitempic");
				data.list.add(currentMessage);
			} catch (SQLiteConstraintException e) {
				// already cached: the screen lists it from the cache
			} catch (Exception e) {
				e.printStackTrace();
				// Other insert failures still return the item, so a cache error does not hide it
				// from the screen.
				data.list.add(currentMessage);
			}
		}
	}
}
