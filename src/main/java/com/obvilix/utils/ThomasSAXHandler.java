/*
 * SAX handler that turns attribute-only XML into Listitem objects, adding them to data and
 * inserting them into DBHelper tables. A root "zmReader" element picks the template from its
 * template_name attribute, and each later startElement is dispatched on that choice. list_type
 * must be set before parsing; it is used both as each item's cid and as the suffix of its table
 * name.
 */
package com.obvilix.utils;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.Data;
import com.obvilix.entity.Listitem;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThomasSAXHandler extends DefaultHandler {

	/**
	 * Collects the parsed items for the caller to read after the parse ends.
	 */
	public Data data = new Data();
	public DBHelper db = DBHelper.getDBHelper();
	public static final int FILELIST_TYPE = 0x01;
	public static final int READER_HOME_TYPE = 0x02;
	public static final int READER_MAP_TYPE = 0x03;
	public static final int DOWN_LOAD = 0x04;
	/**
	 * Set by the caller; with list_type 3 items go to table "listitem3" with cid 3.
	 */
	public int list_type;
	/**
	 * Starts at 0, which matches no case, so elements before "zmReader" are ignored; an unknown
	 * template_name keeps the previous value.
	 */
	private int current_type;
    public Integer groupid = 0;
    public boolean istop =true;

    
    int cid ;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	String filelist = "filelist";
	String reader_home = "reader_home";
	String reader_map = "map";
	String download = "download";
	/**
	 * Text content is ignored; every value is read from attributes in startElement.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("zmReader".equals(localName)) {
			String type = attributes.getValue("template_name");
			if (filelist.equals(type)) {
				current_type = FILELIST_TYPE;
			} 
			else if (reader_home.equals(type)) {
				current_type = READER_HOME_TYPE;
			} else if (reader_map.equals(type)) {
				current_type = READER_MAP_TYPE;
			}else if (download.equals(type)) {
				// The map and download templates are recorded, but the switch below has no case
				// for them, so their elements are skipped.
				current_type = DOWN_LOAD;
			}
			
		} else {
			switch (current_type) {
			case FILELIST_TYPE:
				if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.cid=list_type;
					try {
						// Added to the list before the insert, so an item stays in data.list even
						// if its insert fails.
						data.list.add(li);
						db.insert(li,"listitem"+list_type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				else if("head_picture".equals(localName)){
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					// Head pictures keep their image in "src"; only the last one seen remains in
					// data.obj.
					li.icon = attributes.getValue("src");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.cid=list_type;
					try {
						data.obj=li;
						db.insert(li,"listitemhead");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;
			case READER_HOME_TYPE:
				if ("lastupdate".equals(localName)) {
					// The chain further down also handles "lastupdate", so this element both
					// updates preferences and sets data.date and data.type.
					PreferencesHelper.setInfo("home_update", attributes.getValue("datetime"));
				}
				if("home_article".equals(localName)){
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("des");
					hri.url = attributes.getValue("fileid");
					hri.icon = attributes.getValue("picname");
					hri.title = attributes.getValue("title");
					hri.cid=list_type;
					try {
						// Insert runs before the list add, so a failed insert keeps the item out
						// of data.list; the failure is then thrown as an unchecked exception,
						// which ends the parse.
						db.insert(hri,"listitemzy");
						
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
						throw new NullPointerException();
					}
				}
				if("shadow".equals(localName)){
					// Shadow items get no cid, unlike the other item kinds.
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("description");
					hri.url = attributes.getValue("url");
					hri.icon = attributes.getValue("src");
					hri.title = attributes.getValue("subject");
					try {
						db.insert(hri,"listitem"+list_type);
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.cid=list_type;
					try {
						
						db.insert(li,"listitem"+list_type);
						data.list.add(li);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if ("lastupdate".equals(localName)) {
					data.date = attributes.getValue("datetime");
					data.type = READER_HOME_TYPE;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
}
