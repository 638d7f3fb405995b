/*
 * Converts between city names and numeric city ids in two independent ways: fixed tables coded
 * into getACityId and getACity, and lookups against the listitemcity table. The table-backed
 * methods go through the DBHelper fetched in the constructor. Callers that need ids for cities
 * outside the coded tables must use the database methods.
 */
package com.obvilix.xml;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvilix.dao.DBHelper;
import com.obvilix.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityService {

	private DBHelper db;
	
	public CityService(){
		// Each database-backed method below uses this helper, so DBHelper.getDBHelper() must be
		// usable before a CityService is built.
		db=DBHelper.getDBHelper();
	}
	/**
	 * Matches the exact name with equals, so a null name throws NullPointerException. Any name not
	 * in the chain returns 0, for example an empty string yields 0.
	 */
	public int getACityId(String CityName) {
		int c_id = 0;
		if (CityName.equals("武汉")) {
			c_id = 101200101;
		} else if (CityName.equals("黄石")) {
			c_id = 101200601;
		} else if (CityName.equals("襄阳")) {
			c_id = 101200201;
		} else if (CityName.equals("黄石")) {
			c_id = 101200601;
		} else if (CityName.equals("宜昌")) {
			c_id = 101200901;
		} else if (CityName.equals("鄂州")) {
			c_id = 101200301;
		} else if (CityName.equals("孝感")) {
			c_id = 101200401;
		} else if (CityName.equals("黄冈")) {
			c_id = 101200501;
		} else if (CityName.equals("咸宁")) {
			c_id = 101200701;
		} else if (CityName.equals("荆州")) {
			c_id = 101200801;
		} else if (CityName.equals("恩施")) {
			c_id = 101201001;
		} else if (CityName.equals("十堰")) {
			c_id = 101201101;
		} else if (CityName.equals("神农架")) {
			c_id = 101201201;
		} else if (CityName.equals("随州")) {
			c_id = 101201301;
		} else if (CityName.equals("荆门")) {
			c_id = 101201401;
		} else if (CityName.equals("天门")) {
			c_id = 101201501;
		} else if (CityName.equals("仙桃")) {
			c_id = 101201601;
		} else if (CityName.equals("潜江")) {
			c_id = 101201701;
		}
		return c_id;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric input. Any unknown id falls
	 * into the default, so this is not a strict inverse of getACityId: getACityId of an unknown
	 * name gives 0, and getACity("0") gives 武汉.
	 */
	public String getACity(String cityid) {
		int id = Integer.parseInt(cityid);
		String cityName;
		switch (id) {
		case 101200101:
			cityName = "武汉";
			break;
		case 101200201:
			cityName = "襄阳";
			break;
		case 101200301:
			cityName = "鄂州";
			break;
		case 101200401:
			cityName = "孝感";
			break;
		case 101200501:
			cityName = "黄冈";
			break;
		case 101200601:
			cityName = "黄石";
			break;
		case 101200701:
			cityName = "咸宁";
			break;
		case 101200801:
			cityName = "荆州";
			break;
		case 101200901:
			cityName = "宜昌";
			break;
		case 101201001:
			cityName = "恩施";
			break;
		case 101201101:
			cityName = "十堰";
			break;
		case 101201201:
			cityName = "神农架";
			break;
		case 101201301:
			cityName = "随州";
			break;
		case 101201401:
			cityName = "荆门";
			break;
		case 101201501:
			cityName = "天门";
			break;
		case 101201601:
			cityName = "仙桃";
			break;
		case 101201701:
			cityName = "潜江";
			break;
		default:
			cityName = "武汉";
		}
		return cityName;
	}

	/**
	 * Returns null rather than an empty list when the select throws. The trailing 0 and 8 fill the
	 * positions that SaxXml passes as page and length.
	 */
	public List<City> getAllCity() {
		List<City> list = null;
		try {
			list = db.select("listitemcity", City.class, null, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses a bound parameter for the name. Returns 0 when no row matches or when any exception
	 * occurs. The finally block closes the cursor on every path.
	 */
	public int getCityByDb(String cityName) {
		int c_id = 0;
		Cursor cursor = null;
		try {

			SQLiteDatabase dbSql = db.getReadableDatabase();
			cursor = dbSql.rawQuery(
					"select * from listitemcity where city=?",
					new String[] { cityName });
			// The break means only the first matching row's c_id is read.
			while (cursor.moveToNext()) {
				City city = new City();
				city.setC_id(cursor.getInt(cursor.getColumnIndex("c_id")));
				c_id = city.getC_id();
				break;
			}
		} catch (Exception e) {
		e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return c_id;
	}

	/**
	 * Despite its name, this looks up a name by id and returns null when no row has that c_id.
	 * Exceptions are not caught here and reach the caller.
	 */
	public String getCityIdByDb(int c_id) {
		String cityName = null;
		SQLiteDatabase dbSql = db.getReadableDatabase();
		Cursor cursor = dbSql
				.rawQuery("select * from listitemcity where c_id=?",
						new String[] { String.valueOf(c_id) });
		while (cursor.moveToNext()) {
			City city = new City();
			city.setCity(cursor.getString(cursor.getColumnIndex("city")));
			cityName = city.getCity();
			break;
		}
		cursor.close();
		return cityName;
	}

	/**
	 * Delegates the row count of listitemcity to DBHelper.showItems.
	 */
	public int getCount() {
		return db.showItems("listitemcity");
	}
}
