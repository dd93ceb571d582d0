/*
 * Abstract source of user ID strings; a subclass supplies generate().
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class UserIdGenerator {

	public abstract String generate();
}
