package com.obvilix.dao;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonDao {

	/**
	 * post参数，把返回的json对象按同名字段填进一个新对象，没有对象时为null
	 */
	public static Object getJsonObject(String url, List<NameValuePair> param, Class clazz) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		String result;
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity(), "utf-8").trim();
		} finally {
			// The client is shut down even when the post throws. On success the body is already
			// read into result.
			httpclient.getConnectionManager().shutdown();
		}
		if (result.length() == 0) {
			return null;
		}
		// nextValue separates an object from an array or a bare value. Anything but an object
		// gives null, as does an empty body.
		Object value = new JSONTokener(result).nextValue();
		if (!(value instanceof JSONObject)) {
			return null;
		}
		JSONObject json = (JSONObject) value;
		Object o = clazz.newInstance();
		// Only public String fields whose names are keys in the answer are set. Other fields keep
		// what the no-arg constructor gave them.
		for (Field f : clazz.getFields()) {
			if (f.getType() == String.class && json.has(f.getName())) {
				f.set(o, json.getString(f.getName()));
			}
		}
		return o;
	}
}
