/*
 * Shows one weather page per city in a list-backed adapter view. Each row is inflated once and
 * keeps its widgets in a ViewHolder. It is then filled from a per-position cache of parsed
 * results, or by a background fetch. The fetch thread downloads current conditions and a forecast
 * for the city id, parses them into an Info, and posts it with the holder and position to a
 * Handler. The Handler writes the widgets, caches complete results and, for a flagged city, saves
 * a summary to shared preferences. Date helpers derive the next days' dates and weekday names, and
 * getPicture maps condition text to a drawable.
 */
package com.obvilix.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilix.activity.R;
import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;
import com.obvilix.entity.WeatherCity;
import com.obvilix.xml.CityService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Rows are keyed by list position: the Info cache and the messages posted back from fetch threads
 * both use the position given to getView.
 */
public class WeatherCityAdapter extends BaseAdapter {

	private Activity ac;
	/**
	 * Backing list for getCount and getItem; getView also writes a parsed numeric id back into its
	 * City entries.
	 */
	public List<City> datas;

	public DBHelper db;

	public CityService cityservice;

	public List<City> cities;

	/**
	 * The cache map and preferences are created here, so getView and the handler can rely on them
	 * being non-null.
	 */
	public WeatherCityAdapter(Activity ac, List<City> datas, Gallery ga) {
		db = DBHelper.getDBHelper(ac);
		cityservice = new CityService();
		this.ac = ac;
		this.datas = datas;
		list = new HashMap<Integer, Info>();
		// Private preferences file that receives the summary written by updateTop.
		sp = ac.getSharedPreferences("weather", Activity.MODE_PRIVATE);
	}

