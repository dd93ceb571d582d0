package com.beldedor.core;

/**
 * The SDK's debug switch: AdLog prints all but info level only while it is on.
 */
public class Config {
    public static boolean debug = false;
}
