// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (banner and native ad events).
package com.google.android.gms.ads;

/**
 * Only two callbacks; the library's AdListener also has onAdClicked, onAdOpened and onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
