/*
 * Holds one comment as three strings, who, when and text, fixed at construction and returned as
 * stored.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class Comment {
    final String mWho;
    final String mWhen;
    final String mText;

    /**
     * These limits are published constants; the constructor stores who and text without checking
     * their length against them.
     */
    @Keep
    public static final short MAX_COMMENT_LENGTH = 140;
    @Keep
    public static final short MAX_NAME_LENGTH = 20;

    public Comment(String who,
                   String when,
                   String text) {
        this.mWho = who;
        this.mWhen = when;
        this.mText = text;
    }
    public String getWho()
    {
        return mWho;
    }
    public String getWhen()
    {
        return mWhen;
    }
    public String getText()
    {
        return mText;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "mWho=" + mWho +
                ",mWhen=" + mWhen +
                ",mText=" + mText +
                "}";
    }
}
