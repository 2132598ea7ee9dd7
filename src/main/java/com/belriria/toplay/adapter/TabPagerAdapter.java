/*
 * Serves a ViewPager its pages and their tab titles from two parallel arrays.
 */
package com.belriria.toplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of a ViewPager with a tab title each (for TabLayout.setupWithViewPager).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles;
	private final Fragment[] pages;

	public TabPagerAdapter(FragmentManager fm, String[] titles, Fragment[] pages) {
		super(fm);
		this.titles = titles;
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public int getCount() {
		// The page count comes from pages, so titles needs at least as many entries; a shorter
		// titles array throws when that title is asked for.
		return pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
