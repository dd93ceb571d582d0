/*
 * Immutable value holding six strings, set once by the constructor and read through getters;
 * toString lists every field by name and prints a null field as "null".
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class Topic {

	final String mTitle;

	final String mText;

	final String mNotificationBitmap;

	final String mCode;

	final String mImage;

	final String mCaption;

	/**
	 * No checks are made, so each argument, null included, is stored as given.
	 */
	public Topic(String title, String text, String notificationBitmap, String code, String image, String caption) {
		this.mTitle = title;
		this.mText = text;
		this.mNotificationBitmap = notificationBitmap;
		this.mCode = code;
		this.mImage = image;
		this.mCaption = caption;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public String getNotificationBitmap() {
		return mNotificationBitmap;
	}

	public String getCode() {
		return mCode;
	}

	public String getImage() {
		return mImage;
	}

	public String getCaption() {
		return mCaption;
	}

	@Override
	public String toString() {
		return "Topic{" +
				"mTitle=" + mTitle + "," +
				"mText=" + mText + "," +
				"mNotificationBitmap=" + mNotificationBitmap + "," +
				"mCode=" + mCode + "," +
				"mImage=" + mImage + "," +
				"mCaption=" + mCaption +
				"}";
	}
}
