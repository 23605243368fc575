// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: a width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * No getWidth or getHeight here, unlike the library's AdSize.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Adaptive banner of the given width; the stand-in always gives it the standard 50 dp height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
