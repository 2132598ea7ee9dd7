/*
 * SQLiteOpenHelper creates cities.db at version 1 the first time it is opened. onCreate then
 * builds the city table and inserts every CITIES row, with the spaces removed from the pinyin.
 * CITIES also feeds PinyinUtil, which pairs each character of a name with one syllable, so every
 * entry must keep exactly one space-separated syllable per character. createDatabase only forces
 * that first open.
 */
package com.belriria.toplay.search_city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

/**
 * The bundled city database: table {@code city (id, name, pinyin)}, filled from CITIES when it is
 * created. Callers read column 1 as the name and column 2 as the pinyin.
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cities.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The shipped cities: name and pinyin, one syllable per character, separated by spaces.
	 */
	static final String[][] CITIES = {
			{ "北京", "bei jing" }, { "上海", "shang hai" }, { "天津", "tian jin" },
			{ "重庆", "chong qing" }, { "广州", "guang zhou" }, { "深圳", "shen zhen" },
			{ "成都", "cheng du" }, { "杭州", "hang zhou" }, { "南京", "nan jing" },
			{ "武汉", "wu han" }, { "西安", "xi an" }, { "苏州", "su zhou" },
			{ "长沙", "chang sha" }, { "郑州", "zheng zhou" }, { "青岛", "qing dao" },
			{ "沈阳", "shen yang" }, { "大连", "da lian" }, { "厦门", "xia men" },
			{ "福州", "fu zhou" }, { "济南", "ji nan" }, { "合肥", "he fei" },
			{ "昆明", "kun ming" }, { "南昌", "nan chang" }, { "南宁", "nan ning" },
			{ "贵阳", "gui yang" }, { "哈尔滨", "ha er bin" }, { "长春", "chang chun" },
			{ "石家庄", "shi jia zhuang" }, { "太原", "tai yuan" }, { "兰州", "lan zhou" },
			{ "海口", "hai kou" }, { "拉萨", "la sa" }, { "乌鲁木齐", "wu lu mu qi" },
			{ "呼和浩特", "hu he hao te" }, { "银川", "yin chuan" }, { "西宁", "xi ning" },
			{ "宁波", "ning bo" }, { "无锡", "wu xi" } };

	public CityDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Makes sure the database exists (creating and filling it on first use).
	 */
	public void createDatabase() throws IOException {
		// Opening the writable database runs onCreate only when the file doesn't exist yet; later
		// calls just open it. The data is therefore filled once per install, and edits to CITIES
		// don't reach an existing file.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Autoincrement ids start at 1, so the rows get ids 1 to 38 in CITIES order.
		db.execSQL("create table city (id integer primary key autoincrement, name text, pinyin text)");
		// One compiled statement serves every row; each loop rebinds both parameters before the
		// insert.
		SQLiteStatement insert = db.compileStatement("insert into city (name, pinyin) values (?, ?)");
		for (String[] city : CITIES) {
			insert.bindString(1, city[0]);
			// "bei jing" is stored as "beijing", so the stored pinyin is a single word.
			insert.bindString(2, city[1].replace(" ", ""));
			insert.executeInsert();
		}
		insert.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
