/*
 * SAX handler that turns each item element into a PicListItem, keeping it in list and also
 * inserting it through the shared DBHelper. pid must be set before parsing, since each item copies
 * it as prtid.
 */
package com.obvilix.handler;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.PicListItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 图片列表页面解析
 */

public class PicItemXmlHandler extends DefaultHandler {
	public String pid;
	public List<PicListItem> list = new ArrayList<PicListItem>();
	DBHelper db = DBHelper.getDBHelper();

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("item".equals(localName)) {
			// c_id is never set here and stays null.
			PicListItem pi = new PicListItem();
			pi.url = attributes.getValue("url");
			pi.prtid = pid;
			list.add(pi);
			// A failed insert is only printed, so the item stays in list and parsing continues.
			try {
				db.insert(pi, "listitempicitem");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
