// Stand-in for Facebook Audience Network's InterstitialAdListener (obfuscated name i): adds displayed and dismissed.
package com.facebook.ads;

public interface i extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
