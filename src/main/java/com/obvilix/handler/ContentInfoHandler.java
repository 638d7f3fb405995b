/*
 * SAX handler that collects an article's fields from item elements into public strings read once
 * parsing ends. Each item is routed by its attribute count: two attributes append one thumb and
 * icon entry, four set the text fields, and five set them plus thumb. Items with any other count
 * are ignored.
 */
package com.obvilix.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 正文内容信息
 */
public class ContentInfoHandler extends DefaultHandler {

	public String title = "";
	public String content = "";
	public String thumb = "";
	public String adddate = "";
	public String icon = "";
	public String url2 = "";

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("item".equals(localName)) {
			// Both values gain a trailing comma, so two such items with thumbs a and b leave thumb
			// as "a,b,".
			if (attributes.getLength() == 2) {
				thumb += attributes.getValue("thumb");
				thumb += ",";
				icon += attributes.getValue("icon");
				icon += ",";
			} else if (attributes.getLength() == 4) {
				title = attributes.getValue("title");
				content = attributes.getValue("abstract");
				url2 = attributes.getValue("url2");
				adddate = attributes.getValue("adddate");
			} else if (attributes.getLength() == 5) {
				title = attributes.getValue("title");
				url2 = attributes.getValue("url2");
				content = attributes.getValue("abstract");
				adddate = attributes.getValue("adddate");
				thumb = attributes.getValue("thumb");
			}
		}
		super.startElement(namespaceURI, localName, qName, attributes);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
	}

}
