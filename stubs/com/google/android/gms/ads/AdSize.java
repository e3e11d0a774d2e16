// Stand-in for the ad SDK's banner size (the SDK is not served): it carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Ignores width, from which the SDK sizes the banner.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
