package app.task;

import android.content.Context;

import com.google.android.gms.internal.ads.Yc;
import com.google.android.gms.internal.ads.ro;

import app.ads.AdRequest;

/**
 * Captures every load argument at construction so the load can be deferred to whatever runs this
 * Runnable.
 */
public final class AppOpenAdTask implements Runnable {
    public final Context context;
    public final AdRequest requestConfig;
    public final String adUnitId;
    public final AppOpenAdLoader.AppOpenAdListener listener;
    public final int orientation;

    public AppOpenAdTask(Context context, String adUnitId, AdRequest requestConfig, int orientation, AppOpenAdLoader.AppOpenAdListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestConfig = requestConfig;
        this.orientation = orientation;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // requestConfig must be non-null. Only IllegalStateException is caught and handed on
            // with the "AppOpenAd.load" tag; other exceptions escape run.
            new Yc(context, adUnitId, requestConfig.toRequestConfig(), orientation, listener).a();
        } catch (IllegalStateException e) {
            ro.c(context).b(e, "AppOpenAd.load");
        }
    }
}
