/*
 * Plain holder of update-check fields, all kept as strings; toString prints each field, showing
 * latestversion under the msg label.
 */
package com.obvilix.entity;

/**
 * 版本更新
 */
public class Version {
	public String available;
	public String update_url;
	public String force;
	public String alert;
	public String code;
	public String latestversion;
	
	@Override
	public String toString() {
		return "Version [available=" + available + ", update_url=" + update_url
				+ ", force=" + force + ", alert=" + alert + ", code=" + code
				+ ", msg=" + latestversion + "]";
	}

}
