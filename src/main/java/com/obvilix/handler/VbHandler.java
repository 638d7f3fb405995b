/*
 * Reads the reply to a binding request: saves uid to set_user, records the success code in
 * data.type and datas, and for code 2 stores the redirect in ClientInfo.bind_url and backurl. An
 * unbind_success element sets datas to "code,msg". Every text chunk is then appended after a
 * comma.
 */
package com.obvilix.handler;

import com.obvilix.dao.ClientInfo;
import com.obvilix.entity.Data;
import com.obvilix.utils.PreferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VbHandler extends DefaultHandler {

	public String userid = "";
	public String datas = "";
	/**
	 * Static, so it keeps the last redirect seen by any instance, InfoHandler_VB's included.
	 */
	public static String backurl = "";
	public Data data = new Data();
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("uid".equals(localName)) {
			userid = attributes.getValue("uid");
			PreferencesHelper.setInfo("set_user", userid);
		} else if ("success".equals(localName)) {
			
			if (attributes.getValue("code")!=null) {
				data.type = Integer.parseInt(attributes.getValue("code"));
				datas = data.type +"";
				if(data.type == 2){
					ClientInfo.bind_url = attributes.getValue("redirect");
					backurl = attributes.getValue("redirect");
					}
			}
		} else if("unbind_success".equals(localName)){
			// Replaces datas; code 0 and msg done give "0,done", and any later text is appended
			// after it.
			datas = attributes.getValue("code");
			datas += ","+attributes.getValue("msg");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// data.date keeps only the latest chunk, while datas accumulates all of them.
		data.date = new String(ch, start, length);
		datas += ","+data.date ;
		
		super.characters(ch, start, length);
	}
}
