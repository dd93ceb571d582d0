package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

@Keep
public abstract class PlatformFaceDetector {
}
