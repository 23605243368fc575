// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (banner view): no network;
// every loadAd reports onAdLoaded to the listener on the main thread. It counts the banners made
// and not yet destroyed, so a host can see that each one is released.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;
    private static int undestroyedCount;

    public AdView(Context context) {
        super(context);
        undestroyedCount++;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        undestroyedCount++;
    }

    public static int getUndestroyedCount() {
        return undestroyedCount;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unset ad size or ad unit id is accepted here; the real AdView.loadAd throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        if (!destroyed) {
            destroyed = true;
            undestroyedCount--;
        }
    }
}
