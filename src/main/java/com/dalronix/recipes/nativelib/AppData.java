/*
 * Immutable holder for five strings that are set once in the constructor and read back through
 * getters.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class AppData {
    /**
     * Package-private final fields: same-package code can read them directly, but nothing can
     * reassign them.
     */
    final String mId;
    final String mName;
    final String mIntroduction;
    final String mPicture;
    final String mIcon;

    public AppData(String id, String name, String introduction, String picture, String icon) {
        mId = id;
        mName = name;
        mIntroduction = introduction;
        mPicture = picture;
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public String getPicture() {
        return mPicture;
    }

    public String getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; the char ',' before mIcon concatenates the same as the ","
        // strings.
        return "AppData{" + "mId=" + mId + "," + "mName=" + mName + "," + "mIntroduction=" + mIntroduction + "," + "mPicture=" + mPicture + ',' + "mIcon=" + mIcon + "}";
    }
}
