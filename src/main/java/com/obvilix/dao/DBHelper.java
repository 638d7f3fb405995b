/*
 * Stores news lists, cities, pictures, push entries, and microblog posts with their comments in
 * one SQLite database, through a single helper shared by the whole process. onCreate builds every
 * table. Generic methods map an entity class's public fields to columns of the same lowercased
 * name by reflection, while the microblog methods read and write columns by position or by
 * explicit name. Most data methods open the shared db field on first use, and close resets it to
 * null so the next call reopens it. getDBHelper(Context) must run before the no-argument
 * getDBHelper, which returns null until then.
 */
package com.obvilix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvilix.entity.City;
import com.obvilix.entity.Content;
import com.obvilix.entity.Types;
import com.obvilix.entity.WeboItemInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "obvilix_db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the tables it lists and
	 * loses their rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Cached handle shared by every method; null before first use and again after close.
	 */
	private SQLiteDatabase db;
	public String fileurl;

	public String filetype;
	public String downurl;

	public Integer isread = 0;

	public Integer turnto = 0;

	private List<String> types;

	/**
	 * fillWeboInfo reads this table by column position starting after w_id, so adding or
	 * reordering columns here shifts every value it reads.
	 */
	static final String CREATE_WEIBOINFO = "create table  if not EXISTS weiboinfo"
			+ "(w_id INTEGER primary key autoincrement,"
			+ "wb_id TEXT,wb_name TEXT,user_id TEXT,created_at datetime ,wb_text TEXT,"
			+ "wb_source TEXT,thumbnail_pic TEXT,bmiddle_pic TEXT,original_pic TEXT,profile_image_url TEXT,"
			+ "retweeted_id TEXT,comments_count TEXT,rt_count TEXT) ";

	/**
	 * fillContent reads these columns by position after w_id. Here c_id is TEXT holding the
	 * comment's own id, not the autoincrement key used by the other tables.
	 */
	static final String CREATE_WEIBOCONTENT = "create table if not EXISTS wbcontent"
			+ "(w_id INTEGER primary key autoincrement,c_id TEXT,wb_id TEXT,user_id TEXT,uname TEXT,content TEXT,"
			+ "create_time datetime,_type INTEGER)";

	private static DBHelper dbh;

	/**
	 * Lazy singleton: only the first Context passed is used to build the helper, and later calls
	 * return that same instance.
	 */
	public static DBHelper getDBHelper(Context context) {
		if (dbh == null)
			dbh = new DBHelper(context);
		return dbh;
	}

	public static DBHelper getDBHelper() {
		return dbh;
	}

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * An empty where clause matches every row, so this sets top to 0 for all cities.
	 * findByDefaultCity returns the newest row with top=1, so clearing all flags first leaves one
	 * default when exactly one city is then flagged.
	 */
	public void initUpdateCity() {
		if (db == null)
			db = this.getWritableDatabase();
		String where = "";
		String[] whereValue = {};
		ContentValues cv = new ContentValues();
		cv.put("top", 0);			
		db.update("listitemcity", cv, where, whereValue);
	}
	public City findByDefaultCity() {
		City city = null;
		if (db == null)
			db = this.getReadableDatabase();
		try {
			// Returns the row with the highest c_id among those with top=1. Returns null when no
			// such row exists or when the lookup throws, in which case the stack trace is printed.
			city = (City) select_Obj_1("listitemcity", City.class, "top=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}
	
	/**
	 * Every row whose city text equals the argument gets the column set, so duplicate city names
	 * are all changed together.
	 */
	public void updateCity(String column, int value, String city) {
		if (db == null)
			db = this.getWritableDatabase();
		String where = "city=?";
		String[] whereValue = { city };
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update("listitemcity", cv, where, whereValue);
	}

	/**
	 * UNIQUE on url (or on cid in listitemhead, info in push) makes a second insert of the same
	 * key fail. The reflective insert uses execSQL, so that failure surfaces as an SQLException.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS listitemcontent (c_id INTEGER primary key autoincrement,icon TEXT,url TEXT UNIQUE,title TEXT,des TEXT,fav INTEGER,read INTEGER,shareurl TEXT,cid TEXT, u_date TEXT,src TEXT,uindex INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitemfa (c_id INTEGER primary key autoincrement,icon TEXT,thumb TEXT,url TEXT UNIQUE,title TEXT,des TEXT,fav INTEGER,read INTEGER,shareurl TEXT,cid TEXT ,u_date TEXT,src TEXT,uindex INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitemhead (c_id INTEGER primary key autoincrement,icon TEXT,thumb TEXT,url TEXT,title TEXT,des TEXT,fav INTEGER,read INTEGER,shareurl TEXT,cid TEXT UNIQUE,u_date TEXT,src TEXT,uindex INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitemarticle (c_id INTEGER primary key autoincrement,icon TEXT,thumb TEXT,url TEXT UNIQUE,title TEXT,des TEXT,fav INTEGER,read INTEGER,shareurl TEXT,cid TEXT, u_date TEXT,src TEXT,uindex INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitemcity (c_id INTEGER primary key autoincrement,city TEXT,top INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitempic (c_id INTEGER primary key autoincrement,icon TEXT,thumb TEXT,des TEXT,url TEXT UNIQUE,title TEXT,isread TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitempicfa (c_id INTEGER primary key autoincrement,icon TEXT,thumb TEXT,des TEXT,url TEXT UNIQUE,title TEXT,isread TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS listitempicitem (c_id INTEGER primary key autoincrement,prtid TEXT,url TEXT );");
		db.execSQL("CREATE TABLE IF NOT EXISTS push(c_id INTEGER primary key autoincrement,info TEXT UNIQUE,nid TEXT)");
		db.execSQL(CREATE_WEIBOINFO);
		db.execSQL(CREATE_WEIBOCONTENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onCreate uses IF NOT EXISTS, so listitemcontent and push, which are not dropped here,
		// keep their rows and their old schema.
		db.execSQL("DROP TABLE IF EXISTS listitemfa");
		db.execSQL("DROP TABLE IF EXISTS listitemhead");
		db.execSQL("DROP TABLE IF EXISTS listitemarticle");
		db.execSQL("DROP TABLE IF EXISTS listitemcity");
		db.execSQL("DROP TABLE IF EXISTS listitempic");
		db.execSQL("DROP TABLE IF EXISTS listitempicfa");
		db.execSQL("DROP TABLE IF EXISTS weiboinfo");
		db.execSQL("DROP TABLE IF EXISTS wbcontent");
		db.execSQL("DROP TABLE IF EXISTS listitempicitem");
		onCreate(db);
	}

	public void OpentDB() {

	}

	/**
	 * page is zero-based and the LIMIT is appended to the ORDER BY text. For example, page 2 with
	 * length 10 gives "limit 20, 10", which returns rows 21 to 30 by c_id. where is raw SQL with
	 * no bound arguments.
	 */
	public ArrayList select(String tablename, Class c, String where, int page,
			int length) throws Exception {
		if (db == null)
			db = this.getReadableDatabase();

		Cursor cursor = db.query(tablename, null, where, null, null, null,
				"c_id asc limit " + page * length + ", " + length);
		Field[] fs = c.getFields();
		ArrayList al = new ArrayList();
		while (cursor.moveToNext()) {
			// The entity class needs an accessible no-argument constructor.
			Object o = c.newInstance();
			// 按字段名（小写）取同名列的值
			for (Field f : fs) {
				// Types are matched by simple name, so only Integer and String fields are filled;
				// primitive int fields (simple name "int") and other types keep their defaults. A
				// field with no same-named column makes getColumnIndex return -1, and the read
				// then fails.
				if (f.getType().getSimpleName().equals("Integer")) {
					f.set(o,
							cursor.getInt(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				} else if (f.getType().getSimpleName().equals("String")) {
					f.set(o,
							cursor.getString(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				}
			}
			al.add(o);
		}
		cursor.close();
		return al;
	}

	public int showItems(String DATABASE_TABLE) {
		// Always reassigns db to a readable handle, then counts every row of the table by running
		// a full query.
		db = this.getReadableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, null, null, null, null, null,
				null);
		int num = mCursor.getCount();
		mCursor.close();
		return num;
	}

	// 查询一个对象
	public Object select_Obj(String tablename, Class c, String where)
			throws Exception {
		// Same field mapping as select, but returns only the newest row by c_id, or null when
		// nothing matches.
		if (db == null)
			db = this.getReadableDatabase();
		Cursor cursor = db.query(tablename, null, where, null, null, null,
				"c_id desc");
		Field[] fs = c.getFields();
		Object o = c.newInstance();
		System.out.println(cursor.getCount() + "dbhelper");
		if (cursor.moveToNext()) {
			for (Field f : fs) {
				if (f.getType().getSimpleName().equals("Integer")) {
					f.set(o,
							cursor.getInt(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				} else if (f.getType().getSimpleName().equals("String")) {
					f.set(o,
							cursor.getString(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				}
			}
			cursor.close();
			return o;
		} else {
			cursor.close();
			return null;
		}
		
	}
	public Object select_Obj_1(String tablename, Class c, String where)
			throws Exception {
		// Same as select_Obj, without printing the row count.
		if (db == null)
			db = this.getReadableDatabase();
		Cursor cursor = db.query(tablename, null, where, null, null, null,
				"c_id desc");
		Field[] fs = c.getFields();
		Object o = c.newInstance();
		if (cursor.moveToNext()) {
			for (Field f : fs) {
				if (f.getType().getSimpleName().equals("Integer")) {
					f.set(o,
							cursor.getInt(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				} else if (f.getType().getSimpleName().equals("String")) {
					f.set(o,
							cursor.getString(cursor.getColumnIndex(f.getName()
									.toLowerCase())));
				}
			}
			cursor.close();
			return o;
		} else {
			cursor.close();
			return null;
		}
		
	}
	
	// 插入数据
	public long insert(String Title) {
		ContentValues cv = new ContentValues();
		cv.put("字段", Title);
		cv.put("字段", 1);
		long row = db.insert("表名", null, cv);
		return row;
	}

	/**
	 * Each call replaces the types field with a new list of fixed query fragments in this order;
	 * "?action=list" appears twice, and the list does not depend on the argument.
	 */
	private List<String> initMenuType(Types type) {
		types = new ArrayList<String>();

		types.add("&cid=47");
		types.add("&cid=49");

		types.add("&cid=48");
		types.add("&cid=50");
		types.add("&cid=52");
		types.add("&cid=54");
		types.add("&cid=55");

		types.add("&cid=56");
		types.add("?action=list");
		types.add("?action=article");
		types.add("?action=list");
		types.add("&mobile=android");

		return types;
	}

	// 插入一个对象
	public void insert(Object o, String tablename) throws Exception {
		// The table defaults to the lowercased simple class name. Every public field except one
		// named exactly "c_id" becomes a bound column, so the autoincrement key is assigned by
		// SQLite. For a class whose public fields are city and top, with table "listitemcity", the
		// SQL becomes "insert into listitemcity(city,top) values(?,?);".
		if (db == null)
			db = this.getWritableDatabase();
		Class c = o.getClass();
		Field[] fs = c.getFields();
		StringBuffer sql = new StringBuffer();
		// 优先使用传入的表名
		if (tablename == null) {
			sql.append("insert into "
					+ c.getSimpleName()
							.toLowerCase());// 这里默认是使用类名作为表名
		} else {
			sql.append("insert into " + tablename); // 使用传入的参数替换默认参数
		}
		StringBuffer sql_name = new StringBuffer();
		StringBuffer sql_value = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		for (Field f : fs) {
			if (!"c_id".equals(f.getName())) {
				if (f.getType().getSimpleName().equals("String")) {
					sql_name.append(f.getName().toLowerCase() + ",");
					sql_value.append("?,");
					args.add(f.get(o));
				} else {
					sql_name.append(f.getName().toLowerCase() + ",");
					sql_value.append("?,");
					args.add(f.get(o));
				}
			}
		}
		// Drops the trailing comma. This needs at least one field to qualify, or substring gets a
		// negative end.
		String names = sql_name.toString().substring(0, sql_name.length() - 1);
		String values = sql_value.toString().substring(0,
				sql_value.length() - 1);
		sql.append("(" + names + ")").append(" ").append("values(")
				.append(values).append(");");

		db.execSQL(sql.toString(), args.toArray());
	}

	public void delete_list(String tablename, String where, String[] values) {
		// A null where deletes every row in the table.
		if (db == null)
			db = this.getWritableDatabase();
		db.delete(tablename, where, values);

	}

	public void delete_fav(String tablename, String where, String[] values) {
		if (db == null)
			db = this.getWritableDatabase();
		db.delete(tablename, where, values);
	}

	// 根据条件删除数据，此处以id为条件
	public void delete_fav(int id) {
		if (db == null)
			db = this.getWritableDatabase();
		String where = "字段=?";
		String[] whereValue = { Integer.toString(id) };
		db.delete("表名", where, whereValue);
	}

	/**
	 * Replaces filecontent for rows whose fileurl equals url.
	 */
	public void update_cache(String content, String url) {
		if (db == null)
			db = this.getWritableDatabase();
		String where = "fileurl=?";
		String[] whereValue = { url };
		ContentValues cv = new ContentValues();
		cv.put("filecontent", content);

		db.update("cachedata", cv, where, whereValue);

	}

	// 关闭数据库
	@Override
	public void close() {
		// Closes only the cached handle and clears it, so later calls reopen lazily.
		if (db != null && db.isOpen())
			db.close();
		db = null;
	}

	/**
	 * where is raw SQL. The count is read through the alias t.
	 */
	public long counts(String tablename, String where) {
		long i = 2;
		if (db == null)
			db = this.getWritableDatabase();
		Cursor cursor = db.query(tablename, new String[] { "count(*) t" },
				where, null, null, null, null);
		if (cursor.moveToFirst()) {
			i = cursor.getLong(cursor.getColumnIndex("t"));
		}
		cursor.close();
		return i;
	}

	/**
	 * Sets one column to a text value in every row of the given table whose url matches.
	 */
	public void updateac(String tablename, String url, String column,
			String value) {
		if (db == null)
			db = this.getWritableDatabase();
		String where = "url=?";
		String[] whereValue = { url };
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update(tablename, cv, where, whereValue);
	}

	public void clearAll() {
		if (db == null)
			db = this.getWritableDatabase();
		// Drops four list tables, then onCreate recreates them empty; all other tables keep their
		// rows.
		db.execSQL("DROP TABLE IF EXISTS listitemhead");
		db.execSQL("DROP TABLE IF EXISTS listitemarticle");
		db.execSQL("DROP TABLE IF EXISTS listitempic");
		db.execSQL("DROP TABLE IF EXISTS listitempicitem");
		onCreate(db);
	}

	public void delete(String cid) {
		if (db == null)
			db = this.getWritableDatabase();

		// The argument is concatenated into the table name. For example, "pic" drops listitempic,
		// which onCreate then recreates empty.
		db.execSQL("DROP TABLE IF EXISTS listitem" + cid);
		onCreate(db);

	}

	public void delete(int cid) {
		if (db == null)
			db = this.getWritableDatabase();

		// For example, 5 names listitem5, which onCreate does not create, so that table is only
		// dropped.
		db.execSQL("DROP TABLE IF EXISTS listitem" + cid);
		onCreate(db);

	}

	public void deleteByCity(int cid) {
		if (db == null)
			db = this.getWritableDatabase();
		// c_id is bound as an argument, so exactly the row with that key is removed.
		db.execSQL("delete from listitemcity where c_id=?", new Object[] { cid });

	}

	/**
	 * Returns the first matching row, or null when the id is absent.
	 */
	public WeboItemInfo getWebInfoByWId(String wb_id) {
		if (db == null)
			db = this.getReadableDatabase();
		String sql = "select * from weiboinfo where wb_id=?";
		Cursor c = db.rawQuery(sql, new String[] { wb_id });
		c.moveToFirst();
		WeboItemInfo info = null;
		if (c.getCount() > 0) {
			info = fillWeboInfo(c, info);
		}
		c.close();
		return info;
	}

	/**
	 * The passed info is ignored and a new object is built. Index 1 skips w_id, then columns are
	 * read in CREATE_WEIBOINFO order. created_at text must be parseable by the Date(String)
	 * constructor.
	 */
	private WeboItemInfo fillWeboInfo(Cursor c, WeboItemInfo info) {
		info = new WeboItemInfo();
		int index = 1;
		info.setId(c.getString(index++));
		info.setName(c.getString(index++));
		info.setUserID(c.getString(index++));
		String d = c.getString(index++);
		if (!"".equals(d) && d != null) {
			Date date = new Date(d);
			info.setCreated_at(date);
		}

		info.setText(c.getString(index++));
		info.setSource(c.getString(index++));
		info.setThumbnail_pic(c.getString(index++));
		info.setBmiddle_pic(c.getString(index++));
		info.setOriginal_pic(c.getString(index++));
		info.setProfile_image_url(c.getString(index++));
		String str = c.getString(index++);
		info.setRetweetedID(str);
		// Loads the retweeted post with its own query and recurses through fillWeboInfo, following
		// the chain until an id is empty, null or has no row.
		if (!"".equals(str) && str != null) {
			info.setRetweeted(getWebInfoByWId(str));
		}
		info.setcCount(c.getString(index++));
		info.setrCount(c.getString(index++));
		return info;
	}

	public void insertWeibo(WeboItemInfo info) {
		if (db == null)
			db = this.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("wb_id", info.getId());
		contentValues.put("wb_name", info.getName());
		contentValues.put("user_id", info.getUserID());
		contentValues.put("created_at", info.getCreated_str());
		contentValues.put("wb_text", info.getText());
		contentValues.put("wb_source", info.getSource());
		contentValues.put("thumbnail_pic", info.getThumbnail_pic());
		contentValues.put("bmiddle_pic", info.getBmiddle_pic());
		contentValues.put("original_pic", info.getOriginal_pic());
		contentValues.put("profile_image_url", info.getProfile_image_url());
		contentValues.put("retweeted_id", info.getRetweetedID());
		contentValues.put("comments_count", info.getcCount());
		contentValues.put("rt_count", info.getrCount());
		// Upsert keyed on wb_id: a new id is inserted, an existing one is updated in place, and a
		// null or empty id stores nothing.
		if (!"".equals(info.getId()) && info.getId() != null) {
			if (getWebInfoByWId(info.getId()) == null) {
				db.insert("weiboinfo", null, contentValues);
			} else {
				db.update("weiboinfo", contentValues, "wb_id=?",
						new String[] { info.getId() });
			}
		}

	}

	public ArrayList<WeboItemInfo> getWebItem(int startPage, int pageSize) {
		if (db == null)
			db = this.getReadableDatabase();

		ArrayList<WeboItemInfo> list = new ArrayList();

		// startPage is one-based: page 2 with pageSize 20 gives offset 20. created_at is ordered
		// as the stored text.
		int offset = pageSize * (startPage - 1);
		String sql = "select * from weiboinfo  order by created_at desc limit "
				+ pageSize + " offset " + offset;
		Cursor cursor = db.rawQuery(sql, null);

		// The count check keeps the do-while from reading an empty cursor.
		cursor.moveToFirst();
		WeboItemInfo info = null;
		if (cursor.getCount() > 0) {
			do {
				info = fillWeboInfo(cursor, info);
				list.add(info);
				info = null;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;

	}

	public ArrayList<Content> getContentByWeboID(String wbID, String type,
			int startPage, int pageSize) {
		ArrayList<Content> list = new ArrayList();
		Content content = null;
		if (db == null)
			db = this.getReadableDatabase();
		// Same one-based paging as getWebItem. Both type and wbID are bound arguments.
		int offset = pageSize * (startPage - 1);
		String sql = "select * from wbcontent where _type=? and wb_id=? order by create_time desc limit "
				+ pageSize + " offset " + offset;
		Cursor cursor = db.rawQuery(sql, new String[] { type, wbID });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				content = fillContent(cursor, content);
				list.add(content);
				content = null;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public boolean isContentExists(String cid) {
		boolean exists = false;
		if (db == null)
			db = this.getReadableDatabase();
		String sql = "select * from wbcontent where c_id =? ";
		Cursor cursor = db.rawQuery(sql, new String[] { cid });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	public void insertContent(Content info, int type) {
		if (db == null)
			db = this.getReadableDatabase();
		// Dedupes on c_id: an existing comment is left unchanged rather than updated, unlike
		// insertWeibo.
		if (!isContentExists(info.getCid())) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("c_id", info.getCid());
			contentValues.put("wb_id", info.getWid());
			contentValues.put("user_id", info.getUid());
			contentValues.put("uname", info.getUname());
			contentValues.put("content", info.getContent());
			contentValues.put("create_time", info.getDate_str());
			contentValues.put("_type", type);
			db.insert("wbcontent", null, contentValues);
		}

	}

	private Content fillContent(Cursor c, Content info) {
		info = new Content();
		// Index 1 skips w_id, then reads c_id, wb_id, user_id, uname, content and create_time in
		// table order. create_time must be text the Date(String) constructor can parse.
		int index = 1;
		info.setCid(c.getString(index++));
		info.setWid(c.getString(index++));
		info.setUid(c.getString(index++));
		info.setUname(c.getString(index++));
		info.setContent(c.getString(index++));		
		String d = c.getString(index++);
		Date date = new Date(d);
		info.setDate(date);
		return info;
	}

	/**
	 *  清空数据库
	 */
	public void deleteAll(){
		// Drops the same nine tables as onUpgrade and recreates all tables. listitemcontent and
		// push are not dropped, so their rows survive.
		if (db == null)
			db = this.getReadableDatabase();
		db.execSQL("DROP TABLE IF EXISTS listitemfa");
		db.execSQL("DROP TABLE IF EXISTS listitemhead");
		db.execSQL("DROP TABLE IF EXISTS listitemarticle");
		db.execSQL("DROP TABLE IF EXISTS listitemcity");
		db.execSQL("DROP TABLE IF EXISTS listitempic");
		db.execSQL("DROP TABLE IF EXISTS listitempicfa");
		db.execSQL("DROP TABLE IF EXISTS weiboinfo");
		db.execSQL("DROP TABLE IF EXISTS wbcontent");
		db.execSQL("DROP TABLE IF EXISTS listitempicitem");
		onCreate(db);
	}

}
