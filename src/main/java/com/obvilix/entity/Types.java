/*
 * Constant query-string fragments that callers join to build the parameters of list and article
 * requests.
 */
package com.obvilix.entity;

/**
 * 客户端用到的数据类型，标题，图片，内容，用户信息返回
 */
public class Types {
	public static final String mobile = "&mobile=android";
	public static final String yuti = "&cid=50";// 娱体
	public static final String bendi = "&cid=49";// 本地
	public static final String gundong = "&cid=47";// 要闻
	public static final String dianying = "&cid=52";// 电影
	public static final String chuxing = "&cid=54";// 出行
	public static final String youhui = "&cid=55";// 优惠
	public static final String tianxia = "&cid=48";// 全国
	public static final String caipiao="&cid=56";//彩票
	/**
	 * The action constants start with "?" and so go first, while the "&" fragments follow, e.g.
	 * actionList + gundong + mobile gives "?action=list&cid=47&mobile=android".
	 */
	public static final String actionList="?action=list"; //接口的列表
	public static final String actionArticle="?action=article";//接口的内容

}
