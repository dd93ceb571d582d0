/*
 * Declares a single refresh call for components that can reload their content on demand.
 */
package com.dalronix.recipes.ads;

public interface Refreshable {
    void refresh();
}
