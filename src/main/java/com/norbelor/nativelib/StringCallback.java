package com.norbelor.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class StringCallback {
    public abstract void onResult(String result);
}
