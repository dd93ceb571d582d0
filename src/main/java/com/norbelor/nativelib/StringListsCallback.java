package com.norbelor.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public abstract class StringListsCallback {
    public abstract void onResult(ArrayList<String> first, ArrayList<String> second);
}
