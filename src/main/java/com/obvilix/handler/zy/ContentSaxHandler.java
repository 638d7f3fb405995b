/*
 * Collects item elements from a SAX parse into a list of Content objects. startDocument starts a
 * new list. startElement on an item creates a Content and copies its id, userid, username, content
 * and adddate attributes into it. endElement on the same item appends that Content to the list.
 * The err attribute of a msg element is kept in the public msg field.
 */
package com.obvilix.handler.zy;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentSaxHandler extends DefaultHandler {
	
	static DBHelper helper = DBHelper.getDBHelper();
	Content content;
	ArrayList<Content> list;
	/**
	 * Expects adddate values such as "2012-03-05 14:20:00"; text not in this layout throws
	 * ParseException, which is printed, and both date fields stay unset.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public String msg = "";

	/**
	 * Returns an empty list rather than null when no document has been parsed yet.
	 */
	public ArrayList<Content> getContentFromCMS() {
		if (list == null) {
			list = new ArrayList<Content>();
		}
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each parse starts a fresh list, so a reused handler returns only the last document's
		// items.
		list = new ArrayList<Content>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("item".equals(localName)) {
			content = new Content();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				// Each attribute is matched by its local name and then read back by that same
				// name; unknown attributes are ignored.
				if (attrName.equals("id")) {
					content.setWid(attributes.getValue("id"));
				} else if (attrName.equals("userid")) {
					content.setUid(attributes.getValue("userid"));
				} else if (attrName.equals("username")) {
					content.setUname(attributes.getValue("username"));
				} else if (attrName.equals("content")) {
					content.setContent(attributes.getValue("content"));
				} else if (attrName.equals("adddate")) {
					String date = attributes.getValue("adddate");
					try {
						Date d = sf.parse(date);
						content.setDate(d);
						// The raw attribute text is kept alongside the parsed Date, so the display
						// string matches the input exactly.
						content.setDate_str(date.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if ("msg".equals(localName)) {
			msg = attributes.getValue("err");
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The item built at the matching start tag is added, and the field is cleared so the next
		// item starts from a new object.
		if (localName.equals("item")) {
			list.add(content);
			content = null;
		}
	}

}
