/*
 * Compound Android view that shows a city name, a temperature and a weather icon, filled first
 * from a SharedPreferences cache and then from two HTTP lookups. setCityID writes the city name,
 * shows cached values when the cache belongs to the same city, and calls downData, whose worker
 * thread fetches both URLs through getWeatherInfo, parses the JSON and posts the result as a
 * Message. The handler runs on the thread that built the view, saves the values back to the cache
 * and updates the temperature text and the icon through getPicture.
 */
package com.obvilix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWeatherView extends LinearLayout{
	View view;
	private ImageView wclimate = null;
	private TextView wcity = null;
	private TextView wtemprature = null;
	/**
	 * Condition string parsed on the worker thread; it is only read back to fill the message
	 * Bundle.
	 */
	private String sw = null;
	static final String OTHERDAYWEATHER_STRING = "http://m.weather.com.cn/data/";
	static final String TODAYWEATHER_STRING = "http://www.weather.com.cn/data/sk/";
	SharedPreferences sp;
	/**
	 * Created while the view is constructed, so messages are handled on that thread's Looper,
	 * where touching the child views is allowed.
	 */
	Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
				Bundle bd = msg.getData();
				if(bd != null){
					String weather = bd.getString("sw");
					String temprature = bd.getString("tp"); 
			    	String name = bd.getString("cityName");
			    	// Caches the newest result so a later setCityID for the same city can show it
			    	// before its own download finishes; wcity is not changed here because
			    	// setCityID already set it.
			    	sp.edit().putString("weather", weather).commit();
				    sp.edit().putString("temprature", temprature).commit();
				    sp.edit().putString("cityName", name).commit();
				    wtemprature.setText(temprature);
				    // The icon is left as it was if the condition string matches none of
				    // getPicture's branches.
				    wclimate = getPicture(weather, wclimate);
				}
			}
	};
	public MyWeatherView( Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children are added to this LinearLayout and
		// findViewById below searches them.
		view = LayoutInflater.from(context).inflate(
				R.layout.myweather_view, this, true);
		wclimate = (ImageView) view.findViewById(R.id.wclimate_cur);
		wcity = (TextView) view.findViewById(R.id.w_city);
		wtemprature = (TextView) view.findViewById(R.id.w_temparature);
		// Same preferences file that handleMessage writes and setCityID reads.
		sp = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
	}
	
	/**
	 * Runs both network calls off the calling thread, because blocking HTTP on the UI thread would
	 * freeze the view; the only way back to the UI is handler.sendMessage.
	 */
	private void downData(final String cityID, final String cityName){
		Thread dataThread = new Thread(){
				@Override
				public void run(){
						
					String todayWeatherInfo = getWeatherInfo(TODAYWEATHER_STRING, cityID);
					String todayTemp = "";
					if(todayWeatherInfo != null && todayWeatherInfo.length() > 15){
						// Drops the first 15 characters and the last one to leave the JSON object;
						// a 40-character response keeps indices 15 to 38.
						todayTemp = todayWeatherInfo.substring(15, todayWeatherInfo.length() - 1);
					}
					String otherdayWeatherInfo = getWeatherInfo(OTHERDAYWEATHER_STRING, cityID);
					String otherdayTemp = "";
					if(otherdayWeatherInfo.length() > 15){
						otherdayTemp = otherdayWeatherInfo.substring(15, otherdayWeatherInfo.length() - 1);
					}
					try {
						// An empty or malformed body makes this throw JSONException, which is
						// caught below, so no message is sent and the view keeps its cached
						// values.
						String temprature = new JSONObject(todayTemp).getString("temp");
						JSONObject otherdayJsonObject = new JSONObject(otherdayTemp);
						sw = otherdayJsonObject.getString("weather1");
						
					   	Bundle b = new Bundle();
					   	b.putString("sw", sw);
					   	b.putString("tp", temprature); 
					   	b.putString("cityName", cityName); 
					   	Message msg = new Message(); 
					   	msg.setData(b); 
		
					   	handler.sendMessage(msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			dataThread.start();
	}
	
	public void setCityID(String cityName,String cityID){
		wcity.setText(cityName);
		final String _cityName = sp.getString("cityName", "");
		// Cached values are shown only when they were saved for this same city name; cityName must
		// not be null.
		if(cityName.equals(_cityName)){
			wtemprature.setText(sp.getString("temprature", ""));
			wclimate = getPicture(sp.getString("weather", ""), wclimate);
		}
		// A download starts on every call, even when the cache matched.
		downData(cityID,cityName);
	}
	/**
	 * Sets the drawable for a condition string and returns the same ImageView it was given. Each
	 * branch matches the exact term or a compound forecast containing or starting with that term
	 * followed by "转"; the first matching branch wins, so order matters. A null climate throws.
	 */
	public ImageView getPicture(String climate,ImageView img){
		if (climate.equals("晴")||climate.contains("晴转")) {
			img.setImageResource(R.drawable.w_qing);
		} else if (climate.equals("多云")||climate.contains("多云转")) {
			img.setImageResource(R.drawable.w_duoyun);
		} else if (climate.equals("阴")||climate.contains("阴转")) {
			img.setImageResource(R.drawable.w_yin);
		} else if (climate.equals("雾")||climate.contains("雾转")) {
			img.setImageResource(R.drawable.w_wu);
		} else if (climate.equals("小雨")||climate.contains("小雨转")) {
			img.setImageResource(R.drawable.w_xiaoyu);
		} else if (climate.equals("中雨")||climate.startsWith("中雨转")) {
			img.setImageResource(R.drawable.w_zhongyu);
		} else if (climate.equals("大雨")||climate.startsWith("大雨转")) {
			img.setImageResource(R.drawable.w_dayu);
		} else if (climate.equals("暴雨")||climate.startsWith("暴雨转")) {
			img.setImageResource(R.drawable.w_baoyu);
		} else if (climate.equals("大暴雨")||climate.startsWith("大暴雨转")) {
			img.setImageResource(R.drawable.w_dabaoyu);
		} else if (climate.equals("特大暴雨")||climate.startsWith("特大暴雨转")) {
			img.setImageResource(R.drawable.w_tedabaoyu);
		} else if (climate.equals("小雨-中雨")||climate.contains("小雨-中雨转")) {
			img.setImageResource(R.drawable.w_xiaoyu_zhongyu);
		} else if (climate.equals("中雨-大雨")||climate.contains("中雨-大雨转")) {
			img.setImageResource(R.drawable.w_zhongyu_dayu);
		} else if (climate.equals("大雨-暴雨")||climate.contains("大雨-暴雨转")) {
			img.setImageResource(R.drawable.w_dayu_baoyu);
		} else if (climate.equals("暴雨-大暴雨")||climate.contains("暴雨-大暴雨转")) {
			img.setImageResource(R.drawable.w_baoyu_dabaoyu);
		} else if (climate.equals("大暴雨-特大暴雨")||climate.contains("大暴雨-特大暴雨转")) {
			img.setImageResource(R.drawable.w_dabaoyu_tedabaoyu);
		} else if (climate.equals("冻雨")||climate.contains("冻雨转")) {
			img.setImageResource(R.drawable.w_dongyu);
		} else if (climate.equals("雷阵雨")||climate.contains("雷阵雨转")) {
			img.setImageResource(R.drawable.w_leizhenyu);
		} else if (climate.equals("雷阵雨伴有冰雹")||climate.contains("雷阵雨伴有冰雹转")) {
			img.setImageResource(R.drawable.w_lzybanbingbao);
		} else if (climate.equals("阵雨")||climate.contains("阵雨转")) {
			img.setImageResource(R.drawable.w_zhenyu);
		} else if (climate.equals("小雪")||climate.contains("小雪转")) {
			img.setImageResource(R.drawable.w_xiaoxue);
		} else if (climate.equals("中雪")||climate.startsWith("中雪转")) {
			img.setImageResource(R.drawable.w_zhongxue);
		} else if (climate.equals("阵雪")||climate.contains("阵雪转")) {
			img.setImageResource(R.drawable.w_zhenxue);
		} else if (climate.equals("大雪")||climate.startsWith("大雪转")) {
			img.setImageResource(R.drawable.w_daxue);
		} else if (climate.equals("暴雪")||climate.startsWith("暴雪转")) {
			img.setImageResource(R.drawable.w_baoxue);
		} else if (climate.equals("小雪-中雪")||climate.contains("小雪-中雪转")) {
			img.setImageResource(R.drawable.w_xiaoxue_zhongxue);
		} else if (climate.equals("中雪-大雪")||climate.contains("中雪-大雪转")) {
			img.setImageResource(R.drawable.w_zhongxue_daxue);
		} else if (climate.equals("大雪-暴雪")||climate.contains("大雪-暴雪转")) {
			img.setImageResource(R.drawable.w_daxue_baoxue);
		} else if (climate.equals("雨夹雪")||climate.contains("雨夹雪转")) {
			img.setImageResource(R.drawable.w_yujiaxue);
		}
		// Nothing is reset when no branch matches, so the previous icon stays.
		return img;
}
	
	/**
	 * Fetches weatherUrl + cityId + ".html" with a fresh client and returns the body, or "" when
	 * the status is not 200 or the request fails.
	 */
	private String getWeatherInfo(String weatherUrl,String cityId) {
		StringBuilder sb = new StringBuilder(); 
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(weatherUrl+cityId+".html");
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {  
                HttpEntity entity = httpResponse.getEntity();  
                InputStream is = entity.getContent();  
                BufferedReader br = new BufferedReader(new InputStreamReader(is));  
                String line;   
                // Lines are appended without separators, so the body comes back as one line.
                while ((line = br.readLine()) != null) {  
                    sb.append(line);  
                }  
                br.close();
            }
            String result = sb.toString();
            return result == null?"":result;
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the connections of the client made for
			// this call.
			client.getConnectionManager().shutdown();
		}
		return "";

	} 

}
