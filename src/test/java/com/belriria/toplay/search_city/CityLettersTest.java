/*
 * Checks the city list's letter index. PinyinUtil.toPinyinInitials turns Chinese names into one
 * lowercase initial per character and leaves Latin text unchanged, and every row of the bundled
 * city database must have a stored pinyin whose first letter matches the first initial of its
 * name.
 */
package com.belriria.toplay.search_city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityLettersTest {

	@Test
	public void initialsOfChineseNamesAndPinyinTextStaysAsItIs() {
		assertEquals("bj", PinyinUtil.toPinyinInitials("北京"));
		// One letter per character: 哈尔滨 gives h, e and b.
		assertEquals("heb", PinyinUtil.toPinyinInitials("哈尔滨"));
		assertEquals("beijing", PinyinUtil.toPinyinInitials("beijing"));
	}

	@Test
	public void everyBundledCityIsFiledUnderTheFirstLetterOfItsName() throws Exception {
		CityDatabaseHelper helper = new CityDatabaseHelper(RuntimeEnvironment.getApplication());
		helper.createDatabase();
		SQLiteDatabase database = helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from city", null);
		List<String> cLetter = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Column 1 is passed as the name and column 2 as the pinyin.
			City city = new City(cursor.getString(1), cursor.getString(2));
			// The city name is the failure message, so a mismatch names the city.
			assertEquals(city.getName(), PinyinUtil.toPinyinInitials(city.getName()).substring(0, 1),
					city.getPinyin().substring(0, 1));
			if (city.getPinyin().startsWith("c")) {
				cLetter.add(city.getName());
			}
		}
		cursor.close();
		database.close();
		// 长沙 and 长春 are read with the initial c, so they are filed under c next to 成都.
		assertTrue(cLetter.contains("长沙") && cLetter.contains("长春") && cLetter.contains("成都"));
	}
}
