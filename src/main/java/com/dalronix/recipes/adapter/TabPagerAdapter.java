/*
 * Serves a fixed list of fragments and their titles by index to the fragment switcher, tagging
 * each fragment as "android:switcher::" plus its position. getPageTitle indexes titles directly,
 * so titles must have an entry for every fragment position. releaseFragments empties the caller's
 * list; after that, getCount returns 0 and getItem returns null.
 */
package com.dalronix.recipes.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentSwitcherAdapter {
	private final static String TAG = TabPagerAdapter.class.getSimpleName();
	private ArrayList<Fragment> fragments;
	private String[] titles;

	public TabPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments,
			String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments == null || fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null ? null : fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getItemPosition(Object object) {
		return -1;
	}

	@Override
	String getItemTag(int position) {
		return makeFragmentTag(position);
	}

	/**
	 * Builds the same tag that getItemTag returns: position 2 gives "android:switcher::2".
	 */
	public static String makeFragmentTag(int position) {
		return "android:switcher::" + position;
	}

	public void releaseFragments() {
		// This clears the list object passed to the constructor, not a copy.
		fragments.clear();
		fragments = null;
	}
}
