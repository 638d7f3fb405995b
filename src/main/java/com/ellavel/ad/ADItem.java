package com.ellavel.ad;

public class ADItem {

	public int show;//是如何显示
	public int times,height;//显示多久隐藏，高度
	public int pos;//在数组中的位置
	
}
