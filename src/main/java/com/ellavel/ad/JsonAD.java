package com.ellavel.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析广告页面标题中的json
 */
public class JsonAD {

	/**
	 * 固定广告：[{adid, count}, ...]
	 */
	public static List<FixedADItem> getJsonType(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<FixedADItem> items = new ArrayList<FixedADItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			FixedADItem item = new FixedADItem();
			// optInt gives 0 for a missing or non-numeric key instead of throwing, so no entry is
			// ever skipped.
			item.adid = o.optInt("adid");
			item.count = o.optInt("count");
			items.add(item);
		}
		return items;
	}

	/**
	 * 弹出广告：数组中该类型的一条，没有时为null
	 */
	public static ADItem getJsonType(String json, int type) throws Exception {
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Only the first entry of the requested type is returned. pos keeps that entry's index
			// in the array.
			if (o.optInt("type") == type) {
				ADItem item = new ADItem();
				item.show = o.optInt("show");
				item.times = o.optInt("times");
				item.height = o.optInt("height");
				item.pos = i;
				return item;
			}
		}
		return null;
	}
}
