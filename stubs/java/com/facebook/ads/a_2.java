// Stand-in for Facebook Audience Network's Ad (obfuscated name a_2): what the ad callbacks are given.
package com.facebook.ads;

public interface a_2 {
}
