package com.beldedor.sdk.analytics.util;

/**
 * The same builder under the name the ad requests use.
 */
public class ParamsBuilder extends com.beldedor.sdk.common.util.ParamsBuilder {
}
