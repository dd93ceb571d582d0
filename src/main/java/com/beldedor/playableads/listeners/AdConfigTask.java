/*
 * A PlayableAd built with fixed first argument 2, the context and placementId.
 */
package com.beldedor.playableads.listeners;

import android.content.Context;

import com.beldedor.playableads.cache.PlayableAd;

public final class AdConfigTask extends PlayableAd {
    public AdConfigTask(Context context, String placementId) {
        super(2, context, placementId);
    }
}
