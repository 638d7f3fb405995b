/*
 * SAX handler that keeps msg from an unbind_success element matched by localName; msg stays empty
 * if no such element appears.
 */
package com.obvilix.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 取消绑定的结果
 */
public class CancelBindHandler extends DefaultHandler {
	public String msg = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("unbind_success".equals(localName)) {
			// Becomes null if the element lacks msg.
			msg = attributes.getValue("msg");
		}
	}
}
