/*
 * Plain holder for one weather city row: id, name and top, all public.
 */
package com.obvilix.entity;

/**
 * 天气城市，字段与listitemcity表的列相同
 */
public class City {
	public Integer c_id;
	public String city;
	public Integer top;

	public City() {
	}

	/**
	 * Primitive arguments are autoboxed, so these fields are never null after this constructor.
	 */
	public City(int c_id, String city, int top) {
		this.c_id = c_id;
		this.city = city;
		this.top = top;
	}

	public Integer getC_id() {
		return c_id;
	}

	public void setC_id(Integer c_id) {
		this.c_id = c_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setTop(Integer top) {
		this.top = top;
	}
}
