/*
 * SAX handler that copies userid and name from the user element matched by localName; both stay
 * empty if no such element is parsed.
 */
package com.obvilix.handler.zy;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 绑定的新浪微博用户信息
 */
public class UserInfoHandler extends DefaultHandler {
	public String userid = "";
	public String name = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A later user element overwrites the earlier values.
		if ("user".equals(localName)) {
			userid = attributes.getValue("userid");
			name = attributes.getValue("name");
		}
	}
}
