/*
 * Reads a login-style reply: saves the uid attribute to the set_user preference and records the
 * success code in data.type and in datas. When the code is 2, the redirect attribute goes into the
 * shared VbHandler.backurl. Each text chunk is then appended to datas, separated by a comma.
 */
package com.obvilix.handler;

import com.obvilix.entity.Data;
import com.obvilix.utils.PreferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InfoHandler_VB extends DefaultHandler {

	public String userid = "";
	public String datas = "";
	public Data data = new Data();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("uid".equals(localName)) {
			userid = attributes.getValue("uid");
			PreferencesHelper.setInfo("set_user", userid);
		} else if ("success".equals(localName)) {
			if (attributes.getValue("code") != null) {
				// A code that is not a number makes parseInt throw NumberFormatException, which
				// ends the parse.
				data.type = Integer.parseInt(attributes.getValue("code"));
				// Resets datas, so text seen before the success element is dropped.
				datas = data.type + "";
				if(data.type==2){
					VbHandler.backurl = attributes.getValue("redirect");
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may call this several times for one text node, and also for whitespace
		// between elements; each call appends ",chunk", so code 1 followed by text ok gives
		// "1,ok".
		data.date = new String(ch, start, length);
		datas += ","+data.date ;
		
		super.characters(ch, start, length);
	}
}
