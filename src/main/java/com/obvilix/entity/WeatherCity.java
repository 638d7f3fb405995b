/*
 * Maps city names to fixed ID strings so a caller can look up an ID by name. Only the constructor
 * taking a City fills the map, through init; the no-argument constructor leaves it empty until
 * init is called.
 */
package com.obvilix.entity;

import java.util.HashMap;
import java.util.Map;

public class WeatherCity {
	public Map<String, String> item = new HashMap<String, String>();
	City city = new City();

	public WeatherCity() {
	}

	public WeatherCity(City city) {
		this.city = city;
		init();
	}

	/**
	 * Returns null for any name not in the map, including every name before init has run.
	 */
	public String getCityID(String cityName) {
		String cityid = item.get(cityName);
		return cityid;
	}

	/**
	 * Calling this again just overwrites the same keys with the same values.
	 */
	public void init() {
		item.put("武汉", "101200101");
		item.put("黄石", "101200601");
		item.put("襄阳", "101200201");
		item.put("宜昌", "101200901");
		item.put("鄂州", "101200301");
		item.put("孝感", "101200401");
		item.put("黄冈", "101200501");
		item.put("咸宁", "101200701");
		item.put("荆州", "101200801");
		item.put("恩施", "101201001");
		item.put("十堰", "101201101");
		item.put("神农架", "101201201");
		item.put("随州", "101201301");
		item.put("荆门", "101201401");
		item.put("天门", "101201501");
		item.put("仙桃", "101201601");
		item.put("潜江", "101201701");
	}
}
