/*
 * Flat serializable record of list-entry fields; read, fav and uindex start at zero, while all
 * other fields start null.
 */
package com.obvilix.entity;

import java.io.Serializable;

public class Listcontent implements Serializable{
	public String title;
	public String src;
	public String u_date;
	public String icon;
	public String shareurl;
	public Integer cid;
	public String des;
	public Integer read = 0;
	public Integer fav = 0;
	public Integer c_id;
	public String url;
	public Integer uindex = 0;

}
