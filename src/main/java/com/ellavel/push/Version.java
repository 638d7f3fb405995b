/*
 * Holds the fields of a version-update reply, all kept as strings with no parsing; toString prints
 * latestversion under the label msg.
 */
package com.ellavel.push;

public class Version {
	public String available;// 是否有更新
	public String update_url;// 更新的地址
	public String force;// 是否强制
	public String alert;// 提示框
	public String code;//版本号
	public String latestversion;//版本说明

	@Override
	public String toString() {
		return "Version [available=" + available + ", update_url=" + update_url + ", force=" + force + ", alert=" + alert + ", code=" + code
				+ ", msg=" + latestversion + "]";
	}

}
