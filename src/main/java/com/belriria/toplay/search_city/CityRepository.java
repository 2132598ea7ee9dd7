/*
 * Creates a CityDatabaseHelper for the given Context; building the helper doesn't open or create
 * the database file.
 */
package com.belriria.toplay.search_city;

import android.content.Context;

/**
 * Access to the bundled city database of a screen.
 */
public class CityRepository {

	private final CityDatabaseHelper databaseHelper;

	public CityRepository(Context context) {
		this.databaseHelper = new CityDatabaseHelper(context);
	}
}
