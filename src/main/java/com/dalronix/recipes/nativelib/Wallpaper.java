/*
 * Immutable value of three strings, a URL plus search text and a search code, filled by the
 * constructor and read through getters; toString prints all three.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class Wallpaper {

	final String mUrl;

	final String mSearchText;

	final String mSearchCode;

	/**
	 * Arguments are stored as given, null included.
	 */
	public Wallpaper(String url, String searchText, String searchCode) {
		this.mUrl = url;
		this.mSearchText = searchText;
		this.mSearchCode = searchCode;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getSearchText() {
		return mSearchText;
	}

	public String getSearchCode() {
		return mSearchCode;
	}

	@Override
	public String toString() {
		return "Wallpaper{" +
				"mUrl=" + mUrl + "," +
				"mSearchText=" + mSearchText + "," +
				"mSearchCode=" + mSearchCode +
				"}";
	}
}
