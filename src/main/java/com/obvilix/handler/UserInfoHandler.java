/*
 * Saves the uid attribute of each uid element under set_user, the preference SaxXmlDao sends as
 * the uid request parameter.
 */
package com.obvilix.handler;

import com.obvilix.utils.PreferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用户信息
 */
public class UserInfoHandler extends DefaultHandler {

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("uid".equals(localName)) {
			// With several uid elements the last one wins; a missing attribute passes null.
			PreferencesHelper.setInfo("set_user", attributes.getValue("uid"));
		}
	}
}
