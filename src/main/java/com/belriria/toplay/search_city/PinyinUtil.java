/*
 * Builds, once when the class loads, a map from every character of the CITIES names to the first
 * letter of its syllable. toPinyinInitials then maps a text character by character through it.
 */
package com.belriria.toplay.search_city;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin initials of a text: each Chinese character of the shipped city names becomes the first
 * letter of its syllable, any other character stays as it is ("北京" gives "bj", "beijing" stays).
 */
public class PinyinUtil {

	private static final Map<Character, Character> INITIALS = new HashMap<Character, Character>();

	static {
		// This relies on one syllable per character; a character that appears in several names
		// keeps the initial of the last entry put.
		for (String[] city : CityDatabaseHelper.CITIES) {
			String[] syllables = city[1].split(" ");
			for (int i = 0; i < city[0].length(); i++) {
				INITIALS.put(city[0].charAt(i), syllables[i].charAt(0));
			}
		}
	}

	public static String toPinyinInitials(String text) {
		StringBuilder initials = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			Character initial = INITIALS.get(text.charAt(i));
			// Characters outside the map, such as Latin letters, digits or other Chinese
			// characters, are copied as they are; "北京a" gives "bja".
			initials.append(initial != null ? initial : text.charAt(i));
		}
		return initials.toString();
	}
}
