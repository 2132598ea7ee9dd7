/*
 * Serves a ViewPager its pages straight from the given list, one page per fragment in list order.
 */
package com.belriria.toplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager from a list of fragments, in list order.
 */
public class ListPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public ListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a position only when its FragmentManager does not yet hold
		// a fragment for it.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
