package com.obvilix.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

	/**
	 * 以表单方式post参数，返回结果流，服务器没有正常返回时为null
	 */
	public static InputStream post(String url, Map<String, String> params, Object extra) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// A null map posts an empty form.
		if (params != null) {
			for (Map.Entry<String, String> item : params.entrySet()) {
				param.add(new BasicNameValuePair(item.getKey(), item.getValue()));
			}
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		// On any status but 200 the connection is shut down and null is returned. On 200 the
		// caller reads the returned stream.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		return response.getEntity().getContent();
	}
}
