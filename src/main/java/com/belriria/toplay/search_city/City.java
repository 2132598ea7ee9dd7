/*
 * Holds a city's display name and, when given, its pinyin.
 */
package com.belriria.toplay.search_city;

/**
 * A city of the city picker: its name and its pinyin (the sort and search key).
 */
public class City {

	private String name;
	private String pinyin;

	/**
	 * With this constructor, getPinyin returns null.
	 */
	public City(String name) {
		this.name = name;
	}

	public City(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}
}
