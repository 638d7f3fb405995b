package com.ellavel.ad;

/**
 * One entry of the fixed-ad list filled by JsonAD.getJsonType(String). A key missing from its
 * object leaves 0.
 */
public class FixedADItem {

	public int adid;// 广告id
	public int count;// 广告展现次数
	

}
