package com.norbelor.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class IntCallback {
    public abstract void onResult(int result);
}
