// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader: loadAds hands the requested
// number of plain native ads (headline, body, call to action, no icon) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private boolean loading;

    AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The last ad is handed with isLoading() already false. */
    public void loadAds(AdRequest adRequest, final int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i <= maxNumberOfAds; i++) {
                    loading = i < maxNumberOfAds;
                    nativeAdListener.onNativeAdLoaded(new NativeAd("Ad " + i, "Stand-in native ad " + i, "Open"));
                }
                loading = false;
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /**
         * This stub drops the listener, so it never hears of a load or a failure, unlike Google
         * Mobile Ads, which reports ad events to it.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }
}
