package com.norbelor.nativelib.vendor;

import android.support.annotation.Keep;

@Keep
public abstract class FoursquareApiListener {
}
