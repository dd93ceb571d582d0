/*
 * Serves a fixed list of page fragments to FragmentSwitcherAdapter, tagging each page
 * "android:lock:switcher::" plus its position, so position 2 gets "android:lock:switcher::2".
 * getItemPosition returns POSITION_UNCHANGED, so a data change does not recreate pages.
 */
package com.dalronix.recipes.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;

public class LockFragmentAdapter extends FragmentSwitcherAdapter{
	
	private static final String TAG = LockFragmentAdapter.class.getSimpleName();
	private ArrayList<Fragment> fragments;
	
	public LockFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fgs) {
		super(fm);
		
		fragments = fgs;
	}

	@Override
	public int getCount() {
		// After clear, the count is 0.
		return (fragments == null || fragments == null) ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments == null ? null : fragments.get(index);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages keep their positions, so the pager keeps the existing fragments.
		return POSITION_UNCHANGED;
	}

	@Override
	String getItemTag(int position) {
		return tagForPosition(position);
	}
	
	/**
	 * Public and static, so a fragment for a page can be looked up by position from outside the
	 * adapter.
	 */
	public static String tagForPosition(int position) {
	    return "android:lock"
	            + ":switcher"
	            + "::"
	            + position;
	}

	/**
	 * Empties the given list itself, not a copy, and then drops it.
	 */
	public void clear() {
		fragments.clear();
		fragments = null;
	}
}
