/*
 * Immutable record of one ad placement, as returned in the lists from AdHelper.getPlacements. It
 * holds an identity byte, a vendor byte, a placement string, a video-only flag and a variant flag.
 * All of them are set once in the constructor and read through getters.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class AdPlacement {
    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    final byte mIdentity;
    final byte mVendor;
    final String mPlacementId;
    final boolean mVideoOnly;
    final boolean mIsVariantA;

    public AdPlacement(byte identity, byte vendor, String placementId,
                       boolean videoOnly, boolean isVariantA) {
        this.mIdentity = identity;
        this.mVendor = vendor;
        this.mPlacementId = placementId;
        this.mVideoOnly = videoOnly;
        this.mIsVariantA = isVariantA;
    }

    public byte getIdentity() {
        return mIdentity;
    }

    public byte getVendor() {
        return mVendor;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public boolean getVideoOnly() {
        return mVideoOnly;
    }

    public boolean getIsVariantA() {
        return mIsVariantA;
    }

    @Override
    public String toString() {
        // All five fields are joined in declaration order, and a null placement string prints as
        // "null" instead of throwing.
        return "AdPlacement{" +
                "mIdentity=" + mIdentity +
                ",mVendor=" + mVendor +
                ",mPlacementId=" + mPlacementId +
                ",mVideoOnly=" + mVideoOnly +
                ",mIsVariantA=" + mIsVariantA +
                "}";
    }
}