	/**
	 * Returns false only when the city service reports zero cities; any other count gives true.
	 */
	public boolean hasCities() {
		int num = cityservice.getCount();
		if (num == 0) {
			return false;
		} else
			return true;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * The position itself serves as the id, so an id follows the slot, not the City in it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Records the last position passed to getView; fetches and the cache use their own position
	 * argument, so this field does not decide where results go.
	 */
	int position = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		ViewHolder holder;
		// The holder is built only when a new row is inflated; a recycled row brings its holder
		// back through the tag, so the view lookups happen once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(ac).inflate(R.layout.weathercity,
					null);
			holder = new ViewHolder();
			holder.curTemprature = (TextView) convertView
					.findViewById(R.id.curtemprature);
			holder.curWs = (TextView) convertView.findViewById(R.id.curWs);
			holder.curWd = (TextView) convertView.findViewById(R.id.curWd);
			holder.curSd = (TextView) convertView.findViewById(R.id.curSd);
			holder.curClimate = (ImageView) convertView
					.findViewById(R.id.curweather);
			holder.weather = (TextView) convertView.findViewById(R.id.wclimate);
			holder.tmdate = (TextView) convertView.findViewById(R.id.tmdate);
			holder.tmweek = (TextView) convertView.findViewById(R.id.tmweek);
			holder.tmTemp = (TextView) convertView
					.findViewById(R.id.tmTemprature);
			holder.tmFl = (TextView) convertView.findViewById(R.id.tmfl);
			holder.tmClimate = (ImageView) convertView
					.findViewById(R.id.tmweather);
			holder.tadate = (TextView) convertView.findViewById(R.id.tadate);
			holder.taweek = (TextView) convertView.findViewById(R.id.taweek);
			holder.taTemp = (TextView) convertView
					.findViewById(R.id.taTemprature);
			holder.taFl = (TextView) convertView.findViewById(R.id.tafl);
			holder.taClimate = (ImageView) convertView
					.findViewById(R.id.taweather);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.wait_pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With a default city stored in the database, the row shows the city at this position;
		// otherwise every row shows the same fixed fallback city.
		if (db.findByDefaultCity() != null) {
			TextView wcity = (TextView) convertView.findViewById(R.id.wcity);
			City ci = datas.get(position);
			String cName = ci.getCity();
			WeatherCity weatherCity = new WeatherCity(ci);
			String cityid = weatherCity.getCityID(cName);
			// Only a non-empty id is parsed into the City and puts the name on the label;
			// otherwise the label keeps whatever text the view already had.
			if (!"".equals(cityid) && cityid != null) {
				ci.setC_id(Integer.parseInt(cityid));
				wcity.setText(cName);
			}
			// A cached Info is drawn at once; otherwise the progress bar is shown and a fetch
			// started. Only complete results are cached, so a row whose last fetch was partial
			// fetches again each time it is drawn.
			if (!list.containsKey(position)) {
				holder.pb.setVisibility(View.VISIBLE);
				fillWeather(cityid, holder, ci.top, position);
			} else {
				fillData(list.get(position), holder);
			}
		} else {
			// The fallback City is built anew on each call, and its numeric id, turned into a
			// string, is the lookup key.
			City ci = new City(101200101, "武汉", 1);
			TextView wcity = (TextView) convertView.findViewById(R.id.wcity);
			wcity.setText(ci.getCity());
			String cityid = String.valueOf(ci.getC_id());
			if (!list.containsKey(position)) {
				fillWeather(cityid, holder, ci.top, position);
			} else {
				fillData(list.get(position), holder);
			}
		}
		return convertView;
	}

	/**
	 * 在后台线程获取天气，结果交给handler填充
	 * 
	 * @param cityid
	 * @param holder
	 * @param top
	 * @param position 城市在列表中的位置，结果按位置保存
	 */
	private void fillWeather(final String cityid, final ViewHolder holder,
			final int top, final int position) {
		// A new thread is started per call so the blocking HTTP requests stay off the calling
		// thread; results reach the views only through a handler message.
		new Thread() {
			public void run() {
				Info info = new Info();
				boolean complete = true;
				String todayWeatherInfo = getWeatherInfo(TODAYWEATHER_STRING,
						cityid);
				// getWeatherInfo returns an empty string, not null, when a request fails, so this
				// branch is entered and the empty text then fails to parse below.
				if (todayWeatherInfo != null) {
					String todayTemp = "";
					// Drops the first 15 characters and the last one to leave the inner JSON
					// object that the parser expects; a body of 15 characters or fewer leaves an
					// empty string, which throws JSONException and marks the result incomplete.
					if (todayWeatherInfo.length() > 15) {
						todayTemp = todayWeatherInfo.substring(
								15, todayWeatherInfo.length() - 1);// 定义截取长度
					}
					String otherdayWeatherInfo = getWeatherInfo(
							OTHERDAYWEATHER_STRING, cityid);
					String otherdayTemp = "";
					if (otherdayWeatherInfo.length() > 15) {
						otherdayTemp = otherdayWeatherInfo.substring(
								15, otherdayWeatherInfo.length() - 1);// 定义截取长度
					}
					// The two parse blocks are independent: a failure in one leaves the fields set
					// by the other and only clears complete, and the Info is still posted so what
					// did parse is shown.
					try {
						JSONObject jsonObject = new JSONObject(todayTemp);
						String cityName = jsonObject.getString("city");
						info.cityName = cityName;
						String temprature = jsonObject.getString("temp");
						info.curTemprature = temprature;
						String sd = jsonObject.getString("SD");
						info.curSd = sd;
						String fl = jsonObject.getString("WS");// 获取风力
						info.curWs = fl;
						String wd = jsonObject.getString("WD");
						info.curWd = wd;
					} catch (JSONException e) {
						e.printStackTrace();
						complete = false;
					}
					try {
						JSONObject otherdayJsonObject = new JSONObject(
								otherdayTemp);
						// Keys ending in 1, 2 and 3 are read as today, tomorrow and the day after.
						String sw = otherdayJsonObject.getString("weather1");// 获取当天的天气
						info.weather = sw;
						String todate = otherdayJsonObject
								.getString("date_y");
						// 获取当天的天刮日期

						String todayDate = todate
								.substring(7, todate.length());
						// 获取明天

						String tomorrowDate = getNextDate(todate, 1);
						// getNextDate returns the pattern yyyy年MM月dd日; dropping the first five
						// characters (four year digits and 年) leaves MM月dd日 for the label.
						info.tmdate = tomorrowDate.substring(5,
								tomorrowDate.length());
						// The date is computed again here because getWeekByDate needs the full
						// string with the year.
						String tomorrowWeek = getWeekByDate(getNextDate(todate,
								1));
						info.tmweek = tomorrowWeek;
						String tomorrowTemp = otherdayJsonObject
								.getString("temp2");// 明天的气温
						info.tmTemp = tomorrowTemp;
						String tomorrowFl = otherdayJsonObject.getString("fl2");
						info.tmFl = tomorrowFl;
						String tmWeather = otherdayJsonObject
								.getString("weather2");
						info.tmClimate = tmWeather;
						// 后天

						String taoDate = getNextDate(todate, 2);
						info.tadate = taoDate.substring(5, taoDate.length());
						String thedayafterWeek = getWeekByDate(getNextDate(
								todate, 2));
						info.taweek = thedayafterWeek;
						String thedayafterTemp = otherdayJsonObject
								.getString("temp3");
						info.taTemp = thedayafterTemp;
						String thedayafterFl = otherdayJsonObject
								.getString("fl3");
						info.taFl = thedayafterFl;
						String taWeather = otherdayJsonObject
								.getString("weather3");
						info.taClimate = taWeather;
						// Set only if every key above was found, so a failed forecast parse leaves
						// top at 0 and the handler skips updateTop.
						info.top = top;
					} catch (JSONException e) {
						e.printStackTrace();
						complete = false;
					}

					// The Info goes in the Bundle as a Serializable, the holder in obj, the
					// position in arg1, and what is 1 for a complete result and 0 for a partial
					// one.
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					Message msgMessage = new Message();
					msgMessage.obj = holder;
					msgMessage.arg1 = position;
					msgMessage.what = complete ? 1 : 0;
					msgMessage.setData(bundle);
					handler.sendMessage(msgMessage);
				}
			}
		}.start();

	}

	/**
	 * A Handler made with no looper binds to the looper of the thread that constructs the adapter,
	 * so handleMessage runs there rather than on the fetch thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			if (bd != null) {
				Info info = (Info) bd.getSerializable("info");
				ViewHolder holder = (ViewHolder) msg.obj;
				// The flagged city's current weather, temperature and name are saved whether the
				// result was complete or not.
				if (info.top == 1) {
					updateTop(info);
				}
				if (msg.what == 1) {// 未取全的天气不保存，再显示时重新获取
					list.put(msg.arg1, info);
				}
				// Partial results are still drawn; fillData skips the forecast widgets when
				// weather is missing.
				fillData(info, holder);
			}
		}

	};

	/**
	 * Cache of complete results by adapter position; nothing here removes entries, so a position
	 * keeps its stored Info for the adapter's life.
	 */
	Map<Integer, Info> list;

	/**
	 * 填充数据
	 * 
	 * @param info
	 * @param holder
	 */
	private void fillData(Info info, ViewHolder holder) {
		// The progress bar is hidden first, so even a result with no fields set clears the
		// spinner.
		holder.pb.setVisibility(View.GONE);
		holder.curTemprature.setText(info.curTemprature);
		holder.curSd.setText(info.curSd);
		holder.curWs.setText(info.curWs);
		holder.curWd.setText(info.curWd);
		// weather is the first forecast key read, so a null value means the forecast parse failed
		// and the forecast widgets keep their old content.
		if (info.weather != null) {
			holder.curClimate = getPicture(info.weather, holder.curClimate);
			holder.weather.setText(info.weather);
			holder.tmdate.setText(info.tmdate);
			holder.tmweek.setText(info.tmweek);
			holder.tmClimate = getPicture(info.tmClimate, holder.tmClimate);
			holder.tmTemp.setText(info.tmTemp);
			holder.tmFl.setText(info.tmFl);
			holder.tadate.setText(info.tadate);
			holder.taweek.setText(info.taweek);
			holder.taTemp.setText(info.taTemp);
			holder.taFl.setText(info.taFl);
			holder.taClimate = getPicture(info.taClimate, holder.taClimate);
		}
	}

	SharedPreferences sp;

	private void updateTop(Info info) {
		// Each value is a separate edit committed synchronously, under the keys weather,
		// temprature and cityName.
		sp.edit().putString("weather", info.weather).commit();
		sp.edit().putString("temprature", info.curTemprature).commit();
		sp.edit().putString("cityName", info.cityName).commit();
	}

	/**
	 * Both bases are joined with the city id and ".html" in getWeatherInfo to form the request
	 * URL.
	 */
	static final String TODAYWEATHER_STRING = "http://www.weather.com.cn/data/sk/";

	static final String OTHERDAYWEATHER_STRING = "http://m.weather.com.cn/data/";

	/**
	 * 获取天气
	 * 
	 * @return
	 */
	private String getWeatherInfo(String type, String cityid) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(type + cityid + ".html");
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// Lines are joined with no separator, which leaves the JSON parse unaffected.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				return builder.toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call makes its own client and shuts its connection manager down here, on
			// success or failure.
			client.getConnectionManager().shutdown();
		}
		// A non-200 status or any I/O error yields an empty string, never null.
		return "";
	}

	// 获取图片

	public ImageView getPicture(String climate, ImageView img) {
		// Tests run in order and the first match sets the image: an exact condition or one
		// followed by 转. For example, 雷阵雨转多云 fails every earlier test and matches the 雷阵雨 branch
		// through contains. Text that matches nothing leaves the image unchanged.
		if (!"".equals(climate) && climate != null) {
			if (climate.equals("晴") || climate.contains("晴转")) {
				img.setImageResource(R.drawable.w_qing);
			} else if (climate.equals("多云") || climate.contains("多云转")) {
				img.setImageResource(R.drawable.w_duoyun);
			} else if (climate.equals("阴") || climate.contains("阴转")) {
				img.setImageResource(R.drawable.w_yin);
			} else if (climate.equals("雾") || climate.contains("雾转")) {
				img.setImageResource(R.drawable.w_wu);
			} else if (climate.equals("小雨") || climate.contains("小雨转")) {
				img.setImageResource(R.drawable.w_xiaoyu);
			} else if (climate.equals("中雨") || climate.startsWith("中雨转")) {
				img.setImageResource(R.drawable.w_zhongyu);
			} else if (climate.equals("大雨") || climate.startsWith("大雨转")) {
				img.setImageResource(R.drawable.w_dayu);
			} else if (climate.equals("暴雨") || climate.startsWith("暴雨转")) {
				img.setImageResource(R.drawable.w_baoyu);
			} else if (climate.equals("大暴雨") || climate.startsWith("大暴雨转")) {
				img.setImageResource(R.drawable.w_dabaoyu);
			} else if (climate.equals("特大暴雨") || climate.startsWith("特大暴雨转")) {
				img.setImageResource(R.drawable.w_tedabaoyu);
			} else if (climate.equals("小雨-中雨")
					|| climate.contains("小雨-中雨转")) {
				img.setImageResource(R.drawable.w_xiaoyu_zhongyu);
			} else if (climate.equals("中雨-大雨")
					|| climate.contains("中雨-大雨转")) {
				img.setImageResource(R.drawable.w_zhongyu_dayu);
			} else if (climate.equals("大雨-暴雨")
					|| climate.contains("大雨-暴雨转")) {
				img.setImageResource(R.drawable.w_dayu_baoyu);
			} else if (climate.equals("暴雨-大暴雨")
					|| climate.contains("暴雨-大暴雨转")) {
				img.setImageResource(R.drawable.w_baoyu_dabaoyu);
			} else if (climate.equals("大暴雨-特大暴雨")
					|| climate.contains("大暴雨-特大暴雨转")) {
				img.setImageResource(R.drawable.w_dabaoyu_tedabaoyu);
			} else if (climate.equals("冻雨") || climate.contains("冻雨转")) {
				img.setImageResource(R.drawable.w_dongyu);
			} else if (climate.equals("雷阵雨") || climate.contains("雷阵雨转")) {
				img.setImageResource(R.drawable.w_leizhenyu);
			} else if (climate.equals("雷阵雨伴有冰雹")
					|| climate.contains("雷阵雨伴有冰雹转")) {
				img.setImageResource(R.drawable.w_lzybanbingbao);
			} else if (climate.equals("阵雨") || climate.contains("阵雨转")) {
				img.setImageResource(R.drawable.w_zhenyu);
			} else if (climate.equals("小雪") || climate.contains("小雪转")) {
				img.setImageResource(R.drawable.w_xiaoxue);
			} else if (climate.equals("中雪") || climate.startsWith("中雪转")) {
				img.setImageResource(R.drawable.w_zhongxue);
			} else if (climate.equals("阵雪") || climate.contains("阵雪转")) {
				img.setImageResource(R.drawable.w_zhenxue);
			} else if (climate.equals("大雪") || climate.startsWith("大雪转")) {
				img.setImageResource(R.drawable.w_daxue);
			} else if (climate.equals("暴雪") || climate.startsWith("暴雪转")) {
				img.setImageResource(R.drawable.w_baoxue);
			} else if (climate.equals("小雪-中雪")
					|| climate.contains("小雪-中雪转")) {
				img.setImageResource(R.drawable.w_xiaoxue_zhongxue);
			} else if (climate.equals("中雪-大雪")
					|| climate.contains("中雪-大雪转")) {
				img.setImageResource(R.drawable.w_zhongxue_daxue);
			} else if (climate.equals("大雪-暴雪")
					|| climate.contains("大雪-暴雪转")) {
				img.setImageResource(R.drawable.w_daxue_baoxue);
			} else if (climate.equals("雨夹雪") || climate.contains("雨夹雪转")) {
				img.setImageResource(R.drawable.w_yujiaxue);
			}
		}
		// Returns the same ImageView it was given, so the holder field keeps the same widget.
		return img;
	}

	/**
	 * Sunday comes first to line up with Calendar.DAY_OF_WEEK minus one; each name carries a
	 * trailing space.
	 */
	String[] weekDay = new String[] { "星期日 ", "星期一 ", "星期二 ", "星期三 ",
			"星期四 ", "星期五 ", "星期六 " };

	/**
	 * 根据日期获取星期
	 * 
	 * @param datetime
	 * @return
	 */
	private String getWeekByDate(String datetime) {
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar cd = Calendar.getInstance();
		try {
			// If parsing throws, the calendar keeps the current time, so the weekday of the
			// current day is returned.
			cd.setTime(df.parse(datetime + "60 * 60 * 24"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one gives the index 0 to
		// 6, e.g. Monday is 2 and maps to 星期一.
		int mydate = cd.get(Calendar.DAY_OF_WEEK);
		mydate = mydate - 1;
		String showDate = weekDay[mydate];
		return showDate;
	}

	public String getNextDate(String date, int day) {
		// SimpleDateFormat parses from the start of the string and ignores text after the matched
		// date, so a longer forecast string still parses.
		Date dateTime = convertDate(date, "yyyy年MM月dd日");
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dateTime);
		// Calendar.add rolls over months and years, so the last day of a month plus one gives the
		// first day of the next month, formatted back in the same pattern.
		calendar.add(Calendar.DATE, day);
		dateTime = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		String dateString = formatter.format(dateTime);
		return dateString;
	}

	/**
	 * Any parse error is printed and null is returned.
	 */
	public static Date convertDate(String dateStr, String format) {
		SimpleDateFormat simpleDateFormat;
		Date date = null;
		try {
			simpleDateFormat = new SimpleDateFormat(format);
			date = simpleDateFormat.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}

	// holder实现
	class ViewHolder {

		/**
		 * Widget references looked up once per inflated row; the fields mirror those of Info so
		 * fillData can copy one into the other.
		 */
		TextView curTemprature;

		TextView curWs;

		TextView curWd;

		TextView curSd;

		ImageView curClimate;

		// 天气
		TextView weather;

		// 1。明天日期
		// 2.气温
		// 3.风力
		// 4.明天天气

		// 明天
		TextView tmdate;

		TextView tmweek;

		TextView tmTemp;

		TextView tmFl;

		ImageView tmClimate;

		// 后天

		TextView tadate;

		TextView taweek;

		TextView taTemp;

		TextView taFl;

		ImageView taClimate;
		
		//等待条

		ProgressBar pb;
	}

	// info实现

	class Info implements Serializable {

		/**
		 * Holds the strings parsed for one city; it travels from the fetch thread to the handler
		 * inside a Bundle.
		 */
		String cityName;

		String curTemprature;

		String curWs;

		String curWd;

		String curSd;

		// 天气
		String weather;

		String tmdate;

		String tmweek;

		String tmTemp;

		String tmFl;

		String tmClimate;

		// 后天

		String tadate;

		String taweek;

		String taTemp;

		String taFl;

		String taClimate;

		/**
		 * Copied from the City's top value; 1 makes the handler store the summary in preferences.
		 */
		int top;
		
		/**
		 * Fixes the serialization id so the Bundle round trip matches the class.
		 */
		private static final long serialVersionUID = 5646970336087150208L;

	}

}
